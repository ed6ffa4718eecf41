package com.selmerix.modul.tools;

import android.content.Context;

/**
 * Unit conversion for sizes set from code.
 */
public class MeasureUtils {

    /**
     * dp to whole pixels for this screen's density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
