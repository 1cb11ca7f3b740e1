/*
 * Formats numbers and message text for display. The primitive double2String formats with at most
 * maxDigits fraction digits and no grouping, then trims trailing fractional zeros; the boxed
 * overload maps null to a caller-given default before delegating. replaceMsg strips line breaks.
 */
package com.cytebex.hpzs.base.util;

import android.text.TextUtils;

import java.text.NumberFormat;

public class StringUtils {

    /**
     * 处理小数点
     *
     * @param d
     * @param maxDigits
     * @return
     */
    public static String double2String(double d,
                                       int maxDigits) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(maxDigits);
        nf.setGroupingUsed(false);
        String s = nf.format(d);
        // With a locale whose decimal separator is not ".", this check fails and the formatted
        // text is returned unchanged.
        if (s.contains(".")) {
            String s1 = s.split("\\.")[0];
            String s2 = s.split("\\.")[1];
            int len2 = s2.length();
            // Scans back from the last fraction digit to the last non-zero one, so "2.50" becomes
            // "2.5" and "3.00" becomes "3".
            for (int i = len2; i > 0; i--) {
                String sub = s2.substring(i - 1, i);
                if (!sub.equals("0")) {
                    return s1 + "." + s2.substring(0, i);
                }
            }
            return s1;
        }
        return s;
    }

    /**
     * 处理小数点
     *
     * @param d
     * @param maxDigits
     * @param defaultstring 金额为空时显示内容
     * @return
     */
    public static String double2String(Double d,
                                       int maxDigits, String defaultstring) {
        if (d == null) {
            return defaultstring;
        }
        return double2String(d.doubleValue(), maxDigits);
    }

    /**
     * 去掉字符串的换行符
     * @param str
     * @return
     */
    public static String replaceMsg(String str) {
        if (!TextUtils.isEmpty(str)) {
            // CRLF is removed as one unit, and any lone \r or \n is removed too; null or empty
            // input is returned as given.
            return str.replaceAll("(\r\n|\r|\n|\n\r)", "");
        }
        return str;
    }
}
