/*
 * Downloads one file per ACTION_UPDATE intent on the IntentService worker thread. It writes to a
 * ".tmp" file first and renames it to the final name only after the whole body is written, so a
 * partial download never carries the final name. Progress computed on the worker is posted to the
 * main thread, where report hands it to the listener a bound client set through
 * ProgressUpdateBinder. On success the path is stored through StorageHelper, 100 is reported and
 * the file is opened; on failure the temp file is removed and a toast is shown.
 */
package com.misaren.explorer.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.OpenFileUtil;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载安装包（action {@link #ACTION_UPDATE}，extras "appName" 文件名、"downUrl" 地址）到
 * 外部缓存目录/Download，绑定者可收到进度（100 为完成），完成后记录路径并打开安装界面。
 */
public class UpdateIntentService extends IntentService {

    public static final String ACTION_UPDATE = "com.misaren.explorer.action.UPDATE";
    public static final String EXTRA_APP_NAME = "appName";
    public static final String EXTRA_DOWN_URL = "downUrl";
    private static final String TAG = LogHelper.makeLogTag(UpdateIntentService.class);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by bound clients and read in report; volatile so a value written on one thread is
     * seen on another.
     */
    private volatile ProgressUpdateClick mProgressUpdateClick;

    public UpdateIntentService() {
        super("UpdateIntentService");
    }

    /** 下载进度回调，在主线程调用，progress 为 0-100 */
    public interface ProgressUpdateClick {
        void onProgressUpdateClick(int progress);
    }

    public class ProgressUpdateBinder extends Binder {
        public UpdateIntentService getService() {
            return UpdateIntentService.this;
        }
    }

    public void setProgressUpdateClick(ProgressUpdateClick progressUpdateClick) {
        mProgressUpdateClick = progressUpdateClick;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ProgressUpdateBinder();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_UPDATE.equals(intent.getAction())) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_DOWN_URL);
        String name = intent.getStringExtra(EXTRA_APP_NAME);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show("下载地址有误");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        // getExternalCacheDir can return null, for example without mounted shared storage; the
        // internal cache is used then.
        File base = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File dir = new File(base, Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // Replacing '/' keeps the name a single file inside dir, so "a/b.apk" becomes "a_b.apk".
        File target = new File(dir, name.replace('/', '_'));
        File temp = new File(dir, target.getName() + ".tmp");
        try {
            download(url, temp);
            // An older file with the same name is removed first, since File.renameTo onto an
            // existing file is platform-dependent.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("rename failed: " + temp);
            }
        } catch (IOException e) {
            LogHelper.e(TAG, e);
            temp.delete();
            ToastUtils.show("下载失败，请检查网络");
            return;
        }
        String path = target.getAbsolutePath();
        StorageHelper.saveApkFilePath(path);
        // Posted after all progress posts, so on the main queue listeners see 100 last, just
        // before the installer is opened.
        mMainHandler.post(() -> {
            report(100);
            OpenFileUtil.INSTANCE.openFile(getApplicationContext(), path);
        });
    }

    private void download(String url, File file) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body becomes an IOException, so the caller's single
            // catch handles it.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // contentLength is -1 when the server sends no length; progress then stays at 0 until
            // completion.
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // 100 留给保存完成之后
                    int percent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    // Posts only when the whole percent changes, e.g. a 2,000,000-byte body gives
                    // 50 at 1,000,000 bytes, so there are at most 100 posts.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mMainHandler.post(() -> report(percent));
                    }
                }
            }
        }
    }

    private void report(int percent) {
        // Reading the field once into a local means a listener cleared between the check and the
        // call cannot cause a null dereference.
        ProgressUpdateClick listener = mProgressUpdateClick;
        if (listener != null) {
            listener.onProgressUpdateClick(percent);
        }
    }
}
