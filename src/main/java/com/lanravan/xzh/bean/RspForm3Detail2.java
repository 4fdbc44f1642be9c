/*
 * Holds a response whose rows each describe one record with user, entity name, introducer and
 * project type strings plus a double capital. The accessors pass values straight through, so unset
 * strings read as null and unset capital reads as 0.0.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * JAVA类型:第三个表单数据明细2
 */

public class RspForm3Detail2 {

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

        private String USER;
        private String ENTNAME;
        /**
         * REGISTEREDCAPITAL is a double here, while the other row fields are strings.
         */
        private double REGISTEREDCAPITAL;
        /**
         * INTROPERSON and PROJECTTYPE are free strings, and nothing in this class restricts them
         * to a set of values.
         */
        private String INTROPERSON;
        private String PROJECTTYPE;

        public String getUSER() {
            return USER;
        }

        public void setUSER(String USER) {
            this.USER = USER;
        }

        public String getENTNAME() {
            return ENTNAME;
        }

        public void setENTNAME(String ENTNAME) {
            this.ENTNAME = ENTNAME;
        }

        public double getREGISTEREDCAPITAL() {
            return REGISTEREDCAPITAL;
        }

        public void setREGISTEREDCAPITAL(double REGISTEREDCAPITAL) {
            this.REGISTEREDCAPITAL = REGISTEREDCAPITAL;
        }

        public String getINTROPERSON() {
            return INTROPERSON;
        }

        public void setINTROPERSON(String INTROPERSON) {
            this.INTROPERSON = INTROPERSON;
        }

        public String getPROJECTTYPE() {
            return PROJECTTYPE;
        }

        public void setPROJECTTYPE(String PROJECTTYPE) {
            this.PROJECTTYPE = PROJECTTYPE;
        }
    }
}
