/* Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushCommandMessage): the result of a client command
 * ("register", "set-alias", ...), carried as a Serializable intent extra to PushMessageReceiver. The app reads none
 * of its fields; the command name decides which callback gets it. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String command;

    public String getCommand() { return command; }

    public void setCommand(String command) { this.command = command; }
}
