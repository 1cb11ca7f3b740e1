/*
 * Stand-in written for this project for the AndroidUtilCode library (com.blankj:utilcode);
 * it is not the library's code. LogUtils.e writes its arguments, joined by spaces, to the
 * Android log at error level, tagged with the simple name of the calling class.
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
        Log.e(callerTag(), sb.toString());
    }

    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String className = trace.length > 2 ? trace[2].getClassName() : LogUtils.class.getName();
        String simple = className.substring(className.lastIndexOf('.') + 1);
        int inner = simple.indexOf('$');
        return inner > 0 ? simple.substring(0, inner) : simple;
    }
}
