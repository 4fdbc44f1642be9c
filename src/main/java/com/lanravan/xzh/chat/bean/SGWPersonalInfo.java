package com.lanravan.xzh.chat.bean;

/**
 * Changed profile fields of the current user. Serialised with Gson, so only the fields that were
 * set are sent; the names are both the request keys and the UserInfo column names.
 */
public class SGWPersonalInfo {

    private String address;

    private String signName;

    private String telephone;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
