/*
 * Static helpers for push setup: preference key names, a check on tag and alias strings, and a
 * network connectivity check.
 */
package com.cytebex.hpzs.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JPushUtil {

    public static final String PREFS_NAME = "JZZAT_JPUSH";
    public static final String PREFS_START_TIME = "PREFS_START_TIME";
    public static final String PREFS_END_TIME = "PREFS_END_TIME";
    public static final String KEY_APP_KEY = "JZZAT_JPUSH_APPKEY";
    public static final String PREFS_DAYS = "JZZAT_JPUSH_DAYS";


    /**
     * Accepts only CJK ideographs in U+4E00 to U+9FA5, digits, ASCII letters, underscore and
     * hyphen; because of {0,} the empty string also matches, so "class_1" passes while "a b" fails
     * on its space.
     */
    public static boolean isValidTagAndAlias(String s){
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /** 判断网络连接状态 */
    public static boolean isConnected(Context context){
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields false rather than an exception.
        NetworkInfo info = conn.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }
}
