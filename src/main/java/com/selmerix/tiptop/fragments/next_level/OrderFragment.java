/*
 * Shows one status tab of the user's orders in a RecyclerView, loading pages of ten from the order
 * list endpoint and letting row callbacks reorder, call the merchant, view refunds, open details
 * or pay again. Network callbacks run on OkHttp threads and forward the raw JSON to a Handler
 * built on the UI thread, whose handleMessage parses it. A pay-again response becomes a WeChat
 * PayReq, and the returned order id is kept in a static field. A successful payment code arriving
 * over EventBus then refreshes the list and opens that order's details. Every use of the host goes
 * through a cast to MineOrderActivity, so the fragment must be attached to that activity.
 */
package com.selmerix.tiptop.fragments.next_level;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selmerix.modul.base.BaseFragment;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.next_level.CommodityDetailsActivity;
import com.selmerix.tiptop.activities.next_level.MineOrderActivity;
import com.selmerix.tiptop.activities.next_level.next_level.OrderDetails;
import com.selmerix.tiptop.adapter.MineOrder_RecyclerViewAdapter;
import com.selmerix.tiptop.bean.MineOrderBean;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单
 */
public class OrderFragment extends BaseFragment implements Handler.Callback {

    /**
     * Both views are bound by ButterKnife in onCreateView and are valid only until
     * unbinder.unbind() runs in onDestroyView.
     */
    @BindView(R.id.relativeLayout)
    RecyclerView mRecyclerView;
    @BindView(R.id.smartLayout)
    SmartRefreshLayout mSmartLayout;

    Unbinder unbinder;

    /**
     * Key for the order status in both the arguments and the saved state; the value is sent as the
     * status query parameter.
     */
    private static final String ARG_STATUS = "param1";
    private final String PARAM_ID = "PARAM_ID";
    private final String API_MINEORDER = "order/list";
    private final String API_AGAIN = "order/pay/again";
    /**
     * The what codes for the two kinds of Handler message; handleMessage switches on them and
     * ignores any other value.
     */
    private final int MSGWHAT_MINEORDER = 0;
    private final int MSGWHAT_AGAIN = 3;
    /**
     * Request codes: 1 for the CALL_PHONE permission request and 2 for the order details activity,
     * matched in onRequestPermissionsResult and onActivityResult.
     */
    private final int CALLPHONE_REQUESTCODE = 1;
    private final int REQUESTCODE_DETAILS = 2;
    private final int FLAG_DEFAULT = 0;
    private final int FLAG_LOADMORE = 1;
    /**
     * Set in onAttach and cleared in onDetach; every other use casts it to MineOrderActivity as
     * the Context for dialogs, toasts and intents.
     */
    private OnOrderFragmentListener mListener;
    private Handler mHandler;
    private int mStaus;
    /**
     * Inflated once and kept across view recreations; later onCreateView calls rebind and
     * reinitialise this same view.
     */
    private View mView;
    private MineOrder_RecyclerViewAdapter adapter;
    private LoadingDialog dialog;
    /**
     * Phone number held while a CALL_PHONE permission request is pending, read back in
     * onRequestPermissionsResult.
     */
    private String tel  ;
    /**
     * Static, so one order id is shared by every instance. It is set from the pay-again response,
     * saved and restored with the instance state, and used by userEventBus to open that order's
     * details.
     */
    private static int id ;
    private int FLAG = 0;

    /**
     * Page size. The page number for load more is size/10 + 1, and load more stays enabled only
     * while the list size is a multiple of 10.
     */
    private final int COUNT = 10 ;
    private int page = 1 ;
    /**
     * True between onCreateView and onDestroyView; setUserVisibleHint requests data only while it
     * is set, because the adapter and views come from init.
     */
    private boolean isCreate = false ;

