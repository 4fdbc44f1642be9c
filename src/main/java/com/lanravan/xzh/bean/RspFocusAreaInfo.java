/*
 * Holds a response made of a return flag, a message and a list of records, each pairing an
 * organisation name string with an int count. Nothing is computed, and values come back as they
 * were set.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * JAVA类型:工作台焦点区域数据实体类
 */
public class RspFocusAreaInfo {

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

        private String ORGNAME;
        /**
         * An unset count reads as 0, while an unset name reads as null.
         */
        private int IMPENTCOUNT;

        public String getORGNAME() {
            return ORGNAME;
        }

        public void setORGNAME(String ORGNAME) {
            this.ORGNAME = ORGNAME;
        }

        public int getIMPENTCOUNT() {
            return IMPENTCOUNT;
        }

        public void setIMPENTCOUNT(int IMPENTCOUNT) {
            this.IMPENTCOUNT = IMPENTCOUNT;
        }
    }
}
