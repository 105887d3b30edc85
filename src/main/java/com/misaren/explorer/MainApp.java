package com.misaren.explorer;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.misaren.explorer.config.ad.toutiao.TTAdManagerHolder;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.event.LoginEvent;
import com.misaren.explorer.push.PushManager;
import com.misaren.explorer.utils.ActivityManager;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.AppUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.commonsdk.UMConfigure;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MainApp extends Application {

    private static MainApp sInstance;
    private static UserInfoDetail sUserInfo;
    private static IWXAPI sWxapi;
    private static String sHotSearch;
    /** Whether novel pages open in reader mode by themselves; the reader turns it off when left. */
    private boolean mAutomaticEntry = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: preferences, LiteOrm and Retrofit all reach the context through getInstance().
        sInstance = this;
        ActivityManager.getInstance().init(this);
        sUserInfo = StorageHelper.getUserMsg();
        sWxapi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        sWxapi.registerApp(Constants.WX_APP_ID);
        TTAdManagerHolder.init(this);
        // the download folder (settings, downloads) is FileDownloader's default path until one is chosen
        FileDownloader.setup(this);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppUtils.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null);
        PushManager.register(this);
        // The push alias is the user id: set for a restored user now, and again after each login.
        PushManager.setAlias(this);
        RxBus.register(LoginEvent.class).subscribe(event -> PushManager.setAlias(this));
    }

    public static MainApp getInstance() {
        return sInstance;
    }

    /** 当前登录用户，未登录为 null */
    public static UserInfoDetail getUserInfo() {
        return sUserInfo;
    }

    public static void setUserInfo(UserInfoDetail userInfo) {
        sUserInfo = userInfo;
    }

    public static IWXAPI getWxapi() {
        return sWxapi;
    }

    /** 通知栏当前展示的热搜词 */
    public static String getHotSearch() {
        return sHotSearch;
    }

    public static void setHotSearch(String hotSearch) {
        sHotSearch = hotSearch;
    }

    public boolean isAutomaticEntry() {
        return mAutomaticEntry;
    }

    public void setAutomaticEntry(boolean automaticEntry) {
        mAutomaticEntry = automaticEntry;
    }
}
