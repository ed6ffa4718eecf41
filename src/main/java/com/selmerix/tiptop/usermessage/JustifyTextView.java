/*
 * Draws the laid-out text line by line itself and stretches each line to the full content width by
 * spreading the leftover space evenly between characters. Lines ending in a newline, the final
 * line and lines under two characters are drawn left-aligned as they are. Before a layout exists
 * it defers to the normal drawing.
 */
package com.selmerix.tiptop.usermessage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * 两端对齐的TextView：除段落最后一行外，每行多出的宽度平均分到字符之间。
 */
public class JustifyTextView extends AppCompatTextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        // Colour and drawable state are copied onto the paint because canvas.drawText bypasses the
        // TextView's own text drawing.
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.subSequence(lineStart, lineEnd).toString();
            // Layout baselines are relative to the text area, so the top padding is added.
            float baseline = layout.getLineBaseline(i) + getPaddingTop();
            boolean paragraphEnd = line.endsWith("\n") || i == layout.getLineCount() - 1;
            String drawn = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            if (paragraphEnd || drawn.length() < 2) {
                canvas.drawText(drawn, getPaddingLeft(), baseline, paint);
            } else {
                float lineWidth = paint.measureText(drawn);
                // With 300 px available, a 270 px line of 7 characters gets 30 / 6 = 5 px after
                // every character but the last, so it ends at the right edge. The length check
                // above keeps this divisor from being 0.
                float gap = (viewWidth - lineWidth) / (drawn.length() - 1);
                float x = getPaddingLeft();
                for (int j = 0; j < drawn.length(); j++) {
                    String c = String.valueOf(drawn.charAt(j));
                    canvas.drawText(c, x, baseline, paint);
                    x += paint.measureText(c) + gap;
                }
            }
        }
    }
}
