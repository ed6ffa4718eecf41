/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of titles from a {@link CommonNavigatorAdapter}, with the adapter's indicator
 * laid over them. Titles take the selected colour and the indicator moves as the bound pager
 * scrolls. In adjust mode the titles share the full width equally; otherwise each is as wide as
 * its text and the row scrolls sideways, keeping the selected title in view.
 */
public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private HorizontalScrollView mScrollView;
    private IPagerIndicator mIndicator;
    private final List<View> mTitleViews = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    /** The current scroll was started by the user's finger. */
    private boolean mDragged;
    /** The titles already show the page the pager is moving to by itself. */
    private boolean mTitlesSettled;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        build();
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
        build();
    }

    private void build() {
        removeAllViews();
        mTitleViews.clear();
        mIndicator = null;
        mScrollView = null;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.HORIZONTAL);
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) mAdapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titles.addView(title, lp);
            mTitleViews.add(title);
        }
        content.addView(titles, new FrameLayout.LayoutParams(
                mAdjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator != null) {
            mIndicator.setTitleViews(mTitleViews);
            content.addView((View) mIndicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mAdjustMode) {
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(content, new HorizontalScrollView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        show(mPosition, mPositionOffset);
    }

    /** The bound pager shows page {@code position} moved {@code positionOffset} towards the next. */
    public void onPageScrolled(int position, float positionOffset) {
        mPosition = position;
        mPositionOffset = positionOffset;
        if (!mTitlesSettled) {
            showTitles(position, positionOffset);
        }
        showIndicator(position, positionOffset);
    }

    /**
     * A new page is selected. A jump shows it at once. When the pager moves to it by itself (a
     * title tap), the titles show it at once and the indicator follows the scroll; when the
     * user's finger moves the pager, both follow the scroll.
     */
    public void onPageSelected(int position) {
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            onPageScrolled(position, 0f);
        } else if (!mDragged) {
            showTitles(position, 0f);
            mTitlesSettled = true;
        }
    }

    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mDragged = true;
            mTitlesSettled = false;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            mDragged = false;
            mTitlesSettled = false;
        }
    }

    private void show(int position, float positionOffset) {
        showTitles(position, positionOffset);
        showIndicator(position, positionOffset);
    }

    private void showTitles(int position, float positionOffset) {
        for (int i = 0; i < mTitleViews.size(); i++) {
            float fraction = 0f;
            if (i == position) {
                fraction = 1f - positionOffset;
            } else if (i == position + 1) {
                fraction = positionOffset;
            }
            ((IPagerTitleView) mTitleViews.get(i)).setSelectedFraction(fraction);
        }
    }

    private void showIndicator(int position, float positionOffset) {
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset);
        }
        if (mScrollView != null && position >= 0 && position < mTitleViews.size()) {
            View current = mTitleViews.get(position);
            float center = (current.getLeft() + current.getRight()) / 2f;
            if (position + 1 < mTitleViews.size()) {
                View next = mTitleViews.get(position + 1);
                center += ((next.getLeft() + next.getRight()) / 2f - center) * positionOffset;
            }
            mScrollView.scrollTo((int) (center - mScrollView.getWidth() / 2f), 0);
        }
    }
}
