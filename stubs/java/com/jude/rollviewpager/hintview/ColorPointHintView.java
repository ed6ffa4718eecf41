/*
 * Stand-in for the RollViewPager library (com.jude.rollviewpager), written for this project on the
 * support library 28 (android.support.*). Not the library's code.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.jude.rollviewpager.HintView;

/**
 * A row of round dots, one per page: the shown page's dot in the focus colour, the others in the
 * normal colour.
 */
public class ColorPointHintView extends View implements HintView {

    private final int mFocusColor;
    private final int mNormalColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDiameter;
    private final float mGap;
    private int mCount;
    private int mCurrent;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        mFocusColor = focusColor;
        mNormalColor = normalColor;
        float density = context.getResources().getDisplayMetrics().density;
        mDiameter = 8 * density;
        mGap = 6 * density;
    }

    @Override
    public void initView(int count) {
        mCount = count;
        if (mCurrent >= count) {
            mCurrent = 0;
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrent(int current) {
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mCount == 0 ? 0 : (int) Math.ceil(mCount * mDiameter + (mCount - 1) * mGap);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(mDiameter) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = mDiameter / 2;
        float rowWidth = mCount * mDiameter + (mCount - 1) * mGap;
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? mFocusColor : mNormalColor);
            canvas.drawCircle(x, y, radius, mPaint);
            x += mDiameter + mGap;
        }
    }
}
