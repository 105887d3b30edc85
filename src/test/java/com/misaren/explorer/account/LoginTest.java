/*
 * Tests account sign-in by driving LoginActivity, WXEntryActivity, MineActivity, UserInfoActivity
 * and SettingActivity through AccountTestBase's helpers, checking both what the user sees and what
 * StubServer recorded. Phone sign-in goes through phonePanel, which flips the card to the phone
 * form, and then logIn, which reads the sent SMS code back from the server's state. No WeChat
 * client exists under Robolectric, so each WeChat flow first shows the "not installed" toast and
 * is then completed by opening WXEntryActivity with weChatAnswer. The later tests cover the rules:
 * input errors, the countdown, server refusals, logout, and merging local data into the account on
 * login.
 */
package com.misaren.explorer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import com.misaren.explorer.*;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.mine.*;
import com.misaren.explorer.data.bean.explorer.CollectionBean;
import com.misaren.explorer.data.bean.explorer.Fiction;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.fragment.RankingFragment;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Phone login, WeChat login and binding, logout, merge on login; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestBase {

    /**
     * The nicknames asserted below, such as "用户8000", end with this number's last four digits.
     */
    private static final String PHONE = "13800138000";

    private static LoginActivity phonePanel(LoginActivity login) throws InterruptedException {
        // btn_switch shows the phone form at once, but it is not usable until the flip finishes.
        login.findViewById(R.id.btn_switch).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_ll_phone).getVisibility());
        // After 600 ms of main-looper time, the alpha of 1 confirms that the flip animation has
        // ended.
        Host.idle(600);   // the card's flip
        assertEquals(1f, login.findViewById(R.id.rl_ll_phone).getAlpha(), 0f);
        return login;
    }

    /** Types the phone, asks for the code, types what the stand-in sent, and logs in. */
    private static void logIn(LoginActivity login) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        Button send = login.findViewById(R.id.btn_send_code);
        send.performClick();
        // "发送中..." shows as soon as the button is clicked, before the server answers.
        assertEquals("发送中...", send.getText().toString());
        // Either 60 or 59 is accepted, because one tick of the countdown may already have passed
        // when the check runs.
        await(() -> send.getText().toString().matches("(60|59)s") && !send.isEnabled());
        ((EditText) login.findViewById(R.id.et_code)).setText(smsCode(PHONE));
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void phoneLoginFromMineSavesUserUpdatesMineAndTaskTabAndIsRestoredOnNextStart() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Opening the task tab creates RankingFragment's WebView, so its reload count can be
        // compared after login.
        main.findViewById(R.id.tv_task).performClick();
        Host.idle(200);
        WebView task = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankingFragment) task = f.getView().findViewById(R.id.web_view);
        }
        // This is the baseline; a reload after login must raise it.
        int reloads = shadowOf(task).getReloadInvocations();

        MineActivity mine = openMine(main);
        mine.findViewById(R.id.btn_login).performClick();
        LoginActivity login = phonePanel(next(mine));
        logIn(login);
        // A successful login finishes both LoginActivity and Mine, which leaves the main screen on
        // top.
        await(() -> login.isFinishing() && mine.isFinishing()); // back to the main screen
        assertFalse(main.isFinishing());
        awaitText(mine, R.id.tv_name, "用户8000");
        assertEquals(View.GONE, mine.findViewById(R.id.btn_login).getVisibility());
        assertEquals("100", text(mine, R.id.tv_tomato_points));
        assertTrue(shadowOf(task).getReloadInvocations() > reloads);
        assertEquals("用户8000", StorageHelper.getUserMsg().getNickname());

        // Clearing the in-memory user and rerunning onCreate acts as an app restart, so the name
        // must come back from what StorageHelper saved.
        MainApp.setUserInfo(null);
        ((MainApp) app).onCreate(); // the next start of the app
        assertEquals("用户8000", MainApp.getUserInfo().getNickname());
    }

    @Test
    public void phoneRules_elevenCharacters_countdownEnds_serverMessagesShown() throws Exception {
        LoginActivity login = phonePanel(open(LoginActivity.class));
        EditText phone = login.findViewById(R.id.et_phone), code = login.findViewById(R.id.et_code);
        Button send = login.findViewById(R.id.btn_send_code);
        View logIn = login.findViewById(R.id.btn_login);

        // Ten digits are refused locally by both buttons. Their messages differ by one character:
        // "正确" versus "正确的".
        phone.setText("1380013800");
        send.performClick();
        assertEquals("请输入正确手机号码", phone.getError().toString());
        logIn.performClick();
        assertEquals("请输入正确的手机号码", phone.getError().toString());
        phone.setText("1380013800x"); // 11 characters: sent, and refused by the server
        send.performClick();
        awaitToast("手机号格式不正确");
        // After the server refuses, the button returns to its first label and is enabled again,
        // with no countdown.
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        phone.setText(PHONE);
        send.performClick();
        await(() -> !send.isEnabled());
        // Advancing the clock by 61 s runs the 60 s countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        logIn.performClick();
        assertEquals("请输入验证码", code.getError().toString());
        String right = smsCode(PHONE);
        // Only the first digit is changed, so the code keeps its length but is wrong; for example,
        // "123456" becomes "223456".
        code.setText((right.charAt(0) == '1' ? "2" : "1") + right.substring(1));
        logIn.performClick();
        awaitToast("验证码错误");
        assertFalse(Utils.isLogin());
        // A wrong code keeps the login screen open and stores no user.
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLogin_withoutClientSaysSo_thenWeChatsAnswerLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btn_weichat_login).performClick();
        // With no WeChat client, only the toast appears and no request is sent.
        assertEquals("您还未安装微信客户端", toast());

        // Opening WXEntryActivity with a code leads it to post WXLoginEvent, and the login screen
        // then signs in and finishes.
        open(weChatAnswer("wxcode01"));
        await(login::isFinishing);
        assertTrue(MainApp.getUserInfo().isWx_is_bind());
        assertEquals("微信用户wxcode01", StorageHelper.getUserMsg().getNickname());
        // Exactly one login request is allowed, so a doubled subscriber would fail this test.
        assertEquals(1, FreshApp.requests("api.example/wx/bs/login"));
    }

    @Test
    public void weChatAnswerOtherThanOk_isReportedAndNothingIsSent() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // A cancelled answer and any other failure show different toasts. Neither sends a request,
        // and neither closes the login screen.
        open(weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("已取消微信授权", toast());
        open(weChatAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        assertEquals("微信授权失败", toast());
        Host.idle(300);
        assertEquals(0, FreshApp.requests("api.example/wx/bs/login"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatBindingFromUserInfo() throws Exception {
        loginAs(PHONE);
        UserInfoActivity info = open(UserInfoActivity.class);
        // A phone user is not bound yet, so item_wx starts a WeChat request, which fails here
        // without a client.
        info.findViewById(R.id.item_wx).performClick();
        assertEquals("您还未安装微信客户端", toast());

        open(weChatAnswer("wxbind01"));
        await(() -> StorageHelper.getUserMsg().isWx_is_bind());
        assertEquals("true", row("users", "wx_is_bind"));
        // The second click must not send another bind request; the count of 1 below checks this.
        info.findViewById(R.id.item_wx).performClick(); // bound now: nothing more to do
        assertEquals(1, FreshApp.requests("api.example/wx/bs/bind"));
    }

    @Test
    public void logoutFromSettingsClearsUserAndMineShowsLogin() throws Exception {
        loginAs(PHONE);
        MineActivity mine = open(MineActivity.class);
        // item_7 is the settings entry, and logout is shown only while logged in.
        mine.findViewById(R.id.item_7).performClick();
        SettingActivity settings = next(mine);
        View logout = settings.findViewById(R.id.btn_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);

        assertFalse(Utils.isLogin());
        assertNull(StorageHelper.getUserMsg());
        assertEquals("已退出登录", toast());
        assertTrue(settings.isFinishing());
        await(() -> mine.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.tv_name).getVisibility());
    }

    @Test
    public void onLoginLocalNovelsAndCollectionsAreMergedToTheServer() throws Exception {
        // A local bookmark whose upload flag is false is merged on login.
        CollectionBean page = new CollectionBean();
        page.setTitle("收藏的网页");
        page.setUrl("https://www.example.com/saved");
        page.setIsUpload("false");
        LocalDataSource.getInstance().save(page);
        // Of the two local novels, only this one, which differs in its third constructor argument,
        // is expected on the server.
        LocalDataSource.getInstance().save(new Fiction("待上传的小说", "https://novel.example/book/1", true, false));
        LocalDataSource.getInstance().save(new Fiction("本地小说", "https://novel.example/book/2", false, false));

        open(MainActivity.class);
        logIn(phonePanel(open(LoginActivity.class)));
        // Each table is expected to hold exactly one row, so the second novel must not be sent.
        await(() -> table("collections").size() == 1 && table("novels").size() == 1);
        assertEquals("https://www.example.com/saved", row("collections", "url"));
        assertEquals("https://novel.example/book/1", row("novels", "url"));
        assertEquals("待上传的小说", row("novels", "title"));
        await(() -> FreshApp.requests("stats-api.example/api/user/CollectList") > 0); // then kept locally
        // After the merge, the local bookmark's upload flag is set to "true".
        await(() -> "true".equals(LocalDataSource.getInstance().queryAll(CollectionBean.class).get(0).getIsUpload()));
    }

    @Test
    public void loginIfNeedOpensLoginOnlyWhenLoggedOut() throws Exception {
        MineActivity mine = open(MineActivity.class);
        // item_1 and the avatar both need a login, so while logged out each of them opens
        // LoginActivity.
        mine.findViewById(R.id.item_1).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(mine));
        mine.findViewById(R.id.iv_author).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(mine));
        mine.findViewById(R.id.item_5).performClick(); // the FAQ needs no login
        assertEquals(com.misaren.explorer.activity.general.TomatoWebViewActivity.class.getName(), nextScreen(mine));
    }
}
