/*
 * Holds a response made of a flag string, a message string and a list of ListBean records, each
 * record carrying a set of string and int fields. Every member is a field with a matching getter
 * and setter. Nothing is computed, checked or converted, so the object holds exactly what was last
 * set.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspMyActivityBean3 {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Stored as the caller's own list reference: setList keeps it and getList hands the same
     * object back, so changes made to that list elsewhere show through here. It stays null until
     * set.
     */
    private List<ListBean> list;

    public String getRETURN_FLAG() {
        return RETURN_FLAG;
    }

    public void setRETURN_FLAG(String RETURN_FLAG) {
        this.RETURN_FLAG = RETURN_FLAG;
    }

    public String getRETURN_MESSAGE2() {
        return RETURN_MESSAGE2;
    }

    public void setRETURN_MESSAGE2(String RETURN_MESSAGE2) {
        this.RETURN_MESSAGE2 = RETURN_MESSAGE2;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One record of the list. The int fields ISDOEVALU, ISCANEVALU and HDSLID read 0 until set,
     * while the String fields read null, so an int of 0 can't be told apart from a value that was
     * never set.
     */
    public static class ListBean {
        private String SEX;
        private String HDSLSTATE;
        private String PHONE;
        private int HDSLID;
        private String NAME;
        private int ISDOEVALU;
        private String HDSLTITLE;
        private String IDCARD;
        private int ISCANEVALU;

        public String getSEX() {
            return SEX;
        }

        public void setSEX(String SEX) {
            this.SEX = SEX;
        }

        public String getHDSLSTATE() {
            return HDSLSTATE;
        }

        public void setHDSLSTATE(String HDSLSTATE) {
            this.HDSLSTATE = HDSLSTATE;
        }

        public String getPHONE() {
            return PHONE;
        }

        public void setPHONE(String PHONE) {
            this.PHONE = PHONE;
        }

        public int getHDSLID() {
            return HDSLID;
        }

        public void setHDSLID(int HDSLID) {
            this.HDSLID = HDSLID;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public int getISDOEVALU() {
            return ISDOEVALU;
        }

        public void setISDOEVALU(int ISDOEVALU) {
            this.ISDOEVALU = ISDOEVALU;
        }

        public String getHDSLTITLE() {
            return HDSLTITLE;
        }

        public void setHDSLTITLE(String HDSLTITLE) {
            this.HDSLTITLE = HDSLTITLE;
        }

        public String getIDCARD() {
            return IDCARD;
        }

        public void setIDCARD(String IDCARD) {
            this.IDCARD = IDCARD;
        }

        public int getISCANEVALU() {
            return ISCANEVALU;
        }

        public void setISCANEVALU(int ISCANEVALU) {
            this.ISCANEVALU = ISCANEVALU;
        }
    }
}
