/*
 * Shows the signed-in member's page: avatar, nickname, phone, five order-count badges, and entries
 * for account details, orders, calling the merchant and logging out. On view creation it shows a
 * loading dialog, reads a cached UserBean on a single-thread executor and requests fresh details
 * from the server. Both results reach the main thread as Handler messages, where handleMessage
 * stores the bean and calls showMessage to fill the views. A successful detail reply is also
 * written back to local storage on the same executor. Logout takes the same Handler path and, on
 * success, deletes the token and switches the host to its store tab.
 */
package com.selmerix.tiptop.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.selmerix.modul.base.BaseFragment;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.BottomNavigationActivity;
import com.selmerix.tiptop.activities.next_level.AccountMessageActivity;
import com.selmerix.tiptop.activities.next_level.MineOrderActivity;
import com.selmerix.tiptop.bean.UserBean;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements Handler.Callback {
    private final String API_LOGINOUt = "user/logout";
    private final String API_USERMESSAGE = "user/detail";

    /**
     * Message.what codes that send each Handler message to its branch in handleMessage, so the
     * three values must stay distinct.
     */
    private final int MSGWHAT_LOGOUT = 0x00;
    private final int MSGWHAT_USERMESSAGE = 0x01;
    private final int MSGWHAT_LOCALUSERBEAN = 0x02;
    /**
     * Request code for every startActivityForResult here; onActivityResult refetches the user
     * details when any of those screens returns, whatever its result code.
     */
    private final int REQUEST_ACCOUNTMESSAGE = 0x01;
    /**
     * Request code for the CALL_PHONE permission request, matched again in
     * onRequestPermissionsResult.
     */
    private final int CALLPHONE_REQUESTCODE = 0x03;

    View mView;
    Unbinder unbinder;
    @BindView(R.id.circleImageView)
    CircleImageView mCircleImageView;
    @BindView(R.id.nameTv)
    TextView mNameTv;
    @BindView(R.id.phoneTv)
    TextView mPhoneTv;
    @BindView(R.id.obligationTv)
    TextView mObligationTv;
    @BindView(R.id.takeDeliveryTv)
    TextView mTakeDeliveryTv;
    @BindView(R.id.forPickupTv)
    TextView mForPickupTv;
    @BindView(R.id.offTheStocksTv)
    TextView mOffTheStocksTv;
    @BindView(R.id.finishTv)
    TextView mFinishTv;


    /**
     * The host, set in onAttach and cleared in onDetach; the network callbacks check it for null
     * before touching the UI from their own thread.
     */
    private OnMineFragmentListener mListener;
    /**
     * One background thread, created in init, that reads and writes the cached UserBean; its tasks
     * run one after another in submission order.
     */
    private ExecutorService executors;
    /**
     * Built in init, which runs from onCreateView on the main thread, so messages sent from OkHttp
     * callback threads are handled on the main thread.
     */
    private Handler mHandler;
    /**
     * Blocking loading dialog, shown in init and before logout, and dismissed when the matching
     * request finishes or no network is found.
     */
    private LoadingDialog dialog;
    /**
     * The profile being displayed, from the cache or the server; showMessage renders whatever it
     * holds.
     */
    private UserBean userBean;

    public MineFragment() {
        // Required empty public constructor
    }

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();

        return fragment;
    }

    /**
     * Runs on the main thread. Any JSON exception, such as a missing key or a body that is not
     * JSON, is caught and the screen is left as it was. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSGWHAT_LOGOUT:
                String responseStr = (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(responseStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    // Code 0 is handled as success: the token is removed and the store tab is
                    // selected. Other codes go first to APIServices.loginError, and the toast
                    // appears only when that call returns false.
                    if (code == 0) {
                        LocalStorage.deleteToken();
                        ToastUtils.showShortToast((BottomNavigationActivity) mListener, message);
                        ((BottomNavigationActivity) mListener).setSelect(BottomNavigationActivity.STOREFRAGMENT_FLAG);
                    } else {
                        if (!APIServices.loginError(code, (BottomNavigationActivity) mListener, message)) {
                            ToastUtils.showShortToast((BottomNavigationActivity) mListener, message);
                        }
                    }
                } catch (Exception e) {

                }
                break;

            case MSGWHAT_USERMESSAGE:
                String responseStr1 = (String) msg.obj;

                try {
                    JSONObject responseJSON = new JSONObject(responseStr1);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    if (code == 0) {
                        JSONObject data = responseJSON.getJSONObject("data");
                        Gson gson = new Gson();
                        userBean = gson.fromJson(data.toString(), UserBean.class);
                        // Saving runs on the executor so storage work stays off the main thread;
                        // the task reads the userBean field when it runs, not when it is queued.
                        executors.execute(new Runnable() {
                            @Override
                            public void run() {
                                LocalStorage.setLocalUserBean(userBean);
                            }
                        });
                        showMessage();
                    } else {
                        if (!APIServices.loginError(code, (BottomNavigationActivity) mListener, message)) {
                            ToastUtils.showShortToast((BottomNavigationActivity) mListener, message);
                        }
                    }
                } catch (Exception e) {

                }

                break;

            case MSGWHAT_LOCALUSERBEAN:
                // Cached bean posted by init's executor task; showing it at once fills the screen
                // before the server replies, and the later reply replaces it.
                userBean = (UserBean) msg.obj;
                showMessage();
                break;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the listener interface is checked here, but the other methods cast mListener to
        // BottomNavigationActivity, so the host must also be that activity.
        if (context instanceof MineFragment.OnMineFragmentListener) {
            mListener = (MineFragment.OnMineFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_mine, container, false);
        mView.findViewById(R.id.shopMemberLL).setVisibility(View.VISIBLE);
        // Binding must come before init, because showMessage writes to the bound views;
        // onDestroyView releases the binding.
        unbinder = ButterKnife.bind(this, mView);
        init();
        return mView;
    }

    private void init() {
        mView.setFitsSystemWindows(true);
        setDectorView();

        // The Handler must exist before the executor task and the request below, since both post
        // to it.
        mHandler = new Handler(MineFragment.this);
        dialog = new LoadingDialog.Builder((BottomNavigationActivity) mListener)
                .setCancelOutside(false)
                .setCancelable(false)
                .setShowMessage(false)
                .create();
        // The dialog stays up until netWork_UserMessage's callback dismisses it, or is dismissed
        // at once when there is no network; the cache read never dismisses it.
        dialog.show();
        executors = Executors.newSingleThreadExecutor();

        // If nothing is cached the task posts no message, and the screen waits for the server
        // reply.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                UserBean userBean = LocalStorage.getLocalUserBean();
                if (userBean != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_LOCALUSERBEAN;
                    msg.obj = userBean;
                    mHandler.sendMessage(msg);
                }
            }
        });
        netWork_UserMessage();
    }

    /**
     * Called when the host shows or hides this fragment. Toggling fitsSystemWindows and requesting
     * insets again lets the layout pad for the status bar only while visible; on becoming visible
     * the status bar is restyled and the details are fetched again.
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
            netWork_UserMessage();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Removing all callbacks and messages, with a null token, drops pending Handler messages so
     * none reaches the unbound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Every order entry opens MineOrderActivity at a tab position and uses REQUEST_ACCOUNTMESSAGE,
     * so coming back refreshes the badge counts too.
     */
    @OnClick({R.id.logoutTv, R.id.userMessageCL, R.id.onLineServicesRL, R.id.mineOrderRL, R.id.order01RL, R.id.order02RL, R.id.order03RL, R.id.order04RL, R.id.order05RL, R.id.logoutRL})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.logoutTv:
                // Only the positive button sends the logout request; the negative button has a
                // null listener and just closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder((BottomNavigationActivity) mListener)
                        .setTitle("退出登录")
                        .setMessage("确定退出登录？")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                netWork_LoginOut();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
                break;

            case R.id.userMessageCL:
                intent = AccountMessageActivity.getIntent((BottomNavigationActivity) mListener);
                startActivityForResult(intent, REQUEST_ACCOUNTMESSAGE);
                break;

            // 我的订单
            case R.id.mineOrderRL:
            // mineOrderRL and order01RL both open the all-orders position.
            case R.id.order01RL:
                intent = MineOrderActivity.getIntent((BottomNavigationActivity) mListener, MineOrderActivity.ALL_POSITON);
                startActivityForResult(intent, REQUEST_ACCOUNTMESSAGE);
                break;

            case R.id.order02RL:
                intent = MineOrderActivity.getIntent((BottomNavigationActivity) mListener, MineOrderActivity.ONLIGATION_POSITON);
                startActivityForResult(intent, REQUEST_ACCOUNTMESSAGE);
                break;

            case R.id.order03RL:
                intent = MineOrderActivity.getIntent((BottomNavigationActivity) mListener, MineOrderActivity.TOBESERVED_POSITON);
                startActivityForResult(intent, REQUEST_ACCOUNTMESSAGE);
                break;

            case R.id.order04RL:
                intent = MineOrderActivity.getIntent((BottomNavigationActivity) mListener, MineOrderActivity.TOEXTRACT_POSITON);
                startActivityForResult(intent, REQUEST_ACCOUNTMESSAGE);
                break;

            case R.id.order05RL:
                intent = MineOrderActivity.getIntent((BottomNavigationActivity) mListener, MineOrderActivity.OFFTHESTOCKS_POSITON);
                startActivityForResult(intent, REQUEST_ACCOUNTMESSAGE);
                break;

            // 在线客服
            case R.id.onLineServicesRL: {
                callMerchant();
                break;
            }
        }
    }


    /**
     * Asks before calling: the positive button leads to callPhone, and the negative listener does
     * nothing beyond the default dismissal.
     */
    private void callMerchant() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder((BottomNavigationActivity) mListener);
        builder.setTitle("是否联系商家？");
        builder.setMessage("4000000000");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "拨打电话",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callPhone();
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

    /**
     * 接通电话
     */
    public void callPhone() {
        // From API 23 CALL_PHONE is granted at run time, so it is checked first; older versions
        // grant it at install and go straight to ring. The fragment's own requestPermissions sends
        // the answer to this fragment's onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            int permi_call = ContextCompat.checkSelfPermission((BottomNavigationActivity) mListener,
                    Manifest.permission.CALL_PHONE);
            if (permi_call != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALLPHONE_REQUESTCODE);
            } else {
                ring();
            }

        } else {
            ring();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CALLPHONE_REQUESTCODE:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated like a denial and only shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ring();
                } else {
                    ToastUtils.showShortToast((BottomNavigationActivity) mListener, "请确认拨打权限");
                }
                break;

            default:

        }
    }


    /** 拨打电话 */
    public void ring() {
        // ACTION_CALL places the call directly rather than opening the dialer, which is why
        // CALL_PHONE must be granted first.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:4000000000"));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACCOUNTMESSAGE:
                //刷新用户信息显示
                netWork_UserMessage();
                break;
        }
    }

    /**
     * A marker with no methods; onAttach only requires the host to declare it.
     */
    public interface OnMineFragmentListener {
    }

    /**
     * 设置状态栏
     */
    public void setDectorView() {
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar, which is
        // why mView sets fitsSystemWindows to keep its content below it.
        View decorView = ((BottomNavigationActivity) mListener).getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);

        // Resources.getColor(int, Theme) exists only from API 23, so older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            ((BottomNavigationActivity) mListener).getWindow().setStatusBarColor(getResources().getColor(R.color.appOrange, null));
        } else {
            ((BottomNavigationActivity) mListener).getWindow().setStatusBarColor(getResources().getColor(R.color.appOrange));
        }

        // On API 23 and above this replaces the flags set above with LAYOUT_FULLSCREEN and
        // LIGHT_STATUS_BAR, dropping LAYOUT_STABLE and asking for dark status bar icons on the
        // orange bar.
        if (Build.VERSION.SDK_INT >= 23) {
            ((BottomNavigationActivity) mListener).getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The VectorBarTools helpers are then called with true for both system variants, whatever
        // the API level.
        VectorBarTools.MIUISetStatusBarLightMode((BottomNavigationActivity) mListener, true);
        VectorBarTools.FlymeSetStatusBarLightMode(((BottomNavigationActivity) mListener).getWindow(), true);
    }


    /**
     * 获取用户详细信息
     */
    private void netWork_UserMessage() {
        // The token from LocalStorage goes with the GET request. OkHttp calls back on its own
        // thread, so the body is passed to the Handler and the dialog is dismissed through
        // runOnUiThread.
        if (NetworkStateUtils.isNetworkConnected((BottomNavigationActivity) mListener)) {
            String realPath = "https://app.shop.example/api/shop/member/v3/user/detail";
            String token = LocalStorage.getLocalToken();
            APIServices.sendGetRequest(realPath, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e("123", "账户信息" + e.getMessage());
                    if (mListener == null) return;
                    ((BottomNavigationActivity) mListener).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body into memory, and a response body can be read
                    // only once.
                    String responseStr = response.body().string();
                    // The message is posted before the attachment check, so the reply is queued
                    // even if the host has gone; only the dismissal is skipped then.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_USERMESSAGE;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                    LogUtils.e("123", "用户信息:" + responseStr);
                    if (mListener == null) return;
                    ((BottomNavigationActivity) mListener).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
            // Without network no request is made; the dialog from init or an earlier show is just
            // closed.
            dialog.dismiss();
        }
    }

    /**
     * The dialog is shown first, and each ending of the request dismisses it while the fragment is
     * attached; the toast covers both a failed call and no network.
     */
    private void netWork_LoginOut() {
        dialog.show();
        if (NetworkStateUtils.isNetworkConnected((BottomNavigationActivity) mListener)) {
            String realPath = "https://app.shop.example/api/shop/member/v3/user/logout";
            String token = LocalStorage.getLocalToken();
            // POST with a null third argument, sending only the token.
            APIServices.sendPostRequest(realPath, token, null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mListener == null) return;
                    ((BottomNavigationActivity) mListener).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showShortToast((BottomNavigationActivity) mListener, "网络开小差了，请稍后再试");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    LogUtils.e("123", responseStr);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_LOGOUT;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                    if (mListener == null) return;
                    ((BottomNavigationActivity) mListener).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
            dialog.dismiss();
            ToastUtils.showShortToast((BottomNavigationActivity) mListener, "网络开小差了，请稍后再试");
        }
    }

    /**
     * Does nothing while userBean is null. The avatar URL is a fixed base path followed by
     * profile_photo; default_header is shown while loading and when loading fails.
     */
    private void showMessage() {
        if (userBean != null) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_header)
                    .error(R.mipmap.default_header);
            Glide.with((BottomNavigationActivity) mListener)
                    .load("https://pic.shop.example/static/shop/v3/" + userBean.getProfile_photo())
                    .apply(options)
                    .into(mCircleImageView);
            mNameTv.setText(userBean.getNick_name());
            mPhoneTv.setText(userBean.getTel());

            // The order counts come from the same bean, so the badges and the profile text always
            // show the same snapshot.
            List<Integer> mListsNum = userBean.getOrder_nums();
            showOrderNum(mListsNum);
        }
    }

    /**
     * 显示不同订单数量
     *
     * @param mListsNum
     */
    private void showOrderNum(List<Integer> mListsNum) {
        // Needs at least five counts, used in order as the five badges from mObligationTv to
        // mFinishTv; a null or shorter list hides all five. Each count above 0 is shown, so 7
        // shows "7" and 150 shows "99+", while 0 or less hides its badge.
        if (mListsNum != null && mListsNum.size() >= 5) {
            if (mListsNum.get(0) > 0) {
                if (mListsNum.get(0) <= 99) {
                    mObligationTv.setText(mListsNum.get(0) + "");
                } else {
                    mObligationTv.setText("99+");
                }
                mObligationTv.setVisibility(View.VISIBLE);
            } else {
                mObligationTv.setVisibility(View.GONE);
            }
            if (mListsNum.get(1) > 0) {
                if (mListsNum.get(1) <= 99) {
                    mTakeDeliveryTv.setText(mListsNum.get(1) + "");
                } else {
                    mTakeDeliveryTv.setText("99+");
                }
                mTakeDeliveryTv.setVisibility(View.VISIBLE);
            } else {
                mTakeDeliveryTv.setVisibility(View.GONE);
            }
            // Here visibility is set before the text, unlike the first two badges; the final state
            // is the same.
            if (mListsNum.get(2) > 0) {
                mForPickupTv.setVisibility(View.VISIBLE);
                if (mListsNum.get(2) <= 99) {
                    mForPickupTv.setText(mListsNum.get(2) + "");
                } else {
                    mForPickupTv.setText("99+");
                }
            } else {
                mForPickupTv.setVisibility(View.GONE);
            }
            if (mListsNum.get(3) > 0) {
                mOffTheStocksTv.setVisibility(View.VISIBLE);
                if (mListsNum.get(3) <= 99) {
                    mOffTheStocksTv.setText(mListsNum.get(3) + "");
                } else {
                    mOffTheStocksTv.setText("99+");
                }
            } else {
                mOffTheStocksTv.setVisibility(View.GONE);
            }
            if (mListsNum.get(4) > 0) {
                mFinishTv.setVisibility(View.VISIBLE);
                if (mListsNum.get(4) <= 99) {
                    mFinishTv.setText(mListsNum.get(4) + "");
                } else {
                    mFinishTv.setText("99+");
                }
            } else {
                mFinishTv.setVisibility(View.GONE);
            }
        } else {
            // Hiding every badge also clears counts left over from an earlier bean.
            mObligationTv.setVisibility(View.GONE);
            mTakeDeliveryTv.setVisibility(View.GONE);
            mForPickupTv.setVisibility(View.GONE);
            mOffTheStocksTv.setVisibility(View.GONE);
            mFinishTv.setVisibility(View.GONE);
        }
    }
}
