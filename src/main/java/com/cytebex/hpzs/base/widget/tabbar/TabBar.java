/*
 * Builds a horizontal row of tabs inside a caller-supplied LinearLayout, rather than drawing
 * anything itself. initViewData must run first, because it fills the parallel lists of tab
 * layouts, titles, icons and dots that every other method indexes by tab position. Clicks, the
 * color setters and the broadcast receiver all read or move one shared selection, held in the
 * icons' enabled flags, and title colors follow it. The receiver is registered on the supplied
 * Context.
 */
package com.cytebex.hpzs.base.widget.tabbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytebex.hpzs.R;

import java.util.LinkedList;

public class TabBar extends View {
    private LinearLayout layoutTabBar;
    private String[] mTitles;
    private int[] mImages;
    /**
     * The four lists are parallel: index i in each one belongs to tab i, in the order of the
     * titles array.
     */
    private LinkedList<LinearLayout> listLayoutBar = new LinkedList<LinearLayout>();
    private LinkedList<TextView> listTextViewBar = new LinkedList<TextView>();
    private LinkedList<ImageView> listImageViewBar = new LinkedList<>();
    private LinkedList<RedDot> listRedDotBar = new LinkedList<>();
    private int mUnTextColor = 0xff898989;
    private int mTextColor = 0xff03a9f4;
    private Context mContext;
    private RedDotReceiver redDotReceiver;
    /**
     * Used only by setTextSize; titles are created at size 12 until that method runs.
     */
    public int mTextSize = 15;

