package com.misaren.explorer.utils.app;

import android.content.Context;
import android.webkit.WebSettings;

import com.meituan.android.walle.WalleChannelReader;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.utils.LogHelper;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppUtils {

    /** 没有写入渠道的安装包使用的渠道名 */
    public static final String DEFAULT_CHANNEL = "official";

    /** 安装包的渠道（Walle 写入） */
    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        return channel == null ? DEFAULT_CHANNEL : channel;
    }

    /**
     * 倒计时：立即发出 seconds，之后每秒减一，发出 1 再过一秒结束；在主线程回调。
     */
    public static Observable<Integer> countdown(int seconds) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(tick -> seconds - tick.intValue())
                .filter(left -> left > 0)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** 拉取热搜词，保存供通知栏轮换展示 */
    public static void setHotData() {
        PostsRepository.getHotSearch().subscribe(
                searchBean -> StorageHelper.saveSearchBeanList(searchBean.getWords()),
                throwable -> LogHelper.i("setHotData", throwable.getMessage()));
    }

    /** 保存系统 WebView 的默认 User-Agent */
    public static void saveContentType(Context context) {
        try {
            StorageHelper.saveAndroidUserAgent(WebSettings.getDefaultUserAgent(context));
        } catch (RuntimeException e) {
            LogHelper.i("saveContentType", e.getMessage());
        }
    }
}
