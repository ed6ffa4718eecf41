/*
 * Shows one article in a WebView under a toolbar label. Callers go through startCurrentActivity,
 * which stores a TipTopWorld_Message as a Parcelable extra. onCreate reads that message back and
 * shows its title. It then loads a detail URL built from the message's type id and id, passed
 * through APIServices.serverUrl. Back steps through the WebView's history first, and the toolbar
 * arrow finishes the activity.
 */
package com.selmerix.tiptop.special_topic.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.TipTopWorld_Message;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.usermessage.BasicMessages;

public class WebViewActivity extends BaseActivity {
    /**
     * Extra name shared by startCurrentActivity and onCreate; both sides must use it for
     * getParcelable to find the message.
     */
    private static final String key ="WEBVIEW" ;
    private WebView notice_WebView;
    private TextView message_Mine;//标题

    public static void startCurrentActivity(Context context, TipTopWorld_Message tipTopWorld_message){
        Bundle bundle = new Bundle();
        bundle.putParcelable(key,tipTopWorld_message);
        Intent intent = new Intent(context,WebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_web_view, null);
        setContentView(rootView);
        BasicMessages.setToolStatusBarColor(this,
                rootView, R.color.white);
        // 设置状态栏字体黑色
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);
        //获取工具条id
        Toolbar basicsteup =findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        // The empty title leaves message_Mine as the only heading. setSupportActionBar must run
        // before getSupportActionBar below, which otherwise returns null.
        setSupportActionBar(basicsteup);
        //显示home返回箭头  箭头点击事件
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        message_Mine = findViewById(R.id.message_Mine);
        notice_WebView = findViewById(R.id.notice_WebView);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Log.e("13","onCreate:网页 ");
        // Without extras, nothing is loaded and only the toolbar shows.
        if (bundle != null) {
            TipTopWorld_Message tipTopWorld_message =bundle.getParcelable(key);
            Log.e("13","onCreate:网页 "+tipTopWorld_message.toString());
            message_Mine.setText(tipTopWorld_message.getTitle());
            //拼接URL   文章详情  cid=分类ID, nid=ID
            String URL = "https://www.articles.example/articleDetail?cid="+tipTopWorld_message.getType_id()+"&nid="+tipTopWorld_message.getId();
            WebSettings settings = notice_WebView.getSettings();
            settings.setJavaScriptEnabled(true);//打开Javascript(日常基本属性设置)
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to a browser. This is what gives canGoBack in onKeyDown a history to walk.
            notice_WebView.setWebViewClient(new WebViewClient());//表示WebView的所有链接均有WebView响应
            notice_WebView.loadUrl(APIServices.serverUrl(URL));//加载链接
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: after opening the article and tapping two links there are three history
        // entries. Back returns twice within the page, and the third press falls through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && notice_WebView.canGoBack()) {
            notice_WebView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //监听事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow arrives as android.R.id.home; returning true marks the event
            // consumed.
            case android.R.id.home:
                //结束该Activity
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
