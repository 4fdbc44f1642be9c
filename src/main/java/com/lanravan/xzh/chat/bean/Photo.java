/*
 * Serializable bean that links a picture path and name to a loan ID and a creation time. All four
 * are strings, stored without checks.
 */
package com.lanravan.xzh.chat.bean;

import java.io.Serializable;

public class Photo implements Serializable {

    /**
     * Fixed so that previously serialized Photo objects still deserialize after edits to the
     * class.
     */
    private static final long serialVersionUID = -5109660550004694084L;

    private String picturePath;

    private String picturename;

    private String loanID;

    private String creatTime;

    public String getLoanID() {
        return loanID;
    }

    public void setLoanID(String loanID) {
        this.loanID = loanID;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPicturename() {
        return picturename;
    }

    public void setPicturename(String picturename) {
        this.picturename = picturename;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }
}
