package com.lanravan.xzh.chat.apiex;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A one-to-one chat with one participant (user id / JID). Messages travel through the IM SDK;
 * this object keeps the participant and the listeners registered for the chat.
 */
public class ChatEx {

    private final String participant;

    private final Set<MessageListenerEx> listeners = new CopyOnWriteArraySet<MessageListenerEx>();

    public ChatEx(String participant) {
        this.participant = participant;
    }

    public String getParticipant() {
        return participant;
    }

    public void addMessageListener(MessageListenerEx listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Closes the chat: its listeners are dropped.
     */
    public void close() {
        listeners.clear();
    }
}
