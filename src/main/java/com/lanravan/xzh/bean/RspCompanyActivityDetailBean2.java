/*
 * Carries a reply with two status strings and a list of ListBean entries, each holding a String
 * YYRXMDH and a list of YYINFOBean records. A YYINFOBean has an int GOSTATE and seven String
 * fields. Every accessor reads or writes one field directly, with no validation or copying.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspCompanyActivityDetailBean2 {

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

        private String YYRXMDH;
        /**
         * Null until setYYINFO runs, so a caller iterating over it must check for null first.
         */
        private List<YYINFOBean> YYINFO;

        public String getYYRXMDH() {
            return YYRXMDH;
        }

        public void setYYRXMDH(String YYRXMDH) {
            this.YYRXMDH = YYRXMDH;
        }

        public List<YYINFOBean> getYYINFO() {
            return YYINFO;
        }

        public void setYYINFO(List<YYINFOBean> YYINFO) {
            this.YYINFO = YYINFO;
        }

        /**
         * Shares PHONE, NAME, IDCARD and SEX with USERAPPLYINFOBean in
         * RspCompanyActivityDetailBean1 but is a separate type, so values must be copied field by
         * field to move between them.
         */
        public static class YYINFOBean {

            /**
             * The one int in this record, reading 0 when never set.
             */
            private int GOSTATE;
            private String PHONE;
            private String NAME;
            private String RESTIME;
            private String IDCARD;
            private String ROOMTYPE;
            /**
             * ISSELFPAY is a String rather than a boolean, so its value is whatever text is set,
             * with no mapping to true or false here.
             */
            private String ISSELFPAY;
            private String SEX;

            public String getSEX() {
                return SEX;
            }

            public void setSEX(String SEX) {
                this.SEX = SEX;
            }

            public String getISSELFPAY() {
                return ISSELFPAY;
            }

            public void setISSELFPAY(String ISSELFPAY) {
                this.ISSELFPAY = ISSELFPAY;
            }

            public String getPHONE() {
                return PHONE;
            }

            public void setPHONE(String PHONE) {
                this.PHONE = PHONE;
            }

            public String getROOMTYPE() {
                return ROOMTYPE;
            }

            public void setROOMTYPE(String ROOMTYPE) {
                this.ROOMTYPE = ROOMTYPE;
            }

            public int getGOSTATE() {
                return GOSTATE;
            }

            public void setGOSTATE(int GOSTATE) {
                this.GOSTATE = GOSTATE;
            }

            public String getNAME() {
                return NAME;
            }

            public void setNAME(String NAME) {
                this.NAME = NAME;
            }

            public String getIDCARD() {
                return IDCARD;
            }

            public void setIDCARD(String IDCARD) {
                this.IDCARD = IDCARD;
            }

            public String getRESTIME() {
                return RESTIME;
            }

            public void setRESTIME(String RESTIME) {
                this.RESTIME = RESTIME;
            }
        }
    }
}
