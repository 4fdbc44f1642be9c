package com.lanravan.xzh.bean;

/**
 * A reservation voucher as sent back by sendSMSCode_BActivity (SMSresult entries): the phone of
 * the person and the voucher number it received.
 */
public class VerCode {

    private String PHONE;
    private String PZH;

    public String getPHONE() {
        return PHONE;
    }

    public String getPZH() {
        return PZH;
    }
}
