/*
 * Reads the title and the picture list from the intent in initView, then initData builds a pager
 * with one page per URL and jumps to the requested page. BaseActivity runs initView before
 * initData, so the list is ready when the adapter is made. The toolbar's back icon closes the
 * screen.
 */
package com.cytebex.hpzs.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.fragment.PictureSlideFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture viewer: pages through the pictures of the "list" extra, starting at "index"; the
 * title is the "name" extra when one is given.
 */
public class PicViewerActivity extends ToolbarActivity {

    private ViewPager mViewPager;
    /**
     * Starts empty, so with no extras the pager has zero pages.
     */
    private List<String> mUrls = new ArrayList<>();

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_pic_viewer, null);
    }

    @Override
    public void onNavigationIconClicked(View navIconView) {
        finishCurrentActivity();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initView() {
        // toolbar is set by ToolbarActivity.setContentView, which runs before initView.
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        mViewPager = (ViewPager) findViewById(R.id.pic_viewer_pager);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String name = bundle.getString("name");
            if (name != null) {
                // The title view is made visible only when a name is passed.
                tool_title.setVisibility(View.VISIBLE);
                tool_title.setText(name);
            }
            List<String> list = (List<String>) bundle.getSerializable("list");
            if (list != null) {
                mUrls = list;
            }
        }
    }

    @Override
    public void initData() {
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each position gets a new page fragment. The state adapter may drop pages far
                // from the current one and build them again from their URL.
                return PictureSlideFragment.newInstance(mUrls.get(position));
            }

            @Override
            public int getCount() {
                return mUrls.size();
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        // An index outside the list opens the nearest picture.
        if (index >= mUrls.size()) {
            // The upper end is checked first. With an empty list this gives -1, which the next
            // check turns into 0. For example, 5 URLs and index 9 give 4.
            index = mUrls.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        mViewPager.setCurrentItem(index, false);
    }
}
