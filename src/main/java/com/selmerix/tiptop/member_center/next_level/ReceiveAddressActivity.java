/*
 * Shows the user's shipping addresses as a list that loads five rows per page, with
 * pull-to-refresh and load-more. Each row can open the add/edit screen, become the default
 * address, or be deleted after a confirmation dialog. Requests go out through
 * BasicMessages.postSendRequestByOkHttp, and each reply is posted to the handler as a Message
 * whose what picks list fetch, delete or default. The handler parses the JSON on the main thread.
 * The activity and its adapter share one list. A successful delete or default change, or a return
 * from the add/edit screen, clears that list and fetches page 1 again, because the page number is
 * derived from the list size.
 */
package com.selmerix.tiptop.member_center.next_level;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Mine_ReceiveAddress;
import com.selmerix.tiptop.member_center.next_level.lower_level.ChangeAndAddReceipt;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址模块—进入的Activity
 */

public class ReceiveAddressActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Root view inflated in onCreate; it is kept so the same instance can be handed to the status
     * bar colour helper.
     */
    private View view;
    /**
     * One progress dialog serves every request on this screen: it is shown before a request and
     * dismissed in the failure, no-network and reply paths.
     */
    private ProgressDialog progressDialog;

    //显示收货地址列表的PullLoadMoreRecyclerView对象，用于执行下拉刷新和加载更多操作
    private PullLoadMoreRecyclerView receiveaddress_RV;
    //底部的添加新地址的按钮，点击跳转至更改收货地址界面
    private Button receiveaddress_btn;
    //单次请求发送的数据个数，同时也用于加载更多时显示添加的地址是否为空
    private final int COUNTS = 5;
    //用于存储收货地址列表信息
    List<Mine_ReceiveAddress> list = new ArrayList<>();
    /**
     * Request code for editing an existing address; the adapter passes it to ChangeAndAddReceipt,
     * and onActivityResult matches it to decide whether to reload.
     */
    private final int ADDRESS_CHANGE_REQUEST_CODE = 1;
    //用于显示收货地址信息的RecyclerView的适配器
    private MyReceiveAddressAdapter adapter = new MyReceiveAddressAdapter(this,list,ADDRESS_CHANGE_REQUEST_CODE);
    //地址操作接口的路径，查询、修改和删除共用
    private final String ADDRESS_SEARCH = "account/address/operation";

    //判断请求响应过程中子线程Message传递过来的值的判断量：0：获取地址列表；1：删除；2：设置默认地址
    private final int GETADDRESS_WHAT = 0;
    /**
     * The three what values must stay distinct, because handleMessage tells the reply types apart
     * only by them.
     */
    private final int DELETE_WHAT = 1;
    private final int DEFAULT_WHAT = 2;

    //ChangeAdnAddReceipt界面返回时的requestCode:Add时的requestCode
    private final int ADDRESS_ADD_REQUEST_CODE = 0;

    /**
     * 销毁当前的Activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any messages still queued for this handler, so replies already posted are not
        // parsed after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

    /**
     * Activity创建时调用的方法，初始化数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent so the root view reference exists before setContentView and
        // can be passed to setToolStatusBarColor.
        view = LayoutInflater.from(this).inflate(R.layout.activity_receiveaddress,null);
        setContentView(view);

        //设置系统状态栏颜色为白色
        BasicMessages.setToolStatusBarColor(this, view, R.color.white);
        //修改状态栏字体颜色为黑色——MIUI
        BasicMessages.MIUISetStatusBarLightMode(this, true);
        //修改状态栏字体颜色为黑色——Flyme
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);

        //获取基本设置页面顶部的工具栏对象
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        //设置工具栏类型为普通工具栏：无Title，只有图标和按钮
        basicsteup.setTitle("");
        //设置该工具栏在当前活动中为ActionBar
        setSupportActionBar(basicsteup);
        //设置自定义ActionBar的idsplayHomeAsUpEnabled属性值为true
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //获取显示收货地址列表信息的PullLoadMoreRecyclerView对象
        receiveaddress_RV = findViewById(R.id.receiveaddress_RV);
        //获取底部的添加新地址的按钮
        receiveaddress_btn = findViewById(R.id.receiveaddress_btn);
        //将底部的添加新地址的按钮的监听设为当前Activity，并复写了onClick方法
        receiveaddress_btn.setOnClickListener(this);

        //获取一个进度提示对话框
        progressDialog = BasicMessages.getProgressDialog(this, null, "加载中...");
        // The dialog stays up until the first fetch ends: case 0 of the handler, the failure
        // callback or the no-network branch dismisses it.
        progressDialog.show();

        //设置显示列表信息的PullLoadMoreRecyclerView显示成列表形式，及设置相对应的适配器
        receiveaddress_RV.setLinearLayout();
        // The adapter was built in a field initializer around this same list object, so the code
        // only clears and refills list and never reassigns it; a new list would leave the adapter
        // showing stale rows.
        receiveaddress_RV.setAdapter(adapter);
        //设置下拉刷新和加载更多的监听器
        receiveaddress_RV.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            //刷新时清除地址列表中存储的信息，刷新适配器中的信息，重新获取地址列表信息，结束下拉刷新及更多
            @Override
            public void onRefresh() {
                // Clearing first makes list.size() zero, so getMessageFromServer computes page 1
                // and the reply replaces the rows.
                list.clear();
                adapter.notifyDataSetChanged();
                getMessageFromServer();
                // Completion is signalled here, right after the request is started. It is
                // signalled again in case 0 once the reply has arrived.
                receiveaddress_RV.setPullLoadMoreCompleted();
            }

            //当加载更多时获取下一页地址列表信息，收到回复后（case 0）再结束加载更多
            @Override
            public void onLoadMore() {
                // The next page number comes from the current row count; the load-more spinner is
                // stopped in case 0 of the handler or in the failure callback.
                getMessageFromServer();
            }
        });

        //首次获取数据
        getMessageFromServer();
    }

    /**
     * 根据存储的用户身份Token从服务器获取收货地址列表信息
     */
    public void getMessageFromServer(){
        //跳过可能的网络错误和断网的情况所用方法，若有网络，则继续进行下一步
        Boolean flag = BasicMessages.toRequestBackGround(this);
        // toRequestBackGround decides whether a request is attempted at all; when it returns false
        // the else branch stops the refresh spinner and hides the dialog so the screen does not
        // hang.
        if (flag){
            //通过该线程进行访问服务器的操作
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This thread only reads the list size and builds the request body; the reply
                    // arrives in the OkHttp callback, which hands it to the handler instead of
                    // touching views.
                    try {
                        //根据list的size计算currentPage的值
                        int currentCounts = list.size();
                        int currentPage;
                        if (currentCounts == 0){
                            currentPage = 1;
                        }else {
                            // Assumes every earlier page was full: 1 to 5 rows give page 2 and 6
                            // to 10 rows give page 3. Load-more is switched off whenever the row
                            // count is not a multiple of COUNTS, so a short last page is not
                            // requested again.
                            currentPage = ((currentCounts - 1) / COUNTS) + 2;
                        }
                        //获取访问服务器的路径URL
                        String realPath = "https://www.service.example/api/tiptop/v1/" + ADDRESS_SEARCH;
                        //获取本地存储的表示用户身份的Bearer Token值,调用LocalMessages中的getAuthorization获取Token信息
                        String authorization = LocalMessages.getAuthorization(ReceiveAddressActivity.this);
                        //地址列表查询请求参数
                        JSONObject request = new JSONObject();
                        JSONObject sonJSON = new JSONObject();
                        JSONObject sonSonJSON = new JSONObject();
                        // The body sent is
                        // {"opr":"search","data":{"page":currentPage,"limit":COUNTS,"cond":{"id":...}}}.
                        sonSonJSON.put("id", "");
                        sonJSON.put("page",currentPage);
                        sonJSON.put("limit",COUNTS);
                        sonJSON.put("cond",sonSonJSON);
                        request.put("opr","search");
                        request.put("data",sonJSON);

                        //请求下一页地址列表信息
                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                            //访问无反应：连接服务器失败，隐藏进度对话框
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //若连接服务器失败，则调用主线程弹出提示Toast并隐藏进度对话框
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //弹出连接服务器失败的提示Toast
                                        Toast.makeText(ReceiveAddressActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                                        // The failure callback runs off the main thread, so
                                        // stopping the spinner, the Toast and the dialog are all
                                        // done inside runOnUiThread.
                                        receiveaddress_RV.setPullLoadMoreCompleted();
                                        if (progressDialog.isShowing()){
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }

                            // The raw body is read here on the callback thread, and only the
                            // string is handed to the handler for parsing.
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                //获取返回的字符串数据
                                String responseStr = response.body().string();
                                //将Message.what设为GETADDRESS_WHAT，返回的字符串数据responseStr传递至handler中，调用handler.sendMessage方法，将数据传递至handler中
                                Message msg = new Message();
                                msg.what = GETADDRESS_WHAT;
                                // Carries the requested page, so the handler can tell a page-1
                                // reply, which replaces the rows, from a later page, which
                                // appends.
                                msg.arg1 = currentPage;
                                msg.obj = responseStr;
                                // The handler was created with the activity on the main thread, so
                                // handleMessage runs there and may update the list and views.
                                handler.sendMessage(msg);
                            }
                        });
                    } catch (JSONException e) {
                        // A JSONException while building the body is only printed; no request is
                        // sent.
                        e.printStackTrace();
                    }
                }
            }).start();
        }else {
            //如果是网络问题，结束刷新
            receiveaddress_RV.setPullLoadMoreCompleted();
            //关闭进度对话框
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 执行子线程消息传递的Handler中的方法
     */
    Handler handler = new Handler(){
        // Each case expects a JSON reply with integer "code" and string "msg": 403 triggers
        // BasicMessages.LoginError, 0 means success, and any other code changes no data. A parse
        // error jumps to the case's catch and skips the remaining steps.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //获取收货地址列表的信息，进行相关的解析操作；登录失效时通过Toast弹出提示；
                // 同时将从服务器获取的收货地址列表信息存储进集合List<Mine_ReceiveAddress>中，并通过设置
                // 关闭PullLoadMoreRecyclerView的Pull/Load more操作；最后隐藏进度提示对话框。
                case GETADDRESS_WHAT:
                    //设置关闭PullLoadMoreRecyclerView的Pull/Load more操作（任何回复都结束）
                    receiveaddress_RV.setPullLoadMoreCompleted();
                    try {
                        //获取存储在msg.obj中的服务器返回的字符串responseStr数据，并将其转为JSONObject对象
                        String responseStr = (String) msg.obj;
                        // Throws JSONException if the body is not a JSON object, and getInt or
                        // getString throws if "code" or "msg" is missing.
                        JSONObject response = new JSONObject(responseStr);
                        //获取存储在response数据中的code值和msg值，可以根据不同的code值进行相关的判断操作
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        // On 403 the server's message is shown before LoginError runs; for codes
                        // other than 403 and 0, this case only dismisses the dialog.
                        if (403 == code){
                            Toast.makeText(ReceiveAddressActivity.this,message,Toast.LENGTH_SHORT).show();
                            //登录失效，调用LoginError处理
                            BasicMessages.LoginError(ReceiveAddressActivity.this);
                        }else if (code == 0 ){
                            // "data" is read only for code 0, so a 403 reply without it still
                            // reaches the login-error handling.
                            JSONArray arrayResponse = response.getJSONArray("data");
                            // A page-1 reply replaces the rows, so two page-1 requests sent before
                            // either reply arrived do not list the addresses twice.
                            if (msg.arg1 == 1){
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            //获取data中存储的地址列表信息，并将这些信息存储进list中
                            for (int i = 0; i < arrayResponse.length(); i ++){
                                // Each element is copied field by field; a missing key throws,
                                // ends the loop and leaves the rows added so far in the list.
                                JSONObject jsonMessage = (JSONObject) arrayResponse.get(i);
                                Mine_ReceiveAddress receiveAddress = new Mine_ReceiveAddress();
                                receiveAddress.setId(jsonMessage.getInt("id"));
                                receiveAddress.setTag(jsonMessage.getString("tag"));
                                receiveAddress.setDetails(jsonMessage.getString("detail"));
                                receiveAddress.setDefaults(jsonMessage.getInt("default"));
                                receiveAddress.setArea(jsonMessage.getString("area"));
                                receiveAddress.setCity(jsonMessage.getString("city"));
                                receiveAddress.setProvince(jsonMessage.getString("province"));
                                receiveAddress.setAddressee(jsonMessage.getString("addressee"));
                                receiveAddress.setTel(jsonMessage.getString("tel"));
                                list.add(receiveAddress);
                                // The adapter is told of the change after every row, so the rows
                                // shown always match the list even if a later element fails to
                                // parse.
                                adapter.notifyDataSetChanged();
                            }
                            // A count that is not a multiple of COUNTS means the last page came
                            // back short, so load-more is disabled. For example, 7 rows give 7 % 5
                            // = 2, which disables it. 10 rows give 0, which keeps it on; a later
                            // page that comes back empty leaves the count at 10, so it stays on.
                            // An empty list also gives 0.
                            if (list.size() % COUNTS != 0){
                                receiveaddress_RV.setPushRefreshEnable(false);
                            }else {
                                receiveaddress_RV.setPushRefreshEnable(true);
                            }
                        }
                        //关闭进度对话框
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                //删除收货地址信息
                case DELETE_WHAT:
                    //关闭进度对话框
                    try {
                        // The dialog is dismissed first so it also closes when the reply cannot be
                        // parsed.
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        //获取存储在response数据中的code值和msg值，可以根据不同的code值进行相关的判断操作
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        // The server's message is shown for every code, so the user sees the
                        // outcome of the delete whether it succeeded or failed.
                        Toast.makeText(ReceiveAddressActivity.this,message,Toast.LENGTH_SHORT).show();
                        if (403 == code){
                            //登录失效，调用LoginError处理
                            BasicMessages.LoginError(ReceiveAddressActivity.this);
                        }else if (code == 0){
                            //删除后若成功，则相当于重新获取地址列表信息
                            list.clear();
                            adapter.notifyDataSetChanged();
                            getMessageFromServer();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                //默认收货地址设置
                case DEFAULT_WHAT:
                    // Same reply handling as delete, but the dialog is not dismissed here; that is
                    // done in the onResponse or failure callback that sent this message.
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        //获取存储在response数据中的code值和msg值，可以根据不同的code值进行相关的判断操作
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        Toast.makeText(ReceiveAddressActivity.this,message,Toast.LENGTH_SHORT).show();
                        if (403 == code){
                            //登录失效，调用LoginError处理
                            BasicMessages.LoginError(ReceiveAddressActivity.this);
                        }else if (code == 0){
                            //设置默认成功后，重新获取地址列表信息
                            list.clear();
                            adapter.notifyDataSetChanged();
                            getMessageFromServer();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 底部添加新地址按钮的监听方法
     * 点击按钮时，会跳转至更改界面，根据发出请求码为ADDRESS_ADD_REQUEST_CODE进入更改界面
     */
    @Override
    public void onClick(View v) {
        // Only the bottom add button is registered with this listener, so the switch has a single
        // case.
        switch (v.getId()){
            //通过调用方法startLocalActivity跳转至更改界面，根据发出请求码为ADDRESS_ADD_REQUEST_CODE进入更改界面
            case R.id.receiveaddress_btn:
                // Opens the screen in "add" mode with no address; its result comes back to
                // onActivityResult under ADDRESS_ADD_REQUEST_CODE.
                ChangeAndAddReceipt.startLocalActivity(ReceiveAddressActivity.this,"add",ADDRESS_ADD_REQUEST_CODE,null);
                break;
        }
    }

    /**
     * 顶部工具栏返回方式设置
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            //通过toolbar的上箭头触发返回事件将导致finish当前Activity
            case android.R.id.home:
                // The toolbar's up arrow closes this screen directly instead of navigating to a
                // parent activity.
                finish();
                flag = true;
                break;

            default:
                // Every other menu item falls through to the default handling.
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * 当活动启动另一个活动，并通过调用setResult方法返回数据后，可执行该活动中的onActivityResult方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据不同的请求码requestCode执行相关操作
        switch (requestCode){
            //添加地址界面返回时，重新获取地址列表信息
            case ADDRESS_ADD_REQUEST_CODE:
                // Returning from the add screen reloads page 1 whatever the resultCode, so a back
                // press also triggers a fetch.
                list.clear();
                adapter.notifyDataSetChanged();
                getMessageFromServer();
                break;

            //更改地址界面返回且resultCode为0时，重新获取地址列表信息
            case ADDRESS_CHANGE_REQUEST_CODE:
                // After an edit, the list is reloaded only when the edit screen reports
                // ADDRESS_CHANGE_RESPONSE_CODE; any other result leaves the rows as they are.
                if (resultCode == ChangeAndAddReceipt.ADDRESS_CHANGE_RESPONSE_CODE){
                    list.clear();
                    adapter.notifyDataSetChanged();
                    getMessageFromServer();
                }
                break;
        }
    }

    /**
     * 用于显示收货地址信息的RecyclerView的适配器MyReceiveAddressAdapter
     */
    class MyReceiveAddressAdapter extends RecyclerView.Adapter<MyReceiveAddressAdapter.ViewHolder>{
        /**
         * As an inner class it reads the activity's list, progressDialog and handler directly, so
         * the row count and row data always come from the activity's list field.
         */
        Activity context;
        /**
         * Every holder this adapter creates is kept here, so setDefault can reset the default
         * marker on all existing rows at once.
         */
        List<ViewHolder> viewHolderList = new ArrayList<>();
        //地址操作接口的路径，用于设置默认地址和删除地址
        private final String ADDRESS_SEARCH = "account/address/operation";
        /**
         * Request code that the row click handlers pass to ChangeAndAddReceipt; it is set from the
         * constructor argument.
         */
        private final int ADDRESS_CHANGE_CODE;

        public MyReceiveAddressAdapter(Activity context, List<Mine_ReceiveAddress> lists,int REQUEST_CODE){
            this.context = context;
            ADDRESS_CHANGE_CODE = REQUEST_CODE;
        }

        //绑定ViewHolder，设置各数据所显示的内容
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            //获取集合中指定位置保存的各地址信息
            final Mine_ReceiveAddress address = list.get(position);
            //defaults为0时显示为默认地址，否则显示“设为默认”及未选中的图标
            if (list.get(position).getDefaults() == 0){
                holder.receiveaddress_setDefault.setImageResource(R.mipmap.xuanzhong);
                holder.receiveaddress_TV.setText("默认地址");
            }else {
                holder.receiveaddress_setDefault.setImageResource(R.mipmap.weixuanzhong);
                holder.receiveaddress_TV.setText("设为默认");
            }
            //获取RecyclerView当前holder显示的收货地址信息
            holder.address_address.setText(address.getDetails());
            //获取RecyclerView当前holder显示的收货人姓名信息
            holder.address_name.setText(address.getAddressee());
            //获取RecyclerView当前holder显示的收货人电话信息
            holder.address_telephone.setText(address.getTel());
            //设置holder点击收货地址区域的事件监听
            holder.receiverAddress_adapter_RL01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a stale position, because a refresh may have cleared the list
                    // after this row was bound.
                    if (list.size() > position){
                        ChangeAndAddReceipt.startLocalActivity(context,"change",ADDRESS_CHANGE_CODE,list.get(position));
                    }
                }
            });

            //点击设为默认，将该地址设为默认地址
            holder.receiveaddress_RL01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row's marker is reset before the request is sent; the correct marker
                    // returns only when the list is reloaded after a code-0 reply.
                    setDefault();
                    progressDialog.show();
                    Boolean flag = BasicMessages.toRequestBackGround(context);
                    if (flag){
                        // The request body is built on a worker thread; the reply comes back in
                        // the OkHttp callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //获取用户访问服务器所用的路径realPath
                                    String realPath = "https://www.service.example/api/tiptop/v1/" + ADDRESS_SEARCH;
                                    //获取本地存储的表示用户身份的Bearer Token值,调用LocalMessages中的getAuthorization获取Token信息
                                    String authorization = LocalMessages.getAuthorization(context);
                                    //收货地址设置请求参数
                                    JSONObject request = new JSONObject();
                                    JSONObject sonJSON = new JSONObject();
                                    // Uses the address object captured when the row was bound, so
                                    // the id belongs to the row as it looked at bind time.
                                    int id = address.getId();
                                    sonJSON.put("id", id);
                                    // Sends default 0, the same value onBindViewHolder treats as
                                    // "this is the default address".
                                    sonJSON.put("default", 0);
                                    request.put("opr", "modify");
                                    request.put("data", sonJSON);

                                    //执行访问服务器的操作
                                    BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                        //访问无反应：连接服务器失败，隐藏进度对话框
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            //若连接服务器失败，则调用主线程弹出提示Toast并隐藏进度对话框
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //弹出连接服务器失败的提示Toast
                                                    Toast.makeText(ReceiveAddressActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                                                    if (progressDialog.isShowing()){
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            });
                                        }

                                        //访问成功获取相关信息
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            //访问成功，隐藏进度对话框
                                            if (progressDialog.isShowing()){
                                                progressDialog.dismiss();
                                            }
                                            //获取返回的字符串数据
                                            String responseStr = response.body().string();
                                            //将Message.what设为DEFAULT_WHAT，返回的字符串数据responseStr传递至handler中，调用handler.sendMessage方法，将数据传递至handler中
                                            Message msg = new Message();
                                            // Marks the message as a default-address reply so
                                            // handleMessage takes the DEFAULT_WHAT branch.
                                            msg.what = DEFAULT_WHAT;
                                            msg.obj = responseStr;
                                            handler.sendMessage(msg);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }else {
                        //隐藏进度对话框
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                }
            });

            // Wires the edit-by-header and delete actions on every bind, replacing the listeners
            // from the row's previous binding.
            if (list != null && list.size() != 0){
                //获取顶部地址文字说明的监听，跳转至更改地址页面
                holder.receiveaddress_RL04.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //根据用户点击索引位置的holder，调取对应的地址，跳转至更改地址页面
                        ChangeAndAddReceipt.startLocalActivity(context,"change",ADDRESS_CHANGE_CODE,list.get(position));
                    }
                });

                //设置holder点击删除按钮的事件监听，进行删除操作
                holder.receiveaddress_RL02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //弹窗确认删除操作
                        new AlertDialog.Builder(context)
                                .setTitle("删除")
                                .setMessage("确定删除该收货地址吗？")
                                .setCancelable(true)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //当确定取消后不执行操作
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog is shown before the network check, so the
                                        // no-network branch below has to hide it again.
                                        progressDialog.show();
                                        Boolean flag = BasicMessages.toRequestBackGround(context);
                                        if (flag) {
                                            // No worker thread is started here: the request body
                                            // is built and handed to postSendRequestByOkHttp from
                                            // the dialog's click handler on the main thread.
                                            try {
                                                //获取用户访问服务器所用的路径realPath
                                                String realPath = "https://www.service.example/api/tiptop/v1/" + ADDRESS_SEARCH;
                                                //获取本地存储的表示用户身份的Bearer Token值,调用LocalMessages中的getAuthorization获取Token信息
                                                String authorization = LocalMessages.getAuthorization(context);
                                                //根据用户点击的itemId的对应数据条目,获取用户想删除的收货地址的id值
                                                int id = list.get(position).getId();
                                                //删除地址请求参数request的封装
                                                JSONObject request = new JSONObject();
                                                JSONObject sonJSON = new JSONObject();
                                                sonJSON.put("id", id);
                                                request.put("opr", "delete");
                                                request.put("data", sonJSON);
                                                //执行访问服务器的操作
                                                BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                                    //访问无反应：连接服务器失败，隐藏进度对话框
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        //若连接服务器失败，则调用主线程弹出提示Toast并隐藏进度对话框
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                //弹出连接服务器失败的提示Toast
                                                                Toast.makeText(ReceiveAddressActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                                if (progressDialog.isShowing()) {
                                                                    progressDialog.dismiss();
                                                                }
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {
                                                        //访问成功，隐藏进度对话框
                                                        if (progressDialog.isShowing()){
                                                            progressDialog.dismiss();
                                                        }
                                                        //获取返回的字符串数据
                                                        String responseStr = response.body().string();
                                                        //将Message.what设为DELETE_WHAT，返回的字符串数据responseStr传递至handler中，调用handler.sendMessage方法，将数据传递至handler中
                                                        Message msg = new Message();
                                                        // Marks the message as a delete reply so
                                                        // handleMessage takes the DELETE_WHAT branch.
                                                        msg.what = DELETE_WHAT;
                                                        msg.obj = responseStr;
                                                        handler.sendMessage(msg);
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (progressDialog.isShowing()) {
                                            //无网络时隐藏进度对话框
                                            progressDialog.dismiss();
                                        }
                                    }
                                })
                                .show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count always follows the shared list, so every change to the list must be
            // followed by notifyDataSetChanged.
            return list.size();
        }

        //根据自定义的ViewHolder类型及布局，创造相应的ViewHolder对象
        @Override
        public MyReceiveAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiveaddress_adapter, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // Holders are added here and never removed, so viewHolderList holds every row view the
            // RecyclerView has created.
            viewHolderList.add(holder);
            return holder;
        }
        /**
         * 将所有已创建holder的标签重置为“设为默认”，并将小圆圈设为未选中的图标
         */
        public void setDefault() {
            // Only changes the row views, not the data in list; a later rebind redraws a row from
            // its stored defaults value.
            for (int i = 0; i < viewHolderList.size(); i++) {
                viewHolderList.get(i).receiveaddress_setDefault.setImageResource(R.mipmap.weixuanzhong);
                viewHolderList.get(i).receiveaddress_TV.setText("设为默认");
            }
        }

        /**
         * Holds the views of one row layout, looked up once when the holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            //各地址控件id的声明
            RelativeLayout receiverAddress_adapter_RL01;
            TextView address_address;
            TextView address_name;
            TextView address_telephone;
            RelativeLayout receiveaddress_RL01;
            RelativeLayout receiveaddress_RL02;
            ImageView receiveaddress_setDefault;
            TextView receiveaddress_TV;
            RelativeLayout receiveaddress_RL04;

            /**
             * 创建ViewHolder传入的参数为用户所创建的ViewHolder对应的布局View参数
             * 用于获取该View中各控件对象
             */
            public ViewHolder(View view){
                super(view);
                // RL01 in the row's address area opens the edit screen, RL01 in the default area
                // sets the default, RL02 deletes, and RL04 also opens the edit screen.
                receiverAddress_adapter_RL01 = view.findViewById(R.id.receiverAddress_adapter_RL01);
                address_address = view.findViewById(R.id.address_address);
                address_name = view.findViewById(R.id.address_name);
                address_telephone = view.findViewById(R.id.address_telephone);
                receiveaddress_RL01 = view.findViewById(R.id.receiveaddress_RL01);
                receiveaddress_RL02 = view.findViewById(R.id.receiveaddress_RL02);
                receiveaddress_RL04 = view.findViewById(R.id.receiveaddress_RL04);
                receiveaddress_setDefault = view.findViewById(R.id.receiveaddress_setDefault);
                receiveaddress_TV = view.findViewById(R.id.receiveaddress_TV);
            }
        }
    }
}
