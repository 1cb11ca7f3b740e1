/*
 * Inflates the layout named by setRootViewId without attaching it to the container, passes it to
 * initView and keeps it in rootView. initData is then called once the host activity is created, so
 * subclasses can rely on their views existing before initData runs.
 */
package com.cytebex.hpzs.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(setRootViewId(),container,false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract int setRootViewId();

    protected abstract void initView(View view);

    protected abstract void initData();
}
