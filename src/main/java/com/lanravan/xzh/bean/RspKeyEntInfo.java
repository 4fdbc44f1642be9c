/*
 * Carries two status strings and a list whose entries each hold a single int; setters store values
 * and getters return them unchanged.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspKeyEntInfo {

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
         * A primitive int with no range check: any int is accepted, and an entry never set reads
         * 0.
         */
        private int KEYSERVICEENT;

        public int getKEYSERVICEENT() {
            return KEYSERVICEENT;
        }

        public void setKEYSERVICEENT(int KEYSERVICEENT) {
            this.KEYSERVICEENT = KEYSERVICEENT;
        }
    }
}
