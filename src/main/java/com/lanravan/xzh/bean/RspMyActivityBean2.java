/*
 * Holds two status strings and a list of entries. Each entry carries strings, int flags and two
 * nested lists: one of records made of eight strings, and one of name and code pairs. Every class
 * in this graph implements Serializable, so an instance can be written with Java serialization in
 * one piece. All fields are plain stored values with no derivation.
 */
package com.lanravan.xzh.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization reaches ListBean, YYRESULTBean and ROOMTYPELISTBean through the lists, so each
 * must keep implementing Serializable. The List objects given to the setters must be serializable
 * too, or writing the outer object throws NotSerializableException.
 */
public class RspMyActivityBean2 implements Serializable{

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

    public static class ListBean implements Serializable{

        private String HDSLTITLE;
        private String HDSLSTATE;
        /**
         * ISCANEVALU and ISDOEVALU are separate ints with no check between them; each reads 0 when
         * unset and accepts any int.
         */
        private int ISCANEVALU;
        private String YYRPHONE;
        private int ISDOEVALU;
        /**
         * Null until setYYRESULT is called. The getter hands back that same list, so a caller
         * adding to it alters this entry directly.
         */
        private List<YYRESULTBean> YYRESULT;
        /**
         * ENDTIME and STARTTIME are independent strings; nothing parses them or keeps STARTTIME
         * earlier than ENDTIME.
         */
        private String ENDTIME;
        private String STARTTIME;
        private int HDSLID;
        /**
         * Nothing connects this list to the ROOMTYPE strings inside YYRESULT entries; any matching
         * between ROOMTYPE and a NAME or CODE here has to be done by the caller.
         */
        private List<ROOMTYPELISTBean> ROOMTYPELIST;

        public String getYYRPHONE() {
            return YYRPHONE;
        }

        public void setYYRPHONE(String YYRPHONE) {
            this.YYRPHONE = YYRPHONE;
        }

        public String getSTARTTIME() {
            return STARTTIME;
        }

        public void setSTARTTIME(String STARTTIME) {
            this.STARTTIME = STARTTIME;
        }

        public String getHDSLSTATE() {
            return HDSLSTATE;
        }

        public void setHDSLSTATE(String HDSLSTATE) {
            this.HDSLSTATE = HDSLSTATE;
        }

        public int getHDSLID() {
            return HDSLID;
        }

        public void setHDSLID(int HDSLID) {
            this.HDSLID = HDSLID;
        }

        public int getISDOEVALU() {
            return ISDOEVALU;
        }

        public void setISDOEVALU(int ISDOEVALU) {
            this.ISDOEVALU = ISDOEVALU;
        }

        public String getHDSLTITLE() {
            return HDSLTITLE;
        }

        public void setHDSLTITLE(String HDSLTITLE) {
            this.HDSLTITLE = HDSLTITLE;
        }

        public String getENDTIME() {
            return ENDTIME;
        }

        public void setENDTIME(String ENDTIME) {
            this.ENDTIME = ENDTIME;
        }

        public int getISCANEVALU() {
            return ISCANEVALU;
        }

        public void setISCANEVALU(int ISCANEVALU) {
            this.ISCANEVALU = ISCANEVALU;
        }

        public List<ROOMTYPELISTBean> getROOMTYPELIST() {
            return ROOMTYPELIST;
        }

        public void setROOMTYPELIST(List<ROOMTYPELISTBean> ROOMTYPELIST) {
            this.ROOMTYPELIST = ROOMTYPELIST;
        }

        public List<YYRESULTBean> getYYRESULT() {
            return YYRESULT;
        }

        public void setYYRESULT(List<YYRESULTBean> YYRESULT) {
            this.YYRESULT = YYRESULT;
        }

        /**
         * Static nested two levels down, so instances can be created and serialized without any
         * ListBean or outer object.
         */
        public static class YYRESULTBean implements Serializable{

            private String ROOMTYPE;
            private String NAME;
            /**
             * Held as a String, unlike the int flags in ListBean, so it can be null and must be
             * compared with equals, not ==, to test its content.
             */
            private String ISSELFPAY;
            private String PHONE;
            private String PROOFNUM;
            private String IDCARD;
            private String RESTIME;
            private String SEX;

            public String getNAME() {
                return NAME;
            }

            public void setNAME(String NAME) {
                this.NAME = NAME;
            }

            public String getSEX() {
                return SEX;
            }

            public void setSEX(String SEX) {
                this.SEX = SEX;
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

            public String getISSELFPAY() {
                return ISSELFPAY;
            }

            public void setISSELFPAY(String ISSELFPAY) {
                this.ISSELFPAY = ISSELFPAY;
            }

            public String getPROOFNUM() {
                return PROOFNUM;
            }

            public void setPROOFNUM(String PROOFNUM) {
                this.PROOFNUM = PROOFNUM;
            }

            public String getROOMTYPE() {
                return ROOMTYPE;
            }

            public void setROOMTYPE(String ROOMTYPE) {
                this.ROOMTYPE = ROOMTYPE;
            }

            public String getRESTIME() {
                return RESTIME;
            }

            public void setRESTIME(String RESTIME) {
                this.RESTIME = RESTIME;
            }
        }

        public static class ROOMTYPELISTBean implements Serializable{

            private String NAME;
            /**
             * A primitive int that reads 0 when never set, so an unset code cannot be told apart
             * from a code of 0.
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
