/*
 * Carries a reply with two status strings and a list of ListBean entries, each holding three int
 * counts; every accessor reads or writes its field directly with no validation.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspCoInfo {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * The counts sit inside list entries rather than on this class, so a caller must check that
     * the list is non-null and non-empty before reading them from an element.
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

        /**
         * These three fields read 0 until their setters run.
         */
        private int AllEntCount;
        private int PayTaxEntCount;
        private int FocusEntCount;

        public int getAllEntCount() {
            return AllEntCount;
        }

        public void setAllEntCount(int AllEntCount) {
            this.AllEntCount = AllEntCount;
        }

        public int getPayTaxEntCount() {
            return PayTaxEntCount;
        }

        public void setPayTaxEntCount(int PayTaxEntCount) {
            this.PayTaxEntCount = PayTaxEntCount;
        }

        public int getFocusEntCount() {
            return FocusEntCount;
        }

        public void setFocusEntCount(int FocusEntCount) {
            this.FocusEntCount = FocusEntCount;
        }
    }
}
