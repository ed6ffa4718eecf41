/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * The mark under the selected title of a CommonNavigator; implementations are Views laid over
 * the titles, sharing their coordinates.
 */
public interface IPagerIndicator {

    /** The title views, left to right; they are both Views and IPagerTitleViews. */
    void setTitleViews(List<View> titleViews);

    /** The pager shows page {@code position} moved {@code positionOffset} towards the next. */
    void onPageScrolled(int position, float positionOffset);
}
