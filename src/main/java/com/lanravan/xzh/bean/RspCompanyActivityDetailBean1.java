/*
 * Carries a reply whose list field holds a single ListBean object rather than a List as in
 * RspCActivityInfo. That ListBean carries String fields, an int ISFZR and a list of
 * USERAPPLYINFOBean records, each with an int CHECKINSTATE and seven String fields. Getters return
 * stored references and setters assign arguments directly, so no value is checked, trimmed or
 * copied on the way in or out.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspCompanyActivityDetailBean1 {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * A single object: callers read its fields through getList() directly, not by index, and it is
     * null until setList runs.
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

        private String CHECKINID;
        private String HDSLTITLE;
        private String DQQD;
        /**
         * Null until setUSERAPPLYINFO runs; the stored list is the caller's own object, not a
         * copy.
         */
        private List<USERAPPLYINFOBean> USERAPPLYINFO;
        private String HDSLSTATE;
        /**
         * An int, so an unset value reads 0; HDSLSTATE beside it is a String and reads null when
         * unset.
         */
        private int ISFZR;

        public int getISFZR() {
            return ISFZR;
        }

        public void setISFZR(int ISFZR) {
            this.ISFZR = ISFZR;
        }

        public String getHDSLSTATE() {
            return HDSLSTATE;
        }

        public void setHDSLSTATE(String HDSLSTATE) {
            this.HDSLSTATE = HDSLSTATE;
        }

        public String getCHECKINID() {
            return CHECKINID;
        }

        public void setCHECKINID(String CHECKINID) {
            this.CHECKINID = CHECKINID;
        }

        public String getHDSLTITLE() {
            return HDSLTITLE;
        }

        public void setHDSLTITLE(String HDSLTITLE) {
            this.HDSLTITLE = HDSLTITLE;
        }

        public String getDQQD() {
            return DQQD;
        }

        public void setDQQD(String DQQD) {
            this.DQQD = DQQD;
        }

        public List<USERAPPLYINFOBean> getUSERAPPLYINFO() {
            return USERAPPLYINFO;
        }

        public void setUSERAPPLYINFO(List<USERAPPLYINFOBean> USERAPPLYINFO) {
            this.USERAPPLYINFO = USERAPPLYINFO;
        }

        /**
         * Holds one record per element of USERAPPLYINFO; as a static nested class it can be
         * created with new RspCompanyActivityDetailBean1.ListBean.USERAPPLYINFOBean() without an
         * enclosing instance.
         */
        public static class USERAPPLYINFOBean {

            /**
             * The only numeric field in this record; it reads 0 until set, while the seven String
             * fields read null.
             */
            private int CHECKINSTATE;
            private String PHONE;
            private String ENTNAME;
            private String NAME;
            private String GETONPOINT;
            private String RECEIVEADRESS;
            /**
             * PHONE and IDCARD are kept as plain Strings, so leading zeros and any other
             * formatting survive as given, with no format check.
             */
            private String IDCARD;
            private String SEX;

            public String getSEX() {
                return SEX;
            }

            public void setSEX(String SEX) {
                this.SEX = SEX;
            }

            public int getCHECKINSTATE() {
                return CHECKINSTATE;
            }

            public void setCHECKINSTATE(int CHECKINSTATE) {
                this.CHECKINSTATE = CHECKINSTATE;
            }

            public String getPHONE() {
                return PHONE;
            }

            public void setPHONE(String PHONE) {
                this.PHONE = PHONE;
            }

            public String getENTNAME() {
                return ENTNAME;
            }

            public void setENTNAME(String ENTNAME) {
                this.ENTNAME = ENTNAME;
            }

            public String getNAME() {
                return NAME;
            }

            public void setNAME(String NAME) {
                this.NAME = NAME;
            }

            public String getGETONPOINT() {
                return GETONPOINT;
            }

            public void setGETONPOINT(String GETONPOINT) {
                this.GETONPOINT = GETONPOINT;
            }

            public String getRECEIVEADRESS() {
                return RECEIVEADRESS;
            }

            public void setRECEIVEADRESS(String RECEIVEADRESS) {
                this.RECEIVEADRESS = RECEIVEADRESS;
            }

            public String getIDCARD() {
                return IDCARD;
            }

            public void setIDCARD(String IDCARD) {
                this.IDCARD = IDCARD;
            }
        }
    }
}
