package com.cytebex.hpzs.base.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A full-screen picture shown for a moment; then checkVersion() and redirectTo() run.
 */
public abstract class BaseSplash extends BaseActivity {

    private static final long SPLASH_DELAY_MILLIS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable redirectTask = new Runnable() {
        @Override
        public void run() {
            checkVersion();
            redirectTo();
        }
    };

    @Override
    public View setRootView() {
        ImageView root = new ImageView(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setRootBackground(root);
        return root;
    }

    @Override
    public void initView() {
        handler.postDelayed(redirectTask, SPLASH_DELAY_MILLIS);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        // A splash closed before the delay ends does not open the next screen.
        handler.removeCallbacks(redirectTask);
        super.onDestroy();
    }

    /**
     * Sets the splash picture on the full-screen root.
     */
    protected abstract void setRootBackground(ImageView root);

    /**
     * Opens the next screen and closes the splash.
     */
    protected abstract void redirectTo();

    /**
     * Runs just before redirectTo(); the app has no version check of its own, subclasses may add one.
     */
    protected void checkVersion() {
    }
}
