/*
 * Carries a reply with two status strings and four lists: an untyped list and three typed lists
 * named ZZBL, QYFC and FWQQ. The three typed lists hold separate nested classes that share the
 * same three fields: a String SERVETITLE, a String PROSTATE and an int SERVEID. Accessors read and
 * write each field directly, so any list a caller sets is the same object later returned.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspCoServerInfo {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Declared as List<?>, so elements read through getList are only known as Object, and setList
     * accepts a list of any element type; nothing but null can be added through this reference.
     */
    private List<?> list;
    private List<ZZBLBean> ZZBL;
    private List<QYFCBean> QYFC;
    private List<FWQQBean> FWQQ;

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

    public List<?> getList() {
        return list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    public List<ZZBLBean> getZZBL() {
        return ZZBL;
    }

    public void setZZBL(List<ZZBLBean> ZZBL) {
        this.ZZBL = ZZBL;
    }

    public List<QYFCBean> getQYFC() {
        return QYFC;
    }

    public void setQYFC(List<QYFCBean> QYFC) {
        this.QYFC = QYFC;
    }

    public List<FWQQBean> getFWQQ() {
        return FWQQ;
    }

    public void setFWQQ(List<FWQQBean> FWQQ) {
        this.FWQQ = FWQQ;
    }

    /**
     * ZZBLBean, QYFCBean and FWQQBean have identical fields but are distinct types, so an element
     * of one list cannot be put into another without copying its fields into a new object.
     */
    public static class ZZBLBean {

        private String SERVETITLE;
        private String PROSTATE;
        /**
         * SERVEID is an int and reads 0 until set.
         */
        private int SERVEID;

        public String getSERVETITLE() {
            return SERVETITLE;
        }

        public void setSERVETITLE(String SERVETITLE) {
            this.SERVETITLE = SERVETITLE;
        }

        public String getPROSTATE() {
            return PROSTATE;
        }

        public void setPROSTATE(String PROSTATE) {
            this.PROSTATE = PROSTATE;
        }

        public int getSERVEID() {
            return SERVEID;
        }

        public void setSERVEID(int SERVEID) {
            this.SERVEID = SERVEID;
        }
    }

    /**
     * Same shape as ZZBLBean; a change to one of these classes is not mirrored in the others.
     */
    public static class QYFCBean {

        private String SERVETITLE;
        private String PROSTATE;
        private int SERVEID;

        public String getSERVETITLE() {
            return SERVETITLE;
        }

        public void setSERVETITLE(String SERVETITLE) {
            this.SERVETITLE = SERVETITLE;
        }

        public String getPROSTATE() {
            return PROSTATE;
        }

        public void setPROSTATE(String PROSTATE) {
            this.PROSTATE = PROSTATE;
        }

        public int getSERVEID() {
            return SERVEID;
        }

        public void setSERVEID(int SERVEID) {
            this.SERVEID = SERVEID;
        }
    }

    public static class FWQQBean {

        private String SERVETITLE;
        private String PROSTATE;
        private int SERVEID;

        public String getSERVETITLE() {
            return SERVETITLE;
        }

        public void setSERVETITLE(String SERVETITLE) {
            this.SERVETITLE = SERVETITLE;
        }

        public String getPROSTATE() {
            return PROSTATE;
        }

        public void setPROSTATE(String PROSTATE) {
            this.PROSTATE = PROSTATE;
        }

        public int getSERVEID() {
            return SERVEID;
        }

        public void setSERVEID(int SERVEID) {
            this.SERVEID = SERVEID;
        }
    }
}
