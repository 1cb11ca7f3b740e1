package com.cytebex.hpzs.base.activity;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.cytebex.hpzs.R;

/**
 * A screen with a toolbar above its content. The toolbar is the action bar, so options menus show
 * in it; its own title is hidden and screens show theirs in tool_title.
 */
public abstract class ToolbarActivity extends BaseActivity {

    protected Toolbar toolbar;
    protected TextView tool_title;

    /**
     * Puts the subclass's root view under the toolbar of activity_toolbar_base. BaseActivity calls
     * this with setRootView() before initView(), so toolbar and tool_title are set by then.
     */
    @Override
    public void setContentView(View view) {
        LinearLayout base = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_toolbar_base, null);
        toolbar = (Toolbar) base.findViewById(R.id.toolbar);
        tool_title = (TextView) base.findViewById(R.id.tool_title);
        base.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(base);

        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Set after setActionBar, which installs its own navigation listener.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationIconClicked(v);
            }
        });
    }

    /**
     * The toolbar's navigation icon was clicked.
     */
    public abstract void onNavigationIconClicked(View navIconView);
}
