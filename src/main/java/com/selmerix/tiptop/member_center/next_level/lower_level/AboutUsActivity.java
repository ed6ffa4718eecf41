/*
 * Shows an about page. onCreate sets up a toolbar with no title and an up arrow, light status-bar
 * styling, and a WebView that loads a server page whose query carries the app's version code.
 * onOptionsItemSelected closes the screen when the up arrow is tapped.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.usermessage.BasicMessages;

public class AboutUsActivity extends BaseActivity {
    private TextView message_Mine;
    private final String VERSION = "about?version=";
    private WebView notice_WebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is kept in a local variable because setToolStatusBarColor needs it as
        // well as setContentView.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_about_us, null);
        setContentView(view);

        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        // setSupportActionBar must run before getSupportActionBar() so that the up arrow is
        // enabled on this toolbar.
        setSupportActionBar(basicsteup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BasicMessages.setToolStatusBarColor(this, view, R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this, true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);

        message_Mine = findViewById(R.id.message_Mine);
        notice_WebView = findViewById(R.id.notice_WebView);
        WebSettings settings=notice_WebView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to an external browser.
        notice_WebView.setWebViewClient(new WebViewClient());
        // The path ends in the VERSION query followed by the version code from BasicMessages. For
        // example, a code of 12 gives about?version=12. The whole string then goes through
        // APIServices.serverUrl before loading.
        notice_WebView.loadUrl(APIServices.serverUrl("https://www.app-server.example/" + VERSION + BasicMessages.getVersionCode(this)));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()){
            // The up arrow finishes the activity and reports the item as handled. Every other item
            // is left to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
