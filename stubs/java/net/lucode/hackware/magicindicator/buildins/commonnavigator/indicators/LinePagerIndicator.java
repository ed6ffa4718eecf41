/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A line along the bottom edge under the selected title, sliding between titles as the pager
 * scrolls. MODE_WRAP_CONTENT (the default): as wide as the title's text; MODE_EXACTLY: the line
 * width, centred under the title.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode = MODE_WRAP_CONTENT;
    private float mLineHeight;
    private float mLineWidth;
    private List<Integer> mColors = new ArrayList<>();
    private List<View> mTitleViews = new ArrayList<>();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mLineHeight = 3 * density;
        mLineWidth = 10 * density;
    }

    /** Line colour per page, repeating; one colour for all pages. */
    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
        invalidate();
    }

    public void setMode(int mode) {
        // Mode 0 is rejected here. The library defines 0 as MODE_MATCH_EDGE, a line spanning the
        // whole title, accepts it, and uses it as the default.
        if (mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        mMode = mode;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    @Override
    public void setTitleViews(List<View> titleViews) {
        mTitleViews = titleViews;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPosition < 0 || mPosition >= mTitleViews.size() || mColors.isEmpty()) {
            return;
        }
        float[] from = lineEdges(mTitleViews.get(mPosition));
        float left = from[0];
        float right = from[1];
        if (mPosition + 1 < mTitleViews.size()) {
            float[] to = lineEdges(mTitleViews.get(mPosition + 1));
            left += (to[0] - left) * mPositionOffset;
            right += (to[1] - right) * mPositionOffset;
        }
        // Only the current page's colour is used. The library blends the current and next pages'
        // colours by positionOffset as the pager scrolls.
        mPaint.setColor(mColors.get(mPosition % mColors.size()));
        canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mPaint);
    }

    private float[] lineEdges(View title) {
        if (mMode == MODE_EXACTLY) {
            float center = (title.getLeft() + title.getRight()) / 2f;
            return new float[]{center - mLineWidth / 2, center + mLineWidth / 2};
        }
        IPagerTitleView pagerTitle = (IPagerTitleView) title;
        return new float[]{title.getLeft() + pagerTitle.getContentLeft(), title.getLeft() + pagerTitle.getContentRight()};
    }
}
