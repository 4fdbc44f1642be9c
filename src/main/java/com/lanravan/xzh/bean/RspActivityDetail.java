/*
 * Holds the detailed response for one activity. It has a single ListBean, despite the field name
 * list. That ListBean carries counts, texts, times and four lists of nested entries. Every class
 * here implements Serializable, because Java serialization of the whole object fails with
 * NotSerializableException if any object it reaches is not serializable. None of them declares
 * serialVersionUID. The JVM therefore computes one from each class's shape, and adding or removing
 * a field makes previously serialized instances unreadable.
 */
package com.lanravan.xzh.bean;

import java.io.Serializable;
import java.util.List;

public class RspActivityDetail implements Serializable {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * A single object, not a collection, unlike the list field in the other response classes.
     */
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

    public static class ListBean implements Serializable {

        /**
         * A primitive int, so a missing value reads as 0, which looks the same as a real zero.
         */
        private int LEFTNUM;
        private String PARTICIPANT;
        private String ACTINTRO;
        private String ACTIVITYPLAN;
        /**
         * STARTTIME and ENDTIME are kept as raw strings. No parsing or ordering between them is
         * done here.
         */
        private String STARTTIME;
        private int ACTIVITYTYPE;
        private String ENDTIME;
        /**
         * Each of these four lists stays null until it is set. When serialized, the List object
         * itself must also be serializable, as ArrayList is.
         */
        private List<IMAGELISTBean> IMAGELIST;
        private List<GETONPOINTLISTBean> GETONPOINTLIST;
        private List<NAMELISTBean> NAMELIST;
        private List<ROOMTYPELISTBean> ROOMTYPELIST;

        public int getLEFTNUM() {
            return LEFTNUM;
        }

        public void setLEFTNUM(int LEFTNUM) {
            this.LEFTNUM = LEFTNUM;
        }

        public String getPARTICIPANT() {
            return PARTICIPANT;
        }

        public void setPARTICIPANT(String PARTICIPANT) {
            this.PARTICIPANT = PARTICIPANT;
        }

        public String getACTINTRO() {
            return ACTINTRO;
        }

        public void setACTINTRO(String ACTINTRO) {
            this.ACTINTRO = ACTINTRO;
        }

        public String getACTIVITYPLAN() {
            return ACTIVITYPLAN;
        }

        public void setACTIVITYPLAN(String ACTIVITYPLAN) {
            this.ACTIVITYPLAN = ACTIVITYPLAN;
        }

        public String getSTARTTIME() {
            return STARTTIME;
        }

        public void setSTARTTIME(String STARTTIME) {
            this.STARTTIME = STARTTIME;
        }

        public int getACTIVITYTYPE() {
            return ACTIVITYTYPE;
        }

        public void setACTIVITYTYPE(int ACTIVITYTYPE) {
            this.ACTIVITYTYPE = ACTIVITYTYPE;
        }

        public String getENDTIME() {
            return ENDTIME;
        }

        public void setENDTIME(String ENDTIME) {
            this.ENDTIME = ENDTIME;
        }

        public List<IMAGELISTBean> getIMAGELIST() {
            return IMAGELIST;
        }

        public void setIMAGELIST(List<IMAGELISTBean> IMAGELIST) {
            this.IMAGELIST = IMAGELIST;
        }

        public List<GETONPOINTLISTBean> getGETONPOINTLIST() {
            return GETONPOINTLIST;
        }

        public void setGETONPOINTLIST(List<GETONPOINTLISTBean> GETONPOINTLIST) {
            this.GETONPOINTLIST = GETONPOINTLIST;
        }

        public List<NAMELISTBean> getNAMELIST() {
            return NAMELIST;
        }

        public void setNAMELIST(List<NAMELISTBean> NAMELIST) {
            this.NAMELIST = NAMELIST;
        }

        public List<ROOMTYPELISTBean> getROOMTYPELIST() {
            return ROOMTYPELIST;
        }

        public void setROOMTYPELIST(List<ROOMTYPELISTBean> ROOMTYPELIST) {
            this.ROOMTYPELIST = ROOMTYPELIST;
        }

        /**
         * The same two image strings as the nested image type in RspActivity, but declared as a
         * separate class, so the two types are not interchangeable.
         */
        public static class IMAGELISTBean implements Serializable {

            private String IMAGEPATH;
            private String IMAGENAME;

            public String getIMAGEPATH() {
                return IMAGEPATH;
            }

            public void setIMAGEPATH(String IMAGEPATH) {
                this.IMAGEPATH = IMAGEPATH;
            }

            public String getIMAGENAME() {
                return IMAGENAME;
            }

            public void setIMAGENAME(String IMAGENAME) {
                this.IMAGENAME = IMAGENAME;
            }
        }

        /**
         * Name and phone entry; like its sibling classes it implements Serializable, so a
         * non-empty NAMELIST can be serialized with the whole detail object.
         */
        public static class NAMELISTBean implements Serializable {

            private String PHONE;
            private String NAME;

            public String getPHONE() {
                return PHONE;
            }

            public void setPHONE(String PHONE) {
                this.PHONE = PHONE;
            }

            public String getNAME() {
                return NAME;
            }

            public void setNAME(String NAME) {
                this.NAME = NAME;
            }
        }

        /**
         * Has the same CODE and NAME fields as GETONPOINTLISTBean, but it is a distinct type, so a
         * list of one cannot hold the other.
         */
        public static class ROOMTYPELISTBean implements Serializable{

            private int CODE;
            private String NAME;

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

        /**
         * A CODE with its display NAME. CODE defaults to 0 when it is missing.
         */
        public static class GETONPOINTLISTBean implements Serializable {

            private int CODE;
            private String NAME;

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
