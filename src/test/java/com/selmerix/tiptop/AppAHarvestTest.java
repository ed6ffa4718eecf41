/*
 * Drives the harvest tab of the home screen and the screens it opens against a stub server, under
 * Robolectric. Most tests log in a seed member through login, which posts the SMS and login
 * requests and stores the returned token before building the home activity. harvestTab then waits
 * for the tab's status line and selects the third bottom tab. Network state is switched through
 * the shadowed ConnectivityManager, and the server address through the tiptop.server system
 * property, which some tests point elsewhere and later back at the stub. Dialogs are answered by
 * answer, new screens are built from their intents by follow, and list unwraps a
 * PullLoadMoreRecyclerView to the RecyclerView whose rows are counted and read.
 */
package com.selmerix.tiptop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.selmerix.tiptop.foot_libruary.FootLibruaryFragment;
import com.selmerix.tiptop.foot_libruary.next_level.OrderListActivity;
import com.selmerix.tiptop.foot_libruary.next_level.PutoffMessage;
import com.selmerix.tiptop.foot_libruary.next_level.fragment.LogisticMessageFragment;
import com.selmerix.tiptop.foot_libruary.next_level.fragment.OrderFinishFragment;
import com.selmerix.tiptop.foot_libruary.next_level.lower_level.LogisticMessageActicity;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.usermessage.LocalMessages;
import com.suke.widget.SwitchButton;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App A's tab "收菜中心" (foot_libruary) from the home screen, with seed members 13800000701..704. */
@RunWith(RobolectricTestRunner.class)
public class AppAHarvestTest {
    /**
     * Stub backend for these tests; its baseUrl and lastSmsCode feed the login and raw post
     * helpers.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Set before each test so post and login have a base URL to send to.
        server = TestSupport.server();
    }

    @Test
    public void tabShowsBeanDaysAndStatusLine() throws Exception {
        // waitFor polls because the bean count arrives after the status line that harvestTab
        // already waited for.
        View tab = harvestTab(login("13800000701"));
        TestSupport.waitFor(() -> text(tab, R.id.footlibruary_number).equals("58"));
        // Asserted word for word, so any change to the wording or date format the tab renders
        // breaks this line.
        assertEquals("已于01月20号开启停止送菜功能，01月22号起将停止配送", text(tab, R.id.open));
        // Checked means the stop-delivery function is on for this member, matching the opened line
        // above.
        assertTrue(((SwitchButton) tab.findViewById(R.id.footlibruary_SwitchButton)).isChecked());
    }

    @Test
    public void switchStopsAndResumesDeliveryThroughTheServer() throws Exception {
        View tab = harvestTab(login("13800000702"));
        // Member 702 starts with the function off; the wait is on the closing wording, which the
        // opening line does not contain.
        TestSupport.waitFor(() -> text(tab, R.id.open).contains("关闭停止送菜功能"));
        // Kept so that turning the function off again can be shown to produce a new line, not the
        // initial one.
        String before = text(tab, R.id.open);
        SwitchButton sb = tab.findViewById(R.id.footlibruary_SwitchButton);
        assertFalse(sb.isChecked());

        // A click only opens a confirmation dialog; the switch settles after the answer and, when
        // confirmed, the server's reply.
        sb.performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "此操作将会开启停止送菜功能");
        TestSupport.waitFor(() -> text(tab, R.id.open).contains("开启停止送菜功能"));
        assertEquals("已开启停止送菜，两天后停止配送", ShadowToast.getTextOfLatestToast());
        assertTrue(sb.isChecked());
        // Saved to show that the cancelled attempt below leaves the line untouched.
        String on = text(tab, R.id.open);

        sb.performClick();      // cancelled: both stay as they were
        answer(DialogInterface.BUTTON_NEGATIVE, "此操作将会关闭停止送菜功能");
        assertTrue(sb.isChecked());
        assertEquals(on, text(tab, R.id.open));

        sb.performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "此操作将会关闭停止送菜功能");
        // Both conditions are needed: the initial line also contains the closing wording, so only
        // a line that differs from it proves a new reply arrived.
        TestSupport.waitFor(() -> text(tab, R.id.open).contains("关闭停止送菜功能") && !text(tab, R.id.open).equals(before));
        assertFalse(sb.isChecked());
        assertEquals(View.GONE, tab.findViewById(R.id.footerlibruary_lastLogistic).getVisibility());   // no orders
    }

    @Test
    public void newestShipmentCardOpensItsTrace() throws Exception {
        // The activity is kept because follow reads the intents started from it.
        AppCompatActivity home = login("13800000701");
        View tab = harvestTab(home);
        TestSupport.waitFor(() -> text(tab, R.id.newest_time).equals("08:15"));
        assertEquals("已发货", text(tab, R.id.footlibruary_TV01));
        assertEquals("2018-01-23，【南昌市】快件正在派送中", text(tab, R.id.newest_message));

        // The card starts the trace screen from the home activity, so follow watches home rather
        // than the tab.
        tab.findViewById(R.id.footerlibruary_lastLogistic).performClick();
        Activity trace = follow(home, LogisticMessageActicity.class);
        RecyclerView steps = list(trace.findViewById(R.id.logistics_PMRV));
        // View holders stay null until laid out, so the wait needs position 1 bound as well as a
        // count of three before rows are read.
        TestSupport.waitFor(() -> steps.getAdapter().getItemCount() == 3 && steps.findViewHolderForAdapterPosition(1) != null);
        assertEquals("已发货", text(trace.getWindow().getDecorView(), R.id.logistics_title));
        assertEquals("YT7000000702", text(trace.getWindow().getDecorView(), R.id.logistics_odd_number));
        // Row 0 holds the newest step; its texts are checked with contains, so the row's layout
        // order does not matter.
        List<String> newest = TestSupport.texts(steps.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(newest.toString(), newest.contains("【南昌市】快件正在派送中") && newest.contains("2018-01-23 08:15:00"));
        assertTrue(TestSupport.texts(steps.findViewHolderForAdapterPosition(1).itemView).contains("【南昌市】快件已到达 南昌转运中心"));
    }

    @Test
    public void orderHistoryPagesAndConfirmingReceiptMovesTheOrder() throws Exception {
        AppCompatActivity home = login("13800000703");
        // The order list entry on the tab starts OrderListActivity from home.
        harvestTab(home).findViewById(R.id.order_list).performClick();
        AppCompatActivity orders = (AppCompatActivity) follow(home, OrderListActivity.class);
        // Both fragments use the same list id inside one activity, so each list is reached through
        // its fragment's own view.
        RecyclerView shipped = list(fragment(orders, LogisticMessageFragment.class).getView().findViewById(R.id.order_list_PMRV));
        RecyclerView received = list(fragment(orders, OrderFinishFragment.class).getView().findViewById(R.id.order_list_PMRV));
        // The first shipped page is ten rows, and the received list loads alongside it.
        TestSupport.waitFor(() -> shipped.getAdapter().getItemCount() == 10 && received.getAdapter().getItemCount() == 1
                && shipped.findViewHolderForAdapterPosition(0) != null);
        // Scrolling past the end asks for page two, which brings the eleventh shipped order.
        scrollToEnd(shipped);
        TestSupport.waitFor(() -> shipped.getAdapter().getItemCount() == 11);

        // Back to the top so the newest row is bound again; after the scroll its holder may have
        // been recycled.
        shipped.scrollToPosition(0);
        TestSupport.waitFor(() -> shipped.findViewHolderForAdapterPosition(0) != null);
        View newest = shipped.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(TestSupport.texts(newest).contains("订单小呱蔬菜包11"));
        newest.findViewById(R.id.logistics_confirm).performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "是否确定收货？");
        // The confirmed order leaves the shipped list, so eleven becomes ten.
        TestSupport.waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()) && shipped.getAdapter().getItemCount() == 10);

        // Opening the received tab shows the moved order as the newest of its now two rows.
        orders.findViewById(R.id.order_finish_RL).performClick();
        TestSupport.waitFor(() -> received.getAdapter().getItemCount() == 2 && received.findViewHolderForAdapterPosition(0) != null);
        assertTrue(TestSupport.texts(received.findViewHolderForAdapterPosition(0).itemView).contains("订单小呱蔬菜包11"));
    }

    @Test
    public void orderHistoryOfflineAndAfterLeaving() throws Exception {
        // Token kept so the server can log it out later while the screen still holds it.
        String token = LocalMessages.getAuthorization(login("13800000701"));
        // Built directly rather than followed from home; it uses the login stored by login.
        ActivityController<OrderListActivity> orders = Robolectric.buildActivity(OrderListActivity.class).setup();
        orders.pause().resume().pause().resume();                       // away and back twice: two page 1 requests at once
        RecyclerView shipped = list(fragment(orders.get(), LogisticMessageFragment.class).getView().findViewById(R.id.order_list_PMRV));
        RecyclerView received = list(fragment(orders.get(), OrderFinishFragment.class).getView().findViewById(R.id.order_list_PMRV));
        TestSupport.waitFor(() -> shipped.findViewHolderForAdapterPosition(0) != null);
        // settle gives the duplicate page 1 reply time to arrive, so the counts below are taken
        // after both are handled.
        settle();
        assertEquals(1, shipped.getAdapter().getItemCount());           // each page 1 is added once
        assertEquals(1, received.getAdapter().getItemCount());
        View row = shipped.findViewHolderForAdapterPosition(0).itemView;
        // Offline from here on; net is the previous network, put back once the dialog is answered.
        NetworkInfo net = network(null);
        row.findViewById(R.id.logistics_message).performClick();
        // Even with no network the row's trace link still starts LogisticMessageActicity.
        follow(orders.get(), LogisticMessageActicity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());        // the trace screen is not left under its progress dialog
        row.findViewById(R.id.logistics_confirm).performClick();
        orders.pause().resume();                                        // the list reloads behind the dialog (offline: empty)
        // No assertion follows: this passes as long as confirming against a list emptied behind
        // the dialog throws nothing.
        answer(DialogInterface.BUTTON_POSITIVE, "是否确定收货？");
        network(net);

        // An address where nothing listens, so both lists' requests fail to connect.
        System.setProperty("tiptop.server", "http://127.0.0.1:1");
        orders.pause().resume();                                        // both lists ask again and fail,
        // Gives the failures time to come back on worker threads; the main looper is not idled
        // here, so whatever they post waits.
        Thread.sleep(500);
        System.setProperty("tiptop.server", server.baseUrl());
        // Logging out on the server invalidates the stored token, which is why the next round is
        // refused.
        post("account/logout", "{}", token);
        orders.pause().resume();                                        // and again, answered 403,
        Thread.sleep(500);
        orders.pause().stop().destroy();                                // and the screen is gone before any of it is handled
        // Only now, after destroy, is the posted work run; the test passes if none of it throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beanLedgerPagesAndFilters() throws Exception {
        AppCompatActivity home = login("13800000701");
        // The mine_message entry opens the bean ledger screen PutoffMessage.
        harvestTab(home).findViewById(R.id.mine_message).performClick();
        Activity ledger = follow(home, PutoffMessage.class);
        RecyclerView rows = list(ledger.findViewById(R.id.putOff_PLMV));
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 10 && rows.findViewHolderForAdapterPosition(0) != null);
        scrollToEnd(rows);
        // Ten rows a page; the end scroll brings the remaining two, twelve in all.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 12);

        // Each entry is the expected row count and required leading sign: 4 gains plus 8 losses
        // make the 12 rows, and the all filter shows the 10 of a reloaded first page with an empty
        // sign that every string starts with.
        String[][] filters = {{"4", "+"}, {"8", "-"}, {"10", ""}};
        int[] ids = {R.id.putOff_add, R.id.putOff_reduce, R.id.putOff_all};
        for (int f = 0; f < 3; f++) {
            ledger.findViewById(R.id.putOff_screen).performClick();
            // The screen button opens a filter dialog; the option for this round is clicked inside
            // the latest dialog.
            ShadowDialog.getLatestDialog().findViewById(ids[f]).performClick();
            int count = Integer.parseInt(filters[f][0]);
            TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == count);
            String sign = filters[f][1];
            TestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
            // Only rows laid out as children are checked, not every row in the adapter.
            for (int i = 0; i < rows.getChildCount(); i++) {
                String bean = text(rows.getChildAt(i), R.id.putoff_bean);
                assertTrue(bean, bean.startsWith(sign));
            }
        }
    }

    @Test
    public void offlineShowsCachedSwitchAndNewestShipment() throws Exception {
        View online = harvestTab(login("13800000701"));
        // The online run is what fills the cache that the offline screen below reads.
        TestSupport.waitFor(() -> text(online, R.id.newest_time).equals("08:15"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline without restoring; the new home screen can only show what was stored earlier.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A fresh home activity built directly, reusing the stored login.
        View tab = harvestTab(Robolectric.buildActivity(BottomNavigationBarActivity.class).setup().get());
        SwitchButton sb = tab.findViewById(R.id.footlibruary_SwitchButton);
        assertTrue(sb.isChecked());
        assertEquals("已于01月20号开启停止送菜功能，01月22号起将停止配送", text(tab, R.id.open));
        assertEquals("58", text(tab, R.id.footlibruary_number));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.footerlibruary_lastLogistic).getVisibility());
        assertEquals("已发货", text(tab, R.id.footlibruary_TV01));
        assertEquals("2018-01-23，【南昌市】快件正在派送中", text(tab, R.id.newest_message));
        assertEquals("08:15", text(tab, R.id.newest_time));

        sb.performClick();      // offline, a confirmed change flips back
        answer(DialogInterface.BUTTON_POSITIVE, "此操作将会关闭停止送菜功能");
        assertTrue(sb.isChecked());
    }

    @Test
    public void tabOpenedOfflineOrAnsweredAmissCatchesUpWhenShownAgain() throws Exception {
        // Offline before login builds home; the saved network is put back after the tab is
        // selected.
        NetworkInfo net = network(null);
        AppCompatActivity home = login("13800000701");                 // offline, with nothing cached
        // Taken without harvestTab, which would wait forever for a status line that cannot load
        // offline.
        View tab = fragment(home, FootLibruaryFragment.class).getView();
        BottomNavigationBar bar = home.findViewById(R.id.bottom_navigation_bar_bottomnavigationbar);
        bar.selectTab(2);
        network(net);
        System.setProperty("tiptop.server", server.baseUrl() + "/gone");   // replies that are a "not found" page, not JSON
        // Shown again online, the tab's requests get replies that are not JSON; settle lets them
        // arrive and be handled.
        showAgain(bar);
        settle();
        System.setProperty("tiptop.server", server.baseUrl());
        // With the real address back, a second showing must fill the newest time, the count and
        // the switch.
        showAgain(bar);
        TestSupport.waitFor(() -> text(tab, R.id.newest_time).equals("08:15") && text(tab, R.id.footlibruary_number).equals("58"));
        assertTrue(((SwitchButton) tab.findViewById(R.id.footlibruary_SwitchButton)).isChecked());
        // Checks every dialog shown during the test, since setting the switch from the server's
        // answer could otherwise open one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());                                 // no confirmation of a change nobody made
        }
    }

    @Test
    public void switchChangeRefusedOrLoggedOutFlipsBack() throws Exception {
        // Member 704 starts with the function off and the switch unchecked.
        AppCompatActivity home = login("13800000704");
        View tab = harvestTab(home);
        SwitchButton sb = tab.findViewById(R.id.footlibruary_SwitchButton);
        // The line before any change, compared after the refused attempt below.
        String line = text(tab, R.id.open);
        String token = LocalMessages.getAuthorization(home);
        System.setProperty("tiptop.server", "http://127.0.0.1:1");     // the change never reaches the server
        sb.performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "此操作将会开启停止送菜功能");
        // A request that fails to connect flips the switch back to unchecked.
        TestSupport.waitFor(() -> !sb.isChecked());
        System.setProperty("tiptop.server", server.baseUrl());
        // After this request the server reports the function as already on, so the app's next
        // attempt to turn it on is refused with the toast awaited below.
        post("app/order/switch", "{\"switch\":0}", token);       // stopped from another device meanwhile

        sb.performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "此操作将会开启停止送菜功能");
        TestSupport.waitFor(() -> "停止送菜功能已经开启".equals(ShadowToast.getTextOfLatestToast()) && !sb.isChecked());
        // A refused change leaves the status line as it was.
        assertEquals(line, text(tab, R.id.open));

        post("account/logout", "{}", token);                        // the login has expired
        sb.performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "此操作将会开启停止送菜功能");
        // The expired login finishes home; the toast and the start of the login screen come from
        // the same reply.
        TestSupport.waitFor(home::isFinishing);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(sb.isChecked());
        // follow waits until the login screen has been started from home.
        follow(home, LoginByCodeActivity.class);
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in by SMS code as the login screen does, stores what it stores, and opens the home screen. */
    private AppCompatActivity login(String phone) throws Exception {
        // Requests an SMS code so the stub records it for lastSmsCode; the empty token goes out as
        // an empty authorization header.
        post("account/sms", "{\"opr\":\"add\",\"data\":{\"account\":\"" + phone + "\"}}", "");
        Response r = post("account/sms/login", "{\"opr\":\"add\",\"data\":{\"account\":\"" + phone
                + "\",\"code\":\"" + server.lastSmsCode(phone) + "\"}}", "");
        // Stores the token from the login reply's authorization header; activities built
        // afterwards read it from there.
        LocalMessages.saveAuthorization(RuntimeEnvironment.getApplication(), r.header("authorization"), phone);
        // setup runs create, start and resume, so the tab fragments exist and start their
        // requests.
        return Robolectric.buildActivity(BottomNavigationBarActivity.class).setup().get();
    }

