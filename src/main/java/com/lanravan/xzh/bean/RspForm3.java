/*
 * Holds a response whose rows pair an org id and name with import and registered-capital figures
 * and a change count. Each figure group has a target, an achieved number and a percent string. The
 * class does not compute the percent from the target and number, so all three hold whatever was
 * last set. Ints and doubles default to zero, while strings default to null.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * JAVA类型:第三个表单数据实体类
 */

public class RspForm3 {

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
         * ORGID is text rather than a number, so matching it against an int id needs a conversion.
         */
        private String ORGID;
        private String ORG;
        /**
         * IMPORTTARGET and IMPORTNUM are ints that read as 0 when unset. A percent derived from
         * them by a caller must guard a zero target, since 5 divided by 0 in integer arithmetic
         * throws.
         */
        private int IMPORTTARGET;
        private int IMPORTNUM;
        /**
         * The percent is stored as a string and is not tied to the two counts above.
         */
        private String IMPORTPERCENT;
        /**
         * The capital target and number are doubles, so an unset target reads as 0.0, and a caller
         * dividing by it gets Infinity or NaN rather than an exception.
         */
        private double REGISTEREDCAPITALTARGET;
        private double REGISTEREDCAPITALNUM;
        private String REGISTEREDCAPITALPERCENT;
        /**
         * An unset CHANGESERVERNUM reads as 0.
         */
        private int CHANGESERVERNUM;

        public String getORGID() {
            return ORGID;
        }

        public void setORGID(String ORGID) {
            this.ORGID = ORGID;
        }

        public String getORG() {
            return ORG;
        }

        public void setORG(String ORG) {
            this.ORG = ORG;
        }

        public int getIMPORTTARGET() {
            return IMPORTTARGET;
        }

        public void setIMPORTTARGET(int IMPORTTARGET) {
            this.IMPORTTARGET = IMPORTTARGET;
        }

        public int getIMPORTNUM() {
            return IMPORTNUM;
        }

        public void setIMPORTNUM(int IMPORTNUM) {
            this.IMPORTNUM = IMPORTNUM;
        }

        public String getIMPORTPERCENT() {
            return IMPORTPERCENT;
        }

        public void setIMPORTPERCENT(String IMPORTPERCENT) {
            this.IMPORTPERCENT = IMPORTPERCENT;
        }

        public double getREGISTEREDCAPITALTARGET() {
            return REGISTEREDCAPITALTARGET;
        }

        public void setREGISTEREDCAPITALTARGET(double REGISTEREDCAPITALTARGET) {
            this.REGISTEREDCAPITALTARGET = REGISTEREDCAPITALTARGET;
        }

        public double getREGISTEREDCAPITALNUM() {
            return REGISTEREDCAPITALNUM;
        }

        public void setREGISTEREDCAPITALNUM(double REGISTEREDCAPITALNUM) {
            this.REGISTEREDCAPITALNUM = REGISTEREDCAPITALNUM;
        }

        public String getREGISTEREDCAPITALPERCENT() {
            return REGISTEREDCAPITALPERCENT;
        }

        public void setREGISTEREDCAPITALPERCENT(String REGISTEREDCAPITALPERCENT) {
            this.REGISTEREDCAPITALPERCENT = REGISTEREDCAPITALPERCENT;
        }

        public int getCHANGESERVERNUM() {
            return CHANGESERVERNUM;
        }

        public void setCHANGESERVERNUM(int CHANGESERVERNUM) {
            this.CHANGESERVERNUM = CHANGESERVERNUM;
        }
    }
}
