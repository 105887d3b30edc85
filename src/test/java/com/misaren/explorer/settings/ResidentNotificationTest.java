/*
 * Tests of the ongoing status-bar notice that the settings screen switches on and styles. They
 * reuse SettingActivityTest's helpers (fresh app, openSettings, choose, install) and fake memory
 * figures and process importance through ActivityManager shadows. shown() waits for the notice and
 * inflates its RemoteViews into real views, so its texts, colours and click areas can be checked.
 * tap() clicks one area, checks the broadcast goes to this app, and returns the activity that was
 * started. Stub-server hosts answer the location, weather and update requests, and the tests check
 * how many requests each host path received via FreshApp.requests.
 */
package com.misaren.explorer.settings;

import static com.misaren.explorer.settings.SettingActivityTest.app;
import static com.misaren.explorer.settings.SettingActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.mine.SettingActivity;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.app.UpdateApps;
import com.misaren.explorer.data.bean.explorer.CountAppBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.notification.CloseNoticeBroadcastReceiver;
import com.misaren.explorer.notification.ResidentNotificationHelper;
import com.misaren.explorer.utils.app.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {

    /**
     * Host paths used for request counts: the IP location service, the fallback IP lookup, the
     * weather service and the app-update API.
     */
    static final String BAIDU = "api.map.baidu.com/location/ip", SINA = "int.dpool.sina.com.cn/iplookup/iplookup.php",
            WEATHER = "m.hchezhu.com/api/gettq.ashx", UPDATES = "stats-api.example/api/apps/GetUpdateAPPS";
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        SettingActivityTest.fresh();
        nm = SettingActivityTest.notifications();
        // With 1000 of 4000 available, memory use is (4000 - 1000) / 4000 = 75%, which the tests
        // expect to see as "75".
        memory(1000, 4000);
        // The first stored hot word is what the default style shows in tv_news_name.
        StorageHelper.saveSearchBeanList(Collections.singletonList("台风路径"));   // the hot words the splash stores
    }

    static ActivityManager activities() {
        return (ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE);
    }

    /**
     * Both figures are set because the notice shows the percentage used. For example, avail 400
     * and total 4000 give 90.
     */
    static void memory(long avail, long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = avail;
        info.totalMem = total;
        shadowOf(activities()).setMemoryInfo(info);
    }

    /** The person is in another app: taps on the notice reach this one from the background. */
    static void inBackground() {
        // The process entry uses the app's own process name and package. IMPORTANCE_CACHED marks
        // the app as not in front, and only then do taps on the notice open anything (see the
        // first tap in eachAreaOpensItsScreenAndCounts).
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                app().getApplicationInfo().processName, 1, new String[]{app().getPackageName()});
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activities()).setProcesses(Collections.singletonList(p));
    }

    Notification notice() {
        // The notice is posted with the int R.string.app_name as its id; the close-receiver test
        // relies on that same number.
        return shadowOf(nm).getNotification(R.string.app_name);
    }

    /** The notice as the status bar draws it. */
    View shown() throws Exception {
        // Up to 8 s is allowed because the location and weather answers must arrive before the
        // notice is posted.
        assertTrue(Host.waitUntil(() -> notice() != null, 8000));
        return notice().contentView.apply(app(), new FrameLayout(app()));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Scans every CountAppBean row for the motion id and returns 0 when there is none. An expected
     * value of 1 therefore proves that exactly one tap was counted. In these tests, motion 8 is
     * the weather and hot-word areas, 9 memory, 12 posts, 13 apps, and 10 apps with pending
     * updates.
     */
    static int clicks(int motion) {
        for (CountAppBean c : LocalDataSource.getInstance().queryAll(CountAppBean.class)) {
            if (c.getMotion_id() == motion) {
                return c.getMotion_clicks();
            }
        }
        return 0;
    }

    /** Taps an area of the notice; the screen the app opens (null: none). */
    static Intent tap(View notice, int area) throws Exception {
        // Earlier started activities are cleared so that the intent returned belongs to this tap,
        // and null means the tap opened nothing.
        shadowOf(app()).clearNextStartedActivities();
        notice.findViewById(area).performClick();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // explicit to the app, or its manifest receiver gets nothing on Android 8+
        assertEquals(app().getPackageName(), sent.get(sent.size() - 1).getPackage());
        Host.idle(200);
        return shadowOf(app()).getNextStartedActivity();
    }

    void chooseStyle(SettingActivity s, String style) throws Exception {
        // The notice is cancelled first so that shown() waits for the notice posted in the new
        // style rather than returning the old one.
        nm.cancelAll();
        s.findViewById(R.id.item_style_notice).performClick();
        SettingActivityTest.choose(style);
    }

    @Test
    public void noticeShowsWeatherOfTheIpCityMemoryAndAHotWord() throws Exception {
        SettingActivity s = openSettings();
        assertTrue(SettingActivityTest.checked(s, R.id.item_notice_util));
        assertEquals(View.VISIBLE, s.findViewById(R.id.item_style_notice).getVisibility());
        View v = shown();
        assertEquals("31°", text(v, R.id.tv_weather_c));
        assertEquals("北京市", text(v, R.id.tv_city));
        assertEquals("晴", text(v, R.id.tv_weather));
        // 75 follows from memory(1000, 4000) in setUp. At this level the text is white; at 90 it
        // turns red, as the Sina test shows.
        assertEquals("75", text(v, R.id.tv_usage));
        assertEquals(ContextCompat.getColor(app(), R.color.white_f), ((TextView) v.findViewById(R.id.tv_usage)).getCurrentTextColor());
        assertEquals("台风路径", text(v, R.id.tv_news_name));
        assertEquals(View.GONE, v.findViewById(R.id.ll_features).getVisibility());
        // FLAG_ONGOING_EVENT keeps the notice from being swiped away.
        assertTrue((notice().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("channel_123", notice().getChannelId());
        assertEquals("天气情况", nm.getNotificationChannel("channel_123").getName().toString());
        // One location lookup is made. The fallback lookup and the update check are not used in
        // the hot-word style.
        assertEquals(1, FreshApp.requests(BAIDU));
        assertEquals(0, FreshApp.requests(SINA) + FreshApp.requests(UPDATES));

        // Switching the item off cancels the notice at once, saves the choice and hides the style
        // row.
        s.findViewById(R.id.item_notice_util).performClick();
        assertNull(notice());
        assertFalse(StorageHelper.getNoticeUtil());
        assertEquals(View.GONE, s.findViewById(R.id.item_style_notice).getVisibility());
    }

    @Test
    public void featuresStyleShowsTheAppsWithUpdates() throws Exception {
        // A fake installed package with versionCode 1000 gives the update check something to
        // report.
        SettingActivityTest.install("com.tencent.mm", "微信", 1000);
        SettingActivity s = openSettings();
        shown();
        chooseStyle(s, "功能菜单");
        assertFalse(StorageHelper.getNoticeStyle());
        View v = shown();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_features).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tv_news_name).getVisibility());
        // The update answer is stored as UpdateApps rows in the background, so the test waits up
        // to 5 s for the first one.
        assertTrue(Host.waitUntil(() -> !LocalDataSource.getInstance().queryAll(UpdateApps.class).isEmpty(), 5000));
        assertEquals("com.tencent.mm", LocalDataSource.getInstance().queryAll(UpdateApps.class).get(0).getPkg());

        chooseStyle(s, "功能菜单");   // the count shows from the next showing on
        v = shown();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_update_size).getVisibility());
        // One pending update gives the count "1". The update web page gets the package list from
        // the cookie checked on the next line.
        assertEquals("1", text(v, R.id.tv_update_size));
        assertTrue(CookieManager.getInstance().getCookie(Constants.APP_UPDATE_URL_WEB).contains("update_list=com.tencent.mm"));

        chooseStyle(s, "热门搜索(默认)");
        assertEquals(View.VISIBLE, shown().findViewById(R.id.tv_news_name).getVisibility());
        // Two update requests, one for each showing in the features style. The hot-word showings
        // make none.
        assertEquals(2, FreshApp.requests(UPDATES));
    }

    @Test
    public void withoutBaiduTheSinaCityIsUsed_busyMemoryShowsRed() throws Exception {
        // Turning the location stub off makes the app fall back to the Sina lookup. That lookup
        // gives the city without the suffix the first service adds, so "北京" is expected instead of
        // "北京市".
        StubServer.admin("POST", "/__stub/config?baidu=off");
        // 400 of 4000 available means 90% used, which is shown in the red colour.
        memory(400, 4000);
        openSettings();
        View v = shown();
        assertEquals("北京", text(v, R.id.tv_city));
        assertEquals("31°", text(v, R.id.tv_weather_c));
        assertEquals("90", text(v, R.id.tv_usage));
        assertEquals(ContextCompat.getColor(app(), R.color.notice_red), ((TextView) v.findViewById(R.id.tv_usage)).getCurrentTextColor());
        assertEquals(1, FreshApp.requests(SINA));
    }

    @Test
    public void tapOnTheWeatherSearchesItOnTheMainScreen() throws Exception {
        openSettings();
        View v = shown();
        // The app is put in the background first, because taps made while it is in front open
        // nothing.
        inBackground();
        Intent open = tap(v, R.id.rl_weather);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The search URL is the default engine prefix followed by the weather word.
        assertEquals(Constants.DEF_BAIDU + "天气", open.getStringExtra("webViewUrl"));
        assertEquals(1, clicks(8));
        // Starting MainActivity with that intent makes it load webViewUrl in its main web view.
        MainActivity main = Host.start(open);
        assertEquals(Constants.DEF_BAIDU + "天气", shadowOf((WebView) main.findViewById(R.id.main_web_view)).getLastLoadedUrl());
    }

    @Test
    public void eachAreaOpensItsScreenAndCounts_onlyFromTheBackground() throws Exception {
        SettingActivity s = openSettings();
        View hot = shown();
        assertNull(tap(hot, R.id.ll_usage));   // the app is in front: taps are left alone

        inBackground();
        assertEquals("com.misaren.explorer.cleaner.ScrollingActivity", tap(hot, R.id.ll_usage).getComponent().getClassName());
        assertEquals(1, clicks(9));
        // The notice is cancelled so that the wait below can prove the tap on the hot word posts
        // it again.
        nm.cancelAll();
        assertEquals(Constants.DEF_BAIDU + "台风路径", tap(hot, R.id.tv_news_name).getStringExtra("webViewUrl"));
        assertEquals(1, clicks(8));
        assertTrue(Host.waitUntil(() -> notice() != null, 5000));   // shown again

        chooseStyle(s, "功能菜单");
        View features = shown();
        // The search area sends the marker extra toSearchView, which the main screen uses to open
        // its search view.
        assertEquals("toSearchView", tap(features, R.id.ll_search).getStringExtra("toSearchView"));
        assertEquals(MainActivity.class.getName(), tap(features, R.id.ll_posts).getComponent().getClassName());
        assertEquals(1, clicks(12));
        assertEquals("http://store.example/h5/appstore/", tap(features, R.id.ll_apps).getStringExtra("webViewUrl"));
        assertEquals(1, clicks(13));
        // Once an UpdateApps row exists, the apps area opens the update page instead of the store
        // and counts under motion 10 instead of 13.
        UpdateApps pending = new UpdateApps();
        pending.setPkg("com.tencent.mm");
        LocalDataSource.getInstance().save(pending);
        assertEquals(Constants.APP_UPDATE_URL_WEB, tap(features, R.id.ll_apps).getStringExtra("webViewUrl"));
        assertEquals(1, clicks(10));
    }

    @Test
    public void closeNoticeClearsTheNoticeWhoseIdItIsGiven() throws Exception {
        openSettings();
        shown();
        Intent close = new Intent(app(), CloseNoticeBroadcastReceiver.class);
        String key = ResidentNotificationHelper.Companion.getNOTICE_ID_KEY();
        for (Intent other : new Intent[]{close, new Intent(close).putExtra(key, R.string.app_name + 1)}) {
            app().sendBroadcast(other);
            Host.idle(100);
            assertNotNull(notice());
        }
        // Only the id the notice was posted with cancels it.
        app().sendBroadcast(close.putExtra(key, R.string.app_name));
        Host.idle(100);
        assertNull(notice());
    }

    @Test
    public void noNoticeWhenLocationOrWeatherCannotBeHad() throws Exception {
        Host.idle(200);
        Throwable[] crash = {null};
        // Records any exception thrown on the test thread, because an uncaught one there would end
        // the app.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);   // the app would die
        // With the server down the location lookup fails, and no notice may appear.
        StubServer.stop();
        try {
            new ResidentNotificationHelper(app()).showNotice();
            Host.idle(3000);
            assertNull(notice());

            StubServer.ensureStarted();
            new ResidentNotificationHelper(app()).showNotice();
            // the location comes back; the weather service is gone before it is asked
            long end = System.currentTimeMillis() + 5000;
            // Spins while the main looper is still idle (up to 5 s). It exits as soon as the
            // location answer has queued work, and only then is the server stopped, so the weather
            // request cannot succeed.
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            StubServer.stop();
            Host.idle(3000);
            assertNull(notice());
            assertNull(crash[0]);
            StubServer.ensureStarted();
            // Exactly one location request got through (the attempt made while the server was down
            // is not counted), and the weather host was never reached.
            assertEquals(1, FreshApp.requests(BAIDU));
            assertEquals(0, FreshApp.requests(WEATHER));
        } finally {
            // The handler is cleared and the server restarted even when an assertion fails, so
            // later tests keep a working server.
            Thread.currentThread().setUncaughtExceptionHandler(null);
            StubServer.ensureStarted();
        }
    }
}
