/*
 * Lets the user edit one text profile field (nick name, real name or phone) chosen by the title
 * string the caller passes in. onCreate fills the editor with the current value and a length hint,
 * and onClick checks the edit before posting a "modify" request on a worker thread. The reply
 * reaches the shared handler as CHANGE_WHAT; on code 0 getUserLocalMessage posts a "search"
 * request. That reply comes back as BASIC_WHAT, is copied into a Member, saved with the phone
 * captured before the request, and the screen closes.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Member;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for both the clear icon and the submit button, telling them apart by view id in
 * onClick.
 */
public class ChangeUserNameActivity extends BaseActivity implements View.OnClickListener {
    TextView changeusername_tevtView01;
    private TextView personmessagemanager;
    private EditText changeusername_username;
    private ImageView changeusername_img;
    private Button changeusername_btn;
    private View view;
    /**
     * Both endpoints are the same path; the request's "opr" value ("modify" or "search") selects
     * the operation.
     */
    private final String BASIC_API = "account/info";
    private final String SHORTT_API = "account/info";
    /**
     * Tags on handler messages that tell handleMessage whether a body answers the modify request
     * or the profile search.
     */
    private final int CHANGE_WHAT = 0;
    private final int BASIC_WHAT = 1;
    /**
     * title chooses which field is edited and which checks apply; message holds the value shown
     * when the screen opened, used to reject unchanged input.
     */
    private String title;
    private String message;
    /**
     * Set by getUserLocalMessage and read later in handleMessage, so it must be assigned before
     * the search reply arrives.
     */
    private String phone;

