/*
 * Shows one product's details. onCreate reads the product id and presale flag from the launching
 * intent or from saved state, shows a loading dialog and requests the details. The network reply
 * is posted as a message to mHandler, and handleMessage parses it, keeps the result in mDetailBean
 * and fills the views through showMessages. The dialog is dismissed on failure, on reply, when
 * there is no connection and in onDestroy. The pick-up button sends a user without a token to
 * login, and otherwise passes mDetailBean to the order submission screen.
 */
package com.selmerix.tiptop.activities.next_level;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.login.LoginByCodeActivity;
import com.selmerix.tiptop.activities.next_level.next_level.SubmitOrderActivity;
import com.selmerix.tiptop.bean.CommodityDetailBean;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 商品详情
 */
public class CommodityDetailsActivity extends BaseActivity implements Handler.Callback{

	/**
	 * Endpoint path suffixes: netWork uses the presale one when isPreSell is true, otherwise the
	 * other.
	 */
	private final String API_PRESELL = "vendor/presell_get";
	private final String API_BURST = "vendor/burst_get";

	/**
	 * The only message kind mHandler carries; handleMessage ignores any other what value.
	 */
	private final int MSGWHAT_COMMODITYDETAILS = 0x00;

	@BindView(R.id.imageView)
	ImageView mImageView;
	@BindView(R.id.priceTv)
	TextView mPriceTv;
	@BindView(R.id.nameTv)
	TextView mNameTv;
	@BindView(R.id.extraTv)
	TextView mExtraTv;
	@BindView(R.id.introduceTv)
	TextView mIntroduceTv;
	@BindView(R.id.endTimeTv)
	TextView mEndTimeTv;
	@BindView(R.id.presellLL)
	LinearLayout mPresellLL;
	@BindView(R.id.messagesTv)
	TextView mMessagesTv;
	@BindView(R.id.allPriceTv)
	TextView mAllPriceTv;

	/**
	 * 商品id
	 */
	private static final String EXTRA_CID = "CommodityDetailsActivity_CID";

	/**
	 * 是不是预售商品
	 */
	private static final String EXTRA_IS_PRESELL = "CommodityDetailsActivity_ISPRESELL";

	private LoadingDialog mDialog;

	private Handler mHandler;

	/**
	 * 商品详情bean
	 */
	private CommodityDetailBean mDetailBean;

	/**
	 * 商品id
	 */
	private int id;

	/**
	 * 是不是预售商品
	 */
	private boolean isPreSell;

