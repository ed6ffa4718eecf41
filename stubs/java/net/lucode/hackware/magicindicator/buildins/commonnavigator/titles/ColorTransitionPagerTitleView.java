/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Color;

/**
 * A title whose colour moves smoothly between the normal and the selected colour as the pager
 * scrolls to or from its page.
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    protected int colorFor(float fraction) {
        return Color.argb(
                mix(Color.alpha(mNormalColor), Color.alpha(mSelectedColor), fraction),
                mix(Color.red(mNormalColor), Color.red(mSelectedColor), fraction),
                mix(Color.green(mNormalColor), Color.green(mSelectedColor), fraction),
                mix(Color.blue(mNormalColor), Color.blue(mSelectedColor), fraction));
    }

    private static int mix(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
