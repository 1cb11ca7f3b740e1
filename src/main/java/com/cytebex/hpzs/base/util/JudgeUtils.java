/*
 * Says whether a value is present. null is not, text counts only when something other than
 * whitespace is left, and any other object counts as present.
 */
package com.cytebex.hpzs.base.util;

/**
 * 判空工具
 */
public class JudgeUtils {

    /**
     * 不为 null，且文字去掉首尾空白后不为空
     */
    public static boolean isNotEmpty(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof CharSequence) {
            return obj.toString().trim().length() > 0;
        }
        return true;
    }
}
