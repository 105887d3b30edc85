/*
 * Drives the splash screen end to end under Robolectric against a local stub server: the privacy
 * dialog, the permission answer, either the server's splash image or the ad-source splashes, and
 * the hand-off to MainActivity. Each test starts from FreshApp.reset() and seeds the stub's config
 * or the local database before launching. It then checks what the splash stored, how many
 * configuration requests FreshApp counted and which intent was started next. Stub state is read
 * back through StubServer.admin endpoints.
 */
package com.misaren.explorer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.explorer.configuration.AdenabledBean;
import com.misaren.explorer.data.bean.explorer.configuration.BookmarksBean;
import com.misaren.explorer.data.bean.explorer.configuration.SearchplBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.utils.app.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeMainActivityTest {

    /**
     * Passed to FreshApp.requests to count fetches of the configuration: 0 means the stored
     * configuration was used, 1 means exactly one fetch.
     */
    private static final String CONFIG = "stats-api.example/api/config/Browser";

    @Before
    public void setUp() throws Exception {
        // Runs before every test so stored settings, database rows and request counts from an
        // earlier test don't carry over; the first-start test relies on it to see the privacy
        // dialog again.
        FreshApp.reset();
    }

    /** Accepts the privacy dialog if it shows, then answers the permission request. */
    private static Activity launchAndAnswer(boolean grant) throws Exception {
        Activity splash = Host.launch();
        if (Host.shownDialog(splash) != null) {
            Host.shownDialog(splash).getDialog().findViewById(R.id.tv_confirm).performClick();
        }
        Host.answerPermissions(splash, grant);
        return splash;
    }

    /**
     * Builds one ad source row as the configuration stores it: pinyin names the source, enabled is
     * 1 or 0, and num is the count the splash checks, where a source at 0 is passed over.
     */
    private static AdenabledBean adSource(String pinyin, int enabled, int num) {
        AdenabledBean bean = new AdenabledBean();
        bean.setPinyin(pinyin);
        bean.setEnabled(enabled);
        bean.setNum(num);
        return bean;
    }

    /**
     * Reads the stored num for one source back from LocalDataSource; a missing row fails the test
     * with the source name instead of returning a default.
     */
    private static int storedNum(String pinyin) {
        for (AdenabledBean bean : LocalDataSource.getInstance().queryAll(AdenabledBean.class)) {
            if (pinyin.equals(bean.getPinyin())) {
                return bean.getNum();
            }
        }
        throw new AssertionError("no stored row " + pinyin);
    }

    @Test
    public void firstStartShowsPrivacyOnceThenServerSplashThenMain() throws Exception {
        Activity splash = Host.launch();
        View dialog = Host.shownDialog(splash).getDialog().getWindow().getDecorView();
        List<String> texts = Host.texts(dialog);
        // The first two texts are the dialog's title and the body that asks for the privacy policy
        // and service agreement to be read.
        assertEquals("欢迎使用浏览器", texts.get(0));
        assertTrue(texts.get(1).startsWith("请您在使用前仔细阅读《隐私政策》与《服务协议》"));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming stores the accepted flag, which the relaunch at the end of this test relies
        // on to skip the dialog.
        assertTrue(StorageHelper.getDefaultTips());

        Host.answerPermissions(splash, true);
        TextView skip = splash.findViewById(R.id.skip_view);
        // the skip mark shows as the countdown starts; its first second lands just after
        assertTrue(Host.waitUntil(() -> skip.getVisibility() == View.VISIBLE
                && skip.getText().toString().matches("点击跳过 [1-3]"), 5000));
        // Exactly one activation reached the stub once the permission was granted; the
        // denied-permission test expects zero.
        assertEquals(1, StubServer.admin("GET", "/__stub/state").getAsJsonArray("activations").size());

        // awaitStarted allows 6 s for the countdown to run out by itself; no url extra marks a
        // start that did not come from tapping the image.
        Intent next = Host.awaitStarted(splash, 6000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("url"));

        // A second launch in the same test keeps the stored flag, so no privacy dialog shows.
        Activity again = Host.launch();
        assertNull(Host.shownDialog(again));
    }

    @Test
    public void tapOnServerSplashOpensItsUrl() throws Exception {
        Activity splash = launchAndAnswer(true);
        View image = splash.findViewById(R.id.iv_bg_kp);
        // The skip mark turning visible is taken as the sign that the server image is up and
        // clickable.
        assertTrue(Host.waitUntil(() -> splash.findViewById(R.id.skip_view).getVisibility() == View.VISIBLE, 5000));
        image.performClick();

        // Tapping the image starts MainActivity straight away, with the image's target in the url
        // extra, and finishes the splash.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("https://www.example.com/promo", next.getStringExtra("url"));
        assertTrue(splash.isFinishing());
        // Starting that intent shows MainActivity loading the url extra into its web view.
        MainActivity main = Host.start(next);
        assertEquals("https://www.example.com/promo", shadowOf((WebView) main.findViewById(R.id.main_web_view)).getLastLoadedUrl());
    }

    @Test
    public void skipEndsServerSplashAtOnce() throws Exception {
        Activity splash = launchAndAnswer(true);
        View skip = splash.findViewById(R.id.skip_view);
        assertTrue(Host.waitUntil(() -> skip.getVisibility() == View.VISIBLE, 5000));
        skip.performClick();
        // The short idle lets the click's posted work run before the started intent is read.
        Host.idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutServerImageConfigIsStoredAndGdtSplashCountsDown() throws Exception {
        // Turns off the stub's server splash image, so the splash falls back to the ad sources
        // from the configuration.
        StubServer.admin("POST", "/__stub/config?splash=off");
        Activity splash = launchAndAnswer(true);
        ViewGroup container = splash.findViewById(R.id.fl_bg);
        TextView skip = splash.findViewById(R.id.skip_view);
        // A child in fl_bg is the ad splash view; only the countdown prefix is checked because the
        // number changes each second.
        assertTrue(Host.waitUntil(() -> container.getChildCount() > 0, 5000));
        assertTrue(Host.waitUntil(() -> skip.getText().toString().startsWith("点击跳过 "), 2000));
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.iv_bg_kp).getVisibility());

        Intent next = Host.awaitStarted(splash, 8000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored count is written after MainActivity starts, so it is polled before the firm
        // assertion.
        Host.waitUntil(() -> storedNum("GDTKP") == 2, 2000);
        assertEquals(2, storedNum("GDTKP"));
        assertFalse(LocalDataSource.getInstance().queryAll(BookmarksBean.class).isEmpty());
        assertFalse(LocalDataSource.getInstance().queryAll(SearchplBean.class).isEmpty());
        // The fetch day is stored as today, which is what lets a later launch on the same day skip
        // the fetch.
        assertEquals(StorageHelper.getAdvertisingTime(), com.misaren.explorer.utils.TimeUtils.getNowadays());
        assertEquals(1, FreshApp.requests(CONFIG));
    }

    @Test
    public void todaysStoredConfigIsUsedWithoutFetching_GdtAtZeroLeavesBaidu() throws Exception {
        StubServer.admin("POST", "/__stub/config?splash=off");
        // Together with today's fetch day these rows look like a configuration stored earlier
        // today: GDTKP enabled at 0, BDKP enabled at 0, JRTTKP disabled at 5; the Baidu container
        // gets the splash and fl_bg stays empty.
        LocalDataSource.getInstance().save(adSource("GDTKP", 1, 0));
        LocalDataSource.getInstance().save(adSource("BDKP", 1, 0));
        LocalDataSource.getInstance().save(adSource("JRTTKP", 0, 5));
        StorageHelper.saveAdvertisingTime();

        Activity splash = launchAndAnswer(true);
        ViewGroup baidu = splash.findViewById(R.id.adsRl);
        assertTrue(Host.waitUntil(() -> baidu.getChildCount() > 0, 5000));
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.fl_bg)).getChildCount());
        // Zero requests shows the stored configuration was used without fetching.
        assertEquals(0, FreshApp.requests(CONFIG));
    }

    @Test
    public void noEnabledSourceOpensMainAtOnce() throws Exception {
        StubServer.admin("POST", "/__stub/config?splash=off");
        // The only stored source is disabled, so nothing is shown: MainActivity starts within 3 s
        // and fl_bg stays empty.
        LocalDataSource.getInstance().save(adSource("GDTKP", 0, 3));
        StorageHelper.saveAdvertisingTime();

        Activity splash = launchAndAnswer(true);
        Intent next = Host.awaitStarted(splash, 3000);
        assertNotNull(next);
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.fl_bg)).getChildCount());
    }

    @Test
    public void deniedPermissionOpensMainWithoutCallingTheServer() throws Exception {
        Activity splash = launchAndAnswer(false);
        // With the permission denied the splash goes straight on; the idle lets that start happen.
        Host.idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Zero activations: a denied permission skips the call to the stub.
        assertEquals(0, StubServer.admin("GET", "/__stub/state").getAsJsonArray("activations").size());
    }

    @Test
    public void unreachableServerOpensMain() throws Exception {
        // With the stub down every request fails, and the splash must still reach MainActivity
        // within 5 s.
        StubServer.stop();
        try {
            Activity splash = launchAndAnswer(true);
            Intent next = Host.awaitStarted(splash, 5000);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Restarts the stub in finally so later tests find it running even when an assertion
            // here fails.
            StubServer.ensureStarted();
        }
    }

    @Test
    public void backAndMenuAreSwallowed() throws Exception {
        Activity splash = Host.launch();
        // onKeyDown returning true for Back and Menu consumes them, and the splash stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(splash.isFinishing());
    }
}
