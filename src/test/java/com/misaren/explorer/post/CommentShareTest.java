/*
 * Robolectric tests for the screen showing one comment with its paged replies, likes and reply
 * input, and for the share dialog reached from articles, web pages and recommended videos, plus
 * the income card shared from the task tab. Data is prepared on the stub server through PostSteps,
 * and screens are opened from the article built by PostDetailTest.article. open keeps the
 * article's comment list in a field, so tests can check that likes and replies made on the comment
 * screen also show on the article. The static share, pick and clip helpers are reused by
 * PostDetailTest.
 */
package com.misaren.explorer.post;

import static com.misaren.explorer.post.PostSteps.URL;
import static com.misaren.explorer.post.PostSteps.requests;
import static com.misaren.explorer.post.PostSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.activity.mine.LoginActivity;
import com.misaren.explorer.activity.post.CommentActivity;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.adapter.CommentAdapter;
import com.misaren.explorer.data.bean.wordpress.Comment;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.utils.app.ShareUtils;
import com.misaren.explorer.view.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.StubServer;

/** A comment's own screen (CommentActivity) with replies and likes; the share dialog and the income card. */
@RunWith(RobolectricTestRunner.class)
public class CommentShareTest {
    /**
     * The article screen's comment list, set by open; later assertions read it to see whether the
     * article mirrors changes made on the comment screen.
     */
    private RecyclerView comments;

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
    }

    @After
    public void tearDown() {
        // Closes the activities PostSteps opened, so none carry into the next test.
        PostSteps.closeAll();
    }

    /** The article with the other user's comment (and n replies to it); signed in, a tap opens the comment's screen. */
    private CommentActivity open(int replies) throws Exception {
        // The inner call writes one comment; its result is passed as the parent of the outer
        // call's replies. So open(25) leaves the article with a single comment, 评论1, that has 25
        // replies.
        String other = PostSteps.otherUser();
        PostSteps.write(other, replies, PostSteps.write(other, 1, 0));
        WebViewCommentActivity detail = PostDetailTest.article();
        comments = detail.findViewById(R.id.recyclerView);
        // Waiting for more than two children means the comment row has loaded after the leading
        // row(s).
        assertTrue(Host.waitUntil(() -> comments.getChildCount() > 2, 5000));
        // While signed out, the tap starts LoginActivity instead of the comment screen, as the
        // next assertion checks.
        PostSteps.row(comments, "评论1").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        PostSteps.login();
        // After signing in, the same tap starts CommentActivity; PostSteps.start launches the
        // recorded intent.
        PostSteps.row(comments, "评论1").performClick();
        CommentActivity screen = PostSteps.start(shadowOf(detail).getNextStartedActivity());
        // Lets the first page of replies arrive before the caller inspects the screen.
        Host.idle(500);
        return screen;
    }

    /**
     * Works on whatever dialog was shown last, so call it right after the tap that opens the input
     * dialog.
     */
    private static void send(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.btn_release).performClick();
    }

    /** Opens the share dialog with the menu item or button, and taps a target. */
    static void share(Activity screen, int menuOrButton, int target) throws Exception {
        // action_share is a toolbar menu item and is clicked through the shadow; any other id is
        // taken as a button view on the screen.
        if (menuOrButton == R.id.action_share) shadowOf(screen).clickMenuItem(menuOrButton);
        else screen.findViewById(menuOrButton).performClick();
        pick(target);
    }

    /** Taps a target in the share dialog shown. */
    static void pick(int target) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gv_share);
        Host.idle(100);
        // Fixes the target order, so a target index is stable; index 4 is the copy-link entry most
        // tests use.
        assertEquals("[朋友圈, 微信好友, QQ好友, QQ空间, 复制链接]", Host.texts(grid).toString());
        grid.performItemClick(grid.getChildAt(target), target, target);
        // Picking a target closes the dialog; the idle then lets the resulting toast, clipboard
        // write or request happen.
        assertFalse(dialog.isShowing());
        Host.idle(300);
    }

    static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so it fails if nothing has been copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aTapOnACommentNeedsLoginThenShowsItAndItsRepliesPageByPage() throws Exception {
        CommentActivity screen = open(25);
        RecyclerView replies = screen.findViewById(R.id.recyclerView);
        assertTrue(Host.waitUntil(() -> "评论详情（25）".equals(String.valueOf(screen.getSupportActionBar().getTitle())), 5000));
        // Row 0 is the comment itself and row 1 is 回复25, so replies are listed newest first.
        assertTrue(rows(replies).get(0).startsWith("用户0009|0|评论1|"));
        assertTrue(rows(replies).get(1).startsWith("用户0009|0|回复25|"));
        assertEquals(22, replies.getAdapter().getItemCount()); // the comment, 20 replies, the footer
        // Position 21 is the footer; reaching it loads the second page, whose 5 replies give 1 +
        // 25 + 1 = 27 items and a second replies request.
        replies.scrollToPosition(21);
        assertTrue(Host.waitUntil(() -> replies.getAdapter().getItemCount() == 27, 5000));
        assertEquals(2, requests("v2/post/replies"));
    }

    @Test
    public void aReplyWrittenAfterTwoPagesLetsTheNextPageFollowThem() throws Exception {
        // 41 replies need three pages of 20: 20, 20 and 1.
        CommentActivity screen = open(41);
        RecyclerView replies = screen.findViewById(R.id.recyclerView);
        replies.scrollToPosition(21);
        // After two pages: the comment, 40 replies and the footer make 42 items.
        assertTrue(Host.waitUntil(() -> replies.getAdapter().getItemCount() == 42, 5000));
        screen.findViewById(R.id.write_comment_layout).performClick();
        send("我的回复");
        // The sent reply is added locally, giving 43 items without a new page request.
        assertTrue(Host.waitUntil(() -> replies.getAdapter().getItemCount() == 43, 5000));
        replies.scrollToPosition(42);
        // The third page is fetched after the new reply has shifted positions on the server; it
        // must still bring 回复1 and must not repeat a reply already shown.
        assertTrue(Host.waitUntil(() -> requests("v2/post/replies") == 3, 5000));
        Host.idle(300);
        List<String> shown = ((CommentAdapter) replies.getAdapter()).getData().stream().map(Comment::getContent).collect(Collectors.toList());
        assertEquals(1, Collections.frequency(shown, "回复21"));
        assertTrue(shown.contains("回复1"));
    }

    @Test
    public void aCommentIsLikedOnceAndBothScreensShowIt() throws Exception {
        // On the comment screen the first child is the comment's own row, which holds its like
        // counter.
        TextView like = ((RecyclerView) open(0).findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.tvLikeCount);
        like.performClick();
        assertTrue(Host.waitUntil(() -> "1".equals(like.getText().toString()), 5000));
        // The pressed icon marks the comment as liked by this user.
        assertEquals(R.drawable.comment_like_icon_press, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
        Host.idle(300);
        // The article's row for the same comment now shows a like count of 1, after the idle lets
        // the change reach it.
        assertTrue(rows(comments).get(1).startsWith("用户0009|1|评论1|"));
        like.performClick();
        // A second tap is refused with a toast; the count stays at 1 and the server holds one
        // like.
        assertTrue(Host.waitUntil(() -> "已经点过赞了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("1", like.getText().toString());
        assertEquals(1, PostSteps.table("likes").size());
    }

    @Test
    public void aReplyToTheCommentAndAReplyToThatReply() throws Exception {
        CommentActivity screen = open(0);
        RecyclerView replies = screen.findViewById(R.id.recyclerView);
        assertTrue(rows(replies).contains("暂无评论，快来抢沙发吧"));
        screen.findViewById(R.id.write_comment_layout).performClick();
        send("我的回复");
        // The signed-in user's reply goes right under the comment at row 1, and the empty-list
        // placeholder disappears.
        assertTrue(Host.waitUntil(() -> rows(replies).size() > 1 && rows(replies).get(1).startsWith("用户0001|0|我的回复|刚刚|回复"), 5000));
        assertFalse(rows(replies).contains("暂无评论，快来抢沙发吧"));
        Host.idle(300);
        // The article's comment row picks up the new reply count.
        assertTrue(rows(comments).get(1).endsWith("|1条回复"));

        // Tapping a reply opens the input addressed to that reply rather than to the comment.
        PostSteps.row(replies, "我的回复").performClick();
        send("回回复");
        // A reply to a reply uses a different row layout with the @ mention, and is placed at row
        // 1 above the reply it answers.
        assertTrue(Host.waitUntil(() -> rows(replies).get(1).equals("用户0001|回复@用户0001:回回复|刚刚"), 5000));
        Host.idle(300);
        assertTrue(rows(comments).get(1).endsWith("|2条回复"));
        // Liking the first reply, now at row 2, updates its count in place.
        PostSteps.row(replies, "我的回复").findViewById(R.id.tvLikeCount).performClick();
        assertTrue(Host.waitUntil(() -> rows(replies).get(2).startsWith("用户0001|1|我的回复"), 5000));
    }

    @Test
    public void aPostIsSharedWithoutWeChatOrQqAndEachShareIsCounted() throws Exception {
        UserInfoDetail user = PostSteps.login();
        WebViewCommentActivity detail = PostDetailTest.article();
        Host.idle(200);
        assertNotNull(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share));
        // Expected toast for each of the five targets in dialog order; the first four targets are
        // not installed in the test environment.
        String[] answers = {"您还未安装微信客户端", "您还未安装微信客户端", "分享失败：未安装QQ", "分享失败：未安装QQ", "已复制到剪贴板"};
        for (int target = 0; target < 5; target++) {
            ShadowToast.reset();
            share(detail, R.id.action_repost, target);
            assertEquals(answers[target], ShadowToast.getTextOfLatestToast());
        }
        // Signed in, the copied link carries the user's id and share id as query parameters.
        assertEquals(URL + "?uid=" + user.getId() + "&sid=" + user.getShare_id(), clip());
        // The server's shares table ends with four rows for the five taps.
        assertTrue(Host.waitUntil(() -> PostSteps.table("shares").size() == 4, 3000));
    }

    @Test
    public void signedOutOrFromAWebPageThePlainLinkIsSharedAndNothingCounted() throws Exception {
        share(PostDetailTest.article(), R.id.action_repost, 4);
        // Signed out, the bare article URL is copied.
        assertEquals(URL, clip());
        MainActivity main = PostSteps.main();
        TomatoWebViewActivity.start(main, "https://promo.example/promotion/mission/invite/");
        TomatoWebViewActivity page = PostSteps.start(shadowOf(main).getNextStartedActivity());
        share(page, R.id.action_share, 4);   // before the page has reported its title
        assertEquals("https://promo.example/promotion/mission/invite/", clip());
        share(page, R.id.action_share, 0);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Neither the signed-out article nor the web page sends an add_share request.
        assertEquals(0, requests("v2/user/add_share"));
    }

    @Test
    public void aScreenReturnedToSharesItsOwnPageAndTextGoesThroughTheChooser() throws Exception {
        // Used to pause and resume activities by hand, mimicking leaving a screen and coming back
        // to it.
        Instrumentation instrumentation = new Instrumentation();
        WebViewCommentActivity article = PostDetailTest.article();
        // The page's recommend call starts another detail screen over this one; the share below
        // must still use this screen's own URL, not the one opened last.
        PostSteps.js(article.findViewById(R.id.web_view), "recommend", "", "摘要", 1002, "http://stats-api.example/article/1002.html");
        instrumentation.callActivityOnPause(article);
        PostSteps.opened(article);
        instrumentation.callActivityOnResume(article);
        share(article, R.id.action_repost, 4);
        assertEquals(URL, clip());

        TomatoWebViewActivity.start(article, "https://promo.example/promotion/mission/invite/");
        TomatoWebViewActivity page = PostSteps.start(shadowOf(article).getNextStartedActivity());
        // The same check for a web page: openWebUrl opens a second page, and after returning the
        // share copies the first page's address.
        PostSteps.js(page.findViewById(R.id.web_view), "openWebUrl", "http://promo.example/a.html");
        instrumentation.callActivityOnPause(page);
        PostSteps.start(shadowOf(page).getNextStartedActivity());
        instrumentation.callActivityOnResume(page);
        share(page, R.id.action_share, 4);
        assertEquals("https://promo.example/promotion/mission/invite/", clip());

        // Plain text sharing goes through the system chooser with the link as EXTRA_TEXT.
        ShareUtils.share(RuntimeEnvironment.getApplication(), URL);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(URL, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theIncomeCardIsBuiltForWeChatOnlyWhenSignedIn() throws Exception {
        MainActivity main = PostSteps.main();
        main.findViewById(R.id.tv_task).performClick();
        Host.idle(200);
        WebView web = main.findViewById(R.id.fl_tab).findViewById(R.id.web_view);
        // sunIncome is called from the task tab's page; signed out, it only starts LoginActivity.
        PostSteps.js(web, "sunIncome");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PostSteps.login(); // a new user has 100 tomatoes
        PostSteps.js(web, "sunIncome");
        // Signed in, building the card shows a LoadingDialog. The dialog is dismissed once the
        // share ends with the not-installed toast.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog, 3000));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitUntil(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(loading.isShowing());

        StubServer.stop();   // no network: the avatar on the card does not load
        try {
            PostSteps.js(web, "sunIncome");
            // Waits for a dialog other than the first, so the failure assertions apply to this new
            // attempt.
            assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != loading, 3000));
            Dialog failed = ShadowDialog.getLatestDialog();
            assertTrue(Host.waitUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(failed.isShowing());
        } finally {
            StubServer.ensureStarted();
        }
    }
}
