/*
 * Carries four mutable response values, String Ms, int Re, String Body and boolean Enc, each set
 * and read through a plain accessor with no checks.
 */
package com.soltevan.pspmonitor.beans.responsetBean;

public class RpBean {

    private String Ms;
    /**
     * Until setRe is called, Re stays 0.
     */
    private int Re;
    private String Body;
    private boolean Enc;

    public int getRe() {
        return Re;
    }

    public void setRe(int re) {
        Re = re;
    }

    public String getMs() {
        return Ms;
    }

    public void setMs(String ms) {
        Ms = ms;
    }

    public boolean isEnc() {
        return Enc;
    }

    public void setEnc(boolean enc) {
        Enc = enc;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }
}
