/*
 * Shows the signed-in member's profile and links to the account pages. onCreateView loads the
 * stored authorization, phone and cached Member, then getUserLocalMessage picks one of three
 * paths: with no authorization it opens code login, online it posts an account/info search on a
 * new thread, and offline it shows the cached Member. The response body string is posted to a
 * Handler, which parses it into a fresh Member, fills the widgets and stores it locally, or treats
 * a 403 as an expired login. onHiddenChanged resets the root's system-window fitting and the
 * status bar on each hide or show. It also refetches on later shows, and on hide it drops queued
 * replies and ends any callback thread waiting in its Looper.
 */
package com.selmerix.tiptop.member_center;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.michael.easydialog.EasyDialog;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Member;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.member_center.next_level.AccountSafeActivity;
import com.selmerix.tiptop.member_center.next_level.CustomerServiceActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.TipTopMessageActivity;
import com.selmerix.tiptop.member_center.next_level.MineSettingActivity;
import com.selmerix.tiptop.member_center.next_level.MyBillActivity;
import com.selmerix.tiptop.member_center.next_level.PersonMessageManagerActivity;
import com.selmerix.tiptop.member_center.next_level.ReceiveAddressActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Found in onCreateView; setWidget writes profile values into these, and onClick dispatches on
     * their IDs.
     */
    private TextView mine_setting;
    private TextView mine_message;
    private ImageView mine_head;
    private CircleImageView mine_head_real;
    private TextView mine_name;
    private TextView mine_daysOfGrowVegetables;
    private TextView mine_myIntegral;
    private TextView mine_discount;
    private ImageView guaguadou_help;
    private RelativeLayout mine_ll_03;
    private RelativeLayout mine_ll_04;
    private RelativeLayout mine_ll_05;
    private RelativeLayout mine_ll_06;
    private RelativeLayout mine_ll_07;
    private ImageView sex_img;
    private TextView mine_guaguadou;

    View view;    //根布局，显示或隐藏时切换fitsSystemWindows

    /**
     * Appended to the API base URL for both profile requests.
     */
    private final String BASIC_API = "account/info";
    /**
     * Tag for profile responses; both request paths use it, so the Handler treats their replies
     * alike.
     */
    private final int BASIC_WHAT = 0;
    /**
     * Shared by the settings and profile-manager launches, so returning from either one triggers a
     * refetch in onActivityResult.
     */
    private final int REQUEST_ACTIVITY = 0;

    private String authorization;   //全局变量表示授权码
    private String phone;  //全局变量表示手机号
    /**
     * Replaced by each successful response and used as the fallback when there is no network.
     */
    private Member member;  //全局变量表示用户信息
    private ProgressDialog progressDialog;

    /**
     * Starts false so the first show does not refetch, since onCreateView has already started a
     * load; every later show reloads.
     */
    private boolean flagHidden = false;

    /**
     * Set by a response thread that has prepared a Looper and then blocks in Looper.loop; while it
     * is non-null, getUserLocalMessage starts no new request.
     */
    private Looper getUserLocalMessageLooper = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, null);
        // The member group is forced visible whatever the layout's default is.
        view.findViewById(R.id.mine_member_group).setVisibility(View.VISIBLE);
        mine_setting = view.findViewById(R.id.mine_setting);
        mine_message = view.findViewById(R.id.mine_message);
        mine_head = view.findViewById(R.id.mine_head);
        mine_head_real = view.findViewById(R.id.mine_head_real);
        mine_name = view.findViewById(R.id.mine_name);
        mine_daysOfGrowVegetables = view.findViewById(R.id.mine_daysOfGrowVegetables);
        mine_myIntegral = view.findViewById(R.id.mine_myIntegral);
        mine_discount = view.findViewById(R.id.mine_discount);
        mine_ll_03 = view.findViewById(R.id.mine_ll_03);
        mine_ll_04 = view.findViewById(R.id.mine_ll_04);
        mine_ll_05 = view.findViewById(R.id.mine_ll_05);
        mine_ll_06 = view.findViewById(R.id.mine_ll_06);
        mine_ll_07 = view.findViewById(R.id.mine_ll_07);
        guaguadou_help = view.findViewById(R.id.guaguadou_help);
        sex_img = view.findViewById(R.id.sex_img);
        mine_guaguadou = view.findViewById(R.id.mine_guaguadou);
        // Loaded from assets each time the view is created and applied only to mine_guaguadou, so
        // its glyphs come from the icon font.
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "icons_font/iconfont.ttf");
        mine_guaguadou.setTypeface(iconfont);
        mine_setting.setOnClickListener(this);
        mine_message.setOnClickListener(this);
        mine_ll_03.setOnClickListener(this);
        mine_ll_04.setOnClickListener(this);
        mine_ll_05.setOnClickListener(this);
        mine_ll_06.setOnClickListener(this);
        mine_ll_07.setOnClickListener(this);
        mine_name.setOnClickListener(this);
        mine_head.setOnClickListener(this);
        guaguadou_help.setOnClickListener(this);
        progressDialog = BasicMessages.getProgressDialog(getActivity(), null, null);

        // Read before getUserLocalMessage, because its branch depends on authorization and its
        // offline path on member.
        authorization = LocalMessages.getAuthorization(getActivity());
        phone = LocalMessages.getPhone(getActivity());
        // The cached Member is looked up by phone and may be null when nothing has been stored.
        member = LocalMessages.getMemberMessage(getActivity(), phone);
        getUserLocalMessage();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 重写这个方法，切换根结点的fitsSystemWindows;
     * 在方法中常驻设置状态栏为橙色，文字为深色
     *
     * @param hidden 不可见的Fragment
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // view is null before onCreateView, so in that case only the status-bar part runs.
        if (view != null) {
            // When hidden, the root stops fitting system windows and fits them again when shown,
            // so only the visible fragment pads for the status bar.
            if (hidden) {
                view.setFitsSystemWindows(false);
            } else {
                view.setFitsSystemWindows(true);
            }
            // requestApplyInsets exists from API 20, so there the new setting is applied at once;
            // older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                view.requestApplyInsets();
            }
        }
        // On 5.0 and later the layout draws behind the status bar and the bar is colored orange;
        // 6.0 and later use the theme-aware getColor overload, 5.x the older one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getActivity().getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            //Android5.x和6.0以上可以设置状态栏颜色和字体颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.orange, null));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.orange));
            }
        }
        // On 6.0 and later this replaces the flags set above: it keeps the fullscreen layout,
        // drops LAYOUT_STABLE and adds the light status bar flag for dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上设置字体颜色,深色与浅色
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The manufacturer-specific light-mode helpers are called on every version, not only on
        // 6.0 and later.
        BasicMessages.MIUISetStatusBarLightMode(getActivity(), true);
        BasicMessages.FlymeSetStatusBarLightMode(getActivity().getWindow(), true);
        // Trace: the first show only sets flagHidden, and each later show reloads the profile.
        if (!hidden) {
            if (flagHidden) {
                getUserLocalMessage();
            } else {
                flagHidden = true;
            }
        } else {
            // On hide, queued profile replies are removed, so a hidden fragment never parses or
            // shows them.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (getUserLocalMessageLooper != null) {   //丢弃的回复不会再结束这个循环
                getUserLocalMessageLooper.quit();
                getUserLocalMessageLooper = null;
            }
            System.gc();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_message:
                Intent intent = new Intent(getActivity(), TipTopMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_setting:
                Intent intent1 = new Intent(getActivity(), MineSettingActivity.class);
                // Launched for a result, so onActivityResult reloads the profile after settings
                // close.
                startActivityForResult(intent1, REQUEST_ACTIVITY);
                break;
            case R.id.mine_head:
                Intent intent2 = new Intent(getActivity(), PersonMessageManagerActivity.class);
                startActivityForResult(intent2, REQUEST_ACTIVITY);
                break;
            case R.id.guaguadou_help:
                // A popup anchored to guaguadou_help, fading in and out over 600 ms and dismissed
                // by a touch outside it.
                EasyDialog dialog = new EasyDialog(getActivity())
                        .setLayoutResourceId(R.layout.easydialog_show)  //布局视图
                        .setBackgroundColor(getResources().getColor(R.color.black))
                        .setLocationByAttachedView(guaguadou_help)
                        .setGravity(1)  //重力的方位
                        .setAnimationAlphaShow(600, 0.0f, 1.0f)

                        // Animation for disappearing dialog
                        .setAnimationAlphaDismiss(600, 1.0f, 0.0f)
                        .setMatchParent(false)
                        // Set if EasyDialog should dismiss when touched outside
                        .setTouchOutsideDismiss(true)
                        .setMarginLeftAndRight(50, 50);

                // Show the popup window.
                // If you ignore this, the EasyDialog is not showed
                dialog.show();   //显示内容的方法
                break;
            case R.id.mine_ll_03:
                // The stored phone is passed on to the account security screen.
                AccountSafeActivity.requestCurrentActivity(getActivity(), phone);
                break;
            case R.id.mine_ll_04:
                Intent intent3 = new Intent(getActivity(), ReceiveAddressActivity.class);
                startActivity(intent3);
                break;
            case R.id.mine_ll_05:
                Intent temp = new Intent(getActivity(), MyBillActivity.class);
                startActivity(temp);
                break;
            case R.id.mine_ll_07:
                Intent temp2 = new Intent(getActivity(), CustomerServiceActivity.class);
                startActivity(temp2);
                break;
        }
    }

    /**
     * 获取用户信息：未登录时跳转到登录页面，有网络时从服务器请求，无网络时显示本地信息
     */
    public void getUserLocalMessage() {
        System.gc();
        // Network status is read first but used only when an authorization exists.
        boolean flag = BasicMessages.getNetWorkStatus(getActivity());
        //从本地获取到的授权码是未登录
        if (TextUtils.isEmpty(authorization)) {
            // Without an authorization, the code-login screen opens and any showing progress
            // dialog is closed; nothing is fetched.
            Toast.makeText(getActivity(), "请先登录...", Toast.LENGTH_SHORT).show();
            Intent intent1 = new Intent(getActivity(), LoginByCodeActivity.class);
            getActivity().startActivity(intent1);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();    //关闭进度条
            }
        } else { //已经登录了，根据网络状况进行下一步
            if (flag) {
                // While a callback thread is parked in its Looper, no new request starts; the
                // waiting reply will update the screen.
                if (getUserLocalMessageLooper == null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Posts a "search" operation with an empty "data" object; the
                                // authorization passed below identifies the account.
                                String realPath = "https://www.vendor.example/api/tiptop/v1/" + BASIC_API;
                                JSONObject request = new JSONObject();
                                JSONObject sonJSON = new JSONObject();
                                request.put("opr", "search");
                                request.put("data", sonJSON);
                                BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // Checked both on the callback thread and inside the
                                        // posted runnable, because the fragment can detach between
                                        // the two.
                                        if (getActivity() == null) return;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() == null) return;
                                                // The toast and dismissal run in a second runnable
                                                // posted from within the first.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getActivity(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                        if (progressDialog != null && progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // A callback thread has no Looper by default, so one is
                                        // prepared and stored in the field; Looper.loop below then
                                        // keeps this thread waiting until the Handler or a hide
                                        // quits it.
                                        if (Looper.myLooper() == null) Looper.prepare();
                                        getUserLocalMessageLooper = Looper.myLooper();
                                        // The body is read here, off the Handler's thread, and
                                        // only the string travels in the Message.
                                        String responseStr = response.body().string();
                                        Message msg = new Message();
                                        msg.what = BASIC_WHAT;
                                        msg.obj = responseStr;
                                        handler.sendMessage(msg);
                                        Looper.loop();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else { //网络无连接
                // If the device is offline and no Member is cached, the screen keeps whatever it
                // last showed.
                if (member != null) {
                    setWidget(member);
                }
            }
        }
    }

    /**
     * 有本地用户信息时直接显示，否则在允许后台请求时从网络获取
     */
    public void getMessageFromLocal() {
        // The background-request permission is read first but consulted only when nothing is
        // cached.
        boolean flag = BasicMessages.toRequestBackGround(getActivity());
        // A cached Member is shown without any request.
        if (member != null) {
            setWidget(member);
        } else {
            if (flag) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String realPath = "https://www.vendor.example/api/tiptop/v1/" + BASIC_API;
                            JSONObject request = new JSONObject();
                            JSONObject sonJSON = new JSONObject();
                            request.put("opr", "search");
                            request.put("data", sonJSON);
                            BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // On failure, a short toast is shown only if the fragment is
                                    // still attached.
                                    if (getActivity() == null) return;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) return;
                                            Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Unlike getUserLocalMessage, no Looper is prepared here, so
                                    // the Handler finds the field null unless another request has
                                    // set it.
                                    String responseStr = response.body().string();
                                    Message msg = new Message();
                                    msg.what = BASIC_WHAT;
                                    msg.obj = responseStr;
                                    handler.sendMessage(msg);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 将用户信息显示到控件上
     *
     * @param member 用户对象
     */
    private void setWidget(Member member) {
        // Values map as follows: full_day to mine_daysOfGrowVegetables, rest_day to
        // mine_myIntegral and user_integral to mine_discount.
        mine_name.setText(member.getNick_name());
        mine_daysOfGrowVegetables.setText(String.valueOf(member.getFull_day()));
        mine_myIntegral.setText(String.valueOf(member.getRest_day()));
        mine_discount.setText(String.valueOf(member.getUser_integral()));
        // Sex "0" and "1" pick the two icons; any other value, including null, leaves the previous
        // icon in place.
        String sex = member.getSex();
        if ("0".equals(sex)) {
            sex_img.setImageResource(R.mipmap.img_nanxing);
        } else if ("1".equals(sex)) {
            sex_img.setImageResource(R.mipmap.img_nvxing);
        }
        // The avatar value is appended to the site root URL and loaded by Glide into the round
        // image view.
        Glide.with(getActivity()).load("https://www.vendor.example/" + member.getAvatar()).into(mine_head_real);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, triggers a reload when the request code matches.
        if (requestCode == REQUEST_ACTIVITY) {
            getUserLocalMessage();
        }
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the
     * fragment, so parsing runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BASIC_WHAT:
                    // Quitting first releases the parked callback thread even when the fragment
                    // has since left.
                    if (getUserLocalMessageLooper != null) {
                        getUserLocalMessageLooper.quit();
                        getUserLocalMessageLooper = null;
                        System.gc();
                    }
                    if (getActivity() == null) break;   //界面已离开
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        // 403 means an expired or invalid authorization: the server message is
                        // shown and the shared login-failure handler runs.
                        if (403 == code) {   //授权码过期或者异常提示重新登录
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(getActivity());   //登录失效处理
                        } else {
                            // Any code other than 0 and 403 is ignored without feedback.
                            if (code == 0) {
                                // Every key below is required; a missing one throws JSONException
                                // before setWidget, so nothing is shown or stored.
                                JSONObject data = response.getJSONObject("data");
                                member = new Member();
                                member.setTel(data.getString("tel"));
                                member.setUser_integral(data.getInt("user_integral"));
                                member.setRest_day(data.getInt("rest_day"));
                                member.setSex(data.getString("sex"));
                                member.setBirthday(data.getString("birthday"));
                                member.setFull_day(data.getInt("full_day"));
                                member.setUser_id(data.getInt("user_id"));
                                member.setName(data.getString("name"));
                                member.setNick_name(data.getString("nick_name"));
                                // The JSON key "switch" is stored through setSwitche.
                                member.setSwitche(data.getInt("switch"));
                                member.setAvatar(data.getString("avatar"));
                                setWidget(member);
                                //存储用户信息到本地
                                LocalMessages.setMemberMessage(getActivity(), member, phone);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
