/*
 * Computes the milliseconds from now until fifteen minutes past a given calendar time.
 */
package com.selmerix.tiptop.tools;

import android.support.annotation.NonNull;

import java.util.Calendar;

/**
 * 通过日历时间计算毫秒数
 */
public class CalendarCalcutlate {

    /**
     * 将日历时间加上15分钟,再计算距离当前时间的毫秒数
     *
     * @param calendar 日历实例
     * @return 加上15分钟后的时间与当前时间相差的毫秒数
     */
    public static long getFifteenMillies(@NonNull Calendar calendar) {
        long timeOfDate = calendar.getTimeInMillis();
        // Adds 900000 ms; the int product fits without overflow.
        timeOfDate = timeOfDate + 15 * 60 * 1000;
        Calendar endCalendar = Calendar.getInstance();
        long currentMillies = endCalendar.getTimeInMillis();
        // Negative once that moment has passed; e.g. a calendar one hour ago gives -2700000.
        return timeOfDate - currentMillies;
    }
}
