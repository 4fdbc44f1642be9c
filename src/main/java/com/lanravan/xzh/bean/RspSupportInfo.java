/*
 * Holds a flag, a message and a list of ListBean records. Each record has a double THISYEARSUP,
 * two strings describing the last support, and a list of NEWSUPPORTBean entries whose ZZS, YYS,
 * SDS and NEWSUP doubles are keyed by a SUPTIME string. Nothing here sums or derives values:
 * NEWSUP is stored as given, not computed from the other three.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspSupportInfo {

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
        private String LASTSUPTIME;
        private String LASTSUPSTATE;
        /**
         * A double, so amounts carry binary floating-point rounding. For example, 0.1 + 0.2 yields
         * 0.30000000000000004, which matters if callers add or compare these totals exactly.
         */
        private double THISYEARSUP;
        /**
         * Null until set, so the caller must tell apart a record that was never set from one set
         * to an empty list.
         */
        private List<NEWSUPPORTBean> NEWSUPPORT;

        public double getTHISYEARSUP() {
            return THISYEARSUP;
        }

        public void setTHISYEARSUP(double THISYEARSUP) {
            this.THISYEARSUP = THISYEARSUP;
        }

        public String getLASTSUPTIME() {
            return LASTSUPTIME;
        }

        public void setLASTSUPTIME(String LASTSUPTIME) {
            this.LASTSUPTIME = LASTSUPTIME;
        }

        public String getLASTSUPSTATE() {
            return LASTSUPSTATE;
        }

        public void setLASTSUPSTATE(String LASTSUPSTATE) {
            this.LASTSUPSTATE = LASTSUPSTATE;
        }


        public List<NEWSUPPORTBean> getNEWSUPPORT() {
            return NEWSUPPORT;
        }

        public void setNEWSUPPORT(List<NEWSUPPORTBean> NEWSUPPORT) {
            this.NEWSUPPORT = NEWSUPPORT;
        }

        public static class NEWSUPPORTBean {
            /**
             * A string time with no parsing. Entries keep whatever order the list was given in,
             * and nothing sorts them by time.
             */
            private String SUPTIME;
            private double ZZS;
            private double YYS;
            private double SDS;
            private double NEWSUP;

            public String getSUPTIME() {
                return SUPTIME;
            }

            public void setSUPTIME(String SUPTIME) {
                this.SUPTIME = SUPTIME;
            }

            public double getZZS() {
                return ZZS;
            }

            public void setZZS(double ZZS) {
                this.ZZS = ZZS;
            }

            public double getYYS() {
                return YYS;
            }

            public void setYYS(double YYS) {
                this.YYS = YYS;
            }

            public double getSDS() {
                return SDS;
            }

            public void setSDS(double SDS) {
                this.SDS = SDS;
            }

            public double getNEWSUP() {
                return NEWSUP;
            }

            public void setNEWSUP(double NEWSUP) {
                this.NEWSUP = NEWSUP;
            }
        }
    }
}
