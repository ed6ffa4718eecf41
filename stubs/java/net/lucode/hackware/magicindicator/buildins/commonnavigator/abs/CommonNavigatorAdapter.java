/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Supplies a CommonNavigator with its titles and its indicator.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
