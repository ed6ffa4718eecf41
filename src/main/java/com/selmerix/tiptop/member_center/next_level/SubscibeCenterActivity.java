/*
 * Sets the activity_subscibecenter layout as the content view on creation and adds nothing beyond
 * what BaseActivity already provides.
 */
package com.selmerix.tiptop.member_center.next_level;

import android.os.Bundle;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;

/**
 * 预约管理模块
 */

public class SubscibeCenterActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscibecenter);
    }
}
