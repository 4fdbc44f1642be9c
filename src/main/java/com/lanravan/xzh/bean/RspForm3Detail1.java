/*
 * Holds a response whose rows give per-person figures as this-year and this-month pairs. The pairs
 * cover an int import count, a double registered capital and an int change count, next to a user
 * id and name string. Each pair is two separate fields, and nothing checks that a month figure
 * does not exceed its year figure. Reads return exactly what was set, or zero or null when nothing
 * was set.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * JAVA类型:第三个表单数据明细1
 */

public class RspForm3Detail1 {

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
         * USERID is kept as a string, and it stays null until set.
         */
        private String USERID;
        private String USER;
        /**
         * The year and month import counts are independent ints that both default to 0.
         */
        private int THISYEARIMPORTNUM;
        private int THISMONTHIMPORTNUM;
        /**
         * The capital figures are doubles and default to 0.0, unlike the int counts beside them.
         */
        private double THISYEARREGISTEREDCAPITAL;
        private double THISMONTHREGISTEREDCAPITAL;
        /**
         * The change counts follow the same year and month pattern as the import counts.
         */
        private int THISYEARCHANGENUM;
        private int THISMONTHCHANGENUM;

        /**
         * The accessor order differs from the field order, but each getter and setter touches only
         * its own field.
         */
        public String getUSER() {
            return USER;
        }

        public void setUSER(String USER) {
            this.USER = USER;
        }

        public String getUSERID() {
            return USERID;
        }

        public void setUSERID(String USERID) {
            this.USERID = USERID;
        }

        public int getTHISYEARIMPORTNUM() {
            return THISYEARIMPORTNUM;
        }

        public void setTHISYEARIMPORTNUM(int THISYEARIMPORTNUM) {
            this.THISYEARIMPORTNUM = THISYEARIMPORTNUM;
        }

        public int getTHISMONTHIMPORTNUM() {
            return THISMONTHIMPORTNUM;
        }

        public void setTHISMONTHIMPORTNUM(int THISMONTHIMPORTNUM) {
            this.THISMONTHIMPORTNUM = THISMONTHIMPORTNUM;
        }

        public double getTHISYEARREGISTEREDCAPITAL() {
            return THISYEARREGISTEREDCAPITAL;
        }

        public void setTHISYEARREGISTEREDCAPITAL(double THISYEARREGISTEREDCAPITAL) {
            this.THISYEARREGISTEREDCAPITAL = THISYEARREGISTEREDCAPITAL;
        }

        public double getTHISMONTHREGISTEREDCAPITAL() {
            return THISMONTHREGISTEREDCAPITAL;
        }

        public void setTHISMONTHREGISTEREDCAPITAL(double THISMONTHREGISTEREDCAPITAL) {
            this.THISMONTHREGISTEREDCAPITAL = THISMONTHREGISTEREDCAPITAL;
        }

        public int getTHISYEARCHANGENUM() {
            return THISYEARCHANGENUM;
        }

        public void setTHISYEARCHANGENUM(int THISYEARCHANGENUM) {
            this.THISYEARCHANGENUM = THISYEARCHANGENUM;
        }

        public int getTHISMONTHCHANGENUM() {
            return THISMONTHCHANGENUM;
        }

        public void setTHISMONTHCHANGENUM(int THISMONTHCHANGENUM) {
            this.THISMONTHCHANGENUM = THISMONTHCHANGENUM;
        }
    }
}
