/*
 * Shows a pending order's merchant, product and price, counts down the time left to pay, and on
 * confirm asks the server to re-issue payment parameters for the order. The order bean, date and
 * id arrive as extras packed by getIntent and survive recreation through onSaveInstanceState.
 * showMessage fills the views and starts MyCountDownTimer, whose finish disables the confirm
 * button. A confirm tap shows the loading dialog and calls netWork, whose OkHttp callback hands
 * the body to mHandler, so handleMessage parses it on the main thread and sends a PayReq. The
 * payment result comes back as an Integer EventBus event, and userEventBus opens OrderDetails for
 * the id on success.
 */
package com.selmerix.tiptop.activities.next_level.next_level.next_level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.selmerix.tiptop.activities.next_level.next_level.OrderDetails;
import com.selmerix.tiptop.bean.CommodityDetailBean;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;
import com.selmerix.tiptop.tools.CalendarCalcutlate;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 *
 * @desc :消费者：待支付界面
 */
public class WaitToPayActivity extends BaseActivity implements Handler.Callback{
    @BindView(R.id.toolbarLeftImg)
    ImageView mToolbarLeftImg;
    @BindView(R.id.toolBarTitle)
    TextView mToolBarTitle;
    @BindView(R.id.toolBarRL)
    RelativeLayout mToolBarRL;
    @BindView(R.id.remainTimeTv)
    TextView mRemainTimeTv;
    @BindView(R.id.merchantImg)
    ImageView mMerchantImg;
    @BindView(R.id.merchantNameTv)
    TextView mMerchantNameTv;
    @BindView(R.id.othersTv)
    TextView mOthersTv;
    @BindView(R.id.persellTv)
    TextView mPersellTv;
    @BindView(R.id.commodityNameTv)
    TextView mCommodityNameTv;
    @BindView(R.id.commodityPriceTv)
    TextView mCommodityPriceTv;
    @BindView(R.id.confirmTv)
    TextView mConfirmTv;
    /**
     * Filled from the intent or saved state; when null, showMessage leaves the merchant and
     * product views as the layout sets them.
     */
    private CommodityDetailBean mDetailBean;
    /**
     * Start point for the countdown; showMessage sets it to the current time when neither the
     * intent nor saved state supplied one.
     */
    private Calendar date;
    private static final String PARAMS_DETAILSBEAN = "WaitToPayActivity_CommodityDetailsBean";
    private static final String PARAMS_DATE = "WaitToPayActivity_Date";
    private static final String PARAMS_TN = "WaitToPayActivity_TN";
    private static final String PARAMS_ID = "WaitToPayActivity_ID";
    /**
     * Appended to the member API base in netWork, with the order id passed as the order_id query
     * parameter.
     */
    private final String API_AGAIN = "order/pay/again";

    /**
     * The what value netWork puts on its response message; handleMessage ignores any other value.
     */
    private final int MSGWHAT_AGAIN = 0;
    private LoadingDialog dialog;
    /**
     * Built in init, which runs on the main thread, so responses from OkHttp's background callback
     * are handled where views can be touched.
     */
    Handler mHandler;
    /**
     * Order id: -1 if the intent lacks it, replaced by data.id after a successful re-pay response,
     * and passed to OrderDetails when payment succeeds.
     */
    private int id;
    private MyCountDownTimer myCountDownTimer;//判断能否一直等待
    public WaitToPayActivity() {
        // Required empty public constructor
    }

