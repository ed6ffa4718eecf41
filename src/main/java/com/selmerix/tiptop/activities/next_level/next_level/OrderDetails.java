/*
 * Shows one order's details, loaded by id, and offers actions that depend on its status: cancel,
 * pay again, call the merchant, show the pickup code, view a refund, or order again. Each request
 * goes through APIServices with the stored token. The OkHttp callback hands the raw reply string
 * to a main-thread Handler, and the message's what code picks how handleMessage parses it. A
 * loading dialog is shown before each request and dismissed from its callback. A details reply is
 * stored in mOrderDetailsBean and drawn by showMessages. A pay-again reply starts an SDK payment
 * whose result comes back through an EventBus Integer event or onActivityResult, and either one
 * triggers a reload.
 */
package com.selmerix.tiptop.activities.next_level.next_level;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.next_level.CommodityDetailsActivity;
import com.selmerix.tiptop.bean.MineOrderDetailsBean;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;
import com.selmerix.tiptop.tools.CalendarCalcutlate;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so replies that arrive on OkHttp threads are parsed and drawn
 * on the main thread in handleMessage.
 */
public class OrderDetails extends BaseActivity implements android.os.Handler.Callback {

    @BindView(R.id.toolbarLeftImg)
    ImageView mToolbarLeftImg;
    @BindView(R.id.toolBarTitle)
    TextView mToolBarTitle;
    @BindView(R.id.toolBarRL)
    RelativeLayout mToolBarRL;
    @BindView(R.id.orderImg)
    ImageView mOrderImg;
    @BindView(R.id.storeName)
    TextView mStoreName;
    @BindView(R.id.orderPresell)
    TextView mOrderPresell;
    @BindView(R.id.commodityNameTv)
    TextView mCommodityNameTv;
    @BindView(R.id.commodityPriceTv)
    TextView mCommodityPriceTv;
    @BindView(R.id.commodityAddressTv)
    TextView mCommodityAddressTv;
    @BindView(R.id.orderNumTv)
    TextView mOrderNumTv;
    @BindView(R.id.ordersTimeTv)
    TextView mOrdersTimeTv;
    @BindView(R.id.orderRemarksTv)
    TextView mOrderRemarksTv;
    /**
     * The status line and the two action buttons. showMessages changes their text, colour,
     * visibility and click behaviour according to the order status.
     */
    @BindView(R.id.waitToPickTv)
    TextView mWaitToPickTv;
    @BindView(R.id.claimCodeTv)
    TextView mClaimCodeTv;
    @BindView(R.id.connectMerchantTv)
    TextView mConnectMerchantTv;

    /**
     * Endpoint paths appended to the member API base. The details and pay-again requests send the
     * id in the query string; cancel sends it in a JSON body.
     */
    private final String API_DETAILS = "order/detail";
    private final String API_CANCEL = "order/cancel";
    private final String API_AGAIN = "order/pay/again";
    /**
     * Extra key that is set to 1 in the result intent after onActivityResult reports a successful
     * payment.
     */
    public static final String PARAM_RESULT = "OrderDetails_result";
    /**
     * Key for the order id, used both in the launch intent and in the saved instance state.
     */
    private static final String PARAMS_ID = "OrderDetails_id";

    /**
     * Order id used by the details and cancel requests. It is -1 when the launching intent lacks
     * it, and is replaced by a restored value and by the id in a successful pay-again reply.
     */
    private int id;
    /**
     * Created in init on the main thread, so messages sent from OkHttp callback threads are
     * handled on the main looper.
     */
    private Handler mHandler;
    /**
     * Message what codes that tell handleMessage which kind of reply msg.obj holds.
     */
    private final int MSGWHAT_DETAILS = 0;
    private final int MSGWHAT_CANCEL = 1;
    private final int MSGWHAT_AGAIN = 2;
    /**
     * Shared loading spinner that cannot be cancelled. Request paths show it first, and their
     * callbacks or offline branches dismiss it.
     */
    private LoadingDialog mDialog;
    /**
     * Last parsed details reply. It is null until the first successful load, and until then ring
     * does nothing.
     */
    private MineOrderDetailsBean mOrderDetailsBean;
    /**
     * Countdown of the payment window. It is cancelled on each new render and in onDestroy, so an
     * old timer cannot keep editing the button or close the screen.
     */
    private MyCountDownTimer myCountDownTimer;
    private Dialog codeDialog;

