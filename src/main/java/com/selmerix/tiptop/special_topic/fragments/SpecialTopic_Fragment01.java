/*
 * Shows a paged, pull-to-refresh list of news items for one topic title, fetched from a backend
 * and drawn in two card styles. getMessages works out the next page from the list size and posts a
 * JSON request from a worker thread. The OkHttp callback passes the raw body to the Handler, which
 * parses the items into the shared lists field and refreshes the adapter. Each reply carries the
 * page it was sent for, so replies for a page that is no longer current are dropped. Offline, the
 * list is replaced by the locally saved copy for this title, and that copy is written when a first
 * page of up to one page size arrives online.
 */
package com.selmerix.tiptop.special_topic.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.TipTopWorld_Message;
import com.selmerix.tiptop.bean.TipTopWorld_Title;
import com.selmerix.tiptop.special_topic.webview.WebViewActivity;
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
 * Must be built through newInstance with the argument name "key", because onCreate reads the title
 * only under that name.
 */
public class SpecialTopic_Fragment01 extends Fragment {
    /**
     * Relative endpoint path, appended to the fixed backend base in getMessages.
     */
    private  final  String  SHORT_API ="app/news/list";
    /**
     * Page size: sent as the request limit and used in every page calculation on the list size.
     */
    private  final  int COUNTS=10;//设置每页显示消息的条数
    /**
     * Last page number requested. Set on the main thread in getMessages and read by the handler
     * to decide whether a response is appended; each response carries its own page in arg1.
     */
    private  int page=0;//设置当前页码
    /**
     * The only what value handleMessage acts on; any other value is parsed and then ignored.
     */
    private  final int REQUEST_WHAT=0;  // 设置服务器返回标识
    private PullLoadMoreRecyclerView specialtopic_LL_MODELGROUP;
    /**
     * Shared by getMessages, the handler and the adapter; it is changed in the main-thread
     * callbacks and the handler, and is read there and on the request thread.
     */
    private ArrayList<TipTopWorld_Message> lists=new ArrayList<>();// ArrayList存储数据
    /**
     * Created with the fragment rather than the view, so it and its list survive view re-creation.
     */
    private MyAdapter adapter=new MyAdapter(lists);// 创建适配器
    /**
     * Set from the arguments in onCreate. Its id keys the local cache and is sent as the type
     * filter; its name picks the unfiltered request.
     */
    private TipTopWorld_Title title;
    private  String  authorization;
    private  int id;
    public SpecialTopic_Fragment01(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the literal name "key", so a fragment built with another key gets a null title
        // here.
        title= getArguments().getParcelable("key");
    }

    /**
     * The key is used as the argument name; only "key" matches what onCreate reads back.
     */
    public static SpecialTopic_Fragment01 newInstance(String key, TipTopWorld_Title tipTopWorld_title) {
        Bundle bundle=new Bundle();
        bundle.putParcelable(key,tipTopWorld_title);
        SpecialTopic_Fragment01 fragment01=new SpecialTopic_Fragment01();
        fragment01.setArguments(bundle);
        return fragment01;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated with a null parent, so the root layout params from the XML are not applied
        // against a container.
        final View view =inflater.inflate(R.layout.fragment_specialtopic_title01,null);
        // Read once per view creation and reused for every request made by this view.
        authorization= LocalMessages.getAuthorization(getActivity()) ;
        //获取控件
        specialtopic_LL_MODELGROUP=view.findViewById(R.id.specialtopic_LL_MODELGROUP);
        //设置适配
        specialtopic_LL_MODELGROUP.setLinearLayout();
        // The adapter reads the lists field directly, so changing lists and calling
        // notifyDataSetChanged is all a refresh needs.
        specialtopic_LL_MODELGROUP.setAdapter(adapter);
        //添加下拉刷新监听，实现上拉和下拉
        specialtopic_LL_MODELGROUP.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                //下拉刷新，需要重置页面data,与list
                lists.clear();
                adapter.notifyDataSetChanged();
                // The list is cleared first so getMessages computes page 1; without the clear it
                // would request the page after the current data.
                getMessages();
                // Stops the spinner at once; the reply paths stop it again when the response
                // arrives.
                specialtopic_LL_MODELGROUP.setPullLoadMoreCompleted();
            }

