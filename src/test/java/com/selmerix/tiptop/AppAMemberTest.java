/*
 * Exercises App A's member centre end to end under Robolectric against the stub server. Each test
 * logs a seed member in by calling the server's SMS endpoints directly, stores the token as the
 * app would, opens the home screen on tab index 3, and clicks through screens while checking both
 * the views and the server's stored data through direct OkHttp requests. Tokens are cached in a
 * static map across tests because the server sends each phone one code a minute. Helpers wrap
 * Robolectric's shadows: next, started and open take and launch queued intents, answer presses a
 * dialog's positive button, and idle lets pending replies land. To make the server unreachable the
 * tests change the system property tiptop.server, and a finally block always points it back at the
 * stub server.
 */
package com.selmerix.tiptop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.member_center.MineFragment;
import com.selmerix.tiptop.member_center.next_level.*;
import com.selmerix.tiptop.member_center.next_level.lower_level.*;
import com.selmerix.tiptop.usermessage.LocalMessages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import okhttp3.*;
import stubserver.StubServer;

import static com.selmerix.tiptop.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App A's member centre from the home screen's tab "我的", against the stub server; on a tall phone lists show all rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class AppAMemberTest {
    /** Seed members: one shown (with addresses and invoices), one whose profile is edited, one who logs out. */
    private static final String SHOWN = "13800000081", EDITED = "13800000082", LEAVING = "13800000083";
    /** The server sends a phone one SMS code a minute, so each member logs in once per run. */
    private static final Map<String, String> TOKENS = new HashMap<>();
    /**
     * One client shared by every direct call to the stub server.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Body for the search operation: page 1 with up to 50 rows, used for info, addresses and
     * invoices alike.
     */
    private static final String SEARCH = "{\"opr\":\"search\",\"data\":{\"page\":1,\"limit\":50}}";
    /**
     * A small PNG used as the album avatar; the bytes the server later serves are compared with
     * it.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Checks the tab's figures, icons and avatar for the shown member, then the help bubble,
     * messages and customer service.
     */
    @Test
    public void tabShowsTheMemberAndOpensItsScreens() throws Exception {
        BottomNavigationBarActivity home = mineTab(SHOWN);
        View tab = tab(home);
        // Waits until the tab's asynchronous member load has filled in the name.
        waitFor(() -> "六六菜园".equals(text(tab, R.id.mine_name)));
        assertEquals(Arrays.asList("90", "18", "66"), Arrays.asList(text(tab, R.id.mine_daysOfGrowVegetables),
                text(tab, R.id.mine_myIntegral), text(tab, R.id.mine_discount)));
        // The sex icon is checked by the resource the drawable was created from.
        assertEquals(R.mipmap.img_nvxing, shadowOf(((ImageView) tab.findViewById(R.id.sex_img)).getDrawable()).getCreatedFromResId());
        // The avatar is loaded through Glide; the request's model ends in the server's static
        // avatar path.
        assertTrue(glideModel(tab.findViewById(R.id.mine_head_real)).endsWith("/static/avatar/member81.png"));
        assertTrue(tab.findViewById(R.id.mine_name).isShown());   // App A's group only, not App B's
        assertFalse(tab.findViewById(R.id.shopMemberLL).isShown());

        click(tab, R.id.guaguadou_help);   // the bean help bubble, black
        // The help bubble is added as its own window, so it is found among the window manager's
        // views, taking the last one added.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        View title = withText(windows.get(windows.size() - 1), "呱呱豆说明");
        // The bubble colour is read from the GradientDrawable behind the title's parent.
        GradientDrawable bubble = (GradientDrawable) ((View) title.getParent()).getBackground();
        assertEquals(app.getColor(R.color.black), bubble.getColor().getDefaultColor());

        click(tab, R.id.mine_message);
        started(home, TipTopMessageActivity.class);
        click(tab, R.id.mine_ll_07);
        // The customer service screen must show both the QQ number and the phone number shown in
        // settings.
        List<String> shown = TestSupport.texts(open(next(home), CustomerServiceActivity.class).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("10000000") && shown.contains("0791-55550100"));
    }

    /**
     * Covers a reply that arrives while the tab is hidden, and a failing refresh after the tab is
     * removed.
     */
    @Test
    public void tabRefreshesAfterAReplyDroppedByHidingAndOutlivesAFailedRefresh() throws Exception {
        BottomNavigationBarActivity home = mineTab(SHOWN);
        View tab = tab(home);
        waitFor(() -> "六六菜园".equals(text(tab, R.id.mine_name)));
        FragmentManager fm = home.getSupportFragmentManager();
        // The MineFragment instance among the home screen's fragments, needed for hide, show and
        // the reflective read.
        Fragment mine = fm.getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get();
        // A private field read by reflection; it is polled until non-null as the sign that the
        // refresh began.
        Field loop = MineFragment.class.getDeclaredField("getUserLocalMessageLooper");
        loop.setAccessible(true);
        // Hidden once a refresh's reply is queued but not yet handled: shown again, the tab refreshes.
        fm.beginTransaction().hide(mine).commitNow();
        fm.beginTransaction().show(mine).commitNow();
        // Up to 500 polls of 20 ms each, then 300 ms more, so the reply is queued before the tab
        // hides.
        for (int i = 0; i < 500 && loop.get(mine) == null; i++) Thread.sleep(20);
        Thread.sleep(300);
        // Hidden while the reply is pending, and the name is then cleared, so the next wait can
        // only pass through a fresh load.
        fm.beginTransaction().hide(mine).commitNow();
        ((TextView) tab.findViewById(R.id.mine_name)).setText("");
        fm.beginTransaction().show(mine).commitNow();
        waitFor(() -> "六六菜园".equals(text(tab, R.id.mine_name)));

        // A refresh that fails after the tab has left the screen.
        fm.beginTransaction().hide(mine).commitNow();
        // An address with no stub server behind it, so the refresh started by the next show fails.
        System.setProperty("tiptop.server", "http://127.0.0.1:1");
        try {
            fm.beginTransaction().show(mine).commitNow();
            // The fragment is removed before the failure arrives; the late failure is handled
            // after it has left the activity.
            fm.beginTransaction().remove(mine).commitNow();
            Thread.sleep(1000);
            idle();
        } finally {
            System.setProperty("tiptop.server", server.baseUrl());
        }
        // The fragment stays detached and handling the failure threw nothing.
        assertNull(mine.getActivity());
    }

    @Test
    public void settingsClearTheCacheUpdateAndShowContactsAndAbout() throws Exception {
        MineSettingActivity set = settings(SHOWN);
        File junk = new File(app.getCacheDir(), "junk.bin");
        // 4096 bytes in the cache dir, so clearing has something to remove; the size label then
        // reads 0B.
        Files.write(junk.toPath(), new byte[4096]);
        click(set, R.id.mine_RV_05);
        answer();
        assertEquals("0B", text(set, R.id.clear));
        assertFalse(junk.exists());

        // The package manager is made to see the downloaded file as this package signed with the
        // installed key.
        File apk = signedPackage(true);   // this app, signed alike: the installer is asked
        offerUpdate(set);
        waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        Intent install = next(set);
        // The installer intent must carry the FileProvider content URI of the APK, its package
        // MIME type and a read grant.
        assertEquals(Intent.ACTION_VIEW + " content://com.selmerix.tiptop.fileprovider/update/" + apk.getName()
                + " application/vnd.android.package-archive", install.getAction() + " " + install.getData() + " " + install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(set, R.id.onload_service);
        assertEquals("QQ:10000000", message(ShadowDialog.getLatestDialog()));
        // Granted first, so confirming the phone dialog starts a direct call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(set, R.id.mine_RV_04);
        assertEquals("0791-55550100", message(ShadowDialog.getLatestDialog()));
        answer();
        Intent call = next(set);
        // The dash of the shown number is dropped in the tel: URI.
        assertEquals(Intent.ACTION_CALL + " tel:079155550100", call.getAction() + " " + call.getDataString());

        click(set, R.id.mine_RV_03);
        String page = shadowOf((WebView) view(open(next(set), AboutUsActivity.class), R.id.notice_WebView)).getLastLoadedUrl();
        // The about page URL is built from the server setting and the app version.
        assertEquals(server.baseUrl() + "/about?version=1.0", page);   // from the server of the setting
    }

    @Test
    public void updateSignedByAnotherKeyIsNotInstalled() throws Exception {
        MineSettingActivity set = settings(SHOWN);
        // The downloaded package carries a signature other than the installed one.
        signedPackage(false);
        offerUpdate(set);
        waitFor(() -> "下载失败,请重新下载...".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity takes the queued intent; none means no installer was started.
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void logOutDropsTheTokenAndOpensLogin() throws Exception {
        MineSettingActivity set = settings(LEAVING);
        click(set, R.id.minesetting_quit);
        answer();
        waitFor(() -> "已退出登录".equals(ShadowToast.getTextOfLatestToast()));
        started(set, LoginByCodeActivity.class);
        assertTrue(set.isFinishing());
        assertFalse(new File(app.getFilesDir(), "Login.xml").exists());
        // The server now answers the old token with code 403, so logout ended the session on the
        // server too.
        assertEquals(403, ask(LEAVING, "account/info", SEARCH).getInt("code"));

        // With no login, the home screen gives way to the login screen.
        BottomNavigationBarActivity home = Robolectric.buildActivity(BottomNavigationBarActivity.class).setup().get();
        // With Login.xml gone, the home screen starts login and finishes itself.
        started(home, LoginByCodeActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void profileChangesReachTheServerAndTheScreen() throws Exception {
        BottomNavigationBarActivity home = mineTab(EDITED);
        View tab = tab(home);
        waitFor(() -> "资料小八".equals(text(tab, R.id.mine_name)));
        click(tab, R.id.mine_head);
        Intent opened = next(home);
        // The controller is kept so edit() can send the profile screen through back() after each
        // change.
        ActivityController<PersonMessageManagerActivity> pc = Robolectric.buildActivity(PersonMessageManagerActivity.class, opened).setup();
        PersonMessageManagerActivity p = pc.get();
        View image = p.findViewById(R.id.personmessagemanager_image);

        // Choosing the album sends ACTION_PICK; the result is fed back as a file Uri of the PNG.
        Intent pick = avatarFrom(p, R.id.photo_album);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(app.getCacheDir(), "me.png");
        Files.write(png.toPath(), PNG);
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload shows once the image's Glide request names a path under the server's upload
        // folder.
        waitFor(() -> glideModel(image).contains("/static/upload/avatar_82_"));
        String avatar = info(EDITED).getString("avatar");
        assertTrue(glideModel(image).endsWith("/" + avatar));
        // The stored avatar is fetched from the server and must match the uploaded bytes exactly.
        try (Response r = HTTP.newCall(new Request.Builder().url(server.baseUrl() + "/" + avatar).build()).execute()) {
            assertArrayEquals(PNG, r.body().bytes());
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent shot = avatarFrom(p, R.id.takephoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera result carries a 4x4 bitmap in the "data" extra, as ACTION_IMAGE_CAPTURE
        // returns a thumbnail.
        shadowOf(p).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // The second upload must give a new avatar path that the server also stores.
        waitFor(() -> !glideModel(image).endsWith("/" + avatar) && glideModel(image).endsWith("/" + info(EDITED).getString("avatar")));

        edit(pc, R.id.personmessagemanager_RL_02, "八号菜园");
        edit(pc, R.id.personmessagemanager_RL_03, "赵小八");
        edit(pc, R.id.personmessagemanager_RL_04, "19900000082");
        click(p, R.id.personmessagemanager_RL_05);
        // Chooses the girl option in the sex dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
        waitFor(() -> "女".equals(text(p, R.id.personmessagemanager_sex)));
        click(p, R.id.personmessagemanager_RL_06);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 0 is January, shown as 2000年1月5日.
        date.updateDate(2000, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2000年1月5日".equals(text(p, R.id.personmessagemanager_birthday)));

        assertEquals(Arrays.asList("八号菜园", "赵小八", "19900000082"), Arrays.asList(text(p, R.id.personmessagemanager_user_name),
                text(p, R.id.personmessagemanager_real_name), text(p, R.id.personmessagemanager_call)));
        // The server stores sex as 1 after the girl choice.
        assertEquals("八号菜园 赵小八 19900000082 1 2000年1月5日", fields(info(EDITED), "nick_name", "name", "tel", "sex", "birthday"));
        // A cancel result to home stands for pressing back; the tab then loads the new nickname.
        shadowOf(home).receiveResult(opened, Activity.RESULT_CANCELED, null);   // back on the tab
        waitFor(() -> "八号菜园".equals(text(tab, R.id.mine_name)));
    }

    @Test
    public void profileEditsAreRefusedWithTheCodesMessages() throws Exception {
        BottomNavigationBarActivity home = mineTab(EDITED);
        click(tab(home), R.id.mine_head);
        PersonMessageManagerActivity p = open(next(home), PersonMessageManagerActivity.class);
        String nick = text(p, R.id.personmessagemanager_user_name);
        // Each refusal keeps the edit screen open and toasts the reason; a single space counts as
        // empty.
        assertEquals("修改内容不能为空", refused(p, R.id.personmessagemanager_RL_02, " "));
        assertEquals("修改前的信息与修改后的信息不能相同", refused(p, R.id.personmessagemanager_RL_02, nick));
        // Sixteen characters, one over the limit of 15.
        assertEquals("用户名不能长于15个字", refused(p, R.id.personmessagemanager_RL_02, "一二三四五六七八九十一二三四五六"));
        // Thirteen characters, one over the limit of 12.
        assertEquals("真实姓名不能长于12个字", refused(p, R.id.personmessagemanager_RL_03, "一二三四五六七八九十一二三"));
        assertEquals("联系方式格式不正确", refused(p, R.id.personmessagemanager_RL_04, "12800000082"));
        // None of the refused edits reached the server.
        assertEquals(nick, info(EDITED).getString("nick_name"));
    }

    @Test
    public void addressesAddEditAndDelete() throws Exception {
        ReceiveAddressActivity list = addresses();
        View rows = list.findViewById(R.id.receiveaddress_RV);
        // Waits for both seed addresses before reading the default label on the first.
        waitFor(() -> row(rows, "八一大道100号金融大厦5楼") != null && row(rows, "红谷中大道998号绿地中心A座") != null);
        assertEquals("默认地址", text(row(rows, "八一大道100号金融大厦5楼"), R.id.receiveaddress_TV));

        click(list, R.id.receiveaddress_btn);
        Intent adding = next(list);
        ChangeAndAddReceipt add = open(adding, ChangeAndAddReceipt.class);
        // Name, phone and detail of the new address.
        fill(add, R.id.changeAddReceipt_name, "孙七", R.id.changeAddReceipt_phone, "16600000087", R.id.changeAddReceipt_address, "青山路8号2栋");
        click(add, R.id.change_LL02);
        click(add, R.id.changeAddReceipt_RL04);
        // The region wheels start on the preset province and city; in the third wheel, rows 0 to 2
        // are blank and the district is the 6th real row, so its position is 3 + 5 = 8.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Preset 江西省 南昌市; 红谷滩区 is the district wheel's 6th, after its 3 blank rows.
        all(picker, ListView.class).get(2).performItemClick(null, 8, 8);
        withText(picker, "确定").performClick();
        assertEquals("江西省-南昌市-红谷滩区", text(add, R.id.changeAddReceipt_area));
        // The list started the form for a result; save hands that result back through the shadow.
        save(list, adding, add);
        waitFor(() -> row(rows, "青山路8号2栋") != null);
        JSONObject added = address("青山路8号2栋");
        // The click on change_LL02 is what leaves the tag as 公司.
        assertEquals("江西省 南昌市 红谷滩区 公司 孙七 16600000087", fields(added, "province", "city", "area", "tag", "addressee", "tel"));

        // Edited without picking the region again: the server keeps the stored region.
        click(row(rows, "青山路8号2栋"), R.id.receiverAddress_adapter_RL01);
        // Clicking the row opens the same form in edit mode, titled 修改收货地址.
        Intent changing = next(list);
        ChangeAndAddReceipt change = open(changing, ChangeAndAddReceipt.class);
        assertEquals("修改收货地址", text(change, R.id.mine_member_center));
        fill(change, R.id.changeAddReceipt_address, "青山路9号3栋");
        save(list, changing, change);
        waitFor(() -> row(rows, "青山路9号3栋") != null && row(rows, "青山路8号2栋") == null);
        JSONObject changed = address("青山路9号3栋");
        // The same id means the row was updated, not added; city, area and tag are unchanged.
        assertEquals(fields(added, "id", "city", "area", "tag"), fields(changed, "id", "city", "area", "tag"));

        click(row(rows, "青山路9号3栋"), R.id.receiveaddress_RL02);
        answer();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row(rows, "八一大道100号金融大厦5楼") != null);
        assertNull(row(rows, "青山路9号3栋"));
        // Back to the two seed addresses.
        assertEquals(2, ask(SHOWN, "account/address/operation", SEARCH).getJSONArray("data").length());
    }

    @Test
    public void invoiceTitlesAddOpenEditAndDelete() throws Exception {
        BottomNavigationBarActivity home = mineTab(SHOWN);
        click(tab(home), R.id.mine_ll_05);
        // The controller is kept so back() can resume the list and make it reload.
        ActivityController<MyBillActivity> bc = Robolectric.buildActivity(MyBillActivity.class, next(home)).setup();
        MyBillActivity bills = bc.get();
        View rows = bills.findViewById(R.id.mybill_RV);
        waitFor(() -> row(rows, "李六") != null && row(rows, "南昌六六科技有限公司") != null);

        AddBillRiseActivity company = newTitle(bills);
        fill(company, R.id.companyrise_riseName, "八号合作社", R.id.companyrise_taxNumber, "91360100MA35T6NEW8",
                R.id.companyrise_companyPhone, "0791-55558888", R.id.companyrise_mailAddress, "长堎大道8号");
        click(company, R.id.companyrise_button);
        waitFor(company::isFinishing);
        // RESULT_FIRST_USER marks a saved title, as opposed to a cancel.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(company).getResultCode());   // not a cancel's
        AddBillRiseActivity person = newTitle(bills);
        // Switches the form to a personal title.
        click(person, R.id.addbillrise_person_rb);
        fill(person, R.id.personrise_riseName, "孙七", R.id.personrise_personPhone, "13700000087",
                R.id.personrise_mailAddress, "青山路8号", R.id.personrise_email, "sunqi@mail.example");
        click(person, R.id.personrise_button);
        waitFor(person::isFinishing);
        // Resuming the list makes it load the new titles.
        back(bc);
        waitFor(() -> row(rows, "八号合作社") != null && row(rows, "孙七") != null);
        assertTrue(TestSupport.texts(row(rows, "八号合作社")).contains("91360100MA35T6NEW8"));

        click(row(rows, "八号合作社"), R.id.companyadapter_company);
        BillDetailsActivity detail = open(next(bills), BillDetailsActivity.class);
        assertEquals("91360100MA35T6NEW8", text(detail, R.id.company_tex));
        fill(detail, R.id.billdetails_name, "八号合作社二部");
        click(detail, R.id.billdetails_save);
        waitFor(detail::isFinishing);
        back(bc);
        waitFor(() -> row(rows, "八号合作社二部") != null);

        click(row(rows, "八号合作社二部"), R.id.companyadapter_company);
        BillDetailsActivity doomed = open(next(bills), BillDetailsActivity.class);
        click(doomed, R.id.billdetails_delete);
        answer();
        waitFor(doomed::isFinishing);
        back(bc);
        waitFor(() -> row(rows, "孙七") != null && row(rows, "八号合作社二部") == null);
        JSONArray left = ask(SHOWN, "invoice/operation", SEARCH).getJSONArray("data");
        // The two seed titles plus the person title just added make 3.
        assertEquals(3, left.length());
        // The first row returned by the server is the person title just added.
        assertEquals("sunqi@mail.example", left.getJSONObject(0).getString("email"));

        // Refreshes that get no reply, with no network or no server, still end the spinner.
        SwipeRefreshLayout swipe = all(rows, SwipeRefreshLayout.class).get(0);
        // The current network info is kept so it can be restored after the offline case.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // No active network: the refresh must stop at once without a reply.
        shadowOf(cm).setActiveNetworkInfo(null);
        refresh(swipe);
        assertFalse(swipe.isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(on);
        // An address with no server behind it: the refresh fails with a toast and the spinner
        // stops.
        System.setProperty("tiptop.server", "http://127.0.0.1:1");
        try {
            refresh(swipe);
            waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("tiptop.server", server.baseUrl());
        }
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void accountSafetyOpensTheCodeScreenForPhoneAndPassword() throws Exception {
        BottomNavigationBarActivity home = mineTab(SHOWN);
        click(tab(home), R.id.mine_ll_03);
        AccountSafeActivity safe = open(next(home), AccountSafeActivity.class);
        assertEquals(SHOWN, text(safe, R.id.accountsafe_phone));
        for (String type : new String[]{"changePhone", "changePassword"}) {
            // Each row opens the code screen with its change type and the member's phone.
            safe.findViewById(type.equals("changePhone") ? R.id.accountsafe_RL01 : R.id.accountsafe_RL02).performClick();
            Intent code = started(safe, InputCodeActivity.class);
            assertEquals(type + " " + SHOWN, code.getStringExtra("changeType") + " " + code.getStringExtra("phone"));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in as the SMS-code login screen does (account/sms, then account/sms/login) and stores what it stores. */
    private void login(String phone) throws Exception {
        // Only the first login for a phone in a run calls the server; later calls reuse the cached
        // token.
        if (!TOKENS.containsKey(phone)) {
            // Asks for a code and closes the unused response.
            post("account/sms", null, "{\"opr\":\"add\",\"data\":{\"account\":\"" + phone + "\"}}").close();
            try (Response r = post("account/sms/login", null, "{\"opr\":\"add\",\"data\":{\"account\":\"" + phone
                    + "\",\"code\":\"" + server.lastSmsCode(phone) + "\"}}")) {
                // The token comes back in the response's authorization header.
                TOKENS.put(phone, r.header("authorization"));
            }
        }
        // Writes what the app's own login writes, so screens built afterwards start logged in.
        LocalMessages.saveAuthorization(app, TOKENS.get(phone), phone);
    }

    /**
     * A null token sends no authorization header, as with the code request.
     */
    private Response post(String path, String token, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(server.baseUrl() + "/api/tiptop/v1/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) b.header("authorization", token);
        return HTTP.newCall(b.build()).execute();
    }

    /**
     * Uses the cached token, so the phone must have logged in earlier in the run.
     */
    private JSONObject ask(String phone, String path, String json) throws Exception {
        try (Response r = post(path, TOKENS.get(phone), json)) {
            return new JSONObject(r.body().string());
        }
    }

    private JSONObject info(String phone) throws Exception {
        return ask(phone, "account/info", SEARCH).getJSONObject("data");
    }

    /**
     * Joins the values with single spaces; keys a and b with values 1 and 2 give "1 2". getString
     * throws if a key is missing.
     */
    private static String fields(JSONObject o, String... keys) throws Exception {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(b.length() > 0 ? " " : "").append(o.getString(k));
        return b.toString();
    }

    /**
     * Searches the shown member's addresses for an exact detail text and fails the test if none
     * matches.
     */
    private JSONObject address(String detail) throws Exception {
        JSONArray all = ask(SHOWN, "account/address/operation", SEARCH).getJSONArray("data");
        for (int i = 0; i < all.length(); i++) if (detail.equals(all.getJSONObject(i).getString("detail"))) return all.getJSONObject(i);
        throw new AssertionError("no address " + detail);
    }

    private BottomNavigationBarActivity mineTab(String phone) throws Exception {
        login(phone);
        BottomNavigationBarActivity home = Robolectric.buildActivity(BottomNavigationBarActivity.class).setup().get();
        // Tab index 3 is the "我的" tab; idle lets its first load start.
        home.bottom_navigation_bar_bottomnavigationbar.selectTab(3);
        idle();
        return home;
    }

    private ReceiveAddressActivity addresses() throws Exception {
        BottomNavigationBarActivity home = mineTab(SHOWN);
        click(tab(home), R.id.mine_ll_04);
        return open(next(home), ReceiveAddressActivity.class);
    }

    /** Settings, once the tab has stored the member and the home screen has offered its own update. */
    private MineSettingActivity settings(String phone) throws Exception {
        BottomNavigationBarActivity home = mineTab(phone);
        // Waits for both the tab's stored member and the home screen's own version dialog, so that
        // dialog is older than any opened later.
        waitFor(() -> LocalMessages.getMemberMessage(app, phone) != null && message(ShadowDialog.getLatestDialog()).contains("最新版本"));
        click(tab(home), R.id.mine_setting);
        return open(next(home), MineSettingActivity.class);
    }

    /** Checks the version; the server offers 1.1.0, which is accepted and downloaded. */
    private static void offerUpdate(MineSettingActivity set) throws Exception {
        // The latest dialog before the click, so a new one is noticed by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        click(set, R.id.mine_RV_06);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("最新版本：1.1.0"));
        answer();
    }

    /** What the platform reads from the downloaded update: this app's package, signed with the app's key or another. */
    private File signedPackage(boolean sameKey) {
        PackageManager pm = app.getPackageManager();
        // Used for the installed package and, when sameKey, for the archive too; otherwise the
        // archive gets a different value.
        Signature key = new Signature("3082012201");
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{sameKey ? key : new Signature("3082013302")};
        // The archive info is keyed to this path; its file name also appears in the installer URI
        // checked in the settings test.
        File apk = new File(app.getCacheDir(), "tiptop-1.1.0.apk");
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        return apk;
    }

    private static Intent avatarFrom(PersonMessageManagerActivity p, int choice) throws Exception {
        // Opens the avatar dialog, taps album or camera, and returns the intent that launched.
        click(p, R.id.personmessagemanager_RL_01);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return next(p);
    }

    private static void edit(ActivityController<PersonMessageManagerActivity> pc, int row, String value) throws Exception {
        ChangeUserNameActivity change = changeName(pc.get(), row, value);
        // Waits for the change screen to finish, then resumes the profile screen.
        waitFor(change::isFinishing);
        back(pc);
    }

    private static String refused(PersonMessageManagerActivity p, int row, String value) throws Exception {
        // A refused edit leaves the screen open; the reason is the latest toast.
        assertFalse(changeName(p, row, value).isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static ChangeUserNameActivity changeName(PersonMessageManagerActivity p, int row, String value) throws Exception {
        click(p, row);
        ChangeUserNameActivity change = open(next(p), ChangeUserNameActivity.class);
        fill(change, R.id.changeusername_username, value);
        click(change, R.id.changeusername_btn);
        // Lets the server's reply to the save land before the caller checks the screen.
        idle();
        return change;
    }

    private static AddBillRiseActivity newTitle(MyBillActivity bills) throws Exception {
        click(bills, R.id.mybill_Btn);
        return open(next(bills), AddBillRiseActivity.class);
    }

    /** Saves an address form opened for a result and hands the result back to the list. */
    private static void save(Activity list, Intent started, Activity form) throws Exception {
        click(form, R.id.changeAddReceipt_btn);
        waitFor(form::isFinishing);
        // The form's result code and intent are passed to the list by hand through its shadow.
        shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Pulls the list down as far as its refresh: the spinner turns and the screen's listener runs. */
    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is SwipeRefreshLayout's private listener; calling it after setRefreshing(true)
        // stands for a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
    }

    private static void back(ActivityController<?> c) throws Exception {
        // Pause through resume replays leaving the screen and coming back to it.
        c.pause().stop().restart().start().resume();
        idle();
    }

    /** The view of the tab "我的" (other tabs reuse some of its view ids). */
    private static View tab(BottomNavigationBarActivity home) {
        // Other tabs reuse some view ids, so lookups start from this fragment's view.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof MineFragment) return f.getView();
        throw new AssertionError("no MineFragment");
    }

    private static Intent next(Activity from) {
        // Takes the intent from the queue, so each call returns the next started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    private static Intent started(Activity from, Class<?> type) {
        return is(next(from), type);
    }

    private static Intent is(Intent intent, Class<?> type) {
        // Compares class names, so the intent must name its component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) throws Exception {
        // setup runs create, start and resume; idle then lets the first load land.
        T screen = Robolectric.buildActivity(type, is(intent, type)).setup().get();
        idle();
        return screen;
    }

    /** A view of a screen (an Activity or a view tree). */
    private static View view(Object screen, int id) {
        // Screens may be activities or view trees, such as the tab's view or a list row.
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
    }

    private static void click(Object screen, int id) {
        view(screen, id).performClick();
    }

    private static void answer() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String message(Dialog d) {
        // Gives an empty string when there is no dialog or message view, so callers can always
        // call contains on the result.
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /** Types into the fields: id, text, id, text... */
    private static void fill(Activity a, Object... idsAndTexts) {
        // Reads pairs of id then text; an odd count throws on the last id.
        for (int i = 0; i < idsAndTexts.length; i += 2) ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    private static String text(Object screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** The row of the list under root that shows this text; null if none. */
    private static View row(View root, String text) {
        // Looks only in the first RecyclerView under root and only at rows it has attached, hence
        // the tall screen.
        RecyclerView list = all(root, RecyclerView.class).get(0);
        for (int i = 0; i < list.getChildCount(); i++) if (TestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    private static View withText(View root, String text) {
        // contentEquals compares against CharSequence text, which may be spanned.
        for (TextView t : all(root, TextView.class)) if (text.contentEquals(t.getText())) return t;
        throw new AssertionError("no view shows " + text);
    }

    private static <T> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        // Depth first with the root first; callers rely on this order for get(0) and get(2).
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** The address Glide was last asked to show in this view (its request's model). */
    private static String glideModel(View view) throws Exception {
        // Glide keeps its request in the view's tag; the request's private field model holds what
        // it loads.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(request));
    }

    private static void idle() throws Exception {
        // An already true condition, used after clicks so waitFor runs once before the caller
        // reads the screen.
        waitFor(() -> true);
    }
}
