/*
 * Holds a response with a status flag, a message and a list of rows. Each row pairs a SERVETYPE
 * code with an ASKCOUNT and a REPLYCOUNT. No totals are computed here: callers read each row's
 * counts as they are stored.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspASSummaryInfo {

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
     * All three fields are ints, so a row missing a key reports 0 for it.
     */
    public static class ListBean {

        private int REPLYCOUNT;
        private int SERVETYPE;
        private int ASKCOUNT;

        public int getREPLYCOUNT() {
            return REPLYCOUNT;
        }

        public void setREPLYCOUNT(int REPLYCOUNT) {
            this.REPLYCOUNT = REPLYCOUNT;
        }

        public int getSERVETYPE() {
            return SERVETYPE;
        }

        public void setSERVETYPE(int SERVETYPE) {
            this.SERVETYPE = SERVETYPE;
        }

        public int getASKCOUNT() {
            return ASKCOUNT;
        }

        public void setASKCOUNT(int ASKCOUNT) {
            this.ASKCOUNT = ASKCOUNT;
        }
    }
}
