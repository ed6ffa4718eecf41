/*
 * Logs in with a phone number and an SMS code, and links to password login. The send button posts
 * the phone to account/sms; the login button posts phone, code and the push registration ID to
 * account/sms/login. Callbacks hand results to the handler: a successful send starts a 60-second
 * lockout on the send button. A successful login opens BottomNavigationBarActivity, resets the
 * countdown and clears both fields. The login callback itself saves the authorization header with
 * the phone when code is 0. A progress dialog covers only the send request.
 */
package com.selmerix.tiptop.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selmerix.tiptop.ActivityCollector.ActivityCollector;
import com.selmerix.tiptop.BottomNavigationBarActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByCodeActivity extends AppCompatActivity implements View.OnClickListener{
	/**
	 * Endpoint for sending the SMS code; SHORTAPI below is the code-login endpoint.
	 */
	private final String SMSAPI = "account/sms";
	private final String SHORTAPI = "account/sms/login";
	private EditText loginByCode_phone;
	private Button loginByCode_getCode;
	private EditText loginByCode_codeInput;
	private Button loginByCode_loginbtn;
	private TextView loginByCode_byaccount;
	/**
	 * Tags for Message.what: 0 for a send-code reply carrying a String, 1 for a login reply
	 * carrying a parsed JSONObject.
	 */
	private final int RESPONSE_CODE_WHAT = 0;
	private final int RESPONSE_LOGIN_WHAT = 1;
	/**
	 * Created once in onCreate, shown for the send request and dismissed by whichever of its
	 * callbacks runs.
	 */
	ProgressDialog progressDialog;
	/**
	 * Kept in a field so a successful login can stop it; null until the first successful send.
	 */
	private MyCountDownTimer myCountDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_loginbycode,null);
		setContentView(view);
		BasicMessages.setToolStatusBarColor(this, view, R.color.backGround);
		BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);
		BasicMessages.MIUISetStatusBarLightMode(this, true);
		Toolbar toolbar = findViewById(R.id.title);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// Registers this instance in a static field of ActivityCollector so it can be reached from
		// there.
		ActivityCollector.loginbycode = this;
		progressDialog = BasicMessages.getProgressDialog(this,null,null);
		loginByCode_phone = findViewById(R.id.loginByCode_phone);
		loginByCode_getCode = findViewById(R.id.loginByCode_getCode);
		loginByCode_codeInput = findViewById(R.id.loginByCode_codeInput);
		loginByCode_loginbtn = findViewById(R.id.loginByCode_loginbtn);
		loginByCode_byaccount = findViewById(R.id.loginByCode_byaccount);
		loginByCode_getCode.setOnClickListener(this);
		loginByCode_loginbtn.setOnClickListener(this);
		loginByCode_byaccount.setOnClickListener(this);
		// 设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.loginByCode_getCode:
				final String phone = loginByCode_phone.getText().toString().trim();
				// Same checks as the login branch: for example 13812345678 passes, while
				// 16812345678 fails on the second digit.
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(LoginByCodeActivity.this,"请先输入手机号...",Toast.LENGTH_SHORT).show();
				}else if(!phone.matches("^[1][34578]\\d{9}$")){
					Toast.makeText(LoginByCodeActivity.this,"手机号格式不正确...",Toast.LENGTH_SHORT).show();
				}else {
					// Network status is checked only before sending a code, not before logging in.
					boolean internet = BasicMessages.getNetWorkStatus(LoginByCodeActivity.this);
					if(internet){
						// Shown before the worker thread starts, so the user sees progress during
						// the whole request.
						progressDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String realPath = "https://www.shop.example/api/tiptop/v1/" + SMSAPI;
									JSONObject request = new JSONObject();
									JSONObject sonJSON = new JSONObject();
									// Resulting body: {"opr":"add","data":{"account":phone}}.
									sonJSON.put("account",phone);
									request.put("opr","add");
									request.put("data",sonJSON);
									BasicMessages.postSendRequestByOkHttp(realPath, null, request, new Callback() {
										@Override
										public void onFailure(Call call, final IOException e) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(LoginByCodeActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
													if(progressDialog != null && progressDialog.isShowing()){
														progressDialog.dismiss();
													}
												}
											});
										}

										@Override
										public void onResponse(Call call, Response response) throws IOException {
											// Dismissed before the body is read, so the dialog
											// closes even if reading fails.
											if(progressDialog.isShowing()){
												progressDialog.dismiss();
											}
											String responseStr = response.body().string();
											Message msg = new Message();
											msg.what = RESPONSE_CODE_WHAT;
											msg.obj = responseStr;
											handler.sendMessage(msg);
										}
									});
								}catch (JSONException e){
									e.printStackTrace();
								}
							}
						}).start();
					}else{
						Toast.makeText(LoginByCodeActivity.this,"请先连接网络...",Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.loginByCode_loginbtn:
				// Read again here, so logging in does not depend on a code having been requested
				// in this session.
				final String loginPhone = loginByCode_phone.getText().toString().trim();
				final String code = loginByCode_codeInput.getText().toString().trim();
				if(TextUtils.isEmpty(loginPhone) || TextUtils.isEmpty(code)){
					Toast.makeText(LoginByCodeActivity.this,"手机号和验证码不能为空...",Toast.LENGTH_SHORT).show();
				}else {
					if(!loginPhone.matches("^[1][34578]\\d{9}$")){
						Toast.makeText(LoginByCodeActivity.this,"手机号格式不正确...",Toast.LENGTH_SHORT).show();
					}else {
						// No progress dialog is shown for login; the dismiss in onFailure acts
						// only if it is still showing from a send.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String realPath = "https://www.shop.example/api/tiptop/v1/" + SHORTAPI;
									JSONObject request = new JSONObject();
									JSONObject sonJSON = new JSONObject();
									sonJSON.put("account",loginPhone);
									sonJSON.put("code",code);
									// 专门用于推送的
									sonJSON.put("registration_id", JPushInterface.getRegistrationID(LoginByCodeActivity.this));
									// Resulting body:
									// {"opr":"add","data":{"account","code","registration_id"}}.
									request.put("opr","add");
									request.put("data",sonJSON);
									BasicMessages.postSendRequestByOkHttp(realPath, null, request, new Callback() {
										@Override
										public void onFailure(Call call, IOException e) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(LoginByCodeActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
													if(progressDialog != null && progressDialog.isShowing()){
														progressDialog.dismiss();
													}
												}
											});
										}

										@Override
										public void onResponse(Call call, Response response) throws IOException {
											// Unlike the send callback, this one parses the JSON
											// itself and passes the JSONObject as obj; the
											// handler's cast for what 1 relies on that.
											try {
												String responseStr = response.body().string();
												JSONObject responseJSON = new JSONObject(responseStr);
												// Read here as well as in the handler, because the
												// header must be saved from the Response object,
												// which only this callback holds.
												int code = responseJSON.getInt("code");
												Message msg = new Message();
												msg.what = RESPONSE_LOGIN_WHAT;
												msg.obj = responseJSON;
												handler.sendMessage(msg);
												if(code == 0){  // 别忘了还有头部
													String authorization = response.header("authorization").toString();  // 保存Authorization
													// Stores the header value together with the phone
													// used to log in.
													LocalMessages.saveAuthorization(LoginByCodeActivity.this,authorization, loginPhone);
												}
											}catch (JSONException e){
												e.printStackTrace();
											}
										}
									});
								}catch (JSONException e){
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
				break;
			case R.id.loginByCode_byaccount:
				// This activity does not finish, so Back from password login returns here.
				Intent intent = new Intent(LoginByCodeActivity.this,LoginByPasswordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case RESPONSE_CODE_WHAT:
					try {
						// The cast matches the send callback, which puts the raw response string
						// in obj.
						String responseStr = (String) msg.obj;
						JSONObject response = new JSONObject(responseStr);
						int code = response.getInt("code");
						String message = response.getString("msg");
						// A code of 0 means the SMS was sent; the message is shown either way.
						if(code == 0){
							myCountDownTimer = new MyCountDownTimer(60000,1000);  // 第一个参数是总时间millisInFuture；第二个参数是间隔
							myCountDownTimer.start();
						}
						Toast.makeText(LoginByCodeActivity.this,message,Toast.LENGTH_SHORT).show();
					}catch (final JSONException e){
						e.printStackTrace();
					}
					break;
				case RESPONSE_LOGIN_WHAT:
					try {
						// The cast matches the login callback, which puts an already parsed
						// JSONObject in obj.
						JSONObject response = (JSONObject) msg.obj;
						int code = response.getInt("code");
						String message = response.getString("msg");
						if(code == 0){
							Intent intent = new Intent(LoginByCodeActivity.this, BottomNavigationBarActivity.class);
							startActivity(intent);
							// cancel does not call onFinish, so it is called by hand to restore
							// the button's label and clickability.
							if(myCountDownTimer != null){
								myCountDownTimer.cancel();
								myCountDownTimer.onFinish();
							}
							// 设置输入框为空
							loginByCode_phone.setText("");
							loginByCode_codeInput.setText("");
						}
						// The server message is shown for both success and failure.
						Toast.makeText(LoginByCodeActivity.this,message,Toast.LENGTH_SHORT).show();
					}catch (JSONException e){
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Countdown that locks the send button; 59999 ms remaining shows "59s" because the integer
	 * division truncates.
	 */
	private class MyCountDownTimer extends CountDownTimer{
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Reset on each tick, so the button stays locked until onFinish.
			loginByCode_getCode.setClickable(false);
			loginByCode_getCode.setText(millisUntilFinished/1000 + "s");
		}
		@Override
		public void onFinish() {
			// Restores the label and clickability; also called directly after a successful login.
			loginByCode_getCode.setText("获取验证码");
			loginByCode_getCode.setClickable(true);
		}
	}
}
