/*
 * Read-only holder of this reply: a return flag, a message and the list of registrants, each with
 * a name, a sex code, a phone and an identity card number. There are no setters or constructors,
 * so values arrive only through whatever fills the private fields directly.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * Reply of GetCActivityDetailInfo: the people registered for an activity.
 */
public class RspCompanyActivityDetailBean3 {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    private List<ListBean> list;

    public String getRETURN_FLAG() {
        return RETURN_FLAG;
    }

    public String getRETURN_MESSAGE2() {
        return RETURN_MESSAGE2;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * SEX is 0 for male, anything else female.
     */
    public static class ListBean {

        private String NAME;
        private int SEX;
        private String PHONEFROM;
        private String IDCARD;

        public String getNAME() {
            return NAME;
        }

        public int getSEX() {
            return SEX;
        }

        public String getPHONEFROM() {
            return PHONEFROM;
        }

        public String getIDCARD() {
            return IDCARD;
        }
    }
}
