/*
 * Serializable record of one queried report, made of string fields with plain accessors. Two
 * methods derive values by passing a pair of fields to LocalizationUtils.ep: getStatus uses StC
 * and StP, and getCaseType uses CTC and CTP. Every field is a String, so default Java
 * serialization covers the whole object without extra code. The fields are package-private, so
 * classes in the same package can read and set them without the accessors.
 */
package com.soltevan.pspmonitor.beans;

import com.github.calneto.android.common.LocalizationUtils;

import java.io.Serializable;

public class QueryItem implements Serializable {
    /**
     * FID 唯一ID
     */
    String FID;
    /**
     * Cc 诉述
     */
    String Cc;

    /**
     * Cd 查询结果，详情描述
     */
    String Cd;
    /**
     * StE 上报状态id
     */
    String StE;

    /**
     * StC 状态
     */
    String StC;
    /**
     * StC is declared ahead of the other fields. getStatus reads it together with StP.
     */
    public String getStC() {
        return StC;
    }

    public void setStC(String value) {
        this.StC = value;
    }
    /**
     * Tx 上報時間
     */
    String Tx;
    /**
     * Nr 编号
     */
    String Nr;
    /**
     * StP 状态
     */
    String StP;
    /**
     * Na 姓名
     */
    String Na;
    /**
     * CTC 事件类型
     */
    String CTC;
    /**
     * Lg 经度
     */
    String Lg;
    /**
     * Hd 纬度
     */
    String Hd;
    /**
     * Rp 上报类型 RP01-市民；
     */
    String Rp;

    public String getFID() {
        return FID;
    }

    public void setFID(String value) {
        this.FID = value;
    }

    public String getCc() {
        return Cc;
    }

    public void setCc(String value) {
        this.Cc = value;
    }

    public String getCd() {
        return Cd;
    }

    public void setCd(String value) {
        this.Cd = value;
    }

    public String getTx() {
        return Tx;
    }

    public void setTx(String value) {
        this.Tx = value;
    }

    public String getNr() {
        return Nr;
    }

    public void setNr(String value) {
        this.Nr = value;
    }

    public String getStE() {
        return StE;
    }

    public void setStE(String value) {
        this.StE = value;
    }

    public String getStP() {
        return StP;
    }

    public void setStP(String value) {
        this.StP = value;
    }

    public String getNa() {
        return Na;
    }

    public void setNa(String value) {
        this.Na = value;
    }

    public String getCTC() {
        return CTC;
    }

    public void setCTC(String value) {
        this.CTC = value;
    }

    public String getLg() {
        return Lg;
    }

    public void setLg(String value) {
        this.Lg = value;
    }

    public String getHd() {
        return Hd;
    }

    public void setHd(String value) {
        this.Hd = value;
    }

    public String getRp() {
        return Rp;
    }

    public void setRp(String value) {
        this.Rp = value;
    }

    /**
     * CTP sits among the accessors rather than with the other fields. getCaseType reads it
     * together with CTC.
     */
    String CTP;

    /**
     * CTP 事件类型
     */
    public String getCTP() {
        return CTP;
    }

    public void setCTP(String value) {
        this.CTP = value;
    }

    /**
     * Both fields are read on every call, so the value follows the latest setStC and setStP.
     */
    public String getStatus() {
        return LocalizationUtils.ep(getStC(), getStP());
    }

    /**
     * Follows the same pattern as getStatus, this time combining CTC with CTP.
     */
    public String getCaseType() {
        return LocalizationUtils.ep(getCTC(), getCTP());
    }
}
