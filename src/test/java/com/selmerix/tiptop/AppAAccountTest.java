/*
 * Robolectric tests that drive the app's screens against a StubServer taken from TestSupport
 * before each test. Each test logs in through the server's SMS endpoints with logIn, which stores
 * the token as the app does. It then clicks through screens, opens each started activity with
 * follow, and reads server-triggered toasts with toastAfter. Password and bound-phone changes are
 * checked end to end by logging in again against the server. The three message lists are paged and
 * refreshed with synthetic touch drags in checkList, and input validation and expired-login
 * handling are checked.
 */
package com.selmerix.tiptop;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.tiptop.bean.Mine_Message_Notice;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.member_center.next_level.AccountSafeActivity;
import com.selmerix.tiptop.member_center.next_level.SubscibeCenterActivity;
import com.selmerix.tiptop.member_center.next_level.SubscruptionCenterActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.ChangePhoneNumberActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.InputCodeActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.TipTopDiscountActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.TipTopMessageActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.TipTopNoticeActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.ChangeAccountPassword;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.ChangeBondPhoneActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.NoticeActivity;
import com.selmerix.tiptop.member_center.next_level.subscruption_center.PreparedToReceiveFragment;
import com.selmerix.tiptop.usermessage.LocalMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App A account safety and messages: password and bound-phone changes by SMS code, the three message lists, screens no menu reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppAAccountTest {
    /** Tokens of SMS logins already made in this JVM: the server sends one login code per phone a minute. */
    private static final Map<String, String> TOKENS = new HashMap<>();
    private StubServer server;
    private Application app;

    /**
     * Runs before each test; the helpers read lastSmsCode and baseUrl from the server stored here.
     */
    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void changesThePasswordByCodeAndLogsInWithIt() throws Exception {
        // No other test uses this phone, since this test changes its password.
        String phone = "13800000901";
        logIn(phone);
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class,
                new Intent(app, AccountSafeActivity.class).putExtra("phone", phone)).setup().get();
        safe.findViewById(R.id.accountsafe_RL02).performClick();
        InputCodeActivity input = follow(InputCodeActivity.class);
        assertEquals("修改登录密码", text(input, R.id.mine_member_center));
        assertEquals(phone, text(input, R.id.inputcode_phone));

        Button send = input.findViewById(R.id.inputcode_code);
        assertEquals("验证码已发送", toastAfter(() -> send.performClick()));
        // Right after sending, the button shows a seconds countdown and cannot be clicked.
        assertTrue(send.getText().toString().matches("\\d+s") && !send.isClickable());
        String code = server.lastSmsCode(phone);
        // Keeps the first five characters and flips the sixth between 0 and 1, so the typed code
        // surely differs: "123456" becomes "123450". A code shorter than six characters would
        // throw here.
        type(input, R.id.inputcode_inputcode, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        assertEquals("验证码错误或已过期", toastAfter(() -> input.findViewById(R.id.inputcode_next).performClick()));
        // A refused code must not open the next screen.
        assertNull(shadowOf(input).getNextStartedActivity());
        // Advances the main looper clock by 60 s so the countdown ends and the button resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.getText().toString().equals("获取验证码") && send.isClickable());

        type(input, R.id.inputcode_inputcode, code);
        input.findViewById(R.id.inputcode_next).performClick();
        ChangeAccountPassword change = follow(ChangeAccountPassword.class);
        // On this screen the new password goes into a field that reuses the id
        // inputcode_inputcode.
        type(change, R.id.inputcode_inputcode, "newpw901");
        assertEquals("密码修改成功，请重新登录", toastAfter(() -> change.findViewById(R.id.changeloginpassword_finish).performClick()));
        follow(LoginByCodeActivity.class);
        // Success logs the user out: the password screen finishes and the stored login file is
        // gone.
        assertTrue(change.isFinishing() && !loginFile().exists());

        // Logs in directly with the triple-MD5 password form: the old password now gets code 1 and
        // the new one gets code 0.
        assertEquals(1, post("account/login", null, "{\"data\":{\"account\":\"" + phone + "\",\"password\":\"" + md5x3("oldpw901") + "\"}}").getInt("code"));
        assertEquals(0, post("account/login", null, "{\"data\":{\"account\":\"" + phone + "\",\"password\":\"" + md5x3("newpw901") + "\"}}").getInt("code"));
    }

    @Test
    public void changesTheBoundPhoneAndLogsInWithTheNewOne() throws Exception {
        // Neither number appears in any other test, because after this test the account answers to
        // the new phone.
        String old = "13800000902", fresh = "15800000902";
        logIn(old);
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class,
                new Intent(app, AccountSafeActivity.class).putExtra("phone", old)).setup().get();
        safe.findViewById(R.id.accountsafe_RL01).performClick();
        InputCodeActivity input = follow(InputCodeActivity.class);
        assertEquals("修改绑定手机号", text(input, R.id.mine_member_center));
        assertEquals("验证码已发送", toastAfter(() -> input.findViewById(R.id.inputcode_code).performClick()));
        // This first code screen checks the old phone's code before a new phone can be entered.
        type(input, R.id.inputcode_inputcode, server.lastSmsCode(old));
        input.findViewById(R.id.inputcode_next).performClick();

        ChangeBondPhoneActivity bond = follow(ChangeBondPhoneActivity.class);
        type(bond, R.id.changebondphone_phone, fresh);
        assertEquals("验证码已发送", toastAfter(() -> bond.findViewById(R.id.changebondphone_code).performClick()));
        assertTrue(((Button) bond.findViewById(R.id.changebondphone_code)).getText().toString().matches("\\d+s"));
        // The code field on this screen also carries the id inputcode_inputcode.
        type(bond, R.id.inputcode_inputcode, server.lastSmsCode(fresh));
        assertEquals("手机号修改成功，请重新登录", toastAfter(() -> bond.findViewById(R.id.changebondphone_next).performClick()));
        follow(LoginByCodeActivity.class);
        assertFalse(loginFile().exists());

        // Logging in with the new phone must reach the account whose user_id is 902.
        String token = logIn(fresh);
        assertEquals(902, post("account/info", token, "{\"opr\":\"search\",\"data\":{}}").getJSONObject("data").getInt("user_id"));
    }

    @Test
    public void messageListsShowTheirTypeRefreshLoadMoreAndOpenNotices() throws Exception {
        logIn("13800000903");
        // Each list must show its first text on the first page and its last text only after
        // loading more.
        checkList(TipTopMessageActivity.class, R.id.tiptop_message_PLMRL, "本周五的蔬菜包将于上午送达，请注意查收。", "第48周蔬菜包已签收，感谢您的支持。");
        TipTopDiscountActivity offers = checkList(TipTopDiscountActivity.class, R.id.tiptopDiscount_RV, "年货节满100减20", "周末特惠第9期");
        TipTopNoticeActivity notices = checkList(TipTopNoticeActivity.class, R.id.notice_RV, "春节期间配送安排", "国庆配送安排");

        RecyclerView list = recycler(notices.findViewById(R.id.notice_RV));
        // Tapping the first notice opens its page with the notice title and the server's
        // noticeDetail URL for id 3.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notice_RL).performClick();
        NoticeActivity page = follow(NoticeActivity.class);
        assertEquals("春节期间配送安排", text(page, R.id.message_Mine));
        assertEquals(server.baseUrl() + "/noticeDetail?id=3", shadowOf((WebView) page.findViewById(R.id.notice_WebView)).getLastLoadedUrl());
        Mine_Message_Notice notice = new Mine_Message_Notice();   // the same notice, opened with its object
        notice.setTitle("春节期间配送安排");
        notice.setId(3);
        // Opening the page through startCurrentActivity with a Mine_Message_Notice must give the
        // same title and URL as tapping the row.
        NoticeActivity.startCurrentActivity(app, "notice", notice);
        NoticeActivity byObject = follow(NoticeActivity.class);
        assertEquals("春节期间配送安排 " + server.baseUrl() + "/noticeDetail?id=3", text(byObject, R.id.message_Mine) + " "
                + shadowOf((WebView) byObject.findViewById(R.id.notice_WebView)).getLastLoadedUrl());

        // The second offer row also opens the notice page, with the offer's title in the intent.
        recycler(offers.findViewById(R.id.tiptopDiscount_RV)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.click).performClick();
        assertEquals("老用户续费享9折", follow(NoticeActivity.class).getIntent().getStringExtra("title"));
    }

    @Test
    public void screensNoMenuReachesOpenAndWork() throws Exception {
        for (Class<?> c : new Class<?>[]{SubscruptionCenterActivity.class, SubscibeCenterActivity.class, ChangePhoneNumberActivity.class,
                TipTopNoticeActivity.class, TipTopDiscountActivity.class}) {
            // getActivityInfo throws NameNotFoundException for an activity missing from the
            // manifest, so this checks that all five are declared.
            app.getPackageManager().getActivityInfo(new ComponentName(app, c), 0);
        }
        SubscruptionCenterActivity orders = Robolectric.buildActivity(SubscruptionCenterActivity.class).setup().get();
        ViewPager pager = orders.findViewById(R.id.subscruptioncenter_viewpager);
        // The order pager holds four pages and starts with the All tab marked.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.subscruptioncenter_All_show).getVisibility());
        orders.findViewById(R.id.subscruptioncenter_PreparedToReceive).performClick();
        // Lets the page change and fragment work posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The PreparedToReceive tab maps to page index 2: its indicator shows, All's indicator
        // hides and its label turns orange.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.subscruptioncenter_PreparedToReceive_show).getVisibility());
        assertEquals(View.INVISIBLE, orders.findViewById(R.id.subscruptioncenter_All_show).getVisibility());
        assertEquals(orders.getResources().getColor(R.color.orange, null),
                ((TextView) orders.findViewById(R.id.subscruptioncenter_PreparedToReceive)).getCurrentTextColor());
        assertTrue(orders.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PreparedToReceiveFragment && f.isVisible()));
        orders.findViewById(R.id.subscruptioncenter_back).performClick();
        assertTrue(orders.isFinishing());

        assertTrue(TestSupport.texts(Robolectric.buildActivity(SubscibeCenterActivity.class).setup().get()
                .getWindow().getDecorView()).contains("预约管理"));

        ChangePhoneNumberActivity phone = Robolectric.buildActivity(ChangePhoneNumberActivity.class,
                new Intent(app, ChangePhoneNumberActivity.class).putExtra("phone", "13800000903")).setup().get();
        assertEquals("13800000903", text(phone, R.id.changephonenumber_phonenumber));
        phone.findViewById(R.id.changephonenumber_img).performClick();
        // The clear icon empties the phone field.
        assertEquals("", text(phone, R.id.changephonenumber_phonenumber));
        phone.findViewById(R.id.changephonenumber_back).performClick();
        assertTrue(phone.isFinishing());
    }

    @Test
    public void codesPasswordsPhonesAndExpiredLoginsAreChecked() throws Exception {
        // Not logged in: the code screen sends the user to the SMS login.
        InputCodeActivity input = Robolectric.buildActivity(InputCodeActivity.class, new Intent(app, InputCodeActivity.class)
                .putExtra("changeType", "changePassword").putExtra("phone", "13800000903")).setup().get();
        // Without a stored login, asking for a code sends the user to the SMS login instead.
        input.findViewById(R.id.inputcode_code).performClick();
        assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginByCodeActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
        // Clears any starts still queued, so a later follow sees only new ones.
        shadowOf(app).clearNextStartedActivities();
        input.findViewById(R.id.inputcode_next).performClick();
        // Empty and two-character codes are refused with different toasts.
        assertEquals("验证码不能为空...", ShadowToast.getTextOfLatestToast());
        type(input, R.id.inputcode_inputcode, "12");
        input.findViewById(R.id.inputcode_next).performClick();
        assertEquals("验证码格式不正确...", ShadowToast.getTextOfLatestToast());

        logIn("13800000903");
        ChangeAccountPassword change = Robolectric.buildActivity(ChangeAccountPassword.class).setup().get();
        type(change, R.id.inputcode_inputcode, "abc");
        change.findViewById(R.id.changeloginpassword_finish).performClick();
        // "abc" breaks the 6–15 letters-and-digits rule.
        assertEquals("密码必须是6~15个字母数字组成...", ShadowToast.getTextOfLatestToast());

        // A new phone is refused by its form, and by the server until the old phone's code was checked.
        ChangeBondPhoneActivity bond = Robolectric.buildActivity(ChangeBondPhoneActivity.class).setup().get();
        type(bond, R.id.changebondphone_phone, "12345678901");
        bond.findViewById(R.id.changebondphone_code).performClick();
        assertEquals("手机号格式不正确...", ShadowToast.getTextOfLatestToast());
        type(bond, R.id.changebondphone_phone, "15800000903");
        // A well-formed new phone reaches the server, which refuses it because no old-phone code
        // was checked in this test.
        assertEquals("请先验证原手机号", toastAfter(() -> bond.findViewById(R.id.changebondphone_code).performClick()));

        // An expired token: the list shows the server's message and sends the user to log in again.
        LocalMessages.saveAuthorization(app, "expired-token", "13800000903");
        TipTopNoticeActivity notices = Robolectric.buildActivity(TipTopNoticeActivity.class).setup().get();
        TestSupport.waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        follow(LoginByCodeActivity.class);
        assertTrue(notices.isFinishing() && !loginFile().exists());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the list, checks its first page, loads the next page by dragging up, then pulls down to refresh. */
    private <T extends Activity> T checkList(Class<T> cls, int id, String first, String last) throws Exception {
        T activity = Robolectric.buildActivity(cls).setup().get();
        View frame = activity.findViewById(id);
        RecyclerView list = recycler(frame);
        // The first page holds exactly 10 rows and includes the expected first text.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10 && TestSupport.texts(list).contains(first));
        // Drags up half the list height at a time, at most 20 times, until the row count changes
        // from 10.
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() == 10; i++) {
            drag(list, -list.getHeight() / 2f);
            TestSupport.waitFor(() -> true);
        }
        // The adapter must hold 11 rows before one more drag brings the last text into view.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        drag(list, -list.getHeight() / 2f);
        TestSupport.waitFor(() -> TestSupport.texts(list).contains(last));
        // Scrolls back to the top, since SwipeRefreshLayout only starts a pull while its child
        // cannot scroll further up.
        while (list.canScrollVertically(-1)) {
            drag(list, list.getHeight() / 2f);
            shadowOf(Looper.getMainLooper()).idle();
        }
        drag(frame, frame.getHeight() / 2f);
        // Robolectric runs the spinner's animation but never calls View.onAnimationEnd, where
        // SwipeRefreshLayout starts the refresh on a device: the test makes that call.
        ViewGroup swipe = (ViewGroup) list.getParent();
        // The spinner is whichever of the refresh layout's first two children is not the list.
        View spinner = swipe.getChildAt(swipe.getChildAt(0) == list ? 1 : 0);
        // One second lets the spinner animation run before its end is signalled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        // The refresh must bring back the first page, with 10 rows and the first text, and the
        // spinner must stop.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10 && TestSupport.texts(list).contains(first));
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) swipe).isRefreshing());
        return activity;
    }

    /** A finger moving dy pixels over the view, in small steps. */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts near the bottom for an upward drag and near the top for a downward one, so the
        // whole movement stays inside the view: a height of 1000 with dy -500 goes from y 900 to
        // 400.
        float x = v.getWidth() / 2f, y = dy > 0 ? v.getHeight() * 0.1f : v.getHeight() * 0.9f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Sends ten moves 20 ms apart, then the up event at 220 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static RecyclerView recycler(View v) {
        // Searches depth first and returns the first RecyclerView found, or null when there is
        // none.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Logs in by SMS code through the server, storing what the login screen stores; returns the token. */
    private String logIn(String phone) throws Exception {
        String token = TOKENS.get(phone);
        // A cached token is reused only while account/info still answers code 0 with it; otherwise
        // a fresh SMS login is made.
        if (token == null || post("account/info", token, "{\"opr\":\"search\",\"data\":{}}").getInt("code") != 0) {
            post("account/sms", null, "{\"opr\":\"add\",\"data\":{\"account\":\"" + phone + "\"}}");
            try (Response r = call("account/sms/login", null, "{\"opr\":\"add\",\"data\":{\"account\":\"" + phone
                    + "\",\"code\":\"" + server.lastSmsCode(phone) + "\"}}")) {
                token = r.header("authorization");
            }
            TOKENS.put(phone, token);
        }
        // Stored on every call, even with a cached token, because a test may have replaced or
        // removed the stored login.
        LocalMessages.saveAuthorization(app, token, phone);
        return token;
    }

    private JSONObject post(String path, String token, String json) throws Exception {
        // try-with-resources closes the response once its body has been read as JSON.
        try (Response r = call(path, token, json)) {
            return new JSONObject(r.body().string());
        }
    }

    private Response call(String path, String token, String json) throws Exception {
        // Every path is posted as JSON under /api/tiptop/v1/ on the stub server, and the
        // authorization header is sent only when a token is given.
        Request.Builder b = new Request.Builder().url(server.baseUrl() + "/api/tiptop/v1/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) b.header("authorization", token);
        return new OkHttpClient().newCall(b.build()).execute();
    }

    private static String md5x3(String s) throws Exception {
        for (int i = 0; i < 3; i++) {
            // Hashes three times, each round over the previous round's hex text. %032x puts back
            // leading zeros that BigInteger drops, so a digest starting with byte 0x0f still gives
            // 32 characters.
            s = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        }
        return s;
    }

    /** Waits for the next started activity, checks its class and starts it. */
    private static <T extends Activity> T follow(Class<T> cls) throws Exception {
        // A one-element array lets the lambda keep the intent it took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so each follow
        // consumes one start.
        TestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // The activity is built with the started intent itself, so it sees the extras the app put
        // in.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Runs the action and returns the text of the toast it leads to (shown after a server reply). */
    private static String toastAfter(Runnable action) throws Exception {
        // Counting toasts first means a toast shown before the action, even one with the same
        // text, cannot satisfy the wait.
        int before = ShadowToast.shownToastCount();
        action.run();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    private File loginFile() {
        // The tests take the absence of this file as logged out.
        return new File(app.getFilesDir(), "Login.xml");
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
