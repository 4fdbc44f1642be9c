/*
 * Carries a reply with two status strings and a list of ListBean entries, each pairing an int
 * ISAVAILBLE value with a String AREACODE; accessors pass values through unchanged.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspCheckAreaAvailble {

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
         * Stored as an int, not a boolean, so any integer value is accepted; it reads 0 until set.
         */
        private int ISAVAILBLE;
        private String AREACODE;

        public int getISAVAILBLE() {
            return ISAVAILBLE;
        }

        public void setISAVAILBLE(int ISAVAILBLE) {
            this.ISAVAILBLE = ISAVAILBLE;
        }

        public String getAREACODE() {
            return AREACODE;
        }

        public void setAREACODE(String AREACODE) {
            this.AREACODE = AREACODE;
        }
    }
}
