/*
 * Decides at launch whether to show the guide screens or the splash screen. It reads a stored
 * boolean flag. If a stored version exists and differs from the one BasicMessages reports, it
 * treats the launch as a first open. That path starts WelcomeGuideActivity, records the version
 * and finishes. Otherwise it shows a full-screen splash and, two seconds later, initialises
 * JPushInterface, starts JiGuangService, opens BottomNavigationBarActivity, initialises crash
 * reporting and finishes.
 */
package com.selmerix.tiptop.open_file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.BottomNavigationBarActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.broadcast_receiver.JiGuangService;
import com.selmerix.tiptop.tools.SpUtils;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

public class StartActivity extends BaseActivity {

    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取出FIRST_OPEN字段对应的Boolean值
        boolean isFirstOpen = SpUtils.getBoolean(this, AppConstants.FIRST_OPEN);
        //版本更新检测版本检测false进入WelcomeGuideActivity，true进入StartActivity
        String currentVersion = LocalMessages.getCurrentVersion(this);
        // A null stored version leaves the flag as read, so a missing version alone never sends
        // the user to the guide.
        if (currentVersion != null){
            if (!currentVersion.equals(BasicMessages.getVersionCode(this))) {
                //版本变化时进入WelcomeGuideActivity
                isFirstOpen = false;
            }
        }
        if (!isFirstOpen) {
            //跳到WelcomeGuideActivity，并且关闭当前页面
            Intent intent = new Intent(this, WelcomeGuideActivity.class);
            startActivity(intent);
            //保存当前版本
            LocalMessages.setCurrentVersion(this);
            finish();
        } else {
            //正常进入启动页面
            view = LayoutInflater.from(this).inflate(R.layout.activity_start, null);
            //展示该View
            setContentView(view);
            //全屏
            View decorView = getWindow().getDecorView();
            // Hide both the navigation bar and the status bar.
            // SYSTEM_UI_FLAG_FULLSCREEN is only available on new api.
            int uiOptions;
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // IMMERSIVE_STICKY lets the bars reappear only briefly after a swipe, so the splash
            // stays full screen for its two seconds.
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
            // The Handler is created on the main thread here, so enterHomeActivity runs on the UI
            // thread 2000 ms after the splash is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterHomeActivity();
                }
            }, 2*1000);
        }
    }

    private void enterHomeActivity() {
        //初始化极光推送
        JPushInterface.init(this);
        Intent intent_JG = new Intent(this,JiGuangService.class);
        startService(intent_JG);
        //跳到Activity,并且关闭当前页面
        Intent intent = new Intent(this, BottomNavigationBarActivity.class);
        startActivity(intent);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // finish removes the splash from the back stack, so pressing Back from the home screen
        // does not return here.
        finish();
    }
}
