/*
 * Fixed push-messaging settings: a project ID, the registration endpoint, the prefix for data
 * message keys, the SharedPreferences file name, and the keys read for a notice's title, text and
 * publish date.
 */
package com.soltevan.pspmonitor.sf.sfpush;

public class GCMConfig {
    public static final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    //服务器地址
    public static final String REGISTER_LINK = "http://www.traffic-service.example/PspAppsServices/gcmRegister.aspx?";
    //data message部分键的前缀:
    public static final String PREFIX_KEY = "pspmonitor";
    //SharedPreferences
    public static final String PREFS_NAME = "PrefsFile";
    //显示信息带的key_name,显示标题
    public static final String TITLE_KEY_ONE = "title";
    //显示信息带的key_value，显示信息内容
    public static final String MESSAGE_KEY_ONE = "message";
    //显示信息带的key_value,日期显示
    public static final String PUBLISH_DATE = "publishdate";
}
