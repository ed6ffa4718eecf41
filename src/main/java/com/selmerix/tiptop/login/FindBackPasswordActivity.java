/*
 * Lets a user who forgot the password request an SMS code for a phone number and then check that
 * code before moving on to set a new password. Both buttons share onClick, which validates the
 * phone and posts a JSON body to one endpoint, with opr "add" to send a code and opr "modify" to
 * check one. The network callbacks pass the response text to the handler, tagged by what. The
 * handler reads code and msg from it, starts a 60-second lockout on the send button after a
 * successful send, or opens ChangeLoginPasswordActivity with the phone after a successful check.
 */
package com.selmerix.tiptop.login;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.ChangeLoginPasswordActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FindBackPasswordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Relative path appended to the API base URL; the send and check requests both post here and
	 * differ only in the opr value of the body.
	 */
	private final String SMSAPI = "account/password/sms";
	private TextView inputcode_phone;
	private Button inputcode_code;
	private EditText inputcode_inputcode;
	private Button inputcode_next;
	/**
	 * Tags for Message.what so the handler knows which request a reply belongs to: 0 for a
	 * send-code reply, 1 for a check-code reply.
	 */
	private final int RESPONSE_CODE_WHAT = 0;
	private final int RESPONSE_NEXT_WHAT = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_findbackpassword,null);
		setContentView(view);
		BasicMessages.setToolStatusBarColor(this, view, R.color.white);
		BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);
		BasicMessages.MIUISetStatusBarLightMode(this, true);
		// The title is cleared and the home arrow enabled; a tap on it reaches
		// onOptionsItemSelected, which finishes the activity.
		Toolbar basicsteup = findViewById(R.id.basicsteup);
		basicsteup.setTitle("");
		setSupportActionBar(basicsteup);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		inputcode_phone = findViewById(R.id.inputcode_phone);
		inputcode_code = findViewById(R.id.inputcode_code);
		inputcode_inputcode = findViewById(R.id.inputcode_inputcode);
		inputcode_next = findViewById(R.id.inputcode_next);
		inputcode_code.setOnClickListener(this);
		inputcode_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both fields are read on every click, though the send branch uses only the phone; phone
		// is final so the thread and callbacks can capture it.
		final String phone = inputcode_phone.getText().toString().trim();
		String code = inputcode_inputcode.getText().toString().trim();
		switch (id){
			case R.id.inputcode_code:
				// Checks run in order: empty, then the pattern of 11 digits starting with 1 and
				// then 3, 4, 5, 7 or 8. For example 13912345678 passes, while 12912345678 and the
				// 10-digit 1391234567 fail.
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(FindBackPasswordActivity.this,"请先输入手机号...",Toast.LENGTH_SHORT).show();
				}else if(!phone.matches("^[1][34578]\\d{9}$")){
					Toast.makeText(FindBackPasswordActivity.this,"手机号格式不正确...",Toast.LENGTH_SHORT).show();
				}else if(BasicMessages.getNetWorkStatus(FindBackPasswordActivity.this)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject request = new JSONObject();
								JSONObject sonJSON = new JSONObject();
								sonJSON.put("mobile",phone);
								// Resulting body: {"opr":"add","data":{"mobile":phone}}.
								request.put("opr","add");
								request.put("data",sonJSON);
								BasicMessages.postSendRequestByOkHttp("https://www.shop.example/api/tiptop/v1/" + SMSAPI, null, request, new Callback() {
									@Override
									public void onFailure(Call call, IOException e) {
										// The callback may arrive off the main thread, so the
										// Toast is posted with runOnUiThread.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(FindBackPasswordActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
											}
										});
									}

									@Override
									public void onResponse(Call call, Response response) throws IOException {
										// Only the body text is read here; parsing is left to the
										// handler, which runs on the main thread where it was
										// created.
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
					Toast.makeText(FindBackPasswordActivity.this,"请先连接网络...",Toast.LENGTH_SHORT).show();;
				}
				break;
			case R.id.inputcode_next:
				if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)){
					Toast.makeText(FindBackPasswordActivity.this,"手机号和验证码不能为空...",Toast.LENGTH_SHORT).show();
				}else{
					if(!phone.matches("^[1][34578]\\d{9}$")){
						Toast.makeText(FindBackPasswordActivity.this,"手机号格式不正确...",Toast.LENGTH_SHORT).show();
					}else {
						// This request is built and handed off on the calling thread; connection
						// problems surface only through onFailure.
						try {
							JSONObject request = new JSONObject();
							JSONObject sonJSON = new JSONObject();
							sonJSON.put("mobile",phone);
							sonJSON.put("code",code);
							// Resulting body:
							// {"opr":"modify","data":{"mobile":phone,"code":code}}.
							request.put("opr","modify");
							request.put("data",sonJSON);
							BasicMessages.postSendRequestByOkHttp("https://www.shop.example/api/tiptop/v1/" + SMSAPI, null, request, new Callback() {
								@Override
								public void onFailure(Call call, IOException e) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(FindBackPasswordActivity.this,"连接服务器失败", Toast.LENGTH_SHORT).show();
										}
									});
								}

								@Override
								public void onResponse(Call call, Response response) throws IOException {
									String responseStr = response.body().string();
									Message msg = new Message();
									msg.what = RESPONSE_NEXT_WHAT;
									msg.obj = responseStr;
									// The phone goes into the data bundle because obj already
									// holds the response text.
									msg.getData().putString("mobile", phone);
									handler.sendMessage(msg);
								}
							});
						}catch (JSONException e){
							e.printStackTrace();
						}
					}
				}

				break;
			default:
				break;
		}
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case RESPONSE_CODE_WHAT:
					try {
						String responseStr = (String) msg.obj;
						JSONObject response = new JSONObject(responseStr);
						// getInt and getString throw JSONException if code or msg is missing; the
						// catch then only logs, and no Toast appears.
						int code = response.getInt("code");
						String message = response.getString("msg");
						// A code of 0 means the SMS was sent; the server's msg is shown whether or
						// not it succeeded.
						if(code == 0){
							// 60000 ms in total with a tick every 1000 ms.
							MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000,1000);
							myCountDownTimer.start();
						}
						Toast.makeText(FindBackPasswordActivity.this,message,Toast.LENGTH_SHORT).show();
					}catch (JSONException e){
						e.printStackTrace();
					}
					break;
				case RESPONSE_NEXT_WHAT:
					try {
						String responseStr = (String) msg.obj;
						JSONObject response = new JSONObject(responseStr);
						int code = response.getInt("code");
						String message = response.getString("msg");
						if(code == 0){
							// The phone number is the one the code was checked for, taken from the
							// request that was sent.
							ChangeLoginPasswordActivity.startCurrentActivity(FindBackPasswordActivity.this,msg.getData().getString("mobile"));
						}else{
							// Only a failed check shows the message; on success the next screen
							// opens.
							Toast.makeText(FindBackPasswordActivity.this,message,Toast.LENGTH_SHORT).show();
						}
					}catch (JSONException e){
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Stays true for the home arrow; other items defer to the superclass result.
		boolean flag = true;
		switch (item.getItemId()){
			case android.R.id.home:
				finish();
				break;
			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}
	/**
	 * Countdown that locks the send button and shows the seconds left; 45300 ms remaining shows
	 * "45s" because the integer division truncates.
	 */
	private class MyCountDownTimer extends CountDownTimer{
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Reset on every tick, so the button stays locked for the whole countdown.
			inputcode_code.setClickable(false);
			inputcode_code.setText(millisUntilFinished/1000 + "s");
		}
		@Override
		public void onFinish() {
			// Restores the original label and lets the button be pressed again.
			inputcode_code.setText("获取验证码");
			inputcode_code.setClickable(true);
		}
	}
}
