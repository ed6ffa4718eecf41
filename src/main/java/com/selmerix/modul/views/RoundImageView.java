/*
 * Clips everything the ImageView draws to a rounded rectangle the size of the view; the corner
 * radius is fixed once at construction from 5dp and the screen density.
 */
package com.selmerix.modul.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn with rounded corners (5dp): the view's bounds, rounded, clip
 * everything the ImageView draws.
 */
public class RoundImageView extends ImageView {

    private static final float RADIUS_DP = 5f;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Radius in pixels, fixed for the view's lifetime: on a density 2.0 screen, 5 * 2 = 10px.
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Path and rect are reused fields, rebuilt on every draw, so a resized view gets a
        // matching clip without new allocations.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Saving before the clip and restoring afterwards limits the clip to the picture drawn by
        // super.onDraw.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
