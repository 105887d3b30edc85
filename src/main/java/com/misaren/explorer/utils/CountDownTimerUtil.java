/*
 * Runs a countdown on a TextView, showing whole seconds left, then re-enables it with fixed text
 * at the end.
 */
package com.misaren.explorer.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码按钮倒计时：计时中不可点并显示剩余秒数，结束后恢复为“获取验证码”。
 * 结束文字是固定的：调用方在构造前可能已把按钮改成“发送中...”，请求失败时直接调用 onFinish。
 */
public class CountDownTimerUtil extends CountDownTimer {

    private static final String FINISH_TEXT = "获取验证码";

    private final TextView mView;

    public CountDownTimerUtil(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mView = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mView.setEnabled(false);
        // Rounds up, so the label never reads 0s while ticking: 59001 ms shows 60s and 59000 ms
        // shows 59s.
        mView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mView.setEnabled(true);
        mView.setText(FINISH_TEXT);
    }
}
