/*
 * Shows paged balance records in a pull-to-refresh list, filtered by a record type chosen in a
 * bottom dialog: 2 shows all records, while 0 and 1 are the two narrower filters. Each load
 * derives the page number from how many records lists holds. It posts the filter and page from a
 * worker thread and hands the reply text, with that page and type, to handler on the UI thread.
 * The handler appends parsed records only if the list still matches the request, and it turns
 * load-more off when the last page came back short. Refreshing or changing the filter clears lists
 * first, so loading restarts at page 1.
 */
package com.selmerix.tiptop.foot_libruary.next_level;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.DelayRecord;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现推忠信息滚动加载的UI控件注意点
 * 1、先设置mpulltorefreshLoadmorerecyclerview的linearlayout
 * 2、再设置适配器，给mpulltorefreshLoadmorerecyclerview
 * 3、设置下拉刷新的字样、是否进行加载更多
 * 4、重写滚动加载，刷新实现
 */

public class PutoffMessage extends BaseActivity implements View.OnClickListener{

    private View view;
    private TextView putOff_screen;//筛选
    private PullLoadMoreRecyclerView putOff_PLMV;//加载控件
    private View view_screen;
    private Dialog dialog;

    private ProgressDialog progressDialog;
    private TextView putOff_all,putOff_add,putOff_reduce;
    private LinearLayout putOff_cancel;

    /**
     * Path appended to the service base address when the request is posted.
     */
    private final String SHORT_API = "app/balance/list";
    /**
     * Page size: it is sent as limit and is also used to compute the next page and to tell when
     * the last page was short.
     */
    private final int COUNTS = 10;
    private final int BACKGROUND_WHAT = 0;//从发送数据过来的消息

    ArrayList<DelayRecord> lists = new ArrayList<>();//数据源
    /**
     * The adapter reads the activity's lists field itself, so any clear or append here shows once
     * notify is called.
     */
    private MyAdapter adapter = new MyAdapter(lists);

