/*
 * Holds a response made of a return flag, a message and a list of rows. Each row has an int sort
 * number, a department name and four double figures. The bean only stores values; it does not
 * derive CHANGENUM or PERCENT from the yearly figures.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspForm1 {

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
         * SORTNO is an int here, so ordering by it is numeric and puts 9 before 10.
         */
        private int SORTNO;
        private String DEPTNAME;
        /**
         * The double fields default to 0.0 when unset. CHANGENUM and PERCENT are not kept in step
         * with LASTYEAR and THISYEAR by this class, so a row can hold figures that disagree.
         */
        private double LASTYEAR;
        private double THISYEAR;
        private double CHANGENUM;
        /**
         * PERCENT is a plain double, and nothing here fixes whether it holds a fraction or a
         * whole-number percentage.
         */
        private double PERCENT;

        public int getSORTNO() {
            return SORTNO;
        }

        public void setSORTNO(int SORTNO) {
            this.SORTNO = SORTNO;
        }

        public String getDEPTNAME() {
            return DEPTNAME;
        }

        public void setDEPTNAME(String DEPTNAME) {
            this.DEPTNAME = DEPTNAME;
        }

        public double getLASTYEAR() {
            return LASTYEAR;
        }

        public void setLASTYEAR(double LASTYEAR) {
            this.LASTYEAR = LASTYEAR;
        }

        public double getTHISYEAR() {
            return THISYEAR;
        }

        public void setTHISYEAR(double THISYEAR) {
            this.THISYEAR = THISYEAR;
        }

        public double getCHANGENUM() {
            return CHANGENUM;
        }

        public void setCHANGENUM(double CHANGENUM) {
            this.CHANGENUM = CHANGENUM;
        }

        public double getPERCENT() {
            return PERCENT;
        }

        public void setPERCENT(double PERCENT) {
            this.PERCENT = PERCENT;
        }
    }
}
