/*
 * Callback interface that receives a GroupChat together with a Smack Message.
 */
package com.lanravan.xzh.chat.apiex;

import org.jivesoftware.smack.packet.Message;

public interface GroupChatMessageListenerEx {
	
	void processMessage(GroupChat chat, Message message);

}
