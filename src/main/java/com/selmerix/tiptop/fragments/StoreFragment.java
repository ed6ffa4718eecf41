/*
 * Shows one store's page: a toolbar with the store name, a pull-to-refresh layout, and a
 * two-column grid whose adapter receives banner, presale and best-seller lists. A load round
 * starts from init, from a pull to refresh or from setStoreBean, and sends three GET requests
 * keyed by the store id. Each reply body goes through mHandler to handleMessage, which maps it
 * with Gson and hands the list to the adapter. The shared counter iFlag rises as each request
 * starts, and the first reply or failure that finds it at three or more stops the refresh
 * animation, dismisses the loading dialog and resets it. The host must implement
 * OnStoreFragmentListener and also be a BottomNavigationActivity. onAttach stores it before
 * onCreateView, and init casts it for every context use.
 */
package com.selmerix.tiptop.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selmerix.modul.base.BaseFragment;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.MeasureUtils;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.BottomNavigationActivity;
import com.selmerix.tiptop.activities.bottom.SelectStoreActivity;
import com.selmerix.tiptop.adapter.SF_RealAdapter01;
import com.selmerix.tiptop.bean.CommodityBean;
import com.selmerix.tiptop.bean.StoreBannerBean;
import com.selmerix.tiptop.bean.StoreBean;
import com.selmerix.tiptop.constant.APIServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives network replies through Handler.Callback, so handleMessage runs on the looper of
 * mHandler, which init creates.
 */
public class StoreFragment extends BaseFragment implements Handler.Callback {
    /*-------------------------------- 传递参数 --------------------------------*/

    private final static String PARAMS_STOREBEAN = "StoreFragment_storeBean";


    /**
     * These fields are filled by the binding class when onCreateView binds, and set back to null
     * by unbind in onDestroyView.
     */
    @BindView(R.id.toolbarLeftImg)
    ImageView mToolbarLeftImg;
    @BindView(R.id.toolBarTitle)
    TextView mToolBarTitle;
    @BindView(R.id.toolBarRL)
    RelativeLayout mToolBarRL;
    @BindView(R.id.smartLayout)
    SmartRefreshLayout mSmartLayout;
    @BindView(R.id.realRV)
    RecyclerView mRealRV;

    /**
     * Paths appended to the common API base URL in the three request methods, each followed by the
     * vendor_id query parameter.
     */
    private static final String API_BANNER = "vendor/vendor_round";
    private static final String API_PRESELL = "vendor/list_presell";
    private static final String API_HOTCAKE = "vendor/list_burst";
    /**
     * Number of requests each round starts; the counter must reach it before any reply closes the
     * round.
     */
    private final int FLAG_NUMBER = 3;
    private final int FLAG_DEFAULT_INT = 0;

    Unbinder unbinder;
    /**
     * Shared by the OkHttp failure callbacks and the main-thread handler, hence atomic. Example: a
     * round raises it 0→1→2→3, and the first closing pass that sees 3 sets it back to 0, so
     * replies handled after that still update the adapter but show no toast of their own and do
     * not close anything again.
     */
    private AtomicInteger iFlag = new AtomicInteger(FLAG_DEFAULT_INT);
    private LoadingDialog mDialog;
    private OnStoreFragmentListener mListener;
    private View mView;
    private StoreBean mStoreBean;
    private Handler mHandler;
    private SF_RealAdapter01 realAdapter01;
    /**
     * Message.what values that tell handleMessage which of the three requests a reply belongs to.
     */
    private final int MSGWHAT_BANNER = 0x0000;
    private final int MSGWHAT_PRESELL = 0x0001;
    private final int MSGWHAT_BURST = 0x0002;