	/**
	 * Builds the launch intent, and onCreate reads both extras back under the same keys.
	 */
	public static Intent getIntent(Context context, @NonNull int cid, boolean isPreSell) {
		Intent intent = new Intent(context, CommodityDetailsActivity.class);
		intent.putExtra(EXTRA_CID, cid);
		intent.putExtra(EXTRA_IS_PRESELL, isPreSell);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_details);
		ButterKnife.bind(this);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing id extra leaves -1, which is still sent as the id query parameter.
			id = intent.getIntExtra(EXTRA_CID, -1);
			isPreSell = intent.getBooleanExtra(EXTRA_IS_PRESELL, false);
		}
		// Saved state is read after the intent, so on recreation its values win.
		if (savedInstanceState != null) {
			id = savedInstanceState.getInt(EXTRA_CID);
			isPreSell = savedInstanceState.getBoolean(EXTRA_IS_PRESELL);
		}
		// init must run first because it creates mDialog and mHandler, which the next two calls
		// use.
		init();
		mDialog.show();
		netWork();
	}

	private void netWork() {
		if (NetworkStateUtils.isNetworkConnected(this)) {
			StringBuilder url = new StringBuilder();
			// The URL is the base path, then the endpoint chosen by isPreSell, then the id as a
			// query; e.g. a presale product with id 12 ends in "vendor/presell_get?id=12".
			url.append("https://app.shop.example/api/ggshop/member/v3/").append(isPreSell ? API_PRESELL : API_BURST).append("?id=").append(id);
			LogUtils.e("123", url.toString());
			APIServices.sendGetRequest(url.toString(), null, new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The body is read whatever the HTTP status is; handleMessage decides success
					// from the JSON "code" field.
					String responseStr = response.body().string();
					LogUtils.e("123", responseStr);
					// Parsing and view updates go through mHandler, created in init, so they run
					// on that looper's thread rather than on the callback's thread.
					Message msg = mHandler.obtainMessage();
					msg.what = MSGWHAT_COMMODITYDETAILS;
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
			// Without a connection no request is made, so the dialog shown in onCreate is closed
			// here and a toast explains why.
			mDialog.dismiss();
			ToastUtils.showShortToast(this, "网络开小差了，请稍后再试");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes after this finds the dialog already closed.
		mDialog.dismiss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the id and the flag so a recreated screen requests the same product.
		outState.putInt(EXTRA_CID, id);
		outState.putBoolean(EXTRA_IS_PRESELL, isPreSell);
	}

	private void init() {
		View decorView = getWindow().getDecorView();
		int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		decorView.setSystemUiVisibility(option);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// This call replaces the flags set above, leaving a light status bar drawn over the
		// full-screen layout.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		VectorBarTools.MIUISetStatusBarLightMode(this, true);
		VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
		// The dialog cannot be cancelled by the user. It stays up until a network callback, the
		// no-network branch or onDestroy dismisses it.
		mDialog = new LoadingDialog.Builder(this)
				.setCancelOutside(false)
				.setCancelable(false)
				.setShowMessage(false)
				.create();
		// Passing this makes handleMessage the callback for every message sent to the handler.
		mHandler = new Handler(this);
	}

	@OnClick({R.id.backImg, R.id.selectOkTv})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.backImg:
				finish();
				break;
			case R.id.selectOkTv:// 立即取货
				// 未登录时先去登录，否则提交订单
				String localToken = LocalStorage.getLocalToken();
				if (TextUtils.isEmpty(localToken)) {
					Intent intent = new Intent(CommodityDetailsActivity.this, LoginByCodeActivity.class);
					startActivity(intent);
				} else {
					// Before the details arrive mDetailBean is null, so a tap does nothing.
					if (mDetailBean != null) {
						Intent intent = SubmitOrderActivity.getIntent(CommodityDetailsActivity.this, mDetailBean);
						startActivity(intent);
					}
				}
				break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSGWHAT_COMMODITYDETAILS:
				String responseStr = (String) msg.obj;
				try {
					JSONObject responseJSON = new JSONObject(responseStr);
					int code = responseJSON.getInt("code");
					String message = responseJSON.getString("msg");
					// Code 0 means success. Any other code is first offered to
					// APIServices.loginError, and the server message is shown only when that
					// returns false.
					switch (code) {
						case 0:// 正常数据
							JSONObject data = responseJSON.getJSONObject("data");
							Gson gson = new Gson();
							mDetailBean = gson.fromJson(data.toString(), CommodityDetailBean.class);
							showMessages(mDetailBean);
							break;
						default:
							if (!APIServices.loginError(code, this, message)) {
								ToastUtils.showShortToast(this, message);
							}
							break;
					}
				} catch (Exception e) {
					// An unreadable reply says so, unless the screen has closed meanwhile.
					if (!isDestroyed()) ToastUtils.showShortToast(this, "网络开小差了，请稍后再试");
				}
				break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	private void showMessages(@NonNull CommodityDetailBean detailBean) {
		if (detailBean != null) {
			// Prices arrive in hundredths; e.g. 1999 is shown as 19.99. The same value fills
			// mAllPriceTv below.
			mPriceTv.setText(detailBean.getReal_price() / 100.0 + "");
			mNameTv.setText(detailBean.getProduct_name());
			mIntroduceTv.setText(detailBean.getDescription());
			// Presale products show remaining presale stock, the end time and the expected
			// delivery in the presale block. Other products hide that block and show stock and an
			// immediate-pickup note.
			if (isPreSell) {
				mExtraTv.setText("剩余预售 " + detailBean.getLeft_inventory());
				mPresellLL.setVisibility(View.VISIBLE);
				mEndTimeTv.setText("结束时间: " + detailBean.getEnd_time());
				mMessagesTv.setText("现在下单， 最快" + detailBean.getExpect_reach_time() + "送达");
			} else {
				mExtraTv.setText("剩余库存 " + detailBean.getLeft_inventory());
				mPresellLL.setVisibility(View.GONE);
				mMessagesTv.setText("现在下单  立即取货");
			}
			mAllPriceTv.setText(detailBean.getReal_price() / 100.0 + "");
			// The image location is a fixed base path with the bean's pic_path appended.
			Glide.with(this).load("https://pic.shop.example/static/ggshop/v3/" + detailBean.getPic_path()).into(mImageView);
		}
	}
}
