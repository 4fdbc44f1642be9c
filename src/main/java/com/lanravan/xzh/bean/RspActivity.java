/*
 * Holds a response with a status flag, a message and a list of entries. Each entry carries an
 * ACTIVITYID, an HDSLID, a TITLE and a nested IMAGE object that holds an image name and path. The
 * nesting follows the shape of the response: the image is a separate object, not flattened into
 * the entry.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspActivity {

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
         * A nested object that stays null when the response has no image. Check it before calling
         * getIMAGEPATH on it.
         */
        private IMAGEBean IMAGE;
        private int ACTIVITYID;
        private int HDSLID;
        private String TITLE;

        public IMAGEBean getIMAGE() {
            return IMAGE;
        }

        public void setIMAGE(IMAGEBean IMAGE) {
            this.IMAGE = IMAGE;
        }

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

        /**
         * Holds only the name and path strings. Nothing here builds a full location from them.
         */
        public static class IMAGEBean {

            private String IMAGENAME;
            private String IMAGEPATH;

            public String getIMAGENAME() {
                return IMAGENAME;
            }

            public void setIMAGENAME(String IMAGENAME) {
                this.IMAGENAME = IMAGENAME;
            }

            public String getIMAGEPATH() {
                return IMAGEPATH;
            }

            public void setIMAGEPATH(String IMAGEPATH) {
                this.IMAGEPATH = IMAGEPATH;
            }
        }
    }
}