    /**
     * Packs the three values under the same keys onCreate reads; the bean goes in as a Parcelable
     * and the Calendar as a Serializable.
     */
    public static Intent getIntent(Context context, @NonNull CommodityDetailBean mDetailBean, @NonNull Calendar date, @NonNull int id) {
        Intent intent = new Intent(context, WaitToPayActivity.class);
        intent.putExtra(PARAMS_DETAILSBEAN, mDetailBean);
        intent.putExtra(PARAMS_DATE, date);
        intent.putExtra(PARAMS_ID, id);
        return intent;
    }
    /**
     * Runs on mHandler's thread for each message sent by netWork. With code 0, the data object
     * supplies a new id, and the hash_result fields are copied one for one into a PayReq, which is
     * sent under the response's appid. Other codes go first to APIServices.loginError, and a toast
     * of msg appears only when it returns false. A missing key or an unparsable body falls into
     * the catch and shows the generic network toast. Returning false lets Handler run its own
     * handleMessage, which does nothing by default.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSGWHAT_AGAIN:
                String responseStr = (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(responseStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    if (code == 0) {
                        JSONObject data = responseJSON.getJSONObject("data");
                        id = data.getInt("id");
                        JSONObject hashresult = data.getJSONObject("hash_result");
                        String partnerid = hashresult.getString("partnerid");
                        String timestamp = hashresult.getString("timestamp");
                        String noncestr = hashresult.getString("noncestr");
                        String prepayid = hashresult.getString("prepayid");
                        String packages = hashresult.getString("package");
                        String sign = hashresult.getString("sign");
//                        微信支付部分
                        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
                        api.registerApp(hashresult.getString("appid"));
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
                        if (APIServices.loginError(code, this, message)) {

                        } else {
                            ToastUtils.showShortToast(this, message);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShortToast(this, "网络开小差了，请稍后再试");
                }
                break;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_wait_to_pay, null);
        setContentView(view);
        ButterKnife.bind(this);
        // Registration here is paired with unregister in onDestroy, so userEventBus receives
        // events only while the activity exists.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (null != intent) {
            mDetailBean = intent.getParcelableExtra(PARAMS_DETAILSBEAN);
            date = (Calendar) intent.getSerializableExtra(PARAMS_DATE);
            id = intent.getIntExtra(PARAMS_ID,-1);
        }
        // Saved state is read after the intent, so its values win when the activity is recreated.
        if (savedInstanceState != null) {
            mDetailBean = savedInstanceState.getParcelable(PARAMS_DETAILSBEAN);
            date = (Calendar) savedInstanceState.getSerializable(PARAMS_DATE);
            id = savedInstanceState.getInt(PARAMS_ID);
        }
        init(view);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match those read in onCreate; PARAMS_TN is neither written nor read here.
        outState.putParcelable(PARAMS_DETAILSBEAN,mDetailBean);
        outState.putSerializable(PARAMS_DATE, date);
        outState.putInt(PARAMS_ID, id);
    }

    private void init(View view) {
        VectorBarTools.setToolStatusBarColor(this, view,R.color.appOrange, false);
        VectorBarTools.MIUISetStatusBarLightMode(this, false);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), false);
        mHandler = new Handler(this);
        // Cannot be dismissed by the back key or an outside touch, so it stays up until one of
        // netWork's paths dismisses it.
        dialog = new LoadingDialog.Builder(this)
                .setCancelOutside(false)
                .setCancelable(false)
                .setShowMessage(false)
                .create();
        mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appOrange));
        mToolBarTitle.setText(R.string.waitToPay);
        mToolBarTitle.setTextColor(getResources().getColor(R.color.appWhite));
        mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_return_h32));
        mToolbarLeftImg.setBackground(getResources().getDrawable(R.drawable.selector_orangepress));
        showMessage();
    }

    @OnClick({R.id.confirmTv, R.id.toolbarLeftImg})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirmTv:
                // The dialog is shown before netWork, and every path through netWork, whether
                // offline, failure or response, dismisses it.
                dialog.show();
                netWork();
                break;
            case R.id.toolbarLeftImg:
                this.finish();
                break;
        }
    }


    /**
     * Binds the bean to the views and decides, from the date, whether paying is still possible.
     */
    private void showMessage() {
        if (mDetailBean != null) {
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.pic_store_deault).error(R.mipmap.pic_store_deault);
            Glide.with(this).load("https://pic.market.example/static/ggshop/v3/" + mDetailBean.getLogo_path()).apply(options).into(mMerchantImg);
            mMerchantNameTv.setText(mDetailBean.getVendor_name());
            if (mDetailBean.isPresell()) {
                mOthersTv.setText("最快" + mDetailBean.getExpect_reach_time() + "送达");
                mPersellTv.setVisibility(View.VISIBLE);
            } else {
                mOthersTv.setText("下单即可取货");
                mPersellTv.setVisibility(View.GONE);
            }
            mCommodityNameTv.setText(mDetailBean.getProduct_name());
            // The price is divided by 100.00 and printed as a double, so 1999 shows as 19.99 and
            // 2000 shows as 20.0.
            mCommodityPriceTv.setText("" + mDetailBean.getReal_price() / 100.00);
            mConfirmTv.setText("确认支付 ¥" + mDetailBean.getReal_price() / 100.00);
        }
        if (date == null) {
            date = Calendar.getInstance();
        }
        // getFifteenMillies gives the countdown length in milliseconds. At 1000 or less no timer
        // starts and confirm is disabled; for example, 800 leaves the label at 00:00 with a
        // disabled button.
        long times = CalendarCalcutlate.getFifteenMillies(date);
        mRemainTimeTv.setText("00:00");
        if(times > 1000){
            myCountDownTimer = new MyCountDownTimer(times, 1000);
            myCountDownTimer.start();
            mConfirmTv.setEnabled(true);
        }else{
            mConfirmTv.setEnabled(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://回调
                break;
        }


    }


