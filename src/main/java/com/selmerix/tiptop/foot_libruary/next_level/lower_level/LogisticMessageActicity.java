/*
 * Shows the shipping details of one order. The start method packs a Logistics object into the
 * intent, and onCreate reads it back to fill the header views. getMessage then posts the object's
 * logistics code and number to the waybill list endpoint on a worker thread. The OkHttp reply
 * string goes through the handler to the UI thread, which rebuilds the shared lists field from the
 * reply's Traces array in reverse order. MyAdapter renders those rows, giving row 0 its own block,
 * and pull-to-refresh clears the rows and repeats the request.
 */
package com.selmerix.tiptop.foot_libruary.next_level.lower_level;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Logistics;
import com.selmerix.tiptop.bean.LogisticsMessage;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.JustifyTextView;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticMessageActicity extends BaseActivity {
    private View view;
    private ProgressDialog progressDialog;
    private ImageView logistics_image;
    private TextView logistics_title;
    private TextView logistics_number;
    private TextView logistics_odd_number;
    private TextView logistics_from;
    private PullLoadMoreRecyclerView logistics_PMRV;
    /**
     * Row data shared by the handler, which fills it, and MyAdapter, which reads this field
     * directly at bind time.
     */
    private ArrayList<LogisticsMessage> lists = new ArrayList<>();
    private MyAdapter adapter = new MyAdapter(lists);
    /**
     * startCurrentActivity and getStart both use this key, so they must stay equal or the extra
     * comes back null.
     */
    private static final String PARCELABLE_KEY = "LOGISTICS";
    /**
     * Set once in onCreate from getStart. getMessage and its worker thread read it, and when it is
     * null getMessage finishes the activity instead of sending a request.
     */
    private Logistics logistics = null;
    //启动当前活动
    public static void startCurrentActivity(Context context, Logistics logistics){
        Bundle bundle = new Bundle();
        // Logistics must be Parcelable for this call, and getStart reads it back with
        // getParcelable under the same key.
        bundle.putParcelable(PARCELABLE_KEY, logistics);
        Intent intent = new Intent(context, LogisticMessageActicity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_logistic_message_acticity, null);
        setContentView(view);
        //设置状态栏颜色
        BasicMessages.setToolStatusBarColor(this, view, R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this, true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);
        //初始化Toolbar
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        //添加返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        logistics_image = findViewById(R.id.logistics_image);
        logistics_title = findViewById(R.id.logistics_title);
        logistics_number = findViewById(R.id.logistics_number);
        logistics_odd_number = findViewById(R.id.logistics_odd_number);
        logistics_from = findViewById(R.id.logistics_from);

        logistics_PMRV = findViewById(R.id.logistics_PMRV);
        // Vertical list; the adapter is attached before any data arrives, so it starts with zero
        // rows.
        logistics_PMRV.setLinearLayout();
        logistics_PMRV.setAdapter(adapter);
        logistics_PMRV.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Empties the rows before resending, so the list stays blank until handleMessage
                // refills it. setPullLoadMoreCompleted runs right away because getMessage returns
                // as soon as its thread starts, not when the reply lands.
                lists.clear();
                adapter.notifyDataSetChanged();
                getMessage();
                logistics_PMRV.setPullLoadMoreCompleted();
            }

            @Override
            public void onLoadMore() {
                // One reply carries the whole trace, so a load-more pull just keeps pull-up
                // disabled.
                logistics_PMRV.setPushRefreshEnable(false);
            }
        });
        // Pull-up is off from the start, which leaves pull-down refresh as the only gesture that
        // resends the request.
        logistics_PMRV.setPushRefreshEnable(false);
        //显示进度条
        progressDialog = BasicMessages.getProgressDialog(this,null,null);
        //获取初始信息
        logistics = getStart();
        // Shown before any request. It is closed by either OkHttp callback, or by the offline
        // branch in getMessage when no request is sent.
        progressDialog.show();
        if(logistics != null)
        {
            // The avatar value is appended to the site base to form the image URL passed to Glide.
            String imgPath = "https://www.shop.example/"+logistics.getAvatar();
            int type = logistics.getOrder_status();
            // Only statuses 0 to 4 get a label. Any other value leaves the title text that the
            // layout set.
            if(0 == type) {logistics_title.setText("待发货");
            }else if(1 == type) {logistics_title.setText("已发货");
            }else if(2 == type) {logistics_title.setText("已收货");
            }else if(3 == type) {logistics_title.setText("已拒收");
            }else if(4 == type) {logistics_title.setText("订单关闭");
            }
            logistics_number.setText(logistics.getOrder_num());
            // The literal text "null" and the empty string both show the placeholder. For example,
            // a tracking number of "null" displays the placeholder rather than the word null.
            if("null".equals(logistics.getOrder_logistics_num()) || "".equals(logistics.getOrder_logistics_num())){
                logistics_odd_number.setText("暂无数据");
            }else {
                logistics_odd_number.setText(logistics.getOrder_logistics_num());
            }
            Glide.with(this).load(imgPath).into(logistics_image);
            if("null".equals(logistics.getOrder_logistics_company()) || "".equals(logistics.getOrder_logistics_company())){
                logistics_from.setText("暂无数据");
            }else {
                logistics_from.setText(logistics.getOrder_logistics_company());
            }
        }
        //获取物流信息
        getMessage();
    }
    //获取传送过来的物流信息
    public Logistics getStart() {
        // With no extras, finish() is called but this still returns null and onCreate keeps
        // running. onCreate then skips the header, and getMessage calls finish again.
        Logistics logistics = null;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            finish();
        else
            logistics = bundle.getParcelable(PARCELABLE_KEY);
        return logistics;
    }
    private final String SHORT_API = "waybill/list";
    /**
     * Tags the posted Message so the switch in handleMessage knows which endpoint the reply came
     * from.
     */
    private final int API_WHAT = 0x0;
    //加载物流信息
    public void getMessage(){
        if(null == logistics)
            finish();
        else{
            // When this check fails, no thread is started and the rows stay as they were; after a
            // refresh that means an empty list.
            boolean flag = BasicMessages.toRequestBackGround(this);
            if(flag){
                // Reading the authorization and building the body both happen on this plain
                // thread, off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String authorization = LocalMessages.getAuthorization(LogisticMessageActicity.this);
                            String realPath = "https://www.shop.example/api/tiptop/v1/" + SHORT_API;
                            JSONObject request = new JSONObject();
                            // The body carries only the carrier code and tracking number from the
                            // Logistics object passed in the intent.
                            request.put("order_logistics_code", logistics.getOrder_logistics_code());
                            request.put("order_logistics_num", logistics.getOrder_logistics_num());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            // onFailure only closes the dialog, so a failed request leaves the
                            // list unchanged and shows no message.
                            BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                                    // The body is read whatever the HTTP status is. A non-JSON
                                    // body makes handleMessage throw JSONException, which is
                                    // caught and printed, leaving the rows unchanged.
                                    String responStr = response.body().string();
                                    Message msg = new Message();
                                    msg.what = API_WHAT;
                                    msg.obj = responStr;
                                    handler.sendMessage(msg);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }else if (progressDialog.isShowing()) {
                // Offline no request is sent, so nothing else would close the dialog from onCreate.
                progressDialog.dismiss();
            }
        }
    }
    //处理加载物流的的信息
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // This Handler is created while the activity object is constructed on the main thread,
            // so handleMessage runs there and may update views and the adapter.
            super.handleMessage(msg);
            try {
                String responStr = (String)msg.obj;
                JSONObject response = new JSONObject(responStr);
                // Code 403 triggers the login-error flow and code 0 is parsed. Any other code is
                // dropped silently, as is a reply that lacks code or msg, because getInt and
                // getString throw.
                int code = response.getInt("code");
                response.getString("msg");
                if(403 == code){ BasicMessages.LoginError(LogisticMessageActicity.this);}
                else if(0 == code) {
                    //data    object    否    否    返回的物流数据
                    switch (msg.what) {
                        case API_WHAT:
                            // Needs data.Traces; a missing data object or Traces array throws and
                            // is dropped before the list is cleared.
                            JSONArray traces = response.getJSONObject("data").getJSONArray("Traces");
                            // Each reply holds the whole trace, so it replaces the rows of any
                            // earlier reply.
                            lists.clear();
                            adapter.notifyDataSetChanged();
                            // An empty array shows a toast and leaves the list empty, because the
                            // loop below does not run.
                            if (traces.length() == 0)
                                Toast.makeText(LogisticMessageActicity.this,"暂无物流信息，请稍后再试...",Toast.LENGTH_LONG).show();
                            // Walks the array from its end, so the last element becomes row 0. For
                            // example, traces [a, b, c] give lists [c, b, a], and c is drawn in
                            // the top block.
                            for(int i = traces.length()-1; i >= 0; i--){
                                JSONObject trace = traces.getJSONObject(i);
                                LogisticsMessage logisticsMessage = new LogisticsMessage();
//                                AcceptStation    string    否    否    物流轨迹信息描述
//                                AcceptTime    string    否    否    物流轨迹发生时间
                                logisticsMessage.setAcceptTime(trace.getString("AcceptTime"));
                                logisticsMessage.setAcceptStation(trace.getString("AcceptStation"));
                                lists.add(logisticsMessage);
                                // The adapter is notified after every added row, so the list grows
                                // one row at a time while the loop runs.
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate, and it simply closes the activity.
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }
    //适配器
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * The argument is not stored; the adapter binds from the activity's lists field, so
         * clearing or filling that field is what changes the rows.
         */
        public MyAdapter(ArrayList<LogisticsMessage> lists) {
        }
        public class ViewHolder extends RecyclerView.ViewHolder{
            LinearLayout last_LL;
            JustifyTextView pass_texttitle;
            JustifyTextView pass_textmessage;
            LinearLayout normal_LL;
            JustifyTextView pass_textbacktitle;
            JustifyTextView pass_textbackmessage;
            public ViewHolder(View view) {
                super(view);
                last_LL = view.findViewById(R.id.last_LL);
                pass_texttitle = view.findViewById(R.id.pass_texttitle);
                pass_textmessage = view.findViewById(R.id.pass_textmessage);
                normal_LL = view.findViewById(R.id.normal_LL);
                pass_textbacktitle = view.findViewById(R.id.pass_textbacktitle);
                pass_textbackmessage = view.findViewById(R.id.pass_textbackmessage);
            }
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and false gives the row its layout params without
            // attaching it twice.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistic_message_pass, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Row 0 uses the last_LL block and every other row uses normal_LL. Both visibilities
            // are set on each bind because recycled holders keep whatever the previous row set.
            if(0 == position){
                holder.last_LL.setVisibility(View.VISIBLE);
                holder.normal_LL.setVisibility(View.GONE);
                // Both fields are trimmed, so a null station or time from the bean would throw
                // here.
                holder.pass_texttitle.setText(lists.get(position).getAcceptStation().trim());
                holder.pass_textmessage.setText(lists.get(position).getAcceptTime().trim());
            }else{
                holder.last_LL.setVisibility(View.GONE);
                holder.normal_LL.setVisibility(View.VISIBLE);
                holder.pass_textbacktitle.setText(lists.get(position).getAcceptStation().trim());
                holder.pass_textbackmessage.setText(lists.get(position).getAcceptTime().trim());
            }
        }
        @Override
        public int getItemCount() {
            // Tracks the shared lists field, so it is zero after a refresh clears the rows and
            // before the reply arrives.
            return lists.size();
        }
    }
}
