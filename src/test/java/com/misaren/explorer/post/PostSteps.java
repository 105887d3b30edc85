package com.misaren.explorer.post;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.LoginEvent;
import com.misaren.explorer.push.MiMessageReceiver;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.StorageHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;

/** Steps the post tests share: the app's own login, other users on the stand-in's API, starting and reading screens. */
final class PostSteps {
    static final String URL = "http://stats-api.example/article/1001.html";
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private PostSteps() {
    }

    /** A table of the stand-in's state (comments, likes, favorites, shares, sms, users). */
    static JsonArray table(String name) {
        try {
            JsonElement t = StubServer.admin("GET", "/__stub/state").getAsJsonObject("tables").get(name);
            return t == null ? new JsonArray() : t.getAsJsonArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How often the app called api.example/route. */
    static int requests(String route) {
        return FreshApp.requests("api.example/" + route);
    }

    static String smsCode(String phone) {
        for (JsonElement e : table("sms")) {
            if (phone.equals(e.getAsJsonObject().get("phone").getAsString())) return e.getAsJsonObject().get("code").getAsString();
        }
        throw new AssertionError("no code for " + phone);
    }

    /** Logs in as LoginActivity does: a code by SMS, user/login, the user stored, LoginEvent posted. */
    static UserInfoDetail login() {
        String phone = "13800000001";
        AtomicReference<Object> sent = new AtomicReference<>();
        AtomicReference<UserInfoDetail> user = new AtomicReference<>();
        try {
            PostsRepository.getPhoneCode(phone).subscribe(sent::set, sent::set);
            Host.waitUntil(() -> sent.get() != null, 5000);
            PostsRepository.login("", phone, smsCode(phone)).subscribe(user::set, Throwable::printStackTrace);
            Host.waitUntil(() -> user.get() != null, 5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        StorageHelper.saveUserMsg(user.get());
        RxBus.post(new LoginEvent(user.get()));
        return user.get();
    }

    /** POSTs a form to the API as any client would; answers the reply. */
    static JsonObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Another user (用户0009), signed in on the API: "uid=..&sid=..". */
    static String otherUser() throws Exception {
        call("v2/send_code", "phone=13900000009");
        JsonObject u = call("user/login", "phone=13900000009&code=" + smsCode("13900000009")).getAsJsonObject("data");
        return "uid=" + u.get("id").getAsString() + "&sid=" + u.get("share_id").getAsString();
    }

    /** The user writes n comments "评论1".. on post 1001, or (cid > 0) n replies "回复1".. to comment cid; answers the last id. */
    static int write(String user, int n, int cid) throws Exception {
        int id = 0;
        for (int i = 1; i <= n; i++) {
            String text = URLEncoder.encode((cid == 0 ? "评论" : "回复") + i, "UTF-8");
            id = call(cid == 0 ? "v2/post/comment" : "v2/post/reply", user + "&pid=1001&content=" + text + "&comment_id=" + cid)
                    .getAsJsonObject("data").get("id").getAsInt();
        }
        return id;
    }

    /** Starts the screen an intent names, as Host.start does, keeping it to be closed after the test. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        STARTED.add(screen.setup());
        return screen.get();
    }

    /** Destroys the screens the test started, so that none of their timers or subscriptions runs on into the next test. */
    static void closeAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException finishedByTheApp) {
                // nothing left to close
            }
        }
        STARTED.clear();
    }

    static MainActivity main() throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts the screen the caller asked for and reports its page loaded, as the WebView does. */
    static <T extends Activity> T opened(Activity caller) throws Exception {
        T screen = start(shadowOf(caller).getNextStartedActivity());
        loaded(screen.findViewById(R.id.web_view), "城市公园");
        return screen;
    }

    static void loaded(WebView web, String title) {
        shadowOf(web).getWebViewClient().onLoadResource(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    /** Calls a method of the page's androidjs bridge, as the page's script does. */
    static void js(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("androidjs");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.invoke(bridge, args);
                Host.idle(200);
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** A pass-through push as the push SDK delivers it; answers the intents its notification opens. */
    static Intent[] push(String type, String url, int pid, String video) {
        Context app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setPassThrough(1);
        message.setTitle("推送标题");
        message.setDescription("推送摘要");
        Map<String, String> extra = new HashMap<>();
        extra.put("extra_type", type);
        extra.put("extra_url", url);
        extra.put("extra_pid", String.valueOf(pid));
        extra.put("extra_img_url", "http://stats-api.example/static/icon/p.png");
        extra.put("extra_video_path", video);
        message.setExtra(extra);
        new MiMessageReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntents();
    }

    /** The texts of each row the list shows, "|"-joined. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join("|", Host.texts(list.getChildAt(i))));
        return out;
    }

    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The first view of the type in the tree (with clickable: the first shown one that takes taps), or null. */
    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> type, boolean clickable) {
        if (clickable && v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v) && (!clickable || v.hasOnClickListeners())) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, clickable);
            if (t != null) return t;
        }
        return null;
    }
}
