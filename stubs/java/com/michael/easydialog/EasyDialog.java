/*
 * Stand-in for the library EasyDialog (com.michael.easydialog), written for this project. Only the
 * members the app calls are here: a bubble holding a layout, shown in a PopupWindow next to an
 * anchor view with a small arrow pointing at it, faded in and out with alpha animations.
 */
package com.michael.easydialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Builds the whole bubble in show(): it inflates the layout on a rounded background and adds an
 * ArrowView on the side facing the anchor. It then measures the bubble, clamps its position within
 * the side margins, slides the arrow over the anchor's centre and shows it in a PopupWindow.
 * dismiss() closes that window, first fading the bubble when alpha values were set. With no anchor
 * view the bubble centres on the screen, and it uses the Activity's decor view as parent.
 */
public class EasyDialog {

    /** Values of setGravity: where the bubble sits relative to the anchor. */
    private static final int GRAVITY_TOP = 0;
    /**
     * Like GRAVITY_TOP, these are private in this stub, so callers can only pass the raw values 0
     * to 3. The library's EasyDialog exposes them as public constants such as
     * EasyDialog.GRAVITY_BOTTOM.
     */
    private static final int GRAVITY_BOTTOM = 1;
    private static final int GRAVITY_LEFT = 2;
    private static final int GRAVITY_RIGHT = 3;

    private final Context context;
    private final DisplayMetrics metrics;
    private int layoutResourceId;
    private int backgroundColor = Color.WHITE;
    private View attachedView;
    private int gravity = GRAVITY_BOTTOM;
    private int showDuration = 0;
    private float[] showValues;
    private int dismissDuration = 0;
    private float[] dismissValues;
    private boolean matchParent = true;
    private boolean touchOutsideDismiss = true;
    private int marginLeft = 0;
    private int marginRight = 0;
    private PopupWindow popupWindow;
    private LinearLayout bubble;
    private boolean dismissing = false;

    public EasyDialog(Context context) {
        this.context = context;
        this.metrics = context.getResources().getDisplayMetrics();
    }

    public EasyDialog setLayoutResourceId(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
        return this;
    }

    /** color is a colour value (ARGB), used for the bubble and its arrow. */
    public EasyDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        this.attachedView = view;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        this.showDuration = duration;
        this.showValues = values;
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        this.dismissDuration = duration;
        this.dismissValues = values;
        return this;
    }

    /** true: the bubble spans the screen width less the side margins; false: it wraps its content. */
    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    /** Margins in pixels kept between the bubble and the left and right screen edges. */
    public EasyDialog setMarginLeftAndRight(int left, int right) {
        this.marginLeft = left;
        this.marginRight = right;
        return this;
    }

    public void show() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        boolean vertical = gravity == GRAVITY_TOP || gravity == GRAVITY_BOTTOM;
        int arrowSize = dp(10);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        View content = LayoutInflater.from(context).inflate(layoutResourceId, null, false);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(backgroundColor);
        shape.setCornerRadius(dp(6));
        content.setBackground(shape);

        final ArrowView arrow = new ArrowView(context, gravity, backgroundColor);
        bubble = new LinearLayout(context);
        bubble.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams arrowParams = vertical
                ? new LinearLayout.LayoutParams(arrowSize * 2, arrowSize)
                : new LinearLayout.LayoutParams(arrowSize, arrowSize * 2);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                vertical && matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The arrow sits on the side that faces the anchor.
        if (gravity == GRAVITY_BOTTOM || gravity == GRAVITY_RIGHT) {
            bubble.addView(arrow, arrowParams);
            bubble.addView(content, contentParams);
        } else {
            bubble.addView(content, contentParams);
            bubble.addView(arrow, arrowParams);
        }

        int[] anchor = new int[2];
        int anchorWidth = 0;
        int anchorHeight = 0;
        if (attachedView != null) {
            attachedView.getLocationOnScreen(anchor);
            anchorWidth = attachedView.getWidth();
            anchorHeight = attachedView.getHeight();
        } else {
            anchor[0] = screenWidth / 2;
            anchor[1] = screenHeight / 2;
        }
        int anchorCenterX = anchor[0] + anchorWidth / 2;
        int anchorCenterY = anchor[1] + anchorHeight / 2;

        int maxWidth = Math.max(0, screenWidth - marginLeft - marginRight);
        int widthSpec = vertical && matchParent
                ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        bubble.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int bubbleWidth = bubble.getMeasuredWidth();
        int bubbleHeight = bubble.getMeasuredHeight();

        int x;
        int y;
        if (vertical) {
            x = clamp(anchorCenterX - bubbleWidth / 2, marginLeft, screenWidth - marginRight - bubbleWidth);
            y = gravity == GRAVITY_BOTTOM ? anchor[1] + anchorHeight : anchor[1] - bubbleHeight;
            arrowParams.leftMargin = clamp(anchorCenterX - x - arrowSize, 0, Math.max(0, bubbleWidth - arrowSize * 2));
        } else {
            x = gravity == GRAVITY_RIGHT ? anchor[0] + anchorWidth : anchor[0] - bubbleWidth;
            y = clamp(anchorCenterY - bubbleHeight / 2, 0, screenHeight - bubbleHeight);
            arrowParams.topMargin = clamp(anchorCenterY - y - arrowSize, 0, Math.max(0, bubbleHeight - arrowSize * 2));
        }
        arrow.setLayoutParams(arrowParams);

        // The library shows the bubble in a Dialog. This stub uses a PopupWindow created
        // non-focusable (the false argument), so the window does not take key focus.
        popupWindow = new PopupWindow(bubble, bubbleWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(touchOutsideDismiss);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || (event.getAction() == MotionEvent.ACTION_DOWN
                        && (event.getX() < 0 || event.getY() < 0
                        || event.getX() >= v.getWidth() || event.getY() >= v.getHeight()));
                if (outside && touchOutsideDismiss) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        View parent = attachedView != null ? attachedView.getRootView() : null;
        if (parent == null && context instanceof android.app.Activity) {
            parent = ((android.app.Activity) context).getWindow().getDecorView();
        }
        dismissing = false;
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        if (showValues != null && showValues.length > 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(bubble, "alpha", showValues);
            animator.setDuration(showDuration);
            animator.start();
        }
    }

    public void dismiss() {
        if (popupWindow == null || !popupWindow.isShowing() || dismissing) {
            return;
        }
        if (dismissValues != null && dismissValues.length > 0) {
            dismissing = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(bubble, "alpha", dismissValues);
            animator.setDuration(dismissDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissing = false;
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            animator.start();
        } else {
            popupWindow.dismiss();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
    }

    private static int clamp(int value, int min, int max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /** A triangle in the bubble colour, pointing towards the anchor. */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int direction;

        ArrowView(Context context, int direction, int color) {
            super(context);
            this.direction = direction;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            if (direction == GRAVITY_BOTTOM) {        // bubble below: arrow points up
                path.moveTo(0, h);
                path.lineTo(w / 2f, 0);
                path.lineTo(w, h);
            } else if (direction == GRAVITY_TOP) {    // bubble above: arrow points down
                path.moveTo(0, 0);
                path.lineTo(w / 2f, h);
                path.lineTo(w, 0);
            } else if (direction == GRAVITY_RIGHT) {  // bubble right: arrow points left
                path.moveTo(w, 0);
                path.lineTo(0, h / 2f);
                path.lineTo(w, h);
            } else {                                  // bubble left: arrow points right
                path.moveTo(0, 0);
                path.lineTo(w, h / 2f);
                path.lineTo(0, h);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
