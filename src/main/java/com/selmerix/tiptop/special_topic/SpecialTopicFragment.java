/*
 * Shows a horizontally scrolling row of topic titles above a ViewPager of topic pages and keeps
 * the two in step. onCreateView seeds the title list with a built-in entry and calls
 * getMessagesTitle. That method either posts a server request on a background thread or rebuilds
 * from cached titles. On a server reply, the handler parses the titles on the main thread, builds
 * the row with initView, highlights one title with firstTitle, fills the pager with setList and
 * caches the list. Selecting a page or tapping a title swaps that title's two TextViews and
 * scrolls the row to centre it.
 */
package com.selmerix.tiptop.special_topic;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.SpecialTopic_ModelMessage;
import com.selmerix.tiptop.bean.TipTopWorld_Title;
import com.selmerix.tiptop.special_topic.fragments.SpecialTopic_Fragment01;
import com.selmerix.tiptop.special_topic.varied.MyFragmentViewPagerAdapter;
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

//头部标题->点击->改变viewpage的fragment
public class SpecialTopicFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Bundle key passed to each page's newInstance together with its title.
     */
    public static final String PARCELABLE_KEY = "key";
    //头部
    public HorizontalScrollView specialtopic_BSV;
    /**
     * Container inside specialtopic_BSV holding one inflated item per title, in list order.
     */
    public LinearLayout specialtopic_LL;
    //下面
    public ViewPager specialtopic_ViewPager;
    /**
     * Page fragments appended by setList, one per title, so a pager position matches an index in
     * list_title.
     */
    public List<Fragment> mFragments;
    private String authorization;
    public LayoutInflater mInflater;
    //业务数据
    public ArrayList<TipTopWorld_Title> list_title;
    /**
     * Title item views parallel to list_title, so one pager position indexes both lists.
     */
    public List<View> listViews;
    /**
     * Path appended to the fixed base URL in getMessagesTitle.
     */
    private final String LIST_TITLE = "app/news/type/list";
    /**
     * Tag put in Message.what so handleMessage can route the title reply.
     */
    private final int TITLE_WHAT = 0;
    /**
     * Starts true and is cleared the first time the fragment is shown, so the cleanup in
     * onHiddenChanged runs only after one visible period.
     */
    boolean flagHidden = true;
    //初始选中的标题位置
    private int num = -1;

    /**
     * Root view kept for onHiddenChanged; it is null until onCreateView runs.
     */
    View view;

    public SpecialTopicFragment() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_specialtopic, null);

        specialtopic_BSV = view.findViewById(R.id.specialtopic_BSV);
        specialtopic_LL = view.findViewById(R.id.specialtopic_LL);

        specialtopic_ViewPager = view.findViewById(R.id.specialtopic_ViewPager);
        // Inflater used by initView to create one item per title.
        mInflater = LayoutInflater.from(getActivity());
        // Read once here and sent with the title request.
        authorization = LocalMessages.getAuthorization(this.getActivity());
        // The fragment listens to its own pager, so swiping pages updates the title highlight
        // through onPageSelected.
        specialtopic_ViewPager.addOnPageChangeListener(this);
        //初始化值
        list_title = new ArrayList<>();
        // Built-in first title with id and index -1; server titles are appended after it, which
        // keeps it at position 0.
        list_title.add(new TipTopWorld_Title(-1,-1,"最新"));
        mFragments = new ArrayList<>();
        listViews = new ArrayList<>();
        // Must run after the three lists exist, because both the server path and the cached path
        // fill them.
        getMessagesTitle();
        return view;
    }

    //Fragment间的传值
    public int getNum() {
        // A value of -1 means no starting title was chosen, and both build paths then fall back to
        // position 0.
        return num;
    }

    /**
     * Takes effect only if set before the titles load, because num is read once when the row and
     * pager are built.
     */
    public void setNum(int num) {
        this.num = num;
    }

    //任务处理
    Handler handler = new Handler() {
        // The Handler is bound to the looper of the thread that constructs the fragment; this is
        // where the reply from the background callback finally touches views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已离开（Fragment已detach）时不再处理
            if (getActivity() == null) return;
            String responseStr;
            try {
                // msg.obj is the raw body string from onResponse; a body that is not JSON, or
                // lacks code or msg, throws JSONException, which is only logged.
                responseStr = (String) msg.obj;
                JSONObject responseJsonObject = new JSONObject(responseStr);
                int code = responseJsonObject.getInt("code");
                String message = responseJsonObject.getString("msg");
                switch (msg.what) {
                    case TITLE_WHAT:
                        // Code 403 shows the server message and calls BasicMessages.LoginError;
                        // codes other than 403 and 0 do nothing.
                        if (403 == code) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(getActivity());
                        } else if (code == 0) {
                            JSONArray jsonArrayLists = responseJsonObject.getJSONArray("data");
                            // Each item needs an integer id, an integer index and a string name; a
                            // missing field throws and skips the view building below.
                            for (int i = 0, len = jsonArrayLists.length(); i < len; i++) {
                                JSONObject jsonObject = jsonArrayLists.getJSONObject(i);
                                TipTopWorld_Title tipTopWorld_title = new TipTopWorld_Title();
                                tipTopWorld_title.setId(jsonObject.getInt("id"));
                                tipTopWorld_title.setIndex(jsonObject.getInt("index"));
                                tipTopWorld_title.setName(jsonObject.getString("name"));
                                list_title.add(tipTopWorld_title);
                            }
                            // initView must run first, because firstTitle and the pager selection
                            // both index into listViews by title position.
                            initView();
                            //第一个题目
                            if (-1 != num) {
                                firstTitle(getNum());
                                setList(num);
                            } else {
                                firstTitle(0);
                                setList(0);
                            }
                            // The whole list, built-in entry included, is cached so that the
                            // non-request branch of getMessagesTitle can rebuild the same row.
                            LocalMessages.setLocalWorld_Title(getActivity(), list_title);
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //刷新内容
    @Override
    public void onHiddenChanged(boolean hidden) {
        // view is null before onCreateView, so the inset changes are skipped in that case.
        if (view != null) {
            if (hidden) {
                view.setFitsSystemWindows(false);
            } else {
                view.setFitsSystemWindows(true);
                // Cleared on the first show; after that, a later hide triggers the cleanup below.
                if (flagHidden) {
                    flagHidden = false;
                }
            }
            // requestApplyInsets exists from API 20, so the new fitsSystemWindows value is
            // reapplied only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                view.requestApplyInsets();
            }
        }
        // From Lollipop onwards, content is laid out behind the status bar and the bar is painted
        // backGround; getColor with a theme argument needs API 23, which is why the call is split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.backGround, null));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.backGround));
            }
            // Removing the queued messages means a title reply still waiting for handleMessage is
            // not processed.
            if (hidden && !flagHidden) {
                //隐藏时停止待处理的任务并回收
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                System.gc();
            }
        }
        // On API 23 and later, this replaces the flags set above with a light status bar plus
        // full-screen layout; LAYOUT_STABLE is not kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // These two BasicMessages helpers run on every API level, after the platform flags have
        // been set.
        BasicMessages.MIUISetStatusBarLightMode(getActivity(), true);
        BasicMessages.FlymeSetStatusBarLightMode(getActivity().getWindow(), true);
        super.onHiddenChanged(hidden);
    }

    //设置ViewPager的页面
    public void setList(int num) {
        // Builds one page per title in list order, so pager positions line up with the title views
        // built by initView.
        for (int i = 0, len = list_title.size(); i < len; i++) {
            mFragments.add(SpecialTopic_Fragment01.newInstance(PARCELABLE_KEY, list_title.get(i)));
        }
        //get总的adapter适配
        MyFragmentViewPagerAdapter mAdapter = new MyFragmentViewPagerAdapter(this.getActivity().getSupportFragmentManager(), mFragments);
        specialtopic_ViewPager.setAdapter(mAdapter);
        // Moves the pager to the chosen position; firstTitle has already highlighted the matching
        // title.
        specialtopic_ViewPager.setCurrentItem(num);
    }

    //设置测试数据
    public ArrayList<SpecialTopic_ModelMessage> setLists(String model) {
        ArrayList<SpecialTopic_ModelMessage> lists = new ArrayList<SpecialTopic_ModelMessage>();
        SpecialTopic_ModelMessage Specialtopic_ModelMessage = new SpecialTopic_ModelMessage();
        Specialtopic_ModelMessage.setImg(R.mipmap.img_guaguatiandi);
        Specialtopic_ModelMessage.setTitle("随便写点什么吧" + model);
        Specialtopic_ModelMessage.setModel("#药食同源");
        Specialtopic_ModelMessage.setTime("2017-09-09");
        Specialtopic_ModelMessage.setViewNum(3505);
        Specialtopic_ModelMessage.setType(0);
        lists.add(Specialtopic_ModelMessage);

        Specialtopic_ModelMessage = new SpecialTopic_ModelMessage();
        Specialtopic_ModelMessage.setImg(R.mipmap.img_guaguatiandi2);
        Specialtopic_ModelMessage.setTitle("随便写点什么吧02" + model);
        Specialtopic_ModelMessage.setModel("#菜谱大全");
        Specialtopic_ModelMessage.setTime("2017-09-10");
        Specialtopic_ModelMessage.setViewNum(3600);
        Specialtopic_ModelMessage.setType(0);
        lists.add(Specialtopic_ModelMessage);

        Specialtopic_ModelMessage = new SpecialTopic_ModelMessage();
        Specialtopic_ModelMessage.setImg(R.mipmap.img_guaguatiandi3);
        Specialtopic_ModelMessage.setTitle("随便写点什么吧03" + model);
        Specialtopic_ModelMessage.setModel("#餐厨百味");
        Specialtopic_ModelMessage.setTime("2017-09-11");
        Specialtopic_ModelMessage.setViewNum(9999);
        Specialtopic_ModelMessage.setType(1);
        lists.add(Specialtopic_ModelMessage);

        Specialtopic_ModelMessage = new SpecialTopic_ModelMessage();
        Specialtopic_ModelMessage.setImg(R.mipmap.img_guaguatiandi4);
        Specialtopic_ModelMessage.setTitle("随便写点什么吧04" + model);
        Specialtopic_ModelMessage.setModel("#人文");
        Specialtopic_ModelMessage.setTime("2017-09-12");
        Specialtopic_ModelMessage.setViewNum(6666);
        Specialtopic_ModelMessage.setType(0);
        lists.add(Specialtopic_ModelMessage);

        Specialtopic_ModelMessage = new SpecialTopic_ModelMessage();
        Specialtopic_ModelMessage.setImg(R.mipmap.img_guaguatiandi2);
        Specialtopic_ModelMessage.setTitle("随便写点什么吧05" + model);
        Specialtopic_ModelMessage.setModel("#最新");
        Specialtopic_ModelMessage.setTime("2017-09-00");
        Specialtopic_ModelMessage.setViewNum(5000);
        Specialtopic_ModelMessage.setType(1);
        lists.add(Specialtopic_ModelMessage);
        return lists;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // All titles are reset first, so only the selected position shows text02.
        restore_title();
        View view = listViews.get(position);
        TextView textView01 = view.findViewById(R.id.text01);
        TextView textView02 = view.findViewById(R.id.text02);
        textView01.setVisibility(View.GONE);
        textView02.setVisibility(View.VISIBLE);

        int left = view.getLeft();
        int widthMeasured = view.getMeasuredWidth();
        // 计算一下中间值
        DisplayMetrics outMetrics = new DisplayMetrics();
        // 取得窗口属性
        super.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // 窗口的宽度
        int screenWidth = outMetrics.widthPixels;
        // Scroll offset that centres the title: its centre x minus half the screen width. For
        // example, left 600, width 200 and screen 1080 give 700 - 540 = 160; the scroll view
        // clamps values outside its range.
        int len = (left + (widthMeasured / 2)) - (screenWidth / 2);
        specialtopic_BSV.smoothScrollTo(len, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * text01 is the unselected look and text02 the selected one; restore_title, firstTitle and the
     * click handler switch between them.
     */
    public void initView() {
        for (int i = 0, len = list_title.size(); i < len; i++) {
            View view = mInflater.inflate(R.layout.item_specialtopic_title_adapter, specialtopic_LL, false);
            final TextView textView01 = view.findViewById(R.id.text01);
            final TextView textView02 = view.findViewById(R.id.text02);
            textView01.setText(list_title.get(i).getName());
            textView02.setText(list_title.get(i).getName());
            listViews.add(view);
            specialtopic_LL.addView(view);
            // Copied into a final local so that each listener captures its own item's index.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restore_title();
                    textView01.setVisibility(View.GONE);
                    textView02.setVisibility(View.VISIBLE);
                    specialtopic_ViewPager.setCurrentItem(position);
                    //计算left
                    int left = view.getLeft();
                    int widthMeasured = view.getMeasuredWidth();
                    // 计算一下中间值
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    // 取得窗口属性
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                    // 窗口的宽度
                    int screenWidth = outMetrics.widthPixels;
                    // Same centring arithmetic as onPageSelected; the setCurrentItem call above
                    // may also reach onPageSelected, which repeats this scroll.
                    int len = (left + (widthMeasured / 2)) - (screenWidth / 2);
                    specialtopic_BSV.smoothScrollTo(len, 0);
                }
            });
        }
    }

    /**
     * Highlights title num without scrolling; if num is out of range, it falls back to position 0,
     * but only when more than one title view exists.
     */
    public void firstTitle(int num) {
        if (listViews.size() > num) {
            TextView textView01 = listViews.get(num).findViewById(R.id.text01);
            TextView textView02 = listViews.get(num).findViewById(R.id.text02);
            textView01.setVisibility(View.GONE);
            textView02.setVisibility(View.VISIBLE);
        } else if (listViews.size() > 1) {
            TextView textView01 = listViews.get(0).findViewById(R.id.text01);
            TextView textView02 = listViews.get(0).findViewById(R.id.text02);
            textView01.setVisibility(View.GONE);
            textView02.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets every title back to text01 shown and text02 gone; callers then highlight exactly one.
     */
    public void restore_title() {
        for (int i = 0; i < listViews.size(); i++) {
            TextView textView01 = listViews.get(i).findViewById(R.id.text01);
            TextView textView02 = listViews.get(i).findViewById(R.id.text02);
            textView01.setVisibility(View.VISIBLE);
            textView02.setVisibility(View.GONE);
        }
    }

    //获取标题
    public void getMessagesTitle() {
        // When this returns true, the titles come from the server. Otherwise, the cached list
        // replaces list_title and the row and pager are built immediately on the current thread.
        Boolean flag = BasicMessages.toRequestBackGround(getActivity());
        if (flag) {
            //请求后台
            Runnable titleRunnable = new Runnable() {
                @Override
                public void run() {
                    String realUrl;
                    realUrl = "https://www.app-server.example/api/tiptop/v1/" + LIST_TITLE;
                    // Both callbacks hand their work to the main thread: onFailure through
                    // runOnUiThread and onResponse through handler.
                    BasicMessages.postSendRequestByOkHttp(realUrl, authorization, null, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            //进入UI主线程并显示通信失败；页面已离开时不提示
                            final Activity activity = getActivity();
                            // getActivity returns null once the fragment is detached, so no toast
                            // is shown then.
                            if (activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The whole body is read here, off the main thread; parsing waits for
                            // handleMessage.
                            String responseStr = response.body().string();
                            Message msg = new Message();
                            msg.what = TITLE_WHAT;
                            msg.obj = responseStr;
                            // Queues the reply for handleMessage; a hide in onHiddenChanged before
                            // it runs removes it.
                            handler.sendMessage(msg);
                        }
                    });
                }
            };
            // The thread only issues the call; the reply arrives later through the callback.
            new Thread(titleRunnable).start();
        } else {
            list_title = LocalMessages.getLocalWorld_Title(getActivity());
            initView();
            // Same fallback as in the handler: -1 selects position 0.
            if (-1 != num) {
                firstTitle(num);
                setList(num);
            } else {
                firstTitle(0);
                setList(0);
            }
        }
    }
}
