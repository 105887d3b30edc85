/*
 * Drives the browser's main screen under Robolectric the way a user would, through the Screen
 * helpers. It checks the outcome in views, the web view's shadow, local database rows, stored
 * settings, pinned shortcuts and sent broadcasts. Before every test, setUp resets the app and
 * clears the tab-loading flag. The tests cover the paged bookmark grid, the ways a URL reaches the
 * page and is recorded in history, Back and the exit dialog, tabs and menu toggles, and the
 * screens the menu starts along with its collect toggle.
 */
package com.misaren.explorer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.explorer.DownloadManageActivity;
import com.misaren.explorer.activity.explorer.FictionListActivity;
import com.misaren.explorer.activity.explorer.QrcodeActivity;
import com.misaren.explorer.activity.explorer.WebHistoryActivity;
import com.misaren.explorer.activity.mine.MineActivity;
import com.misaren.explorer.activity.mine.SettingActivity;
import com.misaren.explorer.cleaner.ScrollingActivity;
import com.misaren.explorer.config.AppSetting;
import com.misaren.explorer.data.bean.explorer.CollectionBean;
import com.misaren.explorer.data.bean.explorer.WebViewHistory;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.event.LoadWebUrlEvent;
import com.misaren.explorer.event.MainSearchEvent;
import com.misaren.explorer.receiver.ShortcutReceiver;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs before every test. The tab flag is cleared here for the same reason the tabs test
     * clears it again before its second launch: a false flag is how a new run of the app starts.
     */
    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        AppSetting.getInstance().setmIsLoadTabs(false); // a new run of the app
    }

    /**
     * Finds the pager child by how many items its adapter holds, not by its child index. Every
     * child is cast to GridView, so a child of another type throws ClassCastException. If no page
     * has that count, the test fails with an AssertionError naming the size.
     */
    private static GridView bookmarkPage(ViewPager pager, int size) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getAdapter().getCount() == size) {
                return grid;
            }
        }
        throw new AssertionError("no page of " + size);
    }

    @Test
    public void bookmarksInPagesOf12_tapOpensAndIsCounted_longPressPinsShortcut() throws Exception {
        // With no extras the home view is shown, holding the bookmark pager.
        MainActivity main = Screen.main(null).get();
        ViewPager pager = main.findViewById(R.id.vp_bookmarks);
        // Pages of 12 give two pages here, 12 + 4, so the adapter reports 2 and both pages must be
        // laid out as children before either is read.
        assertTrue(Host.waitUntil(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2, 8000));
        GridView first = bookmarkPage(pager, 12);
        assertEquals(4, bookmarkPage(pager, 4).getAdapter().getCount());
        // The grid creates its item views only after layout, so the test waits on the child count
        // before reading any tile.
        assertTrue(Host.waitUntil(() -> first.getChildCount() > 1, 2000));
        // The twelfth tile's bottom must sit inside the padded area, so a full page of 12 fits
        // without scrolling.
        assertTrue(first.getChildAt(11).getBottom() <= first.getHeight() - first.getPaddingBottom());   // the third row whole
        assertEquals("百度", ((TextView) first.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());

        // A tap loads the tile's URL; page() returns it only while the web view is visible.
        first.getChildAt(0).performClick();
        assertEquals("https://m.baidu.com", Screen.page(main));
        // The click request is not counted the instant the tap returns, so the test waits until
        // exactly one is seen.
        assertTrue(Host.waitUntil(() -> clicks() == 1, 5000));

        // Back shows the home view again so the second tile can be touched.
        main.findViewById(R.id.tv_back).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_view).getVisibility());
        // a finger held on the tile, then lifted: the shortcut only, the page stays closed
        View sina = first.getChildAt(1);
        // Both events share one down time so they form one gesture. Idling the main looper past
        // the long-press timeout lets the long press fire before the finger lifts.
        long down = SystemClock.uptimeMillis();
        sina.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        sina.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle(100);
        // The long press must not also act as a tap, so the home view is still shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_view).getVisibility());
        Application app = RuntimeEnvironment.getApplication();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // The test waits until the shortcut manager lists a pinned shortcut before reading it.
        assertTrue(Host.waitUntil(() -> !shortcuts.getPinnedShortcuts().isEmpty(), 8000));
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("新浪", pinned.getShortLabel().toString());
        Host.idle(100);
        // OR-ing over every sent intent accepts the broadcast wherever it falls in the list. It
        // must be addressed to ShortcutReceiver and carry the long-pressed tile's URL as
        // webViewUrl.
        boolean received = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            received |= sent.getComponent() != null && ShortcutReceiver.class.getName().equals(sent.getComponent().getClassName())
                    && "https://sina.cn".equals(sent.getStringExtra("webViewUrl"));
        }
        assertTrue(received);
        // the home-screen icon opens its page
        assertEquals("https://sina.cn", Screen.page(Host.start(pinned.getIntent())));
    }

    /**
     * Count of requests to the bookmark-click stats path, as FreshApp.requests reports it.
     */
    private static int clicks() {
        return FreshApp.requests("stats-api.example/GOURL/Click_BookMark");
    }

    @Test
    public void pageOpensFromEachSourceAndEachLoadIsRecorded() throws Exception {
        // The url extra at launch is the first of the four ways a page opens.
        ActivityController<MainActivity> controller = Screen.main(new Intent().putExtra("url", "https://a.example/1"));
        MainActivity main = controller.get();
        assertEquals("https://a.example/1", Screen.page(main));
        // onPageFinished is called by hand because the history row is written on it. Before this
        // call the table has no row for the page.
        Screen.loaded(main);
        List<WebViewHistory> rows = LocalDataSource.getInstance().queryAll(WebViewHistory.class);
        assertEquals(1, rows.size());
        assertEquals("https://a.example/1", rows.get(0).getWebUrl());

        // The user is set only around newIntent, so the cookie check below shows the cookies are
        // written as the page opens.
        UserInfoDetail user = new UserInfoDetail();
        user.setId(7);
        user.setShare_id("s7");
        MainApp.setUserInfo(user); // signed in: the page gets the user's cookies
        try {
            // A new intent carries the page under webViewUrl, not under url as at launch.
            controller.newIntent(new Intent(main, MainActivity.class).putExtra("webViewUrl", "https://a.example/2"));
        } finally {
            MainApp.setUserInfo(null);
        }
        assertEquals("https://a.example/2", Screen.page(main));
        // The cookie is built from the user's id and share id: id 7 and share id s7 give uid=7;
        // sid=s7.
        assertEquals("uid=7; sid=s7", CookieManager.getInstance().getCookie("https://a.example/2"));
        // The two RxBus event types are the third and fourth sources; each replaces the visible
        // page.
        RxBus.post(new LoadWebUrlEvent("https://a.example/3"));
        assertEquals("https://a.example/3", Screen.page(main));
        RxBus.post(new MainSearchEvent("https://a.example/4"));
        assertEquals("https://a.example/4", Screen.page(main));
        // Pages 2 and 3 were never finished, so only page 4 adds a row: 1 + 1 = 2 rows.
        Screen.loaded(main);
        assertEquals(2, LocalDataSource.getInstance().queryAll(WebViewHistory.class).size());
    }

    @Test
    public void backGoesBackInThePageThenHomeThenFollowsExitTips() throws Exception {
        MainActivity main = Screen.main(new Intent().putExtra("url", "https://a.example/1")).get();
        // Two entries on the shadow's history let the first Back step within the page rather than
        // leave it.
        shadowOf(Screen.web(main)).pushEntryToHistory("https://a.example/1");
        shadowOf(Screen.web(main)).pushEntryToHistory("https://a.example/2"); // a link followed on the page
        // The first Back goes from page 2 to page 1, and the web view stays shown.
        main.onBackPressed();
        assertEquals("https://a.example/1", Screen.web(main).getUrl());
        assertEquals(View.VISIBLE, Screen.web(main).getVisibility());
        // With no history left, the second Back hides the web view and shows the home view.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_view).getVisibility());
        assertEquals(View.GONE, Screen.web(main).getVisibility());

        // exit tips on (type 0): the dialog asks; "do not show again" and exit
        main.onBackPressed();
        // With exit tips on, the third Back only opens the dialog and does not finish.
        assertFalse(main.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出浏览器", dialog.getTitleView().getText().toString());
        // Index 1 is chosen in the dialog's list. After the positive action, exit type 1 is
        // stored, and the second launch below reads it.
        dialog.setSelectedIndices(new Integer[]{1});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Pending main-looper work up to 700 ms ahead is run before the finish check.
        Host.idle(700);
        assertTrue(main.isFinishing());
        assertEquals(1, StorageHelper.getExitType());

        // exit tips off: Back on the home exits at once
        MainActivity again = Screen.main(null).get();
        // The first screen's dialogs are cleared, so a null latest dialog proves this Back showed
        // none.
        ShadowDialog.reset();
        again.onBackPressed();
        // With exit type 1 stored, Back on the home view finishes at once.
        assertTrue(again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabsLastPagePrivacyUserAgentAndFontSize() throws Exception {
        MainActivity main = Screen.main(new Intent().putExtra("url", "https://a.example/1")).get();
        // The first page is finished so its tab has a URL before a new tab is made.
        Screen.loaded(main);
        main.findViewById(R.id.tv_tabs).performClick();
        // tap returns false when no view in the dialog shows the text, which fails this assertion.
        assertTrue(Screen.tap(Screen.dialog(), "新建窗口"));
        // The tab label counts open tabs: one tab plus the new one gives 2.
        assertEquals("窗口 2", ((TextView) main.findViewById(R.id.tv_tabs)).getText().toString());
        // A new tab opens on the home view, with no page.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_view).getVisibility());
        RxBus.post(new LoadWebUrlEvent("https://a.example/2"));
        Screen.loaded(main);
        main.findViewById(R.id.tv_tabs).performClick();
        // The tabs dialog lists a tab by its URL; tapping the first tab's URL switches back to it.
        assertTrue(Screen.tap(Screen.dialog(), "https://a.example/1"));
        assertEquals("https://a.example/1", Screen.page(main));
        Screen.loaded(main);
        // Finishing a page stores its URL as the last page seen, and the next launch restores it.
        assertEquals("https://a.example/1", StorageHelper.getHistoryUrl());

        // the next run of the app restores both pages and shows the last one seen
        AppSetting.getInstance().setmIsLoadTabs(false);
        // Opened with no extras, so the tab count and the page come only from restored state.
        MainActivity next = Screen.main(null).get();
        assertEquals("窗口 2", ((TextView) next.findViewById(R.id.tv_tabs)).getText().toString());
        assertEquals("https://a.example/1", Screen.page(next));

        // privacy mode: pages leave no history row
        int rows = LocalDataSource.getInstance().queryAll(WebViewHistory.class).size();
        // The row count taken just before must not change after a finished load in this mode.
        Screen.menu(next, "无痕");
        assertTrue(AppSetting.getInstance().isPrivacyMode());
        RxBus.post(new LoadWebUrlEvent("https://a.example/3"));
        Screen.loaded(next);
        assertEquals(rows, LocalDataSource.getInstance().queryAll(WebViewHistory.class).size());

        // desktop UA: the mobile words are swapped out of the UA and back
        WebView web = Screen.web(next);
        // The first tap rewrites the UA's mobile words and a second tap restores the original.
        Screen.menu(next, "电脑版");
        // The UA now holds the word reversed and no longer contains Mobile.
        assertTrue(web.getSettings().getUserAgentString().contains("diordnA"));
        assertFalse(web.getSettings().getUserAgentString().contains("Mobile"));
        Screen.menu(next, "电脑版");
        assertTrue(web.getSettings().getUserAgentString().contains("Android"));

        // font size from the settings applies at once
        AppSetting.getInstance().setFontSize(125);
        // The open web view's text zoom follows the setting without reopening the screen: 125
        // gives 125.
        assertEquals(125, web.getSettings().getTextZoom());

        // Night mode is stored as a setting: the overlay shows here and on a newly built main
        // screen too.
        Screen.menu(next, "夜间");
        assertFalse(AppSetting.getInstance().isIsDayMode());
        assertEquals(View.VISIBLE, next.findViewById(R.id.v_night).getVisibility());
        assertEquals(View.VISIBLE, Screen.main(null).get().findViewById(R.id.v_night).getVisibility());
        // A second tap turns night mode off and hides the overlay.
        Screen.menu(next, "夜间");
        assertEquals(View.GONE, next.findViewById(R.id.v_night).getVisibility());
    }

    @Test
    public void menuEntriesOpenTheirScreensAndCollectToggles() throws Exception {
        MainActivity main = Screen.main(null).get();
        // Each row pairs a menu entry's text with the activity it must start.
        Object[][] entries = {
                {"历史", WebHistoryActivity.class}, {"下载", DownloadManageActivity.class}, {"书架", FictionListActivity.class},
                {"扫一扫", QrcodeActivity.class}, {"清理", ScrollingActivity.class}, {"我的", MineActivity.class},
                {"设置", SettingActivity.class}};
        for (Object[] entry : entries) {
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // launch from its own tap.
            Screen.menu(main, (String) entry[0]);
            Intent started = shadowOf(main).getNextStartedActivity();
            // The entry text is the assertion message, so a failure names the entry.
            assertEquals(entry[0].toString(), ((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
        }

        // With no page open, collecting only shows a toast and stores nothing.
        Screen.menu(main, "收藏");
        assertEquals("当前没有打开网页", ShadowToast.getTextOfLatestToast());
        RxBus.post(new LoadWebUrlEvent("https://a.example/1"));
        Screen.loaded(main);
        // Once a page has finished loading, the first collect stores one row for its URL.
        Screen.menu(main, "收藏");
        List<CollectionBean> rows = LocalDataSource.getInstance().queryAll(CollectionBean.class);
        assertEquals(1, rows.size());
        assertEquals("https://a.example/1", rows.get(0).getUrl());
        assertEquals("false", rows.get(0).getIsUpload()); // uploaded after a login
        // A second collect on the same page removes the row again.
        Screen.menu(main, "收藏");
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(LocalDataSource.getInstance().queryAll(CollectionBean.class).isEmpty());
        // Pending main-looper work is run before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
