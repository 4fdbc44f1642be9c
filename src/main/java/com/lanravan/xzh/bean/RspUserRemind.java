/*
 * Holds a flag, a RETURN_MESSAGE string and a list named InnerUsrResult. Each record in the list
 * has six int fields and one String field. The accessors only store and return the given values,
 * with no totals or checks.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspUserRemind {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE;
    /**
     * Null until set. The setter keeps the caller's reference, so later edits to that list show
     * through getInnerUsrResult.
     */
    private List<InnerUsrResultBean> InnerUsrResult;

    public String getRETURN_FLAG() {
        return RETURN_FLAG;
    }

    public void setRETURN_FLAG(String RETURN_FLAG) {
        this.RETURN_FLAG = RETURN_FLAG;
    }

    public String getRETURN_MESSAGE() {
        return RETURN_MESSAGE;
    }

    public void setRETURN_MESSAGE(String RETURN_MESSAGE) {
        this.RETURN_MESSAGE = RETURN_MESSAGE;
    }

    public List<InnerUsrResultBean> getInnerUsrResult() {
        return InnerUsrResult;
    }

    public void setInnerUsrResult(List<InnerUsrResultBean> InnerUsrResult) {
        this.InnerUsrResult = InnerUsrResult;
    }

    /**
     * Each int field reads 0 until set, so an unset value looks the same as an explicit zero.
     */
    public static class InnerUsrResultBean {
        private int UserAdudit;
        private int ServiceReq;
        private int EntActivity;
        private int PROJECTNUM;
        private int AUDITTASKNUM;
        private int TODOAPPLICATIONNUM;
        /**
         * The one numeric-looking field held as a String, so it reads null when unset rather than
         * 0. Treating it as a number means parsing it: Integer.parseInt("3") gives 3, while a null
         * or blank value throws NumberFormatException.
         */
        private String PREALARMNUM;

        public int getUserAdudit() {
            return UserAdudit;
        }

        public void setUserAdudit(int UserAdudit) {
            this.UserAdudit = UserAdudit;
        }

        public int getServiceReq() {
            return ServiceReq;
        }

        public void setServiceReq(int ServiceReq) {
            this.ServiceReq = ServiceReq;
        }

        public int getEntActivity() {
            return EntActivity;
        }

        public void setEntActivity(int EntActivity) {
            this.EntActivity = EntActivity;
        }

        public int getPROJECTNUM() {
            return PROJECTNUM;
        }

        public void setPROJECTNUM(int PROJECTNUM) {
            this.PROJECTNUM = PROJECTNUM;
        }

        public int getAUDITTASKNUM() {
            return AUDITTASKNUM;
        }

        public void setAUDITTASKNUM(int AUDITTASKNUM) {
            this.AUDITTASKNUM = AUDITTASKNUM;
        }

        public int getTODOAPPLICATIONNUM() {
            return TODOAPPLICATIONNUM;
        }

        public void setTODOAPPLICATIONNUM(int TODOAPPLICATIONNUM) {
            this.TODOAPPLICATIONNUM = TODOAPPLICATIONNUM;
        }

        public String getPREALARMNUM() {
            return PREALARMNUM;
        }

        public void setPREALARMNUM(String PREALARMNUM) {
            this.PREALARMNUM = PREALARMNUM;
        }
    }
}
