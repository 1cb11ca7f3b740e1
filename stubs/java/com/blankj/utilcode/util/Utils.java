/*
 * Stand-in written for this project for the AndroidUtilCode library (com.blankj:utilcode);
 * it is not the library's code. It gives the other stand-ins of this package the application
 * Context: the one passed to init(Application), or else the running process's Application,
 * read from android.app.ActivityThread.currentApplication() (works on a device and under Robolectric).
 */
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        if (sApp == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                sApp = (Application) activityThread.getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Utils: no Application available", e);
            }
            if (sApp == null) {
                throw new IllegalStateException("Utils: no Application available");
            }
        }
        return sApp;
    }
}
