/*
 * Holds a flag, a message and four tax sums, FirstEntTaxSUM through FourthEntTaxSUM, each stored
 * as a String. Unlike most sibling responses, the message field is RETURN_MESSAGE and there is no
 * list.
 */
package com.lanravan.xzh.bean;

public class RspTaxSum {

    private String RETURN_FLAG;
    private String RETURN_MESSAGE;
    /**
     * The sums are strings, so adding or comparing them requires parsing first. A null or
     * non-numeric value would then make Double.parseDouble throw a NullPointerException or
     * NumberFormatException.
     */
    private String FirstEntTaxSUM;
    private String SecondEntTaxSUM;
    private String ThirdEntTaxSUM;
    private String FourthEntTaxSUM;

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

    public String getFirstEntTaxSUM() {
        return FirstEntTaxSUM;
    }

    public void setFirstEntTaxSUM(String FirstEntTaxSUM) {
        this.FirstEntTaxSUM = FirstEntTaxSUM;
    }

    public String getSecondEntTaxSUM() {
        return SecondEntTaxSUM;
    }

    public void setSecondEntTaxSUM(String SecondEntTaxSUM) {
        this.SecondEntTaxSUM = SecondEntTaxSUM;
    }

    public String getThirdEntTaxSUM() {
        return ThirdEntTaxSUM;
    }

    public void setThirdEntTaxSUM(String ThirdEntTaxSUM) {
        this.ThirdEntTaxSUM = ThirdEntTaxSUM;
    }

    public String getFourthEntTaxSUM() {
        return FourthEntTaxSUM;
    }

    public void setFourthEntTaxSUM(String FourthEntTaxSUM) {
        this.FourthEntTaxSUM = FourthEntTaxSUM;
    }
}
