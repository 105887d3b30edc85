/*
 * Robolectric tests for the task tab of the main screen. setUp resets the app, starts MainActivity
 * through PostSteps, taps the task button and takes the WebView inside fl_tab; tearDown destroys
 * every screen PostSteps started. Tests act as the page by calling WebViewClient callbacks and the
 * androidjs bridge through PostSteps.js. They then check the next started activity, cookies,
 * reload and goBack counts, and RxBus events. Several tests call PostSteps.login partway through,
 * so the same bridge call is checked both signed out and signed in.
 */
package com.misaren.explorer.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.activity.mine.FeedbackActivity;
import com.misaren.explorer.activity.mine.LoginActivity;
import com.misaren.explorer.activity.mine.MineActivity;
import com.misaren.explorer.activity.post.FollowUserActivity;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.event.ToIncomeDetailsEvent;
import com.misaren.explorer.event.UpdateCollectionEvent;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.guide.HighLightGuideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/** The task centre tab of the main screen (RankingFragment), its page, Back and its androidjs bridge. */
@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {
    /**
     * The URL the tab loads first and whose cookie the login test reads. The trailing slash
     * matters: sign.html is appended to it, and signIn must open exactly this string.
     */
    static final String MISSION = "http://mission.example/html/mission/";
    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        // Runs before the screen is built, so MainActivity starts on the reset state rather than
        // on whatever an earlier test left behind.
        FreshApp.reset();
        main = PostSteps.main();
        // Tapping the task button shows fl_tab; the idle lets posted work run before the WebView
        // is looked up inside the tab.
        main.findViewById(R.id.tv_task).performClick();
        Host.idle(200);
        web = main.findViewById(R.id.fl_tab).findViewById(R.id.web_view);
    }

    @After
    public void tearDown() {
        // Also closes the screens started by PostSteps.opened, in reverse start order.
        PostSteps.closeAll();
    }

    /** The screen the last bridge call opened. */
    private Intent opened(Class<?> screen) {
        // Takes the intent off the shadow's queue of started activities, so each call reads the
        // next start made after the previous check.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * View.VISIBLE while the task tab is shown, View.GONE once Back or a bridge call has left it.
     */
    private int tab() {
        return main.findViewById(R.id.fl_tab).getVisibility();
    }

    @Test
    public void theTabLoadsItsPageAndReloadsOnLoginAndLogout() throws Exception {
        assertEquals(View.VISIBLE, tab());
        assertEquals(MISSION, shadowOf(web).getLastLoadedUrl());
        // Reports the page as loaded before any login, so the reload counts below begin at zero.
        PostSteps.loaded(web, "任务中心");
        assertNull(CookieManager.getInstance().getCookie(MISSION));

        UserInfoDetail user = PostSteps.login();
        Host.idle(200);
        // The counts are cumulative: login makes the first reload and logout the second.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals("uid=" + user.getId() + "; sid=" + user.getShare_id(), CookieManager.getInstance().getCookie(MISSION));

        Utils.logout(false);
        Host.idle(200);
        assertEquals(2, shadowOf(web).getReloadInvocations());
        assertNull(CookieManager.getInstance().getCookie(MISSION));
    }

    @Test
    public void backGoesBackInsideThePageBeforeLeavingTheTab() throws Exception {
        // Two history entries let the first Back go back inside the page. With one entry left, the
        // second Back finds no history, leaves goBack at 1, hides the tab and shows home_view.
        shadowOf(web).pushEntryToHistory(MISSION);
        shadowOf(web).pushEntryToHistory(MISSION + "sign.html");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, tab());
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.GONE, tab());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_view).getVisibility());
    }

    @Test
    public void aPageThatFailedKeepsItsRetryUntilTapped() throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, MISSION, null);
        // onPageFinished follows the error, as a real WebView would; the retry text must survive
        // that call.
        client.onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", MISSION);
        client.onPageFinished(web, MISSION);
        View tab = main.findViewById(R.id.fl_tab);
        assertTrue(Host.texts(tab).contains("加载失败，点击重试"));
        // With clickable set, find returns the first shown TextView that has a click listener,
        // which here is the retry text.
        PostSteps.find(tab, TextView.class, true).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void anotherSiteGetsNoBridgeAndOnlyWebLinksGoToTheBrowser() throws Exception {
        shadowOf(web).pushEntryToHistory(MISSION);
        // False means the WebView loads the other site itself. Once that site is pushed as the
        // current entry, the bridge is gone; Back returns to MISSION and the bridge is added
        // again.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.baidu.com/"));
        shadowOf(web).pushEntryToHistory("https://m.baidu.com/");
        assertNull(shadowOf(web).getJavascriptInterface("androidjs"));
        main.onBackPressed();
        assertNotNull(shadowOf(web).getJavascriptInterface("androidjs"));
        // A market link given to toExplorer starts no activity, unlike the http link in the test
        // below.
        PostSteps.js(web, "toExplorer", "market://details?id=com.misaren.explorer");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theBridgeOpensTheAppsScreensAndGuides() throws Exception {
        // Signed out, each of these four calls opens LoginActivity instead of its own screen.
        for (String signedIn : new String[] {"login", "inviteFriends", "signIn", "toWxReflect"}) {
            PostSteps.js(web, signedIn);
            opened(LoginActivity.class);
        }
        PostSteps.js(web, "NoviceReadArticle");
        WebViewCommentActivity guide = PostSteps.opened(main);
        // The novice guide opens a fixed post and lays a HighLightGuideView over it; the list may
        // fill late, hence the wait of up to 5000 ms.
        assertEquals(293642, guide.getIntent().getIntExtra("extra_is_pid", 0));
        assertNotNull(PostSteps.find(guide.getWindow().getDecorView(), HighLightGuideView.class, false));
        RecyclerView list = guide.findViewById(R.id.recyclerView);
        assertTrue(Host.waitUntil(() -> PostSteps.rows(list).contains("暂无评论，快来抢沙发吧"), 5000));

        PostSteps.login();
        PostSteps.js(web, "inviteFriends");
        // After login, the same calls that led to LoginActivity open TomatoWebViewActivity with
        // their own URLs.
        assertEquals("https://promo.example/promotion/mission/invite/", opened(TomatoWebViewActivity.class).getStringExtra("extra_url"));
        PostSteps.js(web, "signIn");
        assertEquals(MISSION, opened(TomatoWebViewActivity.class).getStringExtra("extra_url"));
        PostSteps.js(web, "openWebUrl", "http://promo.example/a.html");
        assertEquals("http://promo.example/a.html", opened(TomatoWebViewActivity.class).getStringExtra("extra_url"));
        PostSteps.js(web, "recommend", "", "摘要", 1002, "http://stats-api.example/article/1002.html");
        assertEquals(1002, opened(WebViewCommentActivity.class).getIntExtra("extra_is_pid", 0));
        PostSteps.js(web, "mediaDetails", 1, "社会万象", "http://a.example/m.png");
        Intent author = opened(FollowUserActivity.class);
        assertEquals("社会万象", author.getStringExtra("extra_name"));
        assertEquals("http://a.example/m.png", author.getStringExtra("extra_avatar"));
        PostSteps.js(web, "highFeedback");
        opened(FeedbackActivity.class);
        PostSteps.js(web, "toExplorer", "http://www.example.com/");
        assertEquals("http://www.example.com/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBridgeSwitchesTabsPostsEventsAndInvites() throws Exception {
        List<Object> events = new ArrayList<>();
        // The filter keeps only these two event types, so the LoginEvent posted by login does not
        // reach the list.
        Disposable d = RxBus.register(Object.class).filter(e -> e instanceof UpdateCollectionEvent || e instanceof ToIncomeDetailsEvent)
                .subscribe(events::add);
        PostSteps.js(web, "readArticle");
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_view).getVisibility());
        PostSteps.js(web, "toVideoBrowsing");
        assertEquals(View.VISIBLE, tab());
        PostSteps.js(web, "toIncomeDetails");
        opened(MineActivity.class);
        // Signed out, addCollection opens LoginActivity and posts nothing. The two events are
        // therefore the ToIncomeDetailsEvent from toIncomeDetails and the UpdateCollectionEvent
        // from the signed-in call.
        PostSteps.js(web, "addCollection", true);
        opened(LoginActivity.class);

        UserInfoDetail user = PostSteps.login();
        PostSteps.js(web, "addCollection", true);
        // Disposed before the asserts, so no event from the later bridge calls is added to the
        // list.
        d.dispose();
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof ToIncomeDetailsEvent);
        assertTrue(((UpdateCollectionEvent) events.get(1)).isIncrease());

        PostSteps.js(web, "copy", "邀请码 " + user.getShare_id());
        assertEquals("邀请码 " + user.getShare_id(), CommentShareTest.clip());
        PostSteps.js(web, "InvitationDialog");
        CommentShareTest.pick(4);
        // The invite link carries the user's share id and the version name. The check below shows
        // that choosing it sends no add_share request from the app.
        assertEquals("https://promo.example/promotion/mission/invite/wx/?InvitationCode=" + user.getShare_id() + "&version_name=2.2.5", CommentShareTest.clip());
        assertEquals(0, PostSteps.requests("v2/user/add_share"));
    }
}
