/*
 * Stand-in for the RollViewPager library (com.jude.rollviewpager), written for this project on the
 * support library 28 (android.support.*). Not the library's code: only what the project calls.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.lang.reflect.Field;

/**
 * A banner: a ViewPager that moves on to the next page every play delay (back to the first after
 * the last), with a page hint over its bottom edge. Rolling pauses while a finger is down and while
 * the view is off the window. A tap on a page reports its position to the item click listener.
 * Until {@link #setPlayDelay(int)} and {@link #setHintView(HintView)} are called it rolls every
 * 3 s and shows white dots.
 */
public class RollPagerView extends FrameLayout {

    private final ViewPager mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mTapDetector;
    private int mPlayDelay = 3000;
    private HintView mHintView;
    private OnItemClickListener mOnItemClickListener;
    private PagerAdapter mAdapter;

    private final Runnable mRollNext = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            mHandler.postDelayed(this, mPlayDelay);
        }
    };

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateHint();
            restartPlay();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null) {
                    mHintView.setCurrent(position);
                }
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnItemClickListener != null && mAdapter != null && mAdapter.getCount() > 0) {
                    mOnItemClickListener.onItemClick(mViewPager.getCurrentItem());
                }
                return false;
            }
        });
        setHintView(new ColorPointHintView(context, Color.WHITE, Color.argb(0x88, 0xFF, 0xFF, 0xFF)));
    }

    /** Milliseconds one page change takes. */
    public void setAnimationDurtion(final int duration) {
        // ViewPager takes its page-change timing from its private scroller; this one uses a fixed
        // duration instead.
        Scroller scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator()) {
            @Override
            public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                super.startScroll(startX, startY, dx, dy, duration);
            }

            @Override
            public void startScroll(int startX, int startY, int dx, int dy) {
                super.startScroll(startX, startY, dx, dy, duration);
            }
        };
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Another ViewPager build: its own timing stays.
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        updateHint();
        restartPlay();
    }

    /** Milliseconds each page stays before the next one; 0 or less stops rolling. */
    public void setPlayDelay(int delay) {
        mPlayDelay = delay;
        restartPlay();
    }

    public void setHintView(HintView hintView) {
        if (mHintView != null) {
            removeView((View) mHintView);
        }
        mHintView = hintView;
        if (hintView != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
            addView((View) hintView, lp);
            updateHint();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void updateHint() {
        if (mHintView != null) {
            mHintView.initView(mAdapter == null ? 0 : mAdapter.getCount());
            mHintView.setCurrent(mViewPager.getCurrentItem());
        }
    }

    private void restartPlay() {
        mHandler.removeCallbacks(mRollNext);
        if (isAttachedToWindow() && mPlayDelay > 0 && mAdapter != null && mAdapter.getCount() > 1) {
            mHandler.postDelayed(mRollNext, mPlayDelay);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mTapDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(mRollNext);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                restartPlay();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mRollNext);
        super.onDetachedFromWindow();
    }
}
