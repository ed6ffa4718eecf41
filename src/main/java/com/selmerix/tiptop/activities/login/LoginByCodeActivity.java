/*
 * Handles the screen where a user logs in with a phone number and an SMS code. Button clicks go to
 * one of two requests: one asks the server to text a code, the other sends the phone and code to
 * log in. Each OkHttp callback hands the raw response text to the activity's main-thread Handler,
 * tagged with a message code, and handleMessage parses it. A good send-code reply locks the
 * get-code button behind a 60-second countdown. A good login reply stores the token, then either
 * returns to an open BottomNavigationActivity or opens SelectStoreActivity.
 */
package com.selmerix.tiptop.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmerix.modul.base.ActivityCollector;
import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.BottomNavigationActivity;
import com.selmerix.tiptop.activities.bottom.SelectStoreActivity;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginByCodeActivity extends BaseActivity implements Handler.Callback {

    private final String API_SENDSMS = "user/send_sms";
    private final String API_SMSLOGIN = "user/sms_login";
    private LoadingDialog dialog;
    /**
     * Message what codes that tell handleMessage which request a response body came from; each
     * network callback tags its Message with one of them.
     */
    private final int MSGWHAT_SENDSMS = 0;
    private final int MSGWHAT_SMSLOGIN = 1;

    /**
     * Built in init, which onCreate calls on the main thread, so it is bound to the main looper
     * and handleMessage runs there even though OkHttp posts to it from a background thread.
     */
    private Handler mHandler;

    @BindView(R.id.loginByCode_phone)
    EditText mLoginByCodePhone;
    @BindView(R.id.loginByCode_codeInput)
    EditText mLoginByCodeCodeInput;
    @BindView(R.id.loginByCode_getCode)
    Button mLoginByCodeGetCode;
    /**
     * Replaced with a new timer each time a send-code request succeeds.
     */
    private MyCountDownTimer myCountDownTimer;

    /**
     * Parses the response string in msg.obj as JSON with an integer "code" and a string "msg". A
     * code of 0 counts as success; any other value only shows msg.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSGWHAT_SENDSMS:
                String GETCODE_RESSTR = (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(GETCODE_RESSTR);
                    // getInt and getString throw if the key is missing, and new JSONObject throws
                    // on a null or non-JSON body; all of these end in the catch below and show the
                    // generic network toast.
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    if (code == 0){
                        mLoginByCodeGetCode.setClickable(false);
                        // 60000 ms total with a tick every 1000 ms gives roughly sixty button
                        // updates before onFinish re-enables it.
                        myCountDownTimer = new MyCountDownTimer(60000,1000);
                        myCountDownTimer.start();
                    }
                    // Shown for both success and failure codes, so the server's own text is what
                    // the user reads.
                    ToastUtils.showShortToast(LoginByCodeActivity.this,message);
                }catch (Exception e){
                    ToastUtils.showShortToast(LoginByCodeActivity.this,"网络开小差了，请稍后再试");
                }

                break;
            case MSGWHAT_SMSLOGIN:
                String SMSLOGIN_RESSTR = (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(SMSLOGIN_RESSTR);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    if (code == 0){
                        JSONObject data = responseJSON.getJSONObject("data");
                        String token = data.getString("token");
                        // The token is saved before any navigation, so the next screen can already
                        // use it.
                        LocalStorage.setLocalToken(token);
                        // Scans the tracked activities to tell whether this login was opened from
                        // inside the main navigation screen.
                        List<Activity> mList = ActivityCollector.getActivities();
                        boolean hasBottom = false;
                        for (Activity activity : mList) {
                            if (activity instanceof BottomNavigationActivity) {
                                //BottomNavigationActivity 已在栈中，设置结果后直接返回
                                hasBottom = true;
                                break;
                            }
                        }
                        // If that screen exists, RESULT_OK tells the caller the login succeeded.
                        // Otherwise the user is sent on to choose a store.
                        if (hasBottom) {
                            // 直接关闭
                            setResult(RESULT_OK);
                        } else {
                            // 跳转
                            Intent intent = new Intent(LoginByCodeActivity.this, SelectStoreActivity.class);
                            startActivity(intent);
                        }
                        // finish does not return early, so the toast below still shows after a
                        // successful login.
                        finish();
                    }
                    ToastUtils.showShortToast(LoginByCodeActivity.this,message);
                }catch (Exception e){
                    ToastUtils.showShortToast(LoginByCodeActivity.this,"网络开小差了，请稍后再试");
                }

                break;

        }
        // Returning false lets the Handler go on to its own handleMessage, which for a plain
        // Handler does nothing.
        return false;
    }

    /**
     * Drives the get-code button's label and clickability while a resend is locked.
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture 表示以毫秒为单位 倒计时的总数
         *                       <p>
         *                       例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick() 方法
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mLoginByCodeGetCode.setClickable(false);
            // Integer division truncates, so 59999 ms left shows as "59".
            mLoginByCodeGetCode.setText(millisUntilFinished / 1000 + "s后重试");
        }

        @Override
        public void onFinish() {
            mLoginByCodeGetCode.setText("获取验证码");
            // This is the only place that makes the button clickable again after a successful
            // send.
            mLoginByCodeGetCode.setClickable(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so init can pass it to the status-bar helper.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_login_by_code, null);
        setContentView(view);
        // Binding must come before init or any click, because the @BindView fields are null until
        // then.
        ButterKnife.bind(this);
        init(view);
    }

    private void init(View view) {
        // 设置状态栏颜色同时判断状态栏字体颜色
        VectorBarTools.setToolStatusBarColor(this, view, R.color.appBackground, true);
        // 设置状态栏字体颜色
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(this.getWindow(), true);
        mHandler = new Handler(this);
        // The dialog cannot be cancelled or dismissed by tapping outside, so each request path
        // must dismiss it itself.
        dialog = new LoadingDialog.Builder(this)
                .setShowMessage(false)
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    @OnClick({R.id.loginByCode_getCode, R.id.loginByCode_loginbtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.loginByCode_getCode://验证码的网络请求=====
                netWork_senSMS();
                break;
            case R.id.loginByCode_loginbtn://验证码登录=======
                netWork_login();
                break;
        }
    }

    /**
     * 获取验证码网络请求
     */
    private void netWork_senSMS() {
        // The dialog is shown before validation, which is why every early-exit branch below
        // dismisses it.
        dialog.show();
        String phone = mLoginByCodePhone.getText().toString();
        if (NetworkStateUtils.isNetworkConnected(LoginByCodeActivity.this)){
            if (TextUtils.isEmpty(phone)){
                ToastUtils.showShortToast(LoginByCodeActivity.this,"请先输入手机号");
                dialog.dismiss();
            }else if (!phone.matches("^[1][34578]\\d{9}$")){
                ToastUtils.showShortToast(LoginByCodeActivity.this,"手机号格式不正确");
                dialog.dismiss();
            }else {
                String realPath = "https://mall.example/api/ggshop/member/v3/user/send_sms";
                try {
                    JSONObject requestJSON = new JSONObject();
                    requestJSON.put("phone",phone);
                    // code_type "login" sends along with the phone so the server knows what the
                    // texted code is for.
                    requestJSON.put("code_type","login");


                    APIServices.sendPostRequest(realPath, null, requestJSON, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtils.showShortToast(LoginByCodeActivity.this,"网络开小差了，请稍后再试");
                                }
                            });

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // string() reads the whole body on OkHttp's background thread, so
                            // parsing and UI work are left to the Handler.
                            String responseStr = response.body().string();
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSGWHAT_SENDSMS;
                            msg.obj = responseStr;
                            // The message is queued before the dismiss runnable, and both run on
                            // the main thread in that order.
                            mHandler.sendMessage(msg);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    // JSONObject.put can throw JSONException; the dialog is closed without a
                    // toast.
                    dialog.dismiss();
                }
            }
        }else {
            dialog.dismiss();
            ToastUtils.showShortToast(LoginByCodeActivity.this,"网络开小差了，请稍后再试");

        }
    }

    /**
     * 验证码登录网络请求
     */
    private void netWork_login() {
        dialog.show();
        if (NetworkStateUtils.isNetworkConnected(LoginByCodeActivity.this)){
            // The phone is trimmed here, while netWork_senSMS checks it untrimmed. A trailing
            // space therefore passes this check but fails the format check there.
            String phone = mLoginByCodePhone.getText().toString().trim();
            String code = mLoginByCodeCodeInput.getText().toString().trim();
            // An empty phone or an empty code gives the same combined message.
            if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(code)){
                Toast.makeText(LoginByCodeActivity.this,"手机号和验证码不能为空",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }else if (!phone.matches("^[1][34578]\\d{9}$")){
                Toast.makeText(LoginByCodeActivity.this,"手机号格式不正确",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }else {

                String realPath = "https://mall.example/api/ggshop/member/v3/user/sms_login";
                try {
                    JSONObject requestJSON = new JSONObject();
                    requestJSON.put("phone",phone);
                    // The typed code is sent as sms_code with no format check; the server reply
                    // decides whether it is right.
                    requestJSON.put("sms_code",code);

                    APIServices.sendPostRequest(realPath, null, requestJSON, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtils.showShortToast(LoginByCodeActivity.this,"网络开小差了，请稍后再试");
                                }
                            });

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String responseStr = response.body().string();
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSGWHAT_SMSLOGIN;
                            msg.obj = responseStr;
                            // The login reply goes through the same handoff as send-code, told
                            // apart only by MSGWHAT_SMSLOGIN.
                            mHandler.sendMessage(msg);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    dialog.dismiss();
                }
            }
        }else {
            dialog.dismiss();
            ToastUtils.showShortToast(LoginByCodeActivity.this,"网络开小差了，请稍后再试");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, including back, keeps the base class's default handling.
        return super.onKeyDown(keyCode, event);
    }
}
