package com.cytebex.hpzs.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens: registers the screen in ActivityManagerStack, shows the view that
 * setRootView() returns, then runs initView() and, after it, initData().
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerStack.getInstance().addActivity(this);
        setContentView(setRootView());
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        ActivityManagerStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The screen's content, inflated without a parent.
     */
    public abstract View setRootView();

    /**
     * Runs once the root view is attached, so findViewById finds its children.
     */
    public abstract void initView();

    /**
     * Runs after initView().
     */
    public abstract void initData();

    public void finishCurrentActivity() {
        ActivityManagerStack.getInstance().finishActivity(this);
    }
}
