/*
 * Robolectric tests that drive App B's screens against the stub server from TestSupport, starting
 * each time from the launcher. launch() runs the splash into the store list, pick() checks a row
 * and returns the intent for the store page, and open() builds the tab screen from that intent.
 * Replies arrive on worker threads and are posted to the main looper, so each check goes through
 * TestSupport.waitFor, which idles the looper until the condition holds. The tests share the
 * tiptop.server and tiptop.location properties, the one stub server and the token in LocalStorage,
 * so a test that points the server elsewhere must call TestSupport.server() to point it back.
 */
package com.selmerix.tiptop;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selmerix.tiptop.activities.BottomNavigationActivity;
import com.selmerix.tiptop.activities.bottom.SelectStoreActivity;
import com.selmerix.tiptop.activities.bottom.StartActivity;
import com.selmerix.tiptop.activities.login.LoginByCodeActivity;
import com.selmerix.tiptop.activities.next_level.CommodityDetailsActivity;
import com.selmerix.tiptop.activities.next_level.next_level.SubmitOrderActivity;
import com.selmerix.tiptop.constant.LocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App B's store jobs from its launcher: choosing a store, the store page, SMS login, a product's details. */
@RunWith(RobolectricTestRunner.class)
public class AppBStoreTest {

    @Before
    public void setUp() {
        // Ends the threads left sleeping by the previous test's app, clears FileProvider's cached
        // folders and resets tiptop.server to the stub, which earlier tests may have changed.
        TestSupport.server();
        // Jiujiang: the twelve stores of this test class, 0 m to 5.4 km away (seed ids 5-16).
        System.setProperty("tiptop.location", "29.7050,116.0010");
        // Both location permissions are granted on the shadow application before any screen is
        // built in a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void storeListPagesRefreshesAndSwitchesTheStorePage() throws Exception {
        // Through the splash, 2 s of looper time, to the store list it starts.
        SelectStoreActivity select = launch();
        RecyclerView stores = select.findViewById(R.id.selectStoreRV);
        SmartRefreshLayout smart = select.findViewById(R.id.smartLayout);
        // Ten rows is one page. A holder exists only once the row has been laid out, so the first
        // row's texts are read only after both hold.
        TestSupport.waitFor(() -> stores.getAdapter().getItemCount() == 10 && stores.findViewHolderForAdapterPosition(0) != null);
        assertTrue(TestSupport.texts(stores.findViewHolderForAdapterPosition(0).itemView)
                .containsAll(Arrays.asList("示例商城·九江浔阳店", "0米")));
        // Pushing the list up to its end loads the second page; pushing on shows its stores.
        drag(smart, -2000);
        // Twelve is every store near the set location, so the second page holds the last two.
        TestSupport.waitFor(() -> stores.getAdapter().getItemCount() == 12);
        drag(smart, -2000);
        TestSupport.waitFor(() -> TestSupport.texts(stores).containsAll(Arrays.asList("示例商城·九江庐山站店", "示例商城·九江白水湖店")));
        // Pulling down from the top reloads the first page.
        drag(smart, 3000);
        // Checked before any idle, so the refresh state is set by the touch events themselves.
        assertTrue(smart.isRefreshing());
        // The count goes back from 12 to 10, so a refresh replaces the list instead of adding to
        // it.
        TestSupport.waitFor(() -> !smart.isRefreshing() && stores.getAdapter().getItemCount() == 10);

        ActivityController<BottomNavigationActivity> home = open(pick(select, 0));
        RecyclerView page = home.get().findViewById(R.id.realRV);
        // The latest dialog is the loading dialog the store page shows while its requests run.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitFor(() -> TestSupport.texts(row(page, 4)).contains("九江桂花茶饼"));
        // The store's name in the title leads back to the list; the store picked there replaces the page's.
        TextView title = home.get().findViewById(R.id.toolBarTitle);
        click(title);
        // The title tap only records the started intent, so the list is built from it by hand.
        Intent list = shadowOf(home.get()).getNextStartedActivity();
        SelectStoreActivity again = Robolectric.buildActivity(SelectStoreActivity.class, list).setup().get();
        Intent back = pick(again, 1);
        assertEquals(BottomNavigationActivity.class.getName(), back.getComponent().getClassName());
        // The same screen is kept, so the title checked next is the one read before the tap.
        home.newIntent(back); // singleTask: the open tab screen gets the store
        assertEquals("示例商城·九江甘棠店", title.getText().toString());
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The first of the three replies ends the wait; the other lists may come after it:
        // banner, presell header (no presales in this store), hot header, its one hot item.
        TestSupport.waitFor(() -> page.getAdapter().getItemCount() == 4 && TestSupport.texts(row(page, 3)).contains("修水宁红茶250g"));
    }

