/*
 * Carries a reply with two status strings and a list of ListBean entries, each holding one double
 * ENTSUPPORTSUM; accessors pass values through directly.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspEntSupportSum {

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
         * A double, so it reads 0.0 when unset and holds binary floating-point values, which may
         * not represent decimal amounts exactly.
         */
        private double ENTSUPPORTSUM;

        public double getENTSUPPORTSUM() {
            return ENTSUPPORTSUM;
        }

        public void setENTSUPPORTSUM(double ENTSUPPORTSUM) {
            this.ENTSUPPORTSUM = ENTSUPPORTSUM;
        }
    }
}
