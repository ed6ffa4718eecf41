/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project on the support library 28 (android.support.*). Not the library's code.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * One tab title of a CommonNavigator; implementations are Views.
 */
public interface IPagerTitleView {

    /**
     * How much this title is the selected one: 1 when its page is shown, 0 when another page is,
     * in between while the pager scrolls to or from its page.
     */
    void setSelectedFraction(float fraction);

    /** Left edge of the title's content (its text), in the title's own coordinates. */
    int getContentLeft();

    /** Right edge of the title's content (its text), in the title's own coordinates. */
    int getContentRight();
}
