/*
 * Holds a flag, a message and one ListBean record with an int STATUS, SUBTIME and COMMENT strings,
 * and a list of ANSWERLISTBean replies. Each reply carries REPLYTIME, REPLYCOMMENT and REPLIER
 * strings plus an int REPLYTYPE. Callers reach the replies by going from the response to getList
 * and then to getANSWERLIST, and each step can yield null when its value was never set.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspQuestionDetail {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * A single ListBean object rather than a list, despite the field name.
     */
    private ListBean list;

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

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    public static class ListBean {
        /**
         * No range is enforced. Unset, it reads 0, the same as an explicit 0.
         */
        private int STATUS;
        private String SUBTIME;
        private String COMMENT;
        /**
         * The setter keeps the given reference, so an empty list and a null one stay distinct and
         * callers must handle both.
         */
        private List<ANSWERLISTBean> ANSWERLIST;

        public int getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(int STATUS) {
            this.STATUS = STATUS;
        }

        public String getSUBTIME() {
            return SUBTIME;
        }

        public void setSUBTIME(String SUBTIME) {
            this.SUBTIME = SUBTIME;
        }

        public String getCOMMENT() {
            return COMMENT;
        }

        public void setCOMMENT(String COMMENT) {
            this.COMMENT = COMMENT;
        }

        public List<ANSWERLISTBean> getANSWERLIST() {
            return ANSWERLIST;
        }

        public void setANSWERLIST(List<ANSWERLISTBean> ANSWERLIST) {
            this.ANSWERLIST = ANSWERLIST;
        }

        public static class ANSWERLISTBean {
            private String REPLYTIME;
            private String REPLYCOMMENT;
            private String REPLIER;
            /**
             * Int code with no range check; it reads 0 when unset.
             */
            private int REPLYTYPE;

            public String getREPLYTIME() {
                return REPLYTIME;
            }

            public void setREPLYTIME(String REPLYTIME) {
                this.REPLYTIME = REPLYTIME;
            }

            public String getREPLYCOMMENT() {
                return REPLYCOMMENT;
            }

            public void setREPLYCOMMENT(String REPLYCOMMENT) {
                this.REPLYCOMMENT = REPLYCOMMENT;
            }

            public String getREPLIER() {
                return REPLIER;
            }

            public void setREPLIER(String REPLIER) {
                this.REPLIER = REPLIER;
            }

            public int getREPLYTYPE() {
                return REPLYTYPE;
            }

            public void setREPLYTYPE(int REPLYTYPE) {
                this.REPLYTYPE = REPLYTYPE;
            }
        }
    }
}
