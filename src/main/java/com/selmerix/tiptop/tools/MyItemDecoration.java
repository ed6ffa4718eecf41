package com.selmerix.tiptop.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Timeline for a vertical list of steps: a thin vertical line at lineX (px from the list's left
 * padding) joins the rows from the middle of the first to the middle of the last, and each row
 * but the last is followed by a gap of itemGap px. The line is drawn under the rows, so each
 * row's step icon, centred on lineX, sits on it.
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private final int lineX;
    private final int itemGap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyItemDecoration(int lineX, int itemGap) {
        this.lineX = lineX;
        this.itemGap = itemGap;
        mPaint.setColor(0xFFDDDDDD);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.set(0, 0, 0, position != RecyclerView.NO_POSITION && position < count - 1 ? itemGap : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }
        float density = parent.getResources().getDisplayMetrics().density;
        float halfWidth = Math.max(1f, density) / 2f;
        float x = parent.getPaddingLeft() + lineX;
        int lastPosition = state.getItemCount() - 1;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            float middle = (child.getTop() + child.getBottom()) / 2f;
            // The first row's line starts at its middle, the last row's ends there; rows between
            // carry it through, across the gap below them too.
            float top = position == 0 ? middle : child.getTop();
            float bottom = position == lastPosition ? middle : child.getBottom() + itemGap;
            if (bottom > top) {
                c.drawRect(x - halfWidth, top, x + halfWidth, bottom, mPaint);
            }
        }
    }
}
