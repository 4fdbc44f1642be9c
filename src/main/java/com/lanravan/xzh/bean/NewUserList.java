package com.lanravan.xzh.bean;

import java.util.List;

/**
 * Reply of examineAndVerify: the pending registrations in "rows".
 */
public class NewUserList {

    private List<NewUser> rows;

    public List<NewUser> getRows() {
        return rows;
    }

    /**
     * A company of the organisation picker (getOrg); position is the audit row it was picked for
     * and is set locally, not by the server.
     */
    public static class OrgList {

        private int orgId;
        private String orgName;
        private int position;

        public int getOrgId() {
            return orgId;
        }

        public String getOrgName() {
            return orgName;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * A pending user; equalsName holds the company picked on this device.
     */
    public static class NewUser {

        private String id;
        private String realName;
        private String mobile;
        private String orgName;
        private String positionName;
        private OrgList orgList;
        private String equalsName;

        public String getId() {
            return id;
        }

        public String getRealName() {
            return realName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getPositionName() {
            return positionName;
        }

        public OrgList getOrgList() {
            return orgList;
        }

        public String getEqualsName() {
            return equalsName;
        }

        public void setEqualsName(String equalsName) {
            this.equalsName = equalsName;
        }
    }
}
