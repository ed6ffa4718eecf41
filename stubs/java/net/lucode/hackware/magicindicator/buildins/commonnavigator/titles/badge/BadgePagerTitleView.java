/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A frame around an inner title, room for a badge over it (this project sets none). Selection
 * and content bounds are those of the inner title.
 */
public class BadgePagerTitleView extends FrameLayout implements IPagerTitleView {

    private IPagerTitleView mInnerPagerTitleView;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public void setInnerPagerTitleView(IPagerTitleView innerPagerTitleView) {
        if (mInnerPagerTitleView != null) {
            removeView((View) mInnerPagerTitleView);
        }
        mInnerPagerTitleView = innerPagerTitleView;
        if (innerPagerTitleView != null) {
            addView((View) innerPagerTitleView, 0, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setSelectedFraction(float fraction) {
        if (mInnerPagerTitleView != null) {
            mInnerPagerTitleView.setSelectedFraction(fraction);
        }
    }

    @Override
    public int getContentLeft() {
        if (mInnerPagerTitleView == null) {
            return 0;
        }
        return ((View) mInnerPagerTitleView).getLeft() + mInnerPagerTitleView.getContentLeft();
    }

    @Override
    public int getContentRight() {
        if (mInnerPagerTitleView == null) {
            return getWidth();
        }
        return ((View) mInnerPagerTitleView).getLeft() + mInnerPagerTitleView.getContentRight();
    }
}
