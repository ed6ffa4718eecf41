/*
 * Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), written for this
 * project on the support library 28 (android.support.*). Not the library's code: only what the
 * project calls, built on the support library's SwipeRefreshLayout.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Wraps one content view (in this project a RecyclerView, directly or inside a plain layout).
 * <ul>
 * <li>Refresh: pulling down while the content is at its top shows the spinner and calls
 * {@link com.scwang.smartrefresh.layout.listener.OnRefreshListener#onRefresh}; {@link #finishRefresh()} hides it.</li>
 * <li>Load more: while it is enabled and a load-more listener is set, scrolling the list to its
 * end, or pulling up while it is at its end, calls {@link OnRefreshLoadMoreListener#onLoadMore}
 * once and shows "正在加载..." at the bottom; {@link #finishLoadMore()} ends that state.</li>
 * </ul>
 * A refresh does not start while loading more, nor load-more while refreshing.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    // Named in full: inside this class the simple name is SwipeRefreshLayout's own listener type.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;
    private OnRefreshLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mLoadingMore;
    /** The current refresh has been reported to the listener. */
    private boolean mRefreshNotified;

    /** SwipeRefreshLayout's own spinner, its first child; everything else is content. */
    private final View mSpinnerView;
    /** The RecyclerView inside the content, once found; it carries the scroll listener. */
    private RecyclerView mRecyclerView;

    private final int mTouchSlop;
    private float mLastY;
    private float mPullUp;

    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mFooterHeight;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SwipeRefreshLayout adds its spinner in its constructor, before any content child.
        mSpinnerView = getChildCount() > 0 ? getChildAt(0) : null;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mFooterHeight = (int) (40 * density + 0.5f);
        mFooterPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mFooterPaint.setTextAlign(Paint.Align.CENTER);
        // SwipeRefreshLayout reports a refresh when its spinner has moved into place; a refresh
        // started by a gesture is reported already when the finger lifts (see onTouchEvent and
        // onStopNestedScroll), so this only reports one that was not reported yet.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyRefresh();
            }
        });
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = null;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    /** Ends the refresh state and hides the spinner. */
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            mRefreshNotified = false;
        }
        super.setRefreshing(refreshing);
    }

    private void notifyRefresh() {
        if (mRefreshNotified || !isRefreshing()) {
            return;
        }
        if (mLoadingMore || mRefreshListener == null) {
            setRefreshing(false);
            return;
        }
        mRefreshNotified = true;
        mRefreshListener.onRefresh(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        if (!wasRefreshing && isRefreshing()) {
            notifyRefresh();
        }
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        if (!wasRefreshing && isRefreshing()) {
            notifyRefresh();
        }
    }

    /** Ends the load-more state; the next end-of-list scroll or pull-up loads again. */
    public void finishLoadMore() {
        if (mLoadingMore) {
            mLoadingMore = false;
            invalidate();
        }
    }

    private void startLoadMore() {
        if (!mEnableLoadMore || mLoadMoreListener == null || mLoadingMore || isRefreshing()) {
            return;
        }
        mLoadingMore = true;
        invalidate();
        mLoadMoreListener.onLoadMore(this);
    }

    /** The content child: any child but the spinner. */
    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mSpinnerView) {
                return child;
            }
        }
        return null;
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view whose scroll position decides top and end: the RecyclerView, else the content. */
    private View scrollTarget() {
        if (mRecyclerView == null) {
            mRecyclerView = findRecyclerView(contentView());
            if (mRecyclerView != null) {
                mRecyclerView.addOnScrollListener(mScrollListener);
            }
        }
        return mRecyclerView != null ? mRecyclerView : contentView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scrollTarget();
    }

    @Override
    public boolean canChildScrollUp() {
        View target = scrollTarget();
        if (target != null && target == mRecyclerView) {
            return target.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches for a pull-up while the content is at its end; the event still goes on as usual.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                View target = scrollTarget();
                if (target != null && !target.canScrollVertically(1)) {
                    mPullUp += mLastY - y;
                    if (mPullUp > mTouchSlop) {
                        mPullUp = 0;
                        startLoadMore();
                    }
                } else {
                    mPullUp = 0;
                }
                mLastY = y;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLoadingMore) {
            int top = getHeight() - mFooterHeight;
            mFooterPaint.setColor(Color.argb(0xF0, 0xF5, 0xF5, 0xF5));
            canvas.drawRect(0, top, getWidth(), getHeight(), mFooterPaint);
            mFooterPaint.setColor(Color.argb(0xDE, 0, 0, 0));
            float baseline = top + mFooterHeight / 2f - (mFooterPaint.descent() + mFooterPaint.ascent()) / 2f;
            canvas.drawText("正在加载...", getWidth() / 2f, baseline, mFooterPaint);
        }
    }
}
