/*
 * Settings screen for a logged-in member: it shows the avatar, the cache size and the installed
 * version name, and turns each row tap into a sub-screen, an info dialog, a cache wipe, a phone
 * call, a version check or a logout. The logout and version-list requests run on worker threads.
 * Their OkHttp callbacks wrap the raw response string in a Message whose what value picks the
 * parsing branch in the handler, which runs on the main thread and shows the dialogs. An accepted
 * update downloads an APK into the cache directory and checks its package name and signatures
 * against the installed app before handing it to the system installer. A phone call first asks for
 * CALL_PHONE at runtime on Android 6 and later, and when the call activity returns, this screen
 * closes itself.
 */
package com.selmerix.tiptop.member_center.next_level;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selmerix.tiptop.ActivityCollector.ActivityCollector;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Member;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.AboutUsActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.DataCleanManager;
import com.selmerix.tiptop.usermessage.DownloadUtil;
import com.selmerix.tiptop.usermessage.LocalMessages;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Relative API paths, appended to the same base address in the logout request and in
     * versionUpdate.
     */
    private final String LOGOUTAPI = "account/logout";
    private final String VERSION_UPDATE = "app/version/list";
    /**
     * Message what codes; handleMessage switches on them to tell a version-list response from a
     * logout response, so the two values must stay distinct.
     */
    private final int VERSION_WHAT=1;
    private final int LOGOUT_WHAT = 0;
    /**
     * Request code for the personal-info screen; onActivityResult has no case for 0, so that
     * screen's result only reaches the default branch.
     */
    private final int REQUEST_CODE = 0;
    /**
     * Two different codes: 1 matches the CALL_PHONE permission answer in
     * onRequestPermissionsResult, and 2 matches the return from the call activity in
     * onActivityResult, which then finishes this screen.
     */
    private final int CALLPHONE_REQUESTCODE = 1;
    private final int CALLPHONE_REQUEST=2;
    /**
     * Created only when a logout request is actually sent, so the handler checks it for null
     * before dismissing it.
     */
    private ProgressDialog logoutDialog;
    private TextView version;
    private RelativeLayout mine_RV_02;
    private RelativeLayout mine_RV_03;
    private RelativeLayout mine_RV_04;
    private RelativeLayout mine_RV_05;
    private RelativeLayout mine_RV_06;
    private TextView clear;
    private Button minesetting_quit;
    private CircleImageView minesetting_headImg;
    private View view;
    private RelativeLayout onload_service;
    /**
     * Built once in onCreate and reused for every download; versionUpdateToLocal shows it and all
     * download outcomes dismiss it, so onCreate must have run first.
     */
    private Dialog versionDialog;
    private View diaLogView;
    /**
     * The bar lives inside diaLogView, the update dialog's layout, and not in the activity layout.
     */
    private ProgressBar progressBar;
    private ViewGroup.LayoutParams layoutParams;

    LruCache<String, Bitmap> lruCache;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper;
     * worker-thread callbacks post here so that JSON parsing results can touch dialogs and toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGOUT_WHAT:
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responseStr);
                        // Outcomes by code: 403 goes to BasicMessages.LoginError, 0 clears the
                        // stored login, calls ActivityCollector.finishSome and opens the login
                        // screen, and any other code only shows the server's msg text.
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        Toast.makeText(MineSettingActivity.this, message, Toast.LENGTH_SHORT).show();
                        Log.e("123", "handleMessage: " + responseStr);
                        if (403 == code) {
                            BasicMessages.LoginError(MineSettingActivity.this);
                        } else if (code == 0) {
                            LocalMessages.deleteLoginMessage(MineSettingActivity.this);
                            ActivityCollector.finishSome();
                            Intent intent = new Intent(MineSettingActivity.this, LoginByCodeActivity.class);
                            startActivity(intent);
                        }
                        // Dismissed after every response that parsed, whatever its code.
                        if (logoutDialog != null) {
                            logoutDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case VERSION_WHAT:
                    try {
                        String responStr = (String) msg.obj;
                        JSONObject response = new JSONObject(responStr);
                        Log.e("123", "handleMessage: " + responStr);
                        // A 403 is handled as a login problem; any other code is read as a version
                        // list and must carry a data object, or getJSONObject throws and the catch
                        // below swallows it.
                        int code = response.getInt("code");
                        String message = response.getString("msg");
                        if (403 == code) {
                            Toast.makeText(MineSettingActivity.this, message, Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(MineSettingActivity.this);
                        } else {
                            JSONObject data = response.getJSONObject("data");
                            // An empty data object means the server has no version entry, so a
                            // plain information dialog is shown instead of comparing versions.
                            if (data.length() == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MineSettingActivity.this);
                                builder.setCancelable(true);
                                builder.setTitle("版本更新");
                                builder.setMessage("当前没有版本更新信息...");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                            } else {
                                data.getInt("type");
                                String version_number = data.getString("version_number");
                                String update_url = data.getString("update_url");
                                String desc = data.getString("desc");
                                // The text shown in the update dialog: current version, latest
                                // version and the server's description, one per line.
                                String messages = "当前版本：" + BasicMessages.getVersionCode(MineSettingActivity.this) + "\n"
                                        + "最新版本：" + version_number + "\n"
                                        + "更新信息：" + desc;
                                String currentVersion = BasicMessages.getVersionCode(MineSettingActivity.this);
                                Log.e("123", "handleMessage: " + currentVersion + "+++++++++" + version_number);
                                Log.e("123", "handleMessage: " + currentVersion.equals(version_number));
                                // Only exact string equality counts as up to date; for example
                                // "1.2" against "1.2.0" differs and leads to the update dialog.
                                if (currentVersion.equals(version_number)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MineSettingActivity.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("版本更新");
                                    builder.setMessage("当前已是最新版本了...");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    builder.show();
                                } else {
                                    versionUpdateDialog(messages, update_url);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any response message still queued, so a late network reply cannot open dialogs on
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

    /**
     * Asks the user to confirm an update; confirming starts versionUpdateToLocal with the server's
     * address, and cancelling just closes the dialog.
     */
    public void versionUpdateDialog(String messages, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新");
        builder.setCancelable(true);
        builder.setMessage(messages);
        builder.setPositiveButton("确定更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                versionUpdateToLocal(url);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Shows the non-cancelable progress dialog, then downloads on a new thread; success, failure
     * and a failed signature check all dismiss that dialog on the UI thread.
     */
    public void versionUpdateToLocal(final String url) {
        versionDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The name DownloadUtil stores the file under; onDownloadSuccess later resolves it
                // against getCacheDir(), so the install step relies on the download landing in the
                // cache directory.
                final String path = DownloadUtil.getNameFromUrl(url, "tiptop.apk");
                DownloadUtil.get().download(url, path, MineSettingActivity.this, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        MineSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 通过Intent安装APK文件
                                File file = new File(getCacheDir().getPath(), path);
                                // The downloaded file is installed only if isSignedLikeThisApp
                                // accepts it; otherwise the user sees the download-failed toast
                                // and the dialog closes.
                                if (!isSignedLikeThisApp(file)) {
                                    Toast.makeText(MineSettingActivity.this, "下载失败,请重新下载...", Toast.LENGTH_SHORT).show();
                                    versionDialog.dismiss();
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // From Android 7 on a file:// address may not leave the app: the
                                // installer gets a content:// address with read access instead.
                                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                        ? FileProvider.getUriForFile(MineSettingActivity.this, "com.selmerix.tiptop.fileprovider", file)
                                        : Uri.fromFile(file);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                // Lets the installer read the content address handed out by
                                // FileProvider; without it the installer cannot open the APK on
                                // Android 7 and later.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Log.e("123", "run: " + new File(MineSettingActivity.this.getCacheDir().getPath(), "tiptop.apk").getPath());
                                MineSettingActivity.this.startActivity(intent);
                                // This code already runs on the UI thread, so runOnUiThread runs
                                // the dismiss at once, after the installer has been launched.
                                MineSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        versionDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // Passes the listener's progress value straight to the dialog's bar.
                        progressBar.setProgress(progress);

                    }

                    @Override
                    public void onDownloadFailed() {
                        MineSettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MineSettingActivity.this, "下载失败,请重新下载...", Toast.LENGTH_SHORT).show();
                                versionDialog.dismiss();
                            }
                        });

                    }
                });
            }
        }.start();
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, carries at
     * least one signature, and its signature array equals the installed app's array element by
     * element in the same order. A lookup failure for the installed package also yields false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand and kept in a field because BasicMessages.setToolStatusBarColor needs
        // the root view as well as the activity.
        view = LayoutInflater.from(this).inflate(R.layout.activity_minesetting, null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this, view, R.color.white);
        BasicMessages.MIUISetStatusBarLightMode(this, true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(),true);
        //新建Toolbar对象
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        //清空标题
        basicsteup.setTitle("");

        //将出现在toobar上的按钮和文字全权交给Toobar统一管理
        setSupportActionBar(basicsteup);
        // Shows the up arrow; tapping it reaches onOptionsItemSelected as android.R.id.home and
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //自定义Dialog
        versionDialog = new Dialog(this, R.style.dialog);
        diaLogView = LayoutInflater.from(this).inflate(R.layout.item_version_update, null);
        versionDialog.setContentView(diaLogView);
        versionDialog.setCancelable(false);
        // Read only after versionDialog.setContentView, because the view was inflated with no
        // parent and gets layout params only once the dialog adds it.
        layoutParams = diaLogView.getLayoutParams();
        // Stretches the dialog content to the full screen width in pixels.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        diaLogView.setLayoutParams(layoutParams);
        //设置出现的位置为垂直居中
        versionDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        //设置Dialog 从底部弹出效果
        versionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        progressBar = diaLogView.findViewById(R.id.progressBar);
        mine_RV_02 = findViewById(R.id.mine_RV_02);
        mine_RV_03 = findViewById(R.id.mine_RV_03);
        mine_RV_04 = findViewById(R.id.mine_RV_04);
        mine_RV_05 = findViewById(R.id.mine_RV_05);
        mine_RV_06 = findViewById(R.id.mine_RV_06);
        minesetting_quit = findViewById(R.id.minesetting_quit);
        minesetting_headImg = findViewById(R.id.minesetting_headImg);
        onload_service = findViewById(R.id.onload_service);
        clear = findViewById(R.id.clear);
        version = findViewById(R.id.version);
        // Every tappable row and the quit button share this activity as listener, and onClick
        // tells them apart by view id.
        mine_RV_02.setOnClickListener(MineSettingActivity.this);
        mine_RV_03.setOnClickListener(MineSettingActivity.this);
        mine_RV_04.setOnClickListener(MineSettingActivity.this);
        minesetting_quit.setOnClickListener(MineSettingActivity.this);
        mine_RV_05.setOnClickListener(MineSettingActivity.this);
        mine_RV_06.setOnClickListener(MineSettingActivity.this);
        onload_service.setOnClickListener(MineSettingActivity.this);
        // The avatar comes from the member record stored under the saved phone number; its avatar
        // path is appended to the image base address.
        String phone = LocalMessages.getPhone(MineSettingActivity.this);
        Member member = LocalMessages.getMemberMessage(MineSettingActivity.this, phone);
        Glide.with(MineSettingActivity.this).load("https://www.shop.example/" + member.getAvatar()).into(minesetting_headImg);

        // Fills in the cache size and the installed versionName; any exception is logged and
        // leaves the old text in place.
        try {
            DataCleanManager dataCleanManager = new DataCleanManager();
            String number = DataCleanManager.getTotalCacheSize(MineSettingActivity.this);
            clear.setText(number);
            Log.e("123", "onCreate: " + number);
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version.setText(packInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the onCreate refresh of cache size, version name and avatar whenever the user
        // comes back to this screen, for example after editing personal info.
        try {
            DataCleanManager dataCleanManager = new DataCleanManager();
            String number = DataCleanManager.getTotalCacheSize(MineSettingActivity.this);
            clear.setText(number);
            Log.e("123", "onCreate: " + number);
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version.setText(packInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String phone = LocalMessages.getPhone(MineSettingActivity.this);
        Member member = LocalMessages.getMemberMessage(MineSettingActivity.this, phone);
        Glide.with(MineSettingActivity.this).load("https://www.shop.example/" + member.getAvatar()).into(minesetting_headImg);
    }

    /**
     * @param v 响应点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; each case opens a screen, shows a dialog, or starts a request.
        switch (v.getId()) {
            case R.id.mine_RV_02:
                Intent intent = new Intent(MineSettingActivity.this, PersonMessageManagerActivity.class);
                // Started for a result with code 0, although no result handling exists for that
                // code.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.mine_RV_03:
                Intent intent1 = new Intent(MineSettingActivity.this, AboutUsActivity.class);
                startActivity(intent1);
                break;
            // Shows contact details only; the button just closes the dialog.
            case R.id.onload_service: { //qq账号
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle("请打开QQ或微信联系我们：");
                builder2.setMessage("QQ:10000000");
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder2.show();
                break;
            }
            // Confirming this dialog goes to callPhone, which checks the call permission before
            // dialing.
            case R.id.mine_RV_04: //客服
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MineSettingActivity.this);
                builder1.setTitle("联系客服");
                builder1.setMessage("0791-55550100");
                builder1.setCancelable(true);
                builder1.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            callPhone();
                    }
                });
                builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder1.show();
                break;
            case R.id.mine_RV_05: { //清空缓存
                AlertDialog.Builder builder2 = new AlertDialog.Builder(MineSettingActivity.this);
                builder2.setTitle("清空缓存");
                builder2.setMessage("确定清空缓存吗？");
                builder2.setCancelable(true);
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the cache, then measures it again so the label shows the size
                        // left after clearing.
                        try {
                            DataCleanManager dataCleanManager = new DataCleanManager();
                            DataCleanManager.clearAllCache(MineSettingActivity.this);
                            dataCleanManager = new DataCleanManager();
                            String number = DataCleanManager.getTotalCacheSize(MineSettingActivity.this);
                            clear.setText(number);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder2.show();
                break;
            }
            case R.id.mine_RV_06: //版本更新
                // The version check is sent with the stored authorization value.
                String authorization = LocalMessages.getAuthorization(MineSettingActivity.this);
                versionUpdate(authorization);
                break;
            case R.id.minesetting_quit:
                AlertDialog.Builder builder = new AlertDialog.Builder(MineSettingActivity.this);
                builder.setTitle("退出登录");
                builder.setMessage("确定退出登录吗？");
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Three paths: no stored authorization only opens the login screen, no
                        // network clears the local login and opens the login screen without asking
                        // the server, and otherwise the server logout runs and the handler
                        // finishes the flow.
                        final String authorization = LocalMessages.getAuthorization(MineSettingActivity.this);
                        if (authorization != null) {
                            //在这里判断有没有网络
                            boolean flag = BasicMessages.getNetWorkStatus(MineSettingActivity.this);
                            if (flag) {
                                // Shown before the request thread starts; the LOGOUT_WHAT case in
                                // the handler dismisses it.
                                logoutDialog = BasicMessages.getProgressDialog(MineSettingActivity.this, null, "注销中...");
                                logoutDialog.show();
                                //开启一个网络请求线程
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            //父类Json
                                            String realPath = "https://www.shop.example/api/tiptop/v1/" + LOGOUTAPI;
                                            JSONObject request = new JSONObject();
                                            // The request body is {"opr":"add","data":{}}. The
                                            // result is handled in the LOGOUT_WHAT case, which
                                            // also dismisses logoutDialog.
                                            JSONObject sonJSON = new JSONObject();
                                            request.put("opr", "add");
                                            request.put("data", sonJSON);
                                            BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {

                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    // Read on OkHttp's callback thread and passed on as
                                                    // a String, because JSON handling and UI work happen
                                                    // in the handler.
                                                    String responseStr = response.body().string();
                                                    Message msg = new Message();
                                                    msg.what = LOGOUT_WHAT;
                                                    msg.obj = responseStr;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                //退出到登录
                                LocalMessages.deleteLoginMessage(MineSettingActivity.this);
                                Intent intent = new Intent(MineSettingActivity.this, LoginByCodeActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(MineSettingActivity.this, LoginByCodeActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * Sends {"platform":0} to the version-list endpoint, but only when
     * BasicMessages.toRequestBackGround returns true; otherwise the tap does nothing here.
     */
    public void versionUpdate(final String authorization) {
        boolean flag = BasicMessages.toRequestBackGround(MineSettingActivity.this);
        if (flag) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String realPath = "https://www.shop.example/api/tiptop/v1/" + VERSION_UPDATE;
                        JSONObject request = new JSONObject();
                        request.put("platform", 0);
                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp failure callbacks arrive off the main thread, so the
                                // toast is posted to the UI thread.
                                MineSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MineSettingActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Passed to the handler as VERSION_WHAT, where the version
                                // comparison and dialogs happen.
                                String responseStr = response.body().string();
                                Message msg = new Message();
                                msg.what = VERSION_WHAT;
                                msg.obj = responseStr;
                                handler.sendMessage(msg);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    /**
     * On Android 6 and later, dials only if CALL_PHONE is already granted; otherwise it asks for
     * the permission, and ring runs later from onRequestPermissionsResult. Older versions dial
     * directly.
     */
    public void callPhone(){
        //判读SDk版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permi_call = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (permi_call != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MineSettingActivity.this, new String[]{
                        Manifest.permission.CALL_PHONE}, CALLPHONE_REQUESTCODE);
            } else {
                ring();
            }
        } else {
            ring();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CALLPHONE_REQUESTCODE:
                // An empty grantResults array means the request was interrupted, so it is treated
                // the same as a refusal.
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    ring();
                } else {
                    Toast.makeText(this, "请确认拨打权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }


    }
    /**
     * ACTION_CALL dials the fixed support number at once, with no dialer confirmation, which is
     * why CALL_PHONE must be granted first; it is started with request code 2 so its return
     * finishes this screen.
     */
    public void ring(){
        Intent intent = new Intent();
        // 为Intent设置Action、Data属性
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:079155550100"));
        // 启动Activity
        startActivityForResult(intent, CALLPHONE_REQUEST);

    }

    /**
     * @param item 设置返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item closes the screen and reports the event as handled; every other item
        // goes to the superclass.
        boolean back = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                back = true;
                break;
            default:
                back = super.onOptionsItemSelected(item);
        }
        return back;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the call activity (code 2) is acted on: it closes this settings
        // screen. All other request codes are ignored.
        switch (requestCode) {
            case CALLPHONE_REQUEST:
                Log.e("123", "onActivityResult: "+"123456" );
                finish();
                break;
            default:
        }
    }

}
