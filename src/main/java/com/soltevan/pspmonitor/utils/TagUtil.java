/*
 * String constants for a token tag, an extra bundle key and the push-enabled setting name.
 */
package com.soltevan.pspmonitor.utils;

public class TagUtil {
    public static final String TAG_TOKEN = "CPSP_TOKEN";
    public static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";

    //推送是否开启
    public static final String PUSH_ENABLE = "pushenable";
}
