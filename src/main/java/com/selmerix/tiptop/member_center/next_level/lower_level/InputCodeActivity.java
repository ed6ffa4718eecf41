/*
 * Runs a screen that verifies an SMS code before the user changes either the bound phone number or
 * the login password, with the mode taken from the "changeType" extra. onCreate shows the title
 * for that mode and a read-only phone number from the extras. onClick handles the send-code and
 * next buttons: it checks for a stored authorization token and a network connection, then starts a
 * background thread that posts a JSON body through BasicMessages.postSendRequestByOkHttp. The
 * response callback hands the raw body string to the shared handler, tagged with one of four
 * message codes, and the handler parses it on the main thread. There it shows toasts, starts the
 * resend countdown, opens the next screen, or calls LoginError on a 403.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.ChangeAccountPassword;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.ChangeBondPhoneActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InputCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stored in onCreate and read again by onClick on every click, so the click handling depends
     * on onCreate having run first.
     */
    private Intent intent;
    /**
     * Root of the inflated layout; it is passed both to setContentView and to the status bar
     * colour helper.
     */
    private View view;

    private TextView mine_member_center;
    private Button inputcode_code;
    private EditText inputcode_phone;
    private EditText inputcode_inputcode;
    private Button inputcode_next;


    /**
     * The phone-change flow uses this one endpoint for both steps: "opr" set to "add" requests a
     * code, and "modify" with a "code" field verifies it.
     */
    private final String CHANGEPHONE_CODE_API = "account/login_name/operation";
    /**
     * The four message codes 0 to 3 are distinct, so the handler can tell which of the four
     * requests a response body belongs to.
     */
    private final int CHANGEPHONE_CODE_WHAT = 0;
    private final int CHANGEPHONE_NEXT_WHAT = 1;
    /**
     * The password flow also uses one endpoint for both steps and tells them apart by "opr", just
     * as the phone flow does.
     */
    private final String CHANGEPASSWORD_CODE_API = "account/password/sms";
    private final int CHANGEPASSWORD_CODE_WHAT = 2;
    private final int CHANGEPASSWORD_NEXT_WHAT = 3;

    /**
     * changeType should be "changePhone" or "changePassword". Any other value leaves the layout's
     * default title, and both buttons then do nothing, because onClick matches neither string.
     */
    public static void startLocalActivity(Context context, String changeType, String phone) {
        Intent intent = new Intent(context, InputCodeActivity.class);
        intent.putExtra("changeType", changeType);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards the response messages still waiting in the queue when the activity is
        // destroyed, so they are not handled against a finished screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Built as a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and may show toasts and touch views. Each message carries the raw
     * response body string in obj. That body is expected to be JSON with an int "code" and a
     * string "msg".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Handles the response to the phone-change code request. The server's msg is
                // always shown. A 403 triggers LoginError, and a 0 starts the resend countdown.
                case CHANGEPHONE_CODE_WHAT:
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        Toast.makeText(InputCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (403 == code) {
                            BasicMessages.LoginError(InputCodeActivity.this);
                        } else {
                            if (code == 0) {
                                // The countdown runs 60000 ms in steps of 1000 ms, which gives 60
                                // ticks, and is bound to the send-code button inputcode_code.
                                BasicMessages.MyCountDownTimer codeChangge = new BasicMessages.MyCountDownTimer(60000L,
                                        1000L, inputcode_code);
                                codeChangge.start();
                            }
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not valid JSON or lacks "code" or "msg". The
                        // exception is only printed and the user sees nothing.
                        e.printStackTrace();
                    }
                    break;
                // Handles the result of verifying the phone-change code. A 0 opens
                // ChangeBondPhoneActivity, and a 403 shows msg and calls LoginError. Any other
                // code falls through both branches without showing anything.
                case CHANGEPHONE_NEXT_WHAT:
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        if (code == 0) {
                            Intent intent = new Intent(InputCodeActivity.this, ChangeBondPhoneActivity.class);
                            startActivity(intent);
                        } else if (403 == code){
                            Toast.makeText(InputCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(InputCodeActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Handles the password-change code request. Unlike the phone case, the toast comes
                // first for every code, then 0 starts the 60-second countdown and 403 calls
                // LoginError.
                case CHANGEPASSWORD_CODE_WHAT:
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        Toast.makeText(InputCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (code == 0) {
                            BasicMessages.MyCountDownTimer codeChangge = new BasicMessages.MyCountDownTimer(60000L,
                                    1000L, inputcode_code);
                            codeChangge.start();
                        } else if (403 == code) {
                            BasicMessages.LoginError(InputCodeActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Handles the result of verifying the password-change code. On 0 it passes the
                // trimmed, read-only phone number to ChangeAccountPassword. Every other code shows
                // msg, and 403 also calls LoginError.
                case CHANGEPASSWORD_NEXT_WHAT:
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        if (code == 0) {
                            ChangeAccountPassword.startCurrentActivity(InputCodeActivity.this, inputcode_phone.getText().toString().trim());
                        } else {
                            Toast.makeText(InputCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                            if (403 == code) {
                                BasicMessages.LoginError(InputCodeActivity.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent so the root view can be kept in a field and
        // passed to the status bar helper below.
        view = LayoutInflater.from(this).inflate(R.layout.activity_input_code, null);
        setContentView(view);

        //状态栏颜色自定义
        BasicMessages.setToolStatusBarColor(this, view, R.color.white);
        //miui和魅族状态栏设置黑色字体
        BasicMessages.MIUISetStatusBarLightMode(this, true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);

        //Toolbar设置
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        // The toolbar's own title is blanked, so the only visible title is the mine_member_center
        // TextView set further down.
        basicsteup.setTitle("");
        // Registering the toolbar as the action bar is what makes getSupportActionBar non-null for
        // the home button and lets onOptionsItemSelected receive android.R.id.home.
        setSupportActionBar(basicsteup);
        //toolbar的导航按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //获取控件
        mine_member_center = findViewById(R.id.mine_member_center);
        inputcode_phone = findViewById(R.id.inputcode_phone);
        inputcode_code = findViewById(R.id.inputcode_code);
        inputcode_inputcode = findViewById(R.id.inputcode_inputcode);
        inputcode_next = findViewById(R.id.inputcode_next);

        //标题的设定
        intent = getIntent();
        String title = intent.getStringExtra("changeType");
        // Picks the title text by mode. An unrecognised or missing changeType leaves whatever text
        // the layout defines.
        if ("changePhone".equals(title)) {
            mine_member_center.setText("修改绑定手机号");
        } else if ("changePassword".equals(title)) {
            mine_member_center.setText("修改登录密码");
        }

        //获取要修改的手机号
        String phone = intent.getStringExtra("phone");
        //修改不可用编辑状态
        inputcode_phone.setText(phone);
        // Making the field non-focusable keeps the phone number from the extras unedited. The
        // password requests read their "mobile" value back from this field.
        inputcode_phone.setFocusable(false);

        //监听事件
        inputcode_code.setOnClickListener(this);
        inputcode_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // changeType is read again from the stored launch intent on every click instead of being
        // cached in a field.
        String changeType = intent.getStringExtra("changeType");
        switch (v.getId()) {
            case R.id.inputcode_code:
                // The password branch sends the phone number as "mobile", while the phone branch
                // below sends an empty data object and relies on the authorization token alone.
                if ("changePassword".equals(changeType)) {
                    final String authorization = LocalMessages.getAuthorization(this);
                    // An empty or missing token sends no request; instead a toast is shown and
                    // LoginByCodeActivity is opened.
                    if (!TextUtils.isEmpty(authorization)) {
                        // The network check runs on the main thread before any thread is started.
                        // When it fails, only a toast is shown.
                        if (BasicMessages.getNetWorkStatus(this)) {
                            // The request is built and started on a new thread. The callback is
                            // not assumed to run on the main thread, so failure toasts go through
                            // runOnUiThread and responses go through the handler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String realPath = "https://www.shop.example/api/tiptop/v1/" + CHANGEPASSWORD_CODE_API;
                                        String phone = inputcode_phone.getText().toString().trim();
                                        JSONObject reqest = new JSONObject();
                                        JSONObject sonJSON = new JSONObject();
                                        sonJSON.put("mobile", phone);
                                        // "add" asks the server to send a code to the given mobile
                                        // number. The later verify step posts "modify" to the same
                                        // path.
                                        reqest.put("opr", "add");
                                        reqest.put("data", sonJSON);
                                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, reqest, new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                // Toasts must be shown on the main thread, so the
                                                // failure message is posted back to it.
                                                InputCodeActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(InputCodeActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                // The body is read to a String here, on the callback
                                                // thread, so only that string is passed across to
                                                // the main thread.
                                                String responseStr = response.body().string();
                                                // The what value picks the handler case. Here it is
                                                // CHANGEPASSWORD_CODE_WHAT, which leads to the
                                                // countdown or LoginError.
                                                Message msg = new Message();
                                                msg.what = CHANGEPASSWORD_CODE_WHAT;
                                                msg.obj = responseStr;
                                                handler.sendMessage(msg);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            Toast.makeText(this, "请先连接网络...", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请先登录...", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this, LoginByCodeActivity.class);
                        startActivity(intent);
                    }
                } else if ("changePhone".equals(changeType)) {
                    final String authorization = LocalMessages.getAuthorization(this);
                    if (!TextUtils.isEmpty(authorization)) {
                        if (BasicMessages.getNetWorkStatus(this)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Same endpoint the phone-change verify step uses; only
                                        // "opr" and the data contents differ.
                                        String realPath = "https://www.shop.example/api/tiptop/v1/" + CHANGEPHONE_CODE_API;
                                        JSONObject request = new JSONObject();
                                        JSONObject sonJSON = new JSONObject();
                                        request.put("opr", "add");
                                        // The data object is left empty, so this request carries
                                        // no phone number and the account comes from the
                                        // authorization header.
                                        request.put("data", sonJSON);
                                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                InputCodeActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(InputCodeActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                String responseStr = response.body().string();
                                                Message msg = new Message();
                                                // Routes this body to the phone-change code case,
                                                // which shows msg before acting on the code.
                                                msg.what = CHANGEPHONE_CODE_WHAT;
                                                msg.obj = responseStr;
                                                handler.sendMessage(msg);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            Toast.makeText(this, "请先连接网络...", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请先登录...", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this, LoginByCodeActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.inputcode_next:
                // The entered code is trimmed and checked before any token, network or thread
                // work, so an invalid entry never reaches the server.
                final String code = inputcode_inputcode.getText().toString().trim();
                if ("changePassword".equals(changeType)) {
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(this, "验证码不能为空...", Toast.LENGTH_SHORT).show();
                    } else if (!code.matches("^\\d{4,6}$")) {
                        Toast.makeText(this, "验证码格式不正确...", Toast.LENGTH_SHORT).show();
                    } else {
                        // The token is read only after the code passes validation, so a bad entry
                        // shows the format toast even when the user is not logged in.
                        final String authorization = LocalMessages.getAuthorization(this);
                        if (!TextUtils.isEmpty(authorization)) {
                            if (BasicMessages.getNetWorkStatus(this)) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Verification posts to the same path as the code
                                            // request, and "modify" tells the server to check the
                                            // code rather than send one.
                                            String realPath = "https://www.shop.example/api/tiptop/v1/" + CHANGEPASSWORD_CODE_API;
                                            JSONObject request = new JSONObject();
                                            JSONObject sonJSON = new JSONObject();
                                            // Both the read-only phone number and the entered code
                                            // go in data, matching the "mobile" value used when
                                            // the code was requested.
                                            sonJSON.put("mobile", inputcode_phone.getText().toString().trim());
                                            sonJSON.put("code", code);
                                            request.put("opr", "modify");
                                            request.put("data", sonJSON);
                                            BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    InputCodeActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(InputCodeActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    String responseStr = response.body().string();
                                                    Message msg = new Message();
                                                    // Routes the body to the password verify case, which
                                                    // moves on to ChangeAccountPassword when code is 0.
                                                    msg.what = CHANGEPASSWORD_NEXT_WHAT;
                                                    msg.obj = responseStr;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                Toast.makeText(this, "请先连接网络...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请先登录...", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(this, LoginByCodeActivity.class);
                            startActivity(intent);
                        }
                    }
                } else if ("changePhone".equals(changeType)) {
                    // Same validation as the password branch: an empty entry and a non-matching
                    // entry get separate toasts.
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(this, "验证码不能为空...", Toast.LENGTH_SHORT).show();
                    } else if (!code.matches("^\\d{4,6}$")) {
                        Toast.makeText(this, "验证码格式不正确...", Toast.LENGTH_SHORT).show();
                    } else {
                        final String authorization = LocalMessages.getAuthorization(this);
                        if (!TextUtils.isEmpty(authorization)) {
                            if (BasicMessages.getNetWorkStatus(this)) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Phone-change verification sends only the code,
                                            // matching the request step, which sent no mobile
                                            // number either.
                                            String realPAth = "https://www.shop.example/api/tiptop/v1/" + CHANGEPHONE_CODE_API;
                                            JSONObject request = new JSONObject();
                                            JSONObject sonJSON = new JSONObject();
                                            // code is the final local copied from the input field
                                            // on the main thread, so the background thread does
                                            // not read the EditText here.
                                            sonJSON.put("code", code);
                                            request.put("opr", "modify");
                                            request.put("data", sonJSON);
                                            BasicMessages.postSendRequestByOkHttp(realPAth, authorization, request, new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    InputCodeActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(InputCodeActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    String responseStr = response.body().string();
                                                    Message msg = new Message();
                                                    // Routes the body to the phone verify case, which
                                                    // opens ChangeBondPhoneActivity on code 0.
                                                    msg.what = CHANGEPHONE_NEXT_WHAT;
                                                    msg.obj = responseStr;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                Toast.makeText(this, "请先连接网络...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请先登录...", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(this, LoginByCodeActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The home arrow enabled in onCreate finishes this screen and reports the event as
        // handled. All other items are left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
