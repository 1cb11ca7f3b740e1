/*
 * Formats the current epoch time in whole seconds as a string, zero-padded to at least ten digits.
 */
package com.cytebex.hpzs.base.util;

/**
 * 时间工具
 */
public class MyTimeUtils {

    /**
     * 当前时间戳（秒），10 位字符串
     */
    public static String getTimestamp() {
        return String.format("%010d", System.currentTimeMillis() / 1000);
    }
}
