// Stands in for the Rong IM SDK push (io.rong.push.notification.PushNotificationMessage).
package io.rong.push.notification;

import java.io.Serializable;

import io.rong.push.RongPushClient;

/**
 * This stub is Serializable and travels in the push Intent as a Serializable extra, whereas the
 * Rong SDK's PushNotificationMessage is Parcelable.
 */
public class PushNotificationMessage implements Serializable {

    private RongPushClient.ConversationType conversationType;
    private String senderId;
    private String targetId;
    private long receivedTime;
    private String objectName;
    private String pushContent;
    private String pushId;

    public PushNotificationMessage(RongPushClient.ConversationType conversationType, String senderId, String targetId,
                                   long receivedTime, String objectName, String pushContent, String pushId) {
        this.conversationType = conversationType;
        this.senderId = senderId;
        this.targetId = targetId;
        this.receivedTime = receivedTime;
        this.objectName = objectName;
        this.pushContent = pushContent;
        this.pushId = pushId;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getTargetId() {
        return targetId;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public String getObjectName() {
        return objectName;
    }

    /** "<sender>:<text>". */
    public String getPushContent() {
        return pushContent;
    }

    public String getPushId() {
        return pushId;
    }
}
