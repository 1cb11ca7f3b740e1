/*
 * Stand-in written for this project for the JPush Android client SDK (cn.jpush.android.api);
 * it is not the SDK's code. A push service needs Jiguang's servers; this plain stand-in only
 * keeps whether push is stopped (stopPush) or resumed (resumePush) for the running process,
 * readable with isPushStopped. It delivers no messages.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean stopped;

    private JPushInterface() {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }
}
