/*
 * Holds a boolean Rs and two Strings Ch and Pt; GlobalStore keeps the current instance in
 * curQePaystsBean, which clearValueCache leaves in place.
 */
package com.soltevan.pspmonitor.beans.responsetBean;

public class RpQePayStsBean {

    private boolean Rs;
    private String Ch;
    private String Pt;

    public boolean isRs() {
        return Rs;
    }

    public void setRs(boolean rs) {
        Rs = rs;
    }

    public String getCh() {
        return Ch;
    }

    public void setCh(String ch) {
        Ch = ch;
    }

    public String getPt() {
        return Pt;
    }

    public void setPt(String pt) {
        Pt = pt;
    }

    @Override
    public String toString() {
        // Rs prints unquoted and Ch and Pt in single quotes, so a new instance gives
        // RpQePayStsBean{Rs=false, Ch='null', Pt='null'}.
        return "RpQePayStsBean{" +
                "Rs=" + Rs +
                ", Ch='" + Ch + '\'' +
                ", Pt='" + Pt + '\'' +
                '}';
    }
}
