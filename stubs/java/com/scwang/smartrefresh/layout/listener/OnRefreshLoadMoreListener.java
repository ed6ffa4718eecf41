/*
 * Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Refresh (pull down at the top) plus load-more: called when the content reaches its end, by
 * scrolling to it or by pulling up once there, while load-more is enabled. The load-more state
 * lasts until {@code SmartRefreshLayout.finishLoadMore()}.
 */
public interface OnRefreshLoadMoreListener extends OnRefreshListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
