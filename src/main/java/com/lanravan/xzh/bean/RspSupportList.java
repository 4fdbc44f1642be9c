package com.lanravan.xzh.bean;

import java.util.List;

/**
 * Holds a flag, a message and a list of ListBean records. Each record has the string fields
 * ENTPRISENAME, SUPPORTCYCLE, STATE and HANDLER and the int fields AMOUNT and SUPPORTPROJECTID.
 */
public class RspSupportList {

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
        private String ENTPRISENAME;
        private String SUPPORTCYCLE;
        /**
         * An int, unlike the double amounts in RspSupportInfo, so it holds no fractional part and
         * can't store values above 2147483647.
         */
        private int AMOUNT;
        private String STATE;
        private String HANDLER;
        private int SUPPORTPROJECTID;

        /**
         * The only field with a getter and no setter. Outside this class it can be read but not
         * assigned through the accessors, and it reads 0 until code with field access sets it.
         */
        public int getSUPPORTPROJECTID() {
            return SUPPORTPROJECTID;
        }

        public String getENTPRISENAME() {
            return ENTPRISENAME;
        }

        public void setENTPRISENAME(String ENTPRISENAME) {
            this.ENTPRISENAME = ENTPRISENAME;
        }

        public String getSUPPORTCYCLE() {
            return SUPPORTCYCLE;
        }

        public void setSUPPORTCYCLE(String SUPPORTCYCLE) {
            this.SUPPORTCYCLE = SUPPORTCYCLE;
        }

        public int getAMOUNT() {
            return AMOUNT;
        }

        public void setAMOUNT(int AMOUNT) {
            this.AMOUNT = AMOUNT;
        }

        public String getSTATE() {
            return STATE;
        }

        public void setSTATE(String STATE) {
            this.STATE = STATE;
        }

        public String getHANDLER() {
            return HANDLER;
        }

        public void setHANDLER(String HANDLER) {
            this.HANDLER = HANDLER;
        }
    }
}
