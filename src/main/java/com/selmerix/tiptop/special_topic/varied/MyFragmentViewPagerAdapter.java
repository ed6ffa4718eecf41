/*
 * Pager adapter over a caller-owned list of fragments: the page count is the list size and page i
 * is element i.
 */
package com.selmerix.tiptop.special_topic.varied;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 呱呱天地的分类页面适配器：第i页就是列表中的第i个Fragment。
 */
public class MyFragmentViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, so the caller's list and this adapter share entries.
     */
    private final List<Fragment> mFragments;

    public MyFragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0..size-1 throws from List.get.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
