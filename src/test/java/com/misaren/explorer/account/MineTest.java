/*
 * Tests the Mine screen and the screens it opens: user info, follows, favourites, feedback,
 * settings and about, and the withdraw web page. Each test runs against StubServer through
 * AccountTestBase's helpers. Most tests first log in with loginAs, then act on views and compare
 * the UI, StubServer's tables and request counts, and the user that StorageHelper saved. The list
 * tests rely on pages of 15 rows: page 2 is requested by scrolling to the load-more footer, and an
 * empty page ends the list. The withdraw tests call the web page's JavaScript bridge object
 * directly and complete whatever WeChat or phone binding it asks for.
 */
package com.misaren.explorer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.misaren.explorer.*;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.activity.mine.*;
import com.misaren.explorer.activity.post.*;
import com.misaren.explorer.adapter.base.WrapperAdapter;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.*;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.TimeUtils;
import com.misaren.explorer.utils.app.*;
import com.misaren.explorer.view.LSettingItem;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import stub.server.StubServer;

/** Mine, user info, follows, favourites, feedback, about, withdraw; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AccountTestBase {

    /**
     * This number differs from LoginTest's, and the asserted nickname "用户8001" ends with its last
     * four digits.
     */
    private static final String PHONE = "13800138001";

    private static String nextUrl(Activity from) throws InterruptedException {
        // Fails unless the next screen is TomatoWebViewActivity, then returns the URL it was
        // given.
        Intent next = Host.awaitStarted(from, 2000);
        assertEquals(TomatoWebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(TomatoWebViewActivity.EXTRA_URL);
    }

    private static int count(Activity a, int list) {
        // This is the adapter's full item count, footer included, so a count of 1 for one data row
        // means the footer is gone.
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void mineShowsUserOpensEachItemAndTheGameReturnsToMain() throws Exception {
        loginAs(PHONE);
        MainActivity main = open(MainActivity.class);
        MineActivity mine = openMine(main);
        assertEquals("用户8001", text(mine, R.id.tv_name));
        // At 100 tomatoes the item shows "0.1元", and at 2500 it shows "2.5元", so 1000 tomatoes
        // make one yuan.
        await(() -> "0.1元".equals(right(mine, R.id.item_4))); // task/info: 100 tomatoes
        assertEquals("100", text(mine, R.id.tv_tomato_points));

        // These arrays are parallel: items[i] must open pages[i] in TomatoWebViewActivity.
        String[] pages = {"http://tasks.example/html/mission/", "https://tomato.example/p/tomatoInvite/",
                "https://post.portal.example/p/withdraw/", "https://tomato.example/p/faq/"};
        int[] items = {R.id.item_1, R.id.item_2, R.id.item_4, R.id.item_5};
        for (int i = 0; i < items.length; i++) {
            mine.findViewById(items[i]).performClick();
            assertEquals(pages[i], nextUrl(mine));
        }
        Class<?>[] screens = {FeedbackActivity.class, SettingActivity.class, FollowActivity.class, PostListActivity.class,
                UserInfoActivity.class};
        // Also parallel: each item must start the screen at the same index of screens.
        items = new int[] {R.id.item_6, R.id.item_7, R.id.rl_attention, R.id.rl_collection, R.id.iv_author};
        for (int i = 0; i < items.length; i++) {
            mine.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen(mine));
        }

        // The game item's right icon is a once-a-day marker; it hides after the tap, and today's
        // date is stored.
        LSettingItem game = mine.findViewById(R.id.item_9);
        assertEquals(View.VISIBLE, game.getmIvRightIcon().getVisibility());
        game.performClick();
        // Mine finishes with a result for main.
        ShadowActivity result = shadowOf(mine);
        assertTrue(mine.isFinishing());
        assertEquals(View.GONE, game.getmIvRightIcon().getVisibility());
        assertTrue(TimeUtils.IsToday(StorageHelper.getGame()));
        // Robolectric does not deliver results by itself, so Mine's result is handed back to main
        // using the intent main started it with.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, result.getResultCode(),
                result.getResultIntent());
        // The result makes main load the game page in its own WebView.
        assertEquals("https://m.portal.example/h5/game/", shadowOf((WebView) main.findViewById(R.id.main_web_view)).getLastLoadedUrl());
    }

    @Test
    public void mineHeaderFollowsEvents() throws Exception {
        loginAs(PHONE);
        MineActivity mine = open(MineActivity.class);
        // The wait for task/info's answer keeps its late reply from overwriting the values the
        // events below set.
        await(() -> FreshApp.requests("api.example/task/info") >= 1); // task/info has answered
        Host.idle(200);
        // Four collection events are posted with no wait between them. After they are handled,
        // both the header and the stored user must show 1 follow and 1 favourite.
        RxBus.post(new UpdateCollectionEvent(true, true));
        RxBus.post(new UpdateCollectionEvent(false, true));
        RxBus.post(new UpdateCollectionEvent(false, true));
        RxBus.post(new UpdateCollectionEvent(false, false));
        // The tomato count becomes 2500, and the withdraw item shows it in yuan as "2.5元".
        RxBus.post(new UpdateTomatoEvent(2500));
        Host.idle(300);
        assertEquals("1", text(mine, R.id.tv_attention_size));
        assertEquals("1", text(mine, R.id.tv_collection_size));
        assertEquals(1, StorageHelper.getUserMsg().getFollow_count());
        assertEquals(1, StorageHelper.getUserMsg().getFavorite_count());
        assertEquals("2500", text(mine, R.id.tv_tomato_points));
        assertEquals("2.5元", right(mine, R.id.item_4));

        // This event shows a guide that points to the income details, and tapping "查看收入" removes
        // it.
        RxBus.post(new ToIncomeDetailsEvent());
        Host.idle(100);
        assertTrue(screen(mine).contains("收入明细在这里"));
        tap(mine.getWindow().getDecorView(), "查看收入");
        assertFalse(screen(mine).contains("收入明细在这里"));

        // Logging out without a prompt returns the header to its logged-out state: the login
        // button shows, the counts hide, and item_4's money text is cleared.
        Utils.logout(false);
        Host.idle(100);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_size).getVisibility());
        assertEquals("", right(mine, R.id.item_4));
    }

    @Test
    public void redBagShowsOnceADayWhileNoFriendIsInvited() throws Exception {
        MineActivity mine = open(MineActivity.class);
        // The red bag dialog shows on the first Mine of the day, even when logged out.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog redBag = ShadowDialog.getLatestDialog();
        // Tapping the bag closes the dialog, opens the invite page, and records today's date.
        redBag.findViewById(R.id.iv_redbag).performClick();
        assertFalse(redBag.isShowing());
        assertTrue(nextUrl(mine).startsWith("https://promo.example/promotion/mission/invite/"));
        assertTrue(TimeUtils.IsToday(StorageHelper.getNowDayMine()));

        open(MineActivity.class);
        // The second Mine also asks for the invite state, which makes 2 requests, but with today's
        // date stored it shows no new dialog.
        await(() -> FreshApp.requests("promo-api.example/promotion/invite") == 2);
        Host.idle(200);
        // The latest dialog is still the same object, so no second dialog was created.
        assertSame(redBag, ShadowDialog.getLatestDialog());
    }

    @Test
    public void userInfoAvatarIsPickedCompressedAndUploaded() throws Exception {
        loginAs(PHONE);
        UserInfoActivity info = open(UserInfoActivity.class);
        info.findViewById(R.id.rl_author).performClick();
        // Granting the permission lets the screen start the image picker.
        Host.answerPermissions(info, true);
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        // A real 400 by 300 PNG is written to the cache as the picked file, so compression and
        // upload have bytes to work on.
        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        await(() -> StorageHelper.getUserMsg().getAvatar().endsWith(".jpg")); // Luban's JPEG
        // The stored avatar must be the URL that the server saved.
        assertEquals(row("users", "avatar"), StorageHelper.getUserMsg().getAvatar());

        info.findViewById(R.id.iv_author).performClick();
        // Tapping the avatar opens a viewer with the same URL in the "url" extra.
        assertEquals(StorageHelper.getUserMsg().getAvatar(), Host.awaitStarted(info, 1000).getStringExtra("url"));
    }

    private static void rename(UserInfoActivity info, String name) {
        info.findViewById(R.id.item_name).performClick();
        // The rename dialog is a MaterialDialog with an input field; POSITIVE submits the new
        // name.
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(name);
        input.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Sets the picker dialog's wheels and confirms. */
    private static void pick(int... values) {
        // The wheels are set in layout order, for example year, month and day for the date picker.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, wheels);
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void userInfoNameSexAndBirthdayAreSavedAndMineFollows() throws Exception {
        loginAs(PHONE);
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.iv_author).performClick();
        UserInfoActivity info = next(mine);
        assertEquals("用户8001", right(info, R.id.item_name));

        // An 18-character name is refused by the server, and the shown name stays unchanged.
        rename(info, "一二三四五六七八九十一二三四五六七八"); // too long for the server
        awaitToast("昵称修改失败");
        assertEquals("用户8001", right(info, R.id.item_name));
        rename(info, "番茄读者");
        await(() -> "番茄读者".equals(right(info, R.id.item_name)));
        awaitText(mine, R.id.tv_name, "番茄读者");
        assertEquals("番茄读者", StorageHelper.getUserMsg().getNickname());

        info.findViewById(R.id.item_sex).performClick();
        // Wheel value 1 shows "女", and the request sends sex "2".
        pick(1); // 女
        await(() -> "女".equals(right(info, R.id.item_sex)));
        assertEquals("2", lastForm("api.example/user/update", "sex"));
        info.findViewById(R.id.item_date).performClick();
        // Year 1990, month 5 and day 6 are shown and sent as "1990-05-06", zero-padded.
        pick(1990, 5, 6);
        await(() -> "1990-05-06".equals(right(info, R.id.item_date)));
        assertEquals("1990-05-06", lastForm("api.example/user/update", "birthday"));
        assertEquals("2", row("users", "sex")); // a birthday change keeps the sex
        assertEquals("修改成功", toast());
    }

    @Test
    public void bindPhoneFromUserInfoForAWeChatUserOnlyWhileUnbound() throws Exception {
        // A WeChat user has no phone bound, so item_phone opens the bind dialog.
        loginByWeChat("wxphone1");
        UserInfoActivity info = open(UserInfoActivity.class);
        info.findViewById(R.id.item_phone).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.et_phone)).setText(PHONE);
        bind.findViewById(R.id.btn_send_code).performClick();
        await(() -> smsCode(PHONE) != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(smsCode(PHONE));
        bind.findViewById(R.id.btn_login).performClick();
        await(() -> StorageHelper.getUserMsg().isPhone_is_bind());
        // A successful bind closes the dialog and stores the phone on the server.
        assertFalse(bind.isShowing());
        assertEquals(PHONE, row("users", "phone"));

        info.findViewById(R.id.item_phone).performClick(); // bound now: no dialog
        // Once bound, item_phone opens nothing, so the latest dialog is still the old one.
        assertSame(bind, ShadowDialog.getLatestDialog());
    }

    @Test
    public void followAnAuthorThenListFollowsAndOpenTheAuthorPage() throws Exception {
        loginAs(PHONE);
        MineActivity mine = open(MineActivity.class);
        // The extras are set the way the post holders start this screen.
        FollowUserActivity author = open(new Intent(app, FollowUserActivity.class) // as the post holders start it
                .putExtra("extra_id", 1).putExtra("extra_avatar", "").putExtra("extra_name", "社会万象"));
        awaitText(author, R.id.btn_collection, "+关注");
        await(() -> author.findViewById(R.id.btn_collection).hasOnClickListeners()); // the follow state has answered
        author.findViewById(R.id.btn_collection).performClick();
        awaitText(author, R.id.btn_collection, "已关注");
        // The follow reaches Mine's header through the event bus, so no reload is needed.
        awaitText(mine, R.id.tv_attention_size, "1");

        mine.findViewById(R.id.rl_attention).performClick();
        FollowActivity follows = next(mine);
        await(() -> rows(follows, R.id.recycler).contains("社会万象"));
        assertTrue(rows(follows, R.id.recycler).contains("关注身边事，记录城市生活"));
        // Page 2 is requested, comes back empty, and removes the footer.
        await(() -> FreshApp.requests("api.example/user/follows") == 2 && count(follows, R.id.recycler) == 1); // page 2 empty: ends

        tap(follows.findViewById(R.id.recycler), "社会万象");
        FollowUserActivity page = next(follows);
        assertEquals("社会万象", text(page, R.id.tv_author));
        await(() -> rows(page, R.id.recyclerView).contains("城市公园夜间开放时间延长至22点"));
        awaitText(page, R.id.btn_collection, "已关注");
        page.findViewById(R.id.btn_collection).performClick();
        awaitText(page, R.id.btn_collection, "+关注");
        // Unfollowing on the author page deletes the server's follow row.
        assertEquals(0, table("follows").size());

        ((RecyclerView) page.findViewById(R.id.recyclerView)).scrollToPosition(2);
        await(() -> rows(page, R.id.recyclerView).contains("地铁新线今日开通试运营"));
        tap(page.findViewById(R.id.recyclerView), "地铁新线今日开通试运营");
        // The post opens by its article URL.
        assertTrue(Host.awaitStarted(page, 1000).getStringExtra("extra_url").endsWith("/article/1003.html"));
    }

    @Test
    public void favouritesListOpensAPost() throws Exception {
        loginAs(PHONE);
        // The favourite exists before the list opens, so the first load already shows it.
        PostsRepository.addCollect(1003).subscribe(w -> { }, Throwable::printStackTrace);
        await(() -> table("favorites").size() == 1);
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.rl_collection).performClick();
        PostListActivity list = next(mine);
        await(() -> rows(list, R.id.recycler).contains("地铁新线今日开通试运营"));
        await(() -> FreshApp.requests("api.example/user/favorites") == 2 && count(list, R.id.recycler) == 1); // page 2 empty: ends

        tap(list.findViewById(R.id.recycler), "地铁新线今日开通试运营");
        assertTrue(Host.awaitStarted(list, 1000).getStringExtra("extra_url").endsWith("/article/1003.html"));
    }

    /** The list's data rows (its load-more footer left out). */
    private static int items(Activity a, int list) {
        // Only WrapperAdapter's data rows are counted, unlike count() above.
        return ((WrapperAdapter<?>) ((RecyclerView) a.findViewById(list)).getAdapter()).getCount();
    }


    @Test
    public void followsAndAnAuthorsPostsRefreshFromPageOne() throws Exception {
        loginAs(PHONE);
        PostsRepository.addFollow(1).subscribe(w -> { }, Throwable::printStackTrace);
        await(() -> table("follows").size() == 1);
        FollowActivity follows = open(FollowActivity.class);
        await(() -> FreshApp.requests("api.example/user/follows") == 2 && items(follows, R.id.recycler) == 1); // page 2 empty: ends
        PostsRepository.addFollow(2).subscribe(w -> { }, Throwable::printStackTrace);
        await(() -> table("follows").size() == 2);
        // Pulling down reloads page 1, which picks up the second follow added after the first
        // load.
        Host.pullDown(follows.findViewById(R.id.swipe_refresh));
        await(() -> rows(follows, R.id.recycler).contains("娱乐星闻"));
        assertEquals(2, items(follows, R.id.recycler));

        FollowUserActivity author = open(new Intent(app, FollowUserActivity.class)
                .putExtra("extra_id", 1).putExtra("extra_avatar", "").putExtra("extra_name", "社会万象"));
        RecyclerView posts = author.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = author.findViewById(R.id.swipe_refresh_layout);
        // Page 1 holds 15 posts; scrolling to index 15, the footer, loads page 2 and brings the
        // total to 30.
        await(() -> items(author, R.id.recyclerView) == 15);
        posts.scrollToPosition(15); // the footer asks for page 2
        await(() -> items(author, R.id.recyclerView) == 30);
        posts.scrollToPosition(0);
        Host.idle(100);
        // Pulling down is the third posts request. It loads page 1, which replaces the 30 rows
        // with 15 instead of adding to them.
        Host.pullDown(swipe);
        await(() -> FreshApp.requests("api.example/media/posts") == 3 && !swipe.isRefreshing());
        assertEquals(15, items(author, R.id.recyclerView)); // page 1 replaces the list
    }

    @Test
    public void favouritesPageOnAfterAPauseAndRefreshFromPageOne() throws Exception {
        loginAs(PHONE);
        // 16 favourites fill page 1 with 15 rows and leave 1 for page 2.
        for (int id = 1001; id <= 1016; id++) PostsRepository.addCollect(id).subscribe(w -> { }, Throwable::printStackTrace);
        await(() -> table("favorites").size() == 16);
        PostListActivity list = open(PostListActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycler);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        await(() -> items(list, R.id.recycler) == 15);
        // A pause and resume must not reset paging, so the next request still asks for page 2, as
        // the recorded query shows.
        new Instrumentation().callActivityOnPause(list); // a post opened on top, then back
        new Instrumentation().callActivityOnResume(list);
        rv.scrollToPosition(15); // the footer asks for the next page
        await(() -> FreshApp.requests("api.example/user/favorites") == 2);
        assertEquals("2", StubServer.admin("GET", "/__stub/state").getAsJsonObject("last")
                .getAsJsonObject("api.example/user/favorites").getAsJsonObject("query").get("page").getAsString());
        await(() -> items(list, R.id.recycler) == 16);

        // With one favourite removed the server holds 15, so a refresh from page 1 shows 15 and no
        // second page.
        PostsRepository.cancelCollection(1001).subscribe(w -> { }, Throwable::printStackTrace);
        await(() -> table("favorites").size() == 15);
        rv.scrollToPosition(0);
        Host.idle(100);
        Host.pullDown(swipe);
        await(() -> items(list, R.id.recycler) == 15 && !swipe.isRefreshing()); // the list as the server has it now
    }

    @Test
    public void listsWithoutLoginOrWithNothingShowRetryOrEmpty() throws Exception {
        // Logged out, the list shows the "请先登录" toast and the retry row.
        PostListActivity favourites = open(PostListActivity.class);
        awaitToast("请先登录");
        await(() -> screen(favourites).contains("加载失败，点击重试"));

        loginAs(PHONE);
        // After login, retry reloads and shows the empty state; follows is empty too.
        tap(favourites.getWindow().getDecorView(), "加载失败，点击重试");
        await(() -> screen(favourites).contains("暂无数据"));
        FollowActivity follows = open(FollowActivity.class);
        await(() -> screen(follows).contains("暂无数据"));
    }

    @Test
    public void feedbackNeedsBothFieldsShowsServerMessageAndIsSentOnce() throws Exception {
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.item_6).performClick();
        FeedbackActivity feedback = next(mine);
        EditText content = feedback.findViewById(R.id.et_content), phone = feedback.findViewById(R.id.et_phone);
        TextView submit = feedback.findViewById(R.id.btn_submit);

        submit.performClick();
        assertEquals("请输入反馈内容", content.getError().toString());
        // new char[501] is all '\0', so the replace gives 501 copies of "字", one more than the 500
        // limit.
        content.setText(new String(new char[501]).replace('\0', '字'));
        submit.performClick();
        // The phone field is checked locally before the length, so the length is refused only
        // after the phone is typed.
        assertEquals("请输入QQ/手机号码", phone.getError().toString());
        phone.setText(PHONE);
        submit.performClick();
        awaitToast("反馈内容不能超过500字");
        // After the refusal, the button returns to "提交", ready to send again.
        assertEquals("提交", submit.getText().toString());

        content.setText("搜索结果打不开");
        submit.performClick();
        awaitText(feedback, R.id.btn_submit, "反馈已提交");
        assertEquals("您的反馈我们已经收到", toast());
        // Once sent, the form refuses a second submit locally, so the server keeps a single
        // feedback row.
        submit.performClick();
        assertEquals("请不要重复提交", toast());
        assertEquals(1, table("feedback").size());
        assertEquals("搜索结果打不开", row("feedback", "content"));
    }

    @Test
    public void aboutShowsVersionCopiesChannelAndOpensLinksInMain() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.item_about).performClick();
        AboutActivity about = next(settings);
        assertEquals("版本号: V2.2.5", text(about, R.id.tv_version));

        // A long click on the version copies the channel to the clipboard and shows it in a toast.
        about.findViewById(R.id.tv_version).performLongClick();
        String channel = AppUtils.getChannel(about);
        assertEquals(channel + "    已添加到黏贴板", toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(channel, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        about.findViewById(R.id.tv_prv).performClick();
        // The privacy link opens in MainActivity, while the service and site links below go out
        // through "webViewUrl".
        MainActivity main = next(about);
        assertEquals("https://legal.example/law/privacy/?p=%E6%B5%8F%E8%A7%88%E5%99%A8", // app_name 浏览器
                shadowOf((WebView) main.findViewById(R.id.main_web_view)).getLastLoadedUrl());
        about.findViewById(R.id.tv_service).performClick();
        assertEquals("https://legal.example/law/privacy/service3.html?p=%E6%B5%8F%E8%A7%88%E5%99%A8",
                Host.awaitStarted(about, 1000).getStringExtra("webViewUrl"));
        about.findViewById(R.id.tv_web_url).performClick();
        assertEquals("https://portal.example", Host.awaitStarted(about, 1000).getStringExtra("webViewUrl"));
    }

    /** Mine's withdraw item opens the web page whose script calls the app's "androidjs" bridge. */
    private TomatoWebViewActivity.JavaScriptInterface withdrawPage() throws Exception {
        // item_4 opens the withdraw page, and the bridge is fetched as the page's script
        // registered it.
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.item_4).performClick();
        TomatoWebViewActivity page = next(mine);
        return (TomatoWebViewActivity.JavaScriptInterface)
                shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("androidjs");
    }

    @Test
    public void withdrawBindsWeChatThenSendsTheOrder() throws Exception {
        loginAs(PHONE);
        TomatoWebViewActivity.JavaScriptInterface js = withdrawPage();
        // An empty real name is refused locally, before any check of WeChat.
        js.withdraw(100, "");
        assertEquals("请输入真实姓名", toast());
        js.withdraw(100, "张三");
        // A withdraw needs WeChat bound; with no client only the toast shows, and the answer below
        // finishes the bind.
        assertEquals("您还未安装微信客户端", toast());

        open(weChatAnswer("wxcash01"));
        awaitToast("提现申请已提交，请等待审核");
        // The bind request is followed by the withdraw order under the given name, and the user's
        // first-withdraw flag is cleared.
        assertEquals(1, FreshApp.requests("api.example/wx/bs/bind"));
        assertEquals("张三", row("withdraw_orders", "re_user_name"));
        assertFalse(StorageHelper.getUserMsg().isFirst_withdraw());
    }

    @Test
    public void withdrawAsksToBindThePhoneFirst_andShowsTheServersRefusal() throws Exception {
        loginByWeChat("wxcash02");
        TomatoWebViewActivity.JavaScriptInterface js = withdrawPage();
        // A WeChat user with no phone is asked to bind a phone first; once bound, the pending
        // order is sent.
        js.withdraw(100, "李四");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind.isShowing());
        ((EditText) bind.findViewById(R.id.et_phone)).setText(PHONE);
        bind.findViewById(R.id.btn_send_code).performClick();
        await(() -> smsCode(PHONE) != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(smsCode(PHONE));
        bind.findViewById(R.id.btn_login).performClick();
        awaitToast("提现申请已提交，请等待审核");
        assertEquals(1, table("withdraw_orders").size());

        js.withdraw(1000, "李四"); // more than the balance
        awaitToast("番茄余额不足");
        // The refused order adds no row.
        assertEquals(1, table("withdraw_orders").size());
    }
}
