/*
 * Lets the user sign in either with a phone number and an SMS code or through WeChat
 * authorization, with a button that flips between the two panels. onCreate must call initView
 * first, because setView, setCameraDistance and the listeners all read the view fields it fills.
 * The WeChat button only sends an auth request to the WeChat app; the code that comes back arrives
 * later as a WXLoginEvent on RxBus and drives wxLogin. Both login paths save the returned user
 * info, post a LoginEvent and close the loading dialog, and every subscription is handed to
 * addDisposable.
 */
package com.misaren.explorer.activity.mine;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meituan.android.walle.WalleChannelReader;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.LoginEvent;
import com.misaren.explorer.event.WXLoginEvent;
import com.misaren.explorer.utils.ActivityManager;
import com.misaren.explorer.utils.CountDownTimerUtil;
import com.misaren.explorer.utils.DrawableUtils;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.view.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class LoginActivity extends BaseActivity {

    /**
     * Log tag used by every error log in this activity.
     */
    private final String TAG = LogHelper.makeLogTag(LoginActivity.class);

    private LinearLayout rlLlPhone;
    private TextInputEditText etPhone;
    private TextInputEditText etCode;
    private Button btnSendCode;
    private RelativeLayout rlWeichat;
    private Button btnWeichatLogin;
    private Button btnSwitch;
    private Button btnLogin;

    private LoadingDialog mLoadingDialog;
    private String mInviteCode;
    private AnimatorSet mRightOutSet;
    private AnimatorSet mLeftInSet;
    /**
     * Starts false, and each switch click flips it; the phone icon set in onCreate matches the
     * false state.
     */
    private boolean isLoginStat; /* true  手机号登录  false 微信登录*/

    /**
     * Countdown bound to the send-code button, created in setView and started only after a code
     * request succeeds.
     */
    private CountDownTimerUtil mTimeButton;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables such as the icons used here can load from resources on older devices.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The context is cast to Activity for the fade transition, so callers must pass an Activity or
     * the cast fails after the activity has already started.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        setView();
        setCameraDistance();
        setAnimators();
        // Subscribes before any WeChat reply can arrive, so a code posted later is not missed.
        onWXLoginEvent();
        // The Walle channel string serves as the invite code; it can be null, and each request
        // maps null to an empty string.
        mInviteCode = WalleChannelReader.getChannel(getApplicationContext());

        Drawable d = DrawableUtils.setTint(ContextCompat.getDrawable(this, R.drawable.ic_phone),
                ContextCompat.getColor(this, R.color.colorAccent));
        // setCompoundDrawables draws nothing unless bounds are set, so the intrinsic minimum size
        // is applied first.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        btnSwitch.setCompoundDrawables(d, null, null, null);
    }

    /**
     * Turns each WXLoginEvent into a wxLogin call with the event's code; the error branch also
     * ends the send-code countdown state.
     */
    private void onWXLoginEvent() {
        addDisposable(RxBus.register(WXLoginEvent.class)
                .subscribe(wxLoginEvent -> {
                    LogHelper.i("getCode", "LoginActivity");
                    wxLogin(wxLoginEvent.getCode());
                }, throwable -> {
                    mTimeButton.onFinish();
                    ToastUtils.show(throwable.getMessage());
                    LogHelper.e(TAG, throwable);

                }));
    }

    /**
     * 微信登陆
     */
    private void wxLogin(String code) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setTitle("登录中....");
            mLoadingDialog.show();
        }
        addDisposable(PostsRepository.wxLogin(mInviteCode == null ? "" : mInviteCode, code)
                .subscribe(userInfoDetail -> {
                    // The title is changed before the save and event post, so the user sees
                    // progress while the data loads.
                    mLoadingDialog.setTitle("登录成功，正在加载数据");
                    if (userInfoDetail != null) {
                        StorageHelper.saveUserMsg(userInfoDetail);
                    }
                    // The event is posted even when userInfoDetail is null; only the save is
                    // skipped.
                    RxBus.post(new LoginEvent(userInfoDetail));
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    // WeChat login just finishes this screen, while phone login instead returns
                    // through ActivityManager to MainActivity.
                    finish();
                }, throwable -> {
                    ToastUtils.show(throwable.getMessage());
                    LogHelper.e(TAG, throwable);
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks stop updating the button after the activity is gone.
        mTimeButton.cancel();
        mLoadingDialog.cancel();
        mLoadingDialog = null;
        super.onDestroy();
    }

    private void setView() {
        // 60 * 1000 = 60000 ms in total with a 1000 ms step, so the button counts down through
        // about 60 ticks.
        mTimeButton = new CountDownTimerUtil(btnSendCode, 60 * 1000, 1000);
        btnSwitch.setOnClickListener(v -> {
            // Phone panel showing: swap to the WeChat panel and offer phone login on the button.
            if (isLoginStat) {
                rlLlPhone.setVisibility(View.GONE);
                rlWeichat.setVisibility(View.VISIBLE);
                btnSwitch.setText("手机登录");
                Drawable d = DrawableUtils.setTint(ContextCompat.getDrawable(LoginActivity.this, R.drawable.ic_phone),
                        ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                btnSwitch.setCompoundDrawables(d, null, null, null);
                // The out set is aimed at the panel being hidden and the in set at the one being
                // shown; both start together to play the switch as one flip.
                mRightOutSet.setTarget(rlLlPhone);
                mLeftInSet.setTarget(rlWeichat);
                mRightOutSet.start();
                mLeftInSet.start();
                isLoginStat = false;
            } else {
                rlLlPhone.setVisibility(View.VISIBLE);
                rlWeichat.setVisibility(View.GONE);
                btnSwitch.setText("微信登录");
                Drawable d = ContextCompat.getDrawable(LoginActivity.this, R.drawable.ic_weichat_logo);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                btnSwitch.setCompoundDrawables(d, null, null, null);
                mRightOutSet.setTarget(rlWeichat);
                mLeftInSet.setTarget(rlLlPhone);
                mRightOutSet.start();
                mLeftInSet.start();
                isLoginStat = true;
            }

        });

        // Tints the code icon with the accent colour only while focused and restores the plain
        // icon on blur; API 17 and above use the relative variant so the icon sits at the start
        // edge in right-to-left layouts.
        etCode.setOnFocusChangeListener((v, hasFocus) -> {
            Drawable drawable = ContextCompat.getDrawable(v.getContext(), R.drawable.ic_code);
            if (drawable != null && hasFocus) {
                drawable = DrawableUtils.setTint(drawable, ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ((EditText) v).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            } else {
                ((EditText) v).setCompoundDrawables(drawable, null, null, null);
            }

        });
        // Same focus tinting as the code field, applied to the phone icon.
        etPhone.setOnFocusChangeListener((v, hasFocus) -> {
            Drawable drawable = ContextCompat.getDrawable(v.getContext(), R.drawable.ic_phone);
            if (drawable != null && hasFocus) {
                drawable = DrawableUtils.setTint(drawable, ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ((EditText) v).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            } else {
                ((EditText) v).setCompoundDrawables(drawable, null, null, null);
            }
        });

        btnSendCode.setOnClickListener(v -> sendCode());
        btnLogin.setOnClickListener(v -> login());
        btnWeichatLogin.setOnClickListener(v -> {
            IWXAPI mWxApi = MainApp.getWxapi();
            // Without the WeChat client no auth request can be answered, so the user is told and
            // nothing is sent.
            if (!mWxApi.isWXAppInstalled()) {
                ToastUtils.show("您还未安装微信客户端");
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope; WeChat returns the state value unchanged in its
            // response.
            req.scope = "snsapi_userinfo";
            req.state = "tomato";
            mWxApi.sendReq(req);
        });
    }

    /**
     * 登录
     */
    private void login() {
        // Only the length is checked: a 10-character entry such as 1380013800 is rejected, while
        // any 11 characters pass.
        if (etPhone.getText().length() != 11) {
            etPhone.setError("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(etCode.getText().toString())) {
            etCode.setError("请输入验证码");
            return;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.setTitle("登录中....");
            mLoadingDialog.show();
        }

        // Both fields are read again here, so the values sent are the ones already checked above.
        addDisposable(PostsRepository.login(mInviteCode == null ? "" : mInviteCode, etPhone.getText().toString(), etCode.getText().toString())
                .subscribe(userInfoDetail -> {
                    mLoadingDialog.setTitle("登录成功，正在加载数据");
                    if (userInfoDetail != null) {
                        StorageHelper.saveUserMsg(userInfoDetail);
                    }
                    // Unlike the WeChat path, this activity never calls finish itself; leaving the
                    // screen is left to ActivityManager.backTo.
                    ActivityManager.getInstance().backTo(MainActivity.class);
                    RxBus.post(new LoginEvent(userInfoDetail));
                    mLoadingDialog.dismiss();
                }, throwable -> {
                    ToastUtils.show(throwable.getMessage());
                    LogHelper.e(TAG, throwable);
                    mLoadingDialog.dismiss();
                }));
    }


    /**
     * 发送验证码
     */
    private void sendCode() {
        if (etPhone.getText().length() != 11) {
            etPhone.setError("请输入正确手机号码");
            return;
        }
        // The button shows a sending label until the request ends: success starts the 60 s
        // countdown, and failure calls onFinish directly to end that state.
        btnSendCode.setText("发送中...");
        addDisposable(PostsRepository.getPhoneCode(etPhone.getText().toString())
                .subscribe(responseWrapper -> mTimeButton.start()
                        , throwable -> {
                            mTimeButton.onFinish();
                            ToastUtils.show(throwable.getMessage());
                            LogHelper.e(TAG, throwable);

                        }));
    }

    private void setCameraDistance() {
        int distance = 3000;
        // Scales the distance by screen density, e.g. 2.0 × 3000 = 6000, so both panels get the
        // same perspective for any rotation the flip animators apply.
        float scale = getResources().getDisplayMetrics().density * distance;
        rlLlPhone.setCameraDistance(scale);
        rlWeichat.setCameraDistance(scale);

    }

    private void setAnimators() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_out);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_in);

        // The out set disables the switch when it starts and the in set re-enables it when it
        // ends, so clicks during a flip are ignored; this relies on both sets always starting
        // together.
        mRightOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                btnSwitch.setClickable(false);
            }
        });
        mLeftInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                btnSwitch.setClickable(true);
            }
        });

    }


    private void initView() {
        // Created first so that the login callbacks find a non-null dialog.
        mLoadingDialog = new LoadingDialog(this);
        rlLlPhone = findViewById(R.id.rl_ll_phone);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        btnSendCode = findViewById(R.id.btn_send_code);
        btnLogin = findViewById(R.id.btn_login);
        rlWeichat = findViewById(R.id.rl_weichat);
        btnWeichatLogin = findViewById(R.id.btn_weichat_login);
        btnSwitch = findViewById(R.id.btn_switch);
    }

    /**
     * Closes the screen without logging in.
     */
    public void onCross(View view) {
        finish();
    }


}
