/*
 * Holds two status strings and a list of entries, each entry being one record that mixes int and
 * string fields. Nothing is parsed, validated or derived, so every value read back is the one last
 * set, or null or 0 if never set.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspMainCoList {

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
         * Unlike the string identifiers in the sibling holders, this identifier is an int, so it
         * cannot be null and tops out at Integer.MAX_VALUE; an unset entry reads 0.
         */
        private int ENTPRISEID;
        private String ENTPRISENAME;
        /**
         * Stored as given, with no format or checksum validation.
         */
        private String SOCIALCREDITCODE;
        private String LEGALPER;
        /**
         * Kept as raw text with no time parsing here. Sorting entries by this field therefore
         * compares strings character by character, which puts "10:00" before "9:00"; order matches
         * time order only when every value uses one fixed-width format.
         */
        private String STARTTIME;
        /**
         * Both flags are plain ints with no restriction to 0 or 1; any int is stored as given.
         */
        private int ISUSERSENT;
        private int ISPRIMARYORG;

        public int getENTPRISEID() {
            return ENTPRISEID;
        }

        public void setENTPRISEID(int ENTPRISEID) {
            this.ENTPRISEID = ENTPRISEID;
        }

        public String getENTPRISENAME() {
            return ENTPRISENAME;
        }

        public void setENTPRISENAME(String ENTPRISENAME) {
            this.ENTPRISENAME = ENTPRISENAME;
        }

        public String getSOCIALCREDITCODE() {
            return SOCIALCREDITCODE;
        }

        public void setSOCIALCREDITCODE(String SOCIALCREDITCODE) {
            this.SOCIALCREDITCODE = SOCIALCREDITCODE;
        }

        public String getLEGALPER() {
            return LEGALPER;
        }

        public void setLEGALPER(String LEGALPER) {
            this.LEGALPER = LEGALPER;
        }

        public String getSTARTTIME() {
            return STARTTIME;
        }

        public void setSTARTTIME(String STARTTIME) {
            this.STARTTIME = STARTTIME;
        }

        public int getISUSERSENT() {
            return ISUSERSENT;
        }

        public void setISUSERSENT(int ISUSERSENT) {
            this.ISUSERSENT = ISUSERSENT;
        }

        public int getISPRIMARYORG() {
            return ISPRIMARYORG;
        }

        public void setISPRIMARYORG(int ISPRIMARYORG) {
            this.ISPRIMARYORG = ISPRIMARYORG;
        }
    }
}
