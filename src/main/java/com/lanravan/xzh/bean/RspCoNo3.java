/*
 * Carries a reply whose list entries nest three levels deep: each ListBean holds three String
 * fields and a list of CLJDBean records, and each CLJDBean holds four String fields, an int
 * NODESEQ and a list of IMAGEBean records with a path and a name. All accessors pass references
 * through unchanged, so a caller walking from the top-level list down to an image must null-check
 * the list at each level, since none is created by this code.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspCoNo3 {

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

        private String CURNODE;
        private String REQUESTINFO;
        private String WETHEREVAL;
        /**
         * Null until setCLJD runs; the getter returns the stored list itself, so edits made
         * through it change this entry.
         */
        private List<CLJDBean> CLJD;

        public String getCURNODE() {
            return CURNODE;
        }

        public void setCURNODE(String CURNODE) {
            this.CURNODE = CURNODE;
        }

        public String getREQUESTINFO() {
            return REQUESTINFO;
        }

        public void setREQUESTINFO(String REQUESTINFO) {
            this.REQUESTINFO = REQUESTINFO;
        }

        public String getWETHEREVAL() {
            return WETHEREVAL;
        }

        public void setWETHEREVAL(String WETHEREVAL) {
            this.WETHEREVAL = WETHEREVAL;
        }

        public List<CLJDBean> getCLJD() {
            return CLJD;
        }

        public void setCLJD(List<CLJDBean> CLJD) {
            this.CLJD = CLJD;
        }

        /**
         * A static nested class, so instances are created without any ListBean instance; its
         * accessors appear in a different order from its fields, which has no effect on behaviour.
         */
        public static class CLJDBean {

            private String CLRXM;
            private String NODENAME;
            private String CLSJ;
            private String CLSM;
            /**
             * The only int in CLJDBean; it reads 0 when unset, so an unset record and one with
             * value 0 cannot be told apart.
             */
            private int NODESEQ;
            private List<IMAGEBean> IMAGE;

            public String getCLRXM() {
                return CLRXM;
            }

            public void setCLRXM(String CLRXM) {
                this.CLRXM = CLRXM;
            }

            public String getCLSM() {
                return CLSM;
            }

            public void setCLSM(String CLSM) {
                this.CLSM = CLSM;
            }

            public String getCLSJ() {
                return CLSJ;
            }

            public void setCLSJ(String CLSJ) {
                this.CLSJ = CLSJ;
            }

            public String getNODENAME() {
                return NODENAME;
            }

            public void setNODENAME(String NODENAME) {
                this.NODENAME = NODENAME;
            }

            public int getNODESEQ() {
                return NODESEQ;
            }

            public void setNODESEQ(int NODESEQ) {
                this.NODESEQ = NODESEQ;
            }

            public List<IMAGEBean> getIMAGE() {
                return IMAGE;
            }

            public void setIMAGE(List<IMAGEBean> IMAGE) {
                this.IMAGE = IMAGE;
            }

            /**
             * Innermost record, holding only two Strings that are null until set.
             */
            public static class IMAGEBean {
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
        }
    }
}
