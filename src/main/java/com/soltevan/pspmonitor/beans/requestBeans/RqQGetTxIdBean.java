/*
 * Request body of seven string fields. Each field is mapped by a fastjson @JSONField annotation to
 * a key spelled exactly like the field, so the JSON keeps the capitalised names such as "Ip" and
 * "RowIDs". The accessors only store and return values and check nothing.
 */
package com.soltevan.pspmonitor.beans.requestBeans;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 查询警民互動上報狀態的接口入參
 */
public class RqQGetTxIdBean {
    /**
     * Ip 手機imei號
     */
    @JSONField(name = "Ip")
    private String Ip;

    /**
     * Na 姓名
     */
    @JSONField(name = "Na")
    private String Na;

    /**
     * Ph 	電話號碼
     */
    @JSONField(name = "Ph")
    private String Ph;

    /**
     * Lg 	語言（1--葡文；2--英文；3--中文）
     */
    @JSONField(name = "Lg")
    private String Lg;

    /**
     * Sk 時間戳（yyyyMMddHHmmss）
     */
    @JSONField(name = "Sk")
    private String Sk;


    /**
     * RowIDs 移動設備產生的唯一流水號
     */
    @JSONField(name = "RowIDs")
    private String RowIDs;

    /**
     * Em 	郵件
     */
    @JSONField(name = "Em")
    private String Em;


    public String getIp() {
        return this.Ip;
    }

    public void setIp(String newValue) {
        this.Ip = newValue;
    }

    public String getNa() {
        return this.Na;
    }

    public void setNa(String newValue) {
        this.Na = newValue;
    }

    public String getPh() {
        return this.Ph;
    }

    public void setPh(String newValue) {
        this.Ph = newValue;
    }

    public String getLg() {
        return this.Lg;
    }

    public void setLg(String newValue) {
        // Stored as given; the language codes listed on the field are not enforced here.
        this.Lg = newValue;
    }

    public String getSk() {
        return this.Sk;
    }

    public void setSk(String newValue) {
        // No format check is done, so the caller must build the 14-character yyyyMMddHHmmss string
        // itself.
        this.Sk = newValue;
    }

    public String getRowIDs() {
        return this.RowIDs;
    }

    public void setRowIDs(String newValue) {
        // Kept as a plain String; nothing here makes the value unique, so that is left to the
        // caller.
        this.RowIDs = newValue;
    }

    public String getEm() {
        return this.Em;
    }

    public void setEm(String newValue) {
        this.Em = newValue;
    }
}
