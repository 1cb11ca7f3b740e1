/*
 * Stand-in written for this project for the SmartRefreshLayout library
 * (com.scwang.smartrefresh.layout); it is not the library's code. Called when the list inside
 * the layout has been scrolled to its last item.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