            @Override
            public void onLoadMore() {
                //上拉加载更多
                getMessages();
                specialtopic_LL_MODELGROUP.setPullLoadMoreCompleted();
            }
        });
        // Initial load: with an empty list this requests page 1, or fills from the cache when
        // offline.
        getMessages();

        return view;
    }

    /**
     * 处理收到的服务器响应
     */
    Handler handler=new Handler(){
        // Bound to the Looper of the thread that constructs the fragment, so parsing and list
        // changes run there and not on the OkHttp thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已离开（Fragment已detach）时不再处理
            if (getActivity() == null) return;
            try {
                // Any JSON error, including a missing item field, ends in the catch below and is
                // only logged; items already appended stay in the list.
                String responseStr=(String) msg.obj;
                JSONObject response=new JSONObject(responseStr);
                int code=response.getInt("code");
                response.getString("msg");
                switch (msg.what){
                    case REQUEST_WHAT://消息列表
                        // Runs for every list reply before the code is checked, so the spinner
                        // stops on error codes too.
                        specialtopic_LL_MODELGROUP.setPullLoadMoreCompleted();
                        // A 403 code hands off to the shared login-error handling and leaves the
                        // list untouched.
                        if(403==code){
                            BasicMessages.LoginError(getActivity());
                        }else if(0==code) {
                            //之后又发出了别的页的请求（如加载更多时下拉刷新），这个回复已过时
                            if (msg.arg1 != page) break;
                            //分析Json拿到的消息数组，组成消息类的集合
                            //如果列表为空，直接加载第一页数据
                            if(lists.size()==0){
                                // An empty list means this reply is page 1, from the first load or
                                // a refresh. Each element is copied field by field; a missing key
                                // throws and stops the loop.
                                JSONArray data=response.getJSONArray("data");
                                for (int i=0;i<data.length();i++){
                                    JSONObject jsonData=data.getJSONObject(i);
                                    TipTopWorld_Message world_message=new TipTopWorld_Message();
                                    world_message.setType_name(jsonData.getString("type_name"));
                                    world_message.setAuthor(jsonData.getString("author"));
                                    world_message.setAbstracts(jsonData.getString("abstract"));
                                    world_message.setPic(jsonData.getString("pic"));
                                    world_message.setTag(jsonData.getString("tag"));
                                    world_message.setSource(jsonData.getString("source"));
                                    world_message.setCreate_time(jsonData.getString("create_time"));
                                    world_message.setType_id(jsonData.getInt("type_id"));
                                    world_message.setModel(jsonData.getInt("model"));
                                    world_message.setTitle(jsonData.getString("title"));
                                    world_message.setId(jsonData.getInt("id"));
                                    world_message.setBrowser(jsonData.getInt("browser"));
                                    lists.add(world_message);
                                    // Notified after each item, so the view refreshes once per
                                    // appended row.
                                    adapter.notifyDataSetChanged();
                                }
                                //如果不够满页，不允许上拉刷新
                                if (lists.size()%COUNTS!=0){
                                    // A partial page means the server had no more. For example, 7
                                    // items gives 7 % 10 = 7, so pull-up is turned off; 10 items
                                    // gives 0, so it stays on.
                                    specialtopic_LL_MODELGROUP.setPushRefreshEnable(false);
                                }else {
                                    specialtopic_LL_MODELGROUP.setPushRefreshEnable(true);
                                }
                                //保存到本地
                                if(lists.size()<=COUNTS&&lists.size()!=0){
                                    // Saved only when the list holds between 1 and 10 items, that
                                    // is a single first page, under this title's id; appended
                                    // pages are never written.
                                    LocalMessages.setLocalWorld_Message(getActivity(),lists,title.getId());

                                }
                            }else {
                                // Number of pages already held: 10 items gives (9 / 10) + 1 = 1,
                                // 11 gives 2, and 20 gives 2.
                                int currentPage = (lists.size() - 1) / COUNTS + 1;
                                //如果当前页大于现有页面数，说明之前的数据不齐，需要补充
                                if (page>currentPage ){
                                    // Appends only when the requested page lies beyond the pages
                                    // held. For example, with 20 items getMessages asked for page
                                    // 3 and currentPage is 2, so the items are added. A page not
                                    // beyond them is discarded.
                                    JSONArray data=response.getJSONArray("data");
                                    for (int i=0;i<data.length();i++){
                                        JSONObject jsonData=data.getJSONObject(i);
                                        TipTopWorld_Message world_message=new TipTopWorld_Message();
                                        world_message.setType_name(jsonData.getString("type_name"));
                                        world_message.setAuthor(jsonData.getString("author"));
                                        world_message.setAbstracts(jsonData.getString("abstract"));
                                        world_message.setPic(jsonData.getString("pic"));
                                        world_message.setTag(jsonData.getString("tag"));
                                        world_message.setSource(jsonData.getString("source"));
                                        world_message.setCreate_time(jsonData.getString("create_time"));
                                        world_message.setType_id(jsonData.getInt("type_id"));
                                        world_message.setModel(jsonData.getInt("model"));
                                        world_message.setTitle(jsonData.getString("title"));
                                        world_message.setId(jsonData.getInt("id"));
                                        world_message.setBrowser(jsonData.getInt("browser"));
                                        lists.add(world_message);
                                        adapter.notifyDataSetChanged();
                                    }
                                    //如果不够满页，不允许上拉刷新
                                    if (lists.size()%COUNTS!=0){
                                        specialtopic_LL_MODELGROUP.setPushRefreshEnable(false);
                                    }else {
                                        specialtopic_LL_MODELGROUP.setPushRefreshEnable(true);
                                    }
                                    // Leaves the switch once the appended page is handled.
                                    break;
                                }

                            }

                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Picks the page to request on the main thread, then sends the request from a new thread, or
     * fills the list from the local cache when there is no network.
     */
    public void  getMessages(){
     Boolean flag= BasicMessages.getNetWorkStatus(getActivity());
     if (flag==true){
         // Page is computed here on the main thread, which is the one that changes lists; the
         // request JSON is built on a separate thread.
         // 设置页码，如果集合长度为空，说明需要重新加载，从1页开始，如果长度不为空，请求下一页
         if (lists.size() == 0) {
             page = 1;
         } else {
             // Next page after the data held: 10 items gives (9 / 10) + 2 = 2, 15 gives (14 / 10)
             // + 2 = 3.
             page = (lists.size() - 1) / COUNTS + 2;
         }
         // Frozen copy for the request and the reply tag, because page can change before the reply
         // arrives and the handler compares against it.
         final int requestPage = page;
         new Thread(new Runnable() {
             @Override
             public void run() {
                 try {
                     String realPath = "https://www.app-backend.example/api/tiptop/v1/"+SHORT_API;
                     //创建JSON对象存储请求数据
                     final JSONObject request = new JSONObject();
                     JSONObject sonJSON = new JSONObject();
                     // The title with this literal name sends an empty type_id; every other title
                     // sends its own id.
                     if ("最新".equals(title.getName())){
                         sonJSON.put("type_id","");
                     }else {
                         sonJSON.put("type_id", title.getId());
                     }
                      // Fixed filter values: an empty title and sort 0 on every request.
                      sonJSON.put("title", "");
                     sonJSON.put("sort", 0);
                     // Request body shape is
                     // {"cond":{"type_id","title","sort"},"limit":10,"page":n}.
                     request.put("cond", sonJSON);
                     request.put("limit", COUNTS);
                     request.put("page", requestPage);
                     //去网络获取消息信息
                     BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                         @Override
                         public void onFailure(Call call, IOException e) {
                             // OkHttp callbacks do not run on the main thread, so view and Toast
                             // calls are posted back to it. Once the page has left, nothing is shown.
                             final Activity activity = getActivity();
                             // Once the fragment is detached there is no Activity to post to, so
                             // the failure is dropped silently.
                             if (activity == null) return;
                             activity.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     //界面刷新结束
                                     specialtopic_LL_MODELGROUP.setPullLoadMoreCompleted();
                                     // Uses the Activity captured before posting, so the toast
                                     // does not depend on the fragment still being attached when
                                     // this runs.
                                     Toast.makeText(activity, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                 }
                             });
                         }

                         @Override
                         public void onResponse(Call call, Response response) throws IOException {
                             //页面已离开时只关闭响应
                             final Activity activity = getActivity();
                             if (activity == null) {
                                 // Closing the unread response releases its connection when
                                 // nothing will consume the body.
                                 response.close();
                                 return;
                             }
                             // Completion is posted to the UI thread because view calls are not
                             // made from this callback thread.
                             activity.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     //界面刷新结束
                                     specialtopic_LL_MODELGROUP.setPullLoadMoreCompleted();
                                 }
                             });
                             //交给handle校验
                             String responseStr = response.body().string();
                             // The body is read on the callback thread; ResponseBody.string()
                             // reads all of it and closes it, and only the String crosses to the
                             // handler.
                             Message msg = new Message();
                             msg.what = REQUEST_WHAT;
                             // Tags the reply with its page so the handler can discard it if a
                             // later request has changed page.
                             msg.arg1 = requestPage;
                             msg.obj = responseStr;
                             // The handler is not given the activity; it checks getActivity itself
                             // before touching views.
                             handler.sendMessage(msg);
                         }
                     });

                 } catch (JSONException e) {
                     // A failure building the request JSON is only logged, and no request is sent.
                     e.printStackTrace();
                 }
             }
         }).start();

     }else {
         // Offline path: the list is replaced wholesale by the cached copy for this title rather
         // than paged.
         specialtopic_LL_MODELGROUP.setPullLoadMoreCompleted();
         lists.clear();
         adapter.notifyDataSetChanged();
         // The cache key is the title id, the same one used when saving the first online page.
         ArrayList<TipTopWorld_Message> cachedLists = LocalMessages.getLocalWorld_Message(getActivity(), title.getId());
         lists.addAll(cachedLists);
         adapter.notifyDataSetChanged();
         // Pull-up is disabled offline because the cached list has no next page to fetch.
         specialtopic_LL_MODELGROUP.setPushRefreshEnable(false);

     }
    }
    /**
     * Reads the enclosing fragment's lists field for both the count and the bound rows.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        public MyAdapter(ArrayList<TipTopWorld_Message> lists) {

        }
        /**
         * Holds the views of both card styles, because one item layout contains both and binding
         * shows one and hides the other.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout specitcalTopic_typ01;
            ImageView specialtopic_title01_rv01_Img;
            TextView specialtopic_title01_rv01_name;
            TextView specialtopic_title01_rv01_tv02;
            TextView specialtopic_title01_rv01_time;
            TextView specialtopic_title01_rv01_number;
            LinearLayout specitcalTopic_typ02;
            ImageView specialtopic_title01_rv02_Img;
            TextView specialtopic_title01_rv02_name;
            TextView specialtopic_title01_rv02_tv02;
            TextView specialtopic_title01_rv02_time;
            TextView specialtopic_title01_rv02_number;
            public ViewHolder(View view) {
                super(view);
                //排版1的控件拿到
                specitcalTopic_typ01=view.findViewById(R.id.specitcalTopic_typ01);
                specialtopic_title01_rv01_Img=view.findViewById(R.id.specialtopic_title01_rv01_Img);
                specialtopic_title01_rv01_name=view.findViewById(R.id.specialtopic_title01_rv01_name);
                specialtopic_title01_rv01_tv02=view.findViewById(R.id.specialtopic_title01_rv01_tv02);
                specialtopic_title01_rv01_time=view.findViewById(R.id.specialtopic_title01_rv01_time);
                specialtopic_title01_rv01_number=view.findViewById(R.id.specialtopic_title01_rv01_number);
                //排版2的控件拿到
                specitcalTopic_typ02=view.findViewById(R.id.specitcalTopic_typ02);
                specialtopic_title01_rv02_Img=view.findViewById(R.id.specialtopic_title01_rv02_Img);
                specialtopic_title01_rv02_name=view.findViewById(R.id.specialtopic_title01_rv02_name);
                specialtopic_title01_rv02_tv02=view.findViewById(R.id.specialtopic_title01_rv02_tv02);
                specialtopic_title01_rv02_time=view.findViewById(R.id.specialtopic_title01_rv02_time);
                specialtopic_title01_rv02_number=view.findViewById(R.id.specialtopic_title01_rv02_number);

            }
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final TipTopWorld_Message message=lists.get(position);//获取list中子项的内容
            // The item's pic value is appended to a fixed backend base to form the image URL.
            String realPath="https://www.app-backend.example/"+message.getPic();
            // The model value selects the card: 2 shows the second style and 1 the first. For any
            // other value neither branch runs and the holder's views are not updated.
            if (2==message.getModel()){
                holder.specitcalTopic_typ01.setVisibility(View.GONE);
                holder.specitcalTopic_typ02.setVisibility(View.VISIBLE);
                holder.specialtopic_title01_rv02_name.setText(message.getTitle());
                holder.specialtopic_title01_rv02_tv02.setText("#"+message.getType_name());
                holder.specialtopic_title01_rv02_time.setText(message.getCreate_time());
                holder.specialtopic_title01_rv02_number.setText(String.valueOf(message.getBrowser()));
                Glide.with(getActivity()).load(realPath).into(holder.specialtopic_title01_rv02_Img);
                holder.specitcalTopic_typ02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is captured at bind time, so the click opens whichever item
                        // sits at that index when clicked.
                        WebViewActivity.startCurrentActivity(getActivity(), lists.get(position));
                    }
                });
            }else if (1==message.getModel()){
                holder.specitcalTopic_typ01.setVisibility(View.VISIBLE);
                holder.specitcalTopic_typ02.setVisibility(View.GONE);
                holder.specialtopic_title01_rv01_name.setText(message.getTitle());
                holder.specialtopic_title01_rv01_tv02.setText("#"+message.getType_name());
                holder.specialtopic_title01_rv01_time.setText(message.getCreate_time());
                holder.specialtopic_title01_rv01_number.setText(String.valueOf(message.getBrowser()));
                Glide.with(getActivity()).load(realPath).into(holder.specialtopic_title01_rv01_Img);
                // Guards attaching the click listener on the list being non-empty, which always
                // holds for a row being bound.
                if (lists!=null&&lists.size()!=0){
                    holder.specitcalTopic_typ01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewActivity.startCurrentActivity(getActivity(), lists.get(position));
                        }
                    });
                }

            }


        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list, so it changes as soon as the handler or
            // getMessages changes lists.
            return lists.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One layout for every row, since no view types are defined; the card style is
            // switched in onBindViewHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specialtopic_title01_rv01, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
    }
}
