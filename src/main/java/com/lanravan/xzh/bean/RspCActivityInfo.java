/*
 * Carries a reply made of two status strings and a list of ListBean entries, each holding three
 * int values and one String HDSLTITLE. Every getter returns its field unchanged and every setter
 * stores its argument as given, with no checks or conversion.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspCActivityInfo {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Null until setList is called; the setter keeps the caller's list reference, so later changes
     * to that list show through getList.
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

    public static class ListBean {

        /**
         * int fields default to 0, so an entry whose value was never set reads the same as one set
         * to zero.
         */
        private int HDSLID;
        private int PLANCOUNT;
        private String HDSLTITLE;
        private int APPLYCOUNT;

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
    }
}