    /*-------------------------------- 构建Fragment --------------------------------*/
    public static StoreFragment newInstance(@NonNull StoreBean storeBean) {
        // The bean travels as a Parcelable in the arguments so the system can rebuild the fragment
        // with the same store; onCreateView reads it back under the same key.
        StoreFragment fragment = new StoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_STOREBEAN, storeBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*-------------------------------- set数据 --------------------------------*/
    public void setStoreBean(StoreBean storeBean) {
        // Needs the view to exist, since the title view and mDialog are set only once onCreateView
        // and init have run. It starts a new round without resetting the counter, so its
        // increments add to whatever an unfinished round left.
        mStoreBean = storeBean;
        mToolBarTitle.setText(mStoreBean.getName());
        mDialog.show();
        executorsRunn();
    }

    /**
     * Rejects any host that does not implement OnStoreFragmentListener. The other methods also
     * cast the host to BottomNavigationActivity, so a host of another class passes this check but
     * fails later with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStoreFragmentListener) {
            mListener = (OnStoreFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Binds the views before reading the store so that init can use them. The saved state is read
     * after the arguments and wins, so a store switched by setStoreBean survives recreation even
     * though the arguments still hold the first store.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_store, container, false);
        unbinder = ButterKnife.bind(this, mView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStoreBean = bundle.getParcelable(PARAMS_STOREBEAN);
        }
        if (savedInstanceState != null) {
            mStoreBean = savedInstanceState.getParcelable(PARAMS_STOREBEAN);
        }
        init();
        return mView;
    }

    /**
     * Writes under the same key as the arguments, which is what lets onCreateView prefer it.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PARAMS_STOREBEAN, mStoreBean);
    }

    /**
     * Handles one reply body per message. Code 0 means success: each element of data is turned
     * back into JSON text, mapped by Gson to a bean, and the list replaces the matching adapter
     * section. Otherwise APIServices.loginError sees the code first, and msg appears as a toast
     * only when it returns false and the counter is at three or more. Every case then closes the
     * round if the counter is at three or more. Returning false lets the Handler also run its own
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String responseStr = (String) msg.obj;
        try {
            JSONObject responseJSON = new JSONObject(responseStr);
            // A missing code or msg key throws. The catch below drops the rest of the message.
            int code = responseJSON.getInt("code");
            String message = responseJSON.getString("msg");
            Gson gson = new Gson();
            switch (msg.what) {
                case MSGWHAT_BANNER:
                    if (code == 0) {
                        // A success reply without a data array throws here, so this section of the
                        // adapter keeps its old list.
                        JSONArray data = responseJSON.getJSONArray("data");
                        int len = data.length();
                        List<StoreBannerBean> bannerBeanList = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            JSONObject storeJSON = data.getJSONObject(i);
                            StoreBannerBean bannerBean = gson.fromJson(storeJSON.toString(), StoreBannerBean.class);
                            bannerBeanList.add(bannerBean);
                        }
                        realAdapter01.setImages(bannerBeanList);
                    } else {
                        if (!APIServices.loginError(code, (BottomNavigationActivity) mListener, message)) {
                            if (iFlag.get() >= FLAG_NUMBER) {
                                ToastUtils.showShortToast((BottomNavigationActivity) mListener, message);
                            }
                        }
                    }
                    // The same closing step ends all three cases and also runs after a non-zero
                    // code.
                    if (iFlag.get() >= FLAG_NUMBER) {
                        mSmartLayout.finishRefresh();
                        mDialog.dismiss();
                        iFlag.set(FLAG_DEFAULT_INT);
                    }
                    break;
                case MSGWHAT_PRESELL:
                    if (code == 0) {
                        List<CommodityBean> presellList = new ArrayList<>();
                        JSONArray data = responseJSON.getJSONArray("data");
                        int len = data.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonComm = data.getJSONObject(i);
                            CommodityBean commodityBean = gson.fromJson(jsonComm.toString(), CommodityBean.class);
                            presellList.add(commodityBean);
                        }
                        realAdapter01.setPresellList(presellList);
                    } else {
                        if (!APIServices.loginError(code, (BottomNavigationActivity) mListener, message)) {
                            if (iFlag.get() >= FLAG_NUMBER) {
                                ToastUtils.showShortToast((BottomNavigationActivity) mListener, message);
                            }
                        }
                    }
                    if (iFlag.get() >= FLAG_NUMBER) {
                        mSmartLayout.finishRefresh();
                        mDialog.dismiss();
                        iFlag.set(FLAG_DEFAULT_INT);
                    }
                    break;
                case MSGWHAT_BURST:
                    if (code == 0) {
                        List<CommodityBean> hotCakeList = new ArrayList<>();
                        JSONArray data = responseJSON.getJSONArray("data");
                        int len = data.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonComm = data.getJSONObject(i);
                            CommodityBean commodityBean = gson.fromJson(jsonComm.toString(), CommodityBean.class);
                            hotCakeList.add(commodityBean);
                        }
                        realAdapter01.setHotCakeList(hotCakeList);
                    } else {
                        if (!APIServices.loginError(code, (BottomNavigationActivity) mListener, message)) {
                            if (iFlag.get() >= FLAG_NUMBER) {
                                ToastUtils.showShortToast((BottomNavigationActivity) mListener, message);
                            }
                        }
                    }
                    if (iFlag.get() >= FLAG_NUMBER) {
                        mSmartLayout.finishRefresh();
                        mDialog.dismiss();
                        iFlag.set(FLAG_DEFAULT_INT);
                    }
                    break;
            }
        } catch (Exception e) {
            // An unreadable reply ends the round as a failed request does. After onDestroyView
            // there is no view left to finish.
            if (iFlag.get() >= FLAG_NUMBER && mSmartLayout != null) {
                mSmartLayout.finishRefresh();
                mDialog.dismiss();
                iFlag.set(FLAG_DEFAULT_INT);
            }
        }
        return false;
    }

    /**
     * Called from onCreateView for each new view. mHandler, mDialog and the adapter are all
     * created before executorsRunn starts the first round, because the replies use them.
     */
    private void init() {
        mView.setFitsSystemWindows(true);
        /*dectorView*/
        setDectorView();
        /*toolBar*/
        mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appWhite));
        mToolBarTitle.setText(mStoreBean.getName());
        mToolBarTitle.setTextColor(getResources().getColor(R.color.black_87));
        mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.home_pic_guaguagou));
        Drawable cenDraw = getResources().getDrawable(R.mipmap.home_icon_go_10);
        // setCompoundDrawables draws nothing unless bounds are set, so the arrow is sized to its
        // minimum width and height before it is placed to the right of the title.
        cenDraw.setBounds(0, 0, cenDraw.getMinimumWidth(), cenDraw.getMinimumHeight());
        mToolBarTitle.setCompoundDrawables(null, null, cenDraw, null);
        // The 5 dp gap is converted to pixels for the screen's density.
        mToolBarTitle.setCompoundDrawablePadding(MeasureUtils.dip2px((BottomNavigationActivity) mListener, 5));
        mToolBarTitle.setTextSize(14);
        // Created on the thread running init, so replies posted to it are handled on that thread.
        mHandler = new Handler(this);
        /*dialog*/
        mDialog = new LoadingDialog.Builder((BottomNavigationActivity) mListener)
                .setCancelable(false)
                .setCancelOutside(false)
                .setShowMessage(false)
                .create(R.style.NoBackLoadingDialogStyle);
        // Only pull to refresh is offered; each pull starts a full three-request round.
        mSmartLayout.setEnableLoadMore(false);
        mSmartLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                executorsRunn();
            }
        });
        setRealStore();
        mDialog.show();
        executorsRunn();
    }

    /**
     * Starts one round of three requests. With no connection nothing is sent; the refresh and the
     * dialog close and the counter resets at once, so the next pull starts from zero.
     */
    private void executorsRunn() {
        if (NetworkStateUtils.isNetworkConnected((BottomNavigationActivity) mListener)) {
            netWorkBanner();
            netWorkPreSell();
            netWorkHotCake();
        } else {
            ToastUtils.showShortToast((BottomNavigationActivity) mListener, "网络开小差了，请稍后再试");
            mSmartLayout.finishRefresh();
            mDialog.dismiss();
            iFlag.set(FLAG_DEFAULT_INT);
        }
    }

    /**
     * Raises the counter before sending, so even a fast reply finds this request counted.
     */
    private void netWorkBanner(){
        iFlag.getAndAdd(1);
        // The store id goes out as vendor_id, so mStoreBean must be non-null here.
        String url = "https://app.example/api/ggshop/member/v3/" + API_BANNER + "?vendor_id=" + mStoreBean.getId();
        APIServices.sendGetRequest(url, null, new Callback() {

            // A failed request adds no data; it only runs the closing step on the UI thread, and
            // only if the counter has reached three.
            @Override
            public void onFailure(Call call, IOException e) {
                // After onDetach there is no host to report to.
                if (mListener == null) return;
                ((BottomNavigationActivity) mListener).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (iFlag.get() >= FLAG_NUMBER) {
                            mSmartLayout.finishRefresh();
                            mDialog.dismiss();
                            iFlag.set(FLAG_DEFAULT_INT);
                        }
                    }
                });
            }

            // string() reads the whole body; the text is then posted to mHandler so parsing and
            // view work happen on its thread, not on this callback's.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                LogUtils.e("123", "轮播图:" + responseStr);
                Message msg = mHandler.obtainMessage();
                msg.what = MSGWHAT_BANNER;
                msg.obj = responseStr;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void netWorkPreSell() {
        iFlag.getAndAdd(1);
        String url = "https://app.example/api/ggshop/member/v3/" + API_PRESELL + "?vendor_id=" + mStoreBean.getId();
        LogUtils.e("123",url);
        APIServices.sendGetRequest(url, null, new Callback() {

            // The inner runOnUiThread runs its task at once when it is already on the UI thread,
            // so the effect matches the single post in netWorkBanner.
            @Override
            public void onFailure(Call call, IOException e) {
                if (mListener == null) return;
                ((BottomNavigationActivity) mListener).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BottomNavigationActivity) mListener).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iFlag.get() >= FLAG_NUMBER) {
                                    mSmartLayout.finishRefresh();
                                    mDialog.dismiss();
                                    iFlag.set(FLAG_DEFAULT_INT);
                                }
                            }
                        });
                    }
                });
            }

            // Same hand-off as the banner reply, tagged MSGWHAT_PRESELL.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                Message msg = mHandler.obtainMessage();
                msg.what = MSGWHAT_PRESELL;
                msg.obj = responseStr;
                mHandler.sendMessage(msg);
                LogUtils.e("123", "预售清单" + responseStr);
            }
        });
    }

    private void netWorkHotCake() {
        iFlag.getAndAdd(1);
        String url = "https://app.example/api/ggshop/member/v3/" + API_HOTCAKE + "?vendor_id=" + mStoreBean.getId();
        APIServices.sendGetRequest(url, null, new Callback() {

            // Same closing-only failure path as the presale request.
            @Override
            public void onFailure(Call call, IOException e) {
                if (mListener == null) return;
                ((BottomNavigationActivity) mListener).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BottomNavigationActivity) mListener).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iFlag.get() >= FLAG_NUMBER) {
                                    mSmartLayout.finishRefresh();
                                    mDialog.dismiss();
                                    iFlag.set(FLAG_DEFAULT_INT);
                                }
                            }
                        });
                    }
                });
            }

            // Same hand-off as the banner reply, tagged MSGWHAT_BURST.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                LogUtils.e("123", "当日爆款" + responseStr);
                Message msg = mHandler.obtainMessage();
                msg.what = MSGWHAT_BURST;
                msg.obj = responseStr;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Tapping the title opens the store picker. This fragment reads no result from it, and
     * setStoreBean is the public way to change the store shown.
     */
    @OnClick({R.id.toolBarTitle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolBarTitle:
                Intent intent = new Intent((BottomNavigationActivity) mListener, SelectStoreActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void setRealStore() {
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager((BottomNavigationActivity) mListener, 2);
        mRealRV.setLayoutManager(layoutManager);
        // When the adapter reports an item change, the grid is asked to lay itself out again.
        realAdapter01 = new SF_RealAdapter01(mStoreBean, new SF_RealAdapter01.OnItemChangeListener() {
            @Override
            public void onItemChanged(int position) {
                mRealRV.requestLayout();
            }
        });
        mRealRV.setAdapter(realAdapter01);
    }

    /**
     * Builds a list of two drawables from local resources.
     */
    private List<Drawable> getImageLists() {
        List<Drawable> mImages = new ArrayList<>();
        mImages.add(getResources().getDrawable(R.mipmap.pic_baokuanbanner));
        mImages.add(getResources().getDrawable(R.mipmap.pic_yushoubanner));
        return mImages;
    }

    /**
     * Seven beans built with the no-argument constructor, none filled in.
     */
    private List<CommodityBean> getPreList() {
        List<CommodityBean> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            list.add(new CommodityBean());
        }
        return list;
    }

    /**
     * Same as getPreList, with five beans.
     */
    private List<CommodityBean> getHotList() {
        List<CommodityBean> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(new CommodityBean());
        }
        return list;
    }

    /**
     * Only a shown fragment fits system windows, so the insets go to the visible page, and
     * requestApplyInsets makes the change take effect. The flags in setDectorView live on the
     * host's window, so they are set again each time this fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mView != null) {
            if (hidden) {
                mView.setFitsSystemWindows(false);
            } else {
                mView.setFitsSystemWindows(true);
            }
            mView.requestApplyInsets();
        }
        if (!hidden) {
            setDectorView();
        }
    }

    /**
     * After unbind the bound view fields are null, and replies that arrive later reach
     * handleMessage with no views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The failure callbacks check for this null before they touch the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Lets the content draw under the status bar and paints the bar white.
     */
    public void setDectorView() {
        View decorView = ((BottomNavigationActivity) mListener).getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        // getColor with a theme argument exists only from API 23, so older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            ((BottomNavigationActivity) mListener).getWindow().setStatusBarColor(getResources().getColor(R.color.appWhite, null));
        } else {
            ((BottomNavigationActivity) mListener).getWindow().setStatusBarColor(getResources().getColor(R.color.appWhite));
        }
        // setSystemUiVisibility replaces all flags, so on API 23 and above this call drops the
        // LAYOUT_STABLE flag set above and asks for dark status-bar icons on the white bar.
        if (Build.VERSION.SDK_INT >= 23) {
            ((BottomNavigationActivity) mListener).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        VectorBarTools.MIUISetStatusBarLightMode((BottomNavigationActivity) mListener, true);
        VectorBarTools.FlymeSetStatusBarLightMode(((BottomNavigationActivity) mListener).getWindow(), true);
    }


    /**
     * Has no methods; it only marks which hosts onAttach accepts.
     */
    public interface OnStoreFragmentListener {

    }
}
