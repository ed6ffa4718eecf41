package com.selmerix.modul.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive right now, in the order they were created. BaseActivity adds
 * itself in onCreate and removes itself in onDestroy. Used on the main thread only.
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    /**
     * Finishes every open activity, which closes the app. Each one leaves the list itself when it
     * is destroyed, so the loop runs over a copy.
     */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
