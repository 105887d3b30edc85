/*
 * Tests TomatoWebViewActivity, the in-app page screen, and UpdateIntentService under Robolectric
 * against the stub server, whose tables and request counts are read back through StubServer.admin.
 * Each test starts with FreshApp.reset and then Phone.newApp, so singletons hold nothing from an
 * earlier test. tearDown then pauses downloads and destroys the services Phone created. A page is
 * reached the way the app reaches it: MainActivity is started, the static start method queues an
 * intent, and next() drains that intent so Host.start can launch it. Comments and sign-in go
 * through PostsRepository, and the assertions check the rows the server stored.
 */
package com.misaren.explorer.downloads;

import static com.misaren.explorer.downloads.Phone.find;
import static com.misaren.explorer.downloads.Phone.onDisk;
import static com.misaren.explorer.downloads.Phone.press;
import static com.misaren.explorer.downloads.Phone.served;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.explorer.GuideActivity;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.activity.mine.LoginActivity;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.UpdateCollectionEvent;
import com.misaren.explorer.services.UpdateIntentService;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The page lives on the stats-api host, which is what the bridge test relies on: this page
     * gets the "androidjs" interface, while a link to another site is loaded without it.
     */
    private static final String PAGE = "http://stats-api.example/article/1.html";
    private static final String APK = "http://files.example/apk/game.apk";
    /**
     * The package-archive MIME type is handed to the download listener, and the installer intent
     * the app starts must carry the same type.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Phone.newApp marks the files of the current application, so it runs only after the reset
        // has put the new app in place.
        FreshApp.reset();
        app = RuntimeEnvironment.getApplication();
        Phone.newApp();
    }

    @After
    public void tearDown() {
        // Destroys the services made by bindable or deliverStarted and empties Phone's map, so the
        // next test's services are created anew.
        Phone.stopAll();
    }

    /** Opened as its callers do: TomatoWebViewActivity.start(activity, url, isComment). */
    private TomatoWebViewActivity open(boolean isComment) throws Exception {
        // start only asks for the page from a live activity; the request sits in the shadow
        // application until next() takes it and Host.start launches it.
        TomatoWebViewActivity.start(Host.start(new Intent(app, MainActivity.class)), PAGE, isComment);
        return Host.start(next());
    }

    /** The next screen the app asked for (a permission request is the system's, not the app's). */
    private static Intent next() {
        Intent intent;
        // Permission requests are queued as started activities too, so they are skipped. A null
        // result means the app asked for no screen, which tests assert after a link that nothing
        // can open.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    private static Intent awaitNext() throws Exception {
        // The one-element array lets the lambda keep the intent it consumed: calling next() again
        // would return the intent after it.
        Intent[] next = new Intent[1];
        assertTrue(Host.waitUntil(() -> (next[0] = next()) != null, 10000));
        return next[0];
    }

    private static WebView web(TomatoWebViewActivity page) {
        return page.findViewById(R.id.web_view);
    }

    /** What the stand-in holds: its "tables" or the "requests" it answered. */
    private static JsonObject state(String part) {
        try {
            return StubServer.admin("GET", "/__stub/state").getAsJsonObject(part);
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError, so state can be called from the
            // lambdas given to Host.waitUntil.
            throw new AssertionError(e);
        }
    }

    private static JsonArray rows(String table) {
        JsonArray rows = state("tables").getAsJsonArray(table);
        // A table the server has not created yet reads as empty, so size checks start from 0
        // instead of failing on null.
        return rows == null ? new JsonArray() : rows;
    }

    /** Signs in by phone and the code the stand-in "sent" (the [Account] flow's calls). */
    private UserInfoDetail signIn(String phone) throws Exception {
        // Asking for a code makes the server store an sms row; the code is read from that row once
        // exactly one is present.
        PostsRepository.getPhoneCode(phone).subscribe(r -> { }, Throwable::printStackTrace);
        assertTrue(Host.waitUntil(() -> rows("sms").size() == 1, 20000));
        UserInfoDetail[] user = new UserInfoDetail[1];
        String code = rows("sms").get(0).getAsJsonObject().get("code").getAsString();
        PostsRepository.login("", phone, code).subscribe(u -> user[0] = u, Throwable::printStackTrace);
        assertTrue(Host.waitUntil(() -> user[0] != null, 20000));
        // The returned user is stored with StorageHelper, as the sign-in flow does, so screens
        // opened afterwards see a signed-in user.
        StorageHelper.saveUserMsg(user[0]);
        return user[0];
    }

    @Test
    public void pageLoadsWithProgressAndTitleAndBackGoesBackInThePage() throws Exception {
        // isComment false keeps the comment button hidden. Progress 40 is shown on the bar, 100
        // hides it, and a received title becomes the action bar title.
        TomatoWebViewActivity page = open(false);
        WebView web = web(page);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.fab).getVisibility());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ProgressBar progress = page.findViewById(R.id.progress_bar);
        chrome.onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onLoadResource(web, PAGE);
        chrome.onReceivedTitle(web, "极速通文章");
        assertEquals("极速通文章", page.getSupportActionBar().getTitle().toString());

        // When the web view can go back, the back key is consumed by a single goBack and the
        // screen stays. When it cannot, the key finishes the screen.
        shadowOf(web).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadowOf(web).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void linksInThePage() throws Exception {
        TomatoWebViewActivity page = open(false);
        WebView web = web(page);

        // an apk: the update service fetches it once storage may be written, then the installer opens it
        shadowOf(web).getDownloadListener().onDownloadStart(APK, "ua", "", APK_TYPE, 0);
        // The first apk asks for storage. Granting it starts UpdateIntentService with
        // ACTION_UPDATE, the link as downUrl, and an appName that starts with "tomato_-".
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        Host.answerPermissions(page, true);
        // peek leaves the intent queued, so deliverStarted can still hand it to the service's
        // onStartCommand.
        Intent update = shadowOf(app).peekNextStartedService();
        assertEquals(UpdateIntentService.ACTION_UPDATE, update.getAction());
        assertEquals(APK, update.getStringExtra("downUrl"));
        assertTrue(update.getStringExtra("appName").startsWith("tomato_-"));
        Phone.deliverStarted();
        assertEquals(APK_TYPE, awaitNext().getType());
        // The file written to the apk path must be byte-for-byte what the server serves for the
        // link.
        assertArrayEquals(served(APK), onDisk(StorageHelper.getApkFilePath()));

        // an apk that is not there: a toast
        shadowOf(web).getDownloadListener().onDownloadStart("http://files.example/apk/%E6%B8%B8%E6%88%8F.apk", "ua", "", APK_TYPE, 0);
        // The server has no file at this link, so the service's download fails and shows the
        // network toast.
        Phone.deliverStarted();
        assertTrue(Host.waitUntil(() -> "下载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // another file goes to an app outside
        shadowOf(web).getDownloadListener().onDownloadStart(DownloadsTest.FILES + "report.txt", "ua", "", "text/plain", 0);
        // A non-apk download starts no service; the link is handed to another app as the data of a
        // started activity.
        assertEquals(DownloadsTest.FILES + "report.txt", next().getDataString());

        // a link into another app asks first; a link nothing can open is dropped
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.Main");
        // A third-party activity with a VIEW filter for the custom scheme lets the package manager
        // resolve the link. The page then asks in a dialog, and the positive button launches the
        // link.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(taobao);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("taobao");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(taobao, filter);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "taobao://item.taobao.com/item.htm?id=1"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(ask.getWindow().getDecorView(), "即将打开应用手机淘宝,立即打开?"));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("taobao://item.taobao.com/item.htm?id=1", next().getDataString());
        // A scheme nothing resolves is still consumed (true), but no activity is asked for.
        assertTrue(client.shouldOverrideUrlLoading(web, "nothing://here"));
        assertNull(next());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
        assertNull(shadowOf(web).getJavascriptInterface("androidjs"));   // another site: loaded without the bridge
    }

    @Test
    public void updateServiceReportsProgressToTheScreenThatBoundIt() throws Exception {
        // Storage is granted up front, so the guide downloads without a permission dialog.
        // bindable creates the service and registers its binder, so the guide's bindService
        // reaches this same instance.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Phone.bindable(UpdateIntentService.class, new Intent(app, UpdateIntentService.class).setAction(UpdateIntentService.ACTION_UPDATE));
        StubServer.admin("POST", "/__stub/config?fastfiles=off");
        GuideActivity guide = Host.start(new Intent(app, GuideActivity.class));
        TextView action = guide.findViewById(R.id.actionCleaner);
        assertEquals("安装极速通清理大师", action.getText().toString());

        action.performClick();
        // The click starts the service. deliverStarted finds the instance bindable created in
        // Phone's map and calls its onStartCommand, so progress goes to the bound guide.
        Phone.deliverStarted();
        // The button first shows a percentage from 1 to 99: "45%" matches, while "0%" and "100%"
        // do not. After that it shows the finished text.
        assertTrue(Host.waitUntil(() -> action.getText().toString().matches("[1-9]\\d?%"), 5000));
        assertTrue(Host.waitUntil(() -> "已下载到本地,点击安装".equals(action.getText().toString()), 10000));
        assertArrayEquals(served(Constants.CLEANER_APK_URL), onDisk(StorageHelper.getApkFilePath()));
        // the rest of the guide (install, launch): cleaner.CleanerTest
    }

    @Test
    public void commentsLoadMoreAndSendACommentAndAReplyOnceSignedIn() throws Exception {
        // Sixteen comments, numbered 1 to 16, are posted straight to the server's insert route as
        // the signed-in user, before the page opens.
        UserInfoDetail user = signIn("13800000001");
        for (int i = 1; i <= 16; i++) {
            String url = "http://stats-api.example/api/postscom/insert?url=" + PAGE + "&sid=" + user.getShare_id() + "&uid=" + user.getId() + "&con=第" + i + "条";
            new OkHttpClient().newCall(new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build()).execute().close();
        }
        TomatoWebViewActivity page = open(true);
        page.findViewById(R.id.fab).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView list = sheet.findViewById(R.id.rv_list);
        assertTrue(Host.waitUntil(() -> find(list, "第16条") != null, 5000));
        // the 16th comment comes with the next page, when the list is scrolled to its end
        assertTrue(Host.waitUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return find(list, "第1条") != null;
        }, 5000));
        // Waits until the get route has been called three times and the adapter is no longer
        // loading, so sending does not overlap a page that is still loading.
        assertTrue(Host.waitUntil(() -> state("requests").get("stats-api.example/api/postscom/get").getAsInt() == 3
                && !((BaseQuickAdapter<?, ?>) list.getAdapter()).isLoading(), 5000));

        EditText input = sheet.findViewById(R.id.et_content);
        input.setText("好文章");
        sheet.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.waitUntil(() -> ShadowToast.showedToast("评论成功"), 5000));
        // The 16 posted comments plus the one sent make 17 stored rows. The input is cleared after
        // a successful send.
        assertEquals(17, rows("page_comments").size());
        assertEquals("", input.getText().toString());
        list.scrollToPosition(0);
        assertTrue(Host.waitUntil(() -> find(list, "好文章") != null, 5000));

        // Tapping reply on the first row puts the author's nickname in the hint. The next send is
        // stored as a reply, which the row checks below confirm.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_hf).performClick();
        assertEquals("回复" + user.getNickname(), input.getHint().toString());
        input.setText("同意");
        sheet.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.waitUntil(() -> rows("page_comments").size() == 18, 5000));
        JsonObject comment = rows("page_comments").get(16).getAsJsonObject(), reply = rows("page_comments").get(17).getAsJsonObject();
        // Row 16 is the top-level comment, with f_id 0; row 17 is the reply, whose f_id is that
        // comment's id. The list shows it as "@nickname：text".
        assertEquals(0, comment.get("f_id").getAsInt());
        assertEquals(comment.get("id").getAsInt(), reply.get("f_id").getAsInt());
        assertEquals("同意", reply.get("content").getAsString());
        assertTrue(Host.waitUntil(() -> find(list, "@" + user.getNickname() + "：好文章") != null, 5000));
    }

    @Test
    public void sendingACommentAsksToSignInFirst() throws Exception {
        // Nobody is signed in here, so send opens LoginActivity and the server stores no comment.
        open(true).findViewById(R.id.fab).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) sheet.findViewById(R.id.et_content)).setText("好文章");
        sheet.findViewById(R.id.btn_send).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(0, rows("page_comments").size());
    }

    @Test
    public void theBridgeDoesWhatThePageAsks() throws Exception {
        TomatoWebViewActivity page = open(false);
        // The bridge object is taken from the web view under the name "androidjs", and its methods
        // are called as the page's script would call them.
        TomatoWebViewActivity.JavaScriptInterface js = (TomatoWebViewActivity.JavaScriptInterface) shadowOf(web(page)).getJavascriptInterface("androidjs");

        js.openWebUrl("http://stats-api.example/article/2.html");
        assertEquals("http://stats-api.example/article/2.html", next().getStringExtra(TomatoWebViewActivity.EXTRA_URL));
        js.copy("邀请码 ABC");
        assertEquals("邀请码 ABC", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        js.toExplorer("https://www.example.com/");
        assertEquals("https://www.example.com/", next().getDataString());
        js.addFollowOclick(true);   // signed out: the login screen instead
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        js.login();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        signIn("13800000002");
        List<UpdateCollectionEvent> events = new ArrayList<>();
        // The subscription is made before the calls, so both events are caught: follow(true) gives
        // follow plus increase, and collection(false) gives neither.
        RxBus.register(UpdateCollectionEvent.class).subscribe(events::add);
        js.addFollowOclick(true);
        js.addCollection(false);
        assertTrue(Host.waitUntil(() -> events.size() == 2, 3000));
        assertTrue(events.get(0).isFollow() && events.get(0).isIncrease());
        assertFalse(events.get(1).isFollow() || events.get(1).isIncrease());
        js.signIn();
        assertEquals("http://tasks.example/html/mission/", next().getStringExtra(TomatoWebViewActivity.EXTRA_URL));
        // withdraw and its binding steps: account.MineTest
    }
}