    /**
     * @desc 获取后台信息并跳转界面
     */
    private void netWork() {
        // Without a connection no request is made, so the else branch must dismiss the dialog
        // itself.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String token = LocalStorage.getLocalToken();
            String realPath = "https://app.market.example/api/ggshop/member/v3/" +this.API_AGAIN+ "?order_id=" + id;
            // Both callbacks run on an OkHttp worker thread, so UI work goes through runOnUiThread
            // or mHandler.
            APIServices.sendGetRequest(realPath, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    WaitToPayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showShortToast(WaitToPayActivity.this, "网络开小差了，请稍后再试");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read once here, and its parsing is left to handleMessage
                    // on the main thread.
                    final String responseStr = response.body().string();
                    LogUtils.e("123",responseStr);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_AGAIN;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                    WaitToPayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
LogUtils.e("123","3");
            // Dismisses the dialog that onViewClicked showed, since no callback will arrive to do
            // it.
            dialog.dismiss();
            ToastUtils.showShortToast(this, "网络开小差了，请稍后再试");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     *
     * @param code 接收到的消息 根据0 1 判断是支付成功还是失败
     */
    @Subscribe(priority = 1,threadMode = ThreadMode.POSTING)
    public void userEventBus(Integer code) {
        LogUtils.e("123","待支付页来了吗？");
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                Intent intent = OrderDetails.getIntent(this,id);
                startActivity(intent);
                this.finish();
                break;
            case 1:
                break;
        }
//        取消投递，优先级低的订阅者不再收到该事件
        EventBus.getDefault().cancelEventDelivery(code);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from writing to views after the activity
        // is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    /**
     * Ticks once a second on the thread that started it, which is the main thread via showMessage,
     * and writes mm:ss into mRemainTimeTv.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 754321 ms gives 754 s, so 12 minutes and 34 seconds, shown as 12:34.
            // Values under 10 get a leading zero, so 65000 ms shows 01:05.
            long mimute = millisUntilFinished / 1000 / 60;
            long second = (millisUntilFinished / 1000) % 60;
            String minuterStr = "";
            String secondStr = "";
            if (mimute < 10) {
                minuterStr = "0" + mimute;
            } else {
                minuterStr = mimute + "";
            }
            if (second < 10) {
                secondStr = "0" + second;
            } else {
                secondStr = second + "";
            }
            mRemainTimeTv.setText(minuterStr + ":" + secondStr);
        }

        @Override
        public void onFinish() {
            // When time runs out the label is reset and confirm is disabled, so no new re-pay
            // request can be started from this screen.
            mRemainTimeTv.setText("00:00");
            mConfirmTv.setEnabled(false);
        }
    }
}