    public TabBar(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * titles must be non-empty and images at least as long as titles, or initView throws an index
     * exception.
     */
    public void initViewData(String[] titles, int[] images, LinearLayout layoutTabBar) {
        this.mImages = images;
        this.layoutTabBar = layoutTabBar;
        this.mTitles = titles;
        initView();
        // The receiver replaces the one of an earlier call, and is unregistered when the bar leaves
        // its window, so the context does not keep this bar alive.
        registerBoradcastReceiver();
    }

    /**
     * Must be called after initViewData, since it only attaches listeners to tabs already in
     * listLayoutBar.
     */
    public void setOnTabClickListener(final OnTabClickListener onTabClickListener) {
        for (int i = 0; i < listLayoutBar.size(); i++) {
            listLayoutBar.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetRadioButtonState();
                    // v is the tab layout the listener was set on, so indexOf gives its tab
                    // position; the selection changes before the callback runs.
                    listImageViewBar.get(listLayoutBar.indexOf(v)).setEnabled(true);
                    listTextViewBar.get(listLayoutBar.indexOf(v)).setTextColor(mTextColor);
                    onTabClickListener.onTabClick(listLayoutBar.indexOf(v));
                }
            });
        }
    }

    private void initView() {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setBackgroundResource(R.color.tab_bg_color);
        for (int i = 0; i < mTitles.length; i++) {
            LinearLayout rl = new LinearLayout(mContext);
            //设置布局参数
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            //设置rl的样式
            rl.setOrientation(LinearLayout.VERTICAL);
            rl.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            // Title row: in the vertical tab layout the icon row takes weight 0.85 and this row
            // 0.15 of the spare height.
            LinearLayout ds = new LinearLayout(mContext);
            LinearLayout.LayoutParams txvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.15f);
            ds.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            TextView txv = new TextView(mContext);
            txv.setId(i);
            txv.setText(mTitles[i]);
            txv.setTextColor(mUnTextColor);
            txv.setTextSize(12);
            ds.addView(txv);


            LinearLayout img = new LinearLayout(mContext);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0.85f);
            img.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            ImageView iv = new ImageView(mContext);
            iv.setPadding(10, 15, 10, 10);
            //设置id
            iv.setId(i);
            iv.setImageResource(mImages[i]);
            iv.setEnabled(false);
            img.addView(iv);
            //把图片添加进rl
            rl.addView(img, imgParams);
            rl.addView(ds, txvParams);

            // The tab count goes to the dot, which uses it to compute its horizontal draw
            // position.
            RedDot redDot = new RedDot(getContext(), mTitles.length);
            RelativeLayout tabContainer = new RelativeLayout(mContext);

            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The dot and the tab layout share one set of params, both centered horizontally in
            // the container; the dot starts hidden.
            tabContainer.addView(redDot, rp);
            tabContainer.addView(rl, rp);
            redDot.setVisibility(View.GONE);
            listRedDotBar.add(redDot);

            ll.addView(tabContainer, llp);
            //讲iv添加到ImageViewBar中
            listLayoutBar.add(rl);
            listTextViewBar.add(txv);
            listImageViewBar.add(iv);
        }
        layoutTabBar.addView(ll);
        // Only detaching does work here; if the row is attached again, the receiver stays off
        // until registerBoradcastReceiver is called again.
        ll.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                unregisterBoradcastReceiver();
            }
        });
        // The first tab starts selected.
        listImageViewBar.get(0).setEnabled(true);
        listTextViewBar.get(0).setTextColor(mTextColor);
    }

    //点击下面标签之后，恢复所有的文字和图片颜色
    private void resetRadioButtonState() {
        // Clears every tab to unselected; each caller then selects exactly one.
        for (int i = 0; i < listLayoutBar.size(); i++) {
            listImageViewBar.get(i).setEnabled(false);
            listTextViewBar.get(i).setTextColor(mUnTextColor);
        }
    }

    /**
     * 设置字选择后的颜色
     */
    public void setTextColor(int textColor) {
        // Only the selected tab is recolored now; the others get the new color when they are
        // selected later.
        this.mTextColor = textColor;
        // The selected tab is the one whose image is enabled.
        for (int i = 0; i < listLayoutBar.size(); i++) {
            if (listImageViewBar.get(i).isEnabled()) {
                listTextViewBar.get(i).setTextColor(mTextColor);
            }
        }
    }

    /**
     * 设置字未选择的颜色
     */
    public void setUnTextColor(int textColor) {
        this.mUnTextColor = textColor;
        for (int i = 0; i < listLayoutBar.size(); i++) {
            //选中的字保持选中的颜色
            listTextViewBar.get(i).setTextColor(listImageViewBar.get(i).isEnabled() ? mTextColor : mUnTextColor);
        }
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(int textSize) {
        // TextView.setTextSize(float) takes scaled pixels.
        this.mTextSize = textSize;
        for (int i = 0; i < listLayoutBar.size(); i++) {
            listTextViewBar.get(i).setTextSize(mTextSize);
        }
    }

    public void registerBoradcastReceiver() {
        unregisterBoradcastReceiver();
        redDotReceiver = new RedDotReceiver();
        IntentFilter myIntentFilter = new IntentFilter("android.tabbar.red.dot");
        mContext.registerReceiver(redDotReceiver, myIntentFilter);
    }

    private void unregisterBoradcastReceiver() {
        // Clearing the field makes a second call a no-op, so Context.unregisterReceiver, which
        // throws IllegalArgumentException for an unknown receiver, runs once per registration.
        if (redDotReceiver != null) {
            mContext.unregisterReceiver(redDotReceiver);
            redDotReceiver = null;
        }
    }

    private int getScreenHeight(Context context) {
        return 0;
    }

    /**
     * Selects the tab named by the broadcast's "index" extra without calling OnTabClickListener,
     * so the host is not told of the change.
     */
    public class RedDotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1, the second tab.
            int index = intent.getIntExtra("index", 1);
            Log.e("TAG", "--------------index:" + index);
            // With 4 tabs, an index of 4 or -1 is ignored and the current selection stays.
            if (index < 0 || index >= listImageViewBar.size() || index >= listTextViewBar.size()) {
                return;
            }
            //恢复所有的未选中状态
            resetRadioButtonState();
            //广播指定的那个iv被设置成选中状态
            listImageViewBar.get(index).setEnabled(true);
            //广播指定的那个字被设置成选中状态的颜色
            listTextViewBar.get(index).setTextColor(mTextColor);
        }
    }

    public interface OnTabClickListener {
        public void onTabClick(int index);
    }
}
