/*
 * Shows and edits the signed-in user's profile: avatar, nick name, real name, phone, sex and
 * birthday. onResume calls getMessages, which fills the rows from a locally stored Member, or asks
 * the server through getUserLocalMessage when there is none. Tapping a row opens
 * ChangeUserNameActivity, a bottom dialog or a date picker. Sex and birthday go through
 * setSexOrBirthday, while avatar images from the camera, the system picker or PictureSelector are
 * prepared in onActivityResult, uploaded, and the returned path is saved by setImage. Every server
 * reply is wrapped in a Message whose what tag tells handler how to parse it, and a successful
 * change triggers a fresh fetch that re-renders and re-saves the Member.
 */
package com.selmerix.tiptop.member_center.next_level;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.selmerix.tiptop.ActivityCollector.BaseActivity;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.Member;
import com.selmerix.tiptop.login.LoginByCodeActivity;
import com.selmerix.tiptop.member_center.next_level.lower_level.ChangeUserNameActivity;
import com.selmerix.tiptop.usermessage.BasicMessages;
import com.selmerix.tiptop.usermessage.LocalMessages;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener both for the six profile rows and for the buttons inside the dialogs
 * it inflates, so onClick's switch mixes ids from the activity layout with ids from the two dialog
 * layouts.
 */
public class PersonMessageManagerActivity extends BaseActivity implements View.OnClickListener {

    //个人信息设置
    private final String BASIC_API = "account/info";//最主要接口
    /**
     * Appended to the service's base API path to form the avatar upload endpoint used by all three
     * image sources.
     */
    private final String IMGPATH = "uploads";//图片上传API
    /**
     * Message tags that route reply strings in handler: BASIC_WHAT means a profile fetch,
     * CHANGE_WHAT a field change and IMAGE_WHAT an upload; they must stay distinct because handler
     * switches on them.
     */
    private final int BASIC_WHAT = 0x00;//获取用户信息之标识
    private final int CHANGE_WHAT = 0x01;//用户信息修改之标识
    private final int IMAGE_WHAT = 0x02;//图片上传链接之标识


     /**
      * Created once in onCreate and shared by every request flow; it is shown before a request
      * starts and closed from callbacks, handler branches or cancel paths.
      */
     ProgressDialog progressDialog;
     private CircleImageView personmessagemanager_image;
     private TextView personmessagemanager_user_name;
     private TextView personmessagemanager_real_name;
     private TextView personmessagemanager_call;
     private TextView personmessagemanager_sex;
     private TextView personmessagemanager_birthday;
     private RelativeLayout personmessagemanager_RL_01;
     private RelativeLayout personmessagemanager_RL_02;
     private RelativeLayout personmessagemanager_RL_03;
     private RelativeLayout personmessagemanager_RL_04;
     private RelativeLayout personmessagemanager_RL_05;
     private RelativeLayout personmessagemanager_RL_06;

     LruCache<String, Bitmap> lrucache;
     /**
      * Holds whichever bottom dialog was opened last (avatar source or sex); the buttons inside it
      * dismiss it through this field, so opening another row replaces it.
      */
     private Dialog dialog;
     private View diaLogView;
     /**
      * Read once in onCreate; it is the key under which the Member is loaded in getMessages and
      * saved after a successful fetch.
      */
     private String phone;
     /**
      * The Member last loaded from local storage or built from a server reply; getMessages reloads
      * it on every resume.
      */
     private Member member;
     private View view;

