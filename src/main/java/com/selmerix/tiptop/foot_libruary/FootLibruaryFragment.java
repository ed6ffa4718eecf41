/*
 * Builds the account screen: the remaining-days count, a stop-delivery switch with the text of its
 * latest change, and a panel showing the newest order's delivery status. onCreateView starts three
 * loads, and later reveals through onHiddenChanged start them again. Each load posts JSON through
 * BasicMessages, wraps the reply string in a Message with its own what code and hands it to
 * handler, which parses it on the fragment's thread, updates views and stores a copy through
 * LocalMessages. When the network check fails, the same views are filled from those stored copies
 * instead. flagButton is shared by the switch listener and every place that sets the switch in
 * code, so that changes made by code skip the confirmation dialog.
 */
package com.selmerix.tiptop.foot_libruary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.suke.widget.SwitchButton;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.FootLibruary_firstLogistics;
import com.selmerix.tiptop.bean.FootLibruary_switch;
import com.selmerix.tiptop.bean.Logistics;
import com.selmerix.tiptop.bean.Member;
import com.selmerix.tiptop.foot_libruary.next_level.OrderListActivity;
import com.selmerix.tiptop.foot_libruary.next_level.PutoffMessage;
import com.selmerix.tiptop.foot_libruary.next_level.lower_level.LogisticMessageActicity;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the four views registered in onCreateView. The switch has its own listener
 * because SwitchButton reports checked changes rather than clicks.
 */
public class FootLibruaryFragment extends Fragment  implements View.OnClickListener{

    private RelativeLayout footerlibruary_lastLogistic;//底部最后一条配送
    private TextView footlibruary_TV01;//最新物流状态
    private ImageView footlibruary_img04;//最新物流图片
    private TextView newest_time;//最新物流更新时间
    private TextView newest_message;//最新物流内容

    private RelativeLayout order_list;//蛙蛙订单历史
    private TextView mine_message;//我的账户
    private TextView footlibruary_number;//我的蛙豆
    private ImageView guaguadou_help_message;//停止送菜规则
    /**
     * Holds the text of the latest stop-delivery change. It is filled by the operate-list reply,
     * or from the stored FootLibruary_switch when offline, and only that reply makes it visible.
     */
    private TextView open;
    private SwitchButton footlibruary_SwitchButton;//停止配送开关

    /**
     * Paths appended to the API base URL. Each pairs with one handler what code: BASIC_API with
     * USERMESSAGE_WHAT or STORANGE_WHAT, SHORT_API with OPERATE_LIST_WHAT, SWITCH_API with
     * SWITCHE_WHAT, FIRST_ORDER_API with FIRST_ORDER, and FISRT_ORDER_LOGISTICS_API with
     * SECOND_ORDER_WHAT.
     */
    private final String BASIC_API = "account/info";
    private final String SHORT_API = "app/operate/list";
    private final String SWITCH_API = "app/order/switch";
    private final String FIRST_ORDER_API = "app/order/list";
    /**
     * What code for the order-list reply. Its value 4 sits between the 0 to 3 codes below and
     * SECOND_ORDER_WHAT's 5, so all six handler cases stay distinct.
     */
    private final int FIRST_ORDER = 4;
    private final String FISRT_ORDER_LOGISTICS_API = "waybill/list";
    private final int SECOND_ORDER_WHAT = 5;

    private String authorization;
    private String phone;
    private Member member;
    /**
     * Reused for every order-list reply. The handler fills it, the waybill thread reads its
     * logistics code and number, and a tap on the panel hands it to the detail screen.
     */
    private Logistics logistic = null;
    /**
     * Kept so onHiddenChanged can change how the inflated layout fits system windows; it stays
     * null until onCreateView runs.
     */
    View view;
    /**
     * Cached state of the newest-delivery panel. Type 8 means hide the panel. Type 0 means its
     * label, image, message and time are ready to show offline. An order-list reply saves it as 8,
     * and the end of the waybill request saves it as 0.
     */
    private FootLibruary_firstLogistics firstLogistics;

    /**
     * Stays false until the first reveal seen by onHiddenChanged, which then skips reloading
     * because onCreateView has just sent the three requests.
     */
    private boolean HIDDENCHANGED = false;//防止重复请求

    private final int USERMESSAGE_WHAT=0;
    private final int OPERATE_LIST_WHAT =1;
    private final int SWITCHE_WHAT =2;
    private final int STORANGE_WHAT =3;
    /**
     * Set by a tap on the panel, so that the next order-list reply containing an order also opens
     * the detail screen; it is cleared when the screen opens.
     */
    private boolean flagLogistcis = false;

    ProgressDialog progressDialog;
    /**
     * While false, the switch listener only sets it back to true and shows no dialog. Code that
     * changes the switch itself clears it first, so the change is not taken as a user action.
     */
    private boolean flagButton =true;
    /**
     * True from onCreate until the first time a sync sets the switch. Both sync branches clear it,
     * and both clear flagButton in either case.
     */
    private boolean onCreate = true;

    /**
     * Each is set on an OkHttp callback thread when its reply arrives, and cleared by the handler
     * after it quits the looper. A non-null value marks a reply still being processed, and the
     * matching get method then sends nothing.
     */
    private Looper getMessageLooper = null;
    private Looper getFirstOrderLooper = null;
    private Looper getFirstLogisticsLooper = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets onCreate again each time the fragment is created, so the first sync after a
        // recreation is again recognized as the first one.
        super.onCreate(savedInstanceState);
        onCreate = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view  = inflater.inflate(R.layout.fragment_footlibruary,null);

