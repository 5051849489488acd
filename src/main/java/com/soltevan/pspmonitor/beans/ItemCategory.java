/*
 * Plain data holder for six string fields and their accessors. getName is the only derived value:
 * it returns the result of LocalizationUtils.ep applied to the Ch and Pt fields.
 */
package com.soltevan.pspmonitor.beans;

import com.github.calneto.android.common.LocalizationUtils;

public class ItemCategory {

    private String Lv;
    private String Up;
    private String Ac;
    private String Id;
    private String Ch;
    private String Pt;

    public String getLv() {
        return Lv;
    }

    public void setLv(String value) {
        Lv = value;
    }

    public String getUp() {
        return Up;
    }

    public void setUp(String value) {
        Up = value;
    }

    public String getAc() {
        return Ac;
    }

    public void setAc(String value) {
        Ac = value;
    }

    public String getId() {
        return Id;
    }

    public void setId(String value) {
        Id = value;
    }

    public String getCh() {
        return Ch;
    }

    public void setCh(String value) {
        Ch = value;
    }

    public String getPt() {
        return Pt;
    }

    public void setPt(String value) {
        Pt = value;
    }

    /**
     * Reads through the getters, so a later setCh or setPt changes the result on the next call.
     */
    public String getName() {
        return LocalizationUtils.ep(getCh(), getPt());
    }
}
