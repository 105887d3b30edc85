/*
 * Mixed app helpers: login state and the login and logout flow, device identifiers, MD5 hashing,
 * dp conversion, showing the soft keyboard and decoding a Base64 image. Login state is simply
 * whether MainApp holds user info. Logout posts LogoutEvent on RxBus only after
 * StorageHelper.removeUserInfo returns.
 */
package com.misaren.explorer.utils.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.misaren.explorer.MainApp;
import com.misaren.explorer.activity.mine.LoginActivity;
import com.misaren.explorer.event.LogoutEvent;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /** 是否已登录 */
    public static boolean isLogin() {
        return MainApp.getUserInfo() != null;
    }

    /** 设备 IMEI；没有权限或读不到时为空串 */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // A missing phone-state permission or a null service throws at runtime, and the method
        // returns an empty string.
        try {
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** SIM 卡 IMSI；没有权限或读不到时为空串 */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** 32 位小写十六进制 MD5 */
    public static String stringMD5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            // A signum of 1 makes BigInteger treat the digest as positive, and %032x restores the
            // leading zeros the number would drop. For example, a digest starting with byte 0x0a
            // still gives 32 characters. Every Java platform must provide MD5, so the checked
            // exception is rethrown as unchecked.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 未登录时打开登录页并返回 true */
    public static boolean loginIfNeed(Context context) {
        // Callers should continue with the guarded action only when this returns false.
        if (isLogin()) {
            return false;
        }
        LoginActivity.start(context);
        return true;
    }

    /** 退出登录：清除用户信息并发送 LogoutEvent */
    public static void logout(boolean showToast) {
        StorageHelper.removeUserInfo();
        // The showToast flag travels in the event, so subscribers know whether a message was
        // shown.
        RxBus.post(new LogoutEvent(showToast));
        if (showToast) {
            ToastUtils.show("已退出登录");
        }
    }

    /** dp 转 px（应用的屏幕密度） */
    public static int dip2px(int dp) {
        return dp2px(MainApp.getInstance(), dp);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
        // 2.75 gives 8.25 + 0.5, which truncates to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 让输入框获得焦点并弹出软键盘（稍作延迟，等所在的对话框显示出来） */
    public static void showKeybord(EditText editText, Context context) {
        // SHOW_IMPLICIT is a request that the system may decline.
        editText.postDelayed(() -> {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /** Base64 字符串转 Bitmap；为空或无法解码时为 null */
    public static Bitmap stringToBitmap(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which the catch below
            // handles. decodeByteArray returns null for bytes that are not an image.
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
