/*
 * Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * The layout as the refresh and load-more callbacks receive it. The project's callbacks only
 * take it as their parameter; {@link com.scwang.smartrefresh.layout.SmartRefreshLayout} is the
 * one implementation.
 */
public interface RefreshLayout {
}
