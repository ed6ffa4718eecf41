/*
 * Lets the user change their nick name and saves the accepted name into the locally stored user.
 * The current name comes in through the intent (or saved state after recreation) and pre-fills the
 * field. The submit click checks the connection and the text, then network_Message posts it as
 * JSON with the stored token. The OkHttp callback passes the response body and the submitted name
 * through mHandler to handleMessage, which on code 0 updates LocalStorage, sets RESULT_OK and
 * finishes. init must run before any click, because it creates both mHandler and the loading
 * dialog that the click path uses.
 */
package com.selmerix.tiptop.activities.next_level.next_level.next_level;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.UserBean;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implementing Handler.Callback lets mHandler deliver the network result to handleMessage here
 * rather than to a Handler subclass.
 */
public class ChangeNickNameActivity extends BaseActivity implements Handler.Callback{
    private final String API_UPDATE = "user/update";
    /**
     * One key serves both the intent extra and the saved instance state, so both places read the
     * same value.
     */
    private static final String PARAMS_NICKNAME = "ChangeNickNameActivity_nickName";
    private Handler mHandler;
    @BindView(R.id.toolbarLeftImg)
    ImageView mToolbarLeftImg;
    @BindView(R.id.toolBarTitle)
    TextView mToolBarTitle;
    @BindView(R.id.toolBarRL)
    RelativeLayout mToolBarRL;
    @BindView(R.id.changeusername_username)
    EditText mChangeusernameUsername;
    /**
     * Tags the message that carries the update response from onResponse to handleMessage.
     */
    private final int MSGWHAT_UPLOADMESSAGE = 2;
    private String nickName;
    private LoadingDialog dialog;
    /**
     * Key for the submitted name inside the message's data bundle; it must match in onResponse and
     * handleMessage.
     */
    private final String BUNDLE_NICKNAME = "BundleIMG";

    /**
     * nickName is the current nick name. It pre-fills the field and is used to reject a submission
     * that has not changed.
     */
    public static Intent newIntent(Context context,String nickName){
        Intent intent = new Intent(context,ChangeNickNameActivity.class);
        intent.putExtra(PARAMS_NICKNAME,nickName);
        return intent;
    }
    @Override
    public boolean handleMessage(Message msg) {
        // The response must be JSON with an int "code" and a string "msg". A missing key or a body
        // that is not JSON throws and lands in the catch below, so nothing is shown.
        switch (msg.what){
            case MSGWHAT_UPLOADMESSAGE:
                try {
                    String responsStr = (String) msg.obj;
                    JSONObject responseJSON = new JSONObject(responsStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    if (code == 0){
                        ToastUtils.showShortToast(this,message);
                        // The submitted name arrives in the bundle under BUNDLE_NICKNAME, put there
                        // in onResponse. The edit field is not read again, so typing after submit
                        // does not change what is saved.
                        Bundle bundle = msg.getData();
                        if (bundle != null){
                            String newNickName = bundle.getString(BUNDLE_NICKNAME);
                            UserBean userBean = LocalStorage.getLocalUserBean();
                            // With no stored user, the success toast still appears but no result
                            // is set and the screen stays open.
                            if(userBean!=null){
                                userBean.setNick_name(newNickName);
                                LocalStorage.setLocalUserBean(userBean);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    }else {
                        // loginError gets first chance at a non-zero code. Only when it returns
                        // false is the server message shown as a toast.
                        if (!(APIServices.loginError(code,this,message))){
                            if (!(APIServices.loginError(code,this,message))){
                                ToastUtils.showShortToast(this,message);
                            }
                        }
                    }
                }catch (Exception e){
                    //解析失败不做处理
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_change_nick_name,null);
        setContentView(view);
        //绑定当前activity
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null){
            nickName = intent.getStringExtra(PARAMS_NICKNAME);
        }
        // After recreation the saved value replaces the intent extra. The two are the same value
        // unless the intent changed.
        if (savedInstanceState != null){
            nickName = savedInstanceState.getString(PARAMS_NICKNAME);
        }
        init(view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAMS_NICKNAME,nickName);
    }

    private void init(View view) {
        VectorBarTools.setToolStatusBarColor(this,view,R.color.appWhite,true);
        VectorBarTools.MIUISetStatusBarLightMode(this,true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(),true);
        mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appWhite));
        mToolBarTitle.setText(R.string.changeNickName);
        mToolBarTitle.setTextColor(getResources().getColor(R.color.black_87));
        mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_return_color));
        mToolbarLeftImg.setBackground(getResources().getDrawable(R.drawable.module_selector_white_click));

