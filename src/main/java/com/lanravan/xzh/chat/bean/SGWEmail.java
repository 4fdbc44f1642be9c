/*
 * Mail account settings: the sending and receiving servers, a synchronization flag, account and
 * password, all stored as strings with no checks.
 */
package com.lanravan.xzh.chat.bean;

public class SGWEmail {

    private String sendingServer;

    private String acceptServer;

    /**
     * Held as a String rather than a boolean, and no allowed values are enforced here.
     */
    private String isSynchronization;

    private String account;

    private String password;

    public String getSendingServer() {
        return sendingServer;
    }

    public void setSendingServer(String sendingServer) {
        this.sendingServer = sendingServer;
    }

    public String getAcceptServer() {
        return acceptServer;
    }

    public void setAcceptServer(String acceptServer) {
        this.acceptServer = acceptServer;
    }

    public String getIsSynchronization() {
        return isSynchronization;
    }

    public void setIsSynchronization(String isSynchronization) {
        this.isSynchronization = isSynchronization;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
