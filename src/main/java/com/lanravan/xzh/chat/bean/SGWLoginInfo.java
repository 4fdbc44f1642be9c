/*
 * Holds one user's login reply: result code, ids and tokens, profile and contact fields, several
 * flag strings, update details, bound mail settings and, in ServerInfo, the server addresses. The
 * fields are private and filled by reflection, so most expose only getters. Setters exist just for
 * the three phone numbers, email, telephone, address, signature and isOpenOwnerPrivate. Code and
 * flag values stay strings exactly as received, and this class does not interpret any of them.
 */
package com.lanravan.xzh.chat.bean;

/**
 * Reply of the login interface, parsed with SGWJSONUtil (Gson): field names are the JSON keys.
 * The bean is also cached re-serialised as the login JSON.
 */
public class SGWLoginInfo {

    /**
     * Addresses (host[:port][/context], no scheme) of the servers the later calls go to.
     */
    public static class ServerInfo {

        /**
         * The four addresses are read from the nested serverInfo object of the reply by the same
         * field-name rule as the outer fields.
         */
        private String webServer;

        private String fileServer;

        private String publicServer;

        private String docServer;

        public String getWebServer() {
            return webServer;
        }

        public String getFileServer() {
            return fileServer;
        }

        public String getPublicServer() {
            return publicServer;
        }

        public String getDocServer() {
            return docServer;
        }
    }

    /**
     * Kept as the raw string from the reply; nothing here checks it, so callers decide which
     * values count as success.
     */
    private String resultCode;

    private String userId;

    private String userJid;

    private String token;

    private String imToken;

    private String name;

    private String companyId;

    private String department;

    private String positionName;

    private String mobilephone1;

    private String mobilephone2;

    private String mobilephone3;

    private String email;

    private String telephone;

    private String address;

    private String signName;

    /**
     * Like the other flag fields this is a String, so the JSON value is kept as text and never
     * converted to a boolean here.
     */
    private String isOwner;

    private String isOpenOwnerPrivate;

    private String isForceViewPrivate;

    private String isInitialPwd;

    private String updateFlag;

    private String updateDesc;

    private String updateVersion;

    /**
     * This spelling is the JSON key. Renaming the field would leave it null after parsing and
     * would change the key in the re-serialised JSON.
     */
    private String updatePakageUrl;

    private String bundEmail;

    private String bundEmailPopSvr;

    private String bundEmailSmtpSvr;

    /**
     * Left null when the reply has no serverInfo object, so the result of getServerInfo must be
     * checked before any address is read.
     */
    private ServerInfo serverInfo;

    public String getResultCode() {
        return resultCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserJid() {
        return userJid;
    }

    public String getToken() {
        return token;
    }

    public String getImToken() {
        return imToken;
    }

    public String getName() {
        return name;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDepartment() {
        return department;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getMobilephone1() {
        return mobilephone1;
    }

    /**
     * This setter, like the other setters, only assigns its field. The changed value is part of
     * the bean from then on, including whenever the bean is serialised to JSON.
     */
    public void setMobilephone1(String mobilephone1) {
        this.mobilephone1 = mobilephone1;
    }

    public String getMobilephone2() {
        return mobilephone2;
    }

    public void setMobilephone2(String mobilephone2) {
        this.mobilephone2 = mobilephone2;
    }

    public String getMobilephone3() {
        return mobilephone3;
    }

    public void setMobilephone3(String mobilephone3) {
        this.mobilephone3 = mobilephone3;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getIsOwner() {
        return isOwner;
    }

    public String getIsOpenOwnerPrivate() {
        return isOpenOwnerPrivate;
    }

    public void setIsOpenOwnerPrivate(String isOpenOwnerPrivate) {
        this.isOpenOwnerPrivate = isOpenOwnerPrivate;
    }

    public String getIsForceViewPrivate() {
        return isForceViewPrivate;
    }

    public String getIsInitialPwd() {
        return isInitialPwd;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getUpdatePakageUrl() {
        return updatePakageUrl;
    }

    public String getBundEmail() {
        return bundEmail;
    }

    public String getBundEmailPopSvr() {
        return bundEmailPopSvr;
    }

    public String getBundEmailSmtpSvr() {
        return bundEmailSmtpSvr;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }
}
