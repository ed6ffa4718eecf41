package com.selmerix.tiptop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmerix.modul.tools.CashierFilter;
import com.selmerix.tiptop.activities.BottomNavigationActivity;
import com.selmerix.tiptop.activities.next_level.CommodityDetailsActivity;
import com.selmerix.tiptop.activities.next_level.MineOrderActivity;
import com.selmerix.tiptop.activities.next_level.next_level.OrderDetails;
import com.selmerix.tiptop.activities.next_level.next_level.OrderPlanActivity;
import com.selmerix.tiptop.activities.next_level.next_level.SubmitOrderActivity;
import com.selmerix.tiptop.activities.next_level.next_level.next_level.OrderRemarkActivity;
import com.selmerix.tiptop.activities.next_level.next_level.next_level.WaitToPayActivity;
import com.selmerix.tiptop.adapter.MineOrder_RecyclerViewAdapter;
import com.selmerix.tiptop.bean.StoreBean;
import com.selmerix.tiptop.constant.LocalStorage;
import com.selmerix.tiptop.fragments.MineFragment;
import com.selmerix.tiptop.fragments.next_level.OrderFragment;
import com.selmerix.tiptop.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App B's order jobs: submit and pay, my orders, order details; against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AppBOrderTest {
    static final String B = "/api/ggshop/member/v3/";
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** The order screens stay subscribed to EventBus until destroyed: close what a test opened. */
    static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).destroy();
            } catch (RuntimeException alreadyDestroyed) {
            }
        }
        OPENED.clear();
    }

    @Test
    public void submitOrderWithRemarkThenWaitToPayAndPayAgain() throws Exception {
        String token = login("13900000051");
        CommodityDetailsActivity goods = open(CommodityDetailsActivity.class, CommodityDetailsActivity.getIntent(app, 203, false));
        TestSupport.waitFor(() -> text(goods, R.id.nameTv).equals("农家腊肉1斤"));
        int stock = stock(203);
        click(goods, R.id.selectOkTv);
        SubmitOrderActivity submit = open(SubmitOrderActivity.class, next(goods, SubmitOrderActivity.class));

        // The remark screen refuses more than 50 characters, then hands a short remark back.
        click(submit, R.id.cL03);
        Intent toRemark = next(submit, OrderRemarkActivity.class);
        OrderRemarkActivity remark = open(OrderRemarkActivity.class, toRemark);
        EditText input = remark.findViewById(R.id.remarkTv);
        input.setText(new String(new char[51]).replace('\0', '辣'));
        click(remark, R.id.toolBarRight);
        assertEquals("备注信息应少于50字", ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());
        input.setText("不要太肥");
        click(remark, R.id.toolBarRight);
        assertTrue(remark.isFinishing());
        shadowOf(submit).receiveResult(toRemark, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("不要太肥", text(submit, R.id.remarkTv));

        // The order is created on the server, unpaid, and WeChat is asked to pay it: with no
        // WeChat app here the SDK refuses the request (its signature check finds no WeChat).
        click(submit, R.id.confirmTv);
        TestSupport.waitFor(() -> weChatRequests() == 1);
        JsonObject order = api(B + "order/list?status=1&limit=10&page=1", token, null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(2, order.get("status").getAsInt());
        assertEquals(stock - 1, stock(203));

        // WeChat reports the payment was not made: the wait-to-pay screen counts down.
        payResult(-2);
        WaitToPayActivity wait = open(WaitToPayActivity.class, next(submit, WaitToPayActivity.class));
        String left = text(wait, R.id.remainTimeTv);
        assertTrue(left, left.matches("1[45]:\\d\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(left, text(wait, R.id.remainTimeTv));

        // Pay again: order/pay/again gives new parameters and WeChat is asked again.
        click(wait, R.id.confirmTv);
        TestSupport.waitFor(() -> weChatRequests() == 2);

        // WeChat reports the payment made: the order's details open; the server, which WeChat's
        // own notice never reached, still holds it unpaid.
        payResult(0);
        Intent toDetails = next(wait, OrderDetails.class);
        assertEquals(order.get("id").getAsInt(), toDetails.getIntExtra("OrderDetails_id", -1));
        assertTrue(wait.isFinishing());
        OrderDetails details = open(OrderDetails.class, toDetails);
        TestSupport.waitFor(() -> text(details, R.id.orderRemarksTv).equals("不要太肥"));
        assertEquals(order.get("order_no").getAsString(), text(details, R.id.orderNumTv));
        assertEquals("等待支付中", text(details, R.id.waitToPickTv));
    }

    @Test
    public void myOrdersTabsListByStatusPagedWithRowButtons() throws Exception {
        String token = login("13900000061");
        for (int i = 0; i < 8; i++) {
            api(B + "order/create", token, "{\"vendor_id\":2,\"id\":202,\"qty\":1}");
        }
        int newest = api(B + "order/list?status=1&limit=1&page=1", token, null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        BottomNavigationActivity home = mineTab("订单六");
        assertEquals("8", text(home, R.id.obligationTv));
        click(home, R.id.mineOrderRL);
        MineOrderActivity orders = open(MineOrderActivity.class, next(home, MineOrderActivity.class));

        // 全部: ten a page, newest first; scrolling to the end loads the next page, where the
        // completed order buys again.
        RecyclerView all = tab(orders, 0);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 10 && all.findViewHolderForAdapterPosition(0) != null);
        assertTrue(row(all, 0).containsAll(Arrays.asList("等待支付中", "去支付")));
        all.scrollBy(0, 100000);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 11);
        all.scrollToPosition(10);
        TestSupport.waitFor(() -> all.findViewHolderForAdapterPosition(10) != null);
        assertTrue(row(all, 10).containsAll(Arrays.asList("订单已完成", "再来一单")));
        clickRow(all, 10, R.id.clickTv);
        Intent again = next(orders, CommodityDetailsActivity.class);
        assertEquals(103, again.getIntExtra("CommodityDetailsActivity_CID", -1));

        // After a load-more, back on 全部 from another tab, or back from an order's details with a
        // result that asks for a reload: page 1 replaces the list.
        String[] titles = orders.getResources().getStringArray(R.array.MineOrder_Navigation);
        clickText(orders.findViewById(R.id.magic_indicator), titles[1]);
        clickText(orders.findViewById(R.id.magic_indicator), titles[0]);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 10);
        all.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        all.scrollBy(0, 100000);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 11);
        all.getChildAt(0).findViewById(R.id.detailsCL).performClick();
        shadowOf(orders).receiveResult(next(orders, OrderDetails.class), Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 10);

        // The other tabs hold the orders of their statuses.
        int[] counts = {8, 0, 1, 1};
        for (int t = 1; t <= 4; t++) {
            clickText(orders.findViewById(R.id.magic_indicator), titles[t]);
            RecyclerView list = tab(orders, t);
            TestSupport.waitFor(() -> ((MineOrder_RecyclerViewAdapter) list.getAdapter()).getList() != null);
            assertEquals(titles[t], counts[t - 1], list.getAdapter().getItemCount());
            if (t != 2) {
                TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
                clickRow(list, 0, R.id.clickTv);
            }
            if (t == 1) {
                // Unpaid (reached from another tab): the row's button pays through WeChat; paid,
                // that order's details open.
                TestSupport.waitFor(() -> weChatRequests() == 1);
                payResult(0);
                assertEquals(newest, next(orders, OrderDetails.class).getIntExtra("OrderDetails_id", -1));
            } else if (t == 3) {
                // Awaiting pickup: call the merchant after the confirm dialog.
                assertTrue(row(list, 0).contains("等待自提中"));
                assertEquals("0791-55550102", confirm());
                Intent call = shadowOf(orders).getNextStartedActivity();
                assertEquals(Intent.ACTION_CALL, call.getAction());
                assertEquals("tel:0791-55550102", call.getDataString());
            } else if (t == 4) {
                assertTrue(row(list, 0).containsAll(Arrays.asList("退款中", "查看退款")));
                assertEquals("商家正火速为你处理退款事宜", message(ShadowDialog.getLatestDialog()));
            }
        }

        // Offline, back on 全部, whose page was let go on the way to the last tab: made again, it
        // says so.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickText(orders.findViewById(R.id.magic_indicator), titles[0]);
        assertEquals("网络开小差了，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOrdersAndOrderDetailsLeftOrPaidWhileWaiting() throws Throwable {
        String token = login("13900000062");
        int id = api(B + "order/create", token, "{\"vendor_id\":2,\"id\":202,\"qty\":1}").getAsJsonObject("data").get("id").getAsInt();

        // Details of the unpaid order count down; then the order is paid and the details reload
        // with status 3 (the reply as the server gives it once WeChat's notice is in): the
        // countdown stops and leaves the screen as it is.
        OrderDetails details = open(OrderDetails.class, OrderDetails.getIntent(app, id));
        TestSupport.waitFor(() -> text(details, R.id.connectMerchantTv).startsWith("去支付 [还剩1"));
        JsonObject paid = api(B + "order/detail?id=" + id, token, null);
        paid.getAsJsonObject("data").addProperty("status", 3);
        details.handleMessage(Message.obtain(null, 0, paid.toString()));   // the detail reply
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals("联系商家", text(details, R.id.connectMerchantTv));
        assertFalse(details.isFinishing());

        // My orders is closed while a row's pay-again request is still open; it then fails.
        MineOrderActivity orders = open(MineOrderActivity.class, MineOrderActivity.getIntent(app, 1));
        RecyclerView unpaid = tab(orders, 1);
        TestSupport.waitFor(() -> unpaid.findViewHolderForAdapterPosition(0) != null);
        try (ServerSocket silent = TestSupport.silentServer()) {
            clickRow(unpaid, 0, R.id.clickTv);
            leaveWhileOpen(silent);
        }
    }

    /** Amounts typed into a field with the cashier filter: one dot and at most 10000, in the text the edit gives. */
    @Test
    public void cashierFilterChecksTheAmountTheEditGives() {
        EditText amount = new EditText(app);
        amount.setFilters(new InputFilter[]{new CashierFilter()});
        amount.setText("1000");
        Editable text = amount.getText();
        text.append("1.2.3");                       // two dots
        text.append(".5");
        text.replace(0, 1, "2");                    // the selected "1" is replaced: 2000.5
        text.insert(0, "1");                        // 12000.5 is over 10000
        text.append(new SpannableString("."));      // a second dot, typed or pasted
        text.append("1.2");
        assertEquals("2000.5", text.toString());
    }

    /** The user closes every open screen while the request at silent is open; then it fails. */
    static void leaveWhileOpen(ServerSocket silent) throws Throwable {
        TestSupport.noWorkerDies(() -> {
            Socket request = silent.accept();
            closeAll();
            request.close();
            silent.close();
        });
    }

    @Test
    public void orderDetailsPayAgainCancelBuyAgainPickupCodeAndTimeline() throws Exception {
        String token = login("13900000071");
        int id = api(B + "order/create", token, "{\"vendor_id\":2,\"id\":202,\"qty\":1,\"description\":\"放门口\"}")
                .getAsJsonObject("data").get("id").getAsInt();
        MineOrderActivity orders = open(MineOrderActivity.class, MineOrderActivity.getIntent(app, 1));
        RecyclerView unpaid = tab(orders, 1);
        TestSupport.waitFor(() -> unpaid.findViewHolderForAdapterPosition(0) != null);
        clickRow(unpaid, 0, R.id.detailsCL);
        Intent toDetails = next(orders, OrderDetails.class);
        OrderDetails details = open(OrderDetails.class, toDetails);
        TestSupport.waitFor(() -> text(details, R.id.waitToPickTv).equals("等待支付中"));
        assertEquals("放门口", text(details, R.id.orderRemarksTv));
        assertTrue(text(details, R.id.connectMerchantTv).startsWith("去支付 [还剩1"));

        // Pay again asks WeChat; cancel closes the order on the server, and the list follows.
        click(details, R.id.connectMerchantTv);
        TestSupport.waitFor(() -> weChatRequests() == 1);
        click(details, R.id.claimCodeTv);
        TestSupport.waitFor(details::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        JsonObject closed = api(B + "order/detail?id=" + id, token, null).getAsJsonObject("data");
        assertEquals(0, closed.get("status").getAsInt());
        assertEquals(3, closed.get("close_type").getAsInt());
        shadowOf(orders).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        TestSupport.waitFor(() -> unpaid.getAdapter().getItemCount() == 0);

        // Awaiting pickup: the pickup code is the server's picture, shown in a dialog.
        OrderDetails pickup = open(OrderDetails.class, OrderDetails.getIntent(app, 71));
        TestSupport.waitFor(() -> text(pickup, R.id.claimCodeTv).equals("取货码"));
        assertEquals("等待自提中", text(pickup, R.id.waitToPickTv));
        click(pickup, R.id.claimCodeTv);
        TestSupport.waitFor(() -> {
            ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.imageView);
            return code != null && code.getDrawable() != null;
        });

        // Completed: buy again opens the product; the timeline shows its steps, newest first.
        OrderDetails done = open(OrderDetails.class, OrderDetails.getIntent(app, 72));
        TestSupport.waitFor(() -> text(done, R.id.waitToPickTv).equals("订单已完成"));
        click(done, R.id.claimCodeTv);
        assertEquals(103, next(done, CommodityDetailsActivity.class).getIntExtra("CommodityDetailsActivity_CID", -1));
        click(done, R.id.planRL);
        OrderPlanActivity plan = open(OrderPlanActivity.class, next(done, OrderPlanActivity.class));
        RecyclerView steps = plan.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> steps.getAdapter().getItemCount() == 5 && steps.findViewHolderForAdapterPosition(0) != null);
        assertTrue(row(steps, 0).contains("订单已完成"));
        steps.scrollToPosition(4);
        TestSupport.waitFor(() -> steps.findViewHolderForAdapterPosition(4) != null);
        assertTrue(row(steps, 4).containsAll(Arrays.asList("订单提交成功", "订单号: GG2018020510000072")));
    }

    /** The tab screen of a store with the Mine tab shown, once the server's user details are in. */
    static BottomNavigationActivity mineTab(String nickName) throws Exception {
        StoreBean store = new Gson().fromJson("{\"id\":2,\"name\":\"示例商城·八一广场店\"}", StoreBean.class);
        BottomNavigationActivity home = open(BottomNavigationActivity.class,
                BottomNavigationActivity.getIntent(RuntimeEnvironment.getApplication(), store, 0));
        click(home, R.id.mineTV);
        View mine = mineView(home);
        TestSupport.waitFor(() -> text(mine, R.id.nameTv).equals(nickName));
        return home;
    }

    /** The Mine tab's views (the store tab has views of the same ids). */
    static View mineView(BottomNavigationActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("Mine tab not shown");
    }

    /** The order list of one tab of My orders. */
    private static RecyclerView tab(MineOrderActivity orders, int status) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment && f.getArguments().getInt("param1") == status && f.getView() != null) {
                return f.getView().findViewById(R.id.relativeLayout);
            }
        }
        throw new AssertionError("no list for tab " + status);
    }

    private static List<String> row(RecyclerView list, int position) {
        return TestSupport.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static void clickRow(RecyclerView list, int position, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the latest (confirm) dialog with its positive button; returns its message. */
    static String confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message(d);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** A tap; then the main looper runs, which also re-arms ButterKnife's debounced clicks. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** How often the WeChat SDK was asked to send a request (it refuses each: no WeChat app here). */
    private static long weChatRequests() {
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.startsWith("sendReq failed")).count();
    }

    /** WeChat's answer to a payment, as WeChat sends it to the app's WXPayEntryActivity. */
    private void payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }

    /** Logs in through the server's SMS login (once per phone) and stores the token as the app does. */
    static String login(String phone) throws Exception {
        String token = TOKENS.get(phone);
        if (token == null) {
            api(B + "user/send_sms", null, "{\"phone\":\"" + phone + "\",\"code_type\":\"login\"}");
            String code = TestSupport.server().lastSmsCode(phone);
            token = api(B + "user/sms_login", null, "{\"phone\":\"" + phone + "\",\"sms_code\":\"" + code + "\"}")
                    .getAsJsonObject("data").get("token").getAsString();
            TOKENS.put(phone, token);
        }
        LocalStorage.setLocalToken(token);
        return token;
    }

    private static int stock(int id) throws Exception {
        return api(B + "vendor/burst_get?id=" + id, null, null).getAsJsonObject("data").get("left_inventory").getAsInt();
    }

    /** A request to the stub server as the app sends it: GET, or POST of json when given. */
    static JsonObject api(String path, String token, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(TestSupport.server().baseUrl() + path);
        if (token != null) {
            request.header("token", token);
        }
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response reply = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(reply.body().string()).getAsJsonObject();
        }
    }
}
