/*
 * Models a two-level tree: the outer object holds two status strings and a list of groups, each
 * group holds two strings and its own list of leaf entries, and each leaf holds two strings. To
 * reach a leaf, a caller walks getPROJECTTYPE() and then each group's getPROJECTNAME(), checking
 * both for null, since this code never creates either list.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspFuchiProject {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    private List<PROJECTTYPEBean> PROJECTTYPE;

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

    public List<PROJECTTYPEBean> getPROJECTTYPE() {
        return PROJECTTYPE;
    }

    public void setPROJECTTYPE(List<PROJECTTYPEBean> PROJECTTYPE) {
        this.PROJECTTYPE = PROJECTTYPE;
    }

    public static class PROJECTTYPEBean {

        private String XMLB;
        private String LBID;
        /**
         * A leaf carries no reference back to its group, so the group a leaf belongs to is known
         * only from which list holds it. Moving a leaf means removing it from one list and adding
         * it to another.
         */
        private List<PROJECTNAMEBean> PROJECTNAME;

        public String getXMLB() {
            return XMLB;
        }

        public void setXMLB(String XMLB) {
            this.XMLB = XMLB;
        }

        public String getLBID() {
            return LBID;
        }

        public void setLBID(String LBID) {
            this.LBID = LBID;
        }

        public List<PROJECTNAMEBean> getPROJECTNAME() {
            return PROJECTNAME;
        }

        public void setPROJECTNAME(List<PROJECTNAMEBean> PROJECTNAME) {
            this.PROJECTNAME = PROJECTNAME;
        }

        /**
         * Static, so a leaf can be created without any enclosing group or outer instance.
         */
        public static class PROJECTNAMEBean {

            private String MCID;
            private String XMMC;

            public String getXMMC() {
                return XMMC;
            }

            public void setXMMC(String XMMC) {
                this.XMMC = XMMC;
            }

            public String getMCID() {
                return MCID;
            }

            public void setMCID(String MCID) {
                this.MCID = MCID;
            }
        }
    }
}
