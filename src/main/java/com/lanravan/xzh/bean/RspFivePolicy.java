/*
 * Holds a response made of a return flag, a message and a list of policy entries. Each entry
 * carries an int id, a title and a nested list of label records, and each label record holds a
 * single name string. Getters return exactly what the setters stored.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * 最新政策列表
 */

public class RspFivePolicy {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * This list stays null until it is set, and so does each entry's label list, so callers must
     * guard both levels before looping over them.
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
         * POLICYID is a primitive int, so an entry whose id was never set reads as 0.
         */
        private int POLICYID;
        private String POLICYTITLE;
        private List<POLICYLABELBean> POLICYLABEL;

        public int getPOLICYID() {
            return POLICYID;
        }

        public void setPOLICYID(int POLICYID) {
            this.POLICYID = POLICYID;
        }

        public String getPOLICYTITLE() {
            return POLICYTITLE;
        }

        public void setPOLICYTITLE(String POLICYTITLE) {
            this.POLICYTITLE = POLICYTITLE;
        }

        public List<POLICYLABELBean> getPOLICYLABEL() {
            return POLICYLABEL;
        }

        public void setPOLICYLABEL(List<POLICYLABELBean> POLICYLABEL) {
            this.POLICYLABEL = POLICYLABEL;
        }

        public static class POLICYLABELBean {

            /**
             * Each label carries only its name, which is null until it is set.
             */
            private String LABELNAME;

            public String getLABELNAME() {
                return LABELNAME;
            }

            public void setLABELNAME(String LABELNAME) {
                this.LABELNAME = LABELNAME;
            }
        }
    }
}
