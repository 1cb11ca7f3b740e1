package com.cytebex.hpzs.base.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities, in the order they were created. BaseActivity adds each one in
 * onCreate and removes it in onDestroy.
 */
public class ActivityManagerStack {

    private static ActivityManagerStack instance;

    private final List<Activity> activityStack = new ArrayList<>();

    private ActivityManagerStack() {
    }

    public static synchronized ActivityManagerStack getInstance() {
        if (instance == null) {
            instance = new ActivityManagerStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // A copy is walked, because a finished activity may leave the list while we go.
        List<Activity> all = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用程序，关闭所有页面
     */
    public void appExit() {
        finishAllActivity();
    }
}
