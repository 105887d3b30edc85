/* Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushMessage): one pushed message, carried as a
 * Serializable intent extra to PushMessageReceiver. passThrough is 1 for a pass-through (data) message and 0 for a
 * notification message. Setters let a driver build one. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int messageType;
    private String content;
    private String alias;
    private String title;
    private String description;
    private int passThrough;
    private int notifyId;
    private HashMap<String, String> extra = new HashMap<>();

    public int getMessageType() { return messageType; }

    public void setMessageType(int messageType) { this.messageType = messageType; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getAlias() { return alias; }

    public void setAlias(String alias) { this.alias = alias; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public int getPassThrough() { return passThrough; }

    public void setPassThrough(int passThrough) { this.passThrough = passThrough; }

    public int getNotifyId() { return notifyId; }

    public void setNotifyId(int notifyId) { this.notifyId = notifyId; }

    public Map<String, String> getExtra() { return extra; }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra != null ? new HashMap<>(extra) : new HashMap<String, String>();
    }
}