    @Test
    public void storePageRefreshesItsBannerAndListsAndOpensTheirDetails() throws Exception {
        // The store is picked while the stub still answers, because the list needs it.
        Intent store = pick(launch(), 0);
        // The page opens while the server can't be reached: the bundled banners and the two headers only.
        System.setProperty("tiptop.server", "http://127.0.0.1:1");
        BottomNavigationActivity home = open(store).get();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView page = home.findViewById(R.id.realRV);
        // Three rows: the bundled banner and the two headers, with no list items.
        assertEquals(3, page.getAdapter().getItemCount());
        // Points tiptop.server back at the stub, so the pull below reaches it.
        TestSupport.server();
        SmartRefreshLayout smart = home.findViewById(R.id.smartLayout);
        // Twenty moves of 30 px each from the top: enough to start a refresh.
        drag(smart, 600);
        assertTrue(smart.isRefreshing());
        // banner, presell header, the presale, hot header, the hot item; the first reply has ended the pull
        TestSupport.waitFor(() -> page.getAdapter().getItemCount() == 5);
        // The first reply has already stopped the refresh, even if other lists are still loading.
        assertFalse(smart.isRefreshing());
        // RollPagerView adds its ViewPager as its first child, before the page hint.
        ViewPager banner = (ViewPager) ((ViewGroup) row(page, 0).findViewById(R.id.homepage_rollPagerView)).getChildAt(0);
        // One page comes from the server, in place of the bundled banners.
        TestSupport.waitFor(() -> banner.getAdapter().getCount() == 1);

        // Row 2 is the presale, so the details intent carries id 501 and the presell flag. Row 4
        // is the hot item, id 502, without it.
        click(row(page, 2));
        assertDetails(shadowOf(home).getNextStartedActivity(), 501, true);
        click(row(page, 4));
        assertDetails(shadowOf(home).getNextStartedActivity(), 502, false);
    }

