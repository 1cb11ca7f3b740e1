package com.cytebex.hpzs.base.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.fragment.ApplyFragment;
import com.cytebex.hpzs.base.fragment.HomeFragment;
import com.cytebex.hpzs.base.fragment.MyFragment;
import com.cytebex.hpzs.base.fragment.PolicyFragment;
import com.cytebex.hpzs.base.fragment.SchoolFragment1;
import com.cytebex.hpzs.base.widget.tabbar.TabBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the five main pages in a ViewPager, with the TabBar at the bottom. The "index"
 * extra picks the page shown first (0 is the home page, 1 the application page).
 */
public class MainActivity extends BaseActivity {

    private static final String[] TAB_TITLES = {"首页", "入学申请", "学校", "招生政策", "我的"};
    private static final int[] TAB_IMAGES = {R.drawable.tab_home, R.drawable.tab_apply,
            R.drawable.tab_school, R.drawable.tab_policy, R.drawable.tab_my};
    // TabBar listens for this broadcast to select a tab.
    private static final String ACTION_TAB_SELECT = "android.tabbar.red.dot";

    private ViewPager mViewPager;
    private TabBar mTabBar;
    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_main, null);
    }

    @Override
    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        LinearLayout layoutTabBar = (LinearLayout) findViewById(R.id.main_tabbar);

        mFragments.add(new HomeFragment());
        mFragments.add(new ApplyFragment());
        mFragments.add(new SchoolFragment1());
        mFragments.add(new PolicyFragment());
        mFragments.add(new MyFragment());
        // Every tab page stays attached, so a page is never told it is visible before it has its activity and views.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });

        mTabBar = new TabBar(this);
        mTabBar.initViewData(TAB_TITLES, TAB_IMAGES, layoutTabBar);
        mTabBar.setOnTabClickListener(new TabBar.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                mViewPager.setCurrentItem(index, false);
            }
        });
        // A swiped page selects its tab too.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Intent intent = new Intent(ACTION_TAB_SELECT);
                intent.setPackage(getPackageName());
                intent.putExtra("index", position);
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void initData() {
        int index = getIntent().getIntExtra("index", 0);
        if (index < 0 || index >= mFragments.size()) {
            index = 0;
        }
        mViewPager.setCurrentItem(index, false);
    }
}
