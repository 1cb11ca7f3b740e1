/*
 * Stand-in written for this project for the SmartRefreshLayout library
 * (com.scwang.smartrefresh.layout); it is not the library's code. Called when the user pulls
 * the content down past the threshold.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
