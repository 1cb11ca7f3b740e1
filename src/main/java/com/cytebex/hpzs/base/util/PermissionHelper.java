/*
 * Requests Android runtime permissions for an activity and reports the outcome through a
 * PermissionInterface callback. requestPermissions keeps only the permissions that are not yet
 * granted. If none remain, it reports success at once. Otherwise it attaches a headless
 * PermissionFragment under a fixed tag, or reuses one already there, gives it the callback and
 * asks the system for the missing permissions. The fragment's result handler then reports success
 * or failure when the user answers.
 */
package com.cytebex.hpzs.base.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：已全部授权时直接回调成功，否则通过一个无界面的 Fragment 申请并接收结果
 */
public class PermissionHelper {

    private static final String FRAGMENT_TAG = "com.cytebex.hpzs.PermissionHelper";

    private final Activity mActivity;
    private final PermissionInterface mCallback;

    public PermissionHelper(Activity activity, PermissionInterface callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Call this while the activity can still commit fragment transactions, because a fragment may
     * be added here.
     */
    public void requestPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : mCallback.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            mCallback.requestPermissionsSuccess();
            return;
        }
        FragmentManager fm = mActivity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            // Runs the add at once so the fragment is attached before requestPermissions is called
            // on it below.
            fm.executePendingTransactions();
        }
        // Set on every call so that a reused fragment reports to the latest callback.
        fragment.mCallback = mCallback;
        fragment.requestPermissions(denied.toArray(new String[0]), mCallback.getPermissionsRequestCode());
    }

    /**
     * 接收权限申请结果的无界面 Fragment
     */
    public static class PermissionFragment extends Fragment {

        private PermissionInterface mCallback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results with another request code are ignored, and so are results that arrive when
            // no callback is attached. The callback is kept only in memory, so a fragment
            // recreated by the system has none.
            if (mCallback == null || requestCode != mCallback.getPermissionsRequestCode()) {
                return;
            }
            // An empty grantResults array counts as failure. Otherwise a single denied entry is
            // enough to report failure.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                mCallback.requestPermissionsSuccess();
            } else {
                mCallback.requestPermissionsFail();
            }
        }
    }
}
