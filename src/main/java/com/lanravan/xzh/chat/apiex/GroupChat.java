package com.lanravan.xzh.chat.apiex;

/**
 * A group chat (IM discussion) held in memory by SGWGroupChatManager: room id, name, owner and
 * the listener for its messages.
 */
public class GroupChat {

    private final String roomJid;

    private final String name;

    private final String owner;

    private GroupChatMessageListenerEx messageListener;

    public GroupChat(String roomJid, String name, String owner) {
        this.roomJid = roomJid;
        this.name = name;
        this.owner = owner;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public void setMessageListener(GroupChatMessageListenerEx listener) {
        this.messageListener = listener;
    }

    public void removeMessageListener() {
        this.messageListener = null;
    }
}
