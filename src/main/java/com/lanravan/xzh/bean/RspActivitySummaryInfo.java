/*
 * Holds a response whose payload is one object with three int counts: ACTIVITYCOUNT,
 * ATTENDPERSONCOUNT and ATTENDENTCOUNT. Unlike RspActivityDetail, it does not implement
 * Serializable, so it cannot be written with Java serialization as it stands.
 */
package com.lanravan.xzh.bean;

public class RspActivitySummaryInfo {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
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

    /**
     * A single object despite the field name list. The three counts are stored as received, and
     * none is derived from the others.
     */
    public static class ListBean {

        private int ATTENDENTCOUNT;
        private int ATTENDPERSONCOUNT;
        private int ACTIVITYCOUNT;

        public int getATTENDENTCOUNT() {
            return ATTENDENTCOUNT;
        }

        public void setATTENDENTCOUNT(int ATTENDENTCOUNT) {
            this.ATTENDENTCOUNT = ATTENDENTCOUNT;
        }

        public int getATTENDPERSONCOUNT() {
            return ATTENDPERSONCOUNT;
        }

        public void setATTENDPERSONCOUNT(int ATTENDPERSONCOUNT) {
            this.ATTENDPERSONCOUNT = ATTENDPERSONCOUNT;
        }

        public int getACTIVITYCOUNT() {
            return ACTIVITYCOUNT;
        }

        public void setACTIVITYCOUNT(int ACTIVITYCOUNT) {
            this.ACTIVITYCOUNT = ACTIVITYCOUNT;
        }
    }
}
