/*
 * Drives the main screen's headlines and video feeds through MainActivity against the stub server,
 * using Robolectric. Most tests switch the server's own feed ads off so that rows are only posts;
 * the ad tests turn one ad source on by saving an AdenabledBean. Helpers locate the current pager
 * page's RecyclerView, filter its WrapperAdapter data into real posts or ad rows, and read the
 * last query each server route received. Every MainActivity built is kept in started, so tearDown
 * can pause, stop and destroy it. Click and impression counts come from the CountAppBean rows in
 * LocalDataSource.
 */
package com.misaren.explorer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.google.gson.JsonObject;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.explorer.SearchActivity;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.adapter.base.WrapperAdapter;
import com.misaren.explorer.data.bean.app.Advertising;
import com.misaren.explorer.data.bean.explorer.CountAppBean;
import com.misaren.explorer.data.bean.explorer.configuration.Ad360;
import com.misaren.explorer.data.bean.explorer.configuration.AdenabledBean;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.utils.PreferencesHelper;
import com.misaren.explorer.utils.app.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer;

/** The headlines and video feeds of the main screen, driven through MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    /**
     * This route key serves both FreshApp.requests counts and lastQuery lookups.
     */
    private static final String POSTS = "stats-api.example/api/posts";
    /**
     * A test may start several main screens, for example to see saved tabs on a fresh start. Each
     * one is kept so it can be closed.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
    }

    /** The main screens are closed, so their feeds stop listening to the app's event bus. */
    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
    }

    // ---- driving the screen ----

    /** Starts the main screen as the splash does (no extras). */
    private MainActivity main() {
        // setup() runs the activity through create, start, resume and visible, as a launch does.
        started.add(Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup());
        return started.get(started.size() - 1).get();
    }

    private static void stub(String setting) throws Exception {
        StubServer.admin("POST", "/__stub/" + setting);
    }

    private static View home(MainActivity a) {
        return a.findViewById(R.id.fl_headlines);
    }

    /** The tab titles of the strip in the view. */
    private static List<String> tabs(View root) {
        TabLayout tab = root.findViewById(R.id.tab);
        List<String> out = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" instead of throwing.
        for (int i = 0; i < tab.getTabCount(); i++) out.add(String.valueOf(tab.getTabAt(i).getText()));
        return out;
    }

    private static void tapTab(View root, String title) throws Exception {
        TabLayout tab = root.findViewById(R.id.tab);
        ((ViewGroup) tab.getChildAt(0)).getChildAt(tabs(root).indexOf(title)).performClick();
        Host.idle(100);
    }

    /** The list of the page the pager shows. */
    private static RecyclerView list(View root, int pagerId) {
        ViewPager vp = root.findViewById(pagerId);
        // instantiateItem on the pager adapter is how the fragment at the pager's current position
        // is reached.
        Fragment page = (Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem());
        return page.getView().findViewById(R.id.recycler);
    }

    @SuppressWarnings("unchecked")
    private static WrapperAdapter<Object> rows(RecyclerView rv) {
        return (WrapperAdapter<Object>) rv.getAdapter();
    }

    private static List<PostsBean> posts(RecyclerView rv) {
        List<PostsBean> out = new ArrayList<>();
        // Refresh-marker rows (isLastTime) and non-post rows such as ads are dropped, so the
        // counts are real posts.
        for (Object o : rows(rv).getDataList()) if (o instanceof PostsBean && !((PostsBean) o).isLastTime()) out.add((PostsBean) o);
        return out;
    }

    private static RecyclerView loaded(View root, int pagerId, int posts) throws Exception {
        // The list is looked up again on every poll because the pager's current page may change.
        // The check is at least n posts, so a page that grew further still passes.
        assertTrue(Host.waitUntil(() -> list(root, pagerId).getAdapter() != null && posts(list(root, pagerId)).size() >= posts, 8000));
        return list(root, pagerId);
    }

    /** Scrolls to the row and returns its view. */
    private static View row(RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        Host.idle(100);
        // The scroll and idle lay the row out first; findViewHolderForAdapterPosition returns null
        // for a position that is not laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the end, where the footer asks for the next page. */
    private static void scrollToEnd(RecyclerView rv) throws Exception {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        Host.idle(100);
    }


    private static JsonObject lastQuery(String route) throws Exception {
        // Reads the query parameters the server recorded for the last request on the route.
        return StubServer.admin("GET", "/__stub/state").getAsJsonObject("last").getAsJsonObject(route).getAsJsonObject("query");
    }

    private static void enableAdSource(String pinyin) {
        AdenabledBean bean = new AdenabledBean();
        bean.setPinyin(pinyin);
        // Saving the bean with enabled 1 switches on the ad source named by the given pinyin code.
        bean.setEnabled(1);
        LocalDataSource.getInstance().save(bean);
    }

    private static CountAppBean feedCounts() {
        // The CountAppBean with motion id 3 is the one the tests read for feed ad shows and
        // clicks. Null means no such row is stored yet.
        for (CountAppBean c : LocalDataSource.getInstance().queryAll(CountAppBean.class)) if (c.getMotion_id() == 3) return c;
        return null;
    }

    private static List<Integer> adRows(RecyclerView rv, Class<?> kind) {
        List<Integer> out = new ArrayList<>();
        List<Object> data = rows(rv).getDataList();
        // Returns positions in the adapter's full data list, the same positions that row() and
        // getItem take.
        for (int i = 0; i < data.size(); i++) if (kind.isInstance(data.get(i))) out.add(i);
        return out;
    }

    // ---- headlines tabs ----

    @Test
    public void headlinesTabsFromDefaultArraysThenFromSavedLists() throws Exception {
        // With no saved lists, the six default tabs appear, the first tab asks for type toutiao,
        // and the unselected list is saved as an empty JSON array.
        stub("config?feedads=off");
        MainActivity a = main();
        assertEquals(Arrays.asList("推荐", "社会", "娱乐", "科技", "体育", "财经"), tabs(home(a)));
        loaded(home(a), R.id.vp, 16);
        assertEquals("toutiao", lastQuery(POSTS).get("type").getAsString());
        assertEquals("[]", PreferencesHelper.getInstance().getString("explore_title_unselected", ""));

        tapTab(home(a), "科技");
        RecyclerView keji = loaded(home(a), R.id.vp, 16);
        for (PostsBean p : posts(keji)) assertEquals("科技前沿", p.getMedia_name());

        // Lists saved in preferences replace the defaults on the next start, and the tabs follow
        // the order in the JSON. Each tab loads only its own channel's posts.
        PreferencesHelper.getInstance().putString("explore_title_selected",
                "[{\"Title\":\"财经\",\"TitleCode\":\"caijing\"},{\"Title\":\"推荐\",\"TitleCode\":\"toutiao\"}]");
        PreferencesHelper.getInstance().putString("explore_title_unselected", "[{\"Title\":\"社会\",\"TitleCode\":\"shehui\"}]");
        MainActivity again = main();
        assertEquals(Arrays.asList("财经", "推荐"), tabs(home(again)));
        for (PostsBean p : posts(loaded(home(again), R.id.vp, 16))) assertEquals("财经观察", p.getMedia_name());
    }
    // ---- channel editing ----

    private static RecyclerView grid(MainActivity a) {
        Fragment headlines = a.getSupportFragmentManager().findFragmentById(R.id.fl_headlines);
        // The channel editor is a child fragment of the headlines fragment, found by the tag
        // "CHANNEL".
        return headlines.getChildFragmentManager().findFragmentByTag("CHANNEL").getView().findViewById(R.id.recyclerView);
    }

    /** The cell texts of the channel grid, headers included. */
    private static List<String> cells(RecyclerView grid) throws Exception {
        // Idles first so the grid shows the latest move. Every cell, headers included, adds its
        // texts in adapter order.
        Host.idle(100);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) out.addAll(Host.texts(grid.findViewHolderForAdapterPosition(i).itemView));
        return out;
    }

    private static View cell(RecyclerView grid, String text) throws Exception {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View v = grid.findViewHolderForAdapterPosition(i).itemView;
            if (Host.texts(v).contains(text)) return v;
        }
        throw new AssertionError("no cell " + text);
    }

    /** Long-presses the cell and drags it onto the target cell. */
    private static void drag(RecyclerView grid, View from, View to) throws Exception {
        // All events share one down time t. The pointer goes down at the centre of the source
        // cell, and the long click starts the drag. The moves follow in four equal steps, then the
        // pointer lifts at the target.
        long t = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        // a little past the target's middle, where ItemTouchHelper takes it as the drop target
        float tx = to.getLeft() + to.getWidth() * (to.getLeft() < from.getLeft() ? 0.25f : 0.75f), ty = to.getTop() + to.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        from.performLongClick();
        for (int i = 1; i <= 4; i++) {
            // Example: from x = 300 to tx = 125, the moves land at x = 256.25, 212.5, 168.75 and
            // 125, at t+20 to t+80 ms.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 4, y + (ty - y) * i / 4, 0));
            Host.idle(50);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, tx, ty, 0));
        Host.idle(300);
    }

    @Test
    public void channelDialogMovesByTapReordersByDragAndRebuildsTabsOnClose() throws Exception {
        stub("config?feedads=off");
        MainActivity a = main();
        home(a).findViewById(R.id.icon_category).performClick();
        Host.idle(200);
        RecyclerView grid = grid(a);
        assertEquals(Arrays.asList("我的频道", "推荐", "社会", "娱乐", "科技", "体育", "财经", "频道推荐"), cells(grid));

        // A tapped channel leaves "我的频道" and goes to the head of the "频道推荐" section, so "娱乐"
        // tapped after "社会" comes before it. A tapped recommended cell returns to the end of the
        // user's channels.
        cell(grid, "社会").performClick();
        Host.idle(100);
        cell(grid, "娱乐").performClick();
        assertEquals(Arrays.asList("我的频道", "推荐", "科技", "体育", "财经", "频道推荐", "娱乐", "社会"), cells(grid));
        cell(grid, "社会").performClick();
        assertEquals(Arrays.asList("我的频道", "推荐", "科技", "体育", "财经", "社会", "频道推荐", "娱乐"), cells(grid));
        drag(grid, cell(grid, "体育"), cell(grid, "科技"));
        assertEquals(Arrays.asList("我的频道", "推荐", "体育", "科技", "财经", "社会", "频道推荐", "娱乐"), cells(grid));
        // Taps and drags only change the grid; the tabs keep their old order until the editor is
        // closed.
        assertEquals(Arrays.asList("推荐", "社会", "娱乐", "科技", "体育", "财经"), tabs(home(a)));

        ((View) grid.getParent()).findViewById(R.id.icon_collapse).performClick();
        Host.idle(200);
        List<String> edited = Arrays.asList("推荐", "体育", "科技", "财经", "社会");
        // Closing the editor rebuilds the tabs from the edited grid. The new order survives into a
        // fresh main screen, and the removed channel is saved in the unselected list.
        assertEquals(edited, tabs(home(a)));
        tapTab(home(a), "社会");
        loaded(home(a), R.id.vp, 16);
        assertEquals("shehui", lastQuery(POSTS).get("type").getAsString());
        assertEquals(edited, tabs(home(main())));
        assertTrue(PreferencesHelper.getInstance().getString("explore_title_unselected", "").contains("\"娱乐\""));
    }

    // ---- news feed ----

    @Test
    public void newsFeedFirstPageOnShowThenMoreByRowkey() throws Exception {
        stub("config?feedads=off");
        MainActivity a = main();
        RecyclerView rv = loaded(home(a), R.id.vp, 16);
        assertEquals(16, posts(rv).size());
        // The first page is asked for without a startkey. The next page sends the rowkey of the
        // 16th post (index 15), and two pages of 16 make 32 posts with no repeated URL.
        assertFalse(lastQuery(POSTS).has("startkey"));
        assertEquals("城市公园夜间开放时间延长至22点", Host.texts(row(rv, 0)).get(0));

        scrollToEnd(rv);
        loaded(home(a), R.id.vp, 32);
        assertEquals(posts(rv).get(15).getRowkey(), lastQuery(POSTS).get("startkey").getAsString());
        Set<String> urls = new HashSet<>();
        for (PostsBean p : posts(rv)) assertTrue(urls.add(p.getUrl()));
        assertEquals(2, FreshApp.requests(POSTS));
    }

    @Test
    public void pullDownPutsNewPostsOnTopWithHintAndMarkerWhoseTapRefreshes() throws Exception {
        stub("config?feedads=off");
        MainActivity a = main();
        RecyclerView rv = loaded(home(a), R.id.vp, 16);
        String top = posts(rv).get(0).getUrl();
        // The server publishes 4 new posts. A pull-down then puts them on top with the creation
        // time "刚刚" and sends an empty startkey.
        stub("publish?channel=shehui&count=4");
        Host.pullDown((SwipeRefreshLayout) rv.getParent());
        loaded(home(a), R.id.vp, 20);
        TextView hint = ((View) rv.getParent().getParent()).findViewById(R.id.tv_recommend_hint);
        assertEquals(" 已为您更新4条资讯", hint.getText().toString());
        assertEquals("", lastQuery(POSTS).get("startkey").getAsString());
        List<Object> data = rows(rv).getDataList();
        for (int i = 0; i < 4; i++) assertEquals("刚刚", ((PostsBean) data.get(i)).getCreate_time());
        // A refresh marker row follows the new posts, and the old top post comes after it: 4 new
        // posts, the marker, then the 16 old posts, which is 20 posts.
        assertTrue(((PostsBean) data.get(4)).isLastTime());
        assertEquals(top, ((PostsBean) data.get(5)).getUrl());
        assertEquals(20, posts(rv).size());

        stub("publish?channel=yule&count=2");
        // Tapping the marker refreshes again: 2 more posts arrive and no marker row is left in the
        // data.
        row(rv, 4).findViewById(R.id.ll_last_time).performClick();
        loaded(home(a), R.id.vp, 22);
        assertEquals(" 已为您更新2条资讯", hint.getText().toString());
        data = rows(rv).getDataList();
        for (Object o : data) assertFalse(o instanceof PostsBean && ((PostsBean) o).isLastTime());
        assertEquals("", lastQuery(POSTS).get("startkey").getAsString());
    }

    @Test
    public void postTapOpensArticleWithCommentsAndBackToTopRefreshes() throws Exception {
        stub("config?feedads=off");
        MainActivity a = main();
        RecyclerView rv = loaded(home(a), R.id.vp, 16);
        int article = 0;
        while (posts(rv).get(article).isHas_video() || !posts(rv).get(article).getImages().isEmpty()) article++;
        row(rv, article).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TomatoWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(posts(rv).get(article).getUrl(), open.getStringExtra(TomatoWebViewActivity.EXTRA_URL));
        assertTrue(open.getBooleanExtra("isComment", false));

        View top = a.findViewById(R.id.iv_top);
        // Scrolling past the top rows shows the back-to-top button. Tapping it hides the button
        // and reloads, so the route has 2 requests: the first page and this refresh.
        rv.smoothScrollToPosition(10);
        assertTrue(Host.waitUntil(() -> top.getVisibility() == View.VISIBLE, 3000));
        top.performClick();
        assertTrue(Host.waitUntil(() -> top.getVisibility() == View.GONE, 3000));
        assertEquals(2, FreshApp.requests(POSTS));
    }

    @Test
    public void ownFeedAdAtDrawnRowsOpensItsPageCountsTheClickAndIsDeletable() throws Exception {
        MainActivity a = main();
        RecyclerView rv = loaded(home(a), R.id.vp, 16);
        // With feed ads left on, the server's own ad fills two drawn rows. Clicking one loads its
        // page in the main web view and counts one click.
        assertTrue(Host.waitUntil(() -> adRows(rv, Advertising.class).size() == 2, 5000));
        int at = adRows(rv, Advertising.class).get(0);
        View ad = row(rv, at);
        assertTrue(Host.texts(ad).containsAll(Arrays.asList("示例商城", "夏季新品低至五折，点击查看")));
        ad.performClick();
        Host.idle(100);
        assertEquals("https://www.example.com/feed/1", shadowOf((WebView) a.findViewById(R.id.main_web_view)).getLastLoadedUrl());
        assertEquals(1, feedCounts().getMotion_clicks());
        ad.findViewById(R.id.action_delete_ad).performClick();
        assertEquals(1, adRows(rv, Advertising.class).size());
        // Deleting removes one ad row: 16 posts plus the remaining ad make 17 rows.
        assertEquals(17, rows(rv).getCount());

        a.findViewById(R.id.tv_home).performClick();
        scrollToEnd(rv);
        assertTrue(Host.waitUntil(() -> adRows(rv, Advertising.class).size() == 3, 5000));
        // a later page's ads are drawn among its own rows
        assertTrue(adRows(rv, Advertising.class).get(1) >= 17);
        // Two pages give 32 posts, plus the 3 ads that remain, for 35 rows.
        assertEquals(35, rows(rv).getCount());
    }
    // ---- video tab ----

    @Test
    public void videoTabPagesByTimeOpensTheDetailWithThePlayerAndSearch() throws Exception {
        stub("config?feedads=off");
        MainActivity a = main();
        a.findViewById(R.id.tv_video).performClick();
        Host.idle(200);
        View video = a.findViewById(R.id.fl_tab);
        assertEquals(Arrays.asList("推荐", "搞笑", "音乐", "影视", "游戏", "体育"), tabs(video));
        // Video pages hold 12 posts, all with video. The next page sends up=1 and maxTime set to
        // the create time of the 12th post.
        RecyclerView rv = loaded(video, R.id.viewPager, 12);
        for (PostsBean p : posts(rv)) assertTrue(p.isHas_video());
        scrollToEnd(rv);
        loaded(video, R.id.viewPager, 24);
        JsonObject q = lastQuery("api.example/videos");
        assertEquals("1", q.get("up").getAsString());
        assertEquals(posts(rv).get(11).getCreate_time(), q.get("maxTime").getAsString());

        stub("publish?channel=97&count=2");
        row(rv, 0);
        // A pull-down asks with up=0 and gets the 2 posts just published: 24 plus 2 makes 26.
        Host.pullDown((SwipeRefreshLayout) rv.getParent());
        loaded(video, R.id.viewPager, 26);
        assertEquals("0", lastQuery("api.example/videos").get("up").getAsString());
        assertEquals(" 已为您更新2条资讯", ((TextView) ((View) rv.getParent().getParent()).findViewById(R.id.tv_recommend_hint)).getText().toString());

        // A category tab asks the category route with its id, 97 here. Its rows open
        // WebViewCommentActivity, where the video player is visible.
        tapTab(video, "搞笑");
        RecyclerView funny = loaded(video, R.id.viewPager, 12);
        assertEquals("97", lastQuery("api.example/post/category").get("category_id").getAsString());
        for (PostsBean p : posts(funny)) assertEquals(97, p.getCategory_id());
        row(funny, 0).findViewById(R.id.ll_root_view).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewCommentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(posts(funny).get(0).getUrl(), open.getStringExtra(WebViewCommentActivity.EXTRA_URL));
        WebViewCommentActivity detail = Host.start(open);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.nice_video_player).getVisibility());

        video.findViewById(R.id.icon_category).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoFeedOwnAdIsDeletable() throws Exception {
        MainActivity a = main();
        a.findViewById(R.id.tv_video).performClick();
        RecyclerView rv = loaded(a.findViewById(R.id.fl_tab), R.id.viewPager, 12);
        assertTrue(Host.waitUntil(() -> adRows(rv, Advertising.class).size() == 2, 5000));
        row(rv, adRows(rv, Advertising.class).get(0)).findViewById(R.id.action_delete_ad).performClick();
        assertEquals(1, adRows(rv, Advertising.class).size());
        // After one ad is deleted, the page's 12 posts and one remaining ad make 13 rows.
        assertEquals(13, rows(rv).getCount());
    }

    @Test
    public void tabsStayOnceWhenTheHeadlinesAndVideoViewsAreMadeAgain() throws Exception {
        stub("config?feedads=off");
        MainActivity a = main();
        a.findViewById(R.id.tv_video).performClick();
        Host.idle(200);
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment headlines = fm.findFragmentById(R.id.fl_headlines), video = null;
        for (Fragment f : fm.getFragments()) if (f instanceof VideoFragment) video = f;
        List<String> videoTabs = Arrays.asList("推荐", "搞笑", "音乐", "影视", "游戏", "体育");
        assertEquals(videoTabs, tabs(video.getView()));
        // the same fragments get new views, as a detaching pager or back navigation gives them
        for (Fragment f : Arrays.asList(headlines, video)) fm.beginTransaction().detach(f).attach(f).commitNow();
        Host.idle(200);
        assertEquals(Arrays.asList("推荐", "社会", "娱乐", "科技", "体育", "财经"), tabs(headlines.getView()));
        assertEquals(videoTabs, tabs(video.getView()));
    }

    @Test
    public void cachedVideoPostsEndingInTheRefreshMarkerAreFollowedByTheNewest() throws Exception {
        stub("config?feedads=off");
        MainActivity a = main();
        List<PostsBean> cached = new ArrayList<>();
        // Caches up to 4 non-video posts followed by a refresh marker (PostsBean(true)), before
        // the video tab is first opened.
        for (PostsBean p : posts(loaded(home(a), R.id.vp, 16))) if (!p.isHas_video() && cached.size() < 4) cached.add(p);
        cached.add(new PostsBean(true));
        StorageHelper.savePostList(cached);
        a.findViewById(R.id.tv_video).performClick();
        RecyclerView rv = loaded(a.findViewById(R.id.fl_tab), R.id.viewPager, 16);
        // The video tab shows the 12 newest video posts first, then the 4 cached posts. That makes
        // 16 rows, so the marker is not shown.
        assertEquals(16, rows(rv).getCount());
        for (PostsBean p : posts(rv).subList(0, 12)) assertTrue(p.isHas_video());
    }

    @Test
    public void videoAdRowBoundAgainForAnotherAdShowsNoVideo() throws Exception {
        stub("config?feedads=off");
        enableAdSource("JRTTXXL");
        MainActivity a = main();
        RecyclerView rv = loaded(home(a), R.id.vp, 16);
        assertTrue(Host.waitUntil(() -> adRows(rv, TTFeedAd.class).size() == 2, 5000));
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row(rv, adRows(rv, TTFeedAd.class).get(0)));
        ViewGroup video = holder.itemView.findViewById(R.id.fl_video);
        // A JRTTXXL ad row holds one view in its video frame. Turning the server's ads on gives
        // the next page an own-ad row.
        assertEquals(1, video.getChildCount());
        stub("config?feedads=on");
        scrollToEnd(rv);
        assertTrue(Host.waitUntil(() -> !adRows(rv, Advertising.class).isEmpty(), 5000));
        // the list binds the row to the own ad, as when it reuses the row on scrolling
        rv.getAdapter().bindViewHolder(holder, adRows(rv, Advertising.class).get(0));
        assertTrue(Host.texts(holder.itemView).contains("示例商城"));
        assertEquals(0, video.getChildCount());
    }

    private static Map<?, ?> positionMap(Class<?> feed) throws Exception {
        Field f = feed.getDeclaredField("mAdViewPositionMap");
        f.setAccessible(true);
        // The map is a static field read by reflection, hence the null receiver. Both feed classes
        // keep their own map.
        return (Map<?, ?>) f.get(null);
    }

    /** Shows each express ad row of the list and returns its ads, each found in the feed's shared position map. */
    private static List<Object> shownExpressAds(RecyclerView rv, Class<?> feed) throws Exception {
        assertTrue(Host.waitUntil(() -> !adRows(rv, NativeExpressADView.class).isEmpty(), 5000));
        List<Object> ads = new ArrayList<>();
        for (int at : adRows(rv, NativeExpressADView.class)) {
            // Each express row is scrolled into view so it is bound, and the check then requires
            // every such ad to be a key in the feed's map.
            row(rv, at);
            ads.add(rows(rv).getItem(at));
        }
        assertTrue(positionMap(feed).keySet().containsAll(ads));
        return ads;
    }

    @Test
    public void expressAdsLeaveTheSharedPositionMapsWithTheirLists() throws Exception {
        stub("config?feedads=off");
        enableAdSource("GDTXXL");
        MainActivity a = main();
        List<Object> newsAds = shownExpressAds(loaded(home(a), R.id.vp, 16), PostListFragment.class);
        a.findViewById(R.id.tv_video).performClick();
        List<Object> videoAds = shownExpressAds(loaded(a.findViewById(R.id.fl_tab), R.id.viewPager, 12), VideoPostFragment.class);
        // The first main screen is removed from started as it is destroyed, so tearDown does not
        // destroy it a second time. Its ads must then have left both maps.
        started.remove(0).pause().stop().destroy();
        assertTrue(Collections.disjoint(newsAds, positionMap(PostListFragment.class).keySet()));
        assertTrue(Collections.disjoint(videoAds, positionMap(VideoPostFragment.class).keySet()));
    }

    // ---- red bag ----

    @Test
    public void redBagPopsUpUntilOpenedAndItsTapOpensThePage() throws Exception {
        // With the first-open flag set, the red bag dialog pops up. Tapping it closes the dialog,
        // opens the red bag page, and clears the flag.
        PreferencesHelper.getInstance().putBoolean("isFirstOpenDialog", true);
        MainActivity a = main();
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        android.app.Dialog bag = ShadowDialog.getLatestDialog();
        assertTrue(bag.isShowing());
        bag.findViewById(R.id.iv_redbag).performClick();
        assertFalse(bag.isShowing());
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TomatoWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://tomato.example/p/redbag/", open.getStringExtra(TomatoWebViewActivity.EXTRA_URL));
        assertFalse(StorageHelper.isFirstOpenDialog());
        // A second main screen does not ask again, so the red bag route has one request in all.
        main();
        Host.idle(500);
        assertEquals(1, FreshApp.requests("api.example/redbag"));
    }

    // ---- rules and error paths ----

    @Test
    public void lastPageTurnsLoadMoreOffAndAnUnknownChannelShowsRetry() throws Exception {
        stub("config?feedads=off");
        PreferencesHelper.getInstance().putString("explore_title_selected",
                "[{\"Title\":\"科技\",\"TitleCode\":\"keji\"},{\"Title\":\"国内\",\"TitleCode\":\"guonei\"}]");
        PreferencesHelper.getInstance().putString("explore_title_unselected", "[]");
        MainActivity a = main();
        // Each of the three scrolls to the end sends one request, so 1 + 3 = 4. After the last
        // page the item count stays at 34, which is the posts alone with no footer row.
        RecyclerView rv = loaded(home(a), R.id.vp, 16);
        scrollToEnd(rv);
        loaded(home(a), R.id.vp, 32);
        scrollToEnd(rv);
        loaded(home(a), R.id.vp, 34);
        scrollToEnd(rv);
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() == 34, 5000));
        assertEquals(4, FreshApp.requests(POSTS));

        // The channel code "guonei" is unknown to the server. Its tab shows the unknown-channel
        // toast and the retry text instead of a list.
        tapTab(home(a), "国内");
        assertTrue(Host.waitUntil(() -> "未知频道: guonei".equals(ShadowToast.getTextOfLatestToast()), 5000));
        View page = (View) list(home(a), R.id.vp).getParent().getParent();
        assertTrue(Host.texts(page).contains("加载失败，点击重试"));
    }

    @Test
    public void randomSetRetriesARepeatedDraw() {
        int both = 0;
        for (int i = 0; i < 2000; i++) {
            // Draws from 4 and 5 only, so a set of two holds both values.
            HashSet<Integer> drawn = PostListFragment.randomSet(4, 6, 2);
            for (int n : drawn) assertTrue(n == 4 || n == 5);
            if (drawn.size() == 2) both++;
        }
        // a first draw repeats half the time; its retry then differs half the time: 3/4 in all (1/2 without it)
        assertTrue(both > 1350);
        assertEquals(1, VideoPostFragment.randomSet(1, 1, 2).size());
    }

    @Test
    public void withoutOwnAdEachEnabledSdkSourceFillsTheDrawnRowsWithShownClickableDeletableAds() throws Exception {
        stub("config?feedads=off");
        StorageHelper.saveStatisticsCount(); // today's counts went up already: each start here keeps them
        Object[][] sources = {{"GDTXXL", NativeExpressADView.class}, {"BDXXL", NativeResponse.class},
                {"JRTTXXL", TTFeedAd.class}, {"AD360", Ad360.class}};
        int clicks = 0;
        for (Object[] source : sources) {
            // Each pass leaves exactly one source enabled and starts a new main screen. All these
            // screens stay in started until tearDown.
            LocalDataSource.getInstance().delete(AdenabledBean.class);
            enableAdSource((String) source[0]);
            MainActivity a = main();
            RecyclerView rv = loaded(home(a), R.id.vp, 16);
            Class<?> kind = (Class<?>) source[1];
            assertTrue(Host.waitUntil(() -> !adRows(rv, kind).isEmpty(), 5000));
            Host.idle(200);
            // Every ad row comes on top of the 16 posts, so the row count is 16 plus the number of
            // ad rows.
            assertEquals(16 + adRows(rv, kind).size(), rows(rv).getCount());
            View row = row(rv, adRows(rv, kind).get(0));
            // For express ads the data item is itself the ad view, so that view is clicked. Other
            // sources are clicked through their row. Clicks add up across sources, so the expected
            // count rises by one each pass.
            View ad = kind == NativeExpressADView.class ? (View) rows(rv).getItem(adRows(rv, kind).get(0)) : row;
            ad.performClick();
            Host.idle(100);
            assertEquals(++clicks, feedCounts().getMotion_clicks());
            if (kind == Ad360.class) {
                assertEquals("https://www.example.com/360/travel", shadowOf((WebView) a.findViewById(R.id.main_web_view)).getLastLoadedUrl());
                // The AD360 ad loads its page, sends one click report, and sends two impression
                // reports.
                assertTrue(Host.waitUntil(() -> FreshApp.requests("ad360.example/api/clk") == 1 && FreshApp.requests("ad360.example/api/imp") == 2, 3000));
            }
            int left = adRows(rv, kind).size() - 1;
            if (kind == NativeExpressADView.class) ((ViewGroup) ad).getChildAt(1).performClick(); // its "×"
            else row.findViewById(R.id.action_delete_ad).performClick();
            assertEquals(left, adRows(rv, kind).size());
        }
        // each source was asked twice (two drawn rows), and each answer counted as shown
        assertTrue(Host.waitUntil(() -> feedCounts().getMotion_shows() == 8, 5000));
    }
}
