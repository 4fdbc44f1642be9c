// Stands in for the Rong IM SDK push client (io.rong.push.RongPushClient).
package io.rong.push;

public class RongPushClient {

    public enum ConversationType {
        PRIVATE, DISCUSSION, SYSTEM
    }
}
