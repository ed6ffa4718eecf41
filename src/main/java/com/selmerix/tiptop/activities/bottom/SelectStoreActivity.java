/*
 * Lets the user pick a nearby store. It asks for location permission, takes one location fix from
 * the Tencent location service, and requests a page of stores near those coordinates. The server
 * reply goes through a Handler to handleMessage on the UI thread. There it is parsed into
 * StoreBean items, which either replace or extend the adapter's list depending on FLAG.
 * Pull-to-refresh and load-more reuse the saved coordinates and set FLAG before each request. The
 * enter button hands the first selected store to BottomNavigationActivity and closes this screen;
 * on failure a hint is shown whose link restarts the permission and location sequence.
 */
package com.selmerix.tiptop.activities.bottom;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.selmerix.modul.base.ActivityCollector;
import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.BottomNavigationActivity;
import com.selmerix.tiptop.adapter.SF_SelectStoreAdapter;
import com.selmerix.tiptop.bean.StoreBean;
import com.selmerix.tiptop.constant.APIServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectStoreActivity extends BaseActivity implements TencentLocationListener, Handler.Callback {

    @BindView(R.id.toolbarLeftImg)
    ImageView mToolbarLeftImg;
    @BindView(R.id.toolBarTitle)
    TextView mToolBarTitle;
    @BindView(R.id.toolBarRL)
    RelativeLayout mToolBarRL;
    @BindView(R.id.noLocationLL)
    LinearLayout mNoLocationLL;
    @BindView(R.id.loginLocationTv)
    TextView mLoginLocationTv;
    @BindView(R.id.selectStoreRV)
    RecyclerView mSelectStoreRV;
    @BindView(R.id.selectStoreRL)
    ConstraintLayout mSelectStoreRL;
    @BindView(R.id.intoStoreTv)
    TextView mIntoStoreTv;
    @BindView(R.id.smartLayout)
    SmartRefreshLayout mSmartRefreshLayout;
    private SF_SelectStoreAdapter storeSelectAdapter;

    /**
     * 接收handler发过来的msg, 标识
     */
    private final int MSGWHAT_STOREBACK = 0;

    /**
     * 定位
     */
    TencentLocationManager locationManager;
    TencentLocationRequest request;
    /**
     * Request code for the runtime permission prompt, matched in onRequestPermissionsResult.
     */
    private final int REQUESTPERMISSION_LOCATION = 1;
    /**
     * Request code for the app settings screen; when that screen returns, onActivityResult runs
     * the permission check again.
     */
    private final int REQUEST_LOCATION = 2;

    private final int FLAG_DEFAULT = 0;
    private final int FLAG_LOADMORE = 1;
    /**
     * Tells handleMessage whether a reply replaces the list (FLAG_DEFAULT, set by location fixes
     * and refresh) or is appended to it (FLAG_LOADMORE). It is read when the reply is handled, not
     * when the request is sent.
     */
    private int FLAG = FLAG_DEFAULT;

    /**
     * Page size sent as limit; also used to work out the next page number and whether another page
     * may exist.
     */
    private final int COUNT = 10;
    private int page = 1;

    /**
     * Coordinates of the last successful fix, reused by refresh and load-more so they need no new
     * location request.
     */
    private double longitude = 0.0, latitude = 0.0;

    /**
     * Non-cancelable loading dialog shown at the start of requestPermission; the branches that end
     * the permission, location or network sequence dismiss it.
     */
    private LoadingDialog mDialog;

    /**
     * Created in init on the UI thread, so messages posted from the network callback are handled
     * in handleMessage on that thread.
     */
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand so the same root view can be given to the status bar helper in init.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_select_store,null);
        setContentView(view);

        // Must run before init, because init uses the bound views.
        ButterKnife.bind(this);
        init(view);
    }


    private void init(View view){
        VectorBarTools.setToolStatusBarColor(this,view,R.color.appWhite,true);
        VectorBarTools.MIUISetStatusBarLightMode(this,true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(),true);


        mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appWhite));
        mToolBarTitle.setText(R.string.storeFragment);
        mToolBarTitle.setTextColor(getResources().getColor(R.color.black_87));
        mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.home_pic_guaguagou));


        // Has to exist before any request can finish, since onResponse posts to it.
        mHandler = new Handler(this);

        mDialog = new LoadingDialog.Builder(this)
                .setCancelOutside(false)
                .setCancelable(false)
                .setShowMessage(false)
                .create();


        //刷新、加载
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more leaves the current list in place, so netWork derives the next page
                // number from its size.
                FLAG = FLAG_LOADMORE;
                netWork(longitude,latitude);
            }
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh asks for page 1 again and handleMessage then replaces the list.
                FLAG = FLAG_DEFAULT;
                netWork(longitude,latitude);
            }
        });

        // The adapter has to be set here because netWork reads its list to compute the page.
        setLocationStore();
        // Both the hint and the list stay hidden until the first result decides which one to show.
        showOrGone(View.GONE,View.GONE);
        requestPermission();
    }

    /**
     * Shows the loading dialog, then on Android 6.0 and later requests only the location
     * permissions not yet granted. If both are already granted, or on older versions, it goes
     * straight to getLocation.
     */
    private void requestPermission(){
        mDialog.show();
        //设备大于android6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //需要授权的权限组
            String[] permissisons = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            //遍历集合，添加需要授权的权限到一个新的集合里面
            List<String> perList = new ArrayList<>();
            for (String per : permissisons){
                if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED){
                    perList.add(per);
                }
            }

            if (!perList.isEmpty()){
                //临时集合转成数组
                String[] reqPers = perList.toArray(new String[perList.size()]);
                //请求授权
                requestPermissions(reqPers, REQUESTPERMISSION_LOCATION);
            }else{
                getLocation();
            }
        } else {
            getLocation();
        }
    }

    /**
     * Starts location updates with a 3 s interval. onLocationChanged removes the listener after
     * its first callback, so each call yields one handled fix.
     */
    private void getLocation() {
        request = TencentLocationRequest.create();
        request.setRequestLevel(0); // 只获取用户的经纬度
        request.setInterval(3000); // 3s的定位间隔
        locationManager = TencentLocationManager.getInstance(this);
        locationManager.requestLocationUpdates(request, this);
    }

    private void setLocationStore() {

        mSelectStoreRV.setLayoutManager(new LinearLayoutManager(this));
        // The item-check callback redraws every row so a change of selection shows across the
        // whole list.
        storeSelectAdapter = new SF_SelectStoreAdapter(new SF_SelectStoreAdapter.OnSelectorAdapterListener() {
            @Override
            public void onItemCheckListener() {
                storeSelectAdapter.notifyDataSetChanged();
            }
        });
        mSelectStoreRV.setAdapter(storeSelectAdapter);

        mNoLocationLL.setVisibility(View.GONE);
    }

    @OnClick({R.id.loginLocationTv, R.id.intoStoreTv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.loginLocationTv:
                requestPermission();
                break;
            case R.id.intoStoreTv:
               // The first selected store in list order is used; with none selected, a toast asks
               // the user to pick one.
               List<StoreBean> list = storeSelectAdapter.getList();
               boolean isChecked = false;
               StoreBean storeBean = null;
               for(StoreBean bean : list){
                   if(bean.isSelected()){
                       isChecked = true;
                       storeBean = bean;
                       break;
                   }
               }
                if(isChecked && null != storeBean){
                    Intent intent = BottomNavigationActivity.getIntent(this,storeBean,BottomNavigationActivity.STOREFRAGMENT_FLAG);
                    startActivity(intent);
                    // Finishing keeps this screen out of the back stack once a store is entered.
                    finish();
                }else{
                    ToastUtils.showShortToast(this,"请先选择店铺");
                }

                break;
        }
    }

    /**
     *
     * @param noLocationVisibility 是否显示开启地址定位
     * @param storeListVisibility 是否显示附近店铺
     */
    private void showOrGone(int noLocationVisibility,int storeListVisibility){
        // Callers pass opposite values so only one of the hint and the list is visible; init is
        // the one caller that hides both.
        mNoLocationLL.setVisibility(noLocationVisibility);
        mSelectStoreRL.setVisibility(storeListVisibility);
    }

    /**
     * Error 0 with a location saves the coordinates and loads page 1. Error 1 is reported to the
     * user as a network problem, error 2 as a GPS or signal problem, and any other code as a
     * general failure; each of these closes the loading dialog. Updates are removed at the end in
     * every branch.
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == 0) {
            //定位成功
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // A new fix replaces the list rather than appending to it.
                FLAG = FLAG_DEFAULT;
                netWork(longitude,latitude);
            } else {
                mDialog.dismiss();
            }
        } else if (1 == error) {
            ToastUtils.showShortToast(this,"定位失败，请检查网络");

            mDialog.dismiss();
        } else if (2 == error) {
            ToastUtils.showShortToast(this,"定位失败，请到开阔地带并检查GPS是否开启");
            mDialog.dismiss();
        } else {
            ToastUtils.showShortToast(this,"定位失败, 请稍后重试");
            mDialog.dismiss();
        }

        if(locationManager != null ){
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    /**
     * Builds the GET URL from the coordinates, page size and page number and sends it through
     * APIServices. On a response the body is handed to mHandler while the dialog and refresh
     * indicators are closed. On failure, or with no connection, the hint with its retry link is
     * shown instead.
     */
    private void netWork(double longitude,double latitude){

        LogUtils.e("123","1");

        if(NetworkStateUtils.isNetworkConnected(this)){
            StringBuilder builder = new StringBuilder();

            List<StoreBean> list = storeSelectAdapter.getList();

            if(list != null){
                // The next page comes from the loaded count: 20 stores give 20 / 10 + 1 = 3, an
                // empty list gives 1.
                page = list.size() / COUNT + 1;
            }else {
                page = 1;
            }

            // Location fixes and refresh always ask for page 1, whatever page was computed above.
            builder.append("https://app.shop.example/api/shop/member/v3/").append("vendor/list?").
                    append("longitude=").append(longitude).
                    append("&latitude=").append(latitude).
                    append("&limit=").append(COUNT).
                    append("&page=").append(FLAG != FLAG_DEFAULT ? page : 1);
            String realPath = builder.toString();

            APIServices.sendGetRequest(realPath,null,new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e("123",e.getMessage());
                    // View and dialog changes go through runOnUiThread because the OkHttp callback
                    // is not bound to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                            ToastUtils.showShortToast(SelectStoreActivity.this,"网络开小差了，请稍后再试");
                            showOrGone(View.VISIBLE,View.GONE);

                            mSmartRefreshLayout.finishRefresh();
                            mSmartRefreshLayout.finishLoadMore();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so the string is kept and passed on.
                    final String responStr = response.body().string();
                    LogUtils.e("123","123"+responStr);

                    // Parsing happens in handleMessage; the dialog and indicators are closed
                    // separately below, so they close even when parsing fails.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_STOREBACK;
                    msg.obj = responStr;
                    mHandler.sendMessage(msg);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();

                            mSmartRefreshLayout.finishRefresh();
                            mSmartRefreshLayout.finishLoadMore();
                        }
                    });
                }
            });

        }else{
            mDialog.dismiss();
            ToastUtils.showShortToast(this,"网络开小差了，请稍后再试");
            mSmartRefreshLayout.finishRefresh();
            mSmartRefreshLayout.finishLoadMore();
            showOrGone(View.VISIBLE,View.GONE);
        }
    }

    /**
     * Only the first entry of grantResults decides the outcome. If it is granted, location starts;
     * if it is denied, a dialog offers the app settings screen or closing the app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUESTPERMISSION_LOCATION:
                if(grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    getLocation();
                }else if(grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    mDialog.dismiss();

                    AlertDialog permissionDialog = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle("获取地理位置")
                            .setMessage("示例商城需要获取你的地理位置，是否前去修改？")
                            .setPositiveButton("修改", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Started for a result so that onActivityResult can re-run the
                                    // permission check on return.
                                    startActivityForResult(intent, REQUEST_LOCATION);
                                }
                            }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Refusing calls ActivityCollector.finishAll instead of
                                    // staying on a screen that cannot load stores.
                                    ActivityCollector.finishAll();
                                }
                            }).create();
                    permissionDialog.show();
                }else{
                    // An empty result array, which Android returns when the prompt is interrupted,
                    // only closes the dialog.
                    mDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_LOCATION:
                // Whatever the result code, the check runs again; it either proceeds to location
                // or shows the prompt again.
                requestPermission();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates so no location callback reaches a destroyed activity.
        if(locationManager != null ){
            locationManager.removeUpdates(this);
        }
        // A reply that comes after this finds the dialog already closed.
        mDialog.dismiss();
    }

    private void showgetLocationDialog(){
        final Dialog classifyDialog = new Dialog(this, R.style.dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_getlocation, null);
        classifyDialog.setContentView(dialogView);
        classifyDialog.setCancelable(false);
        //调整dialog背景大小
        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(layoutParams);
        //设置窗口显示在中间
        classifyDialog.getWindow().setGravity(Gravity.CENTER);
        //设置窗口弹出动画
        classifyDialog.getWindow().setWindowAnimations(R.style.TopDialog_Animation);
        classifyDialog.show();
    }

    /**
     * Expects JSON with code and msg, plus a data array of stores when code is 0. Each element is
     * mapped to a StoreBean with Gson before the list is replaced or extended, and the visible
     * panel and load-more state are then set from the adapter's total.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSGWHAT_STOREBACK:
                String responseStr =  (String) msg.obj;
                try {
                    JSONObject responseJSON = new JSONObject(responseStr);
                    int code = responseJSON.getInt("code");
                    String messge = responseJSON.getString("msg");
                    if(code == 0){
                        JSONArray data = responseJSON.getJSONArray("data");

                        List<StoreBean> list = new ArrayList<>();
                        Gson gson = new Gson();
                        int len = data.length();
                            for(int i = 0;i < len;i ++){
                                StoreBean storeBean = gson.fromJson(data.getJSONObject(i).toString(), StoreBean.class);
                                list.add(storeBean);
                            }

                            List<StoreBean> adaperList;
                            // Appended items go into the adapter's own list, so
                            // notifyDataSetChanged is needed to show them.
                            if(FLAG == FLAG_DEFAULT){
                                storeSelectAdapter.setList(list);
                            }else {
                                adaperList = storeSelectAdapter.getList();
                                adaperList.addAll(list);
                                storeSelectAdapter.notifyDataSetChanged();
                            }

                            adaperList = storeSelectAdapter.getList();
                            if(adaperList != null && adaperList.size() != 0){
                                showOrGone(View.GONE,View.VISIBLE);
                                // A total that is not a multiple of COUNT means the last page came
                                // back short, so load-more is turned off. For example, 27 stores
                                // give 27 % 10 = 7 and disable it, while 30 keeps it on.
                                if(adaperList.size() % COUNT != 0){
                                    mSmartRefreshLayout.setEnableLoadMore(false);
                                }else{
                                    mSmartRefreshLayout.setEnableLoadMore(true);
                                }
                            }else{
                                // No stores near the fix shows the hint with its retry link.
                                showOrGone(View.VISIBLE,View.GONE);
                            }
                    }else{
                        // When loginError returns false, the server's msg is shown and the hint
                        // appears; when it returns true, this screen does nothing further.
                        if(!APIServices.loginError(code, this, messge)){
                            ToastUtils.showShortToast(this,messge);
                            showOrGone(View.VISIBLE,View.GONE);
                        }

                    }
                } catch (Exception e) {
                    // An unreadable reply is shown as a failed request: the toast and the hint
                    // with its retry link.
                    ToastUtils.showShortToast(this,"网络开小差了，请稍后再试");
                    showOrGone(View.VISIBLE,View.GONE);
                }
                break;
            default:
                break;
        }

        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }
}