    public OrderFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the status in the arguments so it survives recreation through the required empty
     * constructor.
     */
    public static OrderFragment newInstance(int status) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the UI thread for messages posted by the network callbacks; returning false lets the
     * Handler's own handleMessage run as well, which does nothing here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSGWHAT_MINEORDER: {
                String responseStr = (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(responseStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    // Code 0 means success. Any other code goes to APIServices.loginError, and msg
                    // is shown as a toast only when that call returns false.
                    if (code == 0) {
                        JSONArray data = responseJSON.getJSONArray("data");
                        List<MineOrderBean> list = new ArrayList<>();
                        int len = data.length();
                        // Each element of data is converted separately with Gson into a
                        // MineOrderBean, keeping server order.
                        Gson gson = new Gson();
                        for (int i = 0; i < len; i++) {
                            JSONObject dataJSON = data.getJSONObject(i);
                            MineOrderBean mineOrderBean = gson.fromJson(dataJSON.toString(), MineOrderBean.class);
                            list.add(mineOrderBean);
                        }
                        // FLAG decides whether the response replaces the list or is appended to
                        // it. It must be set before each request; only load more sets
                        // FLAG_LOADMORE.
                        if (FLAG == FLAG_DEFAULT){
                            adapter.setList(list);
                        }else {
                            List<MineOrderBean> adapterList = adapter.getList();
                            adapterList.addAll(list);
                            adapter.setList(adapterList);
                        }
                        // A short last page ends paging: 20 orders keep load more on, while 17
                        // turn it off. An empty list gives 0 % 10 == 0, so load more stays
                        // enabled.
                        if (adapter.getList().size() % COUNT != 0){
                            mSmartLayout.setEnableLoadMore(false);
                        }else {
                            mSmartLayout.setEnableLoadMore(true);
                        }
                    } else {
                        if (!APIServices.loginError(code, (MineOrderActivity) mListener, message)) {
                            ToastUtils.showShortToast((MineOrderActivity) mListener,message);
                        }
                    }
                } catch (Exception e) {

                }
                break;
            }
            case MSGWHAT_AGAIN: {
                String responseStr = (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(responseStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    if (code == 0) {
                        JSONObject data = responseJSON.getJSONObject("data");
                        // Kept in the static field so userEventBus can open this order once the
                        // payment result code arrives.
                        id = data.getInt("id");
                        // hash_result holds the payment parameters, and each one is copied
                        // unchanged into the PayReq; the package key goes to packageValue.
                        JSONObject hashresult = data.getJSONObject("hash_result");
                        String partnerid = hashresult.getString("partnerid");
                        String timestamp = hashresult.getString("timestamp");
                        String noncestr = hashresult.getString("noncestr");
                        String prepayid = hashresult.getString("prepayid");
                        String packages = hashresult.getString("package");
                        String sign = hashresult.getString("sign");
                        // The API object is created with the host activity and registered with the
                        // appid from the response before sendReq hands the request to the WeChat
                        // app.
                        IWXAPI api = WXAPIFactory.createWXAPI((MineOrderActivity) mListener, null);
                        api.registerApp( hashresult.getString("appid") );
                        PayReq request = new PayReq();
                        request.appId = hashresult.getString("appid");
                        request.partnerId = partnerid;
                        request.prepayId = prepayid;
                        request.packageValue = packages;
                        request.nonceStr = noncestr;
                        request.timeStamp = timestamp;
                        request.sign = sign;
                        api.sendReq(request);
                    } else {
                        if (!APIServices.loginError(code, (MineOrderActivity) mListener, message)) {
                            ToastUtils.showShortToast((MineOrderActivity) mListener,message);
                        }
                    }
                } catch (Exception e) {

                }

                break;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments give the initial status. A saved state, when present, overrides it and
        // also restores the static order id.
        if (getArguments() != null) {
            mStaus = getArguments().getInt(ARG_STATUS);
        }
        if (null != savedInstanceState){
            mStaus = savedInstanceState.getInt(ARG_STATUS);
            id = savedInstanceState.getInt(PARAM_ID);
        }
        // Registered here and unregistered in onDestroy, so payment codes reach userEventBus for
        // the whole fragment lifetime, even while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving id lets userEventBus still open the right order after the fragment is recreated.
        outState.putInt(ARG_STATUS,mStaus);
        outState.putInt(PARAM_ID,id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call; later calls reuse mView.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_order, container, false);
        }

        // Binding, isCreate and init run on every onCreateView, so each view recreation builds a
        // new adapter, dialog and Handler and reloads the first page.
        unbinder = ButterKnife.bind(this, mView);
        isCreate = true ;
        init();
        return mView;
    }

