/*
 * Shows an order confirmation screen for one commodity passed in as a CommodityDetailBean, lets
 * the user attach a remark through OrderRemarkActivity, and on confirm posts an order-create
 * request. The okhttp callback hands the raw response to mHandler, and handleMessage builds a
 * WeChat PayReq from the response's hash_result and sends it through IWXAPI. The payment outcome
 * comes back as an Integer on EventBus: ERR_OK opens OrderDetails for the created id, and any
 * other code opens WaitToPayActivity. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS sets fromHome on
 * the home key, so onRestart can open OrderDetails once when an order time is recorded. The bean,
 * remark, order time, id and fromHome survive recreation through onSaveInstanceState and onCreate.
 */
package com.selmerix.tiptop.activities.next_level.next_level;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.selmerix.tiptop.activities.next_level.next_level.next_level.OrderRemarkActivity;
import com.selmerix.tiptop.activities.next_level.next_level.next_level.WaitToPayActivity;
import com.selmerix.tiptop.bean.CommodityDetailBean;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

//提交订单页面
public class SubmitOrderActivity extends BaseActivity implements Handler.Callback {
    /**
     * Key for the bean, shared by the intent extra in getIntent and the saved state in onCreate
     * and onSaveInstanceState.
     */
    private static final String PARAMS_DETAILSBEAN = "SubmitOrderActivity_DETAILSBEAN";
    private static final String PARAMS_TN = "SubmitOrderActivity_TN";
    /**
     * Saved-state keys for the created order id, its creation time and the home-key flag.
     */
    private static final String PARAMS_ID = "SubmitOrderActivity_ID";
    private static final String PARAMS_CALENDAR = "SubmitOrderActivity_Calendar";
    private static final String PARAMS_FROMHOME = "SubmitOrderActivity_FROMHOME";
    //备注页返回的备注内容键
    private static final String PARAMS_REMARK = "OrderRemarkActivity_REMARK";
    @BindView(R.id.toolbarLeftImg)
    ImageView mToolbarLeftImg;
    @BindView(R.id.toolBarTitle)
    TextView mToolBarTitle;
    @BindView(R.id.toolBarRL)
    RelativeLayout mToolBarRL;
    @BindView(R.id.storeAddressTv)
    TextView mStoreAddressTv;//门店地址
    @BindView(R.id.img02)
    ImageView mImg02;//门店图片
    @BindView(R.id.storeNameTv)
    TextView mStoreNameTv;//门店名称
    @BindView(R.id.delievryTv)
    TextView mDelievryTv;//下单即可取货|最快...送达
    @BindView(R.id.persellTv)
    TextView mPersellTv;//展示预售
    @BindView(R.id.commodityNameTv)
    TextView mCommodityNameTv;//商品名称
    @BindView(R.id.priceTv)
    TextView mPriceTv;//商品价格
    @BindView(R.id.remarkTv)
    TextView mRemarkTv;//订单备注
    @BindView(R.id.allPriceTv)
    TextView mAllPriceTv;//合计


    /**
     * Request code passed to startActivityForResult for the remark page and matched again in
     * onActivityResult.
     */
    private final int REUESTCODE_REMARKACT = 0;
    /**
     * Tags the order-create response message that netWork sends to mHandler, so handleMessage can
     * pick it out.
     */
    private final int MSGWHAT_PAY = 1;

    /**
     * Read from the intent extra and replaced by the saved copy on recreation; when neither
     * supplies one, showMessages leaves the commodity views empty.
     */
    private CommodityDetailBean mDetailBean;

    /**
     * Appended to the base path in netWork to form the order-create URL.
     */
    private final String API = "order/create";
    /**
     * Null until the remark page returns a result; sent as the request's description field.
     */
    private String remarkStr;
    private LoadingDialog mDialog;

    /**
     * Created in init on the main thread, so messages sent from the okhttp callback thread reach
     * handleMessage on the main thread.
     */
    private Handler mHandler = null;

    /**
     * Order id from the create response; passed to OrderDetails and WaitToPayActivity when the
     * payment outcome or a restart triggers navigation.
     */
    private int id;

    /**
     * Set when order creation succeeds and cleared after each navigation, so a non-null value
     * means a created order has not yet been followed to another screen.
     */
    private Calendar mDate;

    /**
     * Only the bean is put in the intent; the remark, id and order time start empty on a fresh
     * launch.
     */
    public static Intent getIntent(Context context, @NonNull CommodityDetailBean bean) {
        Intent intent = new Intent(context, SubmitOrderActivity.class);
        intent.putExtra(PARAMS_DETAILSBEAN, bean);
        return intent;
    }

