/*
 * Holds a flag, a message and a list of ListBean records, each pairing two int ids, ACTIVITYID and
 * HDSLID, with a TITLE string. The accessors only store and return values.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspMyActivityBean4 {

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

    /**
     * Record with no constructor logic: both ids default to 0 and TITLE to null until their
     * setters run. Nothing checks that the ids are positive or distinct.
     */
    public static class ListBean {
        private int ACTIVITYID;
        private int HDSLID;
        private String TITLE;

        public int getACTIVITYID() {
            return ACTIVITYID;
        }

        public void setACTIVITYID(int ACTIVITYID) {
            this.ACTIVITYID = ACTIVITYID;
        }

        public int getHDSLID() {
            return HDSLID;
        }

        public void setHDSLID(int HDSLID) {
            this.HDSLID = HDSLID;
        }

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }
    }
}
