/*
 * Holds a response listing entries that each have a TITLE, an HDSLSTATE, planned and real numbers,
 * and planned and real times. The two times are typed Object, so this class fixes no format for
 * them. Whatever the mapper produces is stored unchanged.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspActivitySummaryList {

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

    public static class ListBean {

        /**
         * Declared as Object, so callers must check its runtime type before casting. The same
         * applies to PLANTIME.
         */
        private Object REALTIME;
        /**
         * PLANNUMBER and REALNUMBER are ints, so a missing value reads as 0. Nothing here compares
         * the planned number with the real one.
         */
        private int PLANNUMBER;
        private Object PLANTIME;
        private String HDSLSTATE;
        private int REALNUMBER;
        private String TITLE;

        public Object getREALTIME() {
            return REALTIME;
        }

        public void setREALTIME(Object REALTIME) {
            this.REALTIME = REALTIME;
        }

        public int getPLANNUMBER() {
            return PLANNUMBER;
        }

        public void setPLANNUMBER(int PLANNUMBER) {
            this.PLANNUMBER = PLANNUMBER;
        }

        public Object getPLANTIME() {
            return PLANTIME;
        }

        public void setPLANTIME(Object PLANTIME) {
            this.PLANTIME = PLANTIME;
        }

        public String getHDSLSTATE() {
            return HDSLSTATE;
        }

        public void setHDSLSTATE(String HDSLSTATE) {
            this.HDSLSTATE = HDSLSTATE;
        }

        public int getREALNUMBER() {
            return REALNUMBER;
        }

        public void setREALNUMBER(int REALNUMBER) {
            this.REALNUMBER = REALNUMBER;
        }

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }
    }
}
