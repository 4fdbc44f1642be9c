/*
 * Holds a flag, a message and a list of ListBean records, each pairing an ALARMTYPE string with
 * int COMPLETE and UNCOMPLETE counts.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspWarn {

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
        private String ALARMTYPE;
        /**
         * The two counts are stored independently and no total is kept, so a caller wanting one
         * adds them; for example, COMPLETE 3 and UNCOMPLETE 2 give 5. Nothing stops either count
         * from being negative.
         */
        private int COMPLETE;
        private int UNCOMPLETE;

        public String getALARMTYPE() {
            return ALARMTYPE;
        }

        public void setALARMTYPE(String ALARMTYPE) {
            this.ALARMTYPE = ALARMTYPE;
        }

        public int getCOMPLETE() {
            return COMPLETE;
        }

        public void setCOMPLETE(int COMPLETE) {
            this.COMPLETE = COMPLETE;
        }

        public int getUNCOMPLETE() {
            return UNCOMPLETE;
        }

        public void setUNCOMPLETE(int UNCOMPLETE) {
            this.UNCOMPLETE = UNCOMPLETE;
        }
    }
}
