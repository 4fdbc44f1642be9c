/*
 * Holds a response made of a return flag, a message and a list of records, each holding three
 * separate int counts. The counts are independent fields, and nothing here sums or compares them.
 */
package com.lanravan.xzh.bean;

import java.util.List;

/**
 * JAVA类型:工作台焦点企业数据实体类
 */
public class RspFocusEntType {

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

        /**
         * Each of the three counts defaults to 0 when it is not set, so a 0 here can also mean no
         * value was supplied.
         */
        private int SecondEntCount;
        private int ThirdEntCount;
        private int FourthEntCount;

        public int getSecondEntCount() {
            return SecondEntCount;
        }

        public void setSecondEntCount(int SecondEntCount) {
            this.SecondEntCount = SecondEntCount;
        }

        public int getThirdEntCount() {
            return ThirdEntCount;
        }

        public void setThirdEntCount(int ThirdEntCount) {
            this.ThirdEntCount = ThirdEntCount;
        }

        public int getFourthEntCount() {
            return FourthEntCount;
        }

        public void setFourthEntCount(int FourthEntCount) {
            this.FourthEntCount = FourthEntCount;
        }
    }
}
