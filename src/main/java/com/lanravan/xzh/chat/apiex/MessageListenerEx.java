/*
 * Callback interface that passes a ChatEx together with a Smack Message to implementers.
 */
package com.lanravan.xzh.chat.apiex;

import org.jivesoftware.smack.packet.Message;

public interface MessageListenerEx {

    void processMessage(ChatEx chat, Message message);
}
