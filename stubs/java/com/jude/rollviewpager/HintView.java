/*
 * Stand-in for the RollViewPager library (com.jude.rollviewpager), written for this project on the
 * support library 28 (android.support.*). Not the library's code.
 */
package com.jude.rollviewpager;

/**
 * The page hint a {@link RollPagerView} shows over its bottom edge. Implementations are Views.
 */
public interface HintView {

    /** The pager now has {@code count} pages. */
    void initView(int count);

    /** Page {@code current} is shown. */
    void setCurrent(int current);
}
