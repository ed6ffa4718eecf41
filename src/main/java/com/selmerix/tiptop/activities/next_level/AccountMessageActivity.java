/*
 * Shows the signed-in user's nickname and round avatar, and lets the user replace the avatar or
 * open a nickname editor. Background work comes from a single-thread executor that reads the
 * stored user, and from two chained HTTP requests: one uploads the picked image and the other
 * sends the returned path in a profile update. Each posts its result to mHandler, so handleMessage
 * does the parsing and view work on the main thread. The userBean field is the shared copy of the
 * user; after a successful update it is patched and written back to local storage before the views
 * are redrawn.
 */
package com.selmerix.tiptop.activities.next_level;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.selmerix.modul.base.BaseActivity;
import com.selmerix.modul.tools.LoadingDialog;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.NetworkStateUtils;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.next_level.next_level.next_level.ChangeNickNameActivity;
import com.selmerix.tiptop.bean.UserBean;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.constant.LocalStorage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so that mHandler, built with this activity, routes each message it
 * receives to handleMessage.
 */
public class AccountMessageActivity extends BaseActivity implements Handler.Callback {

    private final String API_IMGUPLOAD = "image/upload";
    private final String API_UPDATE = "user/update";
    /**
     * Request code for the nickname editor; onActivityResult uses it to tell that result apart
     * from the picture selector's PictureConfig.CHOOSE_REQUEST.
     */
    private final int REQUESTCODE_CHANGEUSERMESSAGE = 0;
    /**
     * Message kinds for mHandler: 0 is the stored user, 1 the image-upload response and 2 the
     * profile-update response. handleMessage switches on them, so they must stay distinct.
     */
    private final int MSGWHAT_LOCALSTORAGE = 0;
    private final int MSGWHAT_UPLOADIMg = 1;
    private final int MSGWHAT_UPLOADMESSAGE = 2;
    /**
     * Bundle key that network_Message uses to send the uploaded image path with the response,
     * because msg.obj already holds the response string.
     */
    private final String BUNDLE_IMG = "BundleIMG";

    /**
     * Loading dialog that cannot be cancelled, created in init; it is shown around image handling
     * and the profile update, and dismissed from the request callbacks and the offline branches.
     */
    private LoadingDialog dialog;
    /**
     * Single worker thread, used in this class only by getLocalUserBean to read storage off the
     * main thread.
     */
    private ExecutorService executorService;
    private Dialog selectPhotoDialog;
    /**
     * User currently shown; null until the first MSGWHAT_LOCALSTORAGE message arrives, or when
     * nothing is stored.
     */
    private UserBean userBean;
    /**
     * Created in init on the main thread, so messages sent from the worker or network threads are
     * handled on the main thread.
     */
    private Handler mHandler;

    @BindView(R.id.toolbarLeftImg)
    ImageView mToolbarLeftImg;
    @BindView(R.id.toolBarTitle)
    TextView mToolBarTitle;
    @BindView(R.id.toolBarRL)
    RelativeLayout mToolBarRL;
    @BindView(R.id.circleImageView)
    CircleImageView mCircleImageView;
    @BindView(R.id.nickNameTv)
    TextView mNickNameTv;

    public AccountMessageActivity() {

    }

