/*
 * Plain data holder for a response made of RETURN_FLAG, RETURN_MESSAGE2 and a list of ListBean
 * entries, each of which carries REQUESTID, REQUESTCOMMENT, the SUMMIT* fields and a
 * REQUESTSTATUSID and REQUESTSTATUS pair. Every member is a field with a bare getter and setter.
 * Nothing validates, converts or copies values, so whatever fills the object decides what callers
 * read.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspWorkOrderList {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Stays null until setList is called; getList hands back this same list object, so changes
     * made through it are seen by this response.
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
     * Static nested class, so entries can be created without an enclosing RspWorkOrderList
     * instance.
     */
    public static class ListBean {

        /**
         * The int fields REQUESTID, SUMMITID and REQUESTSTATUSID read as 0 when never set, while
         * every String field reads as null.
         */
        private int REQUESTID;
        private String REQUESTCOMMENT;
        private String SUMMITER;
        private int SUMMITID;
        private String SUMMITMOBILENO;
        private String SUMMITENTNAME;
        private String SUMMITPOSTION;
        /**
         * SUMMITTIME is kept as a String; no date parsing happens here.
         */
        private String SUMMITTIME;
        private int REQUESTSTATUSID;
        private String REQUESTSTATUS;

        public int getREQUESTID() {
            return REQUESTID;
        }

        public void setREQUESTID(int REQUESTID) {
            this.REQUESTID = REQUESTID;
        }

        public String getREQUESTCOMMENT() {
            return REQUESTCOMMENT;
        }

        public void setREQUESTCOMMENT(String REQUESTCOMMENT) {
            this.REQUESTCOMMENT = REQUESTCOMMENT;
        }

        public String getSUMMITER() {
            return SUMMITER;
        }

        public void setSUMMITER(String SUMMITER) {
            this.SUMMITER = SUMMITER;
        }

        public int getSUMMITID() {
            return SUMMITID;
        }

        public void setSUMMITID(int SUMMITID) {
            this.SUMMITID = SUMMITID;
        }

        public String getSUMMITMOBILENO() {
            return SUMMITMOBILENO;
        }

        public void setSUMMITMOBILENO(String SUMMITMOBILENO) {
            this.SUMMITMOBILENO = SUMMITMOBILENO;
        }

        public String getSUMMITENTNAME() {
            return SUMMITENTNAME;
        }

        public void setSUMMITENTNAME(String SUMMITENTNAME) {
            this.SUMMITENTNAME = SUMMITENTNAME;
        }

        public String getSUMMITPOSTION() {
            return SUMMITPOSTION;
        }

        public void setSUMMITPOSTION(String SUMMITPOSTION) {
            this.SUMMITPOSTION = SUMMITPOSTION;
        }

        public String getSUMMITTIME() {
            return SUMMITTIME;
        }

        public void setSUMMITTIME(String SUMMITTIME) {
            this.SUMMITTIME = SUMMITTIME;
        }

        public int getREQUESTSTATUSID() {
            return REQUESTSTATUSID;
        }

        public void setREQUESTSTATUSID(int REQUESTSTATUSID) {
            this.REQUESTSTATUSID = REQUESTSTATUSID;
        }

        public String getREQUESTSTATUS() {
            return REQUESTSTATUS;
        }

        public void setREQUESTSTATUS(String REQUESTSTATUS) {
            this.REQUESTSTATUS = REQUESTSTATUS;
        }
    }
}
