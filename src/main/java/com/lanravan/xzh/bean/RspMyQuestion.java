/*
 * Holds a flag, a message and a list of ListBean records, each with an int ASKID, the ASKCONTENT
 * and ASKTIME strings and an int ASKSTATE. Every accessor is a direct read or write of one field.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspMyQuestion {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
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

    public static class ListBean {
        private int ASKID;
        private String ASKCONTENT;
        /**
         * Kept as a String, so no date parsing or format check happens here. Any ordering or
         * comparison by time must be done by the caller.
         */
        private String ASKTIME;
        /**
         * Plain int with no allowed range enforced; unset, it reads 0.
         */
        private int ASKSTATE;

        public int getASKID() {
            return ASKID;
        }

        public void setASKID(int ASKID) {
            this.ASKID = ASKID;
        }

        public String getASKCONTENT() {
            return ASKCONTENT;
        }

        public void setASKCONTENT(String ASKCONTENT) {
            this.ASKCONTENT = ASKCONTENT;
        }

        public String getASKTIME() {
            return ASKTIME;
        }

        public void setASKTIME(String ASKTIME) {
            this.ASKTIME = ASKTIME;
        }

        public int getASKSTATE() {
            return ASKSTATE;
        }

        public void setASKSTATE(int ASKSTATE) {
            this.ASKSTATE = ASKSTATE;
        }
    }
}
