/*
 * Lets a signed-in user change the phone number bound to the account through two requests to one
 * endpoint. The code button checks the new number and posts an "add" operation to ask for a
 * verification code. The next button checks the number and the code and posts a "modify"
 * operation. Both requests run on a background thread, carry the stored authorization, and pass
 * the raw response text to the shared handler tagged CODE_WHAT or BOND_WHAT. The handler parses
 * the code and msg fields, shows msg and reacts to the code. Without a stored authorization, the
 * user is sent to the code-login screen instead.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBondPhoneActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Relative path appended to the base URL by both requests; the same path serves both steps,
     * which are told apart by the opr field.
     */
    private final String SHORTAPI="account/login_name/operation";//接口参数
    /**
     * Message tags that tell the handler which of the two requests a response belongs to.
     */
    private final int CODE_WHAT=0;
    private final int BOND_WHAT=1;
    private View view;
    private EditText changebondphone_phone,inputcode_inputcode;
    private Button changebondphone_code,changebondphone_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand so the same root view can be passed to the status-bar
        // helper below.
        view=LayoutInflater.from(this).inflate(R.layout.activity_change_bond_phone,null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);

        Toolbar basicsteup= findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        // Shows the up arrow; onOptionsItemSelected finishes the screen when it is tapped.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        changebondphone_phone= findViewById(R.id.changebondphone_phone);
        changebondphone_code= findViewById(R.id.changebondphone_code);
        inputcode_inputcode= findViewById(R.id.inputcode_inputcode);
        changebondphone_next= findViewById(R.id.changebondphone_next);

        changebondphone_code.setOnClickListener(this);
        changebondphone_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed on every click, whichever button was pressed, and are
        // final so the anonymous Runnable and Callback can capture them.
        final String newPhone=changebondphone_phone.getText().toString().trim();
        final String code=inputcode_inputcode.getText().toString().trim();
        switch (v.getId()){
            case R.id.changebondphone_code:
                if (TextUtils.isEmpty(newPhone)){
                    Toast.makeText(this,"手机号不能为空...",Toast.LENGTH_SHORT).show();
                } else if (!(newPhone.matches("^[1][3456789]\\d{9}$"))){
                    Toast.makeText(this,"手机号格式不正确...",Toast.LENGTH_SHORT).show();
                } else {
                    final String authorization=LocalMessages.getAuthorization(this);
                    // With no stored token, no request is made and the login screen is opened
                    // instead.
                    if (TextUtils.isEmpty(authorization)){
                        Toast.makeText(this,"请先登录...",Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(this,LoginByCodeActivity.class);
                        startActivity(intent);
                    } else if(BasicMessages.getNetWorkStatus(this)){
                        // Building the JSON and calling the helper happen off the main thread; no
                        // view is touched inside this Runnable.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject request=new JSONObject();
                                    JSONObject sonJSON=new JSONObject();
                                    sonJSON.put("mobile",newPhone);
                                    sonJSON.put("type","update");
                                    // Resulting body:
                                    // {"opr":"add","data":{"mobile":newPhone,"type":"update"}}.
                                    request.put("opr","add");
                                    request.put("data",sonJSON);

                                    Log.e("123", "onResponse: "+request.toString() );
                                    Log.e("123", "onResponse: https://www.shop.example/api/tiptop/v1/"+SHORTAPI );

                                    BasicMessages.postSendRequestByOkHttp("https://www.shop.example/api/tiptop/v1/" + SHORTAPI, authorization, request, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // onFailure is not called on the main thread, so the
                                            // toast must be posted through runOnUiThread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ChangeBondPhoneActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // The body stream can be read only once, so it is
                                            // turned into a string here and sent to the handler,
                                            // which runs on the main thread.
                                            String responseStr = response.body().string();
                                            Message msg=new Message();
                                            msg.what=CODE_WHAT;
                                            msg.obj=responseStr;
                                            handler.sendMessage(msg);
                                        }
                                    });
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(this,"请先连接网络...",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.changebondphone_next:
                // Both fields must be non-empty before either format check runs.
                if (TextUtils.isEmpty(newPhone)||TextUtils.isEmpty(code)){
                    Toast.makeText(this,"手机号和验证码不能为空...",Toast.LENGTH_SHORT).show();
                } else if (!(newPhone.matches("^[1][3456789]\\d{9}$"))){
                    Toast.makeText(this,"手机号格式不正确...",Toast.LENGTH_SHORT).show();
                } else if (!(code.matches("^\\d{4,6}$"))){
                    Toast.makeText(this,"验证码格式不正确...",Toast.LENGTH_SHORT).show();
                } else {
                    final String authorization=LocalMessages.getAuthorization(this);
                    if (TextUtils.isEmpty(authorization)){
                        Toast.makeText(this,"请先登录...",Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(this,LoginByCodeActivity.class);
                        startActivity(intent);
                    } else if (BasicMessages.getNetWorkStatus(this)){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject request=new JSONObject();
                                    JSONObject sonJSON=new JSONObject();
                                    sonJSON.put("mobile",newPhone);
                                    sonJSON.put("type","update");
                                    // Same body as the code request, plus the code, sent with opr
                                    // "modify".
                                    sonJSON.put("code",code);
                                    request.put("opr","modify");
                                    request.put("data",sonJSON);

                                    BasicMessages.postSendRequestByOkHttp("https://www.shop.example/api/tiptop/v1/" + SHORTAPI, authorization, request, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ChangeBondPhoneActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            String responseStr = response.body().string();
                                            Message msg=new Message();
                                            msg.what=BOND_WHAT;
                                            msg.obj=responseStr;
                                            handler.sendMessage(msg);
                                        }
                                    });
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(this,"请先连接网络...",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
    /**
     * Created in a field initializer while the activity is built on the main thread, so it binds
     * to the main looper; handleMessage can therefore show toasts and change the button. It
     * branches on msg.what to tell the two responses apart.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("123", "handleMessage: 1" );
            switch (msg.what){
                case CODE_WHAT:
                    try{
                        Log.e("123", "handleMessage: 2" );

                        String  responseStr= (String) msg.obj;
                        Log.e("123", "handleMessage: "+responseStr );

                        JSONObject response=new JSONObject(responseStr);
                        // getInt and getString throw JSONException when a key is missing or cannot
                        // be converted; that is caught below and no toast appears.
                        int code=response.getInt("code");
                        String message=response.getString("msg");

                        Log.e("123", "handleMessage: "+responseStr );

                        Toast.makeText(ChangeBondPhoneActivity.this,message,Toast.LENGTH_SHORT).show();
                        // A 403 goes to BasicMessages.LoginError. A 0 starts the countdown. Any
                        // other code only shows msg.
                        if (403==code){
                            BasicMessages.LoginError(ChangeBondPhoneActivity.this);
                        }
                        else if (0==code){
                            // 60000 ms in total with a tick every 1000 ms, so 60 one-second ticks,
                            // with the code button handed to the timer.
                            BasicMessages.MyCountDownTimer downTimer=new BasicMessages.MyCountDownTimer(60000,1000,changebondphone_code);
                            downTimer.start();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case BOND_WHAT:
                    try{
                        String  responseStr= (String) msg.obj;
                        JSONObject response=new JSONObject(responseStr);
                        int code=response.getInt("code");
                        String messageStr=response.getString("msg");
                        Log.e("123", "handleMessage: "+responseStr );
                        Log.e("123", "handleMessage: "+response );
                        Log.e("123", "handleMessage: message"+messageStr );

                        Toast.makeText(ChangeBondPhoneActivity.this,messageStr,Toast.LENGTH_SHORT).show();
                        // Both success (0) and 403 go through BasicMessages.LoginError; any other
                        // code only shows the server message.
                        if (0==code||403==code){
                            BasicMessages.LoginError(ChangeBondPhoneActivity.this);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // android.R.id.home is the up arrow enabled in onCreate.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
