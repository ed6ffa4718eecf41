/*
 * Guide screen with one enter button. Clicking it records that the guide was seen and stores the
 * current version, then opens StartActivity and closes itself.
 */
package com.selmerix.tiptop.open_file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.tools.SpUtils;
import com.selmerix.tiptop.usermessage.LocalMessages;

/**
 * 引导页：首次安装或版本变化后由StartActivity打开。点击进入后保存FIRST_OPEN为true和当前版本号，
 * 再回到StartActivity，由它的启动页进入首页。
 */
public class WelcomeGuideActivity extends BaseActivity implements View.OnClickListener {

    private Button welcome_guide_enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        welcome_guide_enter = findViewById(R.id.welcome_guide_enter);
        welcome_guide_enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the enter button is registered, so any other id falls to default.
        switch (v.getId()) {
            case R.id.welcome_guide_enter:
                //保存已看过引导页，下次启动直接进入启动页
                SpUtils.putBoolean(this, AppConstants.FIRST_OPEN, true);
                //保存当前版本，StartActivity以此判断版本是否变化
                LocalMessages.setCurrentVersion(this);
                // Both values are written before StartActivity is started, so its checks run after
                // the writes.
                Intent intent = new Intent(this, StartActivity.class);
                startActivity(intent);
                // Finished so that back from StartActivity does not return to the guide.
                finish();
                break;
            default:
                break;
        }
    }
}
