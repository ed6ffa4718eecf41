/*
 * Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Called when the user pulls the content down from its top and lets go past the trigger point.
 * The refresh state lasts until {@code SmartRefreshLayout.finishRefresh()}.
 */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
