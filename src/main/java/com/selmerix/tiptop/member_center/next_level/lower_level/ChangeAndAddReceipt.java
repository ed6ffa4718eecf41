/*
 * Lets the user create a new delivery address or edit an existing one, then submits it to the
 * server. A caller opens it through startLocalActivity with a change type of change or add.
 * onCreate reads that type back from the intent, sets the title and, in change mode, fills the
 * form from the passed address. Clicks on the tag rows, the region row and the save button all go
 * through onClick. Saving validates the fields, builds a JSON request on a worker thread, and
 * hands the server reply to the handler, which runs on the main thread and finishes the screen
 * with a result on success; the picked province, city and district live in fields shared by the
 * picker callback and both request builders.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lljjcoder.citypickerview.widget.CityPicker;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Mine_ReceiveAddress;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAndAddReceipt extends BaseActivity implements View.OnClickListener {
    /*获取传递给本Activity得值*/
    private Intent intent;
    /**
     * Path segment appended to the API base for both the modify and the add request; the opr field
     * in the body tells the server which operation is meant.
     */
    private final String ADDRESS_ADD = "account/address/operation";//更换地址和新增地址
    /**
     * Message codes the network callbacks put in msg.what so handleMessage can tell an add reply
     * from a modify reply.
     */
    private final int ADDRESS_ADD_WHAT = 0;
    private final int ADDRESS_CHANGE_WHAT = 1;
    /*
    * 返回给调用的Activity的结果码，表示修改或添加地址成功
    * */
    public static final int ADDRESS_CHANGE_RESPONSE_CODE = 0;
    /**
     * Equal to ADDRESS_CHANGE_RESPONSE_CODE (both 0), so a caller sees the same result code after
     * an add or a change.
     */
    public static final int ADDRESS_ADD_RESPONSE_CODE = 0;
    /**
     * Bundle key under which startLocalActivity stores the address and onCreate reads it back;
     * both sides must use this same key.
     */
    private static final String parcelabelKey = "parcelable";
    /*点击保存或添加地址的按钮*/
    private Button changeAddReceipt_btn;

    private TextView mine_member_center;//工具栏
    private EditText changeAddReceipt_name;//收货人姓名
    private EditText changeAddReceipt_phone;//联系电话
    private TextView changeAddReceipt_area;//联系地址
    private EditText changeAddReceipt_address;//详细地址
    /**
     * The two radio buttons are not grouped; every handler that checks one unchecks the other and
     * swaps icon_xuanze2 (selected) with icon_xuanze (unselected).
     */
    RadioButton changeAddReceipt_radio_home;//标签家
    RadioButton changeAddReceipt_radio_company;//标签公司
    /**
     * Tapping these rows, not the radio buttons themselves, switches the tag; both rows are
     * registered with onClick in onCreate.
     */
    private LinearLayout change_LL01;//标签家得布局
    private LinearLayout change_LL02;//标签公司得布局
    private RelativeLayout changeAddReceipt_RL04;//地址选择得布局
    /**
     * Address being edited; set only in change mode, and its id and default flag are copied into
     * the modify request.
     */
    private Mine_ReceiveAddress parcelable;
    /**
     * Root view inflated in onCreate and handed to the status bar helper.
     */
    private View view;

    /*
    *将数据放入widget中
    * */
    public void putIntoWidget(Mine_ReceiveAddress parcelable) {
        // Called from onCreate in change mode after every widget has been found, so it must not
        // run before findViewById has assigned them.
        changeAddReceipt_name.setText(parcelable.getAddressee());
        changeAddReceipt_phone.setText(parcelable.getTel());
        // For province 江西省, city 南昌市 and area 新建区 the label reads 江西省-南昌市-新建区, the same hyphenated
        // form the picker writes.
        changeAddReceipt_area.setText(parcelable.getProvince() + "-" + parcelable.getCity() + "-" + parcelable.getArea());
        changeAddReceipt_address.setText(parcelable.getDetails());
        String tag = parcelable.getTag();
        // Only an exact company tag selects the company option; any other value, including null,
        // falls through to home.
        if ("公司".equals(tag)) {
            changeAddReceipt_radio_home.setChecked(false);
            changeAddReceipt_radio_home.setBackgroundResource(R.mipmap.icon_xuanze);
            changeAddReceipt_radio_company.setChecked(true);
            changeAddReceipt_radio_company.setBackgroundResource(R.mipmap.icon_xuanze2);
        } else {
            changeAddReceipt_radio_home.setChecked(true);
            changeAddReceipt_radio_home.setBackgroundResource(R.mipmap.icon_xuanze2);
            changeAddReceipt_radio_company.setChecked(false);
            changeAddReceipt_radio_company.setBackgroundResource(R.mipmap.icon_xuanze);
        }
    }

    /*定义本Activity加载时要出现得数据*/
    public static void startLocalActivity(Activity context, String changeType, int requestCode,Mine_ReceiveAddress parcelable) {
        // Started for a result, so the caller learns of a successful save through requestCode and
        // the result code set by the handler.
        Intent intent = new Intent(context, ChangeAndAddReceipt.class);
        intent.putExtra("changeType", changeType);
        // Only change mode carries the address; in add mode the parcelable argument is not
        // attached and may be null.
        if ("change".equals(changeType)){
            Bundle bundle = new Bundle();
            bundle.putParcelable(parcelabelKey,parcelable);
            intent.putExtras(bundle);
        }
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending server replies so handleMessage cannot toast, set a result or finish after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand so the same root view can be passed to the status bar helper below.
        view = LayoutInflater.from(this).inflate(R.layout.activity_change_and_add_receipt, null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this,view, R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);
        /*头部工具栏*/
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        // Empty toolbar title, so the only title text shown is the one set on mine_member_center.
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        /*初始化各个控件*/
        mine_member_center = findViewById(R.id.mine_member_center);//标题
        changeAddReceipt_name = findViewById(R.id.changeAddReceipt_name);//输入名字框
        changeAddReceipt_phone = findViewById(R.id.changeAddReceipt_phone);//联系电话
        changeAddReceipt_area = findViewById(R.id.changeAddReceipt_area);//联系地址
        changeAddReceipt_address = findViewById(R.id.changeAddReceipt_address);//详细地址文本编辑
        changeAddReceipt_btn = findViewById(R.id.changeAddReceipt_btn);//保存按钮
        changeAddReceipt_radio_home = findViewById(R.id.changeAddReceipt_radio_home);//标签家
        changeAddReceipt_radio_company = findViewById(R.id.changeAddReceipt_radio_company);//标签公司
        change_LL01 = findViewById(R.id.change_LL01);//标签家布局
        change_LL02 = findViewById(R.id.change_LL02);//标签公司布局
        changeAddReceipt_RL04 = findViewById(R.id.changeAddReceipt_RL04);//地址选择布局
        /*加载iconfont*/
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "icons_font/iconfont.ttf");
        changeAddReceipt_area.setTypeface(iconfont);
        /*获取传递过来的值，以确定是更换地址还是新增地址*/
        intent = getIntent();
        String changeType = intent.getStringExtra("changeType");
        /*根据传递过来的值，设置标题和各个控件的内容*/
        if ("change".equals(changeType)) {
            mine_member_center.setText("修改收货地址");//标题
            /*接收传递过来得Parcelabel对象，并把数据放入各个控件*/
            parcelable = intent.getExtras().getParcelable(parcelabelKey);
            putIntoWidget(parcelable);
        } else if ("add".equals(changeType)) {
            mine_member_center.setText("新增地址");//标题
            // Add mode starts with the home tag selected.
            changeAddReceipt_radio_home.setChecked(true);
            changeAddReceipt_radio_home.setBackgroundResource(R.mipmap.icon_xuanze2);
            changeAddReceipt_radio_company.setChecked(false);
            changeAddReceipt_radio_company.setBackgroundResource(R.mipmap.icon_xuanze);
        }
        /*实例各个控件的监听器*/
        changeAddReceipt_btn.setOnClickListener(this);
        change_LL01.setOnClickListener(this);
        change_LL02.setOnClickListener(this);
        changeAddReceipt_RL04.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves every registered view, dispatched by id.
        switch (v.getId()){
            case R.id.change_delete:{
                /*点击垃圾箱，进行删除操作*/
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("删除地址");
                builder.setMessage("确定该收货地址吗？");
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ChangeAndAddReceipt.this,"确定",Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ChangeAndAddReceipt.this,"取消",Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
            }
            break;
            case R.id.changeAddReceipt_RL04:{
                // Three-level province, city and district wheels preset to a fixed region; only
                // the province wheel wraps around, and seven rows are visible.
                CityPicker cityPicker = new CityPicker.Builder(this)
                        .textSize(20)
                        .title("地址选择")
                        .titleTextColor("#f4511e")
                        .confirTextColor("#f4511e")
                        .textColor(getResources().getColor(R.color.text_87))
                        .provinceCyclic(true)
                        .province("江西省")
                        .city("南昌市")
                        .district("新建区")
                        .cityCyclic(false)
                        .districtCyclic(false)
                        .visibleItemsCount(7)
                        .itemPadding(15)
                        .onlyShowProvinceAndCity(false)
                        .build();
                cityPicker.show();

                //监听方法，获取选择结果

                cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
                    @Override
                    public void onSelected(String... strings) {
                        //返回结果
                        province = strings[0];
                        city = strings[1];
                        district = strings[2];
                        changeAddReceipt_area.setText(province + "-" + city + "-" + district);
                    }
                    @Override
                    public void onCancel() {
                        // Hides the picker only if it is still showing.
                        if (cityPicker.isShow()){
                            cityPicker.hide();
                        }
                    }
                });
            }
            break;
            case R.id.change_LL01:{
                /*家*/
                changeAddReceipt_radio_company.setChecked(false);
                changeAddReceipt_radio_company.setBackgroundResource(R.mipmap.icon_xuanze);
                changeAddReceipt_radio_home.setChecked(true);
                changeAddReceipt_radio_home.setBackgroundResource(R.mipmap.icon_xuanze2);
            }
            break;
            case R.id.change_LL02:{
                /*公司*/
                changeAddReceipt_radio_company.setChecked(true);
                changeAddReceipt_radio_company.setBackgroundResource(R.mipmap.icon_xuanze2);
                changeAddReceipt_radio_home.setChecked(false);
                changeAddReceipt_radio_home.setBackgroundResource(R.mipmap.icon_xuanze);
            }
            break;
            case R.id.changeAddReceipt_btn:{
                /*获取传递过来的类型，确定是更换地址还是添加地址*/
                String changeType = intent.getStringExtra("changeType");
                /*如果是更换地址*/
                if ("change".equals(changeType)) {
                    /*筛选背景网络环境*/
                    Boolean flag = BasicMessages.toRequestBackGround(this);
                    if (flag) {
                        /*获取姓名、电话、详细地址*/
                        final String name = changeAddReceipt_name.getText().toString().trim();
                        final String phone = changeAddReceipt_phone.getText().toString().trim();
                        final String detailsAttress = changeAddReceipt_address.getText().toString().trim();
                        final String checktag;
                        // If neither tag is checked, checktag is null; org.json's put with a null
                        // value removes the key, so tag is then left out of the body.
                        if (changeAddReceipt_radio_home.isChecked()){
                            checktag ="家";
                        }else if(changeAddReceipt_radio_company.isChecked()){
                            checktag ="公司";
                        }else{
                            checktag =null;
                        }

                    /*筛选各种选条件，此处为无内容，提示并返回*/
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(ChangeAndAddReceipt.this, "请输入收货人姓名...", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(phone)) {
                            Toast.makeText(ChangeAndAddReceipt.this, "请输入联系电话...", Toast.LENGTH_SHORT).show();
                        } else if (!phone.matches("^[1][3456789]\\d{9}$")) {
                            Toast.makeText(ChangeAndAddReceipt.this, "联系电话格式不正确...", Toast.LENGTH_SHORT).show();
                        }else if (TextUtils.isEmpty(changeAddReceipt_area.getText().toString().trim())){
                            Toast.makeText(ChangeAndAddReceipt.this, "请选择联系地址...", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(detailsAttress)) {
                            Toast.makeText(ChangeAndAddReceipt.this, "请输入详细地址...", Toast.LENGTH_SHORT).show();
                        } else if (detailsAttress.length() < 5) {
                            Toast.makeText(ChangeAndAddReceipt.this, "详细地址太短...", Toast.LENGTH_SHORT).show();
                        } else {
                            /*向服务器发送，进行更改地址操作*/
                            //创建发出请求
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Same endpoint for both operations: the fixed API base
                                        // plus ADDRESS_ADD.
                                        String realPath = "https://shop.example/api/tiptop/v1/" + ADDRESS_ADD;
                                        // Token read from local storage and handed to the helper
                                        // together with the request.
                                        String authorization = LocalMessages.getAuthorization(ChangeAndAddReceipt.this);
                                        JSONObject request = new JSONObject();
                                        JSONObject sonJSON = new JSONObject();
                                        // Modify body keeps the original id and default flag;
                                        // province, city and area come from the shared fields,
                                        // which only onSelected assigns, so while they are null
                                        // put leaves those keys out.
                                        sonJSON.put("id",parcelable.getId());
                                        sonJSON.put("tag",checktag);
                                        sonJSON.put("detail",detailsAttress);
                                        sonJSON.put("default",parcelable.getDefaults());
                                        sonJSON.put("area",district);
                                        sonJSON.put("city",city);
                                        sonJSON.put("province",province);
                                        sonJSON.put("addressee",name);
                                        sonJSON.put("tel",phone);
                                        // opr selects the server operation: modify here, add in
                                        // the other branch.
                                        request.put("opr","modify");
                                        request.put("data",sonJSON);
                                        //用ＯｋＨｔｔｐ发出请求
                                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new okhttp3.Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                // A Toast needs the UI thread, so the failure notice
                                                // is posted there.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(ChangeAndAddReceipt.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                // The body is read off the UI thread and only the
                                                // string is passed on; the handler does the parsing.
                                                String responseStr = response.body().string();
                                                Message msg = new Message();
                                                // Routes the reply to the modify case in
                                                // handleMessage.
                                                msg.what = ADDRESS_CHANGE_WHAT;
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
                /*如果是添加地址*/
                }else if ("add".equals(changeType)) {
                    /*筛选背景网络环境*/
                    Boolean flag = BasicMessages.toRequestBackGround(this);
                    if (flag){
                        /*获取姓名、电话、详细地址*/
                        final String name = changeAddReceipt_name.getText().toString().trim();
                        final String phone = changeAddReceipt_phone.getText().toString().trim();
                        final String detailsAttress = changeAddReceipt_address.getText().toString().trim();
                        final String checktag;
                        if (changeAddReceipt_radio_home.isChecked()){
                            checktag ="家";
                        }else if(changeAddReceipt_radio_company.isChecked()){
                            checktag ="公司";
                        }else{
                            checktag =null;
                        }
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(ChangeAndAddReceipt.this, "请输入收货人姓名...", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(phone)) {
                            Toast.makeText(ChangeAndAddReceipt.this, "请输入联系电话...", Toast.LENGTH_SHORT).show();
                        } else if (!phone.matches("^[1][3456789]\\d{9}$")) {
                            Toast.makeText(ChangeAndAddReceipt.this, "联系电话格式不正确...", Toast.LENGTH_SHORT).show();
                        }else if (TextUtils.isEmpty(changeAddReceipt_area.getText().toString().trim())){
                            Toast.makeText(ChangeAndAddReceipt.this, "请选择联系地址...", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(detailsAttress)) {
                            Toast.makeText(ChangeAndAddReceipt.this, "请输入详细地址...", Toast.LENGTH_SHORT).show();
                        } else if (detailsAttress.length() < 5) {
                            Toast.makeText(ChangeAndAddReceipt.this, "详细地址太短...", Toast.LENGTH_SHORT).show();
                        } else {
                            /*向服务器发送，进行增加地址操作*/
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String realPath = "https://shop.example/api/tiptop/v1/" + ADDRESS_ADD;
                                        String authorization = LocalMessages.getAuthorization(ChangeAndAddReceipt.this);
                                        JSONObject request = new JSONObject();
                                        JSONObject sonJSON = new JSONObject();
                                        sonJSON.put("tag",checktag);
                                        sonJSON.put("detail",detailsAttress);
                                        // New addresses carry no id and always send default as 1.
                                        sonJSON.put("default",1);
                                        sonJSON.put("area",district);
                                        sonJSON.put("city",city);
                                        sonJSON.put("province",province);
                                        sonJSON.put("addressee",name);
                                        sonJSON.put("tel",phone);
                                        // opr add tells the shared endpoint to create rather than
                                        // modify.
                                        request.put("opr","add");
                                        request.put("data",sonJSON);
                                        //用ＯｋＨｔｔｐ发出请求
                                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new okhttp3.Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(ChangeAndAddReceipt.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                String responseStr = response.body().string();
                                                Message msg = new Message();
                                                // Routes the reply to the add case in handleMessage.
                                                msg.what = ADDRESS_ADD_WHAT;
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
                }
            }
            break;
            default:
                break;
        }
    }
    /*实例Handler，处理网络请求回传的数据*/
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADDRESS_ADD_WHAT:
                    try {
                        String responseStr = (String) msg.obj;
                        // The reply must be JSON with an int code and a string msg; if either is
                        // missing or the body is not JSON, the JSONException is printed and
                        // nothing else happens.
                        JSONObject response = new JSONObject(responseStr);
                        /*0为正常，非0为非正常*/
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        // msg is shown for every parsed reply, whether it succeeded or not.
                        Toast.makeText(ChangeAndAddReceipt.this, message, Toast.LENGTH_SHORT).show();
                        // 403 hands off to the shared login-error routine, code 0 sets the result
                        // and closes, and any other code leaves the form open for another try.
                        if (403 == code){//代表过期，请重新登录
                            BasicMessages.LoginError(ChangeAndAddReceipt.this);
                        }else if (code == 0) {
                            /*返回到收货地址管理界面中,并通知那个界面，已经成功修改完地址了*/
                            Intent intent = new Intent();
                            // Result code 0 with an empty intent; the caller receives it in
                            // onActivityResult for its requestCode.
                            setResult(ADDRESS_CHANGE_RESPONSE_CODE, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Same handling as the add case, for replies to the modify request.
                case ADDRESS_CHANGE_WHAT:
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        /*0为正常，非0为非正常*/
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        Toast.makeText(ChangeAndAddReceipt.this, message, Toast.LENGTH_SHORT).show();
                        if (403 == code){//代表过期，请重新登录
                            BasicMessages.LoginError(ChangeAndAddReceipt.this);
                        }else if (code == 0) {
                            /*返回到收货地址管理界面中,并通知那个界面，已经成功修改完地址了*/
                            Intent intent = new Intent();
                            setResult(ADDRESS_CHANGE_RESPONSE_CODE, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Region picked in the picker; these start null, are assigned only in onSelected, and are read
     * by both request builders on the worker thread.
     */
    private String province = null;
    private String city = null;
    private String district = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar up arrow closes the screen; other items go to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
