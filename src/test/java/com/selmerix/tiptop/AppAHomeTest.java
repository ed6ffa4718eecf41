/*
 * Exercises App A's home screen with a login that logIn stores before each test: the back-key exit
 * dialog, the home tab's notices, activities and products, the topic tab and its pages, offline
 * caching, opened pushes, and threads and replies that outlive their screen. home builds the
 * activity and waits for products, the notice ticker and the five topic titles, so tests start
 * from a loaded screen. Thread tests compare live threads with a snapshot taken beforehand, while
 * the reply test holds requests at a local socket, reads them with request and answers them with
 * reply after the screens are removed. Pull-to-refresh is driven by touch events and then by
 * calling the layout's listener directly.
 */
package com.selmerix.tiptop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.selmerix.tiptop.ActivityCollector.ActivityCollector;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.TipTopMessageActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.NoticeActivity;
import com.selmerix.tiptop.special_topic.SpecialTopicFragment;
import com.selmerix.tiptop.special_topic.webview.WebViewActivity;
import com.selmerix.tiptop.tiptop_world.HomePageFragment;
import com.selmerix.tiptop.tiptop_world.next_level.ActivityRecommendActivity;
import com.selmerix.tiptop.usermessage.LocalMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import cn.jpush.android.api.JPushInterface;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App A's home screen with a stored login: leaving, the home tab, the topic tab and opened pushes. */
@RunWith(RobolectricTestRunner.class)
public class AppAHomeTest {
    /**
     * Member this class logs in as; its SMS code is read back from the stub server.
     */
    private static final String PHONE = "13700000041";
    /**
     * Notice titles the ticker can show; a title's index plus 3 is the id in its detail URL, so
     * the first title maps to id=3.
     */
    private static final List<String> NOTICES = Arrays.asList("春节期间配送安排", "新增昌北配送站", "蔬菜包升级公告", "客服热线调整");
    /**
     * Topic strip titles in order; index n is also the ViewPager page that tile n opens.
     */
    private static final List<String> TITLES = Arrays.asList("最新", "药食同源", "菜谱大全", "健康资讯", "餐厨百味");
    private Application app;

    /** Logs in by SMS code on the server and stores what the login screen stores; the version dialog was already seen. */
    @Before
    public void logIn() throws Exception {
        // Makes sure the stub server is up before the posts below; the returned server is not kept
        // here.
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        post("account/sms", "{\"data\":{\"account\":\"" + PHONE + "\"}}");
        String code = TestSupport.server().lastSmsCode(PHONE);
        String token = post("account/sms/login", "{\"opr\":\"add\",\"data\":{\"account\":\"" + PHONE + "\",\"code\":\"" + code + "\"}}");
        LocalMessages.saveAuthorization(app, token, PHONE);
        // Recording the version as seen keeps the version dialog away, so the back-key test finds
        // its exit prompt as the latest dialog.
        LocalMessages.setLocalVersionUpdateMessage(app, "1.1.0");
    }

