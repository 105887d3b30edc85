/*
 * Receives QQ share callbacks and reports each outcome as a toast. On error, the SDK's message is
 * appended after a colon when one is present.
 */
package com.misaren.explorer.utils.app;

import com.misaren.explorer.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** QQ / QQ 空间分享结果提示 */
public class QQShareListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        ToastUtils.show("分享成功");
    }

    @Override
    public void onError(UiError error) {
        ToastUtils.show("分享失败" + (error == null || error.errorMessage == null ? "" : "：" + error.errorMessage));
    }

    @Override
    public void onCancel() {
        ToastUtils.show("取消分享");
    }
}
