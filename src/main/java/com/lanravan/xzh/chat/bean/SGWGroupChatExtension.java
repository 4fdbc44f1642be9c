package com.lanravan.xzh.chat.bean;

import java.util.List;

/**
 * Describes a group change (invite, quit, kick, rename, dissolve): who did it, whom it concerns and
 * the room names involved.
 */
public class SGWGroupChatExtension {

    private String from;

    private String to;

    private List<String> tos;

    private String roomName;

    private String oldRoomName;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public List<String> getTos() {
        return tos;
    }

    public void setTos(List<String> tos) {
        this.tos = tos;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getOldRoomName() {
        return oldRoomName;
    }

    public void setOldRoomName(String oldRoomName) {
        this.oldRoomName = oldRoomName;
    }
}
