/*
 * Shared base for the account tests. Before each test, FreshApp.reset() runs. Screens are started
 * through open(), which builds them with Robolectric and records their controllers, and after each
 * test closeScreens ends them newest first so no RxBus subscription reaches the next test. Screens
 * started by other screens are followed with next() and nextScreen(), and views are found and
 * clicked by the text they show. waitFor and await poll the main looper until a check holds. The
 * setup helpers log in through PostsRepository's real requests and read the SMS code back from
 * StubServer's state, and weChatAnswer builds the intent WeChat delivers to WXEntryActivity.
 */
package com.misaren.explorer.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.*;
import com.misaren.explorer.*;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.mine.MineActivity;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.LSettingItem;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.server.StubServer;

/** Starts the account screens as their callers do and closes them after each test (RxBus outlives a test). */
abstract class AccountTestBase {

    /**
     * The Robolectric application, used to build intents and to read the package name for
     * WXEntryActivity's class name.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every screen that open() built, in start order. closeScreens walks this list
     * backwards.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void fresh() throws Exception {
        // Runs before every test because the app's static singletons outlive a Robolectric test.
        FreshApp.reset();
    }

    @After
    public void closeScreens() {
        // Newest first, so a screen is torn down before the screen that started it.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                // The full lifecycle comes first. If pause or stop throws, destroy is tried alone,
                // and a failure there is swallowed so the remaining screens still close.
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                try {
                    started.get(i).destroy();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws Exception {
        // The class is read from the intent's component name, so intents captured from a running
        // screen can be started without knowing their type. A wrong T surfaces as a
        // ClassCastException at the caller's assignment.
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        // setup() runs create, start and resume. The controller is kept so the screen can be
        // closed after the test.
        started.add(c.setup());
        return c.get();
    }

    <T extends Activity> T open(Class<T> cls) throws Exception {
        return open(new Intent(app, cls));
    }

    /** Opens the screen that the activity asked for. */
    <T extends Activity> T next(Activity from) throws Exception {
        // Waits at most 3000 ms; if it returns null, the assert below fails with "no screen
        // started".
        Intent intent = Host.awaitStarted(from, 3000);
        assertNotNull("no screen started", intent);
        return open(intent);
    }

    static String nextScreen(Activity from) throws InterruptedException {
        return Host.awaitStarted(from, 2000).getComponent().getClassName();
    }

    /** Main screen's menu, "我的": MainActivity starts Mine for a result. */
    MineActivity openMine(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_menu).performClick();
        Host.idle(100);
        // The menu appears as a dialog, and the "我的" entry is tapped by its text.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的");
        // peek leaves the recorded for-result intent in place, so a test can read it again later,
        // as MineTest does when it hands Mine's result back to main.
        return open(shadowOf(main).peekNextStartedActivityForResult().intent);
    }

    /** Taps the view showing the text (or its nearest clickable parent). */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View v, String text) {
        // Depth-first, preorder search on exact text; the first match wins, and null means no view
        // shows it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <V extends View> void collect(View v, Class<V> type, List<V> out) {
        // Views are added in preorder, so the list follows layout order; pick relies on this to
        // set the wheels in order.
        if (type.isInstance(v)) out.add((V) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String right(Activity a, int item) {
        // The text on the right side of an LSettingItem, such as the money value on Mine's
        // withdraw item.
        return ((LSettingItem) a.findViewById(item)).getmTvRightText().getText().toString();
    }

    static List<String> screen(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /** The texts of a list's rows once the main looper has laid it out. */
    static List<String> rows(Activity a, int list) throws InterruptedException {
        // The 100 ms idle lets the RecyclerView bind and lay out its rows before their texts are
        // read.
        Host.idle(100);
        return Host.texts(a.findViewById(list));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper until the check (which may ask the stand-in) holds, at most 5 s. */
    static boolean waitFor(Check check) throws InterruptedException {
        // An exception counts as "not yet", so a view that is not inflated yet or a failed
        // StubServer query is retried until 5000 ms pass.
        return Host.waitUntil(() -> {
            try {
                return check.ok();
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }

    static void await(Check check) throws InterruptedException {
        // Fails the test if the check still does not hold after the 5 s wait.
        assertTrue(waitFor(check));
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(toast()));
    }

    static void awaitText(Activity a, int id, String text) throws InterruptedException {
        await(() -> text.equals(text(a, id)));
    }

    /** The code the stand-in "sent" to the phone (its SMS log), or null. */
    static String smsCode(String phone) throws Exception {
        // The first row of StubServer's "sms" table whose phone matches gives the code.
        for (JsonElement e : table("sms")) {
            if (phone.equals(e.getAsJsonObject().get("phone").getAsString())) return e.getAsJsonObject().get("code").getAsString();
        }
        return null;
    }

    static JsonArray table(String name) throws Exception {
        JsonObject tables = StubServer.admin("GET", "/__stub/state").getAsJsonObject("tables");
        // A table with no rows yet reads as an empty array, so size() checks read 0 rather than
        // throwing.
        return tables.has(name) ? tables.getAsJsonArray(name) : new JsonArray();
    }

    /** A field of the stand-in's first row of a table. */
    static String row(String table, String field) throws Exception {
        // Reads only row 0; it throws if the table is empty.
        return table(table).get(0).getAsJsonObject().get(field).getAsString();
    }

    /** A form parameter of the last request on a route. */
    static String lastForm(String route, String name) throws Exception {
        JsonElement v = StubServer.admin("GET", "/__stub/state").getAsJsonObject("last").getAsJsonObject(route)
                .getAsJsonObject("form").get(name);
        // A form field may be recorded as an array when it is repeated; in that case its first
        // value is returned.
        return v.isJsonArray() ? v.getAsJsonArray().get(0).getAsString() : v.getAsString();
    }

    /** Setup: a user logged in by phone through the app's own requests, stored as the login screen stores it. */
    static void loginAs(String phone) throws Exception {
        // Errors are only printed, so if the request fails, the await below is what fails the
        // test.
        PostsRepository.getPhoneCode(phone).subscribe(w -> { }, Throwable::printStackTrace);
        await(() -> smsCode(phone) != null);
        // saveUserMsg stores the reply as the login screen does, and Utils.isLogin turns true once
        // it has run.
        PostsRepository.login("", phone, smsCode(phone)).subscribe(StorageHelper::saveUserMsg, Throwable::printStackTrace);
        await(Utils::isLogin);
    }

    /** Setup: a user logged in by WeChat (no phone bound). */
    static void loginByWeChat(String code) throws Exception {
        PostsRepository.wxLogin("", code).subscribe(StorageHelper::saveUserMsg, Throwable::printStackTrace);
        await(Utils::isLogin);
    }

    /** The intent WeChat sends WXEntryActivity with its answer to a sign-in request. */
    Intent weChatAnswer(int errCode, String code) {
        // The response is written into extras with its own toBundle, as WeChat does, so the SDK
        // can rebuild it for onResp.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "tomato";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + Constants.WX_APP_ID, wx = "com.tencent.mm";
        int sdk = 0x26060000;
        // The class is named under the app's package, so open() can resolve it through
        // Class.forName. The _mmessage extras make handleIntent accept the intent; without them
        // WXEntryActivity finishes with no callback.
        return new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", wx)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, wx));
    }

    Intent weChatAnswer(String code) {
        // errCode 0 is the success case, which WXEntryActivity compares against
        // BaseResp.ErrCode.ERR_OK.
        return weChatAnswer(0, code);
    }
}
