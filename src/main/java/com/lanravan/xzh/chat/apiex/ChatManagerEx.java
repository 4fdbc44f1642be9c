package com.lanravan.xzh.chat.apiex;

/**
 * Creates one-to-one chats.
 */
public class ChatManagerEx {

    /**
     * Creates a chat with the given participant; the listener may be null.
     */
    public ChatEx createChat(String userJid, MessageListenerEx listener) {
        ChatEx chat = new ChatEx(userJid);
        chat.addMessageListener(listener);
        return chat;
    }
}
