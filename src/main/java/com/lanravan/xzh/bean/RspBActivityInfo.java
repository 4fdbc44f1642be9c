/*
 * Holds a response with a status flag, a message and a list of rows keyed by HDSLID. Each row has
 * HDSLID, PLANCOUNT, HDSLTITLE, APPLYCOUNT and EVALUATECOUNT, the same as RspAActivityInfo's rows.
 * In place of that class's ACTUALCOUNT and check-in fields it has ACTUALAPPLYCOUNT and
 * ACTUALGETCOUNT, and it has no state strings.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspBActivityInfo {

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

    /**
     * All counts are primitive ints, so a missing key reads as 0. Only HDSLTITLE can be null.
     */
    public static class ListBean {

        private int ACTUALAPPLYCOUNT;
        private int ACTUALGETCOUNT;
        private int HDSLID;
        private int PLANCOUNT;
        private String HDSLTITLE;
        private int APPLYCOUNT;
        private int EVALUATECOUNT;

        public int getACTUALAPPLYCOUNT() {
            return ACTUALAPPLYCOUNT;
        }

        public void setACTUALAPPLYCOUNT(int ACTUALAPPLYCOUNT) {
            this.ACTUALAPPLYCOUNT = ACTUALAPPLYCOUNT;
        }

        public int getACTUALGETCOUNT() {
            return ACTUALGETCOUNT;
        }

        public void setACTUALGETCOUNT(int ACTUALGETCOUNT) {
            this.ACTUALGETCOUNT = ACTUALGETCOUNT;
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
