/*
 * Provides five order-list pages. Each page is a new OrderFragment built for the status code at
 * the same index of status, and the page count is the length of that array.
 */
package com.selmerix.tiptop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selmerix.tiptop.fragments.next_level.OrderFragment;

import java.util.List;

public class MineOrder_ViewPagerAdapter extends FragmentPagerAdapter {


    private final int[] status = new int[]{0,1,2,3,4};

    List<OrderFragment> mList ;

    public MineOrder_ViewPagerAdapter(FragmentManager fm, List<OrderFragment> list) {
        super(fm);

        mList = list;
    }


    @Override
    public Fragment getItem(int position) {

        return OrderFragment.newInstance(status[position]);
    }


    @Override
    public int getCount() {
        return status.length;
    }

}
