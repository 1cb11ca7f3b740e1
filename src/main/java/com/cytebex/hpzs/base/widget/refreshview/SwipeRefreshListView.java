/*
 * Wraps a ListView in a SwipeRefreshLayout to give pull-to-refresh at the top and load-more at the
 * bottom. Each constructor builds an inner FrameLayout that holds the list and a no-data view,
 * then initView sets up the dividers, selector, item clicks, spinner colors and a scroll listener.
 * That listener keeps the swipe gesture enabled only while the list sits at its very top. When
 * scrolling stops on a fully shown last row, it shows a footer and calls
 * LoadMoreListener.loadMore. Callers end either gesture with setRefreshing(false), which also
 * hides the footer.
 */
package com.cytebex.hpzs.base.widget.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.ToastUtils;
import com.cytebex.hpzs.R;

public class SwipeRefreshListView extends SwipeRefreshLayout implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
    private LoadMoreListener loadMoreListener;
    private LinearLayout loadMoreLayout;
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Set to the first visible item by onScroll; zero blocks the load-more check, so a list short
     * enough to fit on screen never asks for more.
     */
    private int firstVisiblePosition;
    /**
     * When true, reaching the bottom shows the no-more-data toast instead of calling loadMore.
     */
    private boolean isEnd=false;
    private Context mContext;
    private FrameLayout parent_view;
    private ItemClickListener itemClickListener;
    public SwipeRefreshListView(Context context) {
        super(context);
        this.mContext = context;
        parent_view = new FrameLayout(context);
        listView = new ListView(context);
        inflater = LayoutInflater.from(context);
        initView(context);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The same XML attributes also go to the inner FrameLayout and ListView, so size or style
        // attributes set on this view apply to them as well.
        parent_view = new FrameLayout(context, attrs);
        listView = new ListView(context, attrs);
        inflater = LayoutInflater.from(context);
        initView(context);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void initView(Context context){
        listView.setId(android.R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT); //透明
        listView.setSelector(dw); //设置listview选择时的背景颜色
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        parent_view.addView(listView);
        addView(parent_view);
        // Added as the last child of the FrameLayout and made the list's empty view, so
        // AdapterView shows it in place of the list while the adapter has no items.
        View view = inflater.inflate(R.layout.layout_no_data, null);
        parent_view.addView(view, parent_view.getChildCount());
        listView.setEmptyView(view);
        // Inflated once with no parent; it is attached as a list footer only on the first
        // load-more trigger below.
        loadMoreLayout =(LinearLayout)inflater.inflate(R.layout.layout_load_more,null);
        // The refresh spinner cycles through these four colors.
        setColorSchemeResources(R.color.step1,
                R.color.step2,
                R.color.step3,
                R.color.step4);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    if ((firstVisiblePosition != 0) && view.getLastVisiblePosition() == view.getCount() - 1 && !isEnd) {
                        // Loading starts only when the bottom of the last child on screen equals
                        // the list height, so a last row that is only partly visible does not
                        // trigger it.
                        View endView = listView.getChildAt(listView.getChildCount() - 1);
                        if (endView != null && endView.getBottom() == listView.getHeight()) {
                            // Turns the layout back on, since onScroll disabled it once the first
                            // row left the top, so the footer branch below runs.
                            SwipeRefreshListView.this.setEnabled(true);
                            if (isEnabled()) {
                                loadMoreLayout.setVisibility(VISIBLE);
                                // The footer is added on the first trigger only and is never removed
                                // here; setRefreshing(false) only hides it.
                                if (listView.getFooterViewsCount() == 0) listView.addFooterView(loadMoreLayout);
                            }
                            if (loadMoreListener != null) {
                                loadMoreListener.loadMore();
                            }
                        }
                    }else if((firstVisiblePosition != 0) && view.getLastVisiblePosition() == view.getCount() - 1&&isEnd){
                        // Same bottom condition, but with isEnd set: no footer is shown and
                        // loadMore is not called.
                        ToastUtils.showShort(getResources().getString(R.string.no_more_data));
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当第一个条目不可见时，也就是activity滚动后第一条目顶部处于下拉刷新出现之间，需要屏蔽下拉刷新事件
                firstVisiblePosition = firstVisibleItem;
                // Refresh stays possible only at position 0 with the first row's top at 0; if row
                // 0 is scrolled up by 10 px its top is -10, so the layout is disabled and a
                // downward drag scrolls the list instead of starting a refresh.
                if (firstVisibleItem == 0) {
                    View firstView = listView.getChildAt(0);
                    if (firstView != null && firstView.getTop() == 0) {
                        SwipeRefreshListView.this.setEnabled(true);
                    } else {
                        SwipeRefreshListView.this.setEnabled(false);
                    }
                } else {
                    SwipeRefreshListView.this.setEnabled(false);
                }
            }
        });
    }
    /**
     * 设置分割线
     * @param dividerHeight
     * @param divider
     */
    public void setListViewLineHigh(int dividerHeight,Drawable divider){
        listView.setDivider(divider);
        listView.setDividerHeight(dividerHeight);
    }
    /**
     * 获取ListView
     * @return
     */
    public ListView getListView() {
        return listView;
    }
    /**
     * setAdapter
     *
     * @param adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }
    /**
     * 设置刷新状态
     * @param refreshing
     */
    @Override
    public void setRefreshing(boolean refreshing){
        super.setRefreshing(refreshing);
        // The null check covers calls made before initView has inflated the footer.
        if(!refreshing&&loadMoreLayout!=null){
            loadMoreLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Same bottom test as the listener in initView, but without the fully-shown-row check and
        // without attaching the footer to the list.
        if (scrollState==OnScrollListener.SCROLL_STATE_IDLE) {
            //判断滚动到底部
            if(firstVisiblePosition!=0&&absListView.getLastVisiblePosition()==(absListView.getCount()-1)&&!isEnd){
                if(isEnabled()){
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
                if(loadMoreListener!=null){
                    loadMoreListener.loadMore();
                }
            }else if(firstVisiblePosition!=0&&absListView.getLastVisiblePosition()==(absListView.getCount()-1)&&isEnd){
                ToastUtils.showShort(getResources().getString(R.string.no_more_data));
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // Parameter i is the first visible item position.
        firstVisiblePosition=i;
    }

    public interface LoadMoreListener{
        public void loadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are counted from the list's first row; no header views are added here.
        if (itemClickListener != null) itemClickListener.itemClick(position);
    }

    public interface ItemClickListener {
        public void itemClick(int position);
    }
}
