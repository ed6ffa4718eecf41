/*
 * A TextSwitcher for one-line notices whose factory builds its two identical TextViews; setText
 * writes into the hidden one and switches to it. No animations are set until next() first loads
 * the vertical scroll-in and scroll-out animations, so switches made before that happen without
 * animation. Every switch after that scrolls.
 */
package com.selmerix.tiptop.verical_textview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selmerix.tiptop.R;

/**
 * 垂直滚动的公告：每次先调用next()，再setText(下一条)，新内容从下方滚入，旧内容向上滚出。
 * 第一次setText不带动画。
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private final Context mContext;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before setFactory, which calls makeView at once to create both
        // children, and makeView reads mContext.
        mContext = context;
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_87));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * 把文字放到没有显示的那一个TextView中并切换过去（有动画时滚动切换）
     */
    @Override
    public void setText(CharSequence text) {
        // When child 0 is shown the text goes into child 1, and the other way round.
        TextView nextView = (TextView) getChildAt(getDisplayedChild() == 0 ? 1 : 0);
        nextView.setText(text);
        showNext();
    }

    /**
     * 设置向上滚动的切换动画，随后的setText会滚动显示新内容
     */
    public void next() {
        // Each animation is loaded only once; later calls keep the animations already set.
        if (getInAnimation() == null) {
            setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.vertical_scroll_in));
        }
        if (getOutAnimation() == null) {
            setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.vertical_scroll_out));
        }
    }
}
