/*
 * Summary of one conversation for listing: its chat type, the other party's jid, name, nickname
 * and portrait URL, a stick time, the unread count, the last message and its time, and a remind
 * flag. Plain bean with no logic; callers keep the fields consistent.
 */
package com.lanravan.xzh.chat.bean;

public class SGWConversation {

    private SGWMessage.ChatType chatType;

    private String receiptJid;

    private String receiptName;

    private String receiptPortraitUrl;

    /**
     * Stays 0 until setStickTime is called.
     */
    private long stickTime;

    private int unreadMessageCount;

    /**
     * Kept separately from lastMessageTime; setting one does not update the other.
     */
    private SGWMessage lastMessage;
    
    private String receiptNickName;
    
    private long lastMessageTime;


    /**
     * Null until setRemindFlg is called, so callers must handle null as well as OFF and ON.
     */
    private Remind remindFlg;

    public enum Remind {
    	OFF,
    	ON;
    }

    public SGWMessage.ChatType getChatType() {
        return chatType;
    }

    public void setChatType(SGWMessage.ChatType chatType) {
        this.chatType = chatType;
    }

    public String getReceiptJid() {
        return receiptJid;
    }

    public void setReceiptJid(String receiptJid) {
        this.receiptJid = receiptJid;
    }

    public String getReceiptName() {
        return receiptName;
    }

    public void setReceiptName(String receiptName) {
        this.receiptName = receiptName;
    }

    public String getReceiptPortraitUrl() {return receiptPortraitUrl;}

    public void setReceiptPortraitUrl(String receiptPortraitUrl) {this.receiptPortraitUrl = receiptPortraitUrl;}

    public long getStickTime() {
        return stickTime;
    }

    public void setStickTime(long stickTime) {
        this.stickTime = stickTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public SGWMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(SGWMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

	public String getReceiptNickName() {
		return receiptNickName;
	}

	public void setReceiptNickName(String receiptNickName) {
		this.receiptNickName = receiptNickName;
	}

	public long getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public Remind getRemindFlg() {
		return remindFlg;
	}

	public void setRemindFlg(Remind remindFlg) {
		this.remindFlg = remindFlg;
	}
}
