/*
 * Holds a flag, a message and a single ListBean detail record whose fields are strings, plus a
 * nested list of ANNEXBean entries, each pairing ANNEXNAME with ANNEXPATH. The record is reached
 * through getList, which returns one object despite its name, and the entries are reached through
 * getANNEX on that object. No accessor parses, validates or copies anything.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspPolicyDetail {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * One ListBean, not a collection. It is null until setList runs, so calling
     * getList().getANNEX() on an unset response throws a NullPointerException.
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
         * STARTTIME, ENDTIME and PUBTIME are raw strings with no date type. Nothing checks that
         * the start precedes the end, and comparing them means parsing them first.
         */
        private String ENDTIME;
        private String PUBTIME;
        private String POLICYDETAIL;
        private String SYTJ;
        private String LXRNAME;
        private String LXRID;
        private String KEY;
        private String STARTTIME;

        public String getSTARTTIME() {
            return STARTTIME;
        }

        public void setSTARTTIME(String STARTTIME) {
            this.STARTTIME = STARTTIME;
        }

        public String getLXRNAME() {
            return LXRNAME;
        }

        public void setLXRNAME(String LXRNAME) {
            this.LXRNAME = LXRNAME;
        }

        public String getLXRID() {
            return LXRID;
        }

        public void setLXRID(String LXRID) {
            this.LXRID = LXRID;
        }

        public String getKEY() {
            return KEY;
        }

        public void setKEY(String KEY) {
            this.KEY = KEY;
        }

        public String getSYTJ() {
            return SYTJ;
        }

        public void setSYTJ(String SYTJ) {
            this.SYTJ = SYTJ;
        }

        /**
         * Declared among the accessors rather than with the other fields; its position has no
         * effect. Like them, it is null until setANNEX stores a list.
         */
        private List<ANNEXBean> ANNEX;

        public String getPOLICYDETAIL() {
            return POLICYDETAIL;
        }

        public void setPOLICYDETAIL(String POLICYDETAIL) {
            this.POLICYDETAIL = POLICYDETAIL;
        }

        public String getENDTIME() {
            return ENDTIME;
        }

        public void setENDTIME(String ENDTIME) {
            this.ENDTIME = ENDTIME;
        }

        public String getPUBTIME() {
            return PUBTIME;
        }

        public void setPUBTIME(String PUBTIME) {
            this.PUBTIME = PUBTIME;
        }

        public List<ANNEXBean> getANNEX() {
            return ANNEX;
        }

        public void setANNEX(List<ANNEXBean> ANNEX) {
            this.ANNEX = ANNEX;
        }

        /**
         * Entry nested two levels deep. Its two strings are stored and returned unchanged, so
         * ANNEXPATH is not resolved or checked here.
         */
        public static class ANNEXBean {
            private String ANNEXNAME;
            private String ANNEXPATH;

            public String getANNEXNAME() {
                return ANNEXNAME;
            }

            public void setANNEXNAME(String ANNEXNAME) {
                this.ANNEXNAME = ANNEXNAME;
            }

            public String getANNEXPATH() {
                return ANNEXPATH;
            }

            public void setANNEXPATH(String ANNEXPATH) {
                this.ANNEXPATH = ANNEXPATH;
            }
        }
    }
}
