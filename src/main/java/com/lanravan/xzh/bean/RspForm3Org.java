/*
 * Holds two status strings and a list of entries, each entry carrying two strings and an int. It
 * has no logic of its own: every setter just stores its argument and every getter hands back the
 * stored value unchanged.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspForm3Org {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Stays null until setList is called. getList returns this same list object, so a caller that
     * adds to or clears it changes what this holder reports.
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

        private String ORGNAME;
        private String ORGID;
        /**
         * A primitive int, so an entry whose setter was never called reads 0, the same as one
         * explicitly set to 0.
         */
        private int DEFAULTORG;

        public String getORGNAME() {
            return ORGNAME;
        }

        public void setORGNAME(String ORGNAME) {
            this.ORGNAME = ORGNAME;
        }

        public String getORGID() {
            return ORGID;
        }

        public void setORGID(String ORGID) {
            this.ORGID = ORGID;
        }

        public int getDEFAULTORG() {
            return DEFAULTORG;
        }

        public void setDEFAULTORG(int DEFAULTORG) {
            this.DEFAULTORG = DEFAULTORG;
        }
    }
}
