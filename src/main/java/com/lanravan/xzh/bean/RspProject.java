/*
 * Read-only holder of four lists from this reply: overall open counts, plus name and value pairs
 * by state, by handler and by organisation. The state and handler pairs carry float values, while
 * the organisation pair carries an int. There are no setters, so values arrive only through direct
 * filling of the fields.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * Reply of GetAllNoCompleteProjectList: open project counts and their spread by organisation,
 * state and handler.
 */
public class RspProject {

    private String RETURN_FLAG;
    private List<ProCountByStateBean> ProCountByState;
    private List<ProCountByJBRBean> ProCountByJBR;
    private List<ProCountByOrgNoBean> ProCountByOrgNo;
    /**
     * This is a list even though each entry holds one full set of counts.
     */
    private List<NoComProCountBean> NoComProCount;

    public String getRETURN_FLAG() {
        return RETURN_FLAG;
    }

    public List<ProCountByStateBean> getProCountByState() {
        return ProCountByState;
    }

    public List<ProCountByJBRBean> getProCountByJBR() {
        return ProCountByJBR;
    }

    public List<ProCountByOrgNoBean> getProCountByOrgNo() {
        return ProCountByOrgNo;
    }

    public List<NoComProCountBean> getNoComProCount() {
        return NoComProCount;
    }

    /**
     * Open projects in total, newly registered and changed.
     */
    public static class NoComProCountBean {

        /**
         * Total open projects; the next two fields split it into newly registered and changed
         * ones.
         */
        private int NoComProCount;
        private int NoComProCountByReg;
        private int NoComProCountByAlt;

        public int getNoComProCount() {
            return NoComProCount;
        }

        public int getNoComProCountByReg() {
            return NoComProCountByReg;
        }

        public int getNoComProCountByAlt() {
            return NoComProCountByAlt;
        }
    }

    /**
     * Organisation name with its count of open projects as an int.
     */
    public static class ProCountByOrgNoBean {

        private String Name;
        private int Value;

        public String getName() {
            return Name;
        }

        public int getValue() {
            return Value;
        }
    }

    /**
     * One handler's name with a float value.
     */
    public static class ProCountByJBRBean {

        private String Name;
        private float Value;

        public String getName() {
            return Name;
        }

        public float getValue() {
            return Value;
        }
    }

    /**
     * One project state's name with a float value.
     */
    public static class ProCountByStateBean {

        private String Name;
        private float Value;

        public String getName() {
            return Name;
        }

        public float getValue() {
            return Value;
        }
    }
}
