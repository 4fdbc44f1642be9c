/*
 * Holds one response made of a return flag and message pair, an untyped list, and two lists of
 * nested records. One nested record carries a pair of completed and not-completed counts, and the
 * other pairs a state string with an int value. Each method only stores or returns a field and
 * never checks, copies or computes anything. A caller therefore reads exactly what was last set,
 * or the Java default if nothing was set.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * 考试相关数据（活动列表）
 */

public class RspExam1 {

    /**
     * The strings and lists in this class stay null until their setter runs, so callers must check
     * them before use.
     */
    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    /**
     * Because the element type is a wildcard, elements can only be read back as Object, and
     * nothing but null can be added through this reference.
     */
    private List<?> list;
    /**
     * The setter keeps the caller's list object itself, so later changes to that list show through
     * the getter.
     */
    private List<SuppurtApproveBean> SuppurtApprove;
    private List<SuppurtApproveStateBean> SuppurtApproveState;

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

    public List<SuppurtApproveBean> getSuppurtApprove() {
        return SuppurtApprove;
    }

    public void setSuppurtApprove(List<SuppurtApproveBean> SuppurtApprove) {
        this.SuppurtApprove = SuppurtApprove;
    }

    public List<SuppurtApproveStateBean> getSuppurtApproveState() {
        return SuppurtApproveState;
    }

    public void setSuppurtApproveState(List<SuppurtApproveStateBean> SuppurtApproveState) {
        this.SuppurtApproveState = SuppurtApproveState;
    }

    public static class SuppurtApproveBean {

        /**
         * Both counts default to 0, so a count that was never set reads the same as a real zero.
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

    public static class SuppurtApproveStateBean {

        private String State;
        /**
         * An int value defaults to 0, while State stays null until it is set.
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
