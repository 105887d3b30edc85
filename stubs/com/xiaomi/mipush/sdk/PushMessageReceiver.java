/* Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.PushMessageReceiver): the app's receiver base class.
 * onReceive dispatches the intents the SDK would send (this stand-in sends none by itself):
 *   ACTION_RECEIVE_MESSAGE + Serializable EXTRA_MESSAGE (MiPushMessage): passThrough == 1 -> onReceivePassThroughMessage,
 *     otherwise (a notification the user tapped) -> onNotificationMessageClicked;
 *   ACTION_MESSAGE_ARRIVED + EXTRA_MESSAGE -> onNotificationMessageArrived;
 *   ACTION_ERROR + Serializable EXTRA_COMMAND (MiPushCommandMessage): command "register" -> onReceiveRegisterResult,
 *     any other -> onCommandResult. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COMMAND = "command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE_MESSAGE.equals(action) || ACTION_MESSAGE_ARRIVED.equals(action)) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
            if (message == null) return;
            if (ACTION_MESSAGE_ARRIVED.equals(action)) onNotificationMessageArrived(context, message);
            else if (message.getPassThrough() == 1) onReceivePassThroughMessage(context, message);
            else onNotificationMessageClicked(context, message);
        } else if (ACTION_ERROR.equals(action)) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
            if (command == null) return;
            if ("register".equals(command.getCommand())) onReceiveRegisterResult(context, command);
            else onCommandResult(context, command);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
