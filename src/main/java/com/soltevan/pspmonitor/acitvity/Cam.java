/*
 * Holds one entry's name, pn, id, image URL, status and depart codes, and its close and display
 * flags. An Area constructor sets the area back-reference and reads pn into its pns string.
 * Area.getMessage reads the display string through getDisplayString. The shorter constructor
 * leaves statCode, statType and departType null.
 */
package com.soltevan.pspmonitor.acitvity;

import java.util.Map;

class Cam {
    public String name;
    public String pn;
    public String id;
    public String imageUrl;
    public String statCode;
    public String statType;
    public String departType;
    /**
     * Defaults to false. The method isClose() shares this name, which Java allows.
     */
    public boolean isClose = false;
    /**
     * Defaults to true for every new instance.
     */
    public boolean isDisplay=true;
    /**
     * Null until setDisplayString is called. While it is empty, Area.getMessage skips this entry.
     */
    public String DisplayString;

    /**
     * A raw Map that starts as null. It is separate from the Area field of the same name, and
     * neither is copied to the other here.
     */
    public Map QPortOTime  =null;

    /**
     * Set only by the Area constructor. It stays null for an entry never passed to one.
     */
    public Area area;

    public Cam(String name, String pn, String id, String imageUrl,String statCode,String statType,String departType) {
        this.name = name;
        this.pn = pn;
        this.id = id;
        this.imageUrl = imageUrl;
        this.statCode = statCode;
        this.statType = statType;
        this.departType = departType;
    }

    /**
     * The status and depart fields stay null with this constructor.
     */
    public Cam(String name, String pn, String id, String imageUrl) {
        this.name = name;
        this.pn = pn;
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public boolean isClose() { return isClose; }

    public void setClose(boolean close) { isClose = close; }

    boolean isDisplay() {
        return isDisplay;
    }

    void setDisplay(boolean display) {
        isDisplay = display;
    }

    Map getQPortOTime() {
        return QPortOTime;
    }

    void setQPortOTime(Map QPortOTime) {
        this.QPortOTime = QPortOTime;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    String getPn() {
        return pn;
    }

    void setPn(String pn) {
        this.pn = pn;
    }

    String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    String getStatCode() {
        return statCode;
    }

    void setStatCode(String statCode) {
        this.statCode = statCode;
    }

    String getStatType() {
        return statType;
    }

    void setStatType(String statType) {
        this.statType = statType;
    }

    String getDepartType() {
        return departType;
    }

    void setDepartType(String departType) {
        this.departType = departType;
    }

    String getDisplayString() {
        return DisplayString;
    }

    void setDisplayString(String displayString) {
        DisplayString = displayString;
    }
}
