/*
 * Shows one recommended activity item: its title goes into a text view and its URL opens in an
 * in-app WebView with JavaScript enabled. Callers launch it through startCurrentActivity, which
 * packs the item into the intent under key, and onCreate unpacks it from there. The hardware back
 * key first steps back through the WebView's page history, and the toolbar's up arrow closes the
 * screen.
 */
package com.selmerix.tiptop.tiptop_world.next_level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.HomePageActivityRecommend;
import com.selmerix.tiptop.usermessage.BasicMessages;

public class ActivityRecommendActivity extends AppCompatActivity {

    /**
     * The same string names the extra when it is written in startCurrentActivity and read in
     * onCreate, so both sides must keep using this field.
     */
    public static String key = "RECOMMEND";

    private HomePageActivityRecommend recommend = null;
    private WebView notice_WebView;
    private TextView message_Mine;

    public static void startCurrentActivity(Context context, HomePageActivityRecommend param) {
        //启动公告Activity
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, param);
        Intent intent = new Intent(context, ActivityRecommendActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View thisview = LayoutInflater.from(this).inflate(R.layout.activity_recommend, null);
        setContentView(thisview);
        BasicMessages.setToolStatusBarColor(ActivityRecommendActivity.this, thisview, R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this, true);
        BasicMessages.FlymeSetStatusBarLightMode(this.getWindow(), true);

        Toolbar toolbar = findViewById(R.id.basicsteup);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        message_Mine = findViewById(R.id.message_Mine);
        notice_WebView = findViewById(R.id.notice_WebView);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // When the intent carries no extras, recommend stays null, the title is left unset and the
        // WebView loads nothing.
        if (bundle != null) {
            //获取封装公告的对象
            recommend = bundle.getParcelable(key);
            Log.e("123", "onCreate: " + recommend.getTitle());
            message_Mine.setText(recommend.getTitle());
            String url = recommend.getUrl();
            Log.e("123", "onCreate: " + recommend);

            WebSettings webSettings = notice_WebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // A plain WebViewClient keeps links the user taps inside this WebView instead of
            // handing them to an external browser.
            notice_WebView.setWebViewClient(new WebViewClient());
            notice_WebView.loadUrl(url);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        // Going back only while the WebView has history means one press returns to the previous
        // page, and a press on the first page falls through to the default behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && notice_WebView.canGoBack()) {
            notice_WebView.goBack();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    //标题的返回键
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            // This id comes from the up arrow enabled on the toolbar in onCreate.
            case android.R.id.home:
                finish();
                break;

            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }
}
