/*
 * Shows a paged, pull-to-refresh list of notices requested with message_type 3, and opens a notice
 * when its row is tapped. getMessages works out the next page number from how many rows are
 * already held and posts the request from a new thread. The raw reply goes to handler, which runs
 * on the main thread, parses it, appends rows to list and decides whether load-more stays on.
 * MyDiscountAdapter reads the activity's list field directly, so each change to list is followed
 * by a notify call on the main thread. onDestroy clears the handler's queue, so replies already
 * queued are dropped.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.selmerix.tiptop.bean.Mine_message_Discount;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.NoticeActivity;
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
 * 优惠信息
 */
public class TipTopDiscountActivity extends BaseActivity {
    private View view;
    private PullLoadMoreRecyclerView tiptopDiscount_RV;
/**
 * Path appended to the base URL in getMessages; the same path serves other notice screens, told
 * apart by the message_type sent in cond.
 */
private final String SHORTAPI="app/notice/list";
    /**
     * Rows shown by the adapter, in server order across pages; its size also sets the next page
     * number and whether load-more stays on.
     */
    private ArrayList<Mine_message_Discount> list = new ArrayList<>();
    /**
     * Page size, sent as limit and used as the divisor both in the page number and in detecting
     * the last page.
     */
    private final int COUNTS=10;
    private final int REQUEST_WHAT=0;
    /**
     * The adapter keeps no list of its own and reads the list field on every call, so it still
     * shows the list assigned later in onCreate.
     */
    private MyDiscountAdapter adapter=new MyDiscountAdapter(this,list);
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every queued reply message, so none is parsed into the views of a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = LayoutInflater.from(this).inflate(R.layout.activity_tiptopdiscount, null);
        setContentView(view);
        //沉浸式状态栏
        BasicMessages.setToolStatusBarColor(TipTopDiscountActivity.this, view, R.color.white);
        //MIUI系统状态栏的字体颜色改变为黑色（默认为白色）
        BasicMessages.MIUISetStatusBarLightMode(TipTopDiscountActivity.this, true);
        //FLY系统状态栏的字体颜色改变为黑色（默认为白色）
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);

        //让ToolBar控件充当活动标题
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        ActionBar supportActionBar = getSupportActionBar();
        // The Up arrow shown here is delivered as android.R.id.home to onOptionsItemSelected,
        // which finishes the screen.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        tiptopDiscount_RV = findViewById(R.id.tiptopDiscount_RV);
        list = new ArrayList<>();
        tiptopDiscount_RV.setLinearLayout();//构建垂直线性布局
        tiptopDiscount_RV.setAdapter(adapter);
        // Refresh empties list first, so the request it sends asks for page 1.
        tiptopDiscount_RV.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                list.clear();
                adapter.notifyDataSetChanged();
                getMessages();
                // Ends the refresh indicator at once rather than on reply; handleMessage ends it
                // again when the reply arrives.
                tiptopDiscount_RV.setPullLoadMoreCompleted();
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the page after the rows already held; the rows are appended
                // when the reply is handled.
                getMessages();
            }
        });

         // First load: list is empty here, so page 1 is requested.
         getMessages();
    }


    /**
     * Sends a request only when BasicMessages.toRequestBackGround returns true; otherwise nothing
     * is sent and no callback runs. Each call starts its own thread, so two quick calls can both
     * be in flight for the same page.
     */
    public void getMessages(){
        Boolean flag = BasicMessages.toRequestBackGround(TipTopDiscountActivity.this);
        if (flag) {
            new Thread(new Runnable() {
                //子线程中
                @Override
                public void run() {


                    //在这里进行http请求.网络请求等操作
                    try {
                        int page;
                        String authorization = LocalMessages.getAuthorization(TipTopDiscountActivity.this);
                        JSONObject request = new JSONObject();
                        JSONObject sonJSON = new JSONObject();
                        sonJSON.put("title","");//公告标题
                        sonJSON.put("message_type",3);//消息类型
                        request.put("limit", COUNTS);
                        // Page number from rows held: 0 rows gives 1, 10 rows give (9/10)+2 = 2,
                        // 20 rows give (19/10)+2 = 3.
                        if(list.size()==0){page=1;}else{ page=(list.size()-1)/COUNTS+2;}
                        request.put("page",page);
                        request.put("cond",sonJSON);
                        // Posts {limit, page, cond:{title:"", message_type:3}} with the stored
                        // authorization.
                        BasicMessages.postSendRequestByOkHttp("https://shop.example/api/tiptop/v1/"+SHORTAPI, authorization, request, new Callback() {

                            // A failed request adds nothing, and the list stays as it was; the
                            // user is told and the pull or load-more is ended.
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(TipTopDiscountActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                        tiptopDiscount_RV.setPullLoadMoreCompleted();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                //得到服务器返回的具体内容
                                String responseStr=response.body().string();
                                //移动到主线程
                                Message msg=new Message();
                                msg.what=REQUEST_WHAT;
                                // arg1 carries the requested page, so the handler can tell a
                                // first-page reply from a later one.
                                msg.arg1=page;
                                msg.obj=responseStr;
                                // handler is built during activity construction on the main
                                // thread, so handleMessage runs there and may touch list and
                                // views.
                                handler.sendMessage(msg);
                            }
                        });

                    } catch (JSONException e) {
                        // If building the request body fails, no request is sent.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ends the indicator before parsing, so a reply that fails to parse still stops it.
            tiptopDiscount_RV.setPullLoadMoreCompleted();
            try {
                String responseStr=(String) msg.obj;
                // The reply must have code and msg; if either is missing, parsing jumps to the
                // catch and the list stays as it was.
                JSONObject responseJSON=new JSONObject(responseStr);
                int code=responseJSON.getInt("code");
                String message=responseJSON.getString("msg");
                switch (msg.what) {
                    case REQUEST_WHAT:
                        Log.e("123", "handleMessage: + 消息"+responseStr );

                        // Code 403 shows the server's msg and passes the screen to
                        // BasicMessages.LoginError; no rows are read.
                        if (403==code){
                            Toast.makeText(TipTopDiscountActivity.this, message, Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(TipTopDiscountActivity.this);
                        }else if (code==0){
                            JSONArray data=responseJSON.getJSONArray("data");
                            // A page-1 reply replaces the rows, so two refreshes sent before
                            // either reply arrived do not list them twice.
                            if(msg.arg1==1){list.clear();adapter.notifyDataSetChanged();}
                            for(int i=0;i<data.length();i++){
                                JSONObject jsonData=data.getJSONObject(i);
                                Mine_message_Discount discount=new Mine_message_Discount();
                                discount.setId(jsonData.getInt("id"));
                                discount.setCreate_time(jsonData.getString("create_time"));
                                discount.setText(jsonData.getString("title"));
                                discount.setImg(jsonData.getString("pic"));
                                list.add(discount);
                                // Notifies once per added row, so a full page of 10 rows gives 10
                                // notifications.
                                adapter.notifyDataSetChanged();
                            }
                            // A size that is not a multiple of COUNTS means the last page came
                            // back short: 17 rows turn load-more off, 20 rows keep it on. An empty
                            // first page leaves 0 rows, which counts as a multiple.
                            if(list.size()%COUNTS!=0){
                                tiptopDiscount_RV.setPushRefreshEnable(false);
                            }else{tiptopDiscount_RV.setPushRefreshEnable(true);}
                        }

                        break;

                    default:
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };
    /**
     * Renders the activity's list field: item count, text, time and image all come from it.
     */
    class MyDiscountAdapter extends RecyclerView.Adapter<MyDiscountAdapter.ViewHolder> {
           Context context;
        public MyDiscountAdapter(Context context, List<Mine_message_Discount> lists){
            this.context = context;
        }
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiptop_discount,parent,false);
            final ViewHolder holder=new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder( ViewHolder holder,final int position) {
            Mine_message_Discount discount  = list.get(position);
            Log.e("123", "onBindViewHolder: "+discount);
            holder.discount_tv.setText(discount.getText());
            holder.discount_time.setText(discount.getCreate_time());
            // The pic value is taken as a path under the site root and prefixed with the host
            // before Glide loads it.
            String realIMGPath="https://shop.example/"+list.get(position).getImg();
            Glide.with(context)
                    .load(realIMGPath)
                    .into(holder.discount_Img);

            if (list != null && list.size() != 0) {
                // The listener keeps the position bound here and reads that row from list when
                // clicked, passing its title and id to NoticeActivity.
                holder.click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击跳转
                        NoticeActivity.startCurrentActivity(context, list.get(position).getText(),list.get(position).getId());

                    }
                });
            }

        }
        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView discount_Img;
            TextView discount_tv;
            TextView discount_time;
            LinearLayout click;
            public ViewHolder(View view){
                super(view);
                discount_Img=view.findViewById(R.id.discount_Img);
                discount_tv=view.findViewById(R.id.discount_tv);
                discount_time=view.findViewById(R.id.discount_time);
                click = view.findViewById(R.id.click);

            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen; other items are left to the superclass, whose result is
        // returned.
        boolean flag=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                flag=super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }
}
