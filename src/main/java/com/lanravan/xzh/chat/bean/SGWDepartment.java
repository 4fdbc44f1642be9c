package com.lanravan.xzh.chat.bean;

/**
 * One department of the organisation tree; top-level departments have parentId "0". Field names
 * are the column names of the Department table of SGWChatDB.
 */
public class SGWDepartment {

    private String orgId;

    private String orgName;

    private String parentId;

    private String sortId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }
}
