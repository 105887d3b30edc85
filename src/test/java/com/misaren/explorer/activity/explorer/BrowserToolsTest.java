/*
 * Covers the browser's side screens reached from MainActivity: the QR scanner, page history, the
 * app-link blocker, image preview and the recommended-app list. Screens that MainActivity starts
 * are read from its shadow's started intents and brought up with Host.start, and results go back
 * through receiveResult. Page loads are triggered by posting LoadWebUrlEvent on RxBus. Screen
 * supplies the main screen, menu taps and the current page, and FreshApp.reset() clears storage
 * before each test.
 */
package com.misaren.explorer.activity.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mylhyl.zxing.scanner.ScannerView;
import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.Screen;
import com.misaren.explorer.config.AppSetting;
import com.misaren.explorer.activity.general.ImagePreviewActivity;
import com.misaren.explorer.data.bean.explorer.AdBlockingUserBean;
import com.misaren.explorer.data.bean.explorer.AppRecommend;
import com.misaren.explorer.data.bean.explorer.WebViewHistory;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.ExplorerRepository;
import com.misaren.explorer.event.LoadWebUrlEvent;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.view.LSettingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserToolsTest {

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
    }

    /**
     * Collects every text shown in the activity's window in view order; the tests compare exact
     * strings with contains and indexOf.
     */
    private static List<String> texts(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }

    /** The scanner started from the menu for a result; the camera permission is answered while it is paused behind the request. */
    private static ActivityController<QrcodeActivity> scanner(ShadowActivity.IntentForResult request, boolean grant) {
        // setup() takes the scanner to resumed, where it asks for the camera; resume after the
        // answer brings it back to the foreground.
        ActivityController<QrcodeActivity> qr = Robolectric.buildActivity(QrcodeActivity.class, request.intent).setup();
        qr.pause();
        Host.answerPermissions(qr.get(), grant);
        qr.resume();
        return qr;
    }

    @Test
    public void scannedCodeComesBackAndOpens() throws Exception {
        MainActivity main = Screen.main(null).get();
        Screen.menu(main, "扫一扫");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        QrcodeActivity qr = scanner(request, true).get();
        // decode feeds the text as if the camera had read it, and returns whether the scanner
        // accepted it.
        assertTrue(((ScannerView) qr.findViewById(R.id.scanner_view)).decode("https://qr.example/page"));
        assertTrue(qr.isFinishing());
        // Result code 2 and the result intent carrying the code are what receiveResult then hands
        // to MainActivity.
        assertEquals(2, shadowOf(qr).getResultCode());
        shadowOf(main).receiveResult(request.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        // A scanned url is opened as it is.
        assertEquals("https://qr.example/page", Screen.page(main));

        // a code with plain text is searched for
        Screen.menu(main, "扫一扫");
        request = shadowOf(main).getNextStartedActivityForResult();
        qr = Robolectric.buildActivity(QrcodeActivity.class, request.intent).setup().get();   // the camera is allowed now
        assertTrue(((ScannerView) qr.findViewById(R.id.scanner_view)).decode("会议室 B-12"));
        shadowOf(main).receiveResult(request.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        // Plain text is appended to the default search address in form encoding: the space becomes
        // + and each Chinese character becomes its UTF-8 bytes in percent form, so 会议室 B-12 gives
        // %E4%BC%9A%E8%AE%AE%E5%AE%A4+B-12.
        assertEquals(AppSetting.getInstance().getDefaultSearch() + "%E4%BC%9A%E8%AE%AE%E5%AE%A4+B-12", Screen.page(main));
    }

    @Test
    public void cameraDeniedScansNothing() throws Exception {
        MainActivity main = Screen.main(null).get();
        Screen.menu(main, "扫一扫");
        QrcodeActivity qr = scanner(shadowOf(main).getNextStartedActivityForResult(), false).get();
        // With the camera denied, decode returns false and the scanner stays open, so nothing goes
        // back to MainActivity.
        assertFalse(((ScannerView) qr.findViewById(R.id.scanner_view)).decode("https://qr.example/page"));
        assertFalse(qr.isFinishing());
    }

    @Test
    public void historyListsPagesNewestFirst_tapReopens_deleteAllAfterConfirming() throws Exception {
        MainActivity main = Screen.main(new Intent().putExtra("url", "https://a.example/1")).get();
        // Each page is allowed to finish loading before the next one is posted.
        Screen.loaded(main);
        RxBus.post(new LoadWebUrlEvent("https://a.example/2"));
        Screen.loaded(main);
        // Going home first means the later page check can only pass through the tap in history.
        main.findViewById(R.id.tv_home).performClick();

        Screen.menu(main, "历史");
        WebHistoryActivity history = Host.start(shadowOf(main).getNextStartedActivity());
        Host.idle(100);
        List<String> shown = texts(history);
        // Newest first: a/2, loaded second, sits above a/1 in view order.
        assertTrue(shown.indexOf("https://a.example/2") < shown.indexOf("https://a.example/1"));
        assertTrue(Screen.tap(history.getWindow().getDecorView(), "https://a.example/1"));
        // Tapping a row finishes the history screen, and MainActivity loads that url.
        assertTrue(history.isFinishing());
        assertEquals("https://a.example/1", Screen.page(main));

        Screen.menu(main, "历史");
        WebHistoryActivity again = Host.start(shadowOf(main).getNextStartedActivity());
        again.findViewById(R.id.tv_delete).performClick();
        // The delete tap only opens a confirmation; both rows stay until the dialog's confirm
        // button is tapped.
        assertEquals(2, LocalDataSource.getInstance().queryAll(WebViewHistory.class).size()); // asked first
        assertTrue(Screen.tap(Screen.dialog(), "确定"));
        assertTrue(LocalDataSource.getInstance().queryAll(WebViewHistory.class).isEmpty());
        // Once the rows are deleted, the list gives way to the empty-state text.
        assertTrue(texts(again).contains("暂无数据"));
    }

    @Test
    public void emptyHistoryShowsTheEmptyState() throws Exception {
        // With no visits stored, opening history directly shows the empty-state text at once.
        WebHistoryActivity history = Host.start(new Intent(Screen.main(null).get(), WebHistoryActivity.class));
        assertTrue(texts(history).contains("暂无数据"));
    }

    @Test
    public void pageOpeningAnAppIsBlockedAndListed_switchAndUnblock() throws Exception {
        MainActivity main = Screen.main(new Intent().putExtra("url", "https://ads.example/page")).get();
        WebView web = Screen.web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A non-web scheme asked for by the page is consumed (true) and no activity starts, while
        // a normal https link is left to the web view (false).
        assertTrue(client.shouldOverrideUrlLoading(web, "taobao://item/1"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://ads.example/next"));
        // Moving to a page on img.ads.example adds a second blocked host, so two rows are stored.
        RxBus.post(new LoadWebUrlEvent("https://img.ads.example/page"));
        assertTrue(client.shouldOverrideUrlLoading(web, "taobao://item/3"));

        // Companion.start only records the intent; Host.start then brings the screen up.
        AdbBlockActivity.Companion.start(main); // as the settings screen opens it
        AdbBlockActivity adblock = Host.start(shadowOf(main).getNextStartedActivity());
        assertTrue(texts(adblock).contains("ads.example"));
        CompoundButton intercept = ((LSettingItem) adblock.findViewById(R.id.item_exit_intercept)).getmRightIconSwitch();
        // Interception starts on; turning it off stores false, and the next app link starts an
        // ACTION_VIEW intent while the load is still consumed in the web view.
        assertTrue(intercept.isChecked());
        intercept.performClick();
        assertFalse(StorageHelper.getInterceptStatus());
        assertTrue(client.shouldOverrideUrlLoading(web, "taobao://item/2"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // Two rows, one for each host that tried to open an app: ads.example and img.ads.example.
        assertEquals(2, LocalDataSource.getInstance().queryAll(AdBlockingUserBean.class).size());

        assertTrue(Screen.tap(adblock.getWindow().getDecorView(), "取消拦截"));   // the first row, ads.example
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The confirm click removes the row through posted work that the idle runs.
        Host.idle(100);
        List<AdBlockingUserBean> left = LocalDataSource.getInstance().queryAll(AdBlockingUserBean.class);
        assertEquals(1, left.size());
        // Rows are kept per exact host, so removing ads.example leaves img.ads.example.
        assertEquals("img.ads.example", left.get(0).getHost());   // only the whole host is unblocked
        // texts holds whole strings and contains compares with equals, so img.ads.example does not
        // count as ads.example.
        assertFalse(texts(adblock).contains("ads.example"));
        assertTrue(texts(adblock).contains("img.ads.example"));
    }

    @Test
    public void imagePreviewShowsTheImageAndTapCloses() throws Exception {
        MainActivity main = Screen.main(null).get();
        ImagePreviewActivity.start(main, "http://stats-api.example/static/icon/baidu.png");
        ImagePreviewActivity preview = Host.start(shadowOf(main).getNextStartedActivity());
        ImageView image = preview.findViewById(R.id.iv_image);
        // The image is fetched from the stub over HTTP, so the test waits up to 8 s for the
        // drawable.
        assertTrue(Host.waitUntil(() -> image.getDrawable() != null, 8000));
        image.performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void recommendedAppsComeFromTheServer() throws Exception {
        List<AppRecommend> apps = new ArrayList<>();
        // The repository call is asynchronous: the subscriber fills the list, and the list is
        // polled until it has items.
        ExplorerRepository.getAppRecommendList().subscribe(apps::addAll);
        assertTrue(Host.waitUntil(() -> !apps.isEmpty(), 5000));
        // The stub answers with eight apps, the first named 微信, each with an http(s) icon address.
        assertEquals(8, apps.size());
        assertEquals("微信", apps.get(0).getName());
        assertTrue(apps.get(0).getIcon_url().startsWith("http"));
    }
}