    @Test
    public void errorPagesEndTheWaitAndRequestsFailingAfterLeavingCrashNothing() throws Throwable {
        // The store page's intent is taken while the stub still answers normally.
        Intent store = pick(launch(), 0);
        // Error pages instead of replies: the list says so and offers its retry, the store page's wait ends.
        System.setProperty("tiptop.server", TestSupport.server().baseUrl() + "/down");
        // A second launch, so that this store list loads from the error pages.
        SelectStoreActivity select = launch();
        TestSupport.waitFor(() -> select.findViewById(R.id.noLocationLL).getVisibility() == View.VISIBLE);
        assertEquals("网络开小差了，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The page is built with error replies; only the end of its loading wait is checked.
        open(store);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The store page is left while its requests hang; they fail only then.
        try (ServerSocket hanging = TestSupport.silentServer()) {
            TestSupport.noWorkerDies(() -> {
                // The page is built and taken down to destroy while its requests are still open.
                open(store).pause().stop().destroy();
                // Closing the socket makes the open requests fail only now, after the page is
                // gone.
                hanging.close();
                // Real time for the network threads to get their failures and post them to the
                // main looper.
                Thread.sleep(1000);
                // Runs the posted failure callbacks against the destroyed page; noWorkerDies then
                // checks that no thread died.
                shadowOf(Looper.getMainLooper()).idle();
            });
        }
    }

    @Test
    public void smsLoginStoresTheTokenAndShowsTheUserOnTheMineTab() throws Exception {
        BottomNavigationActivity home = open(pick(launch(), 0)).get();
        // Without a token, the mine tab starts the login screen for a result.
        click(home.findViewById(R.id.mineTV));
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        LoginByCodeActivity screen = Robolectric.buildActivity(LoginByCodeActivity.class, login.intent).setup().get();
        Button getCode = screen.findViewById(R.id.loginByCode_getCode);
        // askCode returns the code the stub recorded for this phone.
        String code = askCode(screen, "13900000011");
        assertEquals("60s后重试", getCode.getText().toString());
        // 10.5 s of looper clock take the countdown from 60s to 50s; the extra half second keeps
        // the tenth tick inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("50s后重试", getCode.getText().toString());
        assertFalse(getCode.isClickable());

        // Bumps the sixth character by one, mod 10 (a code ending in 9 ends in 0, one ending in 4
        // ends in 5), so it always differs from the real code in exactly one digit.
        String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        logIn(screen, wrong);
        TestSupport.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A rejected code must leave no token in LocalStorage.
        assertTrue(TextUtils.isEmpty(LocalStorage.getLocalToken()));

        logIn(screen, code);
        // The screen finishes itself once the login has gone through.
        TestSupport.waitFor(screen::isFinishing);
        assertFalse(TextUtils.isEmpty(LocalStorage.getLocalToken()));
        // Robolectric does not pass results between screens, so the login screen's result code is
        // handed to the tab screen here, with no data.
        shadowOf(home).receiveResult(login.intent, shadowOf(screen).getResultCode(), null);
        View tabs = home.findViewById(R.id.framLayout);
        // The mine tab shows the shop label and the phone just logged in.
        TestSupport.waitFor(() -> TestSupport.texts(tabs).containsAll(Arrays.asList("蛙小店", "13900000011")));
    }

    @Test
    public void buyingAsksForALoginFirstAndThenOpensTheOrder() throws Exception {
        BottomNavigationActivity home = open(pick(launch(), 0)).get();
        RecyclerView page = home.findViewById(R.id.realRV);
        // Five rows means the presale has loaded, so row 2 is that product.
        TestSupport.waitFor(() -> page.getAdapter().getItemCount() == 5);
        click(row(page, 2));
        CommodityDetailsActivity details = Robolectric.buildActivity(CommodityDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View shown = details.findViewById(android.R.id.content);
        TestSupport.waitFor(() -> TestSupport.texts(shown).contains("庐山云雾茶饼1盒"));
        // Price, remaining presale stock and description, read once the name shows that the
        // details reply has arrived.
        assertTrue(TestSupport.texts(shown).containsAll(Arrays.asList("58.0", "剩余预售 15", "茶饼压制，便于收藏")));

        // Without a token, the buy button opens the login screen instead of the order.
        click(details.findViewById(R.id.selectOkTv));
        Intent login = shadowOf(details).getNextStartedActivity();
        assertEquals(LoginByCodeActivity.class.getName(), login.getComponent().getClassName());
        LoginByCodeActivity screen = Robolectric.buildActivity(LoginByCodeActivity.class, login).setup().get();
        // A phone of its own, so the code read back is this test's code.
        logIn(screen, askCode(screen, "13900000012"));
        TestSupport.waitFor(screen::isFinishing);

        // The same button tapped again, now with a token, opens the order screen.
        click(details.findViewById(R.id.selectOkTv));
        Intent order = shadowOf(details).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, order).setup().get();
        List<String> texts = TestSupport.texts(submit.findViewById(android.R.id.content));
        // The collected texts serve as the failure message, so a miss shows what the screen held.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("庐山云雾茶饼1盒", "示例商城·九江浔阳店")));
    }

    @Test
    public void entriesAreCheckedBeforeAnythingIsSent() throws Exception {
        SelectStoreActivity select = launch();
        // The list has loaded, but no row is checked before the tap below.
        TestSupport.waitFor(() -> ((RecyclerView) select.findViewById(R.id.selectStoreRV)).getAdapter().getItemCount() == 10);
        click(select.findViewById(R.id.intoStoreTv));
        assertEquals("请先选择店铺", ShadowToast.getTextOfLatestToast());
        // The missing store stops the tap before any screen is started.
        assertNull(shadowOf(select).getNextStartedActivity());

        // Built with no intent: the phone checks need nothing from a caller.
        LoginByCodeActivity screen = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.loginByCode_phone)).setText("12900000013");
        click(screen.findViewById(R.id.loginByCode_getCode));
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // The stub recorded no code for this number, so the bad format was caught before any
        // request.
        assertNull(TestSupport.server().lastSmsCode("12900000013"));
        // The code field is still empty, so the login is refused before sending.
        click(screen.findViewById(R.id.loginByCode_loginbtn));
        assertEquals("手机号和验证码不能为空", ShadowToast.getTextOfLatestToast());
    }

    /** The launcher's splash, then the store list it opens. */
    private static SelectStoreActivity launch() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Looper time for the splash's delayed start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Robolectric.buildActivity(SelectStoreActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Checks the store in the given row and enters it: the intent for the store page. */
    private static Intent pick(SelectStoreActivity select, int index) throws Exception {
        RecyclerView stores = select.findViewById(R.id.selectStoreRV);
        TestSupport.waitFor(() -> stores.findViewHolderForAdapterPosition(index) != null);
        // cl01 in the row is the part that takes the tap checking the store.
        click(stores.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.cl01));
        click(select.findViewById(R.id.intoStoreTv));
        // The intent the enter button started, for the caller to build the store page from.
        return shadowOf(select).getNextStartedActivity();
    }

    /**
     * A tap, then the frame ends: ButterKnife's click listeners ignore a second click until the main
     * looper has run (a flag shared by all of them).
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<BottomNavigationActivity> open(Intent store) {
        // setup() takes the screen through create, start and resume to visible.
        return Robolectric.buildActivity(BottomNavigationActivity.class, store).setup();
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) throws Exception {
        // A row outside the shown part has no holder until it is scrolled to and laid out.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertDetails(Intent intent, int id, boolean presell) {
        assertEquals(CommodityDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The -1 default makes a missing id fail the check.
        assertEquals(id, intent.getIntExtra("CommodityDetailsActivity_CID", -1));
        // The default is the opposite of the expected flag, so a missing extra fails the check
        // too.
        assertEquals(presell, intent.getBooleanExtra("CommodityDetailsActivity_ISPRESELL", !presell));
    }

    /** Enters the phone and asks for a code; waits for the button to lock; the code the SMS brings. */
    private static String askCode(LoginByCodeActivity screen, String phone) throws Exception {
        ((EditText) screen.findViewById(R.id.loginByCode_phone)).setText(phone);
        Button getCode = screen.findViewById(R.id.loginByCode_getCode);
        click(getCode);
        // The button locks for its countdown; after that the stub holds a code for this phone.
        TestSupport.waitFor(() -> !getCode.isClickable());
        return TestSupport.server().lastSmsCode(phone);
    }

    private static void logIn(LoginByCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.loginByCode_codeInput)).setText(code);
        // Nothing is awaited here; callers wait for the toast or for the screen to finish.
        click(screen.findViewById(R.id.loginByCode_loginbtn));
    }

    /** A finger dragged dy pixels (down when positive) over the view, in 20 moves of 20 ms. */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts in the middle of the view; only y changes.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // For dy -2000 the ith move is 100·i px above the start, at t+20·i ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        }
        // The release comes at t+400 ms at the full distance, the same time and place as the last
        // move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
