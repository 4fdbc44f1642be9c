/*
 * Plain data holder for a response with RETURN_FLAG, RETURN_MESSAGE2 and a MMSUSRLIST of entries,
 * each pairing an int USRID with a USRNAME; it has only bare getters and setters and no checks.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspZhuanJiaoUser {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Null until setMMSUSRLIST is called.
     */
    private List<MMSUSRLISTBean> MMSUSRLIST;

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

    public List<MMSUSRLISTBean> getMMSUSRLIST() {
        return MMSUSRLIST;
    }

    public void setMMSUSRLIST(List<MMSUSRLISTBean> MMSUSRLIST) {
        this.MMSUSRLIST = MMSUSRLIST;
    }

    public static class MMSUSRLISTBean {

        /**
         * USRID reads as 0 if it is never set.
         */
        private int USRID;
        private String USRNAME;


        public int getUSRID() {
            return USRID;
        }

        public void setUSRID(int USRID) {
            this.USRID = USRID;
        }

        public String getUSRNAME() {
            return USRNAME;
        }

        public void setUSRNAME(String USRNAME) {
            this.USRNAME = USRNAME;
        }
    }
}