    /**
     * Callers pass the title that selects the field and its current value; onCreate reads both
     * back from the same extra keys.
     */
    public static void startLocalActivity(Context context, String title, String message) {
        Intent intent = new Intent(context, ChangeUserNameActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards any handler messages still queued when the screen is destroyed, so queued
        // replies are not handled afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.activity_change_user_name, null);
        setContentView(view);
        // Status bar styling goes through a helper plus separate light-mode calls for two vendor
        // systems, each given true.
        BasicMessages.setToolStatusBarColor(ChangeUserNameActivity.this, view, R.color.white);

        BasicMessages.MIUISetStatusBarLightMode(ChangeUserNameActivity.this, true);

        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);

        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        // Shows the toolbar back arrow; its press arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        personmessagemanager = findViewById(R.id.personmessagemanager);
        changeusername_username = findViewById(R.id.changeusername_username);
        changeusername_img = findViewById(R.id.changeusername_img);
        changeusername_btn = findViewById(R.id.changeusername_btn);
        changeusername_tevtView01 = findViewById(R.id.changeusername_tevtView01);
        changeusername_img.setOnClickListener(this);
        changeusername_btn.setOnClickListener(this);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        message = intent.getStringExtra("message");
        personmessagemanager.setText(title);

        // A null message extra leaves the editor empty.
        changeusername_username.setText(message);
        // Puts the cursor after the last character so typing continues the current value.
        changeusername_username.setSelection(changeusername_username.getText().length());

        // Only the nick-name and real-name titles get a length hint; any other title, the phone
        // one included, hides the hint line.
        if ("修改用户名".equals(title)) {
            changeusername_tevtView01.setText("注意: 用户名长度在15字以内");
        } else if ("修改真实姓名".equals(title)) {
            changeusername_tevtView01.setText("注意: 真实姓名长度在12字以内");
        } else {
            changeusername_tevtView01.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeusername_img:
                // The clear icon only empties the editor; nothing is sent.
                changeusername_username.setText("");
                break;
            case R.id.changeusername_btn:
                // The request is made only when this helper returns true; on false the click does
                // nothing.
                Boolean flag1 = BasicMessages.toRequestBackGround(ChangeUserNameActivity.this);
                if (flag1) {
                    // This local shadows the message field; this.message still refers to the value
                    // shown at start, and the worker thread below captures this trimmed local.
                    String message = changeusername_username.getText().toString().trim();
                    if (TextUtils.isEmpty(message)) {
                        Toast.makeText(this, "修改内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Compares after trimming, so "Tom " against an original "Tom" counts as
                    // unchanged and is rejected.
                    if (message.equals(this.message)) {
                        Toast.makeText(this, "修改前的信息与修改后的信息不能相同", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.e("123", "onClick: " + message.length());
                    // Limits count UTF-16 chars of the trimmed text: 15 characters pass for a nick
                    // name and 16 fail; for a real name 12 pass and 13 fail.
                    if ("修改用户名".equals(title)) {
                        if (message.length() > 15) {
                            Toast.makeText(this, "用户名不能长于15个字", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("修改真实姓名".equals(title)) {
                        if (message.length() > 12) {
                            Toast.makeText(this, "真实姓名不能长于12个字", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("修改联系方式".equals(title)) {
                        // Accepts exactly 11 digits: a leading 1, then one of 3 to 9, then 9
                        // more. For example 13800000000 passes and 12800000000 fails.
                        if (!message.matches("^[1][3456789]\\d{9}$")) {
                            Toast.makeText(this, "联系方式格式不正确", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Builds and sends the request off the main thread; the callbacks reach the UI
                    // through runOnUiThread or the handler rather than touching views directly.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String realPath = "https://www.app-server.example/api/tiptop/v1/" + BASIC_API;
                                String authorization = LocalMessages.getAuthorization(ChangeUserNameActivity.this);
                                JSONObject request = new JSONObject();
                                JSONObject sonJSON = new JSONObject();
                                // Body shape is {"opr":"modify","data":{"value":...,"field":...}},
                                // with field chosen from the title by the same three checks used
                                // in validation.
                                sonJSON.put("value", message);
                                if ("修改用户名".equals(title)) {
                                    sonJSON.put("field", "nick_name");
                                } else if ("修改真实姓名".equals(title)) {
                                    sonJSON.put("field", "name");
                                } else if ("修改联系方式".equals(title)) {
                                    sonJSON.put("field", "tel");
                                }
                                request.put("opr", "modify");
                                request.put("data", sonJSON);
                                BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // Failure callbacks are routed to the UI thread because a
                                        // Toast is shown from them.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ChangeUserNameActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The body is read here on the callback thread and only
                                        // the string is handed to the handler, which parses it on
                                        // the main thread.
                                        String responseStr = response.body().string();
                                        Message msg = new Message();
                                        msg.what = CHANGE_WHAT;
                                        msg.obj = responseStr;
                                        handler.sendMessage(msg);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Requests the whole profile again after a successful change so the stored copy matches the
     * server.
     */
    public void getUserLocalMessage() {
        String authorization = LocalMessages.getAuthorization(ChangeUserNameActivity.this);
        // Stored here, before the request starts, for handleMessage to save alongside the Member.
        phone = LocalMessages.getPhone(ChangeUserNameActivity.this);

        boolean flag = BasicMessages.toRequestBackGround(ChangeUserNameActivity.this);
        if (flag) {
            Log.e("123", "getUserLocalMessage: 4");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String realPath = "https://www.app-server.example/api/tiptop/v1/" + SHORTT_API;
                        JSONObject request = new JSONObject();
                        JSONObject sonJSON = new JSONObject();
                        // Same endpoint as the change request; "search" with an empty data object
                        // asks for the current profile.
                        request.put("opr", "search");
                        request.put("data", sonJSON);

                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String responseStr = response.body().string();
                                Message msg = new Message();
                                msg.what = BASIC_WHAT;
                                msg.obj = responseStr;
                                handler.sendMessage(msg);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Reads "code" and "msg" before choosing a branch, so a body missing either is caught below
     * and no branch runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String responseStr = (String) msg.obj;
                JSONObject response = new JSONObject(responseStr);
                int code = response.getInt("code");
                String message = response.getString("msg");
                switch (msg.what) {
                    case CHANGE_WHAT:
                        Toast.makeText(ChangeUserNameActivity.this, message, Toast.LENGTH_SHORT).show();
                        // 403 hands over to the login-error helper; code 0 starts the profile
                        // refresh, and any other code only shows the server's text.
                        if (403 == code) {
                            BasicMessages.LoginError(ChangeUserNameActivity.this);
                        } else if (code == 0) {
                            getUserLocalMessage();
                        }
                        break;
                    // A 403 on the refresh shows the message and calls the login-error helper;
                    // code 0 stores the new profile.
                    case BASIC_WHAT:
                        Log.e("123", "handleMessage: " + responseStr);
                        try {
                            if (403 == code) {
                                Toast.makeText(ChangeUserNameActivity.this, message, Toast.LENGTH_SHORT).show();
                                BasicMessages.LoginError(ChangeUserNameActivity.this);
                            } else if (code == 0) {
                                // Each field is read with a throwing getter, so one missing or
                                // mistyped key jumps to the catch below, skipping both the save
                                // and finish().
                                JSONObject data = response.getJSONObject("data");
                                Member member = new Member();
                                member.setTel(data.getString("tel"));
                                member.setUser_integral(data.getInt("user_integral"));
                                member.setRest_day(data.getInt("rest_day"));
                                member.setSex(data.getString("sex"));
                                member.setBirthday(data.getString("birthday"));
                                member.setFull_day(data.getInt("full_day"));
                                member.setUser_id(data.getInt("user_id"));
                                member.setName(data.getString("name"));
                                member.setNick_name(data.getString("nick_name"));
                                // The server key "switch" maps to setSwitche.
                                member.setSwitche(data.getInt("switch"));
                                member.setAvatar(data.getString("avatar"));

                                // Saves the rebuilt Member with the phone captured earlier in
                                // getUserLocalMessage.
                                LocalMessages.setMemberMessage(ChangeUserNameActivity.this, member, phone);
                            }
                            // Closes the screen for any code, not only on success.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar back arrow closes the screen without sending anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
