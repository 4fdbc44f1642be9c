/*
 * Holds two status strings and a list of entries, where each entry mixes strings and int flags
 * with one nested object and two nested lists, all filled through plain setters. Every type in
 * this graph implements Serializable, so a whole instance, entries and nested parts included, can
 * go through Java serialization together. Nothing is computed or checked: getters return the exact
 * objects their setters stored.
 */
package com.lanravan.xzh.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes the whole reachable graph. This works only because ListBean and each
 * class nested in it also implement Serializable, and only if the List objects passed to the
 * setters are serializable themselves. An element that is not serializable raises
 * NotSerializableException when the outer object is written.
 */
public class RspMyActivityBean1 implements Serializable{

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
     * Static nested, so it holds no hidden reference to an outer RspMyActivityBean1 and is
     * serialized from its own fields only.
     */
    public static class ListBean implements Serializable {

        private String HDSLTITLE;
        private String HDSLSTATE;
        private String SEX;
        private int ISCANEVALU;
        private String RECEIVEADRESS;
        private String PHONE;
        private int ISDOEVALU;
        /**
         * A single nested object rather than a list. It stays null until setBRQDJG is called, so
         * readers must check before calling its getters.
         */
        private BRQDJGBean BRQDJG;
        /**
         * GETONPOINT and GETONPOINTLIST are stored independently; nothing here checks that this
         * string matches any NAME or CODE in the list.
         */
        private String GETONPOINT;
        private String NAME;
        private String IDCARD;
        private int HDSLID;
        /**
         * Both lists start null and are returned as the same objects that were set. Changes a
         * caller makes to them show up in this entry and in anything later serialized from it.
         */
        private List<DQQDXXBean> DQQDXX;
        private List<GETONPOINTLISTBean> GETONPOINTLIST;

        public String getHDSLTITLE() {
            return HDSLTITLE;
        }

        public void setHDSLTITLE(String HDSLTITLE) {
            this.HDSLTITLE = HDSLTITLE;
        }

        public String getHDSLSTATE() {
            return HDSLSTATE;
        }

        public void setHDSLSTATE(String HDSLSTATE) {
            this.HDSLSTATE = HDSLSTATE;
        }

        public String getSEX() {
            return SEX;
        }

        public void setSEX(String SEX) {
            this.SEX = SEX;
        }

        public int getISCANEVALU() {
            return ISCANEVALU;
        }

        public void setISCANEVALU(int ISCANEVALU) {
            this.ISCANEVALU = ISCANEVALU;
        }

        public String getRECEIVEADRESS() {
            return RECEIVEADRESS;
        }

        public void setRECEIVEADRESS(String RECEIVEADRESS) {
            this.RECEIVEADRESS = RECEIVEADRESS;
        }

        public String getPHONE() {
            return PHONE;
        }

        public void setPHONE(String PHONE) {
            this.PHONE = PHONE;
        }

        public String getIDCARD() {
            return IDCARD;
        }

        public void setIDCARD(String IDCARD) {
            this.IDCARD = IDCARD;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public int getISDOEVALU() {
            return ISDOEVALU;
        }

        public void setISDOEVALU(int ISDOEVALU) {
            this.ISDOEVALU = ISDOEVALU;
        }

        public BRQDJGBean getBRQDJG() {
            return BRQDJG;
        }

        public void setBRQDJG(BRQDJGBean BRQDJG) {
            this.BRQDJG = BRQDJG;
        }

        public String getGETONPOINT() {
            return GETONPOINT;
        }

        public void setGETONPOINT(String GETONPOINT) {
            this.GETONPOINT = GETONPOINT;
        }

        public int getHDSLID() {
            return HDSLID;
        }

        public void setHDSLID(int HDSLID) {
            this.HDSLID = HDSLID;
        }

        public List<DQQDXXBean> getDQQDXX() {
            return DQQDXX;
        }

        public void setDQQDXX(List<DQQDXXBean> DQQDXX) {
            this.DQQDXX = DQQDXX;
        }

        public List<GETONPOINTLISTBean> getGETONPOINTLIST() {
            return GETONPOINTLIST;
        }

        public void setGETONPOINTLIST(List<GETONPOINTLISTBean> GETONPOINTLIST) {
            this.GETONPOINTLIST = GETONPOINTLIST;
        }

        public static class BRQDJGBean implements Serializable{

            private String CHECKINTIME;
            /**
             * An int flag with no range check. When never set it reads 0, while the two string
             * fields next to it read null.
             */
            private int ISCHECKIN;
            private String CHECKINTYPE;

            public int getISCHECKIN() {
                return ISCHECKIN;
            }

            public void setISCHECKIN(int ISCHECKIN) {
                this.ISCHECKIN = ISCHECKIN;
            }

            public String getCHECKINTIME() {
                return CHECKINTIME;
            }

            public void setCHECKINTIME(String CHECKINTIME) {
                this.CHECKINTIME = CHECKINTIME;
            }

            public String getCHECKINTYPE() {
                return CHECKINTYPE;
            }

            public void setCHECKINTYPE(String CHECKINTYPE) {
                this.CHECKINTYPE = CHECKINTYPE;
            }
        }

        public static class DQQDXXBean implements Serializable{

            private String DESCRIPTION;
            private String CHECKINNAME;
            private int CHECKINID;
            /**
             * Start and end are kept as separate strings; no code here parses them or checks that
             * the start comes before the end.
             */
            private String STARTTIME;
            private String ENDTIME;

            public int getCHECKINID() {
                return CHECKINID;
            }

            public void setCHECKINID(int CHECKINID) {
                this.CHECKINID = CHECKINID;
            }

            public String getCHECKINNAME() {
                return CHECKINNAME;
            }

            public void setCHECKINNAME(String CHECKINNAME) {
                this.CHECKINNAME = CHECKINNAME;
            }

            public String getDESCRIPTION() {
                return DESCRIPTION;
            }

            public void setDESCRIPTION(String DESCRIPTION) {
                this.DESCRIPTION = DESCRIPTION;
            }

            public String getSTARTTIME() {
                return STARTTIME;
            }

            public void setSTARTTIME(String STARTTIME) {
                this.STARTTIME = STARTTIME;
            }

            public String getENDTIME() {
                return ENDTIME;
            }

            public void setENDTIME(String ENDTIME) {
                this.ENDTIME = ENDTIME;
            }
        }

        public static class GETONPOINTLISTBean implements Serializable {

            /**
             * Has the same name as NAME in ListBean but is a separate field of a separate class,
             * so setting one never changes the other.
             */
            private String NAME;
            /**
             * A primitive int, so an entry whose code was never set reads 0 and cannot be told
             * apart from one whose code is 0.
             */
            private int CODE;

            public String getNAME() {
                return NAME;
            }

            public void setNAME(String NAME) {
                this.NAME = NAME;
            }

            public int getCODE() {
                return CODE;
            }

            public void setCODE(int CODE) {
                this.CODE = CODE;
            }
        }
    }
}
