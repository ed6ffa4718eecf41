/*
 * Drives App A's login screens under Robolectric against the shared stub server. Each test builds
 * a login activity, types into its fields and clicks, then reads the toast or the activity started
 * next. A successful login is checked three ways through assertLoggedIn: the phone stored locally,
 * the account the server holds for the stored token, and the home screen that opens next. SMS
 * codes are read back from the stub server's record of the last code sent to a phone, so a code
 * must be requested before it can be typed. Replies arrive off the test thread, so results are
 * polled with TestSupport.waitFor.
 */
package com.selmerix.tiptop;

import android.app.Activity;
import android.app.Application;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selmerix.tiptop.login.FindBackPasswordActivity;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.login.LoginByPasswordActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.smaller_level.ChangeLoginPasswordActivity;
import com.selmerix.tiptop.usermessage.LocalMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

import static com.selmerix.tiptop.AppAStartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App A's logins: by SMS code, by password (show/hide, right and wrong), and finding back the password. */
@RunWith(RobolectricTestRunner.class)
public class AppALoginTest {
    /**
     * A fresh server handle for each test; its base URL is also what the direct OkHttp check in
     * accountOf calls.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sets the text directly instead of sending key events; any text watchers on the field still
     * run.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the next toast shown (a local check's, or the server's msg once it replied). */
    private static String toastOnClick(Activity a, int id) throws Exception {
        // Counting toasts, rather than comparing the latest text, lets a repeated message such as
        // a second "登录成功" in one test still count as new.
        final int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForNextScreen(final Activity a) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so a later call can still read it.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    /** The phone number of the account the server holds for this token (account/info). */
    private String accountOf(String token) throws Exception {
        // Asks the server directly, outside the app, so the check does not depend on how the app
        // reads replies; the token goes in the authorization header.
        Request request = new Request.Builder().url(server.baseUrl() + "/api/tiptop/v1/account/info").header("authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The reply's data.tel field is the phone of the account that owns the token.
            return new JSONObject(response.body().string()).getJSONObject("data").getString("tel");
        }
    }

    private void assertLoggedIn(Activity from, String phone) throws Exception {
        // Both the stored phone and the server's owner of the stored token must match, so a token
        // saved for another account fails here.
        assertEquals(phone, LocalMessages.getPhone(app));
        assertEquals(phone, accountOf(LocalMessages.getAuthorization(app)));
        // The home screen started from this login screen must still be alive, not finishing at
        // once.
        assertFalse(next(from, BottomNavigationBarActivity.class).isFinishing());
    }

    /**
     * Requests a code, watches the countdown, logs in with the code the server recorded, and
     * checks the stored login.
     */
    @Test
    public void smsCodeLoginStoresTokenAndPhoneAndOpensHome() throws Exception {
        String phone = "13800000031";
        LoginByCodeActivity login = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        type(login, R.id.loginByCode_phone, phone);
        // The server accepts the phone and sends a code; the button then becomes a countdown.
        assertEquals("验证码已发送", toastOnClick(login, R.id.loginByCode_getCode));
        Button getCode = login.findViewById(R.id.loginByCode_getCode);
        // While counting down the button can't be clicked, so no second code can be requested.
        assertFalse(getCode.isClickable());
        // The label is digits followed by "s"; stripping the "s" leaves the seconds remaining.
        int left = Integer.parseInt(getCode.getText().toString().replace("s", ""));
        // Advancing the main looper two seconds must lower the count, which shows the countdown is
        // driven by main-thread timing.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(getCode.getText().toString(), Integer.parseInt(getCode.getText().toString().replace("s", "")) < left);

        type(login, R.id.loginByCode_codeInput, server.lastSmsCode(phone));
        assertEquals("登录成功", toastOnClick(login, R.id.loginByCode_loginbtn));
        // Login.xml in the files dir and the stored phone are both awaited because the write can
        // land after the toast.
        TestSupport.waitFor(() -> new File(login.getFilesDir(), "Login.xml").exists() && phone.equals(LocalMessages.getPhone(login)));
        // After a successful login the countdown is reset to the button's first label.
        assertEquals("获取验证码", getCode.getText().toString());
        assertLoggedIn(login, phone);
    }

    @Test
    public void smsLoginRefusesAnInvalidPhoneAndAWrongCode() throws Exception {
        LoginByCodeActivity login = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        // A phone with this prefix is refused locally, so no code reaches the server.
        type(login, R.id.loginByCode_phone, "12800000032");
        assertEquals("手机号格式不正确...", toastOnClick(login, R.id.loginByCode_getCode));
        assertNull(server.lastSmsCode("12800000032"));

        type(login, R.id.loginByCode_phone, "13800000032");
        // A code the server never issued: it is refused, nothing starts, and nothing is saved.
        type(login, R.id.loginByCode_codeInput, "000000");
        assertEquals("验证码错误或已过期", toastOnClick(login, R.id.loginByCode_loginbtn));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(new File(login.getFilesDir(), "Login.xml").exists());
    }

    @Test
    public void passwordLoginShowsOrHidesThePasswordAndChecksIt() throws Exception {
        LoginByCodeActivity byCode = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        // Switches from SMS login to password login; the code screen stays open until a password
        // login succeeds.
        byCode.findViewById(R.id.loginByCode_byaccount).performClick();
        LoginByPasswordActivity login = next(byCode, LoginByPasswordActivity.class);
        EditText password = login.findViewById(R.id.loginByPassword_password);
        ImageView eyes = login.findViewById(R.id.loginByPassword_eyes);
        // The password starts masked; each tap on the eye toggles the transformation and swaps the
        // icon resource.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eyes.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.mipmap.open_eye, shadowOf(eyes.getDrawable()).getCreatedFromResId());
        eyes.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.close_eye, shadowOf(eyes.getDrawable()).getCreatedFromResId());

        type(login, R.id.loginByPassword_phone, "13800000001");
        type(login, R.id.loginByPassword_password, "abc124");
        // The seed password differs from this one in its last character, so the server refuses it
        // and nothing starts.
        assertEquals("账号或密码错误", toastOnClick(login, R.id.loginByPassword_loginbtn));
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.loginByPassword_password, "abc123");
        assertEquals("登录成功", toastOnClick(login, R.id.loginByPassword_loginbtn));
        // A password login also finishes the code screen it was opened from.
        assertTrue(byCode.isFinishing());
        assertLoggedIn(login, "13800000001");
    }

    @Test
    public void findBackPasswordSetsANewPasswordThatReplacesTheOld() throws Exception {
        // A phone used by no other test here, so changing its password leaves the other logins
        // alone.
        String phone = "13800000033";
        LoginByPasswordActivity start = Robolectric.buildActivity(LoginByPasswordActivity.class).setup().get();
        start.findViewById(R.id.loginByPassword_findbackpassword).performClick();
        FindBackPasswordActivity find = next(start, FindBackPasswordActivity.class);
        type(find, R.id.inputcode_phone, phone);
        assertEquals("验证码已发送", toastOnClick(find, R.id.inputcode_code));
        // The button now reads as digits followed by "s".
        assertTrue(((Button) find.findViewById(R.id.inputcode_code)).getText().toString().matches("\\d+s"));
        type(find, R.id.inputcode_inputcode, server.lastSmsCode(phone));
        find.findViewById(R.id.inputcode_next).performClick();
        // The next screen opens only after the server accepts the code, so it is awaited.
        waitForNextScreen(find);

        ChangeLoginPasswordActivity change = next(find, ChangeLoginPasswordActivity.class);
        // The change screen reuses the id inputcode_inputcode for its new-password field.
        type(change, R.id.inputcode_inputcode, "newpass33");
        assertEquals("密码设置成功，请重新登录", toastOnClick(change, R.id.changeloginpassword_finish));
        // After the reset the app sends the user to password login, not home.
        LoginByPasswordActivity login = next(change, LoginByPasswordActivity.class);
        type(login, R.id.loginByPassword_phone, phone);
        // The old password must now fail and the new one succeed.
        type(login, R.id.loginByPassword_password, "oldpass33");
        assertEquals("账号或密码错误", toastOnClick(login, R.id.loginByPassword_loginbtn));
        type(login, R.id.loginByPassword_password, "newpass33");
        assertEquals("登录成功", toastOnClick(login, R.id.loginByPassword_loginbtn));
        assertLoggedIn(login, phone);
    }
}