    /**
     * Set by InnerRecevier when the home key closes system dialogs; read and reset in onRestart.
     */
    private boolean fromHome;

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.e("123", "123重回");
        // Both fromHome and mDate must hold, so only a return from the home screen after an order
        // was created opens the details. Resetting both stops a second restart from opening the
        // details again.
        if (fromHome) {
            if (mDate != null) {
                fromHome = false;
                Intent intent = OrderDetails.getIntent(this, id);
                startActivity(intent);
                mDate = null;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_submit_order, null);
        setContentView(view);
        ButterKnife.bind(this);

        // EventBus and the receiver are registered here and released in onDestroy; the pairing
        // must be kept, or events and broadcasts reach a destroyed activity.
        EventBus.getDefault().register(this);
        innerReceiver = new InnerRecevier();
        //动态注册广播
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //注册  开启接收广播
        registerReceiver(innerReceiver, intentFilter);

        Intent intent = getIntent();
        if (intent != null) {
            mDetailBean = intent.getParcelableExtra(PARAMS_DETAILSBEAN);
        }
        // On recreation the saved values overwrite what the intent supplied, including the order
        // state that the intent never carries.
        if (savedInstanceState != null) {
            mDetailBean = savedInstanceState.getParcelable(PARAMS_DETAILSBEAN);
            remarkStr = savedInstanceState.getString(PARAMS_REMARK);
            mDate = (Calendar) savedInstanceState.getSerializable(PARAMS_CALENDAR);
            this.id = savedInstanceState.getInt(PARAMS_ID);
            fromHome = savedInstanceState.getBoolean(PARAMS_FROMHOME);
        }
        // Runs after ButterKnife.bind, because it writes into the bound views.
        showMessages();
        init(view);
    }

