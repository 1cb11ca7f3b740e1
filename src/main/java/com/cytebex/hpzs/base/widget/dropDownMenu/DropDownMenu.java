/*
 * Vertical layout holding a fixed-height tab row, a divider line and a FrameLayout that fills the
 * rest. setDropDownMenu builds one tab per title. Inside the frame it stacks the caller's content,
 * a translucent mask and a panel holding the popup views in title order. Tapping a tab shows only
 * that tab's panel child together with the mask. Tapping the tab again, tapping the mask or
 * calling closeMenu hides them, and currentTabPosition records which tab is open.
 */
package com.cytebex.hpzs.base.widget.dropDownMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉筛选菜单：顶部一排标签，点击标签在内容上方展开对应的筛选 View，再次点击或点击遮罩收起。
 */
public class DropDownMenu extends LinearLayout {

    private static final int TEXT_SELECTED = Color.parseColor("#3F8CEB");
    private static final int TEXT_UNSELECTED = Color.parseColor("#333333");

    //标签栏
    private LinearLayout tabMenuView;
    //内容、遮罩和弹出菜单的容器
    private FrameLayout containerView;
    /**
     * Holds one child per tab, and switchMenu shows child i for tab i. The popup views must
     * therefore follow the same order as the tab titles.
     */
    private FrameLayout popupMenuViews;
    private View maskView;
    /**
     * Parallel lists indexed by tab position and filled by addTab. They leave out the divider
     * views, so an index is a tab position, not a tabMenuView child index.
     */
    private List<TextView> tabTexts = new ArrayList<>();
    private List<TextView> tabArrows = new ArrayList<>();
    //当前展开的标签，-1 表示都未展开
    private int currentTabPosition = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        tabMenuView = new LinearLayout(context);
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setBackgroundColor(Color.WHITE);
        // Tab row 44 dp tall, followed by a 1 dp underline.
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

        View underLine = new View(context);
        underLine.setBackgroundColor(Color.parseColor("#DDDDDD"));
        addView(underLine, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));

        containerView = new FrameLayout(context);
        // Zero height with weight 1 gives the container all the height left after the tab row and
        // the underline.
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Must be called before any tab is tapped, and it rebuilds everything when called again.
     * popupViews needs at least as many views as there are titles, because switchMenu reads panel
     * child i for each tab.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        tabMenuView.removeAllViews();
        containerView.removeAllViews();
        this.tabTexts.clear();
        this.tabArrows.clear();
        // Resets the open tab, since the old tabs and panels were removed above.
        currentTabPosition = -1;

        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts.get(i), i);
            // Dividers go only between tabs, so n titles give n - 1 dividers.
            if (i < tabTexts.size() - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
                LayoutParams params = new LayoutParams(dp(1), LayoutParams.MATCH_PARENT);
                params.topMargin = dp(10);
                params.bottomMargin = dp(10);
                tabMenuView.addView(divider, params);
            }
        }

        // The content is added first, so the mask and panel added later draw above it in the
        // FrameLayout.
        containerView.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        maskView = new View(getContext());
        maskView.setBackgroundColor(Color.parseColor("#88888888"));
        // The mask stays hidden until a tab opens. Its click listener makes it clickable, so taps
        // on it close the menu instead of reaching the content below.
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        containerView.addView(maskView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        popupMenuViews = new FrameLayout(getContext());
        popupMenuViews.setBackgroundColor(Color.WHITE);
        popupMenuViews.setVisibility(GONE);
        // Each popup view starts hidden, and switchMenu reveals only the one for the tapped tab.
        for (View popupView : popupViews) {
            popupView.setVisibility(GONE);
            popupMenuViews.addView(popupView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Added last, so the panel draws on top at the top edge of the container. It wraps its
        // content, which leaves the mask visible below it.
        containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * position is final so the click listener can capture this tab's index.
     */
    private void addTab(String text, final int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(HORIZONTAL);
        tab.setGravity(Gravity.CENTER);

        TextView tabText = new TextView(getContext());
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tabText.setTextColor(TEXT_UNSELECTED);
        tabText.setSingleLine(true);
        tabText.setText(text);
        tab.addView(tabText);

        TextView arrow = new TextView(getContext());
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        arrow.setTextColor(TEXT_UNSELECTED);
        arrow.setText("▼");
        arrow.setPadding(dp(4), 0, 0, 0);
        tab.addView(arrow);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu(position);
            }
        });
        // Equal weights split the row evenly among the tabs, while each divider keeps its 1 dp
        // width.
        tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tabTexts.add(tabText);
        tabArrows.add(arrow);
    }

    /**
     * 点击标签：已展开的收起，否则展开该标签的菜单
     */
    private void switchMenu(int position) {
        // Tapping the open tab toggles it shut.
        if (position == currentTabPosition) {
            closeMenu();
            return;
        }
        // Moving straight from one tab to another needs no close first. This loop deselects every
        // other tab and hides its panel child.
        for (int i = 0; i < tabTexts.size(); i++) {
            boolean open = i == position;
            setTabSelected(i, open);
            popupMenuViews.getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
        // The panel and mask become visible together, and closeMenu hides both of them.
        popupMenuViews.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
        currentTabPosition = position;
    }

    private void setTabSelected(int position, boolean selected) {
        int color = selected ? TEXT_SELECTED : TEXT_UNSELECTED;
        tabTexts.get(position).setTextColor(color);
        tabArrows.get(position).setTextColor(color);
        tabArrows.get(position).setText(selected ? "▲" : "▼");
    }

    /**
     * 改变当前展开标签的文字
     */
    public void setTabText(String text) {
        // Does nothing while no tab is open.
        if (currentTabPosition != -1) {
            tabTexts.get(currentTabPosition).setText(text);
        }
    }

    /**
     * 收起菜单
     */
    public void closeMenu() {
        // Does nothing when already closed. The panel children keep their visibility, and the next
        // switchMenu sets it again.
        if (currentTabPosition != -1) {
            setTabSelected(currentTabPosition, false);
            popupMenuViews.setVisibility(GONE);
            maskView.setVisibility(GONE);
            currentTabPosition = -1;
        }
    }

    /**
     * Truncates to whole pixels, e.g. 1 dp at density 1.5 gives 1 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
