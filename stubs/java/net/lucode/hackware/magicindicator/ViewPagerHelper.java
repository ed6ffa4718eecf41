/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/**
 * Makes a MagicIndicator follow a ViewPager's pages.
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
