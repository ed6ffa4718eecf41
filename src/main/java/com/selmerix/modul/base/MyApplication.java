package com.selmerix.modul.base;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class (named in the manifest). It keeps the application context so code
 * without an Activity at hand, such as LocalStorage, can reach the app's files.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
