/*
 * Street record with three string fields. getFitName passes Cn and Pn to LocalizationUtils.ep and
 * returns its result.
 */
package com.soltevan.pspmonitor.beans.praise;

import com.github.calneto.android.common.LocalizationUtils;

/**
 * <p>
 * 街道
 * </p>
 */
public class Street {

    String Ar;
    String Cn;
    String Pn;

    public String getAr() {
        return Ar;
    }

    public void setAr(String value) {
        this.Ar = value;
    }

    public String getCn() {
        return Cn;
    }

    public void setCn(String value) {
        this.Cn = value;
    }

    public String getPn() {
        return Pn;
    }

    public void setPn(String value) {
        this.Pn = value;
    }

    public String getFitName() {
        // Reads the fields directly, so the result reflects the latest setCn and setPn calls.
        return LocalizationUtils.ep(Cn, Pn);
    }

}
