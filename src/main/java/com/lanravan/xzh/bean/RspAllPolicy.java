/*
 * Holds a response whose payload holds a list of policy labels. Each label acts as an expandable
 * group for the expandablerecyclerview library: it implements ParentListItem, and its POLICYLIST
 * supplies the child rows. Every group reports that it starts collapsed.
 */
package com.lanravan.xzh.bean;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class RspAllPolicy {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE2;
    private ListBean list;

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

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    public static class ListBean {
        private List<POLICYLABELBean> POLICYLABEL;

        public List<POLICYLABELBean> getPOLICYLABEL() {
            return POLICYLABEL;
        }

        public void setPOLICYLABEL(List<POLICYLABELBean> POLICYLABEL) {
            this.POLICYLABEL = POLICYLABEL;
        }

        /**
         * POLICYCOUNT is stored as received and is not computed from POLICYLIST's size, so the two
         * can disagree.
         */
        public static class POLICYLABELBean implements ParentListItem {
            /**
             * The only field not named after a response key. It defaults to false and changes only
             * through setSolved.
             */
            private boolean mSolved;

            private int POLICYCOUNT;
            private String LABELNAME;
            private List<POLICYLISTBEAN> POLICYLIST;

            public boolean isSolved() {
                return mSolved;
            }

            public void setSolved(boolean solved) {
                mSolved = solved;
            }

            public int getPOLICYCOUNT() {
                return POLICYCOUNT;
            }

            public void setPOLICYCOUNT(int POLICYCOUNT) {
                this.POLICYCOUNT = POLICYCOUNT;
            }

            public String getLABELNAME() {
                return LABELNAME;
            }

            public void setLABELNAME(String LABELNAME) {
                this.LABELNAME = LABELNAME;
            }

            public List<POLICYLISTBEAN> getPOLICYLIST() {
                return POLICYLIST;
            }

            public void setPOLICYLIST(List<POLICYLISTBEAN> POLICYLIST) {
                this.POLICYLIST = POLICYLIST;
            }

            /**
             * Returns the same list that setPOLICYLIST stored, not a copy, so changing that list
             * changes the children this group reports.
             */
            @Override
            public List<POLICYLISTBEAN> getChildItemList() {
                return POLICYLIST;
            }

            /**
             * Returning a constant false means no label starts expanded.
             */
            @Override
            public boolean isInitiallyExpanded() {
                return false;
            }

            /**
             * A child row that holds only an id and a title.
             */
            public static class POLICYLISTBEAN {

                private int POLICYID;
                private String POLICYTITLE;

                public int getPOLICYID() {
                    return POLICYID;
                }

                public void setPOLICYID(int POLICYID) {
                    this.POLICYID = POLICYID;
                }

                public String getPOLICYTITLE() {
                    return POLICYTITLE;
                }

                public void setPOLICYTITLE(String POLICYTITLE) {
                    this.POLICYTITLE = POLICYTITLE;
                }
            }
        }
    }
}
