/*
 * Plain data holder for one YYRESULT record: seven String fields set by the full constructor, a
 * PZH string set only through its setter, and a focus flag. No method checks or converts values,
 * and toString lists every field, which suits logging.
 */
package com.lanravan.xzh.bean;

public class YYRESULT {
    private String NAME;
    private String SEX;
    private String PHONE;
    private String IDCARD;
    private String ROOMTYPECODE;
    private String RESTIME;
    private String ISSELFPAY;
    private String PZH;
    /**
     * focus is in neither constructor, so it starts false and changes only through setFocus.
     */
    private boolean focus;

    /**
     * The no-arg constructor leaves every String field null.
     */
    public YYRESULT() {
    }
    /**
     * Sets the seven String fields only; PZH stays null and focus stays false until their setters
     * run.
     */
    public YYRESULT(String NAME, String SEX, String PHONE, String IDCARD, String ROOMTYPECODE, String RESTIME, String ISSELFPAY) {
        this.NAME = NAME;
        this.SEX = SEX;
        this.PHONE = PHONE;
        this.IDCARD = IDCARD;
        this.ROOMTYPECODE = ROOMTYPECODE;
        this.RESTIME = RESTIME;
        this.ISSELFPAY = ISSELFPAY;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getSEX() {
        return SEX;
    }

    public void setSEX(String SEX) {
        this.SEX = SEX;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getIDCARD() {
        return IDCARD;
    }

    public void setIDCARD(String IDCARD) {
        this.IDCARD = IDCARD;
    }

    public String getRESTIME() {
        return RESTIME;
    }

    public void setRESTIME(String RESTIME) {
        this.RESTIME = RESTIME;
    }

    public String getROOMTYPECODE() {
        return ROOMTYPECODE;
    }

    public void setROOMTYPECODE(String ROOMTYPECODE) {
        this.ROOMTYPECODE = ROOMTYPECODE;
    }

    public String getISSELFPAY() {
        return ISSELFPAY;
    }

    public void setISSELFPAY(String ISSELFPAY) {
        this.ISSELFPAY = ISSELFPAY;
    }

    public String getPZH() {
        return PZH;
    }

    public void setPZH(String PZH) {
        this.PZH = PZH;
    }

    @Override
    public String toString() {
        // A null field prints as the text null rather than throwing, because string concatenation
        // converts null.
        return "YYRESULT{" +
                "NAME='" + NAME + '\'' +
                ", SEX='" + SEX + '\'' +
                ", PHONE='" + PHONE + '\'' +
                ", IDCARD='" + IDCARD + '\'' +
                ", ROOMTYPECODE='" + ROOMTYPECODE + '\'' +
                ", RESTIME='" + RESTIME + '\'' +
                ", ISSELFPAY=" + ISSELFPAY +
                ", PZH='" + PZH + '\'' +
                ", focus=" + focus +
                '}';
    }
}
