package com.selmerix.modul.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Common parent for the app's activities. Every live activity is kept in ActivityCollector from
 * onCreate to onDestroy, so screens can ask which activities are open or close them all.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
