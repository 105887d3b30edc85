/*
 * Robolectric tests for WebViewCommentActivity. They cover how each way of starting it chooses the
 * loaded URL, title, share menu and video player, and how the comment list pages, shows its empty,
 * end and failure rows and takes new comments. They also cover the favourite toggle, the reading
 * reward, the daily login hint, the share image fallback, the page's bridge calls, back handling
 * in full screen and the guide overlays. The static article, comments and drawable helpers are
 * also used by CommentShareTest. Server-side results are read back through PostSteps.table and
 * request counts.
 */
package com.misaren.explorer.post;

import static com.misaren.explorer.post.PostSteps.URL;
import static com.misaren.explorer.post.PostSteps.requests;
import static com.misaren.explorer.post.PostSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.mine.LoginActivity;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.adapter.CommentAdapter;
import com.misaren.explorer.data.bean.wordpress.Comment;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.event.UpdateCollectionEvent;
import com.misaren.explorer.holder.PostVideoRecommendHolder;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.view.guide.HighLightGuideView;
import com.misaren.explorer.view.video.NiceVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import stub.server.StubServer;

/** The article and video detail screen (WebViewCommentActivity) with its comments, favourite, player and guides. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
    }

    @After
    public void tearDown() {
        PostSteps.closeAll();
    }

    /** The detail screen of post 1001 as the feeds open it, its page loaded. */
    static WebViewCommentActivity article() throws Exception {
        // Starts the detail screen from a fresh MainActivity as a feed would, with post id 1001;
        // PostSteps.opened then launches the intent the main screen started.
        MainActivity main = PostSteps.main();
        WebViewCommentActivity.start(main, URL, "http://stats-api.example/static/icon/p.png", "摘要", 1001, true);
        return PostSteps.opened(main);
    }

    static int comments(RecyclerView list) {
        int n = 0;
        // Counts only items of type 1, the comment rows, so the ad row, placeholder, footer and
        // end rows are not counted.
        for (Comment c : ((CommentAdapter) list.getAdapter()).getData()) n += c.getItemType() == 1 ? 1 : 0;
        return n;
    }

    static int drawable(ImageView view) {
        // Gives the resource id a drawable was created from, which is how the tests tell icon
        // states apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void articleShowsItsCommentsWithTheirCountAndLoadsMore() throws Exception {
        PostSteps.write(PostSteps.otherUser(), 12, 0);
        WebViewCommentActivity detail = article();
        assertEquals(URL, shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
        TextView badge = detail.findViewById(R.id.tv_unread_count);
        // The badge shows the server's total of 12 even though only the first page has loaded.
        assertTrue(Host.waitUntil(() -> "12".equals(badge.getText().toString()), 5000));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        Host.idle(200);
        // The first comments page holds 10 of the 12 comments.
        assertEquals(10, comments(list));
        assertTrue(rows(list).get(2).startsWith("用户0009|0|评论12|"));

        // Scrolling to the last item, the footer, requests the second page, which brings the
        // remaining 2.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(Host.waitUntil(() -> comments(list) == 12, 5000));
        // Scrolling to the end again shows the no-more-data row without a third request.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.idle(300);
        assertTrue(rows(list).contains("没有更多数据"));
        assertEquals(2, requests("v2/post/comments"));
    }

    @Test
    public void pushAndTheOtherStartFormsOpenTheirPage() throws Exception {
        // A push gives two intents: MainActivity first, then the detail screen, which is the only
        // one started here.
        Intent[] push = PostSteps.push("article", URL, 1001, null);
        assertEquals(MainActivity.class.getName(), push[0].getComponent().getClassName());
        WebViewCommentActivity detail = PostSteps.start(push[1]);
        // The page reports its title, which the next screen also uses.
        PostSteps.loaded(detail.findViewById(R.id.web_view), "城市公园");
        assertEquals(URL, shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(Host.waitUntil(() -> requests("v2/post/comments") == 1, 5000));

        // a page without comments and without the share menu
        MainActivity main = PostSteps.main();
        // The two false flags give a screen that sends no comments request and has no share menu.
        // Its page reports no title, so the toolbar keeps the one reported before.
        WebViewCommentActivity.start(main, "http://stats-api.example/article/1002.html", "摘要", false, false);
        Toolbar toolbar = PostSteps.<WebViewCommentActivity>opened(main).findViewById(R.id.toolbar);
        assertEquals("城市公园", toolbar.getTitle());
        Host.idle(200);
        assertNull(toolbar.getMenu().findItem(R.id.action_share));
        assertEquals(1, requests("v2/post/comments"));

        // a video post without its bean: the post page, no player; an empty image keeps the last one for sharing
        WebViewCommentActivity.start(main, "u", "", "摘要", 2001, true, true);
        WebViewCommentActivity video = PostSteps.opened(main);
        // For a video post, the loaded page is built from the post id 2001, not from the "u"
        // argument.
        assertEquals("https://page.app.example/p/index.html?pid=2001", shadowOf((WebView) video.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, video.findViewById(R.id.fl_video).getVisibility());
        assertEquals("http://stats-api.example/static/icon/p.png", WebViewCommentActivity.mImageUrl);

        // the page's own video recommendation: the form with the post's bean, in the player
        PostSteps.js(video.findViewById(R.id.web_view), "videoRecommend", "猫咪第一次见到雪的反应", "搞笑",
                "http://stats-api.example/files/video-2001.mp4", "http://stats-api.example/static/icon/v.png", 2001, "u");
        // The player appears only on the new screen started by the bridge call, where it carries
        // the recommended video's title.
        View player = PostSteps.<WebViewCommentActivity>opened(video).findViewById(R.id.nice_video_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(Host.texts(player).contains("猫咪第一次见到雪的反应"));
    }

    @Test
    public void aCommentWrittenAfterTwoPagesLetsTheNextPageFollowThem() throws Exception {
        PostSteps.write(PostSteps.otherUser(), 21, 0);
        PostSteps.login();
        WebViewCommentActivity detail = article();
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        assertTrue(Host.waitUntil(() -> comments(list) == 10, 5000));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(Host.waitUntil(() -> comments(list) == 20, 5000));
        detail.findViewById(R.id.write_comment_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("我的评论");
        dialog.findViewById(R.id.btn_release).performClick();
        assertTrue(Host.waitUntil(() -> comments(list) == 21, 5000));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(Host.waitUntil(() -> requests("v2/post/comments") == 3, 5000));
        Host.idle(300);
        List<String> shown = new ArrayList<>();
        for (Comment c : ((CommentAdapter) list.getAdapter()).getData()) shown.add(c.getContent());
        assertEquals(1, Collections.frequency(shown, "评论12"));
        assertTrue(shown.contains("评论1"));
    }

    @Test
    public void aLinkToAnotherSiteLoadsWithoutTheBridge() throws Exception {
        WebView web = article().findViewById(R.id.web_view);
        // Returning false lets the WebView load the other site itself, and no androidjs bridge is
        // attached for it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.baidu.com/"));
        assertNull(shadowOf(web).getJavascriptInterface("androidjs"));
    }

    @Test
    public void aRecommendedVideoWithoutImagesShowsOpensAndSharesTheDefaultImage() throws Exception {
        MainActivity main = PostSteps.main();
        PostsBean bean = new PostsBean();
        // An empty images list makes the holder fall back to the default share image, both in the
        // started screen's extra and in the share.
        bean.setImages(new ArrayList<>());
        bean.setTitle("猫咪第一次见到雪的反应");
        bean.setAbstractX("搞笑｜猫咪第一次见到雪的反应");
        bean.setId(2001);
        bean.setUrl("http://stats-api.example/article/2001.html");
        View row = LayoutInflater.from(main).inflate(R.layout.item_post_video_recommend, null);
        new PostVideoRecommendHolder(row).onBindView(bean);
        row.findViewById(R.id.ll_root_view).performClick();
        assertEquals("http://download.example/img/share.png", shadowOf(main).getNextStartedActivity().getStringExtra(WebViewCommentActivity.EXTRA_IMAGE_URL));
        row.findViewById(R.id.iv_share).performClick();
        CommentShareTest.pick(4);
        assertEquals("http://stats-api.example/article/2001.html", CommentShareTest.clip());
    }

    @Test
    public void signedOutTheLoginHintShowsOnceADay() throws Exception {
        WebViewCommentActivity detail = article();
        // Signed out, opening an article shows the login hint dialog; its button closes the dialog
        // and starts LoginActivity.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(hint.getWindow().getDecorView()).contains("登录领取阅读奖励"));
        hint.findViewById(R.id.btn_login).performClick();
        assertFalse(hint.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        article();
        // Opening another article leaves the same dialog as the latest, so no second hint is shown
        // that day.
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void writingACommentNeedsLoginThenPutsItFirstAndCountsIt() throws Exception {
        WebViewCommentActivity detail = article();
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        Host.idle(500);
        assertTrue(rows(list).contains("暂无评论，快来抢沙发吧"));
        detail.findViewById(R.id.write_comment_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        PostSteps.login();
        detail.findViewById(R.id.write_comment_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Releasing with empty content is refused with a toast and nothing is sent.
        dialog.findViewById(R.id.btn_release).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("我的评论");
        dialog.findViewById(R.id.btn_release).performClick();
        TextView badge = detail.findViewById(R.id.tv_unread_count);
        assertTrue(Host.waitUntil(() -> "1".equals(badge.getText().toString()), 5000));
        Host.idle(300);
        // The ad row with its close mark stays at row 0; the new comment goes first among
        // comments, at row 1.
        assertEquals("ad|×", rows(list).get(0));
        assertTrue(rows(list).get(1).startsWith("用户0001|0|我的评论|刚刚"));
        assertFalse(rows(list).contains("暂无评论，快来抢沙发吧"));
        assertEquals("我的评论", PostSteps.table("comments").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void signedInTheFavouriteTogglesBothWaysAndReadingEarnsTheReward() throws Exception {
        PostSteps.login();
        List<Boolean> events = new ArrayList<>();
        // Each UpdateCollectionEvent records whether it is a non-follow increase; adding and then
        // removing the favourite should give true then false.
        Disposable d = RxBus.register(UpdateCollectionEvent.class).subscribe(e -> events.add(!e.isFollow() && e.isIncrease()));
        WebViewCommentActivity detail = article();
        ImageView favor = detail.findViewById(R.id.action_favor);
        // Opening the post sends one click request; the favourite icon starts unselected.
        assertTrue(Host.waitUntil(() -> requests("post/click") == 1, 5000));
        assertEquals(R.drawable.ic_collection_false, drawable(favor));
        favor.performClick();
        assertTrue(Host.waitUntil(() -> drawable(favor) == R.drawable.ic_collection_true, 5000));
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1001, PostSteps.table("favorites").get(0).getAsJsonObject().get("post_id").getAsInt());
        favor.performClick();
        assertTrue(Host.waitUntil(() -> drawable(favor) == R.drawable.ic_collection_false, 5000));
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PostSteps.table("favorites").size());
        d.dispose();
        assertEquals(Arrays.asList(true, false), events);

        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // Scrolling the list by 200 px counts as reading: one add_view request, a reward toast
        // with a custom view, and the new user's 100 tomatoes becoming 102.
        list.smoothScrollBy(0, 200);
        assertTrue(Host.waitUntil(() -> requests("v2/user/add_view") == 1, 5000));
        assertTrue(Host.waitUntil(() -> ShadowToast.getLatestToast().getView() != null
                && Host.texts(ShadowToast.getLatestToast().getView()).contains("阅读奖励已到账"), 3000));
        assertEquals(102, PostSteps.table("users").get(0).getAsJsonObject().get("tomato").getAsInt());
        // Scrolling back and waiting must not send a second add_view, so the reward is given once
        // per screen.
        list.smoothScrollBy(0, -200);
        Host.idle(1500);
        assertEquals(1, requests("v2/user/add_view"));

        // The page's mediaDetails call opens the author screen with the name and avatar as extras.
        PostSteps.js(detail.findViewById(R.id.web_view), "mediaDetails", 1, "社会万象", "http://a.example/m.png");
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals("社会万象", author.getStringExtra("extra_name"));
        assertEquals("http://a.example/m.png", author.getStringExtra("extra_avatar"));
    }

    @Test
    public void videoPlaysInThePlayerWithItsPageBelowAndBackLeavesFullScreenFirst() throws Exception {
        String path = "http://stats-api.example/files/video-2001.mp4";
        // Registers the video with a 60000 ms duration so the shadow player can prepare it; the
        // time label then reads 00:00/01:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        WebViewCommentActivity detail = PostSteps.start(PostSteps.push("video", "http://stats-api.example/article/2001.html", 2001, path)[1]);
        WebView web = detail.findViewById(R.id.web_view);
        assertEquals("https://page.app.example/p/index.html?pid=2001", shadowOf(web).getLastLoadedUrl());
        NiceVideoPlayer player = detail.findViewById(R.id.nice_video_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        // A video post hides the normal toolbar and shows rl_toolbar, while the player shows the
        // push title before the page loads.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_toolbar_root_view).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_toolbar).getVisibility());
        assertTrue(Host.texts(player).contains("推送标题"));
        PostSteps.loaded(web, "推送标题");
        assertTrue(Host.waitUntil(() -> requests("v2/post/comments") == 1, 5000));

        PostSteps.find(player, ImageView.class, true).performClick();
        assertEquals(NiceVideoPlayer.STATE_PREPARING, player.getState());
        TextureView texture = PostSteps.find(player, TextureView.class, false);
        // Robolectric creates no surface, so the texture listener is called by hand; playback only
        // moves from preparing to playing after this.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        assertTrue(Host.waitUntil(() -> player.getState() == NiceVideoPlayer.STATE_PLAYING, 3000));
        assertTrue(Host.texts(player).contains("00:00/01:00"));

        player.enterFullScreen();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // In full screen, back is consumed: it leaves full screen and keeps the activity open.
        // Only the next back finishes it.
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(player.isFullScreen());
        assertFalse(detail.isFinishing());
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void eachGuideShowsItsOverlayOnceAndATapClosesIt() throws Exception {
        MainActivity main = PostSteps.main();
        for (int guide = 0; guide <= 2; guide++) {
            // Guide values 0, 1 and 2 each add exactly one HighLightGuideView directly to the
            // decor view once the page has loaded.
            WebViewCommentActivity.start(main, URL, "", "摘要", 1001, true, guide);
            WebViewCommentActivity detail = PostSteps.opened(main);
            ViewGroup decor = (ViewGroup) detail.getWindow().getDecorView();
            PostSteps.loaded(detail.findViewById(R.id.web_view), "下一页");
            int shown = 0;
            for (int i = 0; i < decor.getChildCount(); i++) shown += decor.getChildAt(i) instanceof HighLightGuideView ? 1 : 0;
            assertEquals(1, shown);
            // A touch-up anywhere on the overlay removes it.
            PostSteps.find(decor, HighLightGuideView.class, false).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            assertNull(PostSteps.find(decor, HighLightGuideView.class, false));
        }
        // Started without a guide argument, the screen shows no overlay.
        WebViewCommentActivity.start(main, URL, "", "摘要", 1001, true);
        assertNull(PostSteps.find(PostSteps.opened(main).getWindow().getDecorView(), HighLightGuideView.class, false));
    }

    @Test
    public void aPageOfCommentsThatFailedIsAskedAgainOnTap() throws Exception {
        // 11 comments mean the second page has exactly one comment to fetch.
        PostSteps.write(PostSteps.otherUser(), 11, 0);
        RecyclerView list = article().findViewById(R.id.recyclerView);
        assertTrue(Host.waitUntil(() -> comments(list) == 10, 5000));
        StubServer.stop();
        try {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // The long wait leaves room for the failed request to time out before the retry row
            // appears.
            assertTrue(Host.waitUntil(() -> rows(list).contains("加载失败，点击重试"), 15000));
        } finally {
            StubServer.ensureStarted();
        }
        // Tapping the failure row asks for the same page again; only the successful attempt
        // reaches the server, so two comments requests are counted.
        PostSteps.row(list, "加载失败，点击重试").performClick();
        assertTrue(Host.waitUntil(() -> comments(list) == 11, 5000));
        assertEquals(2, requests("v2/post/comments"));
    }
}