        // A fresh Logistics for each inflated view, later filled by the order-list reply.
        logistic = new Logistics();
        footlibruary_number = view.findViewById(R.id.footlibruary_number);
        footerlibruary_lastLogistic = view.findViewById(R.id.footerlibruary_lastLogistic);
        order_list = view.findViewById(R.id.order_list);
        mine_message = view.findViewById(R.id.mine_message);
        footlibruary_SwitchButton = view.findViewById(R.id.footlibruary_SwitchButton);
        newest_time = view.findViewById(R.id.newest_time);
        footlibruary_img04 = view.findViewById(R.id.footlibruary_img04);
        footlibruary_TV01 = view.findViewById(R.id.footlibruary_TV01);
        newest_message = view.findViewById(R.id.newest_message);
        guaguadou_help_message = view.findViewById(R.id.guaguadou_help_message);
        open = view.findViewById(R.id.open);
        // Shown by the dialogs' confirm buttons and dismissed by setSwitche when its call ends, or
        // at once when offline.
        progressDialog = BasicMessages.getProgressDialog(getActivity(), null, null);
        phone = LocalMessages.getPhone(getActivity());

        order_list.setOnClickListener(this);
        mine_message.setOnClickListener(this);
        guaguadou_help_message.setOnClickListener(this);
        footerlibruary_lastLogistic.setOnClickListener(this);
        // Each user flip asks for confirmation before anything is sent. Confirming sends the new
        // state. Cancelling flips the switch back with flagButton cleared, so that revert passes
        // through this listener silently.
        footlibruary_SwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                if(isChecked){
                    // A change made by code: reset the guard and show nothing, in either
                    // direction.
                    if(!flagButton){
                        flagButton = true;
                    }else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        // getOldDate(2) is the day two days after today, which the help text gives
                        // as the day a change takes effect.
                        builder.setMessage("此操作将会开启停止送菜功能，开启后将于"+getOldDate(2)+"停止配送\n");
                        // Not cancelable, so a back press cannot leave the switch flipped with
                        // nothing sent; the user must choose one of the two buttons.
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(progressDialog != null){
                                    if(!progressDialog.isShowing()){
                                        progressDialog.show();
                                    }

                                }

                                // 0 is the value sent for turning stop-delivery on. The progress
                                // dialog shown just above stays up until setSwitche's call ends.
                                setSwitche(0);

                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the guard before setChecked makes the listener's next
                                // call a silent revert rather than a second dialog.
                                flagButton = false;
                                footlibruary_SwitchButton.setChecked(false);

                            }
                        });
                        builder.show();
                    }
                }else
                {
                    if(!flagButton){
                        flagButton = true;
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("此操作将会关闭停止送菜功能，关闭后将于"+getOldDate(2)+"开始生效\n");
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                progressDialog.show();
                                // 1 is the value sent for turning stop-delivery off; the switch
                                // stays unchecked unless the reply or a failure reverts it.
                                setSwitche(1);



                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same silent revert as the other cancel button, back to
                                // checked.
                                flagButton = false;
                                footlibruary_SwitchButton.setChecked(true);
                            }
                        });
                        builder.show();
                    }
                }

            }
        });
        firstLogistics = new FootLibruary_firstLogistics();
        System.gc();
        // authorization must be read before the three loads below, because each request sends it
        // and getMessages treats an empty value as not logged in.
        authorization = LocalMessages.getAuthorization(getActivity());
        phone = LocalMessages.getPhone(getActivity());
        // Cached member for this phone. When offline, getMessages shows its rest days; if it is
        // null, nothing is shown.
        member = LocalMessages.getMemberMessage(getActivity(), phone);

        // The three loads are independent. Each reply arrives as its own Message, so they may
        // finish and update the screen in any order.
        getMessages();//获取用户信息
        getFirstOrder();//获取第一单流程
        getFirstLogistics();//获取最新一条物流

        return view;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mine_message://修改个人信息

                // Opens the personal-info screen; no result is read back, and the count is
                // refreshed only by a later reveal.
                Intent intent = new Intent(getActivity(), PutoffMessage.class);
                startActivity(intent);
                break;
            case R.id.guaguadou_help_message://停止配送规则
                AlertDialog.Builder bulider = new AlertDialog.Builder(getActivity());
                bulider.setTitle("温馨提示：");
                bulider.setMessage("您需要停止送菜（最多停止送菜累计天数180天）可以点击停止送菜右侧开关，停止送菜将会在您开启停止送菜开关后2天执行，如9月25日开启停止送菜开关，9月26日会正常配送，9月27日停止配送。您要恢复送菜需提前2天关闭停止送菜开关，如要9月30日恢复送菜，您需9月28日关闭停止送菜按钮，9月30日将会恢复配送。");
                bulider.setCancelable(true);
                // The positive button only closes the help dialog.
                bulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                bulider.show();


                break;
            case R.id.order_list://蛙蛙订单历史
                Intent intent01 = new Intent(getActivity(), OrderListActivity.class);
                startActivity(intent01);
                break;
            case R.id.footerlibruary_lastLogistic://最新物流

                // Reloads the newest order so the detail screen opens with fresh data once the
                // order-list reply arrives; flagLogistcis tells the handler to open it.
                flagLogistcis = true;
                getFirstLogistics();
                break;

        }



    }

    /**
     * Runs when the host shows or hides this fragment. Each call first reapplies the status-bar
     * look, then on a reveal may reload everything.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // fitsSystemWindows is true only while the fragment is shown. On API 20 and up,
        // requestApplyInsets makes the view take the insets again after the change.
        if(view != null) {//设置状态栏
            if (hidden) {
                view.setFitsSystemWindows(false);
            } else {
                view.setFitsSystemWindows(true);
            }
            if (android.os.Build.VERSION.SDK_INT >= 20) {
                view.requestApplyInsets();
            }
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getActivity().getWindow().getDecorView();
            // Lets the layout extend under the status bar. On API 23 and up, the call below
            // replaces this whole flag set, so LAYOUT_STABLE is dropped there and LIGHT_STATUS_BAR
            // is added for dark icons.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // White status bar. The two-argument getColor exists from API 23; the one-argument
            // form serves 21 and 22.
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white,null));
        } else if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }

        if (Build.VERSION.SDK_INT >= 23) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Also asks two vendor-specific helpers in BasicMessages for dark status-bar icons, on
        // every API level.
        BasicMessages.MIUISetStatusBarLightMode(getActivity(), true);
        BasicMessages.FlymeSetStatusBarLightMode(getActivity().getWindow(), true);

        // Requests go out only on a reveal; hiding just suggests a garbage collection.
        if(!hidden){//当前界面可见才请求后台

            // The first reveal seen here only sets HIDDENCHANGED. Every later reveal reloads all
            // three, as onCreateView did.
            if(HIDDENCHANGED){
                System.gc();

                getMessages();//获取用户信息
                getFirstOrder();//获取第一单流程
                getFirstLogistics();//获取最新一条物流
            }else {
                HIDDENCHANGED = true;
            }


        }else{

            System.gc();
        }
    }

   /**
    * Entry point for the remaining-days count. With no stored authorization, it sends the user to
    * the code-login screen. Online, it requests account info. Offline, it shows rest_day from the
    * member cached in onCreateView.
    */
   public void getMessages(){//获取用户信息的具体判断
       System.gc();
       // The result is taken before the authorization check but is only used after that check
       // passes.
       boolean flag = BasicMessages.toRequestBackGround(getActivity());
       if(TextUtils.isEmpty(authorization)){

           Toast.makeText(getActivity(), "请先连接网络...", Toast.LENGTH_SHORT).show();
           Intent intent = new Intent(getActivity(), LoginByCodeActivity.class);
           startActivity(intent);

       }else {

           if(flag){//连接网络

               getUserLocalMessage(authorization);
           }else{//断开网络
               if(member != null){
                   if(member != null){
                       footlibruary_number.setText(String.valueOf(member.getRest_day()));
                   }

               }
           }
       }
   }

    /**
     * Fills the count and the switch from the cached member without branching on the network
     * result, and falls back to the account request only when no member is cached.
     */
    public void getMessagesFromLocal(){//断开状态从本地获取用户数据
        BasicMessages.toRequestBackGround(getActivity());
        if(TextUtils.isEmpty(authorization)){

            Toast.makeText(getActivity(), "请先登录...", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), LoginByCodeActivity.class);
            startActivity(intent);

        }else {

            if(member != null){
                if(member != null){
                    footlibruary_number.setText(String.valueOf(member.getRest_day()));

                    // A cached value of 1 checks the switch with the guard cleared, so no dialog
                    // appears; any other value leaves the switch as it is.
                    int switche = member.getSwitche();
                    if(1 == switche){
                        flagButton = false;
                        footlibruary_SwitchButton.setChecked(true);
                    }

                }

            }else{
                getUserLocalMessage(authorization);
            }
        }
    }

   /**
    * Online, asks the operate list for its newest record, handled as OPERATE_LIST_WHAT.
    * Nothing is sent while getFirstOrderLooper is set.
    */
   public void getFirstOrder(){//获取第一单流程

        System.gc();
       boolean flag = BasicMessages.toRequestBackGround(getActivity());

       // Online, this sends the request below; offline, it restores the switch and its text from
       // the stored copy.
       if(flag){
           if(getFirstOrderLooper == null){

               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       try{
                           JSONObject request = new JSONObject();
                           // limit 1 and page 1 ask for a single record, and the handler reads
                           // element 0 of data.
                           request.put("limit",1);
                           request.put("page",1);
                           BasicMessages.postSendRequestByOkHttp("https://www.vegbox.example/api/tiptop/v1/"+SHORT_API, authorization, request, new Callback() {
                               @Override
                               public void onFailure(Call call, IOException e) {

                               }

                               @Override
                               public void onResponse(Call call, Response response) throws IOException {
                                   // This callback thread gets its own looper, then blocks in
                                   // Looper.loop until the handler quits it; getFirstOrderLooper
                                   // stays set for that whole time.
                                   Looper.prepare();
                                   getFirstOrderLooper = Looper.myLooper();
                                   String responseStr = response.body().string();
                                   Message msg = new Message();
                                   msg.what = OPERATE_LIST_WHAT;
                                   msg.obj = responseStr;
                                   // The message is queued before the loop starts, so the handler
                                   // always finds the looper field already set.
                                   handler.sendMessage(msg);
                                   Looper.loop();
                               }
                           });


                       }catch (JSONException  e){
                           e.printStackTrace();
                       }
                   }
               }).start();
           }


       }else{

           // Offline, the switch and its text come from the FootLibruary_switch saved by the last
           // operate-list reply; with nothing saved, both stay as they are.
           FootLibruary_switch firstLits = LocalMessages.getCollectorFoot_FirstList(getActivity());

           if(firstLits != null){

               int switche = firstLits.getSwitches();
               // Same mapping as the online reply: 1 leaves the switch unchecked and 0 leaves it
               // checked. Each is set only when it differs, with flagButton cleared so no dialog
               // appears.
               if (1 == switche) {
                   if (footlibruary_SwitchButton.isChecked()) {
                       if (onCreate) {
                           flagButton = false;
                           onCreate = false;
                       } else {
                           flagButton = false;
                       }

                       footlibruary_SwitchButton.setChecked(false);
                       flagButton = true;
                   }

                   String message = firstLits.getMessage();
                   open.setText(message);

               } else if (switche == 0) {
                   if (!footlibruary_SwitchButton.isChecked()) {//不是选中的时候
                       if (onCreate) {
                           flagButton = false;
                           onCreate = false;
                       } else {
                           flagButton = false;
                       }
                       footlibruary_SwitchButton.setChecked(true);
                       flagButton = true;
                   }
                   String message = firstLits.getMessage();
                   open.setText(message);
               }
           }
       }
   }

    /**
     * Online only: posts an account search with an empty data object, and the reply goes to the
     * handler as USERMESSAGE_WHAT. Nothing is sent while getMessageLooper is set, and nothing
     * happens offline.
     */
    public void getUserLocalMessage(String authorization){
        boolean flag = BasicMessages.toRequestBackGround(getActivity());

        if(flag){
            if(getMessageLooper == null){
                try{
                    String realPath = "https://www.vegbox.example/api/tiptop/v1/"+BASIC_API;
                    JSONObject request = new JSONObject();
                    JSONObject sonJSON = new JSONObject();
                    request.put("opr", "search");
                    request.put("data", sonJSON);
                    BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // getActivity is null once the fragment has left its activity; the
                            // failure toast is then skipped instead of using a missing context.
                            final Activity activity = getActivity();
                            if(activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Same looper pattern as getFirstOrder: the thread parks in
                            // Looper.loop until the USERMESSAGE_WHAT case quits it and clears
                            // getMessageLooper.
                            Looper.prepare();
                            getMessageLooper = Looper.myLooper();

                            String responseStr = response.body().string();
                            Message msg = new Message();
                            msg.what = USERMESSAGE_WHAT;
                            msg.obj = responseStr;
                            handler.sendMessage(msg);
                            Looper.loop();

                        }
                    });
                }catch (JSONException  e) {
                    e.printStackTrace();
                }
            }

        }
    }

   /**
    * The same account request without the looper guard. Its reply, STORANGE_WHAT, refreshes only
    * the member object and its stored copy, never the count on screen.
    */
   public void getUserLocalOnlyStorage(){//获取用户信息

       boolean flag = BasicMessages.toRequestBackGround(getActivity());
       if(flag){

           try{
               String realPath = "https://www.vegbox.example/api/tiptop/v1/"+BASIC_API;
               JSONObject request = new JSONObject();
               JSONObject sonJSON = new JSONObject();
               request.put("opr", "search");
               request.put("data", sonJSON);
               BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                   @Override
                   public void onFailure(Call call, IOException e) {
                       final Activity activity = getActivity();
                       if(activity == null) return;
                       activity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                           }
                       });
                   }
                   @Override
                   public void onResponse(Call call, Response response) throws IOException {

                       String responseStr = response.body().string();
                       Message msg = new Message();
                       msg.what = STORANGE_WHAT;
                       msg.obj = responseStr;
                       handler.sendMessage(msg);

                   }
               });
           }catch (JSONException  e) {
               e.printStackTrace();
           }
       }
   }

   /**
    * Sends the new switch value: 0 when the user turns stop-delivery on, 1 when turning it off.
    * The progress dialog shown by the confirm button is dismissed when the call completes or
    * fails, or at once when offline. A failed call, like offline, puts the switch back.
    */
   public void setSwitche(int switche) {//修改开关状态
       boolean flag = BasicMessages.toRequestBackGround(getActivity());
       if(flag){

           new Thread(new Runnable() {
               @Override
               public void run() {
                   try{
                       String realPath = "https://www.vegbox.example/api/tiptop/v1/"+ SWITCH_API;
                       JSONObject request = new JSONObject();
                       // 0 turns stop-delivery on and 1 turns it off, as chosen by the confirm
                       // buttons in the switch listener.
                       request.put("switch",switche);
                       BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                           @Override
                           public void onFailure(Call call, IOException e) {
                               if(progressDialog.isShowing()){
                                   progressDialog.dismiss();
                               }
                               // The server never got the change, so the switch goes back as when
                               // offline.
                               handler.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       flagButton = false;
                                       // Flips to the opposite of what is shown now, which is the
                                       // user's choice, so the switch lands back on its state
                                       // before the tap; flagButton keeps the dialog away.
                                       footlibruary_SwitchButton.setChecked(!footlibruary_SwitchButton.isChecked());
                                   }
                               });
                           }
                           @Override
                           public void onResponse(Call call, Response response) throws IOException {
                               // The reply still goes through SWITCHE_WHAT, which decides from its
                               // code whether to keep the new state or revert it.
                               if(progressDialog.isShowing()) {
                                   progressDialog.dismiss();
                               }
                                String responseStr = response.body().string();
                               Message msg = new Message();
                               msg.what = SWITCHE_WHAT;
                               msg.obj = responseStr;
                               handler.sendMessage(msg);

                           }
                       });
                   }catch (JSONException  e) {
                       e.printStackTrace();
                   }
               }
           }).start();
       }else{
           if(progressDialog.isShowing()){
               progressDialog.dismiss();
           }
           // Offline revert: the guard is cleared before each setChecked, so the listener resets
           // it and shows no dialog.
           if(footlibruary_SwitchButton.isChecked()){
               flagButton = false;
               footlibruary_SwitchButton.setChecked(false);
           }else
           {
               flagButton = false;
               footlibruary_SwitchButton.setChecked(true);
           }

       }
   }

    /**
     * The handler is created without a Looper argument, so it is bound to the thread that
     * constructs the fragment, and every reply is handled there, where views may be touched. Each
     * reply must be a JSON object with an int "code" and a string "msg"; otherwise the
     * JSONException is caught, the message is dropped and its request's looper is quit. Code 403
     * is treated as a login elsewhere and goes to LoginError.
     */
    Handler handler = new Handler(){//更新UI
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After the fragment has left its activity a reply is dropped, and the threads still
            // waiting in Looper.loop are let go.
            if(getActivity() == null){
                if(getMessageLooper != null){ getMessageLooper.quit(); }
                if(getFirstOrderLooper != null){ getFirstOrderLooper.quit(); }
                if(getFirstLogisticsLooper != null){ getFirstLogisticsLooper.quit(); }
                return;
            }
           // code and msg are read before the switch on what, so every case below can rely on both
           // being present.
           try{
               String  responseStr = (String) msg.obj;
               JSONObject response = new JSONObject(responseStr);
               int code = response.getInt("code");
               String  message = response.getString("msg");
            switch (msg.what){
                case OPERATE_LIST_WHAT://第一单流程
                    // Quitting ends Looper.loop on the waiting callback thread, and clearing the
                    // field lets getFirstOrder send again. This happens only after code and msg
                    // have been read; a reply without them is let go in the catch below.
                    if(getFirstOrderLooper != null){
                        getFirstOrderLooper.quit();
                        getFirstOrderLooper = null;
                    }

                    // A 403 ends the case before data is read; the looper has already been quit
                    // above, so a later getFirstOrder can still send.
                    if(403 == code){
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        BasicMessages.LoginError(getActivity());
                        break;
                    }

                    if(code == 0){
                        JSONArray data = response.getJSONArray("data");
                        // An empty list leaves the switch and text unchanged and saves nothing, so
                        // the offline copy keeps the previous record.
                        if(data.length() != 0){

                            JSONObject jsonData = data.getJSONObject(0);
                            int switche = jsonData.getInt("switch");
                            String effect_time = jsonData.getString("effect_time");//生效时间
                            String create_time = jsonData.getString("create_time");//提交时间
                            String switches_message = null;
                            // The text view becomes visible only here, when a record exists.
                            open.setVisibility(View.VISIBLE);
                            if(1 == switche){//提交时间切换开关 ，物流开关1->0
                                if(footlibruary_SwitchButton.isChecked()){
                                    // Every sync sets flagButton to false, so the listener skips the
                                    // confirmation dialog, and onCreate is cleared on the first one.
                                    // Before the view is laid out setChecked tells no listener, so
                                    // flagButton is set back to true afterwards.
                                    if(onCreate){

                                        flagButton = false;//解决第一次对话框
                                        onCreate = false;

                                    }else{
                                        flagButton = false;
                                    }
                                    footlibruary_SwitchButton.setChecked(false);
                                    flagButton = true;
                                }

                                // getTime turns both yyyy-MM-dd HH:mm:ss stamps into month and
                                // day, so the text names the day the change was submitted and the
                                // day it takes effect.
                                switches_message= "已于"+getTime(create_time)+"号关闭停止送菜功能，"+getTime(effect_time)+"号起将开始生效";
                                open.setText(switches_message);

                            }else if(switche == 0){//提交时间切换开关，物流开关0->1

                                if(!footlibruary_SwitchButton.isChecked()){//不是选中的时候
                                    if(onCreate){

                                        flagButton = false;//解决第一次对话框
                                        onCreate = false;

                                    }else{
                                        flagButton = false;
                                    }
                                    footlibruary_SwitchButton.setChecked(true);
                                    flagButton = true;
                                }
                                switches_message= "已于"+getTime(create_time)+"号开启停止送菜功能，"+getTime(effect_time)+"号起将停止配送";
                                open.setText(switches_message);

                            }
                            // The saved copy holds the text as now shown. If switch was neither 0
                            // nor 1, that is still the previous text, stored with the new value.
                            FootLibruary_switch foot_switch = new FootLibruary_switch();
                            foot_switch.setSwitches(switche);
                            foot_switch.setMessage(open.getText().toString().trim());
                            LocalMessages.setCollectorFoot_FirstList(getActivity(), foot_switch);
                        }

                    }
                    break;
                case USERMESSAGE_WHAT://请求用户信息
                    if(getMessageLooper != null){
                        getMessageLooper.quit();
                        getMessageLooper = null;
                    }

                    if(403 == code){//异地重新登录
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        BasicMessages.LoginError(getActivity());
                        break;
                    }

                        // Every listed field must be present with the right type. Otherwise
                        // getString or getInt throws after member was replaced, and neither the
                        // count nor the stored copy is updated.
                        if(code == 0){

                            JSONObject data = response.getJSONObject("data");
                            member = new Member();
                            member.setTel(data.getString("tel"));//手机号
                            member.setUser_integral(data.getInt("user_integral"));//求季补多少天
                            member.setRest_day(data.getInt("rest_day"));//剩余蛙豆天数
                            member.setSex(data.getString("sex"));//性别
                            member.setBirthday(data.getString("birthday"));//生日
                            member.setFull_day(data.getInt("full_day"));//全年配送
                            member.setUser_id(data.getInt("user_id"));//用户id
                            member.setName(data.getString("name"));
                            member.setNick_name(data.getString("nick_name"));//昵称
                            member.setSwitche(data.getInt("switch"));//停止配送开关0 不生效 1 生效
                            member.setAvatar(data.getString("avatar"));
                            //更新蛙豆数量
                            footlibruary_number.setText(String.valueOf(member.getRest_day()));
                            //将本地存储的用户数据为最新数据
                            LocalMessages.setMemberMessage(getActivity(), member, phone);

                        }
                    break;
                // Same parsing as USERMESSAGE_WHAT, but no view is touched and no looper is
                // involved.
                case STORANGE_WHAT://其他地方请求用户信息


                        if(403 == code){
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(getActivity());
                            break;
                        }

                    if(code == 0){

                        JSONObject data = response.getJSONObject("data");
                        member = new Member();
                        member.setTel(data.getString("tel"));//手机号
                        member.setUser_integral(data.getInt("user_integral"));//求季补多少天
                        member.setRest_day(data.getInt("rest_day"));//剩余蛙豆天数
                        member.setSex(data.getString("sex"));//性别
                        member.setBirthday(data.getString("birthday"));//生日
                        member.setFull_day(data.getInt("full_day"));//全年配送
                        member.setUser_id(data.getInt("user_id"));//用户id
                        member.setName(data.getString("name"));
                        member.setNick_name(data.getString("nick_name"));//昵称
                        member.setSwitche(data.getInt("switch"));//停止配送开关0 不生效 1 生效
                        member.setAvatar(data.getString("avatar"));
                        LocalMessages.setMemberMessage(getActivity(), member, phone);


                    }
                    break;
                case SWITCHE_WHAT://修改开关

                        // The server's msg is shown for every code, before the code decides what
                        // happens to the switch.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        // For 403 and for code 1, the switch is flipped back silently, undoing the
                        // user's change. Code 0 keeps it and reloads the operate list so the text
                        // shows the new change. Other codes leave everything as it is.
                        if(403 == code){

                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(getActivity());
                            flagButton = false;
                            if(footlibruary_SwitchButton.isChecked()){
                                footlibruary_SwitchButton.setChecked(false);
                            }else{
                                footlibruary_SwitchButton.setChecked(true);
                            }
                        }else if(1 == code){
                        flagButton = false;
                        if(footlibruary_SwitchButton.isChecked()){
                            footlibruary_SwitchButton.setChecked(false);
                        }else{
                            footlibruary_SwitchButton.setChecked(true);
                        }
                    }else if(code == 0){
                       getFirstOrder();
                       }
                        break;

                case FIRST_ORDER://最新一条物流
                    if(getFirstLogisticsLooper != null){
                        getFirstLogisticsLooper.quit();
                        getFirstLogisticsLooper = null;
                    }

                    // Saved as type 8 first, so the stored panel stays hidden until the waybill
                    // step saves type 0; a failure anywhere in between leaves it hidden offline.
                    if(firstLogistics == null){
                        firstLogistics = new FootLibruary_firstLogistics();
                    }
                    firstLogistics.setType(8);
                    LocalMessages.setFirstLogistics(getActivity(), firstLogistics);

                    if(code == 0){
                        JSONArray data = response.getJSONArray("data");
                        // No order: the panel is hidden, and the stored copy keeps type 8.
                        if(data.length() == 0){//没有数据的时候隐藏布局

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    footerlibruary_lastLogistic.setVisibility(View.GONE);
                                    if(firstLogistics != null){
                                        firstLogistics.setType(8);
                                    }
                                }
                            });
                            break;//跳出循环
                        }
                        JSONObject dataJSON = data.getJSONObject(0);
                        // package_info and each field read below must exist. A missing one throws
                        // into the catch, leaving the panel's earlier contents on screen but
                        // marked hidden in storage.
                        JSONObject package_info = dataJSON.getJSONObject("package_info");
                        logistic.setPackage_name(package_info.getString("package_name"));//配送包
                        logistic.setOrder_status(dataJSON.getInt("order_status"));//物流状态
                        logistic.setOrder_num(dataJSON.getString("order_num"));//订单号
                        logistic.setCreate_time(package_info.getString("create_time"));//派件时间
                        logistic.setOrder_time_complete(dataJSON.getString("order_time_complete"));//完成时间
                        logistic.setAvatar(package_info.getString("thumbnail"));//图片
                        logistic.setOrder_logistics_code(dataJSON.getString("order_logistics_code"));//物流公司编号
                        logistic.setOrder_logistics_num(dataJSON.getString("order_logistics_num"));//物流编号
                        logistic.setOrder_logistics_company(dataJSON.getString("order_logistics_company"));//物流公司
                        footerlibruary_lastLogistic.setVisibility(View.VISIBLE);
                        // thumbnail is a path under the site root. The full URL is also kept in
                        // firstLogistics so the offline panel can load the same image.
                        String imgPath = "https://www.vegbox.example/"+logistic.getAvatar();
                        Glide.with(getActivity()).load(imgPath).into(footlibruary_img04);
                        String logistic_type = "";
                        int  status = logistic.getOrder_status();//物流状态
                        // Statuses 0 to 4 each map to a label. Any other status leaves the label
                        // view unchanged and stores an empty label.
                        if(status == 0){
                            logistic_type = "待发货";
                            footlibruary_TV01.setText("待发货");
                        }else if(1 == status){
                            logistic_type = "已发货";
                            footlibruary_TV01.setText("已发货");
                        }else if(2 == status){
                            logistic_type = "已收货";
                            footlibruary_TV01.setText("已收货");
                        }else if(3 == status){
                            logistic_type = "已拒收";
                            footlibruary_TV01.setText("已拒收");
                        }else if(4 == status){
                            logistic_type = "订单关闭";
                            footlibruary_TV01.setText("订单关闭");
                        }

                        firstLogistics.setImage(imgPath);
                        firstLogistics.setLogistic_type(logistic_type);
                        // The detail screen opens with the order just parsed, before its waybill
                        // trace is fetched.
                        if(flagLogistcis){
                            flagLogistcis = false;
                            LogisticMessageActicity.startCurrentActivity(getActivity(), logistic);
                        }


                        //根据返回魏物流编号去的物流信息
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{

                                    String secondPath = "https://www.vegbox.example/api/tiptop/v1/"+ FISRT_ORDER_LOGISTICS_API;
                                    JSONObject request = new JSONObject();

                                    request.put("order_logistics_code", logistic.getOrder_logistics_code());
                                    request.put("order_logistics_num", logistic.getOrder_logistics_num());
                                    String authorization = LocalMessages.getAuthorization(getActivity());
                                    BasicMessages.postSendRequestByOkHttp(secondPath, authorization, request, new okhttp3.Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            final Activity activity = getActivity();
                                            if(activity == null) return;
                                            firstLogistics.setType(0);
                                            LocalMessages.setFirstLogistics(activity, firstLogistics);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {

                                            String responseStrs = response.body().string();
                                            Message msg = new Message();
                                            msg.what = SECOND_ORDER_WHAT;
                                            msg.obj = responseStrs;
                                            handler.sendMessage(msg);

                                        }
                                    });
                                }catch (JSONException e) { e.printStackTrace();}
                            }
                        }).start();

                    }
                    break;

                case SECOND_ORDER_WHAT:

                    // code here is the waybill reply's own, read at the top of the handler; any
                    // non-zero value shows the placeholders.
                    if(code == 0){

                        String responseStr_logistics = (String) msg.obj;
                        JSONObject responseJSON = new JSONObject(responseStr_logistics);
                        JSONObject data = responseJSON.getJSONObject("data");
                        JSONArray traces = data.getJSONArray("Traces");
                        if(traces != null){
                            if(traces.length() >0){
                                // The last entry of Traces is taken as the newest step.
                                JSONObject datas = traces.getJSONObject(traces.length()-1);
                                String time = datas.getString("AcceptTime");
                                // timeChange gives the yyyy-MM-dd part for the message line, and
                                // timeChangeForDay gives the HH:mm part for the time view. An
                                // unparsable AcceptTime yields empty strings in both.
                                String getTime = timeChange(time);
                                String acceptStation = datas.getString("AcceptStation").trim();
                                String newest_mess = getTime+"，"+acceptStation;
                                newest_message.setText(newest_mess);
                                String AcceptTime = timeChangeForDay(time);
                                newest_time.setText(AcceptTime);
                            }else{
                                // An empty trace shows the same placeholder pair as a non-zero
                                // code.
                                newest_message.setText("暂无物流信息");
                                newest_time.setText("暂无");
                            }

                        }
                    }else{
                        newest_message.setText("暂无物流信息");
                        newest_time.setText("暂无");
                    }

                    // The stored copy takes whatever the two views now show, trace or placeholder,
                    // with type 0, so offline loads display the panel.
                    firstLogistics.setTime(newest_time.getText().toString().trim());
                    firstLogistics.setMessages(newest_message.getText().toString().trim());
                    firstLogistics.setType(0);
                    LocalMessages.setFirstLogistics(getActivity(), firstLogistics);
                    break;

            }
           }catch (JSONException e){
               e.printStackTrace();
               // A reply that is not JSON or lacks code or msg never reaches its case; its looper
               // is quit here, or that request could never be sent again.
               if(msg.what == USERMESSAGE_WHAT && getMessageLooper != null){ getMessageLooper.quit(); getMessageLooper = null; }
               if(msg.what == OPERATE_LIST_WHAT && getFirstOrderLooper != null){ getFirstOrderLooper.quit(); getFirstOrderLooper = null; }
               if(msg.what == FIRST_ORDER && getFirstLogisticsLooper != null){ getFirstLogisticsLooper.quit(); getFirstLogisticsLooper = null; }
           }

        }
    };

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Returns the day distanceDay days from today as month and day. The Calendar is lenient, so a
     * DATE past the month's end rolls over: the 30th of a 30-day month plus 2 becomes DATE 32,
     * which is the 2nd of the next month.
     */
    public String  getOldDate(int distanceDay) {//获取现在时间前后的某天时间
        SimpleDateFormat dft = new SimpleDateFormat("MM月dd号");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try {
            // Formatting, parsing and formatting again with the same pattern gives back the same
            // month-and-day text; the year is lost in the parse but never printed.
            endDate = dft.parse( dft.format(date.getTime()) );
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss stamp into month and day, so month 03, day 07 at any hour gives
     * "03月07". On a parse failure it returns null, and the caller then concatenates that null into
     * its text.
     */
    public String getTime(String time){//转换时间格式
        String  finalTime = null;
        SimpleDateFormat formate01 = null;
        SimpleDateFormat formate02 = null;
        try {
            formate01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formate02 = new SimpleDateFormat("MM月dd");
            finalTime =  formate02.format(formate01.parse(time));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return  finalTime;
    }

    /**
     * Online, asks for one order (limit 1, page 1) in the range from a fixed start time to now;
     * the reply is handled as FIRST_ORDER. Nothing is sent while getFirstLogisticsLooper is set.
     * Offline, the panel is rebuilt from the stored firstLogistics.
     */
    public void getFirstLogistics(){//获取最新物流

        System.gc();
        boolean flag = BasicMessages.toRequestBackGround(getActivity());
        if(flag){
            if(getFirstLogisticsLooper == null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            String firstPath = "https://www.vegbox.example/api/tiptop/v1/" + FIRST_ORDER_API;
                            SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The end of the range is the device clock at send time, in the same
                            // pattern as the fixed start.
                            String nowTime = format.format(new Date()); // new Date()为获取当前系统时间
                            JSONObject request = new JSONObject();
                            JSONObject sonJSON = new JSONObject();
                            sonJSON.put("order_num","");
                            sonJSON.put("login_name", "");
                            sonJSON.put("order_status","");
                            sonJSON.put("start_time", "2017-08-30 15:04:01");
                            sonJSON.put("end_time", nowTime);
                            request.put("cond", sonJSON);
                            request.put("limit",1);
                            request.put("page",1);
                            BasicMessages.postSendRequestByOkHttp(firstPath, authorization, request, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // On failure, the panel is hidden on the UI thread and the
                                    // stored copy is saved as type 8, so it also stays hidden
                                    // offline until a later load succeeds.
                                    final Activity activity = getActivity();
                                    if(activity == null) return;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            footerlibruary_lastLogistic.setVisibility(View.GONE);
                                            if(firstLogistics == null){
                                                firstLogistics = new FootLibruary_firstLogistics();
                                            }
                                            firstLogistics.setType(8);
                                            LocalMessages.setFirstLogistics(activity, firstLogistics);

                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Same looper pattern: the callback thread parks here until
                                    // the FIRST_ORDER case, or the catch in the handler, quits it.
                                    Looper.prepare();
                                    getFirstLogisticsLooper = Looper.myLooper();

                                    String responseStr = response.body().string();
                                    Message msg = new Message();
                                    msg.what = FIRST_ORDER;
                                    msg.obj = responseStr;
                                    handler.sendMessage(msg);
                                    Looper.loop();

                                }
                            });
                        }catch (JSONException e) { e.printStackTrace();}
                    }
                }).start();
            }

        }else{

            // Replaces firstLogistics with the stored copy, which later replies then update and
            // save again.
            firstLogistics = LocalMessages.getFirstLogistics(getActivity());

            if(firstLogistics == null){
                footerlibruary_lastLogistic.setVisibility(View.GONE);

            }else
            {

                int type = firstLogistics.getType();
                // No copy or type 8 hides the panel. Type 0 shows the saved label, image, message
                // and time. Any other type leaves the panel as it is.
                if(type == 8){
                    footerlibruary_lastLogistic.setVisibility(View.GONE);
                }else if(type == 0)
                {
                    //显示本地数据

                    footerlibruary_lastLogistic.setVisibility(View.VISIBLE);
                    String time = firstLogistics.getTime();
                    String logistic_type = firstLogistics.getLogistic_type();
                    String messages = firstLogistics.getMessages();
                    String image = firstLogistics.getImage();

                    footlibruary_TV01.setText(logistic_type);
                    Glide.with(getActivity()).load(image).into(footlibruary_img04);
                    newest_message.setText(messages);
                    newest_time.setText(time);

                }
            }
        }

    }
    /**
     * A stamp of the form yyyy-MM-dd HH:mm:ss comes back as its yyyy-MM-dd part; an unparsable one
     * gives an empty string rather than null.
     */
    public String  timeChange(String time){//转换时间格式
        String  getTiem = "";
        //"2017-08-30 15:04:01"
        try {
            SimpleDateFormat format01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format02 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format01.parse(time);
            getTiem = format02.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getTiem;
    }

    /**
     * Keeps only hour and minute, so a stamp ending in 15:04:01 gives 15:04; an unparsable stamp
     * gives an empty string.
     */
    public String timeChangeForDay(String time) {//转换到天

        String  getTiem = "";
        try {
            SimpleDateFormat format01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format02 = new SimpleDateFormat("HH:mm");
            Date date = format01.parse(time);
            getTiem = format02.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
         return getTiem;
    }
}
