/*
 * Carries one response with a return flag and message, an untyped list, and two typed lists of
 * nested records. One record type holds completed and not-completed counts, and the other holds a
 * state string paired with an int value. It has the same shape as the exam bean with
 * SuppurtApprove lists, but under PolicyApprove names. Every accessor is a plain field read or
 * write, with no validation and no copying.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * 考试相关数据（政策服务）
 */

public class RspExam2 {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * With the wildcard element type, reads yield only Object and nothing but null can be added,
     * so callers must cast elements themselves.
     */
    private List<?> list;
    /**
     * Both typed lists are null until set, and each getter hands back the stored list rather than
     * a copy.
     */
    private List<PolicyApproveBean> PolicyApprove;
    private List<PolicyApproveStateBean> PolicyApproveState;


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

    public List<PolicyApproveBean> getPolicyApprove() {
        return PolicyApprove;
    }

    public void setPolicyApprove(List<PolicyApproveBean> PolicyApprove) {
        this.PolicyApprove = PolicyApprove;
    }

    public List<PolicyApproveStateBean> getPolicyApproveState() {
        return PolicyApproveState;
    }

    public void setPolicyApproveState(List<PolicyApproveStateBean> PolicyApproveState) {
        this.PolicyApproveState = PolicyApproveState;
    }





    public static class PolicyApproveBean {

        /**
         * These primitive counts start at 0, so an unset count cannot be told apart from zero.
         */
        private int CompletedCount;
        private int NoCompletedCount;

        public int getCompletedCount() {
            return CompletedCount;
        }

        public void setCompletedCount(int CompletedCount) {
            this.CompletedCount = CompletedCount;
        }

        public int getNoCompletedCount() {
            return NoCompletedCount;
        }

        public void setNoCompletedCount(int NoCompletedCount) {
            this.NoCompletedCount = NoCompletedCount;
        }
    }

    public static class PolicyApproveStateBean {

        private String State;
        /**
         * A missing Value reads as 0, while a missing State reads as null.
         */
        private int Value;

        public String getState() {
            return State;
        }

        public void setState(String State) {
            this.State = State;
        }

        public int getValue() {
            return Value;
        }

        public void setValue(int Value) {
            this.Value = Value;
        }
    }

}
