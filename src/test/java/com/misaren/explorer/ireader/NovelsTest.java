/*
 * Robolectric tests that drive reading mode across the browser (MainActivity), the shelf
 * (FictionListActivity) and the reader (XSModeActivity). Page loads are completed by hand through
 * WebView shadows. Page HTML is fetched straight from StubServer, and the pages' scripts are
 * played by calling the registered JavaScript interfaces through reflection. Server-side results
 * are read from the stub's admin state, and local results from LiteOrm's Fiction rows. Each test
 * relies on setUp clearing app-wide state first, and on Host.idle or Host.waitUntil to let posted
 * and asynchronous work finish before asserting.
 */
package com.misaren.explorer.ireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.explorer.FictionListActivity;
import com.misaren.explorer.config.AppSetting;
import com.misaren.explorer.data.bean.explorer.Fiction;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.ExplorerRepository;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.MainSearchEvent;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.view.app.ScrollWebView;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import stub.server.StubServer;

/**
 * Activities, WebViews and the main looper all run simulated in the JVM, so every wait goes
 * through Host or the main looper's shadow rather than real time.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelsTest {

    /**
     * Index page of one book; its chapters are BOOK plus "N.html", and the tests use both the
     * index and chapters 1 to 3.
     */
    private static final String BOOK = "http://stats-api.example/novel/shanhai/";
    /**
     * Has no scheme, so it only serves as a prefix for FreshApp.requests when counting calls to
     * XSAdd, XSDelete and XSUpdate.
     */
    private static final String XS = "stats-api.example/api/user/";

    /**
     * Set in setUp and used as the context for intents and for the ScrollWebView built directly in
     * a test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets the app first, then drops the cached singletons so each test builds fresh
        // XiaoShuo and AppSetting objects instead of reusing ones left by an earlier test.
        FreshApp.reset();
        for (Class<?> c : new Class<?>[]{XiaoShuo.class, AppSetting.class}) {   // singletons of the app's process
            Field f = c.getDeclaredField("INSTANCE");
            // The static field is written with a null target; setAccessible lets a non-public
            // INSTANCE be written, and getDeclaredField fails setUp outright if the field is
            // absent.
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
    }

    // ---- what the WebView, the reader page's script and a person do ----

    private static String fetch(String url) throws Exception {
        // Reads the page over the network, bypassing the WebView; the "\A" delimiter makes the
        // whole body a single token, and an empty body makes next() throw. Try-with-resources
        // closes both the scanner and the stream.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The WebView finishes the page it was asked to load; the evaluated script hands the page's HTML to "DomProcess". */
    private static void finishLoading(WebView view) throws Exception {
        // Takes the last URL the app asked this view to load, then fires started and finished in
        // the order a real WebView does.
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // Finishing the page must have made the app evaluate XiaoShuo's DOM script; only then is
        // that script's callback played.
        assertEquals(XiaoShuo.getInstance().getProcessDomJsString(), shadowOf(view).getLastEvaluatedJavascript());
        // Passes the host and the inner HTML of the html element (head and body, without the html
        // tag itself) to processDom, as the page's script would.
        js(view, "DomProcess", "processDom", Uri.parse(url).getHost(), Jsoup.parse(fetch(url)).selectFirst("html").html());
        Host.idle(100);
    }

    /** The page's script calls the app's JS interface. */
    private static Object js(WebView view, String name, String method, String... args) throws Exception {
        // The object registered under this name on the view; with none registered, the getClass
        // call throws.
        Object bridge = shadowOf(view).getJavascriptInterface(name);
        // Bridge methods are looked up with one String parameter per argument, so a method taking
        // other types fails with NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // Lets invoke succeed even when the bridge's class itself is not accessible from this
        // package.
        m.setAccessible(true);
        // The cast spreads the array as separate arguments instead of passing it as one;
        // exceptions thrown inside arrive wrapped in InvocationTargetException.
        return m.invoke(bridge, (Object[]) args);
    }

    /** The text the reader page shows: what it gets from getDom. */
    private static String readerText(XSModeActivity reader) throws Exception {
        // text() drops the markup and collapses whitespace, so the assertions compare plain text
        // from getDom.
        return Jsoup.parse((String) js(reader.findViewById(R.id.web_view_xs), "FuTillIFu", "getDom")).text();
    }

    /**
     * Depth-first search for a visible TextView whose text equals the argument. The nearest
     * clickable view, the TextView or an ancestor, gets the click. Children are searched in index
     * order, so the first match wins. If a match has no clickable ancestor, the search moves on to
     * its siblings.
     */
    private static boolean tap(View root, String text) {
        // INVISIBLE and GONE subtrees are skipped whole.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // Climbing stops when the parent is no longer a View, at the window's root.
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) throws Exception {
        // Both events share one downTime, and (10, 10) lies inside the view.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper past the long-press timeout while the finger is down, so the
        // delayed long-press check runs before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle(100);
    }

    /**
     * Relies on the menu appearing as the latest dialog; the assertion fails if no visible
     * clickable entry with that exact text is found.
     */
    private static void menu(MainActivity main, String entry) throws Exception {
        main.findViewById(R.id.tv_menu).performClick();
        Host.idle(100);
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry));
    }

    /**
     * The latest dialog must be a support AlertDialog, otherwise the cast throws; the button
     * constant is one of DialogInterface's BUTTON_ values.
     */
    private static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle(300);
    }

    /**
     * Assumes MainActivity loads the "url" extra into main_web_view, because finishLoading
     * completes whatever that view last loaded.
     */
    private static MainActivity browse(String url) throws Exception {
        MainActivity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", url));
        finishLoading(main.findViewById(R.id.main_web_view));
        return main;
    }

    /** Starts the reader the way the screen that asked for it does, and waits for the reader page. */
    private static XSModeActivity reader(Intent intent) throws Exception {
        // Throws if no activity was started, and fails if the intent targets anything other than
        // the reader.
        assertEquals(XSModeActivity.class.getName(), intent.getComponent().getClassName());
        XSModeActivity reader = Host.start(intent);
        WebView xs = reader.findViewById(R.id.web_view_xs);
        // String.valueOf turns a null URL into "null", so the match stays false rather than
        // throwing while the reader page has not started loading.
        assertTrue(Host.waitUntil(() -> String.valueOf(shadowOf(xs).getLastLoadedUrl()).matches("file:.*/analysis\\.html"), 20000));
        return reader;
    }

    /** Opens a book the way the shelf does (XiaoShuo.startXsMode(shelf, url, title)) and loads its page. */
    private XSModeActivity openBook(String url, String title) throws Exception {
        // The shelf only serves as the context for startXsMode; the intent it starts is read back
        // from the shelf's shadow.
        FictionListActivity shelf = Host.start(new Intent(app, FictionListActivity.class));
        XiaoShuo.getInstance().startXsMode(shelf, url, title);
        XSModeActivity reader = reader(shadowOf(shelf).getNextStartedActivity());
        // web_view loads the site's page, while web_view_xs holds the local reader page that shows
        // the extracted text.
        WebView page = reader.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        finishLoading(page);
        return reader;
    }

    /**
     * getChildCount counts only laid-out children, not the adapter's items, so titles lists what
     * is on screen.
     */
    private static List<String> titles(Activity shelf, int recycler) throws Exception {
        Host.idle(100);
        RecyclerView rv = shelf.findViewById(recycler);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }

    private static JsonObject state() {
        try {
            // Checked failures become AssertionError, so lambdas passed to Host.waitUntil can call
            // this.
            return StubServer.admin("GET", "/__stub/state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonArray table(String name) {
        JsonObject tables = state().getAsJsonObject("tables");
        // A table that has never been written reads as empty, so size() == 0 checks hold before
        // any row exists.
        return tables.has(name) ? tables.getAsJsonArray(name) : new JsonArray();
    }

    /** Logs in the app's way: a code by SMS (read from the stand-in's log table), then login; the user is saved. */
    private static void logIn() throws Exception {
        String phone = "13800000010";
        // Errors are only printed; a failed request surfaces as the wait below timing out.
        PostsRepository.getPhoneCode(phone).subscribe(w -> { }, Throwable::printStackTrace);
        assertTrue(Host.waitUntil(() -> table("sms").size() > 0, 5000));
        // A one-element array lets the subscriber lambda hand the user back to this method.
        UserInfoDetail[] user = {null};
        // Row 0 of "sms" is used, so if several codes were recorded, the first is the one sent.
        PostsRepository.login("", phone, table("sms").get(0).getAsJsonObject().get("code").getAsString())
                .subscribe(u -> user[0] = u, Throwable::printStackTrace);
        assertTrue(Host.waitUntil(() -> user[0] != null, 5000));
        StorageHelper.saveUserMsg(user[0]);
    }

    private static List<Fiction> rows() {
        // Every Fiction row, both recent and shelf entries, with nothing filtered.
        return LocalDataSource.getInstance().getLiteOrm().query(Fiction.class);
    }

    // ---- reader mode from the browser ----

    @Test
    public void chapterPageIsOfferedForReaderModeAndMenuOpensItWithTheExtractedText() throws Exception {
        MainActivity main = browse(BOOK);   // the book's index page: no 下一章 / 目录 links, not a chapter
        // The index page brings no detection toast, and the menu entry starts nothing for it.
        assertNull(ShadowToast.getTextOfLatestToast());
        menu(main, "阅读模式");
        assertNull(shadowOf(main).getNextStartedActivity());

        // Posting the search event makes the browser load chapter 1, whose load is then completed
        // by hand.
        RxBus.post(new MainSearchEvent(BOOK + "1.html"));
        finishLoading(main.findViewById(R.id.main_web_view));
        // Detection only shows the toast; the reader opens only from the menu entry.
        assertEquals("检测到小说章节，可在菜单中进入阅读模式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        menu(main, "阅读模式");
        XSModeActivity reader = reader(shadowOf(main).getNextStartedActivity());

        String text = readerText(reader);
        assertTrue(text, text.startsWith("第一章 出山 - 山海行记 清晨的雾还没有散"));
        // Navigation links are stripped from the extracted text, and the reader reports this page
        // as a chapter, not an index.
        assertFalse(text, text.contains("下一章") || text.contains("目录"));
        assertEquals(Boolean.FALSE, js(reader.findViewById(R.id.web_view_xs), "FuTillIFu", "isIndex"));
    }

    @Test
    public void readerLoadsNextChapterAndReachesEarlierOnesThroughTheIndex() throws Exception {
        XSModeActivity reader = openBook(BOOK + "1.html", "山海行记");
        WebView page = reader.findViewById(R.id.web_view), xs = reader.findViewById(R.id.web_view_xs);

        js(xs, "FuTillIFu", "onLoadMore");   // the reader page scrolled to its end
        // Reading past the end makes the hidden web_view load the next chapter's URL.
        assertEquals(BOOK + "2.html", shadowOf(page).getLastLoadedUrl());
        finishLoading(page);
        assertTrue(readerText(reader).startsWith("第二章 渡河"));
        assertEquals(1, rows().size());   // chapter 1 once in the recent books

        // The index button loads the book's index page, and after processing, the reader reports
        // it as an index.
        reader.findViewById(R.id.iv_index).performClick();
        assertEquals(BOOK, shadowOf(page).getLastLoadedUrl());
        finishLoading(page);
        assertEquals(Boolean.TRUE, js(xs, "FuTillIFu", "isIndex"));
        // The first link on the reader's index page points at chapter 1.
        org.jsoup.nodes.Element first = Jsoup.parse((String) js(xs, "FuTillIFu", "getDom")).selectFirst("a");
        assertEquals("第一章 出山", first.text());
        // Tapping a link in the reader page is routed so that web_view loads the chapter instead.
        shadowOf(xs).getWebViewClient().shouldOverrideUrlLoading(xs, first.attr("href"));   // tap on the chapter
        assertEquals(BOOK + "1.html", shadowOf(page).getLastLoadedUrl());
        finishLoading(page);
        assertTrue(readerText(reader).startsWith("第一章 出山"));
    }

    @Test
    public void chapterTitleIsShownAsTheSiteWritesIt() throws Exception {
        XSModeActivity reader = openBook("http://stats-api.example/novel/xingchen/4.html", "星辰之下");
        String text = readerText(reader);
        // text() returns literal angle brackets here, so the reader page holds "<b>" as
        // characters, not as a bold element.
        assertTrue(text, text.startsWith("第四章 <b>重逢</b> - 星辰之下 多年以后"));
    }

    /** A swipe up and then a tap on the reader page's web view: only the swipe counts. */
    @Test
    public void tapAfterSwipeFiresNoScroll() {
        // Built outside any activity, so only the view's own touch handling is exercised.
        ScrollWebView view = new ScrollWebView(app);
        List<String> calls = new ArrayList<>();
        view.setListener(new ScrollWebView.OnScrollChangedListener() {
            public void onScrollUp() { calls.add("up"); }
            public void onScrollDown() { calls.add("down"); }
            public void quickTouch() { }
            public void slowTouch() { }
        });
        // Each pair is an action and a y position at x = 100. The first gesture moves the finger
        // from y 300 to 200 and reports "down". The second is a down and up at y 250 with no move,
        // which must report nothing.
        int[][] gestures = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200},
                {MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_UP, 250}};
        // All five events share one downTime.
        long down = SystemClock.uptimeMillis();
        for (int[] g : gestures) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), g[0], 100, g[1], 0));
        }
        assertEquals(Arrays.asList("down"), calls);
    }

    @Test
    public void fontSizeAndNightModeAreAppliedAndKeptForTheNextReader() throws Exception {
        XSModeActivity reader = openBook(BOOK + "1.html", "山海行记");
        WebView xs = reader.findViewById(R.id.web_view_xs);
        SeekBar size = reader.findViewById(R.id.bubble_seek_bar);
        reader.findViewById(R.id.iv_font_size).performClick();
        assertEquals(View.VISIBLE, size.getVisibility());
        // The bar starts at progress 1; setting it to 3 sends setFontSize(1.5) to the reader page
        // and stores 1.5.
        assertEquals(1, size.getProgress());
        size.setProgress(3);
        Host.idle(100);
        assertEquals("javascript:setFontSize(1.5)", shadowOf(xs).getLastEvaluatedJavascript());
        assertEquals(1.5, StorageHelper.getXiaoShuoFontSize(), 0);

        // The theme button switches the reader to night: the page script gets modeToggle('night'),
        // the toolbar takes the night colour, and the reader's day flag is stored as false.
        reader.findViewById(R.id.iv_theme).performClick();
        Host.idle(100);
        assertEquals("javascript:modeToggle('night')", shadowOf(xs).getLastEvaluatedJavascript());
        int night = reader.getResources().getColor(R.color.xiaoshuo_night_bg);
        assertEquals(night, ((ColorDrawable) reader.findViewById(R.id.layout_tool).getBackground()).getColor());
        assertFalse(StorageHelper.getFictionIsDayMode());

        assertTrue(AppSetting.getInstance().isIsDayMode());   // the browser stays in day mode; the reader keeps its own
        // A second reader reads the stored choices back: night toolbar and progress 3.
        XSModeActivity again = openBook(BOOK + "2.html", "山海行记");
        assertEquals(night, ((ColorDrawable) again.findViewById(R.id.layout_tool).getBackground()).getColor());
        assertEquals(3, ((SeekBar) again.findViewById(R.id.bubble_seek_bar)).getProgress());
    }

    @Test
    public void withAutoSettingChapterOpensReaderItselfUntilTheReaderIsLeft() throws Exception {
        StorageHelper.saveXSState(true);   // 设置: 自动进入小说模式
        // With the setting on, finishing a chapter load starts the reader by itself, without the
        // menu.
        MainActivity main = browse(BOOK + "1.html");
        XSModeActivity reader = reader(shadowOf(main).getNextStartedActivity());

        // Back asks for confirmation first; the activity finishes only after the positive button.
        reader.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);   // 狠心退出
        assertTrue(reader.isFinishing());
        // Leaving clears automatic entry, so reloading the chapter in the browser only toasts
        // again.
        assertFalse(MainApp.getInstance().isAutomaticEntry());
        WebView web = main.findViewById(R.id.main_web_view);
        assertEquals(BOOK + "1.html", shadowOf(web).getLastLoadedUrl());   // back on the page in the browser
        finishLoading(web);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("检测到小说章节，可在菜单中进入阅读模式", ShadowToast.getTextOfLatestToast());
    }

    // ---- bookshelf ----

    @Test
    public void shelfFromMenuShowsRecentAndCollectedBooksAndOpensOne() throws Exception {
        // The shelf grid shows only the row saved with false as the last argument, while the
        // recent list shows both rows, the later-saved first.
        LocalDataSource.getInstance().save(new Fiction("山海行记", BOOK + "1.html", false, true));
        LocalDataSource.getInstance().save(new Fiction("星辰之下", "http://stats-api.example/novel/xingchen/2.html", false, false));
        MainActivity main = Host.start(new Intent(app, MainActivity.class));
        menu(main, "书架");
        FictionListActivity shelf = Host.start(shadowOf(main).getNextStartedActivity());

        assertEquals(Arrays.asList("星辰之下", "山海行记"), titles(shelf, R.id.recent_recycler));   // newest first
        assertEquals(Arrays.asList("星辰之下"), titles(shelf, R.id.recycler_view));
        ((RecyclerView) shelf.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        XSModeActivity reader = reader(shadowOf(shelf).getNextStartedActivity());
        WebView page = reader.findViewById(R.id.web_view);
        assertEquals("http://stats-api.example/novel/xingchen/2.html", shadowOf(page).getLastLoadedUrl());
        finishLoading(page);
        assertTrue(readerText(reader).startsWith("第二章 来信"));
    }

    @Test
    public void removingFromShelfAsksFirstThenDeletesTheLocalRows() throws Exception {
        // The same URL saved twice, once with each value of the last flag.
        LocalDataSource.getInstance().save(new Fiction("山海行记", BOOK + "1.html", false, true));
        LocalDataSource.getInstance().save(new Fiction("山海行记", BOOK + "1.html", false, false));
        FictionListActivity shelf = Host.start(new Intent(app, FictionListActivity.class));
        RecyclerView grid = shelf.findViewById(R.id.recycler_view);
        Host.idle(100);

        // Real touch events check that a long press only asks and does not also open the book.
        longPress(grid.getChildAt(0));
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否从书架上移除？"));
        assertNull(shadowOf(shelf).getNextStartedActivity());   // the book does not open as well
        // The negative answer keeps both rows.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows().size());

        // The second time, the long click is fired directly.
        grid.getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows().size());   // the recent row of the same url goes too
        assertTrue(titles(shelf, R.id.recycler_view).isEmpty());
        // Logged out, removing makes no XSDelete request.
        assertEquals(0, FreshApp.requests(XS + "XSDelete"));
    }

    @Test
    public void loggedInShelfComesFromServerAndRemovingDeletesOnBothSides() throws Exception {
        logIn();
        // A row that exists only locally and is never added on the server.
        LocalDataSource.getInstance().save(new Fiction("本机书", BOOK + "3.html", false, false));
        LocalDataSource.getInstance().save(new Fiction("星辰之下", "http://stats-api.example/novel/xingchen/1.html", false, false));
        boolean[] added = {false};
        // Adds the book on the server directly; only completion is observed, with no error
        // handler.
        ExplorerRepository.addXiaoShuo("http://stats-api.example/novel/xingchen/1.html", "星辰之下").subscribe(w -> added[0] = true);
        assertTrue(Host.waitUntil(() -> added[0], 5000));

        FictionListActivity shelf = Host.start(new Intent(app, FictionListActivity.class));
        assertTrue(Host.waitUntil(() -> ((RecyclerView) shelf.findViewById(R.id.recycler_view)).getChildCount() > 0, 5000));
        // Logged in, the grid lists the server's books, so the local-only row does not appear.
        assertEquals(Arrays.asList("星辰之下"), titles(shelf, R.id.recycler_view));

        ((RecyclerView) shelf.findViewById(R.id.recycler_view)).getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Removing deletes the server row and the local row with the same URL, while the unrelated
        // local row stays.
        assertTrue(Host.waitUntil(() -> table("novels").size() == 0, 5000));
        assertEquals(1, rows().size());
        assertEquals("本机书", rows().get(0).getTitle());
    }

    @Test
    public void shelfOffersRetryWhenTheServerCannotBeReached() throws Exception {
        logIn();
        // The finally block restarts the server even if the wait fails, so later tests still find
        // it.
        StubServer.stop();
        FictionListActivity shelf;
        try {
            shelf = Host.start(new Intent(app, FictionListActivity.class));
            assertTrue(Host.waitUntil(() -> Host.texts(shelf.getWindow().getDecorView()).contains("加载失败，点击重试"), 15000));
        } finally {
            StubServer.ensureStarted();
        }
        // After the restart, the retry text is tapped and the list reloads.
        assertTrue(tap(shelf.getWindow().getDecorView(), "加载失败，点击重试"));   // the server is back: an empty shelf
        // The empty-data text must appear exactly twice once the reload is done.
        assertTrue(Host.waitUntil(() -> Collections.frequency(Host.texts(shelf.getWindow().getDecorView()), "暂无数据") == 2, 5000));
    }

    // ---- add and update ----

    @Test
    public void collectingLoggedOutStoresAShelfRowAndTheNextReaderCanRemoveIt() throws Exception {
        XSModeActivity reader = openBook(BOOK + "1.html", "山海行记");
        // Logged out, collecting stores a local shelf row (not recent) for the page's URL and
        // makes no XSAdd request.
        reader.findViewById(R.id.iv_collect).performClick();
        Host.idle(100);
        assertEquals("已添加到小说书架", ShadowToast.getTextOfLatestToast());
        boolean shelved = false;
        for (Fiction f : rows()) {
            // Any matching row counts, so row order does not matter.
            shelved |= !f.isRecent() && f.getUrl().equals(BOOK + "1.html");
        }
        assertTrue(shelved);
        assertEquals(0, FreshApp.requests(XS + "XSAdd"));
        reader.findViewById(R.id.iv_collect).performClick();   // changed mind at once, then back
        Host.idle(100);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        // Cancelling removes every row for the book, the recent one included.
        assertTrue(rows().isEmpty());
        reader.findViewById(R.id.iv_collect).performClick();
        Host.idle(100);
        assertFalse(rows().get(0).isRecent());

        // A fresh reader shows the filled icon for a collected book, and cancelling there flips it
        // back and empties the rows.
        ImageView collect = openBook(BOOK + "1.html", "山海行记").findViewById(R.id.iv_collect);
        assertEquals(R.drawable.ic_collection_true, shadowOf(collect.getDrawable()).getCreatedFromResId());
        collect.performClick();
        Host.idle(100);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        assertEquals(R.drawable.ic_collection_false, shadowOf(collect.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void collectingLoggedInAddsOnServerAndReadingOnUpdatesItAndTheShelf() throws Exception {
        logIn();
        XSModeActivity reader = openBook(BOOK + "1.html", "山海行记");
        reader.findViewById(R.id.iv_collect).performClick();
        assertTrue(Host.waitUntil(() -> table("novels").size() == 1, 5000));
        JsonObject novel = table("novels").get(0).getAsJsonObject();
        assertEquals(BOOK + "1.html", novel.get("url").getAsString());
        // The stored title is the page title, chapter and book together, not the title passed to
        // startXsMode.
        assertEquals("第一章 出山 - 山海行记", novel.get("title").getAsString());

        FictionListActivity shelf = Host.start(new Intent(app, FictionListActivity.class));
        assertTrue(Host.waitUntil(() -> ((RecyclerView) shelf.findViewById(R.id.recycler_view)).getChildCount() == 1, 5000));
        // Two shelf screens each load the one server book; the update later has to reach the first
        // one's list.
        FictionListActivity other = Host.start(new Intent(app, FictionListActivity.class));   // a second shelf screen
        assertTrue(Host.waitUntil(() -> ((RecyclerView) other.findViewById(R.id.recycler_view)).getChildCount() == 1, 5000));

        WebView page = reader.findViewById(R.id.web_view), xs = reader.findViewById(R.id.web_view_xs);
        js(xs, "FuTillIFu", "onLoadMore");
        finishLoading(page);
        assertEquals(0, FreshApp.requests(XS + "XSUpdate"));   // only after reading on twice
        js(xs, "FuTillIFu", "onLoadMore");
        finishLoading(page);
        // findViewById returns the first tv_title under the first shelf's grid, which becomes the
        // chapter 2 title.
        assertTrue(Host.waitUntil(() -> "第二章 渡河 - 山海行记".equals(
                ((TextView) shelf.findViewById(R.id.recycler_view).findViewById(R.id.tv_title)).getText().toString()), 5000));
        novel = table("novels").get(0).getAsJsonObject();
        // After reading on twice, the server row points at chapter 2.
        assertEquals(BOOK + "2.html", novel.get("url").getAsString());
    }

    @Test
    public void collectingLoggedInWithServerDownShowsTheErrorAndStoresNothing() throws Exception {
        logIn();
        XSModeActivity reader = openBook(BOOK + "1.html", "山海行记");
        // The server stops only after the reader has opened, so only the collect request fails.
        StubServer.stop();
        try {
            // The count is taken before the click, so only a toast shown afterwards ends the wait.
            int toasts = ShadowToast.shownToastCount();
            reader.findViewById(R.id.iv_collect).performClick();
            assertTrue(Host.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 15000));
        } finally {
            StubServer.ensureStarted();
        }
        // No shelf row may remain, only recent ones; with no rows at all, the loop passes.
        for (Fiction f : rows()) {
            assertTrue(f.isRecent());
        }
    }
}
