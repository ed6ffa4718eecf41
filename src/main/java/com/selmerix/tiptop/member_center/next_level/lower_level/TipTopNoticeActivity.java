/*
 * Lists notices fetched page by page from a server in a pull-to-refresh, load-more list.
 * getMessages posts a page request from a worker thread. The OkHttp reply is wrapped in a Message
 * tagged with the page number and sent to handler, which runs on the main thread, parses the JSON
 * and appends rows to list. list is shared by the request code, which derives the next page from
 * its size, and by the adapter, which binds each row from it. A refresh clears list first, so the
 * next request asks for page 1.
 */
package com.selmerix.tiptop.member_center.next_level.lower_level;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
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
import com.selmerix.tiptop.bean.Mine_Message_Notice;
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

public class TipTopNoticeActivity extends BaseActivity {
    private PullLoadMoreRecyclerView notice_RV;
    /**
     * Rows are added and cleared only on the main thread, by the handler and the refresh listener,
     * while getMessages reads its size on a worker thread to choose the next page.
     */
    private ArrayList<Mine_Message_Notice> list=new ArrayList<>();
    /**
     * Built with the activity as its context; as an inner class it reads the list field directly.
     */
    private MyRecyclerViewAdapter adapter=new MyRecyclerViewAdapter(list,this);
    private final String SHORTAPI="app/notice/list";
    private final int REQUEST_WHAT=0;
    /**
     * Page size sent as limit; a row total that is not a multiple of it turns load-more off.
     */
    private final int COUNTS=10;
    private View view;
    LruCache<String, Bitmap> lruCahce;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and list even though replies come from OkHttp's thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops the refresh or load-more indicator before parsing, so it also stops when the
            // reply is not valid JSON and the catch below only logs the error.
            notice_RV.setPullLoadMoreCompleted();
            try {
                String responseStr = (String) msg.obj;
                final JSONObject response = new JSONObject(responseStr);
                int code = response.getInt("code");
                final String message = response.getString("msg");
                switch (msg.what) {
                    case REQUEST_WHAT:
                        // On 403 the server message is shown and BasicMessages.LoginError is
                        // called; codes other than 403 and 0 change nothing.
                        if (403 == code) {
                            Toast.makeText(TipTopNoticeActivity.this, message, Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(TipTopNoticeActivity.this);
                        } else if (code == 0) {
                            JSONArray data = response.getJSONArray("data");
                            // A page-1 reply replaces the rows, so two refreshes sent before
                            // either reply arrived do not list them twice.
                            if (msg.arg1 == 1) {
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // Each object needs id, title, desc, pic and create_time; a missing
                            // key throws JSONException, and rows already added in this loop stay
                            // in the list.
                            for (int i = 0; i < data.length(); i++) {
                                Mine_Message_Notice notice=new Mine_Message_Notice();
                                JSONObject jsonData = (JSONObject) data.get(i);
                                notice.setId(jsonData.getInt("id"));
                                notice.setTitle(jsonData.getString("title"));
                                notice.setMessage(jsonData.getString("desc"));
                                notice.setImg(jsonData.getString("pic"));
                                notice.setCreateTime(jsonData.getString("create_time"));
                                list.add(notice);
                                adapter.notifyDataSetChanged();
                            }
                            // Load-more stays on only while the size is a multiple of COUNTS:
                            // after two full pages the size is 20 and more may follow, but a page
                            // of 4 makes it 24 and turns it off.
                            if(list.size()%COUNTS!=0){
                                notice_RV.setPushRefreshEnable(false);
                            }else {
                                notice_RV.setPushRefreshEnable(true);
                            }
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes replies already queued on handler, so they are not handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand because setToolStatusBarColor needs the root view as well as the
        // activity.
        view = LayoutInflater.from(this).inflate(R.layout.activity_tiptopnotice, null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this,view , R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this,true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true); //使状态栏字体变黑
        Toolbar basicsteup= findViewById(R.id.basicsteup);
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        notice_RV= findViewById(R.id.notice_RV);
        notice_RV.setLinearLayout();
        notice_RV.setAdapter(adapter);
        notice_RV.setFooterViewText("loading");
        notice_RV.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Emptying the list before getMessages makes the request ask for page 1; the
                // indicator is closed at once instead of waiting for the reply.
                list.clear();
                adapter.notifyDataSetChanged();
                getMessages();
                notice_RV.setPullLoadMoreCompleted();
            }

            @Override
            public void onLoadMore() {
                // With rows already shown, asks for the page after them.
                getMessages();
            }
        });
        // First load; list is empty here, so this is a page-1 request.
        getMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=true;
        switch (item.getItemId()){
            // The toolbar's up arrow closes the screen; other items go to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                handled= super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void getMessages(){
        // Does nothing when BasicMessages.toRequestBackGround returns false; otherwise builds and
        // posts the request off the main thread.
        Boolean flag=BasicMessages.toRequestBackGround(TipTopNoticeActivity.this);
        if (flag){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String authorization=LocalMessages.getAuthorization(TipTopNoticeActivity.this);
                        JSONObject request=new JSONObject();
                        // Filter sent as cond: an empty title and message_type 2.
                        JSONObject sonJSON=new JSONObject();
                        sonJSON.put("title","");
                        sonJSON.put("message_type",2);
                        request.put("limit",COUNTS);
                        // next page number, ten notices per page
                        int page;
                        if(list.size()==0){
                            page=1;
                        }else{
                            // Integer division rounds down: 10 rows give 9/10+2 = 2 and 20 rows
                            // give 19/10+2 = 3, while any count from 1 to 10 gives page 2.
                            page=(list.size()-1)/COUNTS+2;
                        }
                        request.put("page",page);
                        request.put("cond",sonJSON);
                        // The body carries limit, page and cond and is posted with the stored
                        // authorization value.
                        BasicMessages.postSendRequestByOkHttp("https://www.shop.example/api/tiptop/v1/" + SHORTAPI, authorization, request, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Failure callbacks run off the main thread, so the toast and
                                // indicator reset are posted to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(TipTopNoticeActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                        notice_RV.setPullLoadMoreCompleted();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String responseStr = response.body().string();
                                Message msg = new Message();
                                msg.what = REQUEST_WHAT;
                                // Passes the page number so the handler can tell that a page-1
                                // reply must replace the rows.
                                msg.arg1 = page;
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
     * Binds the activity's list; each row shows time, title, description and an image and opens
     * NoticeActivity when tapped.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
        Context context;
        public MyRecyclerViewAdapter(List<Mine_Message_Notice> lists,Context context){
            this.context=context;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            Mine_Message_Notice notice=list.get(position);
            holder.notice_time.setText(notice.getCreateTime());
            holder.notice_title.setText(notice.getTitle());
            holder.notidce_message.setText(notice.getMessage());
            if (list != null && !(list.size() == 0)) {
                // The listener keeps the position from bind time and looks the notice up again on
                // tap, passing its title and id to NoticeActivity.
                holder.notice_RL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeActivity.startCurrentActivity(context,list.get(position).getTitle(),list.get(position).getId());
                    }
                });
            }
            // pic is a path relative to the site root; Glide loads the joined URL into the row
            // image.
            Glide.with(context).load("https://www.shop.example/"+list.get(position).getImg()).into(holder.notice_Img);
        }

            @Override
            public int getItemCount() { return list.size();  }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiptop_notice, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }



        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView notice_time;
            TextView notice_title;
            LinearLayout notice_RL;
            TextView notidce_message;
            ImageView notice_Img;
            public ViewHolder(View view) {
                super(view);
                notice_time= view.findViewById(R.id.notice_time);
                notice_RL= view.findViewById(R.id.notice_RL);
                notice_title= view.findViewById(R.id.notice_title);
                notice_Img= view.findViewById(R.id.notice_Img);
                notidce_message= view.findViewById(R.id.notidce_message);
            }
        }

    }
}
