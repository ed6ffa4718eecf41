/*
 * Robolectric tests that follow App A from its launcher through to the home tabs, with the version
 * check on the home screen. The splash screen (StartActivity) reads the "first_open" flag and the
 * stored version from preferences. It then either opens the welcome guide, or waits and opens
 * BottomNavigationBarActivity. The guide records both values and returns to the splash. The home
 * screen sends a visitor with no stored login on to the SMS-code login. With a stored login, it
 * shows the tabs and asks the stub server for a newer version. The `next` and `storedLogin`
 * helpers are static, so other tests can reach the same states.
 */
package com.selmerix.tiptop;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.open_file.StartActivity;
import com.selmerix.tiptop.open_file.WelcomeGuideActivity;
import com.selmerix.tiptop.tiptop_world.HomePageFragment;
import com.selmerix.tiptop.tools.SpUtils;
import com.selmerix.tiptop.usermessage.LocalMessages;
import com.selmerix.tiptop.usermessage.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipFile;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App A from its launcher: splash, guide, login screen or the home tabs; the version check on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppAStartTest {
    /**
     * Application context whose preferences the screens under test read and write.
     */
    private Application app;

    @Before
    public void setUp() {
        // Called for its effect before each test; `storedLogin` posts to this same server's
        // baseUrl.
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** The next screen the activity opened, created as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // yields the activity started after it; peekNextStartedActivity leaves the queue alone.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The captured intent is handed to the builder so its extras reach the new screen, and
        // setup() carries it through create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A login made straight on the server (account/login), stored as the app stores it. */
    static void storedLogin(String phone, String password) throws Exception {
        // The password goes through MD5.md5 three times, nested, before it enters the JSON; both
        // values are concatenated unescaped, so they must not contain quotes.
        String body = "{\"opr\":\"add\",\"data\":{\"account\":\"" + phone + "\",\"password\":\""
                + MD5.md5(MD5.md5(MD5.md5(password))) + "\"}}";
        Request request = new Request.Builder().url(TestSupport.server().baseUrl() + "/api/tiptop/v1/account/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // try-with-resources closes the response, and the returned authorization header is stored
        // with the phone, which is what the home screen later finds as a stored login.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            LocalMessages.saveAuthorization(RuntimeEnvironment.getApplication(), response.header("authorization"), phone);
        }
    }

    private StartActivity splash() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void firstRunShowsGuideThenSplashThenSmsLogin() throws Exception {
        // With fresh preferences the splash opens the guide at once and finishes itself.
        StartActivity splash = splash();
        WelcomeGuideActivity guide = next(splash, WelcomeGuideActivity.class);
        assertTrue(splash.isFinishing());

        guide.findViewById(R.id.welcome_guide_enter).performClick();
        // Entering from the guide sets first_open and records the installed versionName, here 1.0.
        assertTrue(SpUtils.getBoolean(app, "first_open"));
        assertEquals("1.0", LocalMessages.getCurrentVersion(app));

        StartActivity again = next(guide, StartActivity.class);
        // The second splash starts nothing at once; advancing the main looper's clock by 2 seconds
        // lets its delayed start run.
        assertNull(shadowOf(again).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BottomNavigationBarActivity home = next(again, BottomNavigationBarActivity.class);
        // No stored login: the home screen opens the SMS-code login and closes itself.
        assertTrue(home.isFinishing());
        LoginByCodeActivity login = next(home, LoginByCodeActivity.class);
        assertTrue(TestSupport.texts(login.getWindow().getDecorView()).contains("获取验证码"));
    }

    @Test
    public void laterRunWithStoredLoginGoesFromSplashToHomeTabs() throws Exception {
        // Both preset values make the splash skip the guide.
        SpUtils.putBoolean(app, "first_open", true);
        LocalMessages.setCurrentVersion(app);
        storedLogin("13800000001", "abc123");

        StartActivity splash = splash();
        // Here too the home screen opens only after the looper advances 2 seconds.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BottomNavigationBarActivity home = next(splash, BottomNavigationBarActivity.class);
        assertFalse(home.isFinishing());
        List<String> tabs = TestSupport.texts(home.bottom_navigation_bar_bottomnavigationbar);
        assertTrue(tabs.toString(), tabs.containsAll(java.util.Arrays.asList("首页", "呱呱天地", "收菜中心", "我的")));
        // The four tabs' pages are added; the home tab's is the one shown.
        int pages = 0;
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            // Only fragments in the bottom bar's container are counted, so other fragments in the
            // manager do not change the count of 4.
            if (page.getId() == R.id.bottom_navigation_bar_fragment) {
                pages++;
                // Visibility must equal being the HomePageFragment: the home page is shown and the
                // other three are hidden.
                assertEquals(page.toString(), page instanceof HomePageFragment, page.isVisible());
            }
        }
        assertEquals(4, pages);
    }

    @Test
    public void installedVersionChangeShowsGuideAgain() throws Exception {
        SpUtils.putBoolean(app, "first_open", true);
        LocalMessages.setCurrentVersion(app);
        // The installed versionName becomes 1.1.0 while the stored version is still 1.0, so the
        // splash shows the guide although first_open is true.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";

        WelcomeGuideActivity guide = next(splash(), WelcomeGuideActivity.class);
        guide.findViewById(R.id.welcome_guide_enter).performClick();
        // Leaving the guide stores the new versionName, so the mismatch does not repeat.
        assertEquals("1.1.0", LocalMessages.getCurrentVersion(app));
        next(guide, StartActivity.class);
    }

    private static AlertDialog dialogAfter(final int shown) throws Exception {
        // Polls until more dialogs are shown than before; the newest one is cast to the support
        // AlertDialog.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeOffersNewerVersionOnceAndInstallsTheDownload() throws Exception {
        storedLogin("13800000001", "abc123");
        // Counted beforehand so that only a dialog shown after this home screen starts ends the
        // wait.
        int shown = ShadowDialog.getShownDialogs().size();
        final BottomNavigationBarActivity home = Robolectric.buildActivity(BottomNavigationBarActivity.class).setup().get();
        AlertDialog offer = dialogAfter(shown);
        assertEquals("当前版本：1.0\n最新版本：1.1.0\n更新信息：优化订单页面，修复已知问题", message(offer));
        // The download runs in the background, so the test waits until the install activity has
        // been started.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name is built from the offered version, tiptop-1.1.0.apk, in the cache dir;
        // opening it as a zip and finding the entry shows a whole archive was saved.
        File apk = new File(home.getCacheDir(), "tiptop-1.1.0.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("assets/version.txt"));
        }
        // The installer is another app: it is handed the download through the app's FileProvider, with leave to read it.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the intent's content URI gives a display name and size that match the cache
        // file, showing the URI points at that download.
        try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(apk.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        // The same version is offered once: the home screen opened again shows no dialog.
        shown = ShadowDialog.getShownDialogs().size();
        final BottomNavigationBarActivity again = Robolectric.buildActivity(BottomNavigationBarActivity.class).setup().get();
        final RecyclerView products = again.findViewById(R.id.homepage_RV02);
        // A filled product list is taken as the sign that the screen's requests have been answered
        // before the dialog count is compared.
        TestSupport.waitFor(() -> products.getAdapter().getItemCount() > 0);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void forcedVersionAsksWithoutAWayOut() throws Exception {
        // This account leads the stub server to report a forced version, 2.0.0 in the message
        // checked below.
        storedLogin("13800000034", "update34");
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(BottomNavigationBarActivity.class).setup();
        AlertDialog forced = dialogAfter(shown);
        assertEquals("当前版本：1.0\n最新版本：2.0.0\n更新信息：全新界面，旧版本停止服务", message(forced));
        // A forced update cannot be dismissed: the dialog is not cancelable and its negative
        // button is hidden.
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
