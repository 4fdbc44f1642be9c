/*
 * Holds a flag, a message, an untyped list and two typed lists, ALLENT and JCENT, whose elements
 * each carry an ORGNAME string and an ENTCOUNT int. The accessors store and return the references
 * they are given.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspOrg {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Declared as List<?>, so setList accepts a list of any element type and elements read from it
     * come out as Object. Callers must cast them to use them.
     */
    private List<?> list;
    private List<ALLENTBean> ALLENT;
    private List<JCENTBean> JCENT;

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

    public List<?> getList() {
        return list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    public List<ALLENTBean> getALLENT() {
        return ALLENT;
    }

    public void setALLENT(List<ALLENTBean> ALLENT) {
        this.ALLENT = ALLENT;
    }

    public List<JCENTBean> getJCENT() {
        return JCENT;
    }

    public void setJCENT(List<JCENTBean> JCENT) {
        this.JCENT = JCENT;
    }

    public static class ALLENTBean {
        private String ORGNAME;
        private int ENTCOUNT;

        public String getORGNAME() {
            return ORGNAME;
        }

        public void setORGNAME(String ORGNAME) {
            this.ORGNAME = ORGNAME;
        }

        public int getENTCOUNT() {
            return ENTCOUNT;
        }

        public void setENTCOUNT(int ENTCOUNT) {
            this.ENTCOUNT = ENTCOUNT;
        }
    }

    /**
     * Has the same two fields as ALLENTBean but is a separate type. A JCENTBean list therefore
     * can't be passed where an ALLENTBean list is expected without copying the values across.
     */
    public static class JCENTBean {
        private String ORGNAME;
        private int ENTCOUNT;

        public String getORGNAME() {
            return ORGNAME;
        }

        public void setORGNAME(String ORGNAME) {
            this.ORGNAME = ORGNAME;
        }

        public int getENTCOUNT() {
            return ENTCOUNT;
        }

        public void setENTCOUNT(int ENTCOUNT) {
            this.ENTCOUNT = ENTCOUNT;
        }
    }
}
