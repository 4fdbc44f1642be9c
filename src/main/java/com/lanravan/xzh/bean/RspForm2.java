/*
 * Holds a response whose rows each carry an org id, a department name, a text sort number, an int
 * target and a text percent. Each row also has a nested list of sub-rows with their own names,
 * text sort numbers, two double year figures and two text change figures. Data flows only through
 * setters and getters, so the bean adds no ordering, totals or checks. Several numeric-looking
 * values are stored as strings, and callers must parse them before doing arithmetic.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * JAVA类型:第二个表单数据实体类
 */

public class RspForm2 {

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

        private int OrgId;
        private String DEPTNAME;
        /**
         * SORTNO is a String, so comparing it as text orders "10" before "9", and callers that
         * need numeric order must parse it first.
         */
        private String SORTNO;
        private int YEARTARGET;
        /**
         * PERCENT is text, so comparisons or sums need parsing first, and null is possible when it
         * is unset.
         */
        private String PERCENT;
        /**
         * The sub-row list is null until it is set, and the getter returns the stored list itself,
         * so changes made through it alter this row.
         */
        private List<DistrictDetailBean> DistrictDetail;

        public int getOrgId() {
            return OrgId;
        }

        public void setOrgId(int OrgId) {
            this.OrgId = OrgId;
        }

        public String getDEPTNAME() {
            return DEPTNAME;
        }

        public void setDEPTNAME(String DEPTNAME) {
            this.DEPTNAME = DEPTNAME;
        }

        public String getSORTNO() {
            return SORTNO;
        }

        public void setSORTNO(String SORTNO) {
            this.SORTNO = SORTNO;
        }

        public int getYEARTARGET() {
            return YEARTARGET;
        }

        public void setYEARTARGET(int YEARTARGET) {
            this.YEARTARGET = YEARTARGET;
        }

        public String getPERCENT() {
            return PERCENT;
        }

        public void setPERCENT(String PERCENT) {
            this.PERCENT = PERCENT;
        }

        public List<DistrictDetailBean> getDistrictDetail() {
            return DistrictDetail;
        }

        public void setDistrictDetail(List<DistrictDetailBean> DistrictDetail) {
            this.DistrictDetail = DistrictDetail;
        }

        public static class DistrictDetailBean {

            private String TWODEPTNAME;
            private String TWOSORTNO;
            /**
             * THISYEAR and LASTYEAR are doubles that default to 0.0. CHANGENUM and CHANGERATIO are
             * separate strings that are not derived from them here.
             */
            private double THISYEAR;
            private double LASTYEAR;
            /**
             * Both change figures are strings, so a value such as "12.5" must be parsed before
             * use, and an unset value reads as null.
             */
            private String CHANGENUM;
            private String CHANGERATIO;

            public String getTWODEPTNAME() {
                return TWODEPTNAME;
            }

            public void setTWODEPTNAME(String TWODEPTNAME) {
                this.TWODEPTNAME = TWODEPTNAME;
            }

            public String getTWOSORTNO() {
                return TWOSORTNO;
            }

            public void setTWOSORTNO(String TWOSORTNO) {
                this.TWOSORTNO = TWOSORTNO;
            }

            public double getTHISYEAR() {
                return THISYEAR;
            }

            public void setTHISYEAR(double THISYEAR) {
                this.THISYEAR = THISYEAR;
            }

            public double getLASTYEAR() {
                return LASTYEAR;
            }

            public void setLASTYEAR(double LASTYEAR) {
                this.LASTYEAR = LASTYEAR;
            }

            public String getCHANGENUM() {
                return CHANGENUM;
            }

            public void setCHANGENUM(String CHANGENUM) {
                this.CHANGENUM = CHANGENUM;
            }

            public String getCHANGERATIO() {
                return CHANGERATIO;
            }

            public void setCHANGERATIO(String CHANGERATIO) {
                this.CHANGERATIO = CHANGERATIO;
            }
        }
    }
}
