/*
 * Carries a reply with two status strings and a list of ListBean entries, each holding an int
 * COUNT and a String FUNS; accessors read and write fields directly.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspCheckDataCount {
    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Null until setList is called, so a caller reading getList must handle null as well as an
     * empty list.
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

        private int COUNT;
        private String FUNS;

        public int getCOUNT() {
            return COUNT;
        }

        public void setCOUNT(int COUNT) {
            this.COUNT = COUNT;
        }

        public String getFUNS() {
            return FUNS;
        }

        public void setFUNS(String FUNS) {
            this.FUNS = FUNS;
        }
    }
}
