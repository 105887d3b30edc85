/*
 * Records analytics events with the Umeng MobclickAgent, one method per event id. Each call builds
 * a fresh one-entry map that labels the event under the advertisementName key.
 */
package com.misaren.explorer.utils.app;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Function: 友盟统计工具类
 */
public class UMengUtils {

    private final static String Name = "advertisementName";
    /**
     * Every event is reported with the same value of 1.
     */
    private final static int eventValue = 1;

    /** 视频点击 */
    public static void video(Context context){
        Map<String,String> maps = new HashMap<>();
        maps.put(Name,"视频点击");
        MobclickAgent.onEventValue(context,"video",maps,eventValue);
    }

    /** 文章 */
    public static void article(Context context) {
        Map<String,String> maps = new HashMap<>();
        maps.put(Name,"文章");
        MobclickAgent.onEventValue(context,"article",maps,eventValue);
    }

    /** 分享点击 */
    public static void shareClick(Context context) {
        Map<String,String> maps = new HashMap<>();
        maps.put(Name,"分享点击");
        MobclickAgent.onEventValue(context,"shareClick",maps,eventValue);
    }

    /** 个人中心*/
    public static void mine(Context context) {
        Map<String,String> maps = new HashMap<>();
        maps.put(Name,"个人中心");
        MobclickAgent.onEventValue(context,"mine",maps,eventValue);
    }
}
