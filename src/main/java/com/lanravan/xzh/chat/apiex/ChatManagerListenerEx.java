package com.lanravan.xzh.chat.apiex;

/**
 * Listener for chat creation events on the extended chat type, fired for chats started locally or
 * remotely.
 */
public interface ChatManagerListenerEx {
	
	/**
     * Fires when the chat manager detects a new chat has been created. The new
     * chat may have been initiated by the local user or by the remote user.
     *
     * @param chat the chat that was created.
     * @param createdLocally true if the chat was created by the local user and
     *        false if it was created by the remote user.
     */
    void chatCreated(ChatEx chat, boolean createdLocally);

}
