/*
 * Splash screen: shows a full-screen layout with the system bars hidden, waits 2000 ms, then opens
 * SelectStoreActivity and finishes itself.
 */
package com.selmerix.tiptop.activities.bottom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.selmerix.modul.base.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.tools.SpUtils;

public class StartActivity extends BaseActivity {
    private View view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isOpen = SpUtils.getBoolean(this,"first_open");
        view = LayoutInflater.from(this).inflate(R.layout.activity_start,null);
        setContentView(view);

        // Immersive sticky mode hides the status and navigation bars; a swipe shows them only
        // briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        // The Handler is created on the UI thread, so the delayed navigation runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enterHomeActivity();
            }
        },2000);
    }

    private void enterHomeActivity(){
        Intent intent = new Intent(this,SelectStoreActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back does not return to it.
        finish();
    }
}
