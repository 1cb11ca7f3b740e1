/*
 * Stand-in written for this project for the AndroidUtilCode library (com.blankj:utilcode);
 * it is not the library's code. LogUtils.e writes its arguments, joined by spaces, to the
 * Android log at error level, tagged "LogUtils".
 */
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void e(Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.valueOf(content));
        }
        Log.e("LogUtils", sb.toString());
    }
}
