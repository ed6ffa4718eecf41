/*
 * Shows a notice page in a WebView under the notice title. Both starters put "title" and "id" into
 * the extras. onCreate reads them back, builds the page address from SHORTPATH and the id, and
 * loads it. Back presses step through the WebView's history before leaving the screen.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.selmerix.tiptop.bean.Mine_Message_Notice;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.usermessage.BasicMessages;

public class NoticeActivity extends BaseActivity {
    public static String SHORTPATH="noticeDetail?id=";
    private WebView notice_WebView;
    private TextView message_Mine;
    private String title=null;
    private int id =0;

    /**
     * Also stores the parcelable under the caller's key, but onCreate reads only title and id.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
     */
    public static void startCurrentActivity(Context context,String key,Mine_Message_Notice parcelable){
        Bundle bundle=new Bundle();
        bundle.putParcelable(key,parcelable);
        bundle.putString("title",parcelable.getTitle());
        bundle.putInt("id",parcelable.getId());
        Intent intent=new Intent(context,NoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    public static void startCurrentActivity(Context context,String title,int id){
        Intent intent=new Intent(context,NoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle=new Bundle();
        bundle.putString("title",title);
        bundle.putInt("id",id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view=LayoutInflater.from(this).inflate(R.layout.activity_notice,null);
        setContentView(view);
        Toolbar basicsteup= findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);

        message_Mine= findViewById(R.id.message_Mine);
        notice_WebView = findViewById(R.id.notice_WebView);

        Intent intent = getIntent();

        Bundle bundle=intent.getExtras();
        // Without extras, the title stays null, the id stays 0 and no page is loaded.
        if(bundle!=null){
            title = bundle.getString("title");
            id = bundle.getInt("id");
            message_Mine.setText(title);

            // For id 12 this gives ".../noticeDetail?id=12", which is then passed through
            // APIServices.serverUrl before loading.
            String realPath = "https://www.shop.example/" + SHORTPATH + id;
            WebSettings settings = NoticeActivity.this.notice_WebView.getSettings();
            settings.setJavaScriptEnabled(true);  //启用js脚本
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // the URLs to another app.
            notice_WebView.setWebViewClient(new WebViewClient());
            notice_WebView.loadUrl(APIServices.serverUrl(realPath));
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode== KeyEvent.KEYCODE_BACK){
            // Back first steps back through the page history; only when there is no history does
            // the default back handling close the screen.
            if (notice_WebView.canGoBack()){
                notice_WebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
