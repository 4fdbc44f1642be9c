/*
 * Holds a response with a RETURN_FLAG, a RETURN_MESSAGE2 and a list of per-entry counts and states
 * keyed by HDSLID. Field names are uppercase and match the response keys exactly. Renaming a field
 * changes the key that any name-based mapper looks for.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspAActivityInfo {

    /**
     * Kept as a raw string. No value of it is checked or interpreted in this class.
     */
    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Null until it is set, so code that walks it must handle null as well as an empty list.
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
     * One row. Its counts are primitive ints, so a count missing from the response reads as 0, not
     * null. The HDSLSTATE, CHEACKINSTATE and HDSLTITLE strings stay null when missing.
     */
    public static class ListBean {

        private int ACTUALCOUNT;
        private String HDSLSTATE;
        private int CHEACKINCOUNT;
        private int ISFZR;
        private int HDSLID;
        private int PLANCOUNT;
        private String HDSLTITLE;
        private String CHEACKINSTATE;
        private int APPLYCOUNT;
        private int EVALUATECOUNT;

        public int getACTUALCOUNT() {
            return ACTUALCOUNT;
        }

        public void setACTUALCOUNT(int ACTUALCOUNT) {
            this.ACTUALCOUNT = ACTUALCOUNT;
        }

        public String getHDSLSTATE() {
            return HDSLSTATE;
        }

        public void setHDSLSTATE(String HDSLSTATE) {
            this.HDSLSTATE = HDSLSTATE;
        }

        public int getCHEACKINCOUNT() {
            return CHEACKINCOUNT;
        }

        public void setCHEACKINCOUNT(int CHEACKINCOUNT) {
            this.CHEACKINCOUNT = CHEACKINCOUNT;
        }

        public int getISFZR() {
            return ISFZR;
        }

        public void setISFZR(int ISFZR) {
            this.ISFZR = ISFZR;
        }

        public int getHDSLID() {
            return HDSLID;
        }

        public void setHDSLID(int HDSLID) {
            this.HDSLID = HDSLID;
        }

        public int getPLANCOUNT() {
            return PLANCOUNT;
        }

        public void setPLANCOUNT(int PLANCOUNT) {
            this.PLANCOUNT = PLANCOUNT;
        }

        public String getHDSLTITLE() {
            return HDSLTITLE;
        }

        public void setHDSLTITLE(String HDSLTITLE) {
            this.HDSLTITLE = HDSLTITLE;
        }

        public String getCHEACKINSTATE() {
            return CHEACKINSTATE;
        }

        public void setCHEACKINSTATE(String CHEACKINSTATE) {
            this.CHEACKINSTATE = CHEACKINSTATE;
        }

        public int getAPPLYCOUNT() {
            return APPLYCOUNT;
        }

        public void setAPPLYCOUNT(int APPLYCOUNT) {
            this.APPLYCOUNT = APPLYCOUNT;
        }

        public int getEVALUATECOUNT() {
            return EVALUATECOUNT;
        }

        public void setEVALUATECOUNT(int EVALUATECOUNT) {
            this.EVALUATECOUNT = EVALUATECOUNT;
        }
    }
}
