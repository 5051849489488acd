/*
 * Holds a boolean Rs and an ArrayList of fastjson JSONObject entries named Rt.
 */
package com.soltevan.pspmonitor.beans.responsetBean;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class RpBodyBean {

    private boolean Rs;
    private ArrayList<JSONObject> Rt;

}