    /**
     * Sent as the type condition of each request and compared with arg2 of every reply; 0 and 1
     * are the add and reduce filters.
     */
    private int record_type = 2;//表示当前进行筛选的类型,默认显示全部


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.activity_putoff_message, null);
        setContentView(view);

        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(this.getWindow(),true);
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Shown on filter changes and closed by the request callback or, when offline, by
        // getMessagesFromBackGround.
        progressDialog = BasicMessages.getProgressDialog(this,null,null);

        putOff_screen = findViewById(R.id.putOff_screen);
        putOff_PLMV= findViewById(R.id.putOff_PLMV);

        putOff_screen.setOnClickListener(this);

        putOff_PLMV.setLinearLayout();//设置的是垂直布局样式RecycleView
        putOff_PLMV.setAdapter(adapter);//设置适配器
        putOff_PLMV.setFooterViewText("loading");//设置拉动时描述语言
        putOff_PLMV.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {

                // Clearing first makes the next request ask for page 1, and it makes any reply
                // still in flight fail the page check in handler.
                lists.clear();
                adapter.notifyDataSetChanged();
                getMessagesFromBackGround(record_type);
                // This is called right away, so the refresh indicator stops before the reply
                // arrives; handler calls it again when the reply lands.
                putOff_PLMV.setPullLoadMoreCompleted();//设置刷新完毕

            }
            @Override
            public void onLoadMore() {
                // The requested page follows from the current size; for example, 10 records
                // request page 2.
                getMessagesFromBackGround(record_type);
            }
        });

        // First load, with the default filter showing all records from page 1.
        getMessagesFromBackGround(record_type);
    }

    /**
     * The handler is created along with the activity, so messages are handled on the main thread,
     * where lists and the adapter may be changed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply sent before the list was cleared (another filter, or a page the list no
            // longer follows) is dropped.
            if (msg.arg2 != record_type || msg.arg1 != (lists.size() == 0 ? 1 : (lists.size() - 1) / COUNTS + 2)) return;
            // For example, a page 2 request sent with 10 records passes when lists still holds 10,
            // since (10 - 1) / 10 + 2 = 2. After a clear, the expected page is 1 and the reply is
            // ignored.
            try {
                String responseStr = (String) msg.obj;
                JSONObject response = new JSONObject(responseStr);//获取服务器返回的json数据
                int code = response.getInt("code");
                String message = response.getString("msg");
                // Stops the refresh or load-more indicator for any code, before the reply is acted
                // on.
                putOff_PLMV.setPullLoadMoreCompleted();
                // Code 403 shows the server message and hands off to the login-error helper; codes
                // other than 0 and 403 add nothing.
                if (403 == code){
                    Toast.makeText(PutoffMessage.this, message, Toast.LENGTH_SHORT).show();
                    BasicMessages.LoginError(PutoffMessage.this);
                }else if( 0 == code){
                    JSONArray data = response.getJSONArray("data");
                    // A missing field throws JSONException. Records already added from this page
                    // stay in place, and the load-more update below is skipped.
                    for (int i = 0; i < data.length(); i++){
                        JSONObject jsonRecord = data.getJSONObject(i);
                        DelayRecord record = new DelayRecord();
                        record.setTime(jsonRecord.getString("record_time"));//设置记录发生时间
                        record.setBeanNum(jsonRecord.getInt("bean_num"));//设置记录中推忠信息数目

                        record.setRecord_type(jsonRecord.getInt("record_type"));//记录每位推忠信息的类型
                        lists.add(record);//添加到记录中推忠信息集合当中
                        adapter.notifyDataSetChanged();
                    }

                    // A short final page leaves a remainder: 10 + 7 = 17 gives 7 and stops
                    // load-more. A full 20 gives 0 and keeps it on, as does an empty list.
                    if (0 != (lists.size() % COUNTS)){
                        putOff_PLMV.setPushRefreshEnable(false);//不在进行加载更多
                    }else{
                        putOff_PLMV.setPushRefreshEnable(true);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.putOff_screen:
                // A new dialog and new button views are built on each open, so the button fields
                // always point at the latest dialog.
                dialog = new Dialog(this, R.style.dialog);
                view_screen = LayoutInflater.from(this).inflate(R.layout.item_putoff_screen, null);
                dialog.setContentView(view_screen);

                dialog.setCancelable(true);//可以通过后退取消
                //获得dialog的窗口
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);//设置dialog在底部表现出来
                window.setWindowAnimations(R.style.BottomDialog_Animation);//设置dialog从底部弹出的动画效果

                putOff_all = view_screen.findViewById(R.id.putOff_all);
                putOff_add = view_screen.findViewById(R.id.putOff_add);
                putOff_reduce = view_screen.findViewById(R.id.putOff_reduce);
                putOff_cancel = view_screen.findViewById(R.id.putOff_cancel);

                // Reset all three filter buttons, then mark the button of the filter in use.
                setScreenWidgetColor();
                // record_type 0 maps to the add button and 1 to reduce; any other value, including
                // the default 2, maps to all.
                TextView chosen = record_type == 0 ? putOff_add : record_type == 1 ? putOff_reduce : putOff_all;
                chosen.setBackgroundResource(R.drawable.shape_screen_orange);
                if (Build.VERSION.SDK_INT >= 23){
                    chosen.setTextColor(getResources().getColor(R.color.white,null));
                }else{
                    chosen.setTextColor(getResources().getColor(R.color.white));
                }

                putOff_all.setOnClickListener(this);
                putOff_add.setOnClickListener(this);
                putOff_reduce.setOnClickListener(this);
                putOff_cancel.setOnClickListener(this);

                dialog.show();
                break;
            //点击全部的时候，这里进行置换
            case R.id.putOff_all:
                //首先改变屏幕控件的颜色背景
                setScreenWidgetColor();
                // These three cases are reachable only from the dialog buttons, so the button
                // fields and the dialog are already set.
                putOff_all.setBackgroundResource(R.drawable.shape_screen_orange);
                if (Build.VERSION.SDK_INT >= 23){
                    putOff_all.setTextColor(getResources().getColor(R.color.white,null));
                }else{
                    putOff_all.setTextColor(getResources().getColor(R.color.white));
                }

                //表示全部进行筛选
                lists.clear();//首先将之前的记录进行清除
                adapter.notifyDataSetChanged();//清除之后适配器进行通知，刷新UI

                record_type = 2;//表示无条件筛选显示全部进行置换文本
                // The spinner stays until the request callback or the offline branch closes it.
                progressDialog.show();
                dialog.dismiss();
                // lists is empty here, so this requests page 1 for the new filter.
                getMessagesFromBackGround(record_type);//发送请求为服务器

                break;
            case R.id.putOff_add:
                //首先改变屏幕控件的颜色背景
                setScreenWidgetColor();
                putOff_add.setBackgroundResource(R.drawable.shape_screen_orange);
                if (Build.VERSION.SDK_INT >= 23){
                    putOff_add.setTextColor(getResources().getColor(R.color.white,null));
                }else{
                    putOff_add.setTextColor(getResources().getColor(R.color.white));
                }

                // Same restart as the all filter, with type 0: clear the list, then request page
                // 1.
                lists.clear();
                adapter.notifyDataSetChanged();

                record_type = 0;//表示为获取充值信息记录
                progressDialog.show();
                dialog.dismiss();
                getMessagesFromBackGround(record_type);
                break;
            case R.id.putOff_reduce:
                //首先改变屏幕控件的颜色背景
                setScreenWidgetColor();
                putOff_reduce.setBackgroundResource(R.drawable.shape_screen_orange);
                if (Build.VERSION.SDK_INT >= 23){
                    putOff_reduce.setTextColor(getResources().getColor(R.color.white,null));
                }else{
                    putOff_reduce.setTextColor(getResources().getColor(R.color.white));
                }

                // Same restart, with type 1.
                lists.clear();
                adapter.notifyDataSetChanged();

                record_type = 1;//表示获取收入当中的消费记录
                progressDialog.show();
                dialog.dismiss();
                getMessagesFromBackGround(record_type);
                break;
            case R.id.putOff_cancel:
                //显示Dialog消失的方式
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
        }
    }
    /**
     * Resets the three filter buttons to the white background and default text colour. The fields
     * must come from an opened dialog; otherwise this throws NullPointerException.
     */
    public void setScreenWidgetColor(){
        putOff_all.setBackgroundResource(R.drawable.shape_screen_white);
        putOff_add.setBackgroundResource(R.drawable.shape_screen_white);
        putOff_reduce.setBackgroundResource(R.drawable.shape_screen_white);

        // getColor with a Theme exists from API 23; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= 23){
            putOff_all.setTextColor(getResources().getColor(R.color.text_87,null));
            putOff_add.setTextColor(getResources().getColor(R.color.text_87,null));
            putOff_reduce.setTextColor(getResources().getColor(R.color.text_87,null));
        }else{
            putOff_all.setTextColor(getResources().getColor(R.color.text_87));
            putOff_add.setTextColor(getResources().getColor(R.color.text_87));
            putOff_reduce.setTextColor(getResources().getColor(R.color.text_87));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    //通过查询获取推忠信息
    public void getMessagesFromBackGround(final int record_type){
        // When the helper returns false, no thread starts and no request is sent.
        boolean flag = BasicMessages.toRequestBackGround(this);
        if (flag) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        //根据当前数据源长度，正确计算加载时应使用第几页

                        String realPath = "https://www.shop-service.example/api/tiptop/v1/" + SHORT_API;
                        // Derived from the size when the thread runs: 0 gives 1, 10 gives (10 - 1)
                        // / 10 + 2 = 2, and 20 gives 3.
                        final int page;
                        if (0 == lists.size()) {
                            page = 1;
                        } else {
                            page = (lists.size() - 1) / COUNTS + 2;
                        }

                        String authorization = LocalMessages.getAuthorization(PutoffMessage.this);//本地获取到authorization
                        JSONObject request = new JSONObject();
                        JSONObject sonJSON = new JSONObject();
                        sonJSON.put("type", record_type);
                        request.put("cond", sonJSON);
                        request.put("limit", COUNTS);
                        // The body sent is {"cond": {"type": record_type}, "limit": 10, "page":
                        // page}.
                        request.put("page", page);

                        //通过okhttp请求到底层的数据来源
                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Both callbacks close the spinner, so it ends whether or not the
                                // server answered.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // The toast is shown through runOnUiThread, so it is made on the
                                // main thread whatever thread calls onFailure.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PutoffMessage.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // An OkHttp response body can be read only once, so its text is
                                // passed on as a String.
                                String responseStr = response.body().string();

                                Message msg = new Message();
                                msg.what = BACKGROUND_WHAT;
                                // page and record_type travel with the reply so that handler can
                                // check they still match the list.
                                msg.arg1 = page;
                                msg.arg2 = record_type;
                                msg.obj = responseStr;
                                handler.sendMessage(msg);//传输到主线程进行数据处理
                            }
                        });
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }).start();
        }else if (progressDialog.isShowing()) {
            // Offline no request is sent, so nothing else would close the dialog of a filter change.
            progressDialog.dismiss();
        }

    }


    /**
     * Builds each row from lists: the sign and title come from the record's type, and the time
     * comes from the record.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{

        public MyAdapter(ArrayList<DelayRecord> lists) {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_putoff,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            int record_type = lists.get(position).getRecord_type();//首先获取位置对应的推忠mes类型
            // Types 0, 3 and 4 show the bean count with a plus sign, and types 1 and 2 show it
            // with a minus; other types set no sign text.
            if (0 == record_type || 3 == record_type || 4 == record_type){
                holder.putoff_bean.setText("+" + lists.get(position).getBeanNum());
            }else if (1 == record_type || 2 == record_type){
                holder.putoff_bean.setText("-" + lists.get(position).getBeanNum());
            }

            holder.putoff_time.setText(lists.get(position).getTime());//设置交易时间

            // Each type from 0 to 4 has its own fixed title; other values leave the title unset.
            if (0 == record_type){
                holder.putOff_title.setText("在线充值");
            }else if (1 == record_type){
                holder.putOff_title.setText("订单消费");
            }else if (2 == record_type){
                holder.putOff_title.setText("兑换商品");
            }else if (3 == record_type){
                holder.putOff_title.setText("预付费");
            }else if (4 == record_type){
                holder.putOff_title.setText("活动赠送");
            }



        }

        @Override
        public int getItemCount() {
            return lists.size();
        }

        //调用ViewHolder布局文件为其中的控件进行赋值
        public class ViewHolder extends RecyclerView.ViewHolder{
            /**
             * Row views are looked up once per holder, so binding only sets text.
             */
            TextView putOff_title,putoff_bean,putoff_time;
            public ViewHolder(View itemView) {
                super(itemView);
                putOff_title = itemView.findViewById(R.id.putOff_title);
                putoff_bean = itemView.findViewById(R.id.putoff_bean);
                putoff_time = itemView.findViewById(R.id.putoff_time);
            }
        }
    }
}
