// Stands in for the Rong IM SDK (io.rong.imlib.model.Conversation).
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE, DISCUSSION, SYSTEM
    }
}
