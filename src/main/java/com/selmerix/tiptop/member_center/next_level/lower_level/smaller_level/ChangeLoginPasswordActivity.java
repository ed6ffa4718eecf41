/*
 * Sets a new login password for the phone number that startCurrentActivity passes in. An eye icon
 * switches the password field between masked and plain text. The finish button checks the
 * password, hashes it with MD5 three times, and posts it with the phone under opr "modify". The
 * response comes back through the handler, which shows the server message and opens the
 * password-login screen when the code is 0.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.login.LoginByPasswordActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.MD5;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLoginPasswordActivity extends BaseActivity implements View.OnClickListener{
    private final String SHORT_API="account/password";
    private final int FINISH_WHAT=0;
    /**
     * Whether the password is currently shown in plain text; it starts false, so the first tap
     * reveals the text.
     */
    private boolean eyes_open=false;
    /**
     * Read from the "phone" extra in onCreate; if the extra is absent it is null and is sent as
     * is.
     */
    private String phone;
    private EditText inputcode_inputcode;
    private ImageView changeloginpassword_img01;
    private Button changeloginpassword_finish;

    /**
     * The extra key "phone" must match the key read by getStringExtra in onCreate.
     */
    public static void startCurrentActivity(Context context,String phone){
        Intent intent=new Intent(context,ChangeLoginPasswordActivity.class);
        intent.putExtra("phone",phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view=LayoutInflater.from(this).inflate(R.layout.activity_change_login_password,null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);
        BasicMessages.MIUISetStatusBarLightMode(this,true);

        Toolbar basicsteup= findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputcode_inputcode= findViewById(R.id.inputcode_inputcode);
        changeloginpassword_img01= findViewById(R.id.changeloginpassword_img01);
        changeloginpassword_finish= findViewById(R.id.changeloginpassword_finish);

        changeloginpassword_img01.setOnClickListener(this);
        changeloginpassword_finish.setOnClickListener(this);

        Intent intent=getIntent();
        phone=intent.getStringExtra("phone");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changeloginpassword_img01:
                String input=inputcode_inputcode.getText().toString();
                if (eyes_open){
                    changeloginpassword_img01.setImageResource(R.mipmap.close_eye);
                    inputcode_inputcode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyes_open=false;
                } else{
                    changeloginpassword_img01.setImageResource(R.mipmap.icon_mima);
                    inputcode_inputcode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyes_open=true;
                }
                // Changing the transformation method resets the cursor, so it is put back at the
                // end using the length read before the switch.
                inputcode_inputcode.setSelection(input.length());
                break;
            case R.id.changeloginpassword_finish:
                String password=inputcode_inputcode.getText().toString();
                if (TextUtils.isEmpty(password)){
                    Toast.makeText(this,"新密码不能为空...",Toast.LENGTH_SHORT).show();
                } else if(!(password.matches("\\w{6,15}"))){
                    Toast.makeText(this,"密码必须是6~15个字母数字组成...",Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        String realPath = "https://www.shop.example/api/tiptop/v1/" + SHORT_API;
                        JSONObject request = new JSONObject();
                        JSONObject sonJSON = new JSONObject();
                        sonJSON.put("mobile", phone);//电话
                        // MD5 is applied three times, each time to the previous hex output, so the
                        // plain password is never put in the request.
                        String passwordMD53=MD5.md5(MD5.md5(MD5.md5(password)));
                        sonJSON.put("password", passwordMD53);//密码
                        request.put("opr", "modify");
                        request.put("data", sonJSON);

                        // No authorization is passed here, unlike the bond-phone screen; the
                        // request is made directly from the click handler, not from a new thread.
                        BasicMessages.postSendRequestByOkHttp(realPath, null, request, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChangeLoginPasswordActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Read once into a string and handed to the handler, which runs on
                                // the main thread.
                                String responseStr = response.body().string();
                                Message msg=new Message();
                                msg.what=FINISH_WHAT;
                                msg.obj=responseStr;
                                handler.sendMessage(msg);
                            }
                        });
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    /**
     * Bound to the main looper because it is created while the activity is constructed; only
     * FINISH_WHAT is handled.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FINISH_WHAT:
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response=new JSONObject(responseStr);
                        int code=response.getInt("code");
                        String message=response.getString("msg");
                        // Only code 0 opens the password-login screen, and this activity is not
                        // finished. The message is shown for every code.
                        if (code==0){
                            Intent intent=new Intent(ChangeLoginPasswordActivity.this, LoginByPasswordActivity.class);
                            startActivity(intent);
                        }
                        Toast.makeText(ChangeLoginPasswordActivity.this,message,Toast.LENGTH_SHORT).show();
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
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
