/*
 * Groups a set of Cam entries under one name, gateway id, display text, target and start and end
 * time strings. The constructor links each Cam back to this Area and builds pns from their pn
 * values. getMessage turns the cams' display strings into one text and falls back to the area's
 * own. All fields are public, and package-private getters and setters mirror them.
 */
package com.soltevan.pspmonitor.acitvity;

import com.bj.utls.CodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Area {
    public String name;
    public int gatewayId;
    public String displayString;
    public String start_time;
    public String end_time;
    public String dispTarget;
    /**
     * Filled in constructor order. setCamList replaces this list on its own: pns and each Cam's
     * area are set only by the constructor.
     */
    public List<Cam> camList = new ArrayList();
    /**
     * Starts empty so each cam appends a comma and its pn. For example, cams with pn "A" and "B"
     * give ",A,B", with a leading comma. With no cams it stays "".
     */
    public String pns = "";
    public Map QPortOTime  =null;

    /**
     * Passing no cams leaves camList and pns empty. Each passed Cam gets its area overwritten, so
     * a Cam passed to two constructors points at the last Area built.
     */
    public Area(String name, int gatewayId, String displayString, String dispTarget, String start_time, String end_time, Cam... cams) {
        this.name = name;
        this.gatewayId=gatewayId;
        this.displayString = displayString;
        this.start_time = start_time;
        this.end_time = end_time;
        this.dispTarget=dispTarget;
        for (int i = 0; i < cams.length; i++) {
            Cam cam = cams[i];
            cam.area = this;
            pns += ","+cam.pn;
            camList.add(cam);
        }
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    int getGatewayId() {
        return gatewayId;
    }

    void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    /**
     * Keeps each cam's display string that CodeUtils counts as non-empty and joins them in list
     * order with newlines. For example, "X", null and "Y" give "X\nY".
     */
    String getMessage(){
        String message = "";
        List<Cam> camList = getCamList();
        if(CodeUtils.isNotEmpty(camList)) {
            for (int i = 0; i < camList.size(); i++) {
                Cam cam = camList.get(i);
                if(CodeUtils.isNotEmpty(cam.getDisplayString())) {
                    // The first kept string starts the message, so there is no leading newline.
                    if (CodeUtils.isEmpty(message)) {
                        message = cam.getDisplayString();
                    } else {
                        message = message + "\n" + cam.getDisplayString();
                    }
                }
            }
        }
        // If no cam gave text, the area's own displayString is returned, which may itself be null.
        if(CodeUtils.isEmpty(message)){
            message = getDisplayString();
        }
        return message;
    }

    String getDisplayString() {
        return displayString;
    }

    void setDisplayString(String displayString) {
        this.displayString = displayString;
    }

    String getStart_time() {
        return start_time;
    }

    void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    String getEnd_time() {
        return end_time;
    }

    void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    List<Cam> getCamList() {
        return camList;
    }

    /**
     * Takes a raw List, so the element type is not checked here.
     */
    void setCamList(List camList) {
        this.camList = camList;
    }

    String getPns() {
        return pns;
    }

    void setPns(String pns) {
        this.pns = pns;
    }

    Map getQPortOTime() { return QPortOTime; }

    void setQPortOTime(Map QPortOTime) { this.QPortOTime = QPortOTime; }
}
