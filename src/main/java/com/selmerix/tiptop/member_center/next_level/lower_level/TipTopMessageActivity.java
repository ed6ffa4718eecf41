/*
 * Shows a paged, pull-to-refresh list of notices requested with message_type 1, each row giving
 * only its text and time. getMessages derives the next page number from how many rows are held and
 * posts the request from a new thread. The raw reply goes to handler on the main thread, which
 * appends parsed rows to lists and turns load-more off after a short page. MyAdapter reads the
 * activity's lists field directly, so it always shows the current rows. onDestroy clears the
 * handler's queue, so replies already queued are dropped.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Mine_Message_System;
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

public class TipTopMessageActivity extends BaseActivity {

    private View view;
    private PullLoadMoreRecyclerView tiptop_message_PLMRL;
    private final String SHORTAPI="app/notice/list";
    private final int COUNTS=10;
    private final int REQUEST_WHAT=0;
    /**
     * Rows shown by the adapter; its size sets the next page number and whether load-more stays
     * on.
     */
    private ArrayList<Mine_Message_System> lists=new ArrayList<Mine_Message_System>();
    /**
     * The adapter ignores its constructor argument and reads the lists field on every call.
     */
    private MyAdapter adapter=new MyAdapter(lists);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued reply messages so none is parsed after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.activity_tip_top_message, null);
        setContentView(view);
        //沉浸式状态栏
        BasicMessages.setToolStatusBarColor(TipTopMessageActivity.this, view, R.color.white);
        //MIUI系统状态栏的字体颜色改变为黑色（默认为白色）
        BasicMessages.MIUISetStatusBarLightMode(TipTopMessageActivity.this, true);
        //FLY系统状态栏的字体颜色改变为黑色（默认为白色）
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);

        //让ToolBar控件充当活动标题
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        ActionBar supportActionBar = getSupportActionBar();
        // The Up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // screen.
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        tiptop_message_PLMRL=findViewById(R.id.tiptop_message_PLMRL);
        tiptop_message_PLMRL.setLinearLayout();//构建垂直线性布局
        tiptop_message_PLMRL.setAdapter(adapter);

        tiptop_message_PLMRL.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {


                // Refresh empties lists first, so the request asks for page 1.
                lists.clear();
                adapter.notifyDataSetChanged();
                getMessages();
                // Ends the refresh indicator immediately; handleMessage ends it again on reply.
                tiptop_message_PLMRL.setPullLoadMoreCompleted();
            }

            @Override
            public void onLoadMore() {

                getMessages();
            }
        });
        // First load with lists empty, so page 1 is requested.
        getMessages();
    }
    /**
     * Sends only when BasicMessages.toRequestBackGround returns true; otherwise nothing happens.
     * Each call starts its own thread, so overlapping calls can request the same page.
     */
    public void getMessages(){
        Boolean flag = BasicMessages.toRequestBackGround(TipTopMessageActivity.this);
        if (flag) {
            new Thread(new Runnable() {
                //子线程中
                @Override
                public void run() {


                    //在这里进行http请求.网络请求等操作
                    try {
                        int page;
                        String authorization = LocalMessages.getAuthorization(TipTopMessageActivity.this);
                        JSONObject request = new JSONObject();
                        JSONObject sonJSON = new JSONObject();
                        sonJSON.put("title","");//公告标题
                        sonJSON.put("message_type",1);//消息类型
                        request.put("limit", COUNTS);
                        // Example: 20 rows held give (19/10)+2 = 3; 0 rows give page 1.
                        if(lists.size()==0){page=1;}else{ page=(lists.size()-1)/COUNTS+2;}
                        request.put("page",page);
                        request.put("cond",sonJSON);
                        // Posts {limit, page, cond:{title:"", message_type:1}} with the stored
                        // authorization.
                        BasicMessages.postSendRequestByOkHttp("https://shop.example/api/tiptop/v1/"+SHORTAPI, authorization, request, new Callback() {

                            // A failed request adds nothing; the user is told and the pull or
                            // load-more is ended.
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(TipTopMessageActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                        tiptop_message_PLMRL.setPullLoadMoreCompleted();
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
                                // arg1 carries the page so the handler can clear lists on a page-1
                                // reply.
                                msg.arg1=page;
                                msg.obj=responseStr;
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
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ends the indicator before parsing, so a bad reply still stops it.
            tiptop_message_PLMRL.setPullLoadMoreCompleted();
            try {
                String responseStr=(String) msg.obj;
                JSONObject responseJSON=new JSONObject(responseStr);
                // code and msg must be present or parsing stops in the catch; they are not used to
                // decide what follows.
                int code=responseJSON.getInt("code");
                String message=responseJSON.getString("msg");
                switch (msg.what) {
                    case REQUEST_WHAT:


                            // Rows are read whatever the code is; a reply without a data array
                            // ends in the catch with lists unchanged.
                            JSONArray data=responseJSON.getJSONArray("data");
                            // A page-1 reply replaces the rows, so two refreshes sent before
                            // either reply arrived do not list them twice.
                            if(msg.arg1==1){lists.clear();adapter.notifyDataSetChanged();}
                            for(int i=0;i<data.length();i++){
                                JSONObject jsonData=data.getJSONObject(i);
                                Mine_Message_System mine_message_system=new Mine_Message_System();
                                mine_message_system.setId(jsonData.getInt("id"));
                                mine_message_system.setCreate_time(jsonData.getString("create_time"));
                                mine_message_system.setDesc(jsonData.getString("desc"));
                                mine_message_system.setPic(jsonData.getString("pic"));
                                lists.add(mine_message_system);
                                // One notification per added row.
                                adapter.notifyDataSetChanged();
                            }
                            // A short last page leaves a size off the multiple: 23 rows give 23 %
                            // 10 = 3, so load-more turns off; 30 rows keep it on.
                            if(lists.size()%COUNTS!=0){
                                tiptop_message_PLMRL.setPushRefreshEnable(false);
                            }else{tiptop_message_PLMRL.setPushRefreshEnable(true);}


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
     * Renders lists with one text row per message; rows have no click handling.
     */
    class MyAdapter  extends  RecyclerView.Adapter<MyAdapter.ViewHolder>{


        public MyAdapter(ArrayList<Mine_Message_System> lists) {
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiptop_message,parent,false);
            MyAdapter.ViewHolder holder=new MyAdapter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
             // Only desc and create_time are shown; pic and id are stored on the item but not
             // bound.
             holder.message_desc.setText(lists.get(position).getDesc());
             holder.message_time.setText(lists.get(position).getCreate_time());
        }
        public class ViewHolder extends RecyclerView.ViewHolder{
            private TextView message_time;
            private TextView message_desc;
            public ViewHolder(View view){
                super(view);
                message_time=view.findViewById(R.id.message_time);
                message_desc=view.findViewById(R.id.message_desc);
            }


        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen; other items go to the superclass and its result is returned.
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