    /**
     * Request code that pairs the CALL_PHONE permission request with its result in
     * onRequestPermissionsResult.
     */
    private final int CALLPHONE_REQUESTCODE = 1;

    /**
     * Builds the launch intent for one order; onCreate reads the id back under PARAMS_ID.
     */
    public static Intent getIntent(Context context, int id) {
        Intent intent = new Intent(context, com.selmerix.tiptop.activities.next_level.next_level.OrderDetails.class);
        intent.putExtra(PARAMS_ID, id);
        return intent;
    }

    /**
     * Every reply carries a code and a msg; code 0 means success. Any other code goes to
     * APIServices.loginError first, and the msg is toasted only when that returns false. A JSON
     * error is caught and ignored, so a malformed reply leaves the screen as it was.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String responesStr = (String) msg.obj;
        switch (msg.what) {
            case MSGWHAT_DETAILS:
                try {
                    JSONObject responesJSON = new JSONObject(responesStr);
                    int code = responesJSON.getInt("code");
                    String message = responesJSON.getString("msg");
                    if (code == 0) {
                        JSONObject data = responesJSON.getJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the data object onto the bean, which then drives the whole
                        // render in showMessages.
                        mOrderDetailsBean = gson.fromJson(data.toString(), MineOrderDetailsBean.class);
                        showMessages(mOrderDetailsBean);
                    } else {
                        if (!APIServices.loginError(code, this, message))
                            ToastUtils.showShortToast(this, message);
                    }
                } catch (Exception e) {
                }
                break;
            case MSGWHAT_CANCEL:
                try {
                    JSONObject responesJSON = new JSONObject(responesStr);
                    int code = responesJSON.getInt("code");
                    String message = responesJSON.getString("msg");
                    if (code == 0) {
                        ToastUtils.showShortToast(this, message);
                        // A successful cancel reports RESULT_OK to the caller and closes the
                        // screen instead of reloading.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (!APIServices.loginError(code, this, message))
                            ToastUtils.showShortToast(this, message);
                    }
                } catch (Exception e) {
                }
                break;
            case MSGWHAT_AGAIN:
                String responseStr = (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(responseStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    if (code == 0) {
                        JSONObject data = responseJSON.getJSONObject("data");
                        // The reply's id replaces the field, so later detail reloads and the saved
                        // state use it.
                        id = data.getInt("id");
                        JSONObject hashresult = data.getJSONObject("hash_result");
                        String partnerid = hashresult.getString("partnerid");
                        String timestamp = hashresult.getString("timestamp");
                        String noncestr = hashresult.getString("noncestr");
                        String prepayid = hashresult.getString("prepayid");
                        String packages = hashresult.getString("package");
                        String sign = hashresult.getString("sign");
                        // The API object is registered with the appid from the reply, and the same
                        // appid goes into the request. The payment result later comes back as an
                        // EventBus Integer, handled in userEventBus.
                        IWXAPI api = WXAPIFactory.createWXAPI(this, null); //初始化微信api
                        api.registerApp(hashresult.getString("appid"));
                        PayReq request = new PayReq(); //调用微信SDK给的工具类
                        request.appId = hashresult.getString("appid");
                        request.partnerId = partnerid;
                        request.prepayId = prepayid;
                        request.packageValue = packages;
                        request.nonceStr = noncestr;
                        request.timeStamp = timestamp;
                        request.sign = sign;
                        api.sendReq(request); //发送参数，进行付款
                    } else {
                        if (!APIServices.loginError(code, this, message))
                            ToastUtils.showShortToast(this, message);
                    }
                } catch (Exception e) {
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so that init can pass it to the status-bar helper.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_order_details, null);
        setContentView(view);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so payment results posted while the
        // screen exists reach userEventBus.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null)
            id = intent.getIntExtra(PARAMS_ID, -1);
        // A restored id takes precedence over the intent's, which keeps an id that a pay-again
        // reply may have set.
        if (savedInstanceState != null) {
            id = savedInstanceState.getInt(PARAMS_ID);
        }
        init(view);
    }

    /**
     * Styles the toolbar and status bar, then creates the Handler before the first details
     * request. That order matters, because the request's callback posts to mHandler.
     */
    private void init(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.appOrange, false);
        VectorBarTools.MIUISetStatusBarLightMode(this, false);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), false);
        mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appOrange));
        mToolBarTitle.setText(R.string.orderDetails);
        mToolBarTitle.setTextColor(getResources().getColor(R.color.appWhite));
        mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_return_h32));
        mToolbarLeftImg.setBackground(getResources().getDrawable(R.drawable.selector_orangepress));
        mHandler = new Handler(this);
        mDialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setCancelOutside(false)
                .setShowMessage(false)
                .create();
        mDialog.show();
        netWork();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PARAMS_ID, id);
    }

    /**
     * The back image closes the screen; planRL opens the progress screen for the current id.
     */
    @OnClick({R.id.toolbarLeftImg, R.id.planRL})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeftImg:
                finish();
                break;
            case R.id.planRL:
                Intent intent = OrderPlanActivity.getIntent(this, id);
                startActivity(intent);
                break;
        }
    }

    /**
     * Loads the details for the current id. When offline it only dismisses the spinner, and a
     * failed request also just dismisses it, with no message. On a reply, the body is read on the
     * OkHttp thread, passed to the Handler, and the spinner dismissed through runOnUiThread,
     * because views may only be touched on the main thread.
     */
    private void netWork() {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String token = LocalStorage.getLocalToken();
            APIServices.sendGetRequest("https://app.shop.example/api/ggshop/member/v3/" + API_DETAILS + "?id=" + id, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A response body can be read only once, so it is read here and only the
                    // string is passed on.
                    String responseStr = response.body().string();
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_DETAILS;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                    LogUtils.e("123",responseStr);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                        }
                    });
                }
            });
        } else {
            mDialog.dismiss();
        }
    }

    //取消订单
    private void netWork_cancel() {
        // Posts {"id": id} to the cancel endpoint, and the reply reaches handleMessage as
        // MSGWHAT_CANCEL. The try wraps JSONObject.put, which declares JSONException.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String realPath = "https://app.shop.example/api/ggshop/member/v3/" + API_CANCEL;
            try {
                JSONObject requestJSON = new JSONObject();
                requestJSON.put("id", id);
                String token = LocalStorage.getLocalToken();
                APIServices.sendPostRequest(realPath, token, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseStr = response.body().string();
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSGWHAT_CANCEL;
                        msg.obj = responseStr;
                        mHandler.sendMessage(msg);
                        LogUtils.e("123",responseStr);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                            }
                        });
                    }
                });
            } catch (Exception e) {
            }
        } else {
            mDialog.dismiss();
        }
    }

    /**
     * Fills the views from one details reply and rebinds both buttons. The status chooses labels
     * and actions: 1 finished, 2 awaiting payment, 3 awaiting merchant acceptance, 4 on the way to
     * the service station, 5 awaiting pickup, 0 closed. A null bean changes nothing.
     */
    private void showMessages(final MineOrderDetailsBean detailsBean) {
        if (detailsBean != null) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.pic_store_deault)
                    .error(R.mipmap.pic_store_deault);
            // The logo path is appended to the image host, and the default store picture serves
            // both as placeholder and on error.
            Glide.with(this).load("https://pic.shop.example/static/ggshop/v3/" + detailsBean.getLogo_path()).apply(options).into(mOrderImg);
            mStoreName.setText(detailsBean.getVendor_name());

            if (detailsBean.isPresell())
                mOrderPresell.setVisibility(View.VISIBLE);
            else
                mOrderPresell.setVisibility(View.GONE);

            mCommodityNameTv.setText(detailsBean.getProduct_name());
            // subtotal is in hundredths. For example, 1250 / 100.0 gives 12.5, shown as "12.5"
            // with no padding to two decimals.
            mCommodityPriceTv.setText(detailsBean.getSubtotal() / 100.0 + "");
            mCommodityAddressTv.setText(detailsBean.getAddress());
            mOrderNumTv.setText(detailsBean.getOrder_no());
            mOrdersTimeTv.setText(detailsBean.getPay_time());
            mOrderRemarksTv.setText(detailsBean.getDescription());
            // A reload may find the order no longer awaiting payment, so the pay countdown of the
            // previous reply stops here; status 2 starts a new one.
            if (myCountDownTimer != null) {
                myCountDownTimer.cancel();
            }
            switch (detailsBean.getStatus()) {
                case 1:
                    mWaitToPickTv.setText("订单已完成");
                    mClaimCodeTv.setText("再来一单");
                    mConnectMerchantTv.setText("联系商家");
                    mClaimCodeTv.setTextColor(getResources().getColor(R.color.appOrange));
                    break;
                case 2:
                    mWaitToPickTv.setText("等待支付中");
                    mClaimCodeTv.setText("取消订单");
                    mConnectMerchantTv.setText("去支付");
                    mConnectMerchantTv.setTextColor(getResources().getColor(R.color.appOrange));
                    try {
                        // pay_time must match yyyy-MM-dd HH:mm:ss. If parsing fails, the empty
                        // catch skips the timer and the pay button stays as it was.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = format.parse(detailsBean.getPay_time());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Remaining milliseconds of the payment window, as computed by
                        // CalendarCalcutlate.getFifteenMillies from the pay time.
                        long times = CalendarCalcutlate.getFifteenMillies(calendar);
                        mConnectMerchantTv.setEnabled(true);
                        //开始倒计时
                        if (times > 1000) {
                            if (myCountDownTimer != null) {
                                myCountDownTimer.cancel();
                            }
                            // The timer runs two seconds past times and ticks every second. With
                            // times 65000 it runs for 67000 ms, and the first tick shows about
                            // 01:07. At 1000 ms or less, no timer starts and the pay button is
                            // disabled.
                            myCountDownTimer = new MyCountDownTimer(times + 2000, 1000);//毫秒
                            myCountDownTimer.start();
                            mConnectMerchantTv.setEnabled(true);
                        } else {
                            mConnectMerchantTv.setEnabled(false);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    mWaitToPickTv.setText("等待商家接单");
                    mClaimCodeTv.setText("取消订单");
                    mConnectMerchantTv.setText("联系商家");
                    break;
                case 4:
                    mWaitToPickTv.setText("配送至服务站中");
                    mClaimCodeTv.setVisibility(View.GONE);
                    mConnectMerchantTv.setText("联系商家");
                    break;
                case 5:
                    mWaitToPickTv.setText("等待自提中");
                    mClaimCodeTv.setText("取货码");
                    mConnectMerchantTv.setText("联系商家");
                    mClaimCodeTv.setTextColor(getResources().getColor(R.color.appOrange));
                    break;
                // A closed order with close_type 3 counts as cancelled and offers a new order. Any
                // other close type is shown by refund_status.
                case 0:
                    try {
                        switch (detailsBean.getClose_type()) {
                            case 3:
                                mWaitToPickTv.setText("订单已取消");
                                mClaimCodeTv.setVisibility(View.GONE);
                                mConnectMerchantTv.setText("重新下单");
                                break;
                            default:
                                mConnectMerchantTv.setVisibility(View.VISIBLE);
                                // refund_status arrives as a string. A value that is not numeric
                                // throws, the exception is swallowed, and the status text keeps
                                // its earlier value.
                                int value = Integer.parseInt(detailsBean.getRefund_status());
                                switch (value) {
                                    case 1:
                                        mWaitToPickTv.setText("未退款");
                                        mClaimCodeTv.setVisibility(View.GONE);
                                        mConnectMerchantTv.setText("联系商家");
                                        break;
                                    case 2:
                                        mWaitToPickTv.setText("退款中");
                                        mClaimCodeTv.setText("查看退款");
                                        mConnectMerchantTv.setText("联系商家");
                                        break;
                                    case 3:
                                        mWaitToPickTv.setText("已退款");
                                        mClaimCodeTv.setText("查看退款");
                                        mConnectMerchantTv.setText("重新下单");
                                        mConnectMerchantTv.setTextColor(getResources().getColor(R.color.appOrange));
                                        break;
                                    case 4:
                                        mWaitToPickTv.setText("退款失败");
                                        mClaimCodeTv.setVisibility(View.GONE);
                                        mConnectMerchantTv.setText("联系商家");
                                        break;
                                    default:
                                        mWaitToPickTv.setText("退款失败");
                                        break;
                                }
                                break;
                        }
                    } catch (Exception e) {
                    }
                    break;
            }

            // The listener reads the status of the detailsBean captured in this render, and each
            // render replaces the previous listener. Status 5 shows the pickup code, 0 shows
            // refund details, 1 opens the product to order again, and 2 or 3 cancels the order.
            mClaimCodeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (detailsBean.getStatus()) {
                        case 5:
                            String code = mOrderDetailsBean.getCode();
                            mDialog.show();
                            // preload fetches the code image as a Bitmap without a view target.
                            // The listener dismisses the spinner and then either toasts or opens
                            // showCode. Returning false lets Glide continue with its default
                            // handling.
                            Glide.with(OrderDetails.this)
                                    .asBitmap()
                                    .load("https://pic.shop.example/static/ggshop/v3/" + code)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            ToastUtils.showShortToast(OrderDetails.this, "加载失败");
                                            mDialog.dismiss();
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            mDialog.dismiss();
                                            showCode(resource);
                                            return false;
                                        }
                                    }).preload();
                            break;
                        case 0:
                            try {
                                int value = Integer.parseInt(detailsBean.getRefund_status());
                                switch (value) {
                                    case 2:
                                    case 3:
                                        // Only refund states 2 and 3 open a dialog. State 3 says
                                        // the money has been returned; state 2 says the merchant
                                        // is handling the refund.
                                        AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(OrderDetails.this)
                                                .setTitle("退款详情")
                                                .setMessage(value == 3 ? "你的钱款已退还至微信账号" : "商家正火速为你处理退款事宜")
                                                .setCancelable(true)
                                                .setPositiveButton("确定", null)
                                                .create();
                                        dialog.show();
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case 1:
                            Intent intent = CommodityDetailsActivity.getIntent(OrderDetails.this, mOrderDetailsBean.getProduct_id(), mOrderDetailsBean.isPresell());
                            startActivity(intent);
                            break;
                        case 2:
                        case 3:
                            mDialog.show();
                            netWork_cancel();
                            break;
                    }
                }
            });

            // Status 5, 3, 4 or 1 calls the merchant, and 2 pays again. For 0, a cancelled order
            // (close_type 3) or a refunded one (refund_status 3) opens the product again; refund
            // states 1, 2 and 4 call the merchant.
            mConnectMerchantTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (detailsBean.getStatus()) {
                        case 5:
                        case 3:
                        case 4:
                        case 1:
                            callMerchant();
                            break;
                        case 2:
                            mDialog.show();
                            // Passes the bean's order_id, not the id field, as the pay-again
                            // parameter.
                            netWork(mOrderDetailsBean.getOrder_id());
                            break;
                        case 0:
                            try {
                                switch (detailsBean.getClose_type()) {
                                    case 3:
                                        Intent intent = CommodityDetailsActivity.getIntent(OrderDetails.this, mOrderDetailsBean.getProduct_id(), mOrderDetailsBean.isPresell());
                                        startActivity(intent);
                                        break;
                                    default:
                                        int value = Integer.parseInt(detailsBean.getRefund_status());
                                        switch (value) {
                                            case 1:
                                            case 4:
                                            case 2:
                                                callMerchant();
                                                break;
                                            case 3:
                                                intent = CommodityDetailsActivity.getIntent(OrderDetails.this, mOrderDetailsBean.getProduct_id(), mOrderDetailsBean.isPresell());
                                                startActivity(intent);
                                                break;
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Asks the server for payment parameters again. The reply reaches handleMessage as
     * MSGWHAT_AGAIN, which starts the SDK payment. The parameter hides the field, so the URL
     * carries the order_id passed in. Unlike the details request, a failure or offline state also
     * shows a try-later toast.
     */
    private void netWork(int id) {
        LogUtils.e("123","1");
        if (NetworkStateUtils.isNetworkConnected(this)) {
            LogUtils.e("123","2");
            String token = LocalStorage.getLocalToken();
            String realPath = "https://app.shop.example/api/ggshop/member/v3/" + API_AGAIN + "?order_id=" + id;
            LogUtils.e("123","4"+realPath);
            APIServices.sendGetRequest(realPath, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e("123","5"+e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e("123","5");
                            mDialog.dismiss();
                            ToastUtils.showShortToast(OrderDetails.this, "网络开小差了，请稍后再试");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    LogUtils.e("123",responseStr);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_AGAIN;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                        }
                    });
                }
            });
        } else {
            LogUtils.e("123","3");
            mDialog.dismiss();
            ToastUtils.showShortToast(OrderDetails.this, "网络开小差了，请稍后再试");
        }
    }

    //显示二维码
    private void showCode(final Bitmap bitmap) {
        // Shows the pickup-code bitmap in a cancellable, centred dialog stretched to the screen
        // width; the dialog is kept in codeDialog.
        codeDialog = new Dialog(this, R.style.dialog);
        View codeView = LayoutInflater.from(this).inflate(R.layout.dialog_showcode, null);
        codeDialog.setContentView(codeView);
        codeDialog.setCancelable(true);
        // The params are read only after setContentView, because a view inflated with a null root
        // has none until the window assigns them.
        ViewGroup.LayoutParams layoutParams = codeView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        codeView.setLayoutParams(layoutParams);
        codeDialog.getWindow().setGravity(Gravity.CENTER);
        codeDialog.getWindow().setWindowAnimations(R.style.BacDialog_Animation);
        ImageView mImageView = codeView.findViewById(R.id.imageView);
        Glide.with(this).load(bitmap).into(mImageView);
        codeDialog.show();
    }

    //联系商家
    private void callMerchant() {
        // Asks for confirmation and shows the merchant's tel as the message. Confirming goes to
        // callPhone, and the negative button only closes the dialog. Only called from listeners
        // set after a render, so mOrderDetailsBean is loaded.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否联系商家？");
        builder.setMessage(mOrderDetailsBean.getTel() + "");
        builder.setCancelable(true);
        builder.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callPhone();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    //拨打电话
    public void callPhone() {
        // From API 23 on, CALL_PHONE is granted at runtime. If it is missing, it is requested, and
        // ring runs later from onRequestPermissionsResult. On older versions the manifest grant is
        // enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permi_call = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (permi_call != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALLPHONE_REQUESTCODE);
            } else {
                ring();
            }
        } else {
            ring();
        }
    }

    //权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CALLPHONE_REQUESTCODE:
                // An empty grantResults array means the request was interrupted, and it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ring();
                } else {
                    ToastUtils.showShortToast(this, "请确认拨打权限");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 10 returns a pay_result extra. Only "success" sets PARAM_RESULT 1 with
            // RESULT_OK and reloads with the spinner; "fail" and "cancel" change nothing.
            case 10:
                /*支付完后回调结果*/
                String payResult = data.getExtras().getString("pay_result");
                if (payResult.equalsIgnoreCase("success")) {
                    Intent intent = new Intent();
                    intent.putExtra(PARAM_RESULT, 1);
                    setResult(Activity.RESULT_OK, intent);
                    mDialog.show();
                    netWork();
                } else if (payResult.equalsIgnoreCase("fail")) {
                } else if (payResult.equalsIgnoreCase("cancel")) {
                }
                break;
        }
    }

    //拨打电话
    public void ring() {
        // ACTION_CALL places the call without a dialer step, which is why the CALL_PHONE
        // permission is checked first.
        if (mOrderDetailsBean != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + mOrderDetailsBean.getTel() + ""));
            startActivity(intent);
        }
    }

    /*EventBus接收*/
    @Subscribe(priority = 3, threadMode = ThreadMode.POSTING)
    public void userEventBus(Integer code) {
        // Receives the payment SDK's result code. POSTING mode runs it on the poster's thread, and
        // EventBus allows cancelEventDelivery only from such subscribers. Priority 3 runs it
        // before lower-priority subscribers, which then never see the event. ERR_OK reloads the
        // details and sets RESULT_OK; other codes are only consumed.
        LogUtils.e("123", "待支付页来了吗？");
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                netWork();
                setResult(RESULT_OK);
                break;
        }
        EventBus.getDefault().cancelEventDelivery(code);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from calling this finished activity. Cancelling the timer
        // keeps its onFinish from calling setResult and finish afterwards.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    /**
     * Counts down the payment window on the pay button. At the end it disables paying, reports
     * RESULT_OK and closes the screen.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are split into minutes and seconds. For example, 125400 ms gives 125
            // s, which becomes 2 and 5, padded to 02:05. A minute count above 99 prints all its
            // digits.
            long minutes = millisUntilFinished / 1000 / 60;
            long seconds = millisUntilFinished / 1000 % 60;
            String minutesStr = minutes + "";
            String secondStr = seconds + "";
            if (minutes < 10L) {
                minutesStr = "0" + minutesStr;
            }
            if (seconds < 10L) {
                secondStr = "0" + secondStr;
            }
            mConnectMerchantTv.setText("去支付" + " [还剩" + minutesStr + ":" + secondStr + "]");
            mConnectMerchantTv.setEnabled(true);
        }

        @Override
        public void onFinish() {
            // When the window closes, the caller gets RESULT_OK so it can refresh its list, and
            // this screen finishes.
            mConnectMerchantTv.setText("去支付");
            mConnectMerchantTv.setEnabled(false);
            setResult(RESULT_OK);
            finish();
        }
    }
}
