/*
 * Sends net, push and test messages to v under fixed tags; v has an empty body, so no call outputs
 * anything.
 */
package com.soltevan.pspmonitor.utils;

public class LogUtils {
    public static void net(String info) {
        v("netLog", info);
    }

    public static void push(String info) {
        v("pushLog", info);
    }

    public static void test(String info) {
        v("testLog", info);
    }

    //日志输出已关闭
    public static void v(String tag, String info) {
    }
}
