/*
 * Independent static helpers: reading the packaging channel, a main-thread countdown, caching hot
 * search words and the WebView user agent through StorageHelper, and reading details of apk files
 * and installed packages. They also kill background processes, check and request usage access,
 * report memory figures, find a download's file name with a HEAD request, detect Flyme and open an
 * app market. No state is shared between them except the compiled Content-Disposition pattern.
 */
package com.misaren.explorer.utils.app;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.meituan.android.walle.WalleChannelReader;
import com.misaren.explorer.cleaner.bean.entity.ApkDetial;
import com.misaren.explorer.cleaner.process.AndroidAppProcess;
import com.misaren.explorer.data.bean.explorer.DownloadFileMsg;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUtils {

    /** 没有写入渠道的安装包使用的渠道名 */
    public static final String DEFAULT_CHANNEL = "official";

    /** 安装包的渠道（Walle 写入） */
    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        // A package with no channel written gives null, which maps to DEFAULT_CHANNEL.
        return channel == null ? DEFAULT_CHANNEL : channel;
    }

    /**
     * 倒计时：立即发出 seconds，之后每秒减一，发出 1 再过一秒结束；在主线程回调。
     */
    public static Observable<Integer> countdown(int seconds) {
        // interval starts at tick 0, and take(seconds + 1) keeps ticks 0 to seconds, which map to
        // seconds down to 0. The filter drops the final 0, so countdown(3) emits 3, 2, 1 and
        // completes one second after the 1. With 0, nothing is emitted and the stream completes at
        // once. A negative count makes take throw.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(tick -> seconds - tick.intValue())
                .filter(left -> left > 0)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** 拉取热搜词，保存供通知栏轮换展示 */
    public static void setHotData() {
        // A failed fetch is only logged, and the save call is skipped.
        PostsRepository.getHotSearch().subscribe(
                searchBean -> StorageHelper.saveSearchBeanList(searchBean.getWords()),
                throwable -> LogHelper.i("setHotData", throwable.getMessage()));
    }

    /** 保存系统 WebView 的默认 User-Agent */
    public static void saveContentType(Context context) {
        try {
            // Any runtime failure while reading the WebView user agent is logged, and nothing is
            // saved.
            StorageHelper.saveAndroidUserAgent(WebSettings.getDefaultUserAgent(context));
        } catch (RuntimeException e) {
            LogHelper.i("saveContentType", e.getMessage());
        }
    }

    /** apk 文件的名称、包名、版本与图标；无法解析时为 null */
    public static ApkDetial apkInfo(String path, Context context) {
        PackageManager pm = context.getPackageManager();
        // Flags 0 requests no extra package details. A null result means the file could not be
        // parsed as a package.
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // 未安装的 apk 须指明来源路径才能读取其资源
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        ApkDetial detial = new ApkDetial();
        detial.setAppName(String.valueOf(pm.getApplicationLabel(info.applicationInfo)));
        detial.setPackageName(info.packageName);
        detial.setVersionName(info.versionName);
        detial.setVersionCode(info.versionCode);
        detial.setIcon(pm.getApplicationIcon(info.applicationInfo));
        return detial;
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** 进程所属应用的名称；取不到时为包名 */
    public static String getName(Context context, AndroidAppProcess process) {
        PackageManager pm = context.getPackageManager();
        try {
            // Looking up the label needs an installed ApplicationInfo. A package that is not
            // installed falls back to its package name.
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(process.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return process.getPackageName();
        }
    }

    /** 已安装应用的图标；未安装时为 null */
    public static Drawable getIconByPkgname(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void killBackgroundProcesses(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            if (am != null) {
                // This call needs the KILL_BACKGROUND_PROCESSES permission. Without it a
                // SecurityException is thrown, which is logged here instead of propagating.
                am.killBackgroundProcesses(pkg);
            }
        } catch (SecurityException e) {
            LogHelper.e("killBackgroundProcesses", e);
        }
    }

    /** 打开“有权查看使用情况的应用”设置页 */
    public static void requestAppUsagePermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // NEW_TASK lets the settings page start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("无法打开设置，请手动开启使用情况访问权限");
        }
    }

    /** 是否已获得使用情况访问权限 */
    public static boolean checkAppUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT is treated as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** 可用内存（字节） */
    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /** 总内存（字节） */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service, the blank MemoryInfo is returned, so both callers report 0.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /**
     * Matches filename= or filename*=, an optional UTF-8'' prefix and optional quotes, and
     * captures text up to a quote or semicolon. For example, attachment;
     * filename*=UTF-8''a%20b.apk captures a%20b.apk, which decode turns into "a b.apk".
     */
    private static final Pattern DISPOSITION_NAME =
            Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /** 下载文件的信息：文件名取自 Content-Disposition，没有时取网址路径的最后一段 */
    public static Observable<DownloadFileMsg> getFileMsg(String url) {
        // fromCallable defers the blocking HEAD call until subscription, and subscribeOn(io) keeps
        // it off the caller's thread. A network failure reaches the subscriber as onError.
        return Observable.fromCallable(() -> {
            String name = null;
            Request request = new Request.Builder().url(url).head().build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                String disposition = response.header("Content-Disposition");
                if (disposition != null) {
                    Matcher m = DISPOSITION_NAME.matcher(disposition);
                    if (m.find()) {
                        name = decode(m.group(1).trim());
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    // response.request() is the final request after any redirects, so its path is
                    // tried before the URL originally given.
                    name = nameFromPath(response.request().url().encodedPath());
                }
            }
            if (TextUtils.isEmpty(name)) {
                // This is the last fallback. A URL whose path ends in a slash still leaves the
                // name empty.
                name = nameFromPath(Uri.parse(url).getEncodedPath());
            }
            DownloadFileMsg msg = new DownloadFileMsg();
            msg.setName(name);
            return msg;
        }).subscribeOn(Schedulers.io());
    }

    private static String nameFromPath(String path) {
        if (path == null) {
            return "";
        }
        // lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole path.
        return decode(path.substring(path.lastIndexOf('/') + 1));
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns '+' into a space. A malformed % escape throws
            // IllegalArgumentException, and then the undecoded text is kept.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** 是否魅族 Flyme 系统 */
    public static boolean isFlyme() {
        // && binds tighter than ||, so this reads as: the display string mentions flyme, or the
        // manufacturer is meizu.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme")
                || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 在指定的应用市场中打开本应用的详情页 */
    public static void startAppMarket(Context context, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // An empty marketPkg leaves the package unset, so any app that handles market: links may
        // open the page.
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("未找到应用市场");
        }
    }
}
