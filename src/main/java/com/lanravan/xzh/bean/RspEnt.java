/*
 * Carries a reply with a flag, a message and four int counts held directly on the class, with no
 * nested list. Accessors read and write each field with no checks.
 */
package com.lanravan.xzh.bean;

public class RspEnt {

    private String RETURN_FLAG;
    /**
     * Named RETURN_MESSAGE, not RETURN_MESSAGE2 as in the list-based reply classes, so code
     * reading messages from both kinds must call different getters.
     */
    private String RETURN_MESSAGE;
    /**
     * The four counts read 0 until set.
     */
    private int FirstEntCount;
    private int SecondEntCount;
    private int ThirdEntCount;
    private int FourthEntCount;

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

    public int getFirstEntCount() {
        return FirstEntCount;
    }

    public void setFirstEntCount(int FirstEntCount) {
        this.FirstEntCount = FirstEntCount;
    }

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
