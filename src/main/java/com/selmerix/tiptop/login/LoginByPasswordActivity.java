/*
 * Signs a user in with a phone number and password. Taps go through one click handler that
 * switches to code login, toggles password visibility, opens password recovery, or validates both
 * fields and starts a login request on a new thread. The request nests the account, the
 * triple-hashed password and the device's push registration ID under "data". The callback's
 * results reach the UI through runOnUiThread and a Handler. On success the Handler stores the
 * returned authorization header with the phone number and opens the main navigation screen, and in
 * every parsed case it shows the server's message.
 */
package com.selmerix.tiptop.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selmerix.tiptop.ActivityCollector.ActivityCollector;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.BottomNavigationBarActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;
import com.selmerix.tiptop.usermessage.MD5;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByPasswordActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Looked up once in onCreate; the four clickable views all send their taps to onClick, with
     * this activity as their listener.
     */
    private TextView loginByPassword_toCode;
    private EditText loginByPassword_phone;
    private EditText loginByPassword_password;
    private ImageView loginByPassword_eyes;
    private TextView loginByPassword_findbackpassword;
    private Button loginByPassword_loginbtn;

    /**
     * Path appended to the API base URL when the login request is posted.
     */
    private final String SHORTAPI = "account/login";
    /**
     * Tags a login response for the Handler, which ignores any other code.
     */
    private final int RESPONSE_BACK_WHAT = 0;

    /**
     * True means the next eye tap reveals the password; it starts true, so the first tap switches
     * to plain text.
     */
    private boolean image_eye_show = true;
    /**
     * Created once in onCreate, shown before a request starts and dismissed by either callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated first so the same root view can be passed to the status-bar color helper below.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_loginbypassword, null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this, view, R.color.white);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);
        BasicMessages.MIUISetStatusBarLightMode(this, true);
        // The title is cleared so the toolbar shows no text once it becomes the action bar.
        Toolbar toolbar = findViewById(R.id.title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        loginByPassword_toCode = findViewById(R.id.loginByPassword_toCode);
        loginByPassword_phone = findViewById(R.id.loginByPassword_phone);
        loginByPassword_password = findViewById(R.id.loginByPassword_password);
        loginByPassword_eyes = findViewById(R.id.loginByPassword_eyes);
        loginByPassword_findbackpassword = findViewById(R.id.loginByPassword_findbackpassword);
        loginByPassword_loginbtn = findViewById(R.id.loginByPassword_loginbtn);
        loginByPassword_toCode.setOnClickListener(this);
        loginByPassword_eyes.setOnClickListener(this);
        loginByPassword_findbackpassword.setOnClickListener(this);
        loginByPassword_loginbtn.setOnClickListener(this);
        progressDialog = BasicMessages.getProgressDialog(this, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginByPassword_toCode :
                Intent intent = new Intent(this, LoginByCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.loginByPassword_eyes :
                // The text is read before the transformation changes so its length can restore the
                // cursor afterwards.
                String text = loginByPassword_password.getText().toString();
                // Trace from true: a tap shows the open-eye icon, switches to
                // HideReturnsTransformationMethod so the characters are visible, and sets the flag
                // false; the next tap reverses all three.
                if(image_eye_show){
                    loginByPassword_eyes.setImageResource(R.mipmap.open_eye);
                    loginByPassword_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    image_eye_show = false;
                }else {
                    loginByPassword_eyes.setImageResource(R.mipmap.close_eye);
                    loginByPassword_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    image_eye_show = true;
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                loginByPassword_password.setSelection(text.length());
                break;
            case R.id.loginByPassword_findbackpassword :
                // Both fields are cleared before leaving, so coming back from recovery shows an
                // empty form.
                loginByPassword_phone.setText("");
                loginByPassword_password.setText("");
                Intent findBackIntent = new Intent(this, FindBackPasswordActivity.class);
                startActivity(findBackIntent);
                break;
            case R.id.loginByPassword_loginbtn :
                // Both inputs are trimmed, so leading or trailing spaces neither fail the checks
                // below nor reach the server.
                final String phone = loginByPassword_phone.getText().toString().trim();
                final String password = loginByPassword_password.getText().toString().trim();
                if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)){
                    Toast.makeText(this, "手机号和密码不能为空...", Toast.LENGTH_SHORT).show();
                }else {
                    // Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more;
                    // "13912345678" passes, while "12912345678" and "1391234567" fail.
                    if(!phone.matches("^[1][34578]\\d{9}$")){
                        Toast.makeText(this, "手机号格式不正确...", Toast.LENGTH_SHORT).show();
                    }else if(!password.matches("^\\w{6,15}$")){
                        Toast.makeText(this, "密码必须是6~15位的字母数字...", Toast.LENGTH_SHORT).show();
                    }else {
                        // When the device is offline, a toast is shown and no thread is started.
                        boolean flag = BasicMessages.getNetWorkStatus(this);
                        if(flag){
                            // Shown on the UI thread before the worker starts; each callback
                            // dismisses it only if it is still showing.
                            progressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject requestJSON = new JSONObject();
                                        JSONObject sonJSON = new JSONObject();
                                        sonJSON.put("account", phone);
                                        // Each md5 call takes the previous result, so the server
                                        // receives the hash of the hash of the hash of the trimmed
                                        // password.
                                        String passwordMD53 = MD5.md5(MD5.md5(MD5.md5(password)));//3次加密
                                        sonJSON.put("password", passwordMD53);
                                        // The activity is passed so the push library can read the
                                        // registration ID for this install.
                                        sonJSON.put("registration_id", JPushInterface.getRegistrationID(LoginByPasswordActivity.this));//获取极光推送生成的注册码
                                        // Outer wrapper: "opr" names the operation and "data"
                                        // carries the credentials object.
                                        requestJSON.put("opr", "add");
                                        requestJSON.put("data", sonJSON);
                                        // No authorization value is passed here; the profile
                                        // request in MineFragment passes the stored one in the
                                        // same position.
                                        BasicMessages.postSendRequestByOkHttp("https://www.vendor.example/api/tiptop/v1/" + SHORTAPI, null, requestJSON, new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                // The failure toast and dialog dismissal run on the
                                                // UI thread, where widgets may be touched.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(LoginByPasswordActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                        if(progressDialog.isShowing()){
                                                            progressDialog.dismiss();
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                // Only the dialog is handled on the UI thread here;
                                                // parsing is left to the Handler.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                    }
                                                });
                                                // Built on the callback thread and delivered through
                                                // handler to the thread that owns it.
                                                Message msg = new Message();
                                                msg.what = RESPONSE_BACK_WHAT;
                                                //响应体在子线程中读完，主线程只读内存中的副本
                                                msg.obj = response.newBuilder().body(ResponseBody.create(response.body().contentType(), response.body().bytes())).build();
                                                handler.sendMessage(msg);
                                            }
                                        });
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else{
                            Toast.makeText(this, "请先连接网络...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created with the no-argument constructor, so it delivers on the looper of the thread that
     * builds the activity, the main thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case RESPONSE_BACK_WHAT :
                    try {
                        Response response = (Response) msg.obj;
                        // Reads the buffered copy made in onResponse; string() consumes it, so it
                        // can be read only once.
                        String responseStr = response.body().string();
                        JSONObject responseJSON = new JSONObject(responseStr);
                        // A missing "code" or "msg" throws JSONException, which skips both the
                        // login and the toast.
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        // Only code 0 counts as success; any other code just shows the server
                        // message below.
                        if(code == 0){
                            String authorization = response.header("authorization").toString();
                            // The phone is read from the field again, untrimmed, when the response
                            // is handled, not taken from the trimmed value that was sent.
                            LocalMessages.saveAuthorization(LoginByPasswordActivity.this, authorization, loginByPassword_phone.getText().toString()); //存储授权码，用户名
                            // Success opens the bottom-navigation screen; this activity is not
                            // finished here.
                            Intent intent = new Intent(LoginByPasswordActivity.this, BottomNavigationBarActivity.class);
                            startActivity(intent);
                            if (ActivityCollector.loginbycode != null){    //结束短信码登录页面，放置多余的内存占用
                                ActivityCollector.loginbycode.finish();
                                ActivityCollector.loginbycode = null;
                            }
                        }
                        //无论登录是否成功都提示服务器返回的信息
                        Toast.makeText(LoginByPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
