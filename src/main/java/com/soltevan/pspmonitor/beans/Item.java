/*
 * A Serializable bean of nine String fields with plain getters and setters. getStatus picks StP or
 * StC according to a stored language setting.
 */
package com.soltevan.pspmonitor.beans;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltevan.pspmonitor.utils.Utils;

import java.io.Serializable;

/**
 * Serializable, and every field is a String, so an instance can be written to a stream or a Bundle
 * as a whole.
 */
public class Item implements Serializable{

	private String FID;
    private String Na;
    
    private String Lg;
    
    private String Cd;
    
    private String Tx;
    
    private String Rp;
    
    private String Hd;
    
    private String StC;
    
    private String StP;
    
    /**
     * Reads "setLanguage" from the private "PrefsFile" rather than the default preferences that
     * SPUtils uses. The value "pt" returns StP; any other value, or a missing key (default ""),
     * returns StC. Utils.getContext throws if Utils.init was never called.
     */
    public String getStatus() {
        SharedPreferences sharedPreferences = Utils.getContext().getSharedPreferences("PrefsFile",
                Context.MODE_PRIVATE);
        return "pt".equals(sharedPreferences.getString("setLanguage","")) ? getStP() : getStC();
    }

    public String getFID() {
        return FID;
    }

    public void setFID(String FID) {
        this.FID = FID;
    }

    public String getNa() {
        return Na;
    }

    public void setNa(String Na) {
        this.Na = Na;
    }

    public String getLg() {
        return Lg;
    }

    public void setLg(String Lg) {
        this.Lg = Lg;
    }

    public String getCd() {
        return Cd;
    }

    public void setCd(String Cd) {
        this.Cd = Cd;
    }

    public String getTx() {
        return Tx;
    }

    public void setTx(String Tx) {
        this.Tx = Tx;
    }

    public String getRp() {
        return Rp;
    }

    public void setRp(String Rp) {
        this.Rp = Rp;
    }

    public String getHd() {
        return Hd;
    }

    public void setHd(String Hd) {
        this.Hd = Hd;
    }

    public String getStC() {
        return StC;
    }

    public void setStC(String StC) {
        this.StC = StC;
    }

    public String getStP() {
        return StP;
    }

    public void setStP(String StP) {
        this.StP = StP;
    }

}