    private void init(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.appOrange, false);
        VectorBarTools.MIUISetStatusBarLightMode(this, false);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), false);
        mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appOrange));
        mToolBarTitle.setText(R.string.submitOrder);
        mToolBarTitle.setTextColor(getResources().getColor(R.color.appWhite));
        mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_return_h32));
        mToolbarLeftImg.setBackground(getResources().getDrawable(R.drawable.selector_orangepress));

        // Neither back nor an outside touch closes the dialog, so only the dismiss calls in
        // netWork and its callbacks hide it.
        mDialog = new LoadingDialog.Builder(this).setShowMessage(false).setCancelOutside(false).setCancelable(false).create();
        mHandler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSGWHAT_PAY:
                String responseStr = (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(responseStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    if (code == 0) {
                        JSONObject data = responseJSON.getJSONObject("data");
                        // The time and id are set before hash_result is read, so a malformed
                        // hash_result still leaves them recorded even though no payment is sent.
                        mDate = Calendar.getInstance();
                        id = data.getInt("id");

                        JSONObject hashresult = data.getJSONObject("hash_result");
                        final String partnerid = hashresult.getString("partnerid");
                        final String timestamp = hashresult.getString("timestamp");
                        final String noncestr = hashresult.getString("noncestr");
                        final String prepayid = hashresult.getString("prepayid");
                        final String packages = hashresult.getString("package");
                        final String sign = hashresult.getString("sign");
                        // The API object is created without an app id and then registered with the
                        // appid from the response before sendReq.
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
                        return false;
                    } else if (!APIServices.loginError(code, this, message)) {
                        ToastUtils.showShortToast(this, message);
                    }
                } catch (Exception e) {
                    ToastUtils.showShortToast(this, "网络开小差了，请稍后再试");
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PARAMS_DETAILSBEAN, mDetailBean);
        outState.putString(PARAMS_REMARK, remarkStr);
        outState.putSerializable(PARAMS_CALENDAR, mDate);
        outState.putInt(PARAMS_ID, id);
        outState.putBoolean(PARAMS_FROMHOME, fromHome);
    }

    @OnClick({R.id.toolbarLeftImg, R.id.confirmTv, R.id.cL03})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeftImg:
                finish();
                break;
            case R.id.cL03:
                LogUtils.e("123", "1");
                // The current remark text is passed so the remark page can start from it.
                Intent intent = OrderRemarkActivity.getIntent(this, mRemarkTv.getText().toString());
                startActivityForResult(intent, REUESTCODE_REMARKACT);
                break;
            case R.id.confirmTv:
                // Shown before the request. netWork's offline branch or one of the okhttp
                // callbacks dismisses it.
                mDialog.show();
                netWork();
                break;
            default:
                break;
        }
    }

    /**
     * Offline, it dismisses the dialog and shows a toast. Online, it posts vendor_id, the remark
     * as description, the product id as id and a fixed qty of 1, sending the stored local token.
     */
    private void netWork() {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            try {
                String realPath = "https://app.store.example/api/ggshop/member/v3/" + API;
                JSONObject requestJSON = new JSONObject();
                requestJSON.put("vendor_id", mDetailBean.getVendor_id());
                requestJSON.put("description", remarkStr);

                requestJSON.put("id", mDetailBean.getProduct_id());
                requestJSON.put("qty", 1);
                String token = LocalStorage.getLocalToken();
                // okhttp invokes these callbacks off the main thread, so UI work goes through
                // runOnUiThread and parsing goes through mHandler.
                APIServices.sendPostRequest(realPath, token, requestJSON, new okhttp3.Callback() {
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
                        // The body can be read only once, so it is read here and passed on as a
                        // String in the message.
                        String responseStr = response.body().string();
                        LogUtils.e("123", responseStr);
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSGWHAT_PAY;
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
            } catch (Exception e) {

            }
        } else {
            mDialog.dismiss();
            ToastUtils.showShortToast(this, "网络开小差了，请稍后再试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("123", "返回信息" + requestCode);
        switch (requestCode) {
            case REUESTCODE_REMARKACT:
                if (resultCode == RESULT_OK && data.hasExtra(PARAMS_REMARK)) {
                    remarkStr = data.getStringExtra(PARAMS_REMARK);
                    mRemarkTv.setText(remarkStr);
                }
                break;
            default:
                break;
        }
        if (data != null) {
            LogUtils.e("123", "requestCode==" + requestCode);
        }
    }

    /**
     * Fills the store, commodity and price views from the bean, then shows the remark. The remark
     * is set even without a bean, which restores it after recreation.
     */
    private void showMessages() {
        if (mDetailBean != null) {
            mStoreAddressTv.setText(mDetailBean.getVendor_address());
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.pic_store_deault)
                    .error(R.mipmap.pic_store_deault);
            Glide.with(this)
                    .load("https://pic.store.example/static/ggshop/v3/" + mDetailBean.getLogo_path())
                    .apply(options)
                    .into(mImg02);

            mStoreNameTv.setText(mDetailBean.getVendor_name());
            // Presell items show the expected arrival time and the presell label. Other items show
            // immediate pickup and hide the label.
            if (mDetailBean.isPresell()) {
                mDelievryTv.setText("最快" + mDetailBean.getExpect_reach_time() + "送达");
                mPersellTv.setVisibility(View.VISIBLE);
            } else {
                mDelievryTv.setText("下单即可取货");
                mPersellTv.setVisibility(View.GONE);
            }
            mCommodityNameTv.setText(mDetailBean.getProduct_name());

            // The stored price is divided by 100 before display; both the unit price and the total
            // show the same value because qty is fixed at 1.
            mPriceTv.setText("" + mDetailBean.getReal_price() / 100);

            mAllPriceTv.setText(mDetailBean.getReal_price() / 100 + "");
        }
        mRemarkTv.setText(remarkStr);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void userEventBus(Integer code) {
        LogUtils.e("123", "提交订单页来了吗？");
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                // Clearing mDate keeps a later onRestart from opening the same details again.
                Intent intent = OrderDetails.getIntent(this, id);
                startActivity(intent);
                mDate = null;
                break;
            default:
                Intent intent1 = WaitToPayActivity.getIntent(this, mDetailBean, mDate, id);
                startActivity(intent1);
                mDate = null;
                break;
        }
    }

    /**
     * Kept so onDestroy can unregister it; it is null only if onCreate failed before creating it.
     */
    private InnerRecevier innerReceiver;

    //内部类
    class InnerRecevier extends BroadcastReceiver {
        //自定义一个String类型常量,用于接收返回的内容
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        /**
         * Values of the reason extra compared in onReceive; only the home-key value changes any
         * state.
         */
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a home-key reason sets fromHome. The recent-apps branch has no effect, so
            // switching through recent apps does not trigger onRestart navigation.
            String action = intent.getAction();
            //监听到系统广播的事件的时候
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        fromHome = true;
                        //短按Home键
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        //长按Home键或者activity切换键
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters what onCreate registered, matching the registrations one for one.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (innerReceiver != null) {
            unregisterReceiver(innerReceiver);
        }
    }
}