    /**
     * Runs on the main thread for each message sent to mHandler. Returning false lets the
     * Handler's own handleMessage run too, and a plain Handler leaves that empty.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSGWHAT_LOCALSTORAGE:
                // Takes the user read by getLocalUserBean, which may be null; showMessage then
                // tries storage again itself.
                userBean = (UserBean) msg.obj;
                showMessage();
                break;
            case MSGWHAT_UPLOADIMg: {
                try {
                    String responsStr = (String) msg.obj;
                    // Responses are JSON with an integer code and a msg text, and code 0 means
                    // success. A missing field or a body that cannot be parsed throws
                    // JSONException, and the catch below ends handling of this message.
                    JSONObject responseJSON = new JSONObject(responsStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    if (code == 0) {
                        // On success the server's image path comes from data.image_url, and the
                        // dialog is shown for the update request that network_Message starts with
                        // this path.
                        String imgPath = responseJSON.getJSONObject("data")
                                .getString("image_url");
                        dialog.show();
                        network_Message(imgPath);
                    } else {
                        // APIServices.loginError decides whether the code is a login problem and
                        // handles it; the server message is toasted only when it returns false.
                        if (!APIServices.loginError(code, this, message)) {
                            if (!APIServices.loginError(code, this, message)) {
                                ToastUtils.showShortToast(this, message);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case MSGWHAT_UPLOADMESSAGE: {
                try {
                    String responsStr = (String) msg.obj;
                    JSONObject responseJSON = new JSONObject(responsStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    // The profile update succeeded: the server message is toasted and the cached
                    // user gets the new photo path.
                    if (code == 0) {
                        ToastUtils.showShortToast(this, message);
                        //跟换缓存中的userBean
                        Bundle bundle = msg.getData();
                        LogUtils.e("123","11");
                        if (bundle != null) {
                            LogUtils.e("123","12");
                            String imgPath = bundle.getString(BUNDLE_IMG);
                            LogUtils.e("123","13"+imgPath);
                            // If the stored user has not been delivered yet, it is read
                            // synchronously here so the new path can still be applied.
                            if(userBean == null){
                                LogUtils.e("123","14");
                                userBean = LocalStorage.getLocalUserBean();
                                LogUtils.e("123","15");
                            }
                            if(userBean != null) {
                                LogUtils.e("123","16");
                                // The user is patched, saved, then redrawn. Saving before
                                // showMessage means later reads of local storage, such as
                                // getLocalUserBean after the nickname editor returns, see the new
                                // photo.
                                userBean.setProfile_photo(imgPath);
                                LogUtils.e("123","17");
                                LocalStorage.setLocalUserBean(userBean);
                                LogUtils.e("123","18");
                                showMessage();
                            }
                        }
                    } else {
                        if (!APIServices.loginError(code, this, message)) {
                            if (!APIServices.loginError(code, this, message)) {
                                ToastUtils.showShortToast(this, message);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            default:
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_account_message, null);
        setContentView(view);
        // Binding must happen before init, because init styles the bound toolbar views and passes
        // the inflated root to the status-bar helper.
        ButterKnife.bind(this);
        init(view);
    }

    private void init(View view) {
        // Colors the status bar to match the white toolbar and asks each VectorBarTools variant
        // for light status-bar mode.
        VectorBarTools.setToolStatusBarColor(this, view, R.color.appWhite, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        mToolBarRL.setBackgroundColor(getResources().getColor(R.color.appWhite));
        mToolBarTitle.setText(R.string.accountMessage);
        mToolBarTitle.setTextColor(getResources().getColor(R.color.black_87));
        mToolbarLeftImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_return_color));
        mToolbarLeftImg.setBackground(getResources().getDrawable(R.drawable.module_selector_white_click));

        // The handler has to exist before getLocalUserBean below, since its worker posts to
        // mHandler.
        mHandler = new Handler(this);
        // It cannot be closed by an outside touch or by back, so it stays until the code dismisses
        // it.
        dialog = new LoadingDialog.Builder(this)
                .setCancelOutside(false)
                .setCancelable(false)
                .setShowMessage(false)
                .create();
        executorService = Executors.newSingleThreadExecutor();
        getLocalUserBean();
    }

    /**
     * Reads the stored user on the executor thread and delivers it, possibly null, as
     * MSGWHAT_LOCALSTORAGE. It is also called again after the nickname editor returns RESULT_OK.
     */
    public void getLocalUserBean() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // This local variable shadows the field; the field is not touched here and is
                // assigned on the main thread when the message is handled.
                UserBean userBean = LocalStorage.getLocalUserBean();
                LogUtils.e("123",String.valueOf(userBean));
                Message msg = mHandler.obtainMessage();
                msg.what = MSGWHAT_LOCALSTORAGE;
                msg.obj = userBean;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds the explicit Intent that opens this screen; it needs no extras because the user is
     * loaded from local storage.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, AccountMessageActivity.class);
        return intent;
    }

    /**
     * The generated binding attaches this handler to the back arrow and to rows RL01 and RL02;
     * RL01 opens the photo sheet and RL02 opens the nickname editor.
     */
    @OnClick({R.id.toolbarLeftImg, R.id.RL01, R.id.RL02})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeftImg:
                finish();
                break;
            case R.id.RL01:
                selectPhototDialogShow();
                break;
            case R.id.RL02:
                // Passes the current nickname for editing, or null while no user is known. The
                // result arrives under REQUESTCODE_CHANGEUSERMESSAGE.
                Intent intent = ChangeNickNameActivity.newIntent(AccountMessageActivity.this,userBean == null ? null : userBean.getNick_name());
                startActivityForResult(intent,REQUESTCODE_CHANGEUSERMESSAGE);
                break;
            default:
        }
    }

    //dialog
    private void selectPhototDialogShow() {
        // A new bottom sheet is built on each tap, and the field holds the latest one so its
        // option listeners can dismiss it.
        selectPhotoDialog = new Dialog(this, R.style.dialog);
        View selectPhototView = LayoutInflater.from(this).inflate(R.layout.dialog_selectphoto, null);
        selectPhotoDialog.setContentView(selectPhototView);
        selectPhotoDialog.setCancelable(true);

        // Layout params exist only after setContentView has added the view, so this order matters;
        // the sheet is stretched to screen width and pinned to the bottom.
        ViewGroup.LayoutParams layoutParams = selectPhototView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        selectPhototView.setLayoutParams(layoutParams);
        selectPhotoDialog.getWindow().setGravity(Gravity.BOTTOM);
        selectPhotoDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        TextView mTakePhoto = selectPhotoDialog.findViewById(R.id.takephoto);
        TextView mAlbumPhoto = selectPhotoDialog.findViewById(R.id.photo_album);
        TextView mCancelPhoto = selectPhotoDialog.findViewById(R.id.photo_cancal);

        mTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the sheet and then opens the camera picker; both pickers report back
                // through onActivityResult.
                selectPhotoDialog.dismiss();
                takePhoto();
            }
        });

        mAlbumPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoDialog.dismiss();
                takePhotoAlbumStep1();
            }
        });

        mCancelPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoDialog.dismiss();
            }
        });

        selectPhotoDialog.show();
    }

    /**
     * Gallery picker for one image, cropped in a fixed box under a circular overlay and
     * compressed; the result returns with PictureConfig.CHOOSE_REQUEST.
     */
    private void takePhotoAlbumStep1() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".png")
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .previewEggs(true)
                .cropCompressQuality(10)
                .minimumCompressSize(100)
                .synOrAsy(true)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Uses the same settings as takePhotoAlbumStep1 but opens the camera; sharing the request code
     * lets one onActivityResult branch handle both.
     */
    private void takePhoto() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".png")
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .previewEggs(true)
                .cropCompressQuality(10)
                .minimumCompressSize(100)
                .synOrAsy(true)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    //set userMessage
    private void showMessage() {
        // When no user is held yet, it falls back to a synchronous storage read on the main
        // thread; if that is also null, the views keep their layout defaults.
        LogUtils.e("123","1");
        if(userBean == null){
            userBean = LocalStorage.getLocalUserBean();
            LogUtils.e("123","2");
        }
        if(userBean == null){
            LogUtils.e("123","3");
        }else{
            LogUtils.e("123","4"+userBean.toString());
            mNickNameTv.setText(userBean.getNick_name());

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_header)
                    .error(R.mipmap.default_header);

            // The avatar URL is a fixed base plus the relative profile_photo. Glide shows
            // default_header while loading and on failure; a null photo becomes the text "null"
            // and ends in the error image.
            Glide.with(this)
                    .load("https://images.example/static/ggshop/v3/" + userBean.getProfile_photo())
                    .apply(options)
                    .into(mCircleImageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_CHANGEUSERMESSAGE:
                // Only a confirmed edit refreshes, and the nickname is read back from local
                // storage rather than from the returned Intent.
                if(resultCode == RESULT_OK){
                    getLocalUserBean();
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // The dialog is shown before the result code is checked, so the cancel branch
                // below dismisses it as well.
                dialog.show();
                if (RESULT_OK == resultCode) {
                    // Selection is single, so only the first item is used; an empty list leaves
                    // media null and skips the upload.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia media = null;
                    if (selectList.size() > 0) {
                        media = selectList.get(0);
                    }
                    if (media != null) {
                        File file;
                        // Picks the most processed file: the compressed output, else the cropped
                        // file, else the original path.
                        if (media.isCompressed()) {
                            file = new File(media.getCompressPath());
                        } else {
                            if (media.isCut()) {
                                file = new File(media.getCutPath());
                            } else {
                                file = new File(media.getPath());
                            }
                        }
                        // network_Img only starts the request and returns, so the dismiss below
                        // runs at once; the response arrives later through mHandler.
                        network_Img(file);
                    }
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
                break;
            default:
        }
    }

    /**
     * Uploads the picked file with the stored token. The response is parsed in handleMessage as
     * MSGWHAT_UPLOADIMg, which then calls network_Message. When offline it only dismisses the
     * dialog and shows the network toast.
     */
    private void network_Img(File file) {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            final String token = LocalStorage.getLocalToken();
            String realPath = "https://api.example/api/ggshop/member/v3/image/upload";
            APIServices.postImageUpload(file, realPath, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Dialog and toast work is posted to the UI thread because this callback may
                    // run off it.
                    AccountMessageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showShortToast(AccountMessageActivity.this,
                                    "\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An OkHttp response body can be read only once, so the string is taken here
                    // and passed on as msg.obj.
                    String responseStr = response.body().string();
                    LogUtils.e("123", responseStr);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSGWHAT_UPLOADIMg;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                    AccountMessageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
            dialog.dismiss();
            ToastUtils.showShortToast(this, "\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
    }

    /**
     * Sends the uploaded path as profile_photo in a JSON update. img is final so the response
     * callback can put it in the message Bundle, which lets handleMessage store it locally.
     */
    private void network_Message(final String img) {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String realPath = "https://api.example/api/ggshop/member/v3/user/update";
            String token = LocalStorage.getLocalToken();
            JSONObject requestJSON = new JSONObject();
            try {
                requestJSON.put("profile_photo", img);

                APIServices.sendPostRequest(realPath, token, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AccountMessageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastUtils.showShortToast(AccountMessageActivity.this,
                                        "\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseStr = response.body().string();
                        LogUtils.e("123", responseStr);
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSGWHAT_UPLOADMESSAGE;
                        msg.obj = responseStr;
                        Bundle bundle = new Bundle();
                        bundle.putString(BUNDLE_IMG, img);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        AccountMessageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } catch (Exception e) {

            }
        } else {
            dialog.dismiss();
            ToastUtils.showShortToast(this, "\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
    }
}
