/*
 * Hosts the logged-in main screen: a four-tab bottom bar whose taps swap four fragments in one
 * container by hiding all of them and showing one, plus a version check at startup. onCreate
 * finishes at once if no stored authorization exists. Otherwise it builds a progress dialog, posts
 * the version request on a background thread, and sets up the tabs and the first fragment. The
 * server reply reaches handler on the main thread, which picks a forced or optional update dialog.
 * Confirming either dialog starts versionUpdateToLocal, which downloads the package and hands it
 * to the system installer.
 */
package com.selmerix.tiptop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.selmerix.tiptop.ActivityCollector.ActivityCollector;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.foot_libruary.FootLibruaryFragment;
import com.selmerix.tiptop.member_center.MineFragment;
import com.selmerix.tiptop.special_topic.SpecialTopicFragment;
import com.selmerix.tiptop.tiptop_world.HomePageFragment;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.DownloadUtil;
import com.selmerix.tiptop.usermessage.LocalMessages;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own tab listener in onCreate, so tab taps arrive at onTabSelected.
 */
public class BottomNavigationBarActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * Assigned only in onCreate's logged-in branch, so it stays null when the activity finishes
     * early for lack of a credential.
     */
    public BottomNavigationBar bottom_navigation_bar_bottomnavigationbar;

    /**
     * Created hidden in onCreate and attached to the matching tab items there.
     */
    private TextBadgeItem badgeHomePage,badgeSpecialTopic,badgeFootLibruary,badgeMine;

    private BottomNavigationItem itemHomePage, itemSpecialTopic, itemFoodLibruary, itemMine;

    private HomePageFragment homePageFragment;
    /**
     * Each fragment field is created lazily by an initFragment method and then kept, so tab
     * switches hide and show the same instances instead of recreating them.
     */
    public SpecialTopicFragment specialTopicFragment = null;
    private FootLibruaryFragment footLibruaryFragment;
    private MineFragment mineFragment;

    /**
     * Read from LocalMessages in onCreate; null means not logged in. The same value is sent with
     * the version request.
     */
    private String authorization;

    //-----------------版本更新
    private final String VERSION_UPDATE = "app/version/list";
    /**
     * Tags the version reply; handler parses every message's obj as JSON first and acts only when
     * what equals this value.
     */
    private final int VERSION_WHAT = 0x000;
    /**
     * Non-cancelable progress dialog built in onCreate and shown while the new package downloads;
     * progressBar is the bar inside it.
     */
    private Dialog versionDialog;
    private View diaLogView;
    private ViewGroup.LayoutParams layoutParams;
    private ProgressBar progressBar;


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread, where dialogs may be shown. msg.obj must be the raw reply string with code and
     * msg fields; a parse error is printed and the reply dropped.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String responseStr = (String)msg.obj;
                JSONObject response = new JSONObject(responseStr);
                int code = response.getInt("code");
                String message = response.getString("msg");
                switch (msg.what){
                    case VERSION_WHAT:

                        // A 403 shows the server message and calls BasicMessages.LoginError; no
                        // version data is read in that case.
                        if(403 == code) {
                            Toast.makeText(BottomNavigationBarActivity.this, message, Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(BottomNavigationBarActivity.this);
                        }else {

                            // Any other code is treated as success and must carry data with type,
                            // version_number, update_url and desc, or a getter throws and the
                            // reply is dropped.
                            JSONObject data = response.getJSONObject("data");
                            int type = data.getInt("type");//更新类型
                            String version_number = data.getString("version_number");//版本号
                            String update_url = data.getString("update_url");
                            String desc = data.getString("desc");
                            String messages = "当前版本："+ BasicMessages.getVersionCode(BottomNavigationBarActivity.this)+"\n最新版本："+version_number+"\n更新信息："+desc;
                            // Type 0 forces the update only when the installed version string
                            // differs from the server's; the check is exact string equality, so
                            // 1.0 against 1.0.0 counts as different, while equal strings show
                            // nothing.
                            if(type == 0){
                                if (!BasicMessages.getVersionCode(BottomNavigationBarActivity.this).equals(version_number)) {
                                    //强制更新
                                    versionUpdateDialogHaveTo(messages, update_url);
                                }
                            }else if(1 == type){
                                //普通建议一次进入显示
                                String newestVersion = LocalMessages.getLocalVersionUpdateMessage(BottomNavigationBarActivity.this);
                                // Type 1 prompts once per server version: the version is stored
                                // before the dialog shows, so a server sending 2.1 prompts on the
                                // first launch that sees 2.1 and not again until it sends another
                                // value. Other type values do nothing.
                                if (newestVersion == null){
                                    //第一次获取
                                    LocalMessages.setLocalVersionUpdateMessage(BottomNavigationBarActivity.this,version_number);
                                    versionUpdateDialog(messages,update_url);
                                }else if(!newestVersion.equals(version_number)){
                                    LocalMessages.setLocalVersionUpdateMessage(BottomNavigationBarActivity.this,version_number);
                                    versionUpdateDialog(messages,update_url);
                                }
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //更新对话框
    public void versionUpdateDialog(String messages,final String url){
        // Optional prompt: it can be cancelled, and only the confirm button starts the download.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新");
        builder.setCancelable(true);
        builder.setMessage(messages);
        builder.setPositiveButton("确定更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //数据请求
                versionUpdateToLocal(url);
            }
        });
        // The empty listener still closes the dialog, as AlertDialog buttons dismiss by default.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    //更新对话框
    public void versionUpdateDialogHaveTo(String messages,final String update_url){
        // Forced prompt: it cannot be cancelled and has only a confirm button, so back or outside
        // taps cannot close it without starting the download.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新");
        builder.setCancelable(false);
        builder.setMessage(messages);
        builder.setPositiveButton("确定更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //数据请求
                versionUpdateToLocal(update_url);
            }
        });
        builder.show();
    }

    //下载并安装新版本
    public void versionUpdateToLocal(final String url){
        // Needs versionDialog from onCreate; because it cannot be cancelled, it stays up until the
        // success or failure callback dismisses it.
        versionDialog.show();

        //在这里进行下载
        //切换到子线程
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The package is saved under this name, and the install step resolves the same
                // name against the cache directory, so both must agree.
                final String path = DownloadUtil.getNameFromUrl(url, "tiptop.apk");
                DownloadUtil.get().download(url, path, BottomNavigationBarActivity.this,
                        new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File file=new File(BottomNavigationBarActivity.this.getCacheDir().getPath(),path);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        //7.0起只能经FileProvider把缓存目录里的安装包交给安装器，并允许它读取
                                        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(BottomNavigationBarActivity.this, "com.selmerix.tiptop.fileprovider", file) : Uri.fromFile(file);
                                        // The package MIME type lets the system installer handle
                                        // the intent.
                                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        // Lets the installer read the content URI that
                                        // FileProvider returns on newer releases.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        Log.e("123", "run: "+new File(BottomNavigationBarActivity.this.getCacheDir().getPath(),"tiptop.apk").getPath());
                                        BottomNavigationBarActivity.this.startActivity(intent);
                                        // The dismiss is queued to run after this block, once the
                                        // installer intent has been sent.
                                        runOnUiThread(new Runnable() {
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
                                // The reported progress value is written straight to the dialog's
                                // bar.
                                progressBar.setProgress(progress);
                            }

                            @Override
                            public void onDownloadFailed() {
                                // On failure a toast appears and the dialog closes; no retry is
                                // made.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BottomNavigationBarActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                                        versionDialog.dismiss();
                                    }
                                });
                            }
                        });
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //获得凭证来判断是否是登陆状态
        authorization = LocalMessages.getAuthorization(this);
        // With no stored credential, the collector's activity list is cleared and this activity
        // finishes; setContentView never runs, so no layout, tabs or fragments exist in that case.
        if (authorization == null) {
            ActivityCollector.activities.clear();
            finish();
        } else {

            //创建一个version_dialog
            versionDialog = new Dialog(this,R.style.dialog);
            diaLogView = LayoutInflater.from(this).inflate(R.layout.item_version_update,null);
            versionDialog.setContentView(diaLogView);
            versionDialog.setCancelable(false);

            // setContentView above gives the view layout params, which are then widened to the
            // full screen width in pixels.
            layoutParams = diaLogView.getLayoutParams();
            layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
            diaLogView.setLayoutParams(layoutParams);

            versionDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            versionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            progressBar = diaLogView.findViewById(R.id.progressBar);

            //发起请求，后台获悉新版本
            versionUpdate(authorization);

            setContentView(R.layout.activity_bottomnavigationbar);
            //初始化各button
            badgeHomePage = new TextBadgeItem().hide();
            badgeSpecialTopic = new TextBadgeItem().hide();
            badgeFootLibruary = new TextBadgeItem().hide();
            badgeMine = new TextBadgeItem().hide();

            // Each item shows a selected icon when active and a default icon otherwise, in orange
            // or grey text.
            itemHomePage = new BottomNavigationItem(R.mipmap.icon_tab_shouye_selected, "首页")
                    .setInactiveIconResource(R.mipmap.icon_tab_shouye_default).setActiveColorResource(R.color.orange)
                    .setInActiveColorResource(R.color.text_87);
            itemSpecialTopic = new BottomNavigationItem(R.mipmap.icon_tab_guaguatiandi_selected, "呱呱天地")
                    .setInactiveIconResource(R.mipmap.icon_tab_guaguatiandi_default).setActiveColorResource(R.color.orange)
                    .setInActiveColorResource(R.color.text_87);
            itemFoodLibruary = new BottomNavigationItem(R.mipmap.icon_tab_shoucaizhongxin_selected, "收菜中心")
                    .setInactiveIconResource(R.mipmap.icon_tab_shoucaizhongxin_default).setActiveColorResource(R.color.orange)
                    .setInActiveColorResource(R.color.text_87);
            itemMine = new BottomNavigationItem(R.mipmap.icon_tab_wode_selected, "我的")
                    .setInactiveIconResource(R.mipmap.icon_tab_wode_default).setActiveColorResource(R.color.orange)
                    .setInActiveColorResource(R.color.text_87);


            bottom_navigation_bar_bottomnavigationbar = findViewById(R.id.bottom_navigation_bar_bottomnavigationbar);
            bottom_navigation_bar_bottomnavigationbar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
            bottom_navigation_bar_bottomnavigationbar.setMode(BottomNavigationBar.MODE_FIXED);
            // The order of addItem fixes tab positions 0 to 3, which onTabSelected maps to
            // fragments; position 0 is selected first.
            bottom_navigation_bar_bottomnavigationbar.addItem(itemHomePage).addItem(itemSpecialTopic)
                    .addItem(itemFoodLibruary).addItem(itemMine)
                    .setFirstSelectedPosition(0)
                    .initialise();
            bottom_navigation_bar_bottomnavigationbar.setTabSelectedListener(this);

            //添加徽章
            itemHomePage.setBadgeItem(badgeHomePage);
            itemSpecialTopic.setBadgeItem(badgeSpecialTopic);
            itemFoodLibruary.setBadgeItem(badgeFootLibruary);
            itemMine.setBadgeItem(badgeMine);

            // Shows the first tab's content directly, adding all four fragments to the container.
            initFragment01();
        }
    }

    /**
     * Adds every fragment not yet created to the shared container in one transaction, then hides
     * all and shows the home fragment. The first call adds all four; later calls from tab 0 only
     * hide and show.
     */
    public void initFragment01() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (homePageFragment == null) {
            homePageFragment = new HomePageFragment();
            transaction.add(R.id.bottom_navigation_bar_fragment, homePageFragment);
        }
        if (footLibruaryFragment == null) {
            footLibruaryFragment = new FootLibruaryFragment();
            transaction.add(R.id.bottom_navigation_bar_fragment, footLibruaryFragment);
        }

        if (specialTopicFragment == null) {
            specialTopicFragment = new SpecialTopicFragment();
            transaction.add(R.id.bottom_navigation_bar_fragment, specialTopicFragment);
        }

        if (mineFragment == null) {
            mineFragment = new MineFragment();
            transaction.add(R.id.bottom_navigation_bar_fragment, mineFragment);
        }

        // Runs after any add in the same transaction, so a newly added fragment is hidden and then
        // shown only if it is the chosen one.
        hideFragment(transaction);
        transaction.show(homePageFragment);
        transaction.commit();


    }

    /**
     * Same hide-all-then-show pattern for the second tab; returns the now-visible instance to the
     * caller.
     */
    public Fragment initFragment02() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (specialTopicFragment == null) {
            specialTopicFragment = new SpecialTopicFragment();
            transaction.add(R.id.bottom_navigation_bar_fragment, specialTopicFragment);
        }

        hideFragment(transaction);
        transaction.show(specialTopicFragment);
        transaction.commit();
        return specialTopicFragment;
    }

    /**
     * Third tab: adds the fragment if needed, then shows only it.
     */
    public void initFragment03() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (footLibruaryFragment == null) {
            footLibruaryFragment = new FootLibruaryFragment();
            transaction.add(R.id.bottom_navigation_bar_fragment, footLibruaryFragment);
        }


        hideFragment(transaction);
        transaction.show(footLibruaryFragment);
        transaction.commit();
    }

    /**
     * Fourth tab: adds the fragment if needed, then shows only it.
     */
    public void initFragment04() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            transaction.add(R.id.bottom_navigation_bar_fragment, mineFragment);
        }


        hideFragment(transaction);
        transaction.show(mineFragment);
        transaction.commit();
    }

    /**
     * Maps the bar position to its initFragment method, each of which opens and commits its own
     * transaction; positions outside 0 to 3 change nothing.
     */
    @Override
    public void onTabSelected(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (position) {
            case 0:
                initFragment01();
                break;
            case 1:
                initFragment02();
                break;
            case 2:
                initFragment03();
                break;
            case 3:
                initFragment04();
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Unselect and reselect do nothing, so tapping the current tab leaves its fragment as it is.
     */
    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    //隐藏全部
    public void hideFragment(FragmentTransaction transaction) {
        if (homePageFragment != null) {
            transaction.hide(homePageFragment);
        }
        if (specialTopicFragment != null) {
            transaction.hide(specialTopicFragment);
        }
        if (footLibruaryFragment != null) {
            transaction.hide(footLibruaryFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    //版本更新后台回复
    public void versionUpdate(final String authorization){
        boolean flag = BasicMessages.toRequestBackGround(this);
        if(flag){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The endpoint is the API base plus VERSION_UPDATE, and the body sends
                        // platform 0.
                        String realPath = "https://www.shop.example/api/tiptop/v1/"+VERSION_UPDATE;
                        JSONObject request = new JSONObject();
                        request.put("platform",0);
                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request,new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read on the callback thread and passed to handler
                                // for the main thread; any HTTP status is forwarded, and handler
                                // decides by the JSON code field.
                                String responseStr = response.body().string(); //返回数据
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
     *
     * 监听手机返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every back press and asks first; only confirm calls
        // ActivityCollector.finishSome, while cancel or dismiss keeps the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("退出");
            builder.setMessage("确定退出程序吗？");
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCollector.finishSome();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
            return true;
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
