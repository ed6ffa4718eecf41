/*
 * Shows one saved invoice header, received as a Bill_Company parcel, and lets the user edit or
 * delete it. The parcel's type picks the visible form: 1 shows the company section (tax number,
 * phone, address), 0 shows the personal one (phone, address, email), and any other value leaves
 * both hidden. Save and delete each build a JSON body of the form {opr, data} and post it with the
 * stored authorization. The OkHttp callbacks pass the response string to the Handler, which shows
 * the server's msg, calls the login handling on code 403, and on code 0 sets RESULT_OK and
 * finishes.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Bill_Company;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailsActivity extends BaseActivity implements View.OnClickListener{
    private TextView billdetails_type;
    private RelativeLayout billdetails_delete;
    private EditText billdetails_name;
    private Button billdetails_save;

    /**
     * 个人需要的
     */
    private LinearLayout billdetails_person_LL;
    /**
     * These are the personal form fields. person_email is a TextView, so the email is displayed
     * rather than edited, but its text is still sent on save.
     */
    private EditText person_phone,person_address;
    private TextView person_email;

    /**
     * 公司需要的
     */
    private LinearLayout billdetails_company_LL;
    /**
     * These are the company form fields. company_tex holds the tax number, which save requires to
     * be non-empty.
     */
    private EditText company_tex,company_phone,company_address;

    /**
     * This path is appended to the API base for both delete and modify requests. The opr field in
     * the request body tells the two apart.
     */
    private final String DELETE_API = "invoice/operation";
    /**
     * DELETE_WHAT and CHANGE_WHAT are the Handler message codes. They must stay distinct because
     * handleMessage switches on msg.what to choose how to treat a reply.
     */
    private final int DELETE_WHAT = 0;
    private View view;
    /**
     * Set from the intent extras in onCreate. It stays null when the intent has no extras, and
     * both the delete and save paths check for null before sending anything.
     */
    private  Bill_Company company;
    private final int CHANGE_WHAT = 1;

    /**
     * Opens this screen with startActivityForResult and request code 0, so the caller's
     * onActivityResult receives RESULT_OK after a successful delete or save. The parcelable is
     * stored under "TYPE" and read back as a Bill_Company, so callers must pass that type.
     */
    public static void startCurrentActivity(Activity context, Parcelable parcelable) {
        Intent intent = new Intent(context, BillDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("TYPE",parcelable);
        intent.putExtras(bundle);
        context.startActivityForResult(intent,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is kept in a field because setToolStatusBarColor needs it.
        view = LayoutInflater.from(this).inflate(R.layout.activity_bill_details, null);
        setContentView(view);

        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);

        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This call must run before the extras are applied. It looks up every widget and hides
        // both form sections, and the type branch below then reveals only one of them.
        getAllWidget();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            company = bundle.getParcelable("TYPE");
            // Both branches fill billdetails_name with the header title. Only the fields of the
            // shown section are filled.
            int type = company.getType();
            if (1 == type) {
                billdetails_person_LL.setVisibility(View.GONE);
                billdetails_company_LL.setVisibility(View.VISIBLE);
                billdetails_name.setText(company.getInvoce_name());
                billdetails_type.setText("公司");
                company_tex.setText(company.getCompany_num());
                company_phone.setText(company.getTel());
                company_address.setText(company.getPerson_address());
            } else if (type == 0) {
                billdetails_company_LL.setVisibility(View.GONE);
                billdetails_person_LL.setVisibility(View.VISIBLE);
                billdetails_type.setText("个人");
                billdetails_name.setText(company.getInvoce_name());
                person_phone.setText(company.getTel());
                person_address.setText(company.getPerson_address());
                person_email.setText(company.getEmail());
            }
        }
    }

    /**
     * Binds every field to its view and registers this activity as the click listener for delete
     * and save. onClick then branches on the view id.
     */
    public void getAllWidget(){
        billdetails_type = findViewById(R.id.billdetails_type);
        billdetails_delete = findViewById(R.id.billdetails_delete);
        billdetails_name = findViewById(R.id.billdetails_name);
        billdetails_save = findViewById(R.id.billdetails_save);
        /** 个人 */
        billdetails_person_LL = findViewById(R.id.billdetails_person_LL);
        person_phone = findViewById(R.id.person_phone);
        person_address = findViewById(R.id.person_address);
        person_email = findViewById(R.id.person_email);

        /** 公司 */
        billdetails_company_LL = findViewById(R.id.billdetails_company_LL);
        company_tex = findViewById(R.id.company_tex);
        company_phone = findViewById(R.id.company_phone);
        company_address = findViewById(R.id.company_address);

        billdetails_person_LL.setVisibility(View.GONE);
        billdetails_company_LL.setVisibility(View.GONE);

        billdetails_delete.setOnClickListener(this);
        billdetails_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.billdetails_delete:   //删除发票信息
                // Delete asks for confirmation first. Only the positive button sends a request;
                // the negative button's empty listener just lets the dialog close.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("删除");
                builder.setMessage("确定删除该发票吗？");
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request goes ahead only when BasicMessages.toRequestBackGround
                        // returns true. On false, nothing else happens.
                        Boolean flag = BasicMessages.toRequestBackGround(BillDetailsActivity.this);
                        if(flag){
                            if(company != null){
                                try {
                                    String realPath = "https://www.app-server.example/api/tiptop/v1/" + DELETE_API;
                                    String authorization = LocalMessages.getAuthorization(BillDetailsActivity.this);
                                    // The body has the shape {"opr":"delete","data":{"id":<invoice
                                    // id>}}.
                                    JSONObject request = new JSONObject();
                                    JSONObject sonJSON = new JSONObject();
                                    sonJSON.put("id",company.getId());
                                    request.put("opr","delete");
                                    request.put("data",sonJSON);
                                    BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // runOnUiThread keeps the failure Toast on the main
                                            // thread, whichever thread runs the callback.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(BillDetailsActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // The body is read here and passed on as a plain
                                            // String. The Handler, created with the activity on
                                            // the main thread, does the JSON parsing and UI work.
                                            String responseStr = response.body().string();
                                            Message msg = new Message();
                                            msg.what = DELETE_WHAT;
                                            msg.obj = responseStr;
                                            handler.sendMessage(msg);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                Toast.makeText(BillDetailsActivity.this, "删除失败，请重新进入该页面删除...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            case R.id.billdetails_save:     //保存修改内容
                // Authorization is read before the flag check. The flag from toRequestBackGround
                // gates everything below, and a null invoice only produces a Toast.
                boolean flag = BasicMessages.toRequestBackGround(this);
                String authorization = LocalMessages.getAuthorization(this);
                if(flag){
                    if(company != null){
                        // Personal save requires only the header title. Values are trimmed, so a
                        // title made of spaces counts as empty, while an empty phone, address or
                        // email is sent as "".
                        if(company.getType() == 0){   //个人修改
                            String taitou = billdetails_name.getText().toString().trim();
                            String phone = person_phone.getText().toString().trim();
                            String address = person_address.getText().toString().trim();
                            String email = person_email.getText().toString().trim();
                            if(TextUtils.isEmpty(taitou)){
                                Toast.makeText(this, "抬头名称不能为空", Toast.LENGTH_SHORT).show();
                            }else {
                                try {
                                    JSONObject request = new JSONObject();
                                    JSONObject sonJSON = new JSONObject();
                                    sonJSON.put("id",company.getId());
                                    sonJSON.put("invoice_name",taitou);
                                    sonJSON.put("tel",phone);
                                    sonJSON.put("person_address",address);
                                    sonJSON.put("email",email);
                                    // The body is {"opr":"modify","data":{id, invoice_name, tel,
                                    // person_address, email}}. It is posted to the same path as
                                    // delete.
                                    request.put("opr","modify");
                                    request.put("data",sonJSON);

                                    BasicMessages.postSendRequestByOkHttp("https://www.app-server.example/api/tiptop/v1/" + DELETE_API,
                                            authorization, request, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {

                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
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
                        }else if( 1 == company.getType()){   //公司修改
                            String taitou = billdetails_name.getText().toString().trim();
                            String suihao = company_tex.getText().toString().trim();
                            String phone = company_phone.getText().toString().trim();
                            String address = company_address.getText().toString().trim();
                            if(TextUtils.isEmpty(taitou)){
                                Toast.makeText(this, "抬头名称不能为空", Toast.LENGTH_SHORT).show();
                            }else if (TextUtils.isEmpty(suihao)) {
                                Toast.makeText(this, "税号不能为空", Toast.LENGTH_SHORT).show();
                            }else {
                                try {
                                    JSONObject request = new JSONObject();
                                    JSONObject sonJSON = new JSONObject();
                                    sonJSON.put("id",company.getId());
                                    sonJSON.put("invoice_name",taitou);
                                    sonJSON.put("tel",phone);
                                    sonJSON.put("person_address",address);
                                    sonJSON.put("company_num",suihao);
                                    request.put("opr","modify");
                                    request.put("data",sonJSON);

                                    BasicMessages.postSendRequestByOkHttp("https://www.app-server.example/api/tiptop/v1/" + DELETE_API,
                                            authorization, request, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {

                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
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
                        }
                    }else {
                        Toast.makeText(this, "保存失败，请重新进入该页面删除...", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without calling setResult, so the caller sees RESULT_CANCELED.
        // Every other item is left to the superclass.
        boolean flag = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The reply must hold an integer code and a string msg. If both parse, msg is
                // always shown. Code 403 goes to BasicMessages.LoginError, code 0 returns
                // RESULT_OK and closes the screen, and any other code leaves it open. For example,
                // {"code":0,"msg":"ok"} shows ok and finishes. A missing field throws
                // JSONException, which is only printed, so no Toast appears.
                case DELETE_WHAT:   //删除发票信息返回结果
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        Toast.makeText(BillDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (403 == code) {
                            BasicMessages.LoginError(BillDetailsActivity.this);
                        }else if(code == 0){
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A save reply is handled the same way as a delete reply. Both set RESULT_OK with
                // an empty Intent, so the caller's result does not say which operation succeeded.
                case CHANGE_WHAT:   //保存修改内容返回结果
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        Toast.makeText(BillDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (403 == code) {
                            BasicMessages.LoginError(BillDetailsActivity.this);
                        }else if(code == 0){
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
