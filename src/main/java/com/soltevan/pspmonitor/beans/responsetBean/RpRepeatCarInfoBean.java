/*
 * Holds five String fields for one record, MATRICULA, BRAND, MODEL, COLOR and HZMBTYPE;
 * GlobalStore keeps the chosen one in curChooseCarInfo, and clearValueCache sets that back to
 * null.
 */
package com.soltevan.pspmonitor.beans.responsetBean;

public class RpRepeatCarInfoBean {

    private String MATRICULA;
    private String BRAND;
    private String MODEL;
    private String COLOR;
    private String HZMBTYPE;

    public String getMATRICULA() {
        return MATRICULA;
    }

    public void setMATRICULA(String MATRICULA) {
        // Each setter writes through this because its parameter has the same name as the field and
        // would otherwise assign the parameter to itself.
        this.MATRICULA = MATRICULA;
    }

    public String getBRAND() {
        return BRAND;
    }

    public void setBRAND(String BRAND) {
        this.BRAND = BRAND;
    }

    public String getMODEL() {
        return MODEL;
    }

    public void setMODEL(String MODEL) {
        this.MODEL = MODEL;
    }

    public String getCOLOR() {
        return COLOR;
    }

    public void setCOLOR(String COLOR) {
        this.COLOR = COLOR;
    }

    public String getHZMBTYPE() {
        return HZMBTYPE;
    }

    public void setHZMBTYPE(String HZMBTYPE) {
        this.HZMBTYPE = HZMBTYPE;
    }

    @Override
    public String toString() {
        // All five values print in single quotes in declaration order, and an unset field prints
        // as 'null'.
        return "RpRepeatCarInfoBean{" +
                "MATRICULA='" + MATRICULA + '\'' +
                ", BRAND='" + BRAND + '\'' +
                ", MODEL='" + MODEL + '\'' +
                ", COLOR='" + COLOR + '\'' +
                ", HZMBTYPE='" + HZMBTYPE + '\'' +
                '}';
    }
}