    private void init() {
        // Non-cancelable loading dialog. onActivityResult shows it before a reload, and the
        // network callbacks dismiss it.
        dialog = new LoadingDialog.Builder((MineOrderActivity) mListener)
                .setShowMessage(false)
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        mRecyclerView.setLayoutManager(new LinearLayoutManager((MineOrderActivity) mListener));
        // Row callbacks from the adapter: reorder opens the product, contact asks before calling,
        // pay-again calls netWork, refund shows a status dialog, and details opens OrderDetails
        // for a result.
        adapter = new MineOrder_RecyclerViewAdapter(new MineOrder_RecyclerViewAdapter.OnItemTypeChangeListener() {
            @Override
            public void onOneMoreOrderListener(int id,boolean isPresell) {
                Intent intent = CommodityDetailsActivity.getIntent((MineOrderActivity) mListener, id,isPresell);
                startActivity(intent);

            }

            @Override
            public void onConnectionMerchantListener(final String tel) {
                AlertDialog.Builder builder = new AlertDialog.Builder((MineOrderActivity) mListener);
                builder.setTitle("是否联系商家？");
                builder.setMessage("" + tel);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "拨打电话",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                 // callPhone checks or requests CALL_PHONE before ring places the
                                 // call.
                                 callPhone(tel);
                            }
                        });
                builder.setNegativeButton(
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                builder.show();

            }

            @Override
            public void onGoPayListener(int id) {
                netWork(id);
            }

            @Override
            public void onShowrefundListener(int refundStatus) {
                AlertDialog dialog = new AlertDialog.Builder((MineOrderActivity) mListener)
                        .setTitle("退款详情")
                        .setMessage(refundStatus == 3?"你的钱款已退还至微信账号":"商家正火速为你处理退款事宜")
                        .setCancelable(true)
                        .setPositiveButton("确定", null)
                        .create();
                dialog.show();
            }

            @Override
            public void onDetailsClickListener(int position) {
                // Looks up the order id by position in the adapter's current list; the result
                // returns through onActivityResult under REQUESTCODE_DETAILS.
                Intent intent = OrderDetails.getIntent((MineOrderActivity) mListener, adapter.getList().get(position).getId());
                startActivityForResult(intent, REQUESTCODE_DETAILS);

            }
        });
        mRecyclerView.setAdapter(adapter);

        // Created on the thread running onCreateView, the UI thread, so handleMessage runs there
        // too.
        mHandler = new Handler(this);

        // Pull to refresh asks for page 1 and replaces the list; load more asks for the next page
        // and appends it.
        mSmartLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                FLAG = FLAG_LOADMORE ;
                netWork_OrderList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                FLAG = FLAG_DEFAULT ;
                netWork_OrderList();
            }
        });
        // Loads the first page each time the view is set up.
        FLAG = FLAG_DEFAULT ;
        netWork_OrderList();

    }

    /**
     * 懒加载
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads page 1 whenever the tab becomes visible, but only once the view exists, because
        // netWork_OrderList reads the adapter.
        if (isCreate && isVisibleToUser){
            FLAG = FLAG_DEFAULT ;
            netWork_OrderList();
        }
    }

    private void netWork_OrderList() {
        // When offline, nothing is sent: a toast is shown and both indicators and the dialog are
        // finished at once.
        if (NetworkStateUtils.isNetworkConnected((MineOrderActivity) mListener)) {

            StringBuilder builder = new StringBuilder() ;
            // page comes from what is already loaded: 20 orders give page 3, and a null list gives
            // page 1. It is sent only for load more; refresh always asks for page 1.
            if (adapter.getList() == null){
                page = 1 ;
            }else{
                page = (adapter.getList().size()/COUNT) + 1 ;
            }
            builder.append("https://api.shop.example/api/ggshop/member/v3/").append(API_MINEORDER)
                    .append("?status=").append(mStaus)
                    .append("&limit=").append(COUNT).append("&page=").append(FLAG == FLAG_DEFAULT ? 1 : page);

            // The stored login token goes with the request to APIServices.sendGetRequest.
            String token = LocalStorage.getLocalToken();
            APIServices.sendGetRequest(builder.toString(), token, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // onFailure runs on an OkHttp thread, so the UI work is posted to the
                    // activity; the null check skips it once the fragment is detached.
                    if (mListener == null) return;
                    ((MineOrderActivity) mListener).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast((MineOrderActivity) mListener, "网络开小差了，请稍后再试");
                            mSmartLayout.finishRefresh();
                            mSmartLayout.finishLoadMore();
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the network thread and handed to the Handler for parsing
                    // on the UI thread, and only then are the indicators finished.
                    String responseStr = response.body().string();
                    LogUtils.e("123", responseStr);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_MINEORDER;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                    // The outer try means a host already cleared by onDetach ends the callback
                    // without throwing.
                    try {
                        ((MineOrderActivity) mListener).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Both finish calls are made because the same request serves
                                    // both refresh and load more.
                                    mSmartLayout.finishRefresh();
                                    mSmartLayout.finishLoadMore();
                                }catch (Exception e){

                                }
                                dialog.dismiss();
                            }
                        });
                    }catch (Exception e){

                    }
                }
            });
        } else {
            ToastUtils.showShortToast((MineOrderActivity) mListener, "网络开小差了，请稍后再试");
            mSmartLayout.finishRefresh();
            mSmartLayout.finishLoadMore();
            dialog.dismiss();
        }
    }

    /**
     * Requests payment parameters for an existing order; handleMessage receives the response as
     * MSGWHAT_AGAIN and starts the payment.
     */
    private void netWork(int id) {
        LogUtils.e("123", "1"  );
        if (NetworkStateUtils.isNetworkConnected((MineOrderActivity) mListener)) {
            LogUtils.e("123", "2"  );
            String token = LocalStorage.getLocalToken();
            final String realPath = "https://api.shop.example/api/ggshop/member/v3/" + API_AGAIN + "?order_id=" + id;
            LogUtils.e("123", "4"  + realPath);
            APIServices.sendGetRequest(realPath, token, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (mListener == null) return;
                    ((MineOrderActivity) mListener).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e("123", "5"  );
                            dialog.dismiss();
                            ToastUtils.showShortToast((MineOrderActivity) mListener, "网络开小差了，请稍后再试");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_AGAIN;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                    if (mListener == null) return;
                    ((MineOrderActivity) mListener).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
            LogUtils.e("123", "3"  );
            dialog.dismiss();
            ToastUtils.showShortToast((MineOrderActivity) mListener, "网络开小差了，请稍后再试");
        }
    }

    public void callPhone(final String tel) {
        // Below API 23 the manifest permission is enough. From 23 on it is checked at runtime and,
        // if missing, requested with the number saved for the result callback.
        if (Build.VERSION.SDK_INT >= 23) {
            int permi_call = ContextCompat.checkSelfPermission((MineOrderActivity) mListener, Manifest.permission.CALL_PHONE);
            if (permi_call != PackageManager.PERMISSION_GRANTED) {
                this.tel = tel;
                requestPermissions(new String[]{ Manifest.permission.CALL_PHONE}, CALLPHONE_REQUESTCODE);
            } else {
                ring(tel);
            }
        } else {
            ring(tel);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case CALLPHONE_REQUESTCODE:
                // Only the first result is checked because only CALL_PHONE was requested; an empty
                // array from a cancelled request counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    ring(tel);
                }else {
                    ToastUtils.showShortToast((MineOrderActivity) mListener,"请确认拨打权限");
                }
                break ;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A details result carrying PARAM_RESULT switches the host's pager to that status. Any
        // other OK result, including one without data, shows the dialog and reloads page 1. Non-OK
        // results change nothing.
        switch (requestCode){
            case REQUESTCODE_DETAILS:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null){
                        if (data.hasExtra(OrderDetails.PARAM_RESULT)){
                            int status = data.getIntExtra(OrderDetails.PARAM_RESULT,0) ;
                            ((MineOrderActivity)mListener).setViewPagerCurrentItem(status);
                        }else {
                            dialog.show();
                            FLAG = FLAG_DEFAULT ;
                            netWork_OrderList();
                        }
                    }else {
                        dialog.show();
                        FLAG = FLAG_DEFAULT ;
                        netWork_OrderList();
                    }
                }
                break ;
        }
    }

    public void ring(String tel) {
        Intent intent = new Intent();
        // ACTION_CALL places the call directly, without the dialer, which is why CALL_PHONE must
        // be granted first.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + tel));
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnOrderFragmentListener or attaching throws; the later casts
        // also need it to be a MineOrderActivity.
        if (context instanceof OnOrderFragmentListener) {
            mListener = (OnOrderFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, and resetting isCreate stops setUserVisibleHint from
        // requesting until the view is recreated.
        unbinder.unbind();
        isCreate = false ;
    }

    /**
     * Receives Integer payment result codes on the posting thread at priority 2. ERR_OK reloads
     * the first page and opens details for the stored order id; any other code does nothing here.
     */
    @Subscribe(priority = 2,threadMode = ThreadMode.POSTING)
    public void userEventBus(Integer code) {
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                FLAG = FLAG_DEFAULT ;
                netWork_OrderList();
                Intent intent = OrderDetails.getIntent((MineOrderActivity)mListener, id);
                startActivityForResult(intent,REQUESTCODE_DETAILS);
                break;
        }
        // Cancelling delivery is allowed only in POSTING mode. It stops lower-priority subscribers
        // from receiving every code, not only success.
        EventBus.getDefault().cancelEventDelivery(code) ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Declares no methods and serves only the instanceof check in onAttach.
     */
    public interface OnOrderFragmentListener {
    }
}