    /**
     * Posts without authorization and returns the reply's authorization header, null when absent;
     * the try closes the response.
     */
    private static String post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestSupport.server().baseUrl() + "/api/tiptop/v1/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.header("authorization");
        }
    }

    private BottomNavigationBarActivity home() throws Exception {
        // Built anew on each call, with setup running create, start and resume so the fragments
        // begin loading.
        final BottomNavigationBarActivity home = Robolectric.buildActivity(BottomNavigationBarActivity.class).setup().get();
        final RecyclerView products = home.findViewById(R.id.homepage_RV02);
        // Two products, a non-empty ticker and five topic title views together show that all three
        // sources have answered.
        TestSupport.waitFor(() -> products.getAdapter().getItemCount() == 2 && ticker(home).length() > 0
                && home.specialTopicFragment.listViews.size() == 5);
        return home;
    }

    private static String ticker(Activity home) {
        // The TextSwitcher's current view is the notice on screen now.
        return ((TextView) ((TextSwitcher) home.findViewById(R.id.vertical_TextView)).getCurrentView()).getText().toString();
    }

    /** Clicks the clickable view that shows this text, as a finger would. */
    private static void click(View root, String text) {
        // Fails with a NullPointerException when no visible view shows the text.
        View v = find(root, text);
        // Climbs from the text view to its nearest clickable ancestor, which is what a finger's
        // tap would reach.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idle so the click's posted work, such as a tab switch, is done on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Depth-first over visible views only, so text in gone or invisible branches is never
        // matched.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, counting the root itself, and unlike find it also searches hidden views.
     */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // Takes only the next started intent without waiting, so the start must already have
        // happened.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String page(Activity activity) {
        // URL last loaded into the WebView, read through its shadow.
        return shadowOf((WebView) activity.findViewById(R.id.notice_WebView)).getLastLoadedUrl();
    }

    @Test
    public void backOnHomeAsksBeforeLeavingAndClosesTheAppsScreens() throws Exception {
        // A second screen open before home, to show that leaving closes it too.
        Activity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        BottomNavigationBarActivity home = home();
        // Cancel first, then confirm: the first pass must leave home running, the second must
        // finish it.
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("确定退出程序吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(which).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(which == DialogInterface.BUTTON_POSITIVE, home.isFinishing());
        }
        assertTrue(notice.isFinishing());
        // The collector's list is empty once the app is left, covering both home and the notice
        // screen.
        assertTrue(ActivityCollector.activities.isEmpty());
    }

    @Test
    public void homeTabShowsTheServersNoticesActivitiesAndProducts() throws Exception {
        BottomNavigationBarActivity home = home();
        // Product rows read as title then subtitle for each of the two products.
        assertEquals(Arrays.asList("时令蔬菜包", "每周两次，新鲜到家", "农家土鸡", "散养一年，肉质紧实"),
                TestSupport.texts(home.findViewById(R.id.homepage_RV02)));
        // The ticker shows the four newest notices in turn, one every 3 s; a tap opens the one shown.
        String first = ticker(home);
        // Waits for the ticker to move on so the tapped notice is not simply the first one.
        TestSupport.waitFor(() -> !first.equals(ticker(home)));
        String shown = ticker(home);
        home.findViewById(R.id.vertical_TextView).performClick();
        Activity notice = follow(home, NoticeActivity.class);
        assertEquals(shown, ((TextView) notice.findViewById(R.id.message_Mine)).getText().toString());
        // The notice screen gets the shown title and that notice's id; the second title in NOTICES
        // would load id=4.
        assertTrue(page(notice), page(notice).endsWith("/noticeDetail?id=" + (NOTICES.indexOf(shown) + 3)));
        // The running activities, newest first; a tap opens its page.
        RecyclerView acts = home.findViewById(R.id.homepage_RV01);
        assertEquals(2, acts.getAdapter().getItemCount());
        // The row's image is its clickable part; position 0 is the newest activity, which has id
        // 2.
        acts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.homepagerv01_Img).performClick();
        Activity act = follow(home, ActivityRecommendActivity.class);
        assertEquals("蔬菜包试吃会", ((TextView) act.findViewById(R.id.message_Mine)).getText().toString());
        assertTrue(page(act), page(act).endsWith("/activityDetail?id=2"));
    }

    @Test
    public void eachTopicTileOpensTheTopicTabOnItsPage() throws Exception {
        BottomNavigationBarActivity home = home();
        SpecialTopicFragment topics = home.specialTopicFragment;
        int[] tiles = {R.id.yaoshitongyuan, R.id.caipudaquan, R.id.jiankangzhixun, R.id.canchubaiwei};
        // Tiles 1 to 4 open pages 1 to 4; page 0, the latest news, has no tile.
        for (int n = 1; n <= 4; n++) {
            // Back to the home tab each round, since the previous click left the topic tab
            // showing.
            click(home.getWindow().getDecorView(), "首页");
            home.findViewById(tiles[n - 1]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(topics.isVisible());
            assertEquals(n, topics.specialtopic_ViewPager.getCurrentItem());
            // Exactly one title is marked, the one matching the page.
            assertEquals(Arrays.asList(TITLES.get(n)), highlighted(topics));
        }
    }

    /**
     * Collects titles whose text02 view is visible, which the test takes as the marker of the
     * selected title.
     */
    private static List<String> highlighted(SpecialTopicFragment topics) {
        List<String> out = new java.util.ArrayList<>();
        for (View title : topics.listViews) {
            if (title.findViewById(R.id.text02).getVisibility() == View.VISIBLE) {
                out.add(((TextView) title.findViewById(R.id.text02)).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void offlineTheHomeTabShowsTheCachedLists() throws Exception {
        // Loading once online fills the cache that the offline screen reads.
        home();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BottomNavigationBarActivity offline = Robolectric.buildActivity(BottomNavigationBarActivity.class).setup().get();
        // A plain idle is enough offline, since nothing has to arrive from the network.
        shadowOf(Looper.getMainLooper()).idle();
        // Any cached notice is accepted because the ticker may already have moved on.
        assertTrue(ticker(offline), NOTICES.contains(ticker(offline)));
        assertEquals(2, ((RecyclerView) offline.findViewById(R.id.homepage_RV01)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("时令蔬菜包", "每周两次，新鲜到家", "农家土鸡", "散养一年，肉质紧实"),
                TestSupport.texts(offline.findViewById(R.id.homepage_RV02)));
    }

    /** The notice ticker: one at a time however often the notices come in, and none once its page is gone. */
    @Test
    public void theNoticeTickerRunsAloneAndEndsWithItsPage() throws Exception {
        // Snapshot of live threads, so tickers started by this test are told apart from all
        // others.
        Set<Thread> old = new HashSet<>(Thread.getAllStackTraces().keySet());
        BottomNavigationBarActivity home = home();
        HomePageFragment page = fragment(home, HomePageFragment.class);
        // The ticker started when home first loaded the notices.
        Thread first = tickers(old).get(0);
        // The notices come in twice more: the newest ticker takes over from the others.
        page.getTipTopNotice();
        page.getTipTopNotice();
        TestSupport.waitFor(() -> {
            List<Thread> now = tickers(old);
            return now.size() == 1 && now.get(0) != first;
        });
        // Once its page is gone, the ticker ends.
        Thread last = tickers(old).get(0);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions thrown by the ticker after its page is removed are collected here instead of
        // being lost.
        last.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // commitNow removes the fragment at once, so the ticker must end because its page is gone,
        // not because the activity is.
        home.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // The join waits at most five seconds; a ticker still alive or any recorded exception
        // fails the test.
        last.join(5000);
        assertFalse(last.isAlive());
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void anExpiredLoginSendsHomeToTheLoginAndLeavesNoReplyWaiting() throws Exception {
        // Overwrites the good token with one the server refuses.
        LocalMessages.saveAuthorization(app, "expired-token", PHONE);
        Set<Thread> old = new HashSet<>(Thread.getAllStackTraces().keySet());
        BottomNavigationBarActivity home = Robolectric.buildActivity(BottomNavigationBarActivity.class).setup().get();
        // The refusal finishes home and starts the login screen.
        TestSupport.waitFor(home::isFinishing);
        assertEquals(LoginByCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The home page's three requests were refused too; no callback thread is left waiting for its reply to be read.
        Thread.sleep(500);
        // Passes once no thread started since the snapshot is inside onResponse of one of
        // HomePageFragment's inner classes.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !old.contains(t.getKey())
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(HomePageFragment.class.getName() + "$")
                && f.getMethodName().equals("onResponse"))));
    }

    /** Answers and failures that reach the topic tab or one of its pages after it is gone are dropped. */
    @Test
    public void topicRepliesAfterTheTabIsGoneAreDropped() throws Throwable {
        BottomNavigationBarActivity home = home();
        click(home.getWindow().getDecorView(), "呱呱天地");
        SpecialTopicFragment topics = home.specialTopicFragment;
        final RecyclerView latest = list(topics, 0);
        // Page 0 must show its ten news rows before any request is held.
        TestSupport.waitFor(() -> latest.getAdapter().getItemCount() == 10);
        // The socket from TestSupport.silentServer receives the requests below, which wait there
        // until the test answers or closes them; the try closes it afterwards.
        try (ServerSocket held = TestSupport.silentServer()) {
            TestSupport.noWorkerDies(() -> {
                // The tab asks for its titles twice and the page pulls its news again; the requests wait at the test's socket.
                topics.getMessagesTitle();
                // request blocks until a connection arrives and its body is read, so accepts come
                // in the order of the calls.
                Socket titles = request(held);
                topics.getMessagesTitle();
                Socket titlesAgain = request(held);
                pull((SwipeRefreshLayout) latest.getParent());
                Socket news = request(held);
                // Requests made after this go back to the stub server.
                System.setProperty("tiptop.server", TestSupport.server().baseUrl());
                // The tab and its page are gone before a title answer, a failed title request and the news answer arrive.
                home.getSupportFragmentManager().beginTransaction().remove(topics.mFragments.get(0)).remove(topics).commitNow();
                // The first title request gets an empty list, the second a closed connection that
                // fails it, and the news an empty list, all after removal.
                reply(titles, "{\"code\":0,\"msg\":\"\",\"data\":[]}");
                titlesAgain.close();
                reply(news, "{\"code\":0,\"msg\":\"\",\"data\":[]}");
                // Time for the callbacks to run on their threads while the block is still being
                // watched.
                Thread.sleep(500);
            });
        }
        // Runs what the callbacks posted to the main thread; any crash here fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next request that reached the socket, read to its end and not yet answered. */
    private static Socket request(ServerSocket held) throws Exception {
        Socket s = held.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        int length = 0;
        // Reads header lines up to the blank line that ends them, keeping Content-Length.
        for (String line; !(line = in.readLine()).isEmpty(); ) {
            if (line.toLowerCase().startsWith("content-length:")) {
                // For "Content-Length: 42", substring(15) leaves " 42" and trim gives 42; the
                // lowercase comparison accepts any header case.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        // Reads the body in one call; with no Content-Length header it reads nothing.
        in.read(new char[length]);
        return s;
    }

    private static void reply(Socket s, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // Content-Length counts UTF-8 bytes, not chars, so bodies with non-ASCII text are framed
        // right; Connection: close and closing the socket end the exchange.
        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        s.getOutputStream().write(body);
        s.close();
    }

    /**
     * Returns null rather than failing when no fragment matches.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The home page's notice tickers started since `old`. */
    private static List<Thread> tickers(Set<Thread> old) {
        // A new thread counts as a ticker only if its class is declared inside HomePageFragment.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !old.contains(t) && t.getClass().getEnclosingClass() == HomePageFragment.class).collect(Collectors.toList());
    }

    @Test
    public void topicTabListsEachTitlesNewsWithRefreshLoadMoreAndArticles() throws Exception {
        BottomNavigationBarActivity home = home();
        click(home.getWindow().getDecorView(), "呱呱天地");
        SpecialTopicFragment topics = home.specialTopicFragment;
        List<String> strip = TestSupport.texts(topics.specialtopic_LL);
        // The strip shows all five titles in order.
        assertEquals(TITLES, strip);
        // Each title shows its own news, newest first.
        click(topics.specialtopic_LL, "菜谱大全");
        // list also checks that the ViewPager moved to page 2 for the clicked title.
        final RecyclerView recipes = list(topics, 2);
        TestSupport.waitFor(() -> recipes.getAdapter().getItemCount() == 3);
        // The first row's title followed by its tag.
        assertEquals(Arrays.asList("腊八粥怎么熬才香", "#菜谱大全"), TestSupport.texts(recipes).subList(0, 2));
        // "最新": ten a page; scrolling to the end loads the last two, then loading stops.
        click(topics.specialtopic_LL, "最新");
        final RecyclerView latest = list(topics, 0);
        TestSupport.waitFor(() -> latest.getAdapter().getItemCount() == 10);
        // One large scroll reaches the end and asks for page two.
        latest.scrollBy(0, 100000);
        TestSupport.waitFor(() -> latest.getAdapter().getItemCount() == 12);
        latest.scrollBy(0, -100000);
        // Scrolling up and down again reaches the end once more; with no page left the footer
        // stays gone.
        latest.scrollBy(0, 100000);
        // The footer is the second child of the PullLoadMoreRecyclerView, two parents above the
        // list.
        View footer = ((ViewGroup) latest.getParent().getParent()).getChildAt(1);
        assertEquals(View.GONE, footer.getVisibility());
        // Pulling down reloads the first page.
        latest.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull((SwipeRefreshLayout) latest.getParent());
        TestSupport.waitFor(() -> latest.getAdapter().getItemCount() == 10);
        assertEquals("生姜红糖水的做法", TestSupport.texts(latest).get(0));
        // Pulled again while the second page is still on its way: the first page shows, and only it.
        latest.scrollBy(0, 100000);
        latest.scrollBy(0, -100000);
        Thread.sleep(1000);
        pull((SwipeRefreshLayout) latest.getParent());
        // Ten, not twelve: a late page two must not be appended to the reloaded page one.
        TestSupport.waitFor(() -> latest.getAdapter().getItemCount() == 10);
        assertEquals("生姜红糖水的做法", TestSupport.texts(latest).get(0));
        // A row opens its article.
        click(latest, "生姜红糖水的做法");
        Activity article = follow(home, WebViewActivity.class);
        assertEquals("生姜红糖水的做法", ((TextView) article.findViewById(R.id.message_Mine)).getText().toString());
        // The article URL carries both the title's cid and the news id.
        assertEquals(TestSupport.server().baseUrl() + "/articleDetail?cid=1&nid=12", page(article));
    }

    private static RecyclerView list(SpecialTopicFragment topics, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, topics.specialtopic_ViewPager.getCurrentItem());
        return first(topics.mFragments.get(position).getView(), RecyclerView.class);
    }

    /** A finger pulling the list down from its top. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // A drag from y 50 to 850 in 100-pixel moves, which is long enough for the layout to start
        // refreshing, as asserted below.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 800; y += 100) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 50 + y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 850, 0));
        // Robolectric draws no frames, so the spinner's settle animation never ends; its end is what calls the listener.
        assertTrue(layout.isRefreshing());
        // mListener is a private field of the support library's SwipeRefreshLayout, reached by
        // reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void anOpenedPushOpensTheMessagesOrThatNotice() throws Exception {
        // A message_type of 1 opens the message list, and 3 opens the notice with the push's id.
        Intent messages = openPush("{\"message_type\":1,\"id\":2,\"title\":\"配送提醒\"}");
        assertEquals(TipTopMessageActivity.class.getName(), messages.getComponent().getClassName());
        Intent notice = openPush("{\"message_type\":3,\"id\":8,\"title\":\"年货节满100减20\"}");
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        // Built from the push's intent, the notice screen shows the push title and loads that
        // notice's page.
        Activity page = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
        assertEquals("年货节满100减20", ((TextView) page.findViewById(R.id.message_Mine)).getText().toString());
        assertTrue(page(page), page(page).endsWith("/noticeDetail?id=8"));
    }

    /** Sends the broadcast the push SDK sends when its notification is tapped; returns the screen started. */
    private Intent openPush(String extras) {
        // Package and category both set to the app's package so its receiver for this action gets
        // the broadcast; the extras carry the push JSON.
        Intent tapped = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(tapped);
        // Idle delivers the broadcast; the activity the receiver starts is then recorded on the
        // application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
