/*
 * Builds the home page: a banner carousel over three bundled images, a horizontal list of
 * recommended activities, a vertical list of recommended products, a rotating notice line and four
 * tiles that send the host activity to its second tab and a given page. onCreateView wires the
 * views and starts three loads; each one either posts a JSON request or, when
 * BasicMessages.toRequestBackGround returns false, fills its list from LocalMessages. Replies
 * arrive on OkHttp callback threads, which prepare a Looper, pass the body to the main-thread
 * handler tagged by msg.what, and block in Looper.loop until the handler or a lifecycle hook quits
 * that looper. The handler parses the JSON into the shared lists, refreshes the adapters and
 * caches the lists locally. For notices it also starts a background ticker thread that advances
 * the shown notice about every three seconds while isRunning is true.
 */
package com.selmerix.tiptop.tiptop_world;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.selmerix.tiptop.BottomNavigationBarActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.HomePageActivityRecommend;
import com.selmerix.tiptop.bean.HomePageRecommendProduct;
import com.selmerix.tiptop.bean.TipTopNotice;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.NoticeActivity;
import com.selmerix.tiptop.tiptop_world.next_level.ActivityRecommendActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;
import com.selmerix.tiptop.verical_textview.AutoVerticalScrollTextView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {

    private RollPagerView homepage_rollPagerView;   //轮播图
    private RecyclerView homepage_RV01;             //活动推荐
    private RecyclerView homepage_RV02;             //推荐产品
    private AutoVerticalScrollTextView vertical_TextView;//滚动的公告

    /**
     * Host activity, cast once in onCreateView; onClick reaches its bottom bar and
     * specialTopicFragment through it, so this fragment must be hosted by
     * BottomNavigationBarActivity or the cast throws ClassCastException.
     */
    private BottomNavigationBarActivity bottomNavigationBarActivity;

    private RelativeLayout yaoshitongyuan;          //药食同源
    private RelativeLayout caipudaquan;             //菜谱大全
    private RelativeLayout jiankangzhixun;          //健康资讯
    private RelativeLayout canchubaiwei;            //餐厨百味

    /**
     * 原生的顶部消息的请求服务器路径和请求码
     */
    private final String TIPTOPNOTICE = "app/notice/list";
    /**
     * The three WHAT codes (2 here, 0 and 1 below) must stay distinct, because handleMessage
     * chooses the parser by msg.what alone; notice_Lists is filled by that parser or from the
     * local cache, and is read by the ticker thread and by onClick.
     */
    private final int TIPTOP_NOTICE_WHAT = 2;
    private ArrayList<TipTopNotice> notice_Lists = new ArrayList<>();

    /**
     * 推荐产品
     */
    private final String PRODUCT_RECOMMOND = "product/recommend";
    private final int PRODUCT_RECOMMEND_WHAT = 0;
    /**
     * Rows shown by homepage_RV02; the adapter's getItemCount and onBindViewHolder read this field
     * directly, so the list is changed in place and never reassigned.
     */
    private ArrayList<HomePageRecommendProduct> productRecommends = new ArrayList<>();
    /**
     * Adapter built at field initialization; it reads productRecommends through the enclosing
     * fragment, and every change to that list needs a notifyDataSetChanged.
     */
    private MyAdapterProductRecommend productAdapter = new MyAdapterProductRecommend(productRecommends);

    /**
     * 顶部活动推荐
     */
    private final String ACTIVITY_RECOMMEND = "app/activity/list";
    private final int ACTIVITY_RECOMMEND_WHAT = 1;
    /**
     * Rows shown by homepage_RV01, read directly by activityAdapter in the same way as the product
     * list.
     */
    private ArrayList<HomePageActivityRecommend> activityRecommend_list = new ArrayList<>();
    private MyAdapterActivityRecommend activityAdapter = new MyAdapterActivityRecommend(activityRecommend_list);

    private  boolean isRunning = true;  //加个变量是为了让子线程停止更新数据
    private int number = 0;             //当前显示的公告序号

    /**
     * Each looper field is written by an OkHttp callback thread in onResponse just before that
     * thread blocks in Looper.loop, and is read and cleared on the main thread; while a field is
     * non-null, the matching get method does not start another request.
     */
    private Looper onTiptopNoticeLooper = null;          //顶部消息的looper
    private Looper activityRecommendLooper = null;       //活动推荐的looper
    private Looper productRecommendLooper = null;        //产品的looper

    private volatile Thread ticker = null;               //当前滚动公告的线程，新的一个接替旧的

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout parameters in fragment_homepage are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_homepage,null);
        homepage_rollPagerView = view.findViewById(R.id.homepage_rollPagerView);
        homepage_RV01 = view.findViewById(R.id.homepage_RV01);
        homepage_RV02= view.findViewById(R.id.homepage_RV02);
        vertical_TextView= view.findViewById(R.id.vertical_TextView);
        bottomNavigationBarActivity= (BottomNavigationBarActivity) getActivity();

        yaoshitongyuan= view.findViewById(R.id.yaoshitongyuan);
        caipudaquan= view.findViewById(R.id.caipudaquan);
        jiankangzhixun= view.findViewById(R.id.jiankangzhixun);
        canchubaiwei= view.findViewById(R.id.canchubaiwei);

        // Must run before the three loads below, because each request sends this value with it.
        authorization = LocalMessages.getAuthorization(getActivity());  //初始化authorization

        //轮播图
        homepage_rollPagerView.setPlayDelay(3000);
        // Pages advance every 3000 ms, as set above, with a 500 ms transition; adapter is the
        // field built at class initialization from the images array.
        homepage_rollPagerView.setAnimationDurtion(500);
        //设置适配器
        homepage_rollPagerView.setAdapter(adapter);
        //设置指示器
        homepage_rollPagerView.setHintView(new ColorPointHintView(getActivity(), Color.YELLOW, Color.WHITE));
        //设置监听
        homepage_rollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        //推荐产品
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Products stack vertically in homepage_RV02, while the activity banners below scroll
        // horizontally in homepage_RV01.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置布局管理器
        homepage_RV02.setLayoutManager(layoutManager);
        homepage_RV02.setAdapter(productAdapter);

        //活动推荐
        LinearLayoutManager layoutManager01 = new LinearLayoutManager(getActivity());
        layoutManager01.setOrientation(LinearLayoutManager.HORIZONTAL);
        homepage_RV01.setLayoutManager(layoutManager01);
        homepage_RV01.setAdapter(activityAdapter);

        // The notice line itself is clickable; onClick opens whichever notice is on screen.
        vertical_TextView.setOnClickListener(this);

        //获取公告
        getTipTopNotice();
        //获取活动推荐
        getMessageOfActivityRecommend();
        //获取推荐产品
        getMessagesOfProductRecommend();

        // The four tiles share onClick, which tells them apart by view id.
        yaoshitongyuan.setOnClickListener(this);
        caipudaquan.setOnClickListener(this);
        jiankangzhixun.setOnClickListener(this);
        canchubaiwei.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets a ticker thread that is already running advance the notice again on its next
        // wake-up.
        isRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ticker threads stay alive while paused; they still wake every 3000 ms, see isRunning
        // false and skip the update.
        isRunning = false;
        // Drops response messages still queued, so none of them is parsed while the fragment is
        // paused, and lets the callback threads that waited for them end.
        handler.removeCallbacksAndMessages(null);
        // Releases any callback thread still blocked in Looper.loop; with the fields nulled, the
        // three get methods can start fresh requests later.
        quitLoopers();
    }

    /**
     * 退出所有子线程的looper（回复被丢弃、过期或页面已离开时，它们等不到各自的退出）
     */
    private void quitLoopers() {
        // A quit looper lets its thread return from Looper.loop; clearing the fields afterwards
        // lets a later onResponse on another thread store a new looper.
        if (null != onTiptopNoticeLooper) onTiptopNoticeLooper.quit();
        if (null != activityRecommendLooper) activityRecommendLooper.quit();
        if (null != productRecommendLooper) productRecommendLooper.quit();
        onTiptopNoticeLooper = activityRecommendLooper = productRecommendLooper = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Below API 21 none of this block runs, so there hiding the fragment leaves isRunning
        // unchanged and the ticker keeps updating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //不同的android版本设置状态栏颜色的方法
            View decorView = getActivity().getWindow().getDecorView();
            // Lays the content out behind the status bar, which the next line makes transparent.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

            //如果页面隐藏就让子线程不在继续执行
            if (hidden){
                isRunning = false;
            }else {
                isRunning = true;
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // setSystemUiVisibility replaces the whole flag set, so on API 23 and up this drops
            // the stable-layout flag set above and asks for a light status bar with dark icons.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        //小米设置状态栏为亮色模式
        BasicMessages.MIUISetStatusBarLightMode(getActivity(),true);
        //魅族设置状态栏为亮色模式
        BasicMessages.FlymeSetStatusBarLightMode(getActivity().getWindow(),true);

        super.onHiddenChanged(hidden);

        if (hidden) {
            //System.gc()提醒jvm的垃圾收集器执行gc，但是不确定是否马上执行gc
            System.gc();
        }
    }

    /**
     * 创建轮播图适配器
     */
    private class RollPagerViewAdapter extends StaticPagerAdapter{

        public RollPagerViewAdapter(int[] images) {

        }

        /**
         * Builds a new full-size, center-cropped ImageView for each page from the outer images
         * array; getCount returns that array's length, so position stays in range.
         */
        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setImageResource(images[position]);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getCount() {
            return images.length;
        }
    }

    //轮播图的图片
    int[] images = {
            R.mipmap.banner1_shouye,
            R.mipmap.banner4_shouye,
            R.mipmap.banner5_shouye
    };

    /**
     * Declared after images, so the array is already initialized in field order when this adapter
     * is created.
     */
    private RollPagerViewAdapter adapter = new RollPagerViewAdapter(images);

    @Override
    public void onClick(View v) {
        // Each of the four tiles selects tab index 1 on the host's bottom bar, resets the special
        // topic titles, highlights title n and moves that fragment's pager to page n, with n
        // running from 1 to 4 in tile order; the call order is the same in every case.
        switch (v.getId()){
            case  R.id.yaoshitongyuan:
                //药食同源
                bottomNavigationBarActivity.bottom_navigation_bar_bottomnavigationbar.selectTab(1);
                bottomNavigationBarActivity.specialTopicFragment.restore_title();
                bottomNavigationBarActivity.specialTopicFragment.firstTitle(1);  //药食同源
                bottomNavigationBarActivity.specialTopicFragment.specialtopic_ViewPager.setCurrentItem(1);
                break;
            case  R.id.caipudaquan:
                //菜谱大全
                bottomNavigationBarActivity.bottom_navigation_bar_bottomnavigationbar.selectTab(1);
                bottomNavigationBarActivity.specialTopicFragment.restore_title();
                bottomNavigationBarActivity.specialTopicFragment.firstTitle(2);  //菜谱大全
                bottomNavigationBarActivity.specialTopicFragment.specialtopic_ViewPager.setCurrentItem(2);
                break;
            case  R.id.jiankangzhixun:
                //健康资讯
                bottomNavigationBarActivity.bottom_navigation_bar_bottomnavigationbar.selectTab(1);
                bottomNavigationBarActivity.specialTopicFragment.restore_title();
                bottomNavigationBarActivity.specialTopicFragment.firstTitle(3);  //健康资讯
                bottomNavigationBarActivity.specialTopicFragment.specialtopic_ViewPager.setCurrentItem(3);
                break;
            case  R.id.canchubaiwei:
                //餐厨百味
                bottomNavigationBarActivity.bottom_navigation_bar_bottomnavigationbar.selectTab(1);
                bottomNavigationBarActivity.specialTopicFragment.restore_title();
                bottomNavigationBarActivity.specialTopicFragment.firstTitle(4);  //餐厨百味
                bottomNavigationBarActivity.specialTopicFragment.specialtopic_ViewPager.setCurrentItem(4);
                break;
            case R.id.vertical_TextView:
                //如果列表里面存在数据的话
                if (notice_Lists.size()>0){
                    // number counts every tick since the fragment was created, and the modulo maps
                    // it back to the notice on screen; for example, with 4 notices and number 6,
                    // the entry at index 2 opens.
                    TipTopNotice notice = notice_Lists.get(number % notice_Lists.size());
                    //传递当前公告的title和id
                    NoticeActivity.startCurrentActivity(getActivity(),notice.getTitle(),notice.getId());
                }
                break;
        }

    }

    /**
     * 推荐产品的适配器
     */
    class MyAdapterProductRecommend extends RecyclerView.Adapter<MyAdapterProductRecommend.ViewHolder>{
        public MyAdapterProductRecommend(ArrayList<HomePageRecommendProduct> lists){

        }

        /**
         * 自定义ViewHolder
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            ImageView homepage_circle07;
            TextView homepage_TV01;
            TextView homepage_TV02;

            public ViewHolder(View view) {
                super(view);
                homepage_circle07= view.findViewById(R.id.homepage_circle07);
                homepage_TV01= view.findViewById(R.id.homepage_TV01);
                homepage_TV02= view.findViewById(R.id.homepage_TV02);
            }
        }

        @Override
        public int getItemCount() {

            // Reads the outer productRecommends list, so the count follows whatever the handler or
            // the local cache put there.
            return productRecommends.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // The image path is the fixed server base plus the item's pic_url; Glide ties the load
            // to the host activity and replaces any earlier load in the recycled ImageView.
            HomePageRecommendProduct product = productRecommends.get(position);
            holder.homepage_TV01.setText(product.getName());
            holder.homepage_TV02.setText(product.getSlogan());
            String realPath = "https://www.shop-api.example/"+product.getPic_url();
            //使用Glide加载图片
            Glide.with(getActivity()).load(realPath).into(holder.homepage_circle07);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated against parent without attaching, so the RecyclerView adds the row itself
            // and the row keeps its declared layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homepage_recommend_product,parent,false);
            ViewHolder holder = new ViewHolder(view);

            return holder;
        }
    }

    /**
     * 活动推荐的适配器
     */
    class MyAdapterActivityRecommend extends RecyclerView.Adapter<MyAdapterActivityRecommend.ViewHolder>{

        public MyAdapterActivityRecommend(ArrayList<HomePageActivityRecommend> lists){

        }

        /**
         * 自定义ViewHolder
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            ImageView homepagerv01_Img;
            public ViewHolder(View view) {
                super(view);
                homepagerv01_Img= view.findViewById(R.id.homepagerv01_Img);
            }
        }

        @Override
        public int getItemCount() {

            // Reads the outer activityRecommend_list directly, like the product adapter.
            return activityRecommend_list.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Only the pic field is shown; the whole item is passed to ActivityRecommendActivity
            // when it is clicked.
            HomePageActivityRecommend activityRecommend = activityRecommend_list.get(position);
            String realPath = "https://www.shop-api.example/"+activityRecommend.getPic();
            //使用Glide加载图片
            Glide.with(getActivity()).load(realPath).into(holder.homepagerv01_Img);

            //设置每个条目的点击事件
            holder.homepagerv01_Img.setOnClickListener(new View.OnClickListener() {
                // position is captured at bind time and looked up in the list again at click time;
                // each rebind replaces this listener with one for the new position.
                @Override
                public void onClick(View v) {
                    //跳转到活动界面
                    ActivityRecommendActivity.startCurrentActivity(getActivity(),activityRecommend_list.get(position));

                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homepage_rv01,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
    }

    /**
     * Authorization值
     */
    private String authorization;

    /**
     * 创建handler并获取子线程中传递过来的数据
     */
    Handler handler = new Handler(){
        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // so messages sent from OkHttp threads are handled there; the parsing below touches
        // adapters and views and relies on that being the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已离开（Fragment已detach）时不再处理
            if (getActivity() == null) {
                quitLoopers();
                return;
            }
            try {
                // msg.obj is the full response body as a String; a body that is not a JSON object,
                // or that lacks an int code or a string msg, throws JSONException and is only
                // logged, and that reply's looper is then quit only by onPause, a 403 reply or a
                // reply that arrives after detach.
                String responseStr = (String) msg.obj;//取出子线程中返回的json字符串，并转化为json对象
                //1.2转化json对象
                JSONObject response = new JSONObject(responseStr);
                //1.3获取所有数据
                int code = response.getInt("code");
                String message = response.getString("msg");
                // The 403 check comes before the switch on msg.what, so the looper quit in each
                // case does not run for a 403 reply; it quits them all here.
                if (403 == code){
                    quitLoopers();
                    //Token过期的时候的提示
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    //进入登陆界面
                    BasicMessages.LoginError(getActivity());
                }else {
                    // Each reply is routed by the WHAT code that its onResponse set.
                    switch (msg.what){
                        // This case and the next first quit and clear their own looper, so the
                        // callback thread that sent the reply can return, and then parse only when
                        // code is 0.
                        case PRODUCT_RECOMMEND_WHAT:
                            //退出子线程的looper
                            if (null != productRecommendLooper){
                                productRecommendLooper.quit();
                                productRecommendLooper= null;
                            }
                            //判断是否请求到了数据
                            if (code == 0){
                                //1.6 得到一个JSONArray的数组
                                JSONArray data = response.getJSONArray("data");
                                // Items are appended to productRecommends; a JSONException on any
                                // element stops the loop, keeps the items already added and skips
                                // the local save below.
                                for (int i = 0; i < data.length(); i++) {
                                    //1.7 依次解析data的数据
                                    JSONObject jsonData = data.getJSONObject(i);
                                    HomePageRecommendProduct product = new HomePageRecommendProduct();
                                    product.setName(jsonData.getString("name"));
                                    product.setPic_url(jsonData.getString("pic_url"));
                                    product.setProduct_id(jsonData.getInt("product_id"));
                                    product.setSku_id(jsonData.getInt("sku_id"));
                                    product.setSlogan(jsonData.getString("slogan"));
                                    productRecommends.add(product);
                                    productAdapter.notifyDataSetChanged();
                                }
                                //存储到本地
                                LocalMessages.setHomepageRecommendProduct(getActivity(),productRecommends);
                            }
                            break;
                        case ACTIVITY_RECOMMEND_WHAT:
                            //退出子线程的looper
                            if (null != activityRecommendLooper){
                                activityRecommendLooper.quit();
                                activityRecommendLooper= null;
                            }
                            //判断是否请求到了数据
                            if (code == 0){
                                //1.6 得到一个JSONArray的数组
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    //1.7 依次解析data的数据
                                    JSONObject jsonData = data.getJSONObject(i);
                                    // Each element needs all ten keys read here, because getInt
                                    // and getString throw JSONException on a missing key or a
                                    // value of the wrong type.
                                    HomePageActivityRecommend activityRecommend = new HomePageActivityRecommend();
                                    activityRecommend.setEnable(jsonData.getInt("enable"));
                                    activityRecommend.setCreate_time(jsonData.getString("create_time"));
                                    activityRecommend.setEnd_time(jsonData.getString("end_time"));
                                    activityRecommend.setTitle(jsonData.getString("title"));
                                    activityRecommend.setUrl(jsonData.getString("url"));
                                    activityRecommend.setStart_time(jsonData.getString("start_time"));
                                    activityRecommend.setPic(jsonData.getString("pic"));
                                    activityRecommend.setType(jsonData.getInt("type"));
                                    activityRecommend.setId(jsonData.getInt("id"));
                                    activityRecommend.setDesc(jsonData.getString("desc"));
                                    activityRecommend_list.add(activityRecommend);
                                }
                                //通知adapter数据的变化了
                                activityAdapter.notifyDataSetChanged();
                                //存储到本地
                                LocalMessages.setHomepageActivityRecommend(getActivity(),activityRecommend_list);
                            }
                            break;
                        case TIPTOP_NOTICE_WHAT:
                            //退出子线程的looper
                            if (null != onTiptopNoticeLooper){
                                onTiptopNoticeLooper.quit();
                                onTiptopNoticeLooper= null;
                            }
                            //1.6 得到一个JSONArray的数组
                            JSONArray datas = response.getJSONArray("data");
                            // Notices are appended to notice_Lists, each needing seven keys;
                            // startNoticeScroll then shows index 0 and starts a new ticker that
                            // takes over from any running one.
                            for (int i = 0; i < datas.length(); i++) {
                                //1.7 依次解析data的数据
                                JSONObject dataJSON = datas.getJSONObject(i);
                                TipTopNotice notice = new TipTopNotice();
                                notice.setEffect_time(dataJSON.getString("effect_time"));
                                notice.setCreate_time(dataJSON.getString("create_time"));
                                notice.setTitle(dataJSON.getString("title"));
                                notice.setPic(dataJSON.getString("pic"));
                                notice.setMessage_type(dataJSON.getInt("message_type"));
                                notice.setId(dataJSON.getInt("id"));
                                notice.setDesc(dataJSON.getString("desc"));
                                notice_Lists.add(notice);
                            }
                            //开始滚动显示公告
                            startNoticeScroll();
                            //存储到本地
                            LocalMessages.setTipTopNotice(getActivity(),notice_Lists);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 顶部TipTop的推荐实现
     */
    public void startNoticeScroll(){
        //判断集合里面是否有数据
        if (notice_Lists.size()>0){
            //首先先显示第一个数据
            vertical_TextView.setText(notice_Lists.get(0).getTitle());
            //每间隔三秒显示下一个数据
            new Thread(){
                @Override
                public void run() {
                    // Each call of startNoticeScroll with a non-empty list starts one such thread; the
                    // newest one takes over and the older ones end, as does this one once the
                    // fragment is detached.
                    ticker = this;
                    // Loops until replaced or detached; each pass sleeps first, so the first
                    // advance comes 3000 ms after index 0 is shown.
                    while (true){
                        SystemClock.sleep(3000);
                        // getActivity is read once per pass and kept in a final local, so the
                        // posted runnable goes to the same activity that was just checked for
                        // null.
                        final Activity activity = getActivity();
                        if (ticker != this || activity == null) return;
                        if (isRunning){
                            // Views may only be changed on the UI thread, so the advance is posted
                            // there; notice_Lists is checked again inside because the offline path
                            // can clear it between posting and running.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //1.1判断集合是否为空
                                    if (notice_Lists.size()>0){
                                        //1.2显示下一个
                                        vertical_TextView.next();
                                        //1.3取下一个的消息
                                        number = number +1;
                                        // The modulo wraps the index; with 3 notices, number goes
                                        // 1, 2, 3, 4 and shows indexes 1, 2, 0, 1.
                                        vertical_TextView.setText(notice_Lists.get(number % notice_Lists.size()).getTitle());
                                    }
                                }
                            });
                        }
                    }
                }
            }.start();
        }

    }

    /**
     * Either requests the first page of up to 4 notices on a new thread, or, when
     * toRequestBackGround returns false, replaces notice_Lists with the copy that handleMessage
     * last cached and starts the ticker from it.
     */
    public void getTipTopNotice(){
        Boolean flag = BasicMessages.toRequestBackGround(getActivity());
        if (flag){
            //请求后台数据
            if (onTiptopNoticeLooper == null){
                //开启一个子线程去执行
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            //1.1请求路径
                            String realPath = "https://www.shop-api.example/api/tiptop/v1/"+ TIPTOPNOTICE;
                            //1.2 拼接server上API的json格式
                            JSONObject request = new JSONObject();
                            // Request body is {limit: 4, page: 1, cond: {title: "", message_type:
                            // 2}}.
                            JSONObject sonJSON = new JSONObject();
                            sonJSON.put("title","");
                            sonJSON.put("message_type",2);
                            request.put("limit",4);
                            request.put("page",1);
                            request.put("cond",sonJSON);
                            //1.3发送请求
                            BasicMessages.postSendRequestByOkHttp(realPath, authorization,request, new okhttp3.Callback() {

                                @Override
                                public void onFailure(final Call call, IOException e) {

                                    // OkHttp callbacks are not on the UI thread, so the toast is
                                    // posted to the activity; once the page has left, nothing is shown.
                                    final Activity activity = getActivity();
                                    if (activity == null) return;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //请求失败的提示
                                            Toast.makeText(activity,"连接服务器失败",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Prepares a Looper on the OkHttp callback thread and blocks
                                    // in Looper.loop after sending, so this thread stays busy
                                    // until the handler, onPause or a 403 reply quits it; storing
                                    // the looper in the field is what lets them find it.
                                    Looper.prepare();
                                    onTiptopNoticeLooper = Looper.myLooper();
                                    //1.5 得到返回来的json字符串
                                    String responseStr = response.body().string();
                                    //1.6 将json字符传传递给主线程，让主线程进行UI界面的操作
                                    Message msg = new Message();
                                    // what selects the notice parser in handleMessage; obj carries
                                    // the whole body text read above, which
                                    // response.body().string() loads fully into memory.
                                    msg.what = TIPTOP_NOTICE_WHAT;
                                    msg.obj = responseStr;
                                    handler.sendMessage(msg);
                                    Looper.loop();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }else {
            //读取本地数据
            ArrayList<TipTopNotice> notices = LocalMessages.getTipTopNotice(getActivity());
            // Replaces rather than appends, so only the cached notices are shown; the network path
            // appends in handleMessage.
            notice_Lists.clear();
            notice_Lists.addAll(notices);
            startNoticeScroll();
        }
    }

    /**
     * 获取活动推荐
     */
    public void getMessageOfActivityRecommend(){
        // postSendRequestByOkHttp is called directly on the calling thread here, not inside a new
        // Thread as in the other two loads; only the reply handling runs on the OkHttp callback
        // thread.
        boolean flag =  BasicMessages.toRequestBackGround(getActivity());
        if (flag){
            //请求后台数据
            if (activityRecommendLooper == null){
                try {

                    //1.1请求路径
                    String realPath = "https://www.shop-api.example/api/tiptop/v1/"+ACTIVITY_RECOMMEND;
                    //1.2 拼接server上API的json格式
                    JSONObject request = new JSONObject();
                    // Request body is {limit: 2, page: 1, cond: {title: "", status: 5}}.
                    JSONObject sonJSON = new JSONObject();
                    sonJSON.put("title","");
                    sonJSON.put("status",5);
                    request.put("limit",2);
                    request.put("page",1);
                    request.put("cond",sonJSON);
                    //1.3发送请求
                    BasicMessages.postSendRequestByOkHttp(realPath, authorization,request, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Same looper handshake as the notice reply; ACTIVITY_RECOMMEND_WHAT
                            // routes the body to the activity parser, which quits this looper
                            // first.
                            Looper.prepare();
                            activityRecommendLooper = Looper.myLooper();
                            //1.5 得到返回来的json字符串
                            String responseStr = response.body().string();
                            //1.6 将json字符传传递给主线程，让主线程进行UI界面的操作
                            Message msg = new Message();
                            msg.what = ACTIVITY_RECOMMEND_WHAT;
                            msg.obj = responseStr;
                            handler.sendMessage(msg);
                            Looper.loop();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            //读取本地数据
            ArrayList<HomePageActivityRecommend> lists = LocalMessages.getHomepageActivityRecommend(getActivity());
            // Replaces the list with the copy cached by handleMessage after a successful reply;
            // the adapter is notified after each change.
            activityRecommend_list.clear();
            activityAdapter.notifyDataSetChanged();
            activityRecommend_list.addAll(lists);
            activityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取推荐产品
     */
    public void getMessagesOfProductRecommend(){
        boolean flag =  BasicMessages.toRequestBackGround(getActivity());
        if (flag){
            //请求后台数据
            if (productRecommendLooper == null){
                //子线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //1.1请求路径
                            String realProductRecommendPath = "https://www.shop-api.example/api/tiptop/v1/"+PRODUCT_RECOMMOND;
                            //1.2 拼接server上API的json格式
                            JSONObject request = new JSONObject();
                            // Request body has a different shape from the other two: {opr:
                            // "search", data: {page: 1, limit: 2}}.
                            JSONObject sonJSON = new JSONObject();
                            sonJSON.put("page",1);
                            sonJSON.put("limit",2);
                            request.put("opr","search");
                            request.put("data",sonJSON);
                            //1.3发送请求
                            BasicMessages.postSendRequestByOkHttp(realProductRecommendPath, authorization,request, new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Same looper handshake; PRODUCT_RECOMMEND_WHAT routes the
                                    // body to the product parser, which quits this looper before
                                    // parsing.
                                    Looper.prepare();
                                    productRecommendLooper = Looper.myLooper();
                                    //1.5 得到返回来的json字符串
                                    String responseStr = response.body().string();
                                    //1.6 将json字符传传递给主线程，让主线程进行UI界面的操作
                                    Message msg = new Message();
                                    msg.what = PRODUCT_RECOMMEND_WHAT;
                                    msg.obj = responseStr;
                                    handler.sendMessage(msg);
                                    Looper.loop();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }else {
            //读取本地数据
            ArrayList<HomePageRecommendProduct> lists = LocalMessages.getHomepageRecommendProduct(getActivity());
            // Replaces the product rows with the cached copy and notifies the adapter after
            // clearing and again after filling.
            productRecommends.clear();
            productAdapter.notifyDataSetChanged();
            productRecommends.addAll(lists);
            productAdapter.notifyDataSetChanged();
        }
    }


}
