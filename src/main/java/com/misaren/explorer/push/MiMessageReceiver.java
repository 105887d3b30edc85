/*
 * Receives Mi Push SDK callbacks and turns pass-through messages into local notifications. For a
 * pass-through message whose extra_type is video, article or url, it builds a
 * WebViewCommentActivity intent from the message extras (adding a PostsBean for video). It puts
 * that intent behind a MainActivity intent in one PendingIntent; any other type gets a plain
 * notification. A click on an SDK-shown, non-pass-through notification opens the message content
 * as a URL in WebViewCommentActivity. The register, command and arrival callbacks only call the
 * superclass and log.
 */
package com.misaren.explorer.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.NotificationUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机厂商的消息接收
 */
public class MiMessageReceiver extends PushMessageReceiver {

    private static final String TAG = LogHelper.makeLogTag(MiMessageReceiver.class);

    /**
     * 注册时的回调
     */
    @Override
    public void onReceiveRegisterResult(Context context,
                                        MiPushCommandMessage commandMessage) {
        // Registration and command results go straight to the SDK base class with no handling of
        // their own.
        super.onReceiveRegisterResult(context, commandMessage);
    }

    /**
     * 命令执行结果的回调
     */
    @Override
    public void onCommandResult(Context context,
                                MiPushCommandMessage message) {
        super.onCommandResult(context, message);

    }

    /**
     * 用来接收服务器发送的透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context,
                                            MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        // The extras are a string map filled by the server; an absent extra_type gives null, which
        // matches none of the three types and falls to the plain notification.
        String type = message.getExtra().get("extra_type");

        LogHelper.i(TAG, "用来接收服务器发送的透传消息-" + message.getNotifyId()
                + "---content" + message.getContent() + "---type="
                + type);
        if ("video".equals(type) || "article".equals(type) || "url".equals(type)) {

            LogHelper.i("onReceivePassThroughMessage", message.getExtra().get("extra_url"));
            LogHelper.i("onReceivePassThroughMessage", message.getExtra().get("extra_pid"));
            Intent intent_url = new Intent(context, WebViewCommentActivity.class);
            // SINGLE_TOP lets a WebViewCommentActivity already on top take the new intent instead
            // of stacking a second copy.
            intent_url.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent_url.putExtra("extra_url", message.getExtra().get("extra_url"));
            // The server's extra_img_url is passed on under the key extra_image_url; the two names
            // differ.
            intent_url.putExtra("extra_image_url", message.getExtra().get("extra_img_url"));
            // extra_pid holds the post id as a decimal integer string; a missing or non-numeric one
            // gives -1, the post screen's own default. The same value goes out as the intent's pid
            // and as the bean id.
            int pid = -1;
            try {
                pid = Integer.parseInt(message.getExtra().get("extra_pid"));
            } catch (NumberFormatException ignored) {
            }
            intent_url.putExtra("extra_is_pid", pid);
            intent_url.putExtra("extra_is_headlines", true);
            intent_url.putExtra("extra_is_description", message.getDescription());
            String videoPath = message.getExtra().get("extra_video_path");
            LogHelper.i("onReceivePassThroughMessage", videoPath);
            // Only video messages carry extra_hasVideo and a full PostsBean; article and url
            // messages go with the URL, image, pid and description extras alone.
            if ("video".equals(type)) {
                intent_url.putExtra("extra_hasVideo", true);
                PostsBean bean = new PostsBean();
                bean.setAbstractX(message.getDescription());
                bean.setVideo_path(videoPath);
                List<String> images = new ArrayList<>();
                // The one-item image list holds the push image URL, which is also reused as the
                // media avatar.
                images.add(message.getExtra().get("extra_img_url"));
                bean.setImages(images);
                bean.setTitle(message.getTitle());
                bean.setTypeName(Constants.RECOMMENDED_ARTICLE);
                bean.setMedia_avatar(message.getExtra().get("extra_img_url"));
                bean.setId(pid);
                bean.setUrl(message.getExtra().get("extra_url"));
                intent_url.putExtra("extra_PostBean", bean);
            }

            //建一个虚拟返回启动栈逻辑，点击返回键时先回到主界面，再回前一个界面
            Intent intent_main = new Intent(context, MainActivity.class);
            intent_main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Intent[] intents = {intent_main, intent_url};
            // The notify id is the request code, so messages with different notify ids get
            // separate PendingIntents, while a repeated id with FLAG_UPDATE_CURRENT replaces the
            // earlier intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivities(context, message.getNotifyId(), intents, PendingIntent.FLAG_UPDATE_CURRENT);
            new NotificationUtils(context).sendNotificationPendingIntent(message.getTitle(), message.getDescription(), pendingIntent);
        } else {
            // Any other or missing type gets a title-and-description notification, with no extras
            // passed on.
            new NotificationUtils(context).sendNotification(message.getTitle(), message.getDescription());
        }
    }

    /**
     * 用来接收服务器向客户端发送的通知消息，该回调方法会在用户手动点击通知后触发
     */
    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {

        LogHelper.i("消息内容", "url=" + message.getExtra().get("extra_url") +
                "image_url=" + message.getExtra().get("extra_img_url") +
                "type=" + message.getExtra().get("extra_type"));
        super.onNotificationMessageClicked(context, message);
        LogHelper.i(TAG,
                "用户点击通知栏时触发-" + message.getAlias() + "---"
                        + message.getContent());

        // A getPassThrough() of 0 marks a notification message shown by the SDK, so its content is
        // used as the URL and its description as the title.
        if (message.getPassThrough() == 0) {
            String url = message.getContent();
            String title = message.getDescription();
            WebViewCommentActivity.start(context,
                    url,
                    title, true, true);
        }
    }

    /**
     * 用来接收服务器向客户端发送的通知消息，该回调方法是在通知消息到达客户端时触发。
     */
    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage message) {
        // Only logs the arrival after the superclass call; nothing is shown or stored here.
        super.onNotificationMessageArrived(context, message);
        LogHelper.i("消息内容", "url=" + message.getExtra().get("extra_url") +
                "image_url=" + message.getExtra().get("extra_img_url") +
                "type=" + message.getExtra().get("extra_type"));

        LogHelper.i(TAG,
                "消息到达客户端时触发" + message.getAlias() + "--- "
                        + "content=" + message.getContent() + "--- " + "type="
                        + message.getPassThrough() + "getDescription===" +
                        message.getDescription() + "title===" + message.getTitle() +
                        "msgType====" + message.getMessageType());
    }
}
