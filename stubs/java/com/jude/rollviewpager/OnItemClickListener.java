/*
 * Stand-in for the RollViewPager library (com.jude.rollviewpager), written for this project on the
 * support library 28 (android.support.*). Not the library's code.
 */
package com.jude.rollviewpager;

/** A tap on the page shown by a {@link RollPagerView}; position is the adapter position. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
