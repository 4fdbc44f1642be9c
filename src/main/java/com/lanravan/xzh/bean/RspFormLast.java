/*
 * Pairs two status strings with a list of entries, each holding three strings, three doubles and
 * one untyped Object. Values go in only through the setters and come back out unchanged, with
 * nothing computed, checked or copied on the way.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspFormLast {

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

        private String ENTNAME;
        private String ORG;
        private String RULER;
        /**
         * None of the three doubles is derived from another. After setLASTYEAR(10.0) and
         * setTHISYEAR(15.0), getCHANGEVALUE() still returns 0.0 until setCHANGEVALUE is called, so
         * whoever fills the entry must set it too.
         */
        private double LASTYEAR;
        private double THISYEAR;
        private double CHANGEVALUE;
        /**
         * Declared as Object, so it accepts any value, including null. A caller reading it has to
         * check its runtime type before casting, or the cast throws ClassCastException.
         */
        private Object HANDLERESULT;

        public String getENTNAME() {
            return ENTNAME;
        }

        public void setENTNAME(String ENTNAME) {
            this.ENTNAME = ENTNAME;
        }

        public String getORG() {
            return ORG;
        }

        public void setORG(String ORG) {
            this.ORG = ORG;
        }

        public String getRULER() {
            return RULER;
        }

        public void setRULER(String RULER) {
            this.RULER = RULER;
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

        public double getCHANGEVALUE() {
            return CHANGEVALUE;
        }

        public void setCHANGEVALUE(double CHANGEVALUE) {
            this.CHANGEVALUE = CHANGEVALUE;
        }

        public Object getHANDLERESULT() {
            return HANDLERESULT;
        }

        public void setHANDLERESULT(Object HANDLERESULT) {
            this.HANDLERESULT = HANDLERESULT;
        }
    }
}
