/*
 * Holds a response whose list rows each pair a JBRID string with a JBRNAME string. Both are read
 * and written as-is, with no lookup between them.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * JAVA类型:第三个表单的经办人数据实体类
 */

public class RspForm3JBR {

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
         * The id is a string, so equality checks must use equals rather than ==, and it is null
         * until set.
         */
        private String JBRID;
        private String JBRNAME;

        public String getJBRID() {
            return JBRID;
        }

        public void setJBRID(String JBRID) {
            this.JBRID = JBRID;
        }

        public String getJBRNAME() {
            return JBRNAME;
        }

        public void setJBRNAME(String JBRNAME) {
            this.JBRNAME = JBRNAME;
        }
    }
}