    /**
     * Sends a JSON POST under the API prefix and closes the body at once; callers only read
     * headers from the returned Response.
     */
    private Response post(String path, String json, String token) throws Exception {
        Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/api/tiptop/v1/" + path)
                .header("authorization", token).post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();
        r.close();
        return r;
    }

    /** Once the hidden tab's status line has come in (while the home tab shows), picks the tab "收菜中心". */
    private static View harvestTab(AppCompatActivity home) throws Exception {
        // The status line is the only readiness signal here; callers wait for any other field
        // themselves.
        View tab = fragment(home, FootLibruaryFragment.class).getView();
        TestSupport.waitFor(() -> text(tab, R.id.open).length() > 0);
        ((BottomNavigationBar) home.findViewById(R.id.bottom_navigation_bar_bottomnavigationbar)).selectTab(2);
        // Idling runs the tab switch and anything it posts, so the tab is on screen when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** Hides the tab "收菜中心" and shows it again, which refreshes it. */
    private static void showAgain(BottomNavigationBar bar) {
        // Going through tab 0 hides tab 2 so that selecting it again shows it anew.
        bar.selectTab(0);
        bar.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the network the app sees (null: offline) and returns the one it replaces. */
    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returning the previous info lets a test go offline and later restore exactly the network
        // it had.
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    /** Lets the replies already on their way arrive, then handles them. */
    private static void settle() throws Exception {
        // Fixed half-second wait for replies arriving on other threads; the idle then runs what
        // they posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the type among the activity's fragments and fails the test
     * when there is none.
     */
    private static <T extends Fragment> T fragment(AppCompatActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for the screen to start an activity of the given type and builds it from that intent. */
    private static Activity follow(Activity from, Class<? extends Activity> type) throws Exception {
        // Every non-null intent is collected because getNextStartedActivity consumes each one;
        // when home starts A and then the target, seen ends as A then the target.
        List<Intent> seen = new ArrayList<>();
        TestSupport.waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null) {
                seen.add(i);
            }
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        // The last intent seen is the matching one, and building from it passes its extras to the
        // new screen.
        return Robolectric.buildActivity(type, seen.get(seen.size() - 1)).setup().get();
    }

    /** Answers the open AlertDialog whose message starts with the given text. */
    private static void answer(int button, String message) {
        // Idle first so a dialog the previous click posted is showing before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Hidden and non-AlertDialog dialogs are skipped; the prefix match lets a test give
            // just the start of the message.
            if (d instanceof AlertDialog && d.isShowing() && text(d.getWindow().getDecorView(), android.R.id.message).startsWith(message)) {
                ((AlertDialog) d).getButton(button).performClick();
                // Idle again so the button's handler and what it posts have run before the test
                // goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no showing dialog matches, for example when the click opened none.
        throw new AssertionError("no dialog " + message);
    }

    private static RecyclerView list(View pullLoadMore) {
        // The library's first child is the SwipeRefreshLayout holding the RecyclerView; the cast
        // fails if that layout changes.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((PullLoadMoreRecyclerView) pullLoadMore).getChildAt(0);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) swipe.getChildAt(i);
            }
        }
        throw new AssertionError("no RecyclerView");
    }

    /** Scrolls as a finger would to the end of the list, which asks for the next page. */
    private static void scrollToEnd(RecyclerView rv) {
        // Keeps scrolling in 400-pixel steps until nothing is left below, so the end is reached
        // however long the page.
        while (rv.canScrollVertically(1)) {
            rv.scrollBy(0, 400);
        }
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
