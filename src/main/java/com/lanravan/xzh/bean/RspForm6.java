package com.lanravan.xzh.bean;

import java.util.List;

/**
 * Reply of GetProjectStateReportInfo: one row per project state, the last row being the total.
 */
public class RspForm6 {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String STATE;
        private int PROJECTNUM;
        private double PERCENT;

        public String getSTATE() {
            return STATE;
        }

        public int getPROJECTNUM() {
            return PROJECTNUM;
        }

        public double getPERCENT() {
            return PERCENT;
        }
    }
}
