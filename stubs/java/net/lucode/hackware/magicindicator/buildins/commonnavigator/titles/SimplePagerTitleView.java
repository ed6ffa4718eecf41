/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A centred one-line text title: in the selected colour while its page is (mostly) shown, in the
 * normal colour otherwise.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    protected int mNormalColor;
    protected int mSelectedColor;
    private float mFraction;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
        mNormalColor = getCurrentTextColor();
        mSelectedColor = mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        setTextColor(colorFor(mFraction));
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        setTextColor(colorFor(mFraction));
    }

    @Override
    public void setSelectedFraction(float fraction) {
        mFraction = fraction;
        setTextColor(colorFor(fraction));
    }

    /** The text colour for a selected fraction (see {@link IPagerTitleView#setSelectedFraction}). */
    protected int colorFor(float fraction) {
        return fraction >= 0.5f ? mSelectedColor : mNormalColor;
    }

    @Override
    public int getContentLeft() {
        return getPaddingLeft() + (int) ((getWidth() - getPaddingLeft() - getPaddingRight() - textWidth()) / 2);
    }

    @Override
    public int getContentRight() {
        return getContentLeft() + (int) textWidth();
    }

    private float textWidth() {
        return getPaint().measureText(getText().toString());
    }
}
