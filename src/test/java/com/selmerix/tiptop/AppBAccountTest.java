/*
 * Robolectric tests for App B's Mine tab and account screens, checked both on screen and on the
 * stub server. Each test logs in by phone through AppBOrderTest's helpers, which yield a token,
 * and reaches the Mine tab with `mineTab`. It then drives views with `click`, `confirm`, `open`
 * and `next`. Server state is read back through `api` with the same token, so a change is proven
 * on the server and not only in the UI. Shared cleanup from AppBOrderTest runs after every test.
 */
package com.selmerix.tiptop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selmerix.tiptop.activities.BottomNavigationActivity;
import com.selmerix.tiptop.activities.next_level.AccountMessageActivity;
import com.selmerix.tiptop.activities.next_level.next_level.next_level.ChangeNickNameActivity;
import com.selmerix.tiptop.constant.LocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;

import static com.selmerix.tiptop.AppBOrderTest.B;
import static com.selmerix.tiptop.AppBOrderTest.api;
import static com.selmerix.tiptop.AppBOrderTest.click;
import static com.selmerix.tiptop.AppBOrderTest.confirm;
import static com.selmerix.tiptop.AppBOrderTest.login;
import static com.selmerix.tiptop.AppBOrderTest.mineTab;
import static com.selmerix.tiptop.AppBOrderTest.mineView;
import static com.selmerix.tiptop.AppBOrderTest.next;
import static com.selmerix.tiptop.AppBOrderTest.open;
import static com.selmerix.tiptop.AppBOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App B's Mine tab and account screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AppBAccountTest {
    /**
     * Application context used for permissions, files and intents.
     */
    private Application app;

    @Before
    public void setUp() {
        // Called for its effect before each test, as in the other App B and App A tests.
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // AppBOrderTest's shared cleanup, run after every test.
        AppBOrderTest.closeAll();
    }

    @Test
    public void mineTabShowsTheUserCallsTheServiceAndLogsOut() throws Exception {
        String token = login("13900000081");
        // One order is created directly on the server so the unpaid count on the Mine tab has a
        // known value, 1.
        api(B + "order/create", token, "{\"vendor_id\":2,\"id\":202,\"qty\":1}");
        // The expected nickname ends in the phone's last four digits, 0081.
        BottomNavigationActivity home = mineTab("用户0081");
        View mine = mineView(home);
        assertEquals("13900000081", text(mine, R.id.phoneTv));
        assertTrue(mine.findViewById(R.id.phoneTv).isShown());   // App B's group only, not App A's
        assertFalse(mine.findViewById(R.id.mine_member_group).isShown());
        assertEquals("1", text(mine, R.id.obligationTv));
        // The only order is unpaid, so the pickup count stays hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.forPickupTv).getVisibility());

        // Online service: the confirm dialog, the CALL_PHONE permission, then the call.
        click(home, R.id.onLineServicesRL);
        // confirm() yields the dialog's message, here the service number that the call intent must
        // dial.
        assertEquals("4000000000", confirm());
        PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        // Robolectric records the permission request but does not answer it, so the grant is made
        // on the shadow and the result callback is invoked by hand.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        // Log out: the token is gone, the store tab shows, and the server refuses the old token.
        click(home, R.id.logoutTv);
        assertEquals("确定退出登录？", confirm());
        // Logout finishes asynchronously, so the test waits for the stored token to be emptied.
        TestSupport.waitFor(() -> TextUtils.isEmpty(LocalStorage.getLocalToken()));
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(mine.isShown());
        // The old token, reused directly against the server, now gets code 403.
        assertEquals(403, api(B + "user/detail", token, null).get("code").getAsInt());
    }

    @Test
    public void mineTabLeftWhileItsRequestsAreOpen() throws Throwable {
        login("13900000092");
        BottomNavigationActivity home = mineTab("用户0092");
        // The silent socket stays open during the logout and leaveWhileOpen, and is closed by
        // try-with-resources afterwards.
        try (ServerSocket silent = TestSupport.silentServer()) {
            click(home, R.id.logoutTv);
            confirm();
            AppBOrderTest.leaveWhileOpen(silent);
        }
    }

    @Test
    public void accountWithNoStoredUserStillOpensTheNickName() throws Throwable {
        // Deleting the stored user file covers the case where no user was ever saved; the nickname
        // screen must still open.
        new File(app.getFilesDir(), "UserBean.xml").delete();
        TestSupport.noWorkerDies(() -> {
            AccountMessageActivity account = open(AccountMessageActivity.class, AccountMessageActivity.getIntent(app));
            click(account, R.id.RL02);
            next(account, ChangeNickNameActivity.class);
        });
    }

    @Test
    public void accountChangesTheAvatarAndTheNickName() throws Exception {
        String token = login("13900000091");
        BottomNavigationActivity home = mineTab("用户0091");
        // The Mine tab must have cached the user before the account screen is opened.
        TestSupport.waitFor(() -> LocalStorage.getLocalUserBean() != null);
        click(home, R.id.userMessageCL);
        // Here next yields the start intent, and open builds the account screen from it.
        AccountMessageActivity account = open(AccountMessageActivity.class, next(home, AccountMessageActivity.class));
        TestSupport.waitFor(() -> text(account, R.id.nickNameTv).equals("用户0091"));

        // Avatar: a picture picked from the album is uploaded and becomes the user's photo.
        click(account, R.id.RL01);
        // The album option of the avatar dialog must lead to an ACTION_PICK intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        Intent pick = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(app.getCacheDir(), "avatar.png");
        // A PNG written from the embedded bytes into the cache is returned as the picked image's
        // file URI.
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The upload must become the server's profile_photo, and the locally cached user must hold
        // the same path.
        String photo = api(B + "user/detail", token, null).getAsJsonObject("data").get("profile_photo").getAsString();
        assertTrue(photo, photo.startsWith("upload/avatar_"));
        assertEquals(photo, LocalStorage.getLocalUserBean().getProfile_photo());

        // Nickname: saved on the server; the account screen shows it on return.
        click(account, R.id.RL02);
        Intent toNick = next(account, ChangeNickNameActivity.class);
        ChangeNickNameActivity nick = open(ChangeNickNameActivity.class, toNick);
        ((EditText) nick.findViewById(R.id.changeusername_username)).setText("新的昵称");
        click(nick, R.id.changeusername_btn);
        TestSupport.waitFor(nick::isFinishing);
        assertEquals("新的昵称", api(B + "user/detail", token, null).getAsJsonObject("data").get("nick_name").getAsString());
        // Activities built apart are not linked, so the nickname screen's result code is delivered
        // to the account screen by hand.
        shadowOf(account).receiveResult(toNick, shadowOf(nick).getResultCode(), null);
        TestSupport.waitFor(() -> text(account, R.id.nickNameTv).equals("新的昵称"));
    }

    @Test
    public void nickNameRefusedWhenEmptyUnchangedOrLongerThan15() {
        ChangeNickNameActivity nick = open(ChangeNickNameActivity.class, ChangeNickNameActivity.newIntent(app, "小呱"));
        // Three refusals: blank input (spaces alone count as empty), the current name passed to
        // newIntent, and a 16-character name.
        String[][] cases = {{"  ", "修改内容不能为空"}, {"小呱", "修改前的信息与修改后的信息不能相同"},
                {"一二三四五六七八九十一二三四五六", "昵称长度不能超过15字"}};
        for (String[] c : cases) {
            ((EditText) nick.findViewById(R.id.changeusername_username)).setText(c[0]);
            click(nick, R.id.changeusername_btn);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // After each refusal the screen stays open, so the next case reuses it.
            assertFalse(nick.isFinishing());
        }
    }
}
