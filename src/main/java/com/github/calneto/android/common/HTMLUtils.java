/*
 * Converts strings to and from percent-encoded form in the style of JavaScript's
 * encodeURIComponent, with UTF-8 as the default charset for both directions.
 */
package com.github.calneto.android.common;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class HTMLUtils {

    public static String ENCODING = "UTF-8";

    public static String encodeURIComponent(String str){
        return encodeURIComponent(str, ENCODING);
    }

    public static String encodeURIComponent(String str, String enc) {
        if (str == null) {
            str = "";
        }
        try {
            str = URLEncoder.encode(str, enc);
        } catch (Exception ex) {

        }
        // URLEncoder writes a space as "+" and a plus as "%2B"; these two swaps turn them into
        // "%20" and a literal "+", so "a b+c" becomes "a%20b+c".
        str = str.replaceAll("\\+", "%20");
        str = str.replaceAll("%2B", "+");
        return str;
    }

    public static String decodeURIComponent(String str){
        return decodeURIComponent(str, ENCODING);
    }

    public static String decodeURIComponent(String str, String enc) {
        String s = str;

        // 不管怎样都把标准的uXXXX替换掉
        s = s.replaceAll("%u[0-9a-fA-F]{4}", "");

        // 把"+"替换成"%2B",然后对字符串进行URLDecoder.decode解码后再把"%2B"替换成"+"
        s = s.replaceAll("\\+", "%2B");
        // %20 是空格
        s = s.replaceAll("%20", "+");

        // Decoding "a%20b+c" this way yields "a b+c": the plus was protected as "%2B" and the
        // space turned into "+" first.
        try {
            s = URLDecoder.decode(s, enc);
        } catch (Exception e) {
            // A malformed escape leaves the text as it came.
            s = str;
        }

        return s;
    }
}