        // Handler(Callback) binds to the looper of the thread running onCreate, so messages sent
        // from the network callback are handled on the main thread.
        mHandler = new Handler(this);
        // The dialog cannot be dismissed by back or an outside tap, which blocks a second submit
        // while a request is pending.
        dialog = new LoadingDialog.Builder(this)
                .setShowMessage(false)//是否显示提示信息
                .setCancelable(false)//按返回键，dialog不消失
                .setCancelOutside(false)//点击屏幕，dialog不消失
                .create();
        if (!TextUtils.isEmpty(nickName)){
            mChangeusernameUsername.setText(nickName);
            // Puts the cursor after the pre-filled name.
            mChangeusernameUsername.setSelection(nickName.length());
        }
    }

    @OnClick({R.id.toolbarLeftImg, R.id.changeusername_btn, R.id.changeusername_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeftImg:
                finish();
                break;
            case R.id.changeusername_btn:
                // The dialog is shown before any check, so each rejecting branch below has to
                // dismiss it itself.
                dialog.show();
                if (NetworkStateUtils.isNetworkConnected(this)){
                    String newNickName = mChangeusernameUsername.getText().toString().trim();
                    if (TextUtils.isEmpty(newNickName)){
                        ToastUtils.showShortToast(this,"修改内容不能为空");
                        dialog.dismiss();
                    }else {
                        // The comparison uses the trimmed text. With a current name of "Tom", an
                        // entry of " Tom " trims to "Tom" and is rejected as unchanged.
                        if (!newNickName.equals(nickName)){
                            // String.length counts UTF-16 units, so 15 passes and 16 is rejected.
                            // A character outside the BMP counts as two.
                            if (newNickName.length() <= 15){
                                network_Message(newNickName);
                            }else {
                                ToastUtils.showShortToast(this,"昵称长度不能超过15字");
                                dialog.dismiss();
                            }

                        }else {
                            ToastUtils.showShortToast(this,"修改前的信息与修改后的信息不能相同");
                            dialog.dismiss();
                        }
                    }
                }else {
                    dialog.dismiss();
                    ToastUtils.showShortToast(this,"网络开小差了，请稍后再试");
                }
                break;
            case R.id.changeusername_img:
                // Only clears the field; it sends nothing and leaves the stored name as it was.
                mChangeusernameUsername.setText("");
                break;
        }
    }

    /**
     * The parameter shadows the field and holds the new name. It is final so the callback can
     * capture it for the message bundle.
     */
    private void network_Message(final String nickName) {
        if (NetworkStateUtils.isNetworkConnected(this)){
            String realPath = "https://app.shop.example/api/ggshop/member/v3/"+API_UPDATE;
            String token = LocalStorage.getLocalToken();
            //获取JSON
            JSONObject requestJSON = new JSONObject();
            try {
                requestJSON.put("nick_name",nickName);
                // The body is {"nick_name": newName}. The token from LocalStorage goes to
                // sendPostRequest along with it.
                APIServices.sendPostRequest(realPath, token, requestJSON, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastUtils.showShortToast(ChangeNickNameActivity.this,"https://pic.shop.example/static/ggshop/v3/");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so the string is kept and passed on
                        // rather than read again.
                        String responseStr = response.body().string();
                        LogUtils.e("123",responseStr);
                        Message msg = mHandler .obtainMessage();
                        msg.what = MSGWHAT_UPLOADMESSAGE;
                        msg.obj = responseStr;
                        Bundle bundle = new Bundle();
                        // Sending the name with the response means handleMessage saves what was
                        // submitted, whatever the field holds by then.
                        bundle.putString(BUNDLE_NICKNAME,nickName);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        // The dismiss is posted to the UI thread separately from the message, so
                        // it can run before or after handleMessage.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }catch (Exception e){
                return;
            }
        }else {
            dialog.dismiss();
            ToastUtils.showShortToast(this,"https://pic.shop.example/static/ggshop/v3/");
        }
    }
}
