/*
 * Plain holder for one group chat's jid, name, owner jid, head-picture URL, creation time and
 * member list, set and read only through its accessors.
 */
package com.lanravan.xzh.chat.bean;

import java.util.List;

/**
 * A group chat (IM discussion). Members are kept in the GroupMembers table, the other fields in
 * the GroupInfo table of SGWChatDB under the same names.
 */
public class SGWGroupChat {

    private String jid;

    private String name;

    private String ownerJid;

    private String groupChatHeadURL;

    /**
     * This is a primitive long, so a group whose creation time was never set reads as 0, not null.
     */
    private long groupCreateTime;

    private List<String> members;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerJid() {
        return ownerJid;
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    public String getGroupChatHeadURL() {
        return groupChatHeadURL;
    }

    public void setGroupChatHeadURL(String groupChatHeadURL) {
        this.groupChatHeadURL = groupChatHeadURL;
    }

    public long getGroupCreateTime() {
        return groupCreateTime;
    }

    public void setGroupCreateTime(long groupCreateTime) {
        this.groupCreateTime = groupCreateTime;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // up here too.
        this.members = members;
    }
}
