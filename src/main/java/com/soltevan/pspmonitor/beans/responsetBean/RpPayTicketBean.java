/*
 * Holds one record of eleven String fields and an int RowID, each with a plain getter and setter
 * and no checks; toString prints all twelve values with RowID first.
 */
package com.soltevan.pspmonitor.beans.responsetBean;

public class RpPayTicketBean {

    private String No;
    private String Id;
    private String Li;
    private String Lc;
    private String Lp;
    private String Rc;
    private String Rp;
    private String Ta;
    private String Tf;
    private String MsgC;
    private String MsgP;
    /**
     * As an int, RowID reads as 0 until setRowID is called, while the String fields read as null.
     */
    private int RowID;

    public String getNo() {
        return No;
    }

    public void setNo(String no) {
        No = no;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getLi() {
        return Li;
    }

    public void setLi(String li) {
        Li = li;
    }

    public String getLc() {
        return Lc;
    }

    public void setLc(String lc) {
        Lc = lc;
    }

    public String getLp() {
        return Lp;
    }

    public void setLp(String lp) {
        Lp = lp;
    }

    public String getRc() {
        return Rc;
    }

    public void setRc(String rc) {
        Rc = rc;
    }

    public String getRp() {
        return Rp;
    }

    public void setRp(String rp) {
        Rp = rp;
    }

    public String getTa() {
        return Ta;
    }

    public void setTa(String ta) {
        Ta = ta;
    }

    public String getMsgC() {
        return MsgC;
    }

    public void setMsgC(String msgC) {
        MsgC = msgC;
    }

    public String getMsgP() {
        return MsgP;
    }

    public void setMsgP(String msgP) {
        MsgP = msgP;
    }

    public int getRowID() {
        return RowID;
    }

    public void setRowID(int rowID) {
        RowID = rowID;
    }

    public String getTf() {
        return Tf;
    }

    public void setTf(String tf) {
        Tf = tf;
    }

    @Override
    public String toString() {
        // Builds the text from RowID first, then the Strings in declaration order, each in single
        // quotes; a null field prints as 'null', so RowID 3 with No "A1" and all else unset begins
        // RpPayTicketBean{RowID=3, No='A1', Id='null'. A new field shows up here only if a
        // matching entry is added by hand.
        return "RpPayTicketBean{" +
                "RowID=" + RowID +
                ", No='" + No + '\'' +
                ", Id='" + Id + '\'' +
                ", Li='" + Li + '\'' +
                ", Lc='" + Lc + '\'' +
                ", Lp='" + Lp + '\'' +
                ", Rc='" + Rc + '\'' +
                ", Rp='" + Rp + '\'' +
                ", Ta='" + Ta + '\'' +
                ", Tf='" + Tf + '\'' +
                ", MsgC='" + MsgC + '\'' +
                ", MsgP='" + MsgP + '\'' +
                '}';
    }
}
