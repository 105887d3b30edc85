/*
 * Tests of the settings screen, which is reached as a person would reach it: the main screen, its
 * menu, then the settings entry. The class also hosts the static helpers that
 * ResidentNotificationTest imports. Every test starts from fresh(). Dialogs are read through
 * ShadowDialog.getLatestDialog, so each helper acts on the dialog opened most recently, and
 * comparing that dialog before and after a tap shows whether a new one appeared. The stub server
 * supplies update data: StubServer.admin switches parts of it off, and stop/ensureStarted make it
 * unreachable, with the restart placed in finally blocks.
 */
package com.misaren.explorer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.mine.SettingActivity;
import com.misaren.explorer.config.AppSetting;
import com.misaren.explorer.data.bean.app.AppUpdate;
import com.misaren.explorer.data.bean.explorer.SearchHistory;
import com.misaren.explorer.data.bean.explorer.configuration.SearchplBean;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.services.UpdateIntentService;
import com.misaren.explorer.utils.PreferencesHelper;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.LSettingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The MainActivity that openSettings started, replaced on each call. Tests use it to reach the
     * main web view.
     */
    static MainActivity main;

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** A new app (also the settings singleton, which caches the search engine), its notifications allowed. */
    static void fresh() throws Exception {
        FreshApp.reset();
        // AppSetting's static INSTANCE field is set to null by reflection, so the next getInstance
        // builds it again and a search engine chosen in an earlier test does not carry over.
        java.lang.reflect.Field instance = AppSetting.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // IMPORTANCE_DEFAULT means notifications are allowed. The blocked-notifications test
        // changes this to IMPORTANCE_NONE.
        shadowOf(notifications()).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Application.NOTIFICATION_SERVICE);
    }

    static void install(String pkg, String label, int versionCode) {
        // Registers a package with the given label and versionCode in the shadow package manager,
        // so the app sees it as installed; for example, the market offered in the update dialog.
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionCode = versionCode;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(p);
    }

    /** The main screen, its menu, "设置": the settings screen once its update check has landed. */
    static SettingActivity openSettings() throws Exception {
        main = Host.start(new Intent(app(), MainActivity.class));
        main.findViewById(R.id.tv_menu).performClick();
        // Gives the menu dialog time to show before its "设置" row is looked up in the latest
        // dialog.
        Host.idle(200);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设置");
        // The settings screen is requested by the main screen. It is waited for for up to 2 s and
        // then started.
        SettingActivity settings = Host.start(Host.awaitStarted(main, 2000));
        // Returns only after the update row has stopped showing its checking text (up to 5 s), so
        // tests can read the update result straight away.
        assertTrue(Host.waitUntil(() -> !right(settings, R.id.item_update).equals("检查中……"), 5000));
        return settings;
    }

    /** Taps the clickable view that shows the text. */
    static void tap(View root, String text) {
        // The text must be present, because find returns null otherwise. The walk goes up from the
        // TextView to the first ancestor with a click listener, since list rows usually take the
        // click on the row rather than on its label.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View find(View root, String text) {
        // Depth-first search in child order for a TextView whose whole text equals the given text.
        // The first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static String right(Activity a, int item) {
        // Reads the right-hand text of an LSettingItem row through its getmTvRightText accessor.
        return ((LSettingItem) a.findViewById(item)).getmTvRightText().getText().toString();
    }

    static boolean checked(Activity a, int item) {
        return ((LSettingItem) a.findViewById(item)).getmRightIconSwitch().isChecked();
    }

    /** Taps the row of the single-choice dialog that shows the text. */
    static void choose(String text) throws Exception {
        // Waits up to 3 s for the most recent dialog to be a showing AlertDialog.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 3000));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are compared by String.valueOf of their items. A click on the first equal row
            // is followed by a short idle so its effect has landed when choose returns.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                Host.idle(100);
                return;
            }
        }
        // Fails the test when no row shows the text, instead of silently doing nothing.
        throw new AssertionError("no choice " + text);
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes the next queued started activity, so consecutive calls in
     * entriesOpenTheirScreens each read the screen opened by the tap before them.
     */
    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void updateCheckOffersNewVersionMarketsAndDownload() throws Exception {
        // An installed market app is needed for it to appear in the market chooser of the update
        // dialog.
        install("com.xiaomi.market", "小米应用商店", 1);
        SettingActivity s = openSettings();
        assertEquals("发现新版本: V2.3.0", right(s, R.id.item_update));

        s.findViewById(R.id.item_update).performClick();
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null, 5000));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本！ V2.2.5 -> V 2.3.0", dialogText(R.id.tv_title));
        assertTrue(dialogText(R.id.tv_msg).startsWith("1. 新增小说阅读模式"));
        assertEquals("下次提醒", dialogText(R.id.tv_later));
        // Two requests to the update config: one when settings opened and one when the row was
        // tapped.
        assertEquals(2, FreshApp.requests("stats-api.example/api/config/update"));

        update.findViewById(R.id.tv_appmarket).performClick();
        Host.idle(200);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小米应用商店");
        Intent market = started();
        // The market intent opens the details of this app's own package and is aimed at the chosen
        // market app through setPackage.
        assertEquals("market://details?id=com.misaren.explorer", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());

        update.findViewById(R.id.tv_sure).performClick();
        // The download only starts after the storage permission request is answered yes.
        Host.answerPermissions(s, true);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateIntentService.ACTION_UPDATE, service.getAction());
        assertEquals("http://stats-api.example/files/explorer-2.3.0.apk", service.getStringExtra("downUrl"));
        // The started service is only recorded, so it is built and started by hand to make the
        // download actually run.
        Robolectric.buildService(UpdateIntentService.class, service).create().startCommand(0, 1);
        // Waits up to 10 s for the APK file to be written.
        assertTrue(Host.waitUntil(() -> new File(StorageHelper.getApkFilePath()).isFile(), 10000));
        assertTrue(StorageHelper.getApkFilePath().endsWith("explore.apk"));
    }

    @Test
    public void sameVersionNeedsNoUpdate_unreachableServerHasNone() throws Exception {
        // With update=off the server reports the app's current version, so no update is needed.
        StubServer.admin("POST", "/__stub/config?update=off");
        SettingActivity s = openSettings();
        assertEquals("无需更新", right(s, R.id.item_update));
        Dialog before = ShadowDialog.getLatestDialog();
        s.findViewById(R.id.item_update).performClick();
        Host.idle(1000);
        assertEquals("无需更新", right(s, R.id.item_update));
        // The same latest dialog means tapping the row opened no update dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        // With the server unreachable, the row shows a different message ("暂无更新") instead of the
        // no-update text.
        StubServer.stop();
        try {
            s.findViewById(R.id.item_update).performClick();
            assertTrue(Host.waitUntil(() -> right(s, R.id.item_update).equals("暂无更新"), 8000));
        } finally {
            StubServer.ensureStarted();
        }
    }

    @Test
    public void mustUpdateRefusedLeavesTheApp_optionalIsRemembered() throws Exception {
        SettingActivity s = openSettings();
        AppUpdate must = new AppUpdate();
        must.setVersion_code(37);
        must.setVersion_name("2.3.0");
        must.setMust_update(true);
        // The dialog is shown directly for version code 37 with a forced update, bypassing the
        // server.
        DialogUtils.INSTANCE.showUpdateDialog(s, must, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出", dialogText(R.id.tv_later));
        // Back is ignored while an update is forced; the dialog stays open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // Intercepts System.exit: checkExit records the status and throws, so the JVM keeps
        // running. The empty checkPermission lets the old manager be put back in finally. status
        // starts at -1, so a 0 proves that exit(0) was called.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("the process ends here");
            }
        });
        try {
            dialog.findViewById(R.id.tv_later).performClick();
        } catch (SecurityException expected) {
            // System.exit
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
        // Refusing a forced update also finishes the activity.
        assertTrue(s.isFinishing());

        SettingActivity again = Host.start(new Intent(s, SettingActivity.class));
        must.setMust_update(false);
        DialogUtils.INSTANCE.showUpdateDialog(again, must, null);
        dialog = ShadowDialog.getLatestDialog();
        // An optional update's later button only closes the dialog. The activity stays, and
        // version code 37 is stored in the app_update_record preference so it is not offered
        // again.
        dialog.findViewById(R.id.tv_later).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(again.isFinishing());
        assertTrue(PreferencesHelper.getInstance().getString("app_update_record", "").contains("37"));
        must.setVersion_code(36);   // the app's own version: nothing is offered
        DialogUtils.INSTANCE.showUpdateDialog(again, must, null);
        // The same latest dialog means no new dialog was opened.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    static void cacheFile(String name, long size) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(new File(app().getCacheDir(), name), "rw")) {
            // setLength creates a file of the given size without writing data, so large cache
            // sizes cost nothing.
            f.setLength(size);
        }
    }

    /** Clears cache and history after confirming; the size shown once the count has run. */
    static String clear(SettingActivity s) throws Exception {
        s.findViewById(R.id.item_remove).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否清空缓存？", dialogText(android.R.id.message));
        // The size is counted again in the background after clearing, which is why the test idles
        // 1.2 s before reading the row.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(1200);
        return right(s, R.id.item_remove);
    }

    @Test
    public void clearCacheAndHistory() throws Exception {
        // 5L << 20 bytes is 5 MiB and is shown as "5MB".
        cacheFile("pages.bin", 5L << 20);
        LocalDataSource.getInstance().save(new SearchHistory("天气"));
        PreferencesHelper.getInstance().putString("historyUrl", "http://a.example/");
        SettingActivity s = openSettings();
        assertEquals("5MB", right(s, R.id.item_remove));

        // Clearing removes the cache file, the saved search history and the historyUrl preference.
        assertEquals("0B", clear(s));
        assertFalse(new File(s.getCacheDir(), "pages.bin").exists());
        assertTrue(LocalDataSource.getInstance().queryAll(SearchHistory.class).isEmpty());
        assertNull(PreferencesHelper.getInstance().getString("historyUrl", null));

        Dialog last = ShadowDialog.getLatestDialog();
        s.findViewById(R.id.item_remove).performClick();   // nothing left: nothing asked
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cacheSizeInEachUnit() throws Exception {
        // 1 GiB plus 3 MiB is shown as "1G", so the size is given in whole units of the largest
        // unit that fits.
        cacheFile("big.bin", (1L << 30) + (3L << 20));
        SettingActivity s = openSettings();
        assertEquals("1G", right(s, R.id.item_remove));
        assertEquals("0B", clear(s));
        cacheFile("small.bin", 20 * 1024);
        // A new SettingActivity is started each time because the size is read when the screen
        // opens. 20 * 1024 bytes gives "20KB".
        assertEquals("20KB", right(Host.start(new Intent(s, SettingActivity.class)), R.id.item_remove));
        // Reusing the name with setLength shrinks the same file to 512 bytes, which gives "512B".
        cacheFile("small.bin", 512);
        assertEquals("512B", right(Host.start(new Intent(s, SettingActivity.class)), R.id.item_remove));
    }

    @Test
    public void searchEngineFontSizeAndUaAreSavedAndApplied() throws Exception {
        // Two saved engines make up the search-engine choices in the dialog.
        for (String[] e : new String[][]{{"百度", "https://www.baidu.com/s?wd="}, {"必应", "https://cn.bing.com/search?q="}}) {
            SearchplBean bean = new SearchplBean();
            bean.setName(e[0]);
            bean.setUrl(e[1]);
            LocalDataSource.getInstance().save(bean);
        }
        SettingActivity s = openSettings();
        WebSettings page = ((WebView) main.findViewById(R.id.main_web_view)).getSettings();
        // The mobile UA is kept so the test can check that switching back restores it exactly.
        String mobileUa = page.getUserAgentString();

        s.findViewById(R.id.item_search_platform).performClick();
        choose("必应");
        assertEquals("必应", right(s, R.id.item_search_platform));
        assertEquals("https://cn.bing.com/search?q=", AppSetting.getInstance().getDefaultSearch());

        s.findViewById(R.id.item_font_size).performClick();
        choose("大");
        assertEquals("大", right(s, R.id.item_font_size));
        // The "大" font size maps to a text zoom of 125 on the main web view.
        assertEquals(125, page.getTextZoom());

        s.findViewById(R.id.item_font_ua).performClick();
        choose(s.getString(R.string.select_pcua));
        assertEquals(s.getString(R.string.select_pcua), right(s, R.id.item_font_ua));
        // The PC UA is recognised by having no "Android" in it.
        assertFalse(page.getUserAgentString().contains("Android"));
        s.findViewById(R.id.item_font_ua).performClick();
        choose(s.getString(R.string.select_androidUA));
        assertEquals(mobileUa, page.getUserAgentString());

        // A new settings screen reads all three choices back from storage.
        SettingActivity again = Host.start(new Intent(s, SettingActivity.class));
        assertEquals("大", right(again, R.id.item_font_size));
        assertEquals("必应", right(again, R.id.item_search_platform));
        assertEquals(s.getString(R.string.select_androidUA), right(again, R.id.item_font_ua));
    }

    @Test
    public void switchesAreSaved_exitTipsAndRefreshReachTheMainScreen() throws Exception {
        SettingActivity s = openSettings();
        // A loaded page gives the first back press something to go back from.
        main.loadUrl("http://stats-api.example/article/1.html");
        assertTrue(checked(s, R.id.item_exit_tips));
        assertFalse(checked(s, R.id.item_notice_refresh));
        s.findViewById(R.id.item_exit_tips).performClick();
        s.findViewById(R.id.item_notice_refresh).performClick();
        // Switching refresh on reloads the main page once at once, and every later pause and
        // resume of the main screen reloads it again, which gives the count of 2.
        assertEquals(1, shadowOf((WebView) main.findViewById(R.id.main_web_view)).getReloadInvocations());
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        assertEquals(2, shadowOf((WebView) main.findViewById(R.id.main_web_view)).getReloadInvocations());
        s.findViewById(R.id.item_xs_auto).performClick();
        // With exit tips switched off, the stored exit type is 1.
        assertEquals(1, StorageHelper.getExitType());
        assertTrue(StorageHelper.getWebRefresh());
        assertEquals(checked(s, R.id.item_xs_auto), StorageHelper.getXSState());

        main.onBackPressed();   // the page, then the home page, then out without a question
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // With exit tips back on, back on a new main screen opens the exit dialog instead of
        // finishing.
        s.findViewById(R.id.item_exit_tips).performClick();
        MainActivity other = Host.start(new Intent(s, MainActivity.class));
        Dialog before = ShadowDialog.getLatestDialog();
        other.onBackPressed();
        assertFalse(other.isFinishing());
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals("退出浏览器", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        SettingActivity again = Host.start(new Intent(s, SettingActivity.class));
        assertTrue(checked(again, R.id.item_notice_refresh));
        assertTrue(checked(again, R.id.item_exit_tips));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        SettingActivity s = openSettings();
        s.findViewById(R.id.item_about).performClick();
        // getShortClassName is relative to the app package, hence the leading dot.
        assertEquals(".activity.mine.AboutActivity", started().getComponent().getShortClassName());
        s.findViewById(R.id.item_feedback).performClick();
        assertEquals(".activity.mine.FeedbackActivity", started().getComponent().getShortClassName());
        s.findViewById(R.id.item_depth_delete).performClick();
        // Some entries are checked by starting the queued screen and reading its action bar title.
        assertEquals("手机深度清理", Host.<AppCompatActivity>start(started()).getSupportActionBar().getTitle().toString());
        s.findViewById(R.id.item_exit_intercept).performClick();
        assertEquals("广告拦截", Host.<AppCompatActivity>start(started()).getSupportActionBar().getTitle().toString());
        s.findViewById(R.id.item_def_explorer).performClick();
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, started().getAction());
    }

    @Test
    public void blockedNotificationsSendThePersonToTheSystemScreen() throws Exception {
        // IMPORTANCE_NONE means notifications are blocked for the app, so the switch shows off, is
        // stored off and the style row is hidden.
        shadowOf(notifications()).setImportance(NotificationManager.IMPORTANCE_NONE);
        SettingActivity s = openSettings();
        assertFalse(checked(s, R.id.item_notice_util));
        assertFalse(StorageHelper.getNoticeUtil());
        assertEquals(View.GONE, s.findViewById(R.id.item_style_notice).getVisibility());

        shadowOf(app()).clearNextStartedActivities();
        // The tap stores the switch as on but cannot post anything while notifications are
        // blocked. Instead it opens the system notification settings for this app's package, and
        // after 1 s there is still no notification.
        s.findViewById(R.id.item_notice_util).performClick();
        assertTrue(StorageHelper.getNoticeUtil());
        Intent system = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals("com.misaren.explorer", system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        Host.idle(1000);
        assertEquals(0, shadowOf(notifications()).size());

        shadowOf(notifications()).setImportance(NotificationManager.IMPORTANCE_DEFAULT);   // allowed there
        // Pause and resume make the screen check again. Now that notifications are allowed, the
        // style row shows and the notice is posted within 5 s.
        new Instrumentation().callActivityOnPause(s);
        new Instrumentation().callActivityOnResume(s);
        assertEquals(View.VISIBLE, s.findViewById(R.id.item_style_notice).getVisibility());
        assertTrue(Host.waitUntil(() -> shadowOf(notifications()).size() == 1, 5000));
    }

    @Test
    public void downloadFolderIsChosenFromTheFolders() throws Exception {
        // The folder chooser needs both storage permissions granted to list folders.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity s = openSettings();
        // The row shows the current download folder; a Movies folder is created inside it to be
        // chosen.
        File movies = new File(right(s, R.id.item_def_download_directory), "Movies");
        assertTrue(movies.mkdirs());
        s.findViewById(R.id.item_def_download_directory).performClick();
        Host.idle(300);
        MaterialDialog chooser = (MaterialDialog) Host.shownDialog(s).getDialog();
        List<String> folders = new ArrayList<>();
        for (CharSequence c : chooser.getItems()) {
            folders.add(c.toString());
        }
        // The chooser's items give the row index of "Movies", and the click on that row is
        // followed by an idle before the positive button confirms it.
        chooser.getRecyclerView().findViewHolderForAdapterPosition(folders.indexOf("Movies")).itemView.performClick();
        Host.idle(200);
        ((MaterialDialog) Host.shownDialog(s).getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle(200);
        assertEquals(movies.getAbsolutePath(), right(s, R.id.item_def_download_directory));
        assertEquals(movies.getAbsolutePath(), StorageHelper.getDefDownloadDirectory());
    }

    @Test
    public void logoutAfterConfirming() throws Exception {
        // With nobody logged in, the logout button is hidden.
        assertEquals(View.GONE, openSettings().findViewById(R.id.btn_logout).getVisibility());
        UserInfoDetail user = new UserInfoDetail();
        user.setId(7);
        StorageHelper.saveUserMsg(user);
        // A new settings screen picks up the saved user and shows the button.
        SettingActivity s = Host.start(new Intent(app(), SettingActivity.class));
        View logout = s.findViewById(R.id.btn_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertTrue(Utils.isLogin());
        logout.performClick();
        assertEquals("是否要退出登录?", dialogText(android.R.id.message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertFalse(Utils.isLogin());
        assertNull(StorageHelper.getUserMsg());
        assertTrue(s.isFinishing());
    }
}
