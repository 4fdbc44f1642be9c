/*
 * Holds one flat record of string identifiers, status strings and a numeric amount, plus a list of
 * image entries that each pair two strings. The type does no checking or conversion. Each getter
 * returns exactly what its setter last received, or null and 0.0 for fields never set.
 */
package com.lanravan.xzh.bean;

import java.util.List;

public class RspFuchi1 {

    private String PROJECTTYPEID;
    private String PROJECTNAMEID;
    private String RETURN_FLAG;
    /**
     * This type keeps RETURN_MESSAGE where the other holders in this package keep RETURN_MESSAGE2,
     * so code reading both kinds of object must call the matching getter for each.
     */
    private String RETURN_MESSAGE;
    /**
     * A plain string with no format parsed or enforced, so any text is kept as given.
     */
    private String SUPPERIOD;
    private String SUMMBITTERNAME;
    /**
     * Held as a double, so a value read back is the nearest binary double to what was set. Sums of
     * such values can differ from exact decimal sums in the last digits.
     */
    private double SUPPORTAMT;
    private String SUMMBITTERID;
    /**
     * Null until setIMAGELIST is called; the getter returns that same list, not a copy.
     */
    private List<IMAGELISTBean> IMAGELIST;

    public String getPROJECTTYPEID() {
        return PROJECTTYPEID;
    }

    public void setPROJECTTYPEID(String PROJECTTYPEID) {
        this.PROJECTTYPEID = PROJECTTYPEID;
    }

    public String getPROJECTNAMEID() {
        return PROJECTNAMEID;
    }

    public void setPROJECTNAMEID(String PROJECTNAMEID) {
        this.PROJECTNAMEID = PROJECTNAMEID;
    }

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

    public String getSUPPERIOD() {
        return SUPPERIOD;
    }

    public void setSUPPERIOD(String SUPPERIOD) {
        this.SUPPERIOD = SUPPERIOD;
    }

    public String getSUMMBITTERNAME() {
        return SUMMBITTERNAME;
    }

    public void setSUMMBITTERNAME(String SUMMBITTERNAME) {
        this.SUMMBITTERNAME = SUMMBITTERNAME;
    }

    public double getSUPPORTAMT() {
        return SUPPORTAMT;
    }

    public void setSUPPORTAMT(double SUPPORTAMT) {
        this.SUPPORTAMT = SUPPORTAMT;
    }

    public String getSUMMBITTERID() {
        return SUMMBITTERID;
    }

    public void setSUMMBITTERID(String SUMMBITTERID) {
        this.SUMMBITTERID = SUMMBITTERID;
    }

    public List<IMAGELISTBean> getIMAGELIST() {
        return IMAGELIST;
    }

    public void setIMAGELIST(List<IMAGELISTBean> IMAGELIST) {
        this.IMAGELIST = IMAGELIST;
    }

    public static class IMAGELISTBean {

        /**
         * These field names are mixed case, unlike the upper-case fields around them, and the
         * accessor names follow them exactly, as in getSupportImageName and getSupportImage.
         */
        private String SupportImageName;
        private String SupportImage;

        public String getSupportImageName() {
            return SupportImageName;
        }

        public void setSupportImageName(String SupportImageName) {
            this.SupportImageName = SupportImageName;
        }

        public String getSupportImage() {
            return SupportImage;
        }

        public void setSupportImage(String SupportImage) {
            this.SupportImage = SupportImage;
        }
    }
}