    /**
     * Activity-result codes (PHOTO_SHINE 0, PHOTO_AMBLUM 1) and permission codes (SD_READ 0,
     * PHOTE_READ 1) reuse the same values without clashing because results and permission replies
     * arrive through separate callbacks.
     */
    private final int PHOTO_SHINE = 0x00;//照相标识
    private final int PHOTE_READ = 0x01;//照相前权限的判定
    private final int SD_READ = 0x00;//读取存储卡权限
    /**
     * PictureConfig.CHOOSE_REQUEST is another case in the same onActivityResult switch, so it must
     * differ from PHOTO_SHINE and PHOTO_AMBLUM or that switch would not compile.
     */
    private final int PHOTO_AMBLUM = 0x01;//从相册获得图片标识位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated by hand rather than by layout id because the same instance is
        // passed to setToolStatusBarColor after it is set as content.
        view = LayoutInflater.from(this).inflate(R.layout.activity_personmessagemanager,null);
        setContentView(view);
        BasicMessages.setToolStatusBarColor(this,view,R.color.white);
        //MIUI及魅族系统的状态栏字体颜色设置：白底暗字
        BasicMessages.MIUISetStatusBarLightMode(this, true);
        BasicMessages.FlymeSetStatusBarLightMode(getWindow(), true);
        Toolbar basicsteup = findViewById(R.id.basicsteup);
        // The title is blanked so the toolbar shows only its own layout, and the up arrow enabled
        // below is handled as android.R.id.home in onOptionsItemSelected.
        basicsteup.setTitle("");
        setSupportActionBar(basicsteup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        personmessagemanager_image = findViewById(R.id.personmessagemanager_image);//头像
        personmessagemanager_user_name = findViewById(R.id.personmessagemanager_user_name);//用户名
        personmessagemanager_real_name = findViewById(R.id.personmessagemanager_real_name);//真实姓名
        personmessagemanager_call = findViewById(R.id.personmessagemanager_call);//手机
        personmessagemanager_sex = findViewById(R.id.personmessagemanager_sex);//性别
        personmessagemanager_birthday = findViewById(R.id.personmessagemanager_birthday);//生日
        personmessagemanager_RL_01 = findViewById(R.id.personmessagemanager_RL_01);//头像
        personmessagemanager_RL_02 = findViewById(R.id.personmessagemanager_RL_02);//用户名
        personmessagemanager_RL_03 = findViewById(R.id.personmessagemanager_RL_03);//真实姓名
        personmessagemanager_RL_04 = findViewById(R.id.personmessagemanager_RL_04);//手机
        personmessagemanager_RL_05 = findViewById(R.id.personmessagemanager_RL_05);//性别
        personmessagemanager_RL_06 = findViewById(R.id.personmessagemanager_RL_06);//生日
        //添加点击监听
        personmessagemanager_RL_01.setOnClickListener(this);
        personmessagemanager_RL_02.setOnClickListener(this);
        personmessagemanager_RL_03.setOnClickListener(this);
        personmessagemanager_RL_04.setOnClickListener(this);
        personmessagemanager_RL_05.setOnClickListener(this);
        personmessagemanager_RL_06.setOnClickListener(this);
        phone = LocalMessages.getPhone(this);
        // Only built here; nothing is shown until a request begins.
        progressDialog = BasicMessages.getProgressDialog(this,null,null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than in onCreate, so the rows are refreshed after returning
        // from ChangeUserNameActivity or from the login screen.
        getMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 重写onClick方法添加点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dialog buttons (takephoto, photo_album, girl, boy and the cancels) land here as well,
        // because each inflated dialog registers this activity as their listener.
        int id = v.getId();
        switch (id){
            case R.id.personmessagemanager_RL_01:
                //头像设置
                dialog = new Dialog(this, R.style.dialog);
                diaLogView = LayoutInflater.from(this).inflate(R.layout.dialog_personmessagemanager_headimg, null);
                dialog.setContentView(diaLogView);
                dialog.setCancelable(true);
                // The width change must follow setContentView: a view inflated with a null root
                // has no layout params until the dialog window adds it, after which its width is
                // stretched to the full screen width.
                ViewGroup.LayoutParams layoutParams = diaLogView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                diaLogView.setLayoutParams(layoutParams);
                // Gravity BOTTOM together with the slide animation makes the dialog sit like a
                // sheet along the screen's lower edge.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                TextView takephoto = diaLogView.findViewById(R.id.takephoto);
                TextView photo_album = diaLogView.findViewById(R.id.photo_album);
                TextView photo_cancal = diaLogView.findViewById(R.id.photo_cancal);
                takephoto.setOnClickListener(this);
                photo_album.setOnClickListener(this);
                photo_cancal.setOnClickListener(this);
                dialog.show();
                break;
            case R.id.personmessagemanager_RL_02:
                //修改用户名
                ChangeUserNameActivity.startLocalActivity(PersonMessageManagerActivity.this, "修改用户名", personmessagemanager_user_name.getText().toString());
                break;
            case R.id.personmessagemanager_RL_03:
                //修改真实姓名
                String name = personmessagemanager_real_name.getText().toString();
                // A real name equal to the placeholder text is sent on as null, so the editor
                // opens empty instead of showing the placeholder as a name.
                if ("未填写".equals(name)){
                    name = null;
                }
                ChangeUserNameActivity.startLocalActivity(PersonMessageManagerActivity.this, "修改真实姓名", name);
            break;
            case R.id.personmessagemanager_RL_04:
                //修改联系方式
                ChangeUserNameActivity.startLocalActivity(PersonMessageManagerActivity.this, "修改联系方式", personmessagemanager_call.getText().toString());
                break;
            case R.id.personmessagemanager_RL_05:
                //修改用户性别
                dialog = new Dialog(this, R.style.dialog);
                diaLogView = LayoutInflater.from(this).inflate(R.layout.dialog_personmessagemanager_sex, null);
                dialog.setContentView(diaLogView);
                dialog.setCancelable(true);
                ViewGroup.LayoutParams layoutParams_sex = diaLogView.getLayoutParams();
                layoutParams_sex.width = getResources().getDisplayMetrics().widthPixels;
                diaLogView.setLayoutParams(layoutParams_sex);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                TextView girl = diaLogView.findViewById(R.id.girl);
                TextView boy = diaLogView.findViewById(R.id.boy);
                TextView sex_cancal = diaLogView.findViewById(R.id.sex_cancal);
                girl.setOnClickListener(this);
                boy.setOnClickListener(this);
                sex_cancal.setOnClickListener(this);
                dialog.show();
                break;
            case R.id.personmessagemanager_RL_06:
                //修改用户生日
                final Calendar calendar = Calendar.getInstance();
                // The date-set listener is null and the positive button is replaced below, so the
                // chosen date is read straight from the picker when "完成" is pressed; the picker
                // starts at today's date.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int Year = 0;
                                int Month = 0;
                                int dayOfMonth = 0;
                                DatePicker datePicker = datePickerDialog.getDatePicker();
                                /*
                                    获取DatePiker控件当前的年、月、日
                                */
                                Year = datePicker.getYear();
                                Month = datePicker.getMonth() + 1;
                                dayOfMonth = datePicker.getDayOfMonth();
                                /*
                                    调用DataPicker控件的getYear()、getMonth和getDayOfMonth方法
                                    可以得到年、月和日。月的取值从0到11，所以要在取出的值上加1
                                 */
                                String birthday = Year + "年" +Month +"月" +dayOfMonth +"日";
                                // The dialog is shown before the request, and the trailing 0 is
                                // ignored because the field is "birthday".
                                progressDialog.show();
                                setSexOrBirthday("birthday",birthday, 0);
                            }
                        });
                datePickerDialog.show();
                break;
            case R.id.takephoto:
                // Either starts the camera or asks for camera permission; in both cases the source
                // dialog is closed right away.
                setHeadFromLocal();
                dialog.dismiss();
                break;
            case R.id.photo_album:
                dialog.dismiss();
                // Single image, circular crop and compression are requested; the chosen file comes
                // back in onActivityResult under PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(PersonMessageManagerActivity.this)
                        .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .previewImage(true)// 是否可预览图片
                        .isCamera(false)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .enableCrop(true)// 是否裁剪
                        .compress(true)// 是否压缩
                        .compressMode(1)//系统自带 or 鲁班压缩 PictureConfig.SYSTEM_COMPRESS_MODE : LUBAN_COMPRESS_MODE
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                        .circleDimmedLayer(true)// 是否圆形裁剪
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .openClickSound(false)// 是否开启点击声音
                        .previewEggs(false)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .cropCompressQuality(10)// 裁剪压缩质量 默认100
                        .rotateEnabled(false) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                break;
            case R.id.photo_cancal:
                dialog.dismiss();
                break;
            case R.id.girl:
                progressDialog.show();
                // The girl button sends 1 and the boy button sends 0, the same coding setWidget
                // reads back ("0" shows 男, "1" shows 女); birthday is null because only sex
                // changes.
                setSexOrBirthday("sex",null, 1);
                dialog.dismiss();
                break;
            case R.id.boy:
                progressDialog.show();
                setSexOrBirthday("sex",null, 0);
                dialog.dismiss();
                break;
            case R.id.sex_cancal:
                dialog.dismiss();
                break;
        }
    }

    //从相机获得头像图片
    public void setHeadFromLocal() {
        // On API 23 and above the camera needs a runtime grant; when it is missing the request
        // goes out with PHOTE_READ and onRequestPermissionsResult starts the camera once it is
        // granted, while older versions start it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断Android版本是否大于等于23
            int checkpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (checkpermission == PackageManager.PERMISSION_GRANTED) {
                //系统自带摄像头
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an output URI the camera app returns only a small bitmap in the "data"
                // extra, which the PHOTO_SHINE branch of onActivityResult reads.
                startActivityForResult(intent, PHOTO_SHINE);
            } else {//若未获得权限,则进行权限申请
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PHOTE_READ);
            }
        } else {
            //系统自带摄像头
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, PHOTO_SHINE);
        }
    }

    /**
     * 从SD卡中获取图片
     */
    public void setHeadFromAmblum() {
        // Does nothing when external storage is not mounted; otherwise it opens the picker
        // directly or after the READ_EXTERNAL_STORAGE grant handled under SD_READ.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断SD卡是否可用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 判断Android版本是否大于等于23
                int checkpermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (checkpermission == PackageManager.PERMISSION_GRANTED) {
                    //获得图片的操作
                    getAmblum();
                } else {//若未获得权限,则进行权限申请
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SD_READ);
                }
            } else {//获得图片的操作
                getAmblum();
            }
        }
    }

    /**
     * 权限申请结果的处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so the length check comes
        // before reading the first entry; any other result shows the "Permission Denied" toast.
        if (requestCode == SD_READ) {//获取读取SD卡权限的判定
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAmblum();
            } else {
                Toast.makeText(PersonMessageManagerActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (PHOTE_READ == requestCode) {//获取照相权限的判定
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //系统自带摄像头
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, PHOTO_SHINE);
            } else {//获取权限失败
                Toast.makeText(PersonMessageManagerActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 从本地获取图片
     */
    public void getAmblum() {
        // The action set at construction is replaced by ACTION_PICK on the next line, and with the
        // external images URI as data this opens the system image picker, whose chosen content URI
        // comes back via getData under PHOTO_AMBLUM.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_AMBLUM);
    }

    //重写onActivityResult(request,result,data)获取intent中返回的图片对象信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress dialog is shown for every returned result, cancels included, so the non-OK
        // branches below close it again.
        progressDialog.show();
        switch (requestCode) {
            //   当前为启动摄像头
            case PHOTO_SHINE:
                try {
                    if (resultCode == RESULT_OK) {
                        //在原有路径上创建头像
                        File file = new File(getCacheDir().getPath(), "head.png");
                        //确定该路径上是否已存在图片.若存在则删除
                        if (file.exists()) {
                            file.delete();
                        }
                        // data is null, or has no extras, when the camera app returns no picture.
                        // The user gets a toast and the progress dialog is closed.
                        if (data == null || data.getExtras() == null) {
                            Toast.makeText(PersonMessageManagerActivity.this, "Nulls", Toast.LENGTH_SHORT)
                                    .show();
                            progressDialog.dismiss();
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                // 获取Bitmap对象
                                Bitmap bitmap = (Bitmap) extras.get("data");
                                // 将图片写入磁盘
                                OutputStream os = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                                // The stream is flushed and closed before the upload starts, so
                                // the uploader reads a complete file.
                                os.flush();
                                os.close();
                                //上传图片
                                String realPath = "https://www.service.example/api/tiptop/v1/" + IMGPATH;
                                String authorization = LocalMessages.getAuthorization(this);
                                // On success the raw reply goes to handler as IMAGE_WHAT, where
                                // the returned file path is passed to setImage; on failure a toast
                                // is shown and the dialog closed through runOnUiThread.
                                BasicMessages.okHttpImageUpload(file, realPath, authorization, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        PersonMessageManagerActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(PersonMessageManagerActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                                if (progressDialog.isShowing()){
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        String str = response.body().string();
                                        Message message = new Message();
                                        message.what = IMAGE_WHAT;
                                        message.obj = str;
                                        handler.sendMessage(message);
                                    }
                                });
                            }
                        }
                    }else{
                        // A cancelled or failed camera result only closes the dialog opened at the
                        // top of this method.
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            //   当前为开启相册
            case PHOTO_AMBLUM:
                try {
                    if (RESULT_OK == resultCode) {
                        //在原有路径上创建头像
                        File file = new File(getCacheDir().getPath(), "head.png");
                        //确定该路径上是否已存在图片，若存在则删除
                        if (file.exists()) {
                            file.delete();
                        }
                        if (data != null) {
                            //获取选定图片的URI对象
                            Uri uri = data.getData();
                            ContentResolver cr = this.getContentResolver();
                            // The picked URI is read through the ContentResolver, copied in
                            // 1024-byte chunks until read returns -1, and both streams are closed
                            // so the file is complete before it is decoded.
                            InputStream is = cr.openInputStream(uri);
                            OutputStream os = new FileOutputStream(file);
                            int len = 0;
                            byte[] buffer = new byte[1024];
                            while ((len = is.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                            os.close();
                            is.close();
                            //文件的传递必须在文件写入完成之后
                            //上传图片
                            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                            int width = wm.getDefaultDisplay().getWidth();
                            int height = wm.getDefaultDisplay().getHeight();
                            Bitmap imageBitmap = BasicMessages.compressBitmap(file.getPath(), width, height);
                            if (file.exists()) {
                                file.delete();
                            }
                            FileOutputStream out = new FileOutputStream(file);
                            //质量压缩
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
                            out.flush();
                            out.close();
                            String realPath = "https://www.service.example/api/tiptop/v1/" + IMGPATH;
                            String authorization = LocalMessages.getAuthorization(PersonMessageManagerActivity.this);
                            // Same reply routing as the camera upload: the response text goes to
                            // handler tagged IMAGE_WHAT.
                            BasicMessages.okHttpImageUpload(file, realPath, authorization, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    if (progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String str = response.body().string();
                                    Message message = new Message();
                                    message.what = IMAGE_WHAT;
                                    message.obj = str;
                                    handler.sendMessage(message);
                                }
                            });

                        }
                    }else{

                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // 图片、视频、音频选择结果回调
                if (RESULT_OK == resultCode){
                    // Selection was limited to one image by maxSelectNum(1), so at most the first
                    // entry is used below.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    for (int i = 0; i < selectList.size(); i++) {
                        LocalMedia media = selectList.get(i);
                        if (media.isCompressed()){

                        }
                        if (media.isCut()){

                        }
                    }
                    // An empty list leaves localMedia null, which skips the upload and only closes
                    // the dialog.
                    LocalMedia localMedia = null;
                    if (selectList.size() > 0){
                        localMedia = selectList.get(0);
                    }
                    File files = null;
                    if (localMedia != null) {
                        // The path is chosen by priority: compressed if isCompressed is set, else
                        // cropped if isCut is set, else the original; when both flags are set the
                        // compressed file wins because it is checked first.
                        if (localMedia.isCompressed()){
                            files = new File(localMedia.getCompressPath());
                        }else if (localMedia.isCut()){
                            files = new File(localMedia.getCutPath());
                        }else {
                            files = new File(localMedia.getPath());
                        }

                        //上传图片
                        String realPath = "https://www.service.example/api/tiptop/v1/" + IMGPATH;
                        String authorization = LocalMessages.getAuthorization(PersonMessageManagerActivity.this);
                        // The chosen file is uploaded directly, with no copy into head.png, and
                        // the reply is routed to handler as IMAGE_WHAT.
                        BasicMessages.okHttpImageUpload(files, realPath, authorization, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                PersonMessageManagerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PersonMessageManagerActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                        if (progressDialog != null && progressDialog.isShowing()){
                                            progressDialog.dismiss();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String str = response.body().string();
                                Message message = new Message();
                                message.what = IMAGE_WHAT;
                                message.obj = str;
                                handler.sendMessage(message);
                            }
                        });

                    }else {
                        if (progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                        }
                    }
                }else{
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * 重写onOptionsItemSelected(item)监听左端图标点击事件
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow (android.R.id.home) closes this screen; other items go to the
        // superclass.
        boolean result;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    //加载方法--获取用户信息
    public void getMessages(){
        // With no stored authorization the user is sent to LoginByCodeActivity; this screen stays
        // underneath, so its onResume calls getMessages again after login.
        String authorization = LocalMessages.getAuthorization(this);
        member = LocalMessages.getMemberMessage(this, phone);
        if (TextUtils.isEmpty(authorization)) {
            Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this,LoginByCodeActivity.class);
            startActivity(intent);
        } else {
            // A locally stored Member is rendered without contacting the server; the server is
            // asked only when no local copy exists for this phone.
            if (member != null) {
                setWidget(member);
            } else {
                getUserLocalMessage();
            }
        }
    }
    /**
     * 获取用户信息之接口调用
     */
    public void getUserLocalMessage() {
        // Sends {"opr":"search","data":{}} to the account info endpoint; the reply goes to handler
        // as BASIC_WHAT, which builds, shows and saves the Member.
        String authorization = LocalMessages.getAuthorization(this);//网络请求标识
        boolean isNetWorkAccess = BasicMessages.getNetWorkStatus(this);
        // Without network access only a toast is shown and no request is made.
        if (!isNetWorkAccess) {
            Toast.makeText(this, "请先连接网络...", Toast.LENGTH_SHORT).show();
        } else {
            try {
                String realPath = "https://www.service.example/api/tiptop/v1/" + BASIC_API;
                JSONObject request = new JSONObject();//整个请求Json
                JSONObject sonJSON = new JSONObject();//data下Json
                request.put("opr","search");
                request.put("data",sonJSON);
                BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        PersonMessageManagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PersonMessageManagerActivity.this,"error",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String str = response.body().string();//在子线程执行
                        Message message = new Message();
                        message.what = BASIC_WHAT;
                        message.obj = str;
                        handler.sendMessage(message);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //性别，日期设置Message传递
    public void setSexOrBirthday(final String field,final String birthday,final int sex){
        // When toRequestBackGround returns false no request is sent and the dialog the caller
        // opened is closed.
        boolean flag = BasicMessages.toRequestBackGround(this);
        if (flag){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String realPath = "https://www.service.example/api/tiptop/v1/" + BASIC_API;
                        String authorization = LocalMessages.getAuthorization(PersonMessageManagerActivity.this);
                        JSONObject request = new JSONObject();
                        JSONObject sonJSON = new JSONObject();
                        // The body names the field and a typed value, e.g.
                        // {"opr":"modify","data":{"field":"sex","value":1}} for the girl choice;
                        // for "birthday" the value is the string built from the date picker.
                        sonJSON.put("field",field);
                        if ("sex".equals(field)){
                            //设置对应用户性别
                            sonJSON.put("value", sex);
                        }else if ("birthday".equals(field)){
                            //设置对应生日
                            sonJSON.put("value", birthday);
                        }
                        request.put("opr","modify");
                        request.put("data",sonJSON);
                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The dialog is closed before the reply is handed on; handler then
                                // shows the server's msg and, when code is 0, refetches the
                                // profile.
                                if (progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                String str = response.body().string();//在子线程执行
                                Message message = new Message();
                                message.what = CHANGE_WHAT;
                                message.obj = str;
                                handler.sendMessage(message);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else {
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    //头像图片设置Message传递
    public void setImage(final String path){
        // Records the uploaded avatar path on the account with the same modify request shape,
        // using field "avatar"; the reply returns as CHANGE_WHAT, which refetches and re-renders
        // the profile.
        boolean flag = BasicMessages.toRequestBackGround(this);
        if (flag){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String realPath = "https://www.service.example/api/tiptop/v1/" + BASIC_API;
                        String authorization = LocalMessages.getAuthorization(PersonMessageManagerActivity.this);
                        JSONObject request = new JSONObject();
                        JSONObject sonJSON = new JSONObject();
                        sonJSON.put("field","avatar");
                        sonJSON.put("value",path);
                        request.put("opr","modify");
                        request.put("data",sonJSON);
                        BasicMessages.postSendRequestByOkHttp(realPath, authorization, request, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String str = response.body().string();//在子线程执行
                                Message message = new Message();
                                message.what = CHANGE_WHAT;
                                message.obj = str;
                                handler.sendMessage(message);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    //设置数据到页面上
    public void setWidget(Member member){
        // Nick name and phone are set from whatever the Member holds, while real name, sex and
        // birthday are set only when non-empty, so otherwise the view keeps its previous text.
        personmessagemanager_user_name.setText(member.getNick_name());
        String realName = member.getName();
        if (!TextUtils.isEmpty(realName) && !"".equals(realName)){
            personmessagemanager_real_name.setText(realName);
        }
        personmessagemanager_call.setText(member.getTel());
        String sex = member.getSex();
        if (!TextUtils.isEmpty(sex) && !"".equals(sex)){
            // Only "0" and "1" are mapped; any other sex value leaves the current text unchanged.
            if ("0".equals(sex)){
                personmessagemanager_sex.setText("男");
            }else if ("1".equals(sex)){
                personmessagemanager_sex.setText("女");
            }
        }
        String bir = member.getBirthday();
        if (!TextUtils.isEmpty(bir) && !"".equals(bir)){
            personmessagemanager_birthday.setText(bir);
        }
        String imgPath = member.getAvatar();
        // The avatar field holds a path relative to the site root, so it is joined to the root
        // address before Glide loads it.
        String realPath = "https://www.service.example/"+imgPath;
        //判断Glide是否都在主线程执行,若是则继续执行,否则不执行
        if (Util.isOnMainThread()) {
            Glide.with(this).load(realPath).into(personmessagemanager_image);
        }
    }

    /**
     * Constructed while the activity object is created, so it is bound to the main thread's
     * looper; all UI updates from server replies run here.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Every reply must be JSON carrying "code" and "msg"; if either is missing a
                // JSONException is thrown and only logged.
                String responseStr = (String)msg.obj;
                JSONObject response = new JSONObject(responseStr);
                int code = response.getInt("code");
                String message = response.getString("msg");
                switch (msg.what){
                    case BASIC_WHAT:
                        JSONObject data = response.getJSONObject("data");
                        // Code 403 (HttpURLConnection.HTTP_FORBIDDEN) means the session was
                        // rejected: the dialog closes, the server's msg is shown and LoginError is
                        // called.
                        if (HttpURLConnection.HTTP_FORBIDDEN == code){
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            Toast.makeText(PersonMessageManagerActivity.this,message,Toast.LENGTH_SHORT).show();
                            BasicMessages.LoginError(PersonMessageManagerActivity.this);
                        }else if (code == 0){
                            Log.e("123", "handleMessage: 联网");
                            // Each field is read with a typed getter, so a reply missing any of
                            // them, or holding a non-numeric value where an int is read, throws
                            // before anything is shown.
                            member = new Member();
                            member.setTel(data.getString("tel"));
                            member.setUser_integral(data.getInt("user_integral"));
                            member.setRest_day(data.getInt("rest_day"));
                            member.setSex(data.getString("sex"));
                            member.setBirthday(data.getString("birthday"));
                            member.setFull_day(data.getInt("full_day"));
                            member.setUser_id(data.getInt("user_id"));
                            member.setName(data.getString("name"));
                            member.setNick_name(data.getString("nick_name"));
                            member.setSwitche(data.getInt("switch"));
                            member.setAvatar(data.getString("avatar"));
                            setWidget(member);
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            // Saving under phone lets the next getMessages render from local
                            // storage without another request.
                            LocalMessages.setMemberMessage(PersonMessageManagerActivity.this,member,phone);
                        }
                        break;
                    case CHANGE_WHAT:
                        // The server's msg is shown whatever the code; on success a fresh fetch
                        // follows so the rows and the saved Member reflect the change.
                        Toast.makeText(PersonMessageManagerActivity.this,message,Toast.LENGTH_SHORT).show();
                        if (HttpURLConnection.HTTP_FORBIDDEN == code){
                            BasicMessages.LoginError(PersonMessageManagerActivity.this);
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }else if (code == 0){
                            getUserLocalMessage();
                        }
                        break;
                    case IMAGE_WHAT:
                        if (code == 0){
                            // After a successful upload the PictureSelector cache is cleared, and
                            // the first file_url entry, the stored image path, is passed to
                            // setImage to update the account.
                            PictureFileUtils.deleteCacheDirFile(PersonMessageManagerActivity.this);
                            JSONObject data1 = response.getJSONObject("data");
                            JSONArray file_url = data1.getJSONArray("file_url");
                            //获取图片路径
                            String filepath = (String)file_url.get(0);
                            setImage(filepath);
                        }else if (HttpURLConnection.HTTP_FORBIDDEN == code){
                            BasicMessages.LoginError(PersonMessageManagerActivity.this);
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 添加Handler清除操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending Messages are dropped so replies queued before destruction are not handled
        // against this activity's views.
        handler.removeCallbacksAndMessages(null);
        System.gc();

    }

}
