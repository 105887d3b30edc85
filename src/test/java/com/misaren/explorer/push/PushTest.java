/*
 * Robolectric tests of the app's push handling. deliver() builds a MiPushMessage with a fixed
 * title, description, content and extras, then broadcasts it to the app the way the push SDK hands
 * a message to its receiver. Each test then reads the result from the shadow NotificationManager
 * or from the next started activity. With passThrough 1 the tests find a posted notification whose
 * content intent holds a back stack: the main screen first, the post screen second. With
 * passThrough 0 they expect the post screen to be started directly.
 */
package com.misaren.explorer.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.event.LoginEvent;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.StorageHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Re-read in setUp for each test; broadcasts, preferences and system services all go through
     * it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The tests read notifications().get(0) as the message they just sent, so they rely on
        // starting with no notifications posted.
        FreshApp.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Sends what the push SDK hands the app's receiver for one message. */
    private void deliver(String type, int passThrough) throws InterruptedException {
        // The default post id "3" matches the number in the article URL and the 3 asserted for
        // extra_is_pid.
        deliver(type, passThrough, "3");
    }

    /**
     * pid may be null; the url test uses that to check the fallback value of extra_is_pid.
     */
    private void deliver(String type, int passThrough, String pid) throws InterruptedException {
        MiPushMessage message = new MiPushMessage();
        message.setTitle("推送标题");
        message.setDescription("推送描述");
        message.setContent("http://stats-api.example/article/3.html");
        // The tests pass 1 when they expect a notification to be posted and 0 when they expect the
        // article screen to open straight away.
        message.setPassThrough(passThrough);
        message.setNotifyId(7);
        Map<String, String> extra = new HashMap<>();
        extra.put("extra_type", type);
        extra.put("extra_url", "http://stats-api.example/article/3.html");
        extra.put("extra_pid", pid);
        extra.put("extra_img_url", "http://stats-api.example/static/icon/3.png");
        extra.put("extra_video_path", "http://stats-api.example/files/v3.mp4");
        message.setExtra(extra);
        // setPackage limits delivery to this app's receivers, and EXTRA_MESSAGE carries the
        // message object under the key the SDK receiver reads.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        // Host.idle runs before any assertion, so callers can inspect notifications and started
        // activities as soon as deliver returns.
        Host.idle(100);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void registeredAtStartAndAliasSetOnLogin() {
        // Push registration at app start is checked only through the "mipush" shared preferences,
        // where app_id must already be set before the test does anything.
        assertEquals("YOUR_MI_APP_ID", app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("app_id", null));
        UserInfoDetail user = new UserInfoDetail();
        user.setId(10001);
        // The user is saved before the LoginEvent is posted. The alias then comes out as the id in
        // text form, so 10001 becomes "10001".
        StorageHelper.saveUserMsg(user);
        RxBus.post(new LoginEvent(user));
        assertEquals("10001", app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void videoMessageNotificationOpensThePostOverMain() throws Exception {
        deliver("video", 1);
        // The content intent wraps an array of intents. Index 0 is MainActivity, so pressing back
        // on the post returns to the main screen instead of leaving the app.
        Intent[] intents = shadowOf(notifications().get(0).contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), intents[0].getComponent().getClassName());
        Intent post = intents[1];
        assertEquals(WebViewCommentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("http://stats-api.example/article/3.html", post.getStringExtra("extra_url"));
        // The text extra_pid "3" arrives as the int 3. The default of 0 in getIntExtra lets a
        // missing extra be told apart from a real id.
        assertEquals(3, post.getIntExtra("extra_is_pid", 0));
        assertTrue(post.getBooleanExtra("extra_hasVideo", false));
    }

    @Test
    public void articleCarriesNoVideoAndOtherTypesGetAPlainNotification() throws Exception {
        deliver("article", 1);
        Intent post = shadowOf(notifications().get(0).contentIntent).getSavedIntents()[1];
        assertEquals(false, post.getBooleanExtra("extra_hasVideo", false));

        // A second delivery adds a second notification, so there are 2 in total. Only the "other"
        // type should lack a content intent, which the count of 1 below proves.
        deliver("other", 1);
        assertEquals(2, notifications().size());
        int plain = 0;
        for (Notification notification : notifications()) {
            plain += notification.contentIntent == null ? 1 : 0;
        }
        assertEquals(1, plain);
    }

    @Test
    public void urlMessageWithoutAPostIdStillOpensItsPage() throws Exception {
        deliver("url", 1, null);
        Intent post = shadowOf(notifications().get(0).contentIntent).getSavedIntents()[1];
        assertEquals("http://stats-api.example/article/3.html", post.getStringExtra("extra_url"));
        // A null pid comes through as -1. The default of 0 would show up if the extra were missing
        // altogether.
        assertEquals(-1, post.getIntExtra("extra_is_pid", 0));
    }

    @Test
    public void clickedNotificationOpensTheArticle() throws Exception {
        deliver("article", 0);
        // A passThrough 0 message starts the post screen directly. It is started from a receiver,
        // which is not an Activity context, so the intent must carry FLAG_ACTIVITY_NEW_TASK; the
        // check below tests for it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://stats-api.example/article/3.html", next.getStringExtra("extra_url"));
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
