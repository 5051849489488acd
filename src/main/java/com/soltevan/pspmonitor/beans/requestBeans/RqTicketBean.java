/*
 * Request body of four strings that fastjson serializes under keys spelled like the fields (Cl,
 * Ma, HZMB, Mk). The accessors store and return values unchanged and validate nothing.
 */
package com.soltevan.pspmonitor.beans.requestBeans;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 访问公安部接口的入参对象
 *
 */
public class RqTicketBean {
    /**
     * Cl 车牌号码
     */
    @JSONField(name = "Cl")
    private String Cl;

    /**
     * Ma 车牌类型
     */
    @JSONField(name = "Ma")
    private String Ma;

    /**
     * HZMB 红/绿种类
     */
    @JSONField(name = "HZMB")
    private String HZMB;

    /**
     * Serialized under the key "Mk" and sent alongside the plate fields.
     */
    @JSONField(name = "Mk")
    private String Mk;

    public String getCl() {
        return this.Cl;
    }

    public void setCl(String newValue) {
        this.Cl = newValue;
    }

    public String getMa() {
        return this.Ma;
    }

    public void setMa(String newValue) {
        this.Ma = newValue;
    }


    public String getHZMB() {
        return this.HZMB;
    }

    public void setHZMB(String newValue) {
        // Stored unchecked; the red/green kind is not restricted to known values here.
        this.HZMB = newValue;
    }

    public String getMk() {
        return this.Mk;
    }

    public void setMk(String newValue) {
        this.Mk = newValue;
    }
}
