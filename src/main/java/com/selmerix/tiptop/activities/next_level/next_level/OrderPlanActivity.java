/*
 * Shows the progress of one order as a list. It reads the order id from the launching Intent or
 * from restored state, requests that order's status from the server, and passes the parsed result
 * to the adapter. The request completes on an OkHttp callback thread, and the raw response string
 * reaches the main thread through a Handler whose callback is this activity, where handleMessage
 * parses the JSON. A loading dialog is shown before the request and closed on failure, after a
 * response, or at once when there is no network.
 */
package com.selmerix.tiptop.activities.next_level.next_level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.MeasureUtils;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.adapter.OrderPlanAdapter;
import com.selmerix.tiptop.bean.OrderPlanBean;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;
import com.selmerix.tiptop.tools.MyItemDecoration;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class OrderPlanActivity extends BaseActivity implements Handler.Callback {

    /**
     * Path appended to the base URL in netWork.
     */
    private final String API_PLAN = "order/status";
    /**
     * Tag on the message that carries the status response to handleMessage.
     */
    private final int MSGWHAT_PLAN = 0;
    @BindView(R.id.toolbarLeftImg)
    ImageView mToolbarLeftImg;
    @BindView(R.id.toolBarTitle)
    TextView mToolBarTitle;
    @BindView(R.id.toolBarRL)
    RelativeLayout mToolBarRL;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private LoadingDialog mDialog;
    private Handler mHandler;
    private OrderPlanAdapter adapter;
    /**
     * Used both as the Intent extra key and as the Bundle key in onSaveInstanceState, so both
     * sources of id share one name.
     */
    private static final String PARAMS = "OrderPlanActivity_id";
    /**
     * Builds the Intent that starts this screen for a given order id.
     */
    public static Intent getIntent(Context context, int id){
        Intent intent = new Intent(context, OrderPlanActivity.class);
        intent.putExtra(PARAMS,id);
        return intent;
    }

    /**
     * Stays -1 when the Intent lacks the extra, and is then sent as is in the order_id query
     * parameter.
     */
    private int id;//订单id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so that init can pass it to the status bar styling.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_order_plan,null);
        setContentView(view);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent!=null){
            id = intent.getIntExtra(PARAMS,-1);
        }

        // Restored state overrides the Intent value. If the key is missing from the Bundle, getInt
        // gives 0.
        if (savedInstanceState!=null){
            id = savedInstanceState.getInt(PARAMS);
        }
        init(view);
    }

    private void init(View view){
        VectorBarTools.setToolStatusBarColor(this, view, R.color.appOrange, false);
        VectorBarTools.MIUISetStatusBarLightMode(this, false);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), false);
        mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appOrange));
        mToolBarTitle.setText(R.string.orderDetails_plan);
        mToolBarTitle.setTextColor(getResources().getColor(R.color.appWhite));
        mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_return_h32));
        mToolbarLeftImg.setBackground(getResources().getDrawable(R.drawable.selector_orangepress));

        // Created on the main thread in onCreate, so messages sent from the network thread are
        // handled on the main thread by handleMessage.
        mHandler = new Handler(this);
        // The user cannot dismiss this dialog, so only the paths in netWork close it.
        mDialog = new LoadingDialog
                .Builder(this)
                .setShowMessage(false)
                .setCancelOutside(false)
                .setCancelable(false)
                .create();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The 39dp and 10dp spacing values are converted to pixels so that the gaps look the same
        // across screen densities.
        mRecyclerView.addItemDecoration(new MyItemDecoration(MeasureUtils.dip2px(this,39),MeasureUtils.dip2px(this,10)));
        adapter = new OrderPlanAdapter();
        mRecyclerView.setAdapter(adapter);
        // Shown before the request starts so that it covers the whole network call.
        mDialog.show();
        netWork();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSGWHAT_PLAN:
                // obj is the raw body string that onResponse placed in the message.
                String responseStr = (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(responseStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    // A code of 0 means success, and Gson maps the data object onto OrderPlanBean
                    // by field name.
                    if (code == 0) {
                        JSONObject data = responseJSON.getJSONObject("data");
                        Gson gson = new Gson();
                        OrderPlanBean orderPlanBean = gson.fromJson(data.toString(), OrderPlanBean.class);
                        adapter.setOrderPlanBean(orderPlanBean);
                    }else if (!APIServices.loginError(code,OrderPlanActivity.this,message)){
                        ToastUtils.showShortToast(OrderPlanActivity.this,message);
                    }
                }catch (Exception e) {
                    // malformed responses are ignored
                }


                break;
            default:
                break;
        }

        // Returning false lets Handler call its own handleMessage, which does nothing because
        // Handler is not subclassed here.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id so that a recreated activity requests the same order.
        outState.putInt(PARAMS,id);
    }

    @OnClick(R.id.toolbarLeftImg)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeftImg:
                // The back image is the only bound click, so it closes the screen.
                finish();
                break;
            default:
                break;
        }
    }

    private void netWork(){
        // Without a connection, no request is sent and the dialog closes at once without any
        // message.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String token = LocalStorage.getLocalToken();
            // For id 42 this requests .../order/status?order_id=42, and the locally stored token
            // is passed along with it.
            APIServices.sendGetRequest("https://app.shop.example/api/ggshop/member/v3/" + API_PLAN+"?order_id="+id,token, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp callbacks run off the main thread, so closing the dialog is posted to
                    // the UI thread. A failure shows no message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body, and it can be called only once per response.
                    String responseStr = response.body().string();
                    // obtainMessage takes a pooled Message bound to mHandler, and sendMessage
                    // queues it for handleMessage on the main thread.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_PLAN;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);

                    LogUtils.e("123进度", responseStr);
                    // Posted to the UI thread so that the dialog closes even when handleMessage
                    // ignores the response.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                        }
                    });
                }
            });
        }else {
            mDialog.dismiss();
        }
    }
}
