package com.lanravan.xzh.bean;

import java.util.List;

/**
 * Reply of getUserPermission4Fun: one RESULT entry per requested function, in FUNS order.
 */
public class RspForm {

    private List<RESULTBean> RESULT;

    public List<RESULTBean> getRESULT() {
        return RESULT;
    }

    /**
     * Aut is "0" when the user may not open the function.
     */
    public static class RESULTBean {

        private String Aut;

        public String getAut() {
            return Aut;
        }
    }
}
