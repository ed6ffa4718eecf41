/*
 * Static helpers shared across screens. Both request methods build a Request on the rewritten url
 * and add the authorization header only when one is given. They then enqueue it on a fresh
 * per-call client from client(), so the callback runs on a background thread, not the UI thread.
 * The other helpers are independent: a connectivity check, the installed versionName, forced
 * logout to the code-login screen, a spinner dialog, sampled bitmap decoding, status bar colouring
 * through VectorBarTools and the code-button countdown.
 */
package com.selmerix.tiptop.usermessage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selmerix.tiptop.ActivityCollector.ActivityCollector;
import com.selmerix.modul.tools.VectorBarTools;
import com.selmerix.tiptop.constant.APIServices;
import com.selmerix.tiptop.login.LoginByCodeActivity;

import java.io.File;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * App A的公共方法：网络请求、网络状态、版本号、登录失效处理、状态栏设置等。
 * 所有请求都异步发送（enqueue），结果交给调用者的Callback；地址都经过APIServices.serverUrl。
 * 登录凭证放在请求头authorization中，值就是登录时服务器在同名响应头里返回的内容。
 */
public class BasicMessages {

    /**
     * Content type of each JSON body; with this charset the string body is encoded as UTF-8 bytes.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 连接池和超时设置由所有请求共用。
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Several callers call Looper.prepare() inside onResponse and some never quit that loop. A
     * pooled callback thread that served an earlier request would then already own a Looper, so
     * every request gets its own dispatcher (and so a callback thread of its own) while sharing
     * CLIENT's connections. The threads are daemons, so a loop left running keeps no process alive.
     */
    private static OkHttpClient client() {
        // Core size 0 with a SynchronousQueue: no task waits in a queue, each enqueue takes an
        // idle thread or starts a new one, and idle threads end after 60 seconds.
        ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // The fixed name marks these callback threads in thread dumps.
                Thread thread = new Thread(runnable, "BasicMessages request");
                thread.setDaemon(true);
                return thread;
            }
        });
        // newBuilder keeps CLIENT's timeouts as well; only the dispatcher differs per call.
        return CLIENT.newBuilder().dispatcher(new Dispatcher(executor)).build();
    }

    /**
     * 以POST方式发送JSON请求
     *
     * @param url           完整的请求地址
     * @param authorization 登录凭证，未登录时为null（不发送请求头）
     * @param body          请求数据，为null时发送空的JSON对象
     * @param callback      OkHttp回调，在子线程中执行
     */
    public static void postSendRequestByOkHttp(String url, String authorization, JSONObject body, Callback callback) {
        // A null body still sends a valid JSON object, "{}".
        String json = body == null ? "{}" : body.toString();
        Request.Builder builder = new Request.Builder()
                .url(APIServices.serverUrl(url))
                .post(RequestBody.create(JSON, json));
        // header() replaces any earlier value of the same name, so at most one authorization
        // header is sent.
        if (authorization != null) {
            builder.header("authorization", authorization);
        }
        // enqueue returns at once; success and failure arrive only through callback.
        client().newCall(builder.build()).enqueue(callback);
    }

    /**
     * 上传图片（multipart/form-data，文件字段名为file）
     */
    public static void okHttpImageUpload(File file, String url, String authorization, Callback callback) {
        // The part's type comes from the file extension; for example, a name ending in .png gives
        // image/png, and unknown extensions fall back to a generic binary type.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                .build();
        Request.Builder builder = new Request.Builder()
                .url(APIServices.serverUrl(url))
                .post(requestBody);
        if (authorization != null) {
            builder.header("authorization", authorization);
        }
        client().newCall(builder.build()).enqueue(callback);
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean getNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the device is reported offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network can be active but not yet connected; only a connected one counts.
        return info != null && info.isConnected();
    }

    /**
     * 是否向后台请求数据：有网络时为true；断网时为false，调用者改为显示本地缓存的数据
     */
    public static boolean toRequestBackGround(Context context) {
        return getNetWorkStatus(context);
    }

    /**
     * 登录失效（token过期）或需要重新登录：删除本地的登录信息，关闭App的页面，进入短信验证码登录页面
     */
    public static void LoginError(Activity activity) {
        // Login data is removed first, so the login screen opens with nothing stored.
        LocalMessages.deleteLoginMessage(activity);
        Intent intent = new Intent(activity, LoginByCodeActivity.class);
        // CLEAR_TOP with SINGLE_TOP: if the login screen is already in the task, the activities
        // above it close and it is reused instead of stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        ActivityCollector.finishSome();
        // The check avoids a second finish when the activity is already on its way out.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 当前安装的版本号（versionName，如"1.2.0"），与服务器返回的version_number比较
     */
    public static String getVersionCode(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing versionName and an unknown package both give "", so callers never get
            // null.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 创建一个等待对话框，由调用者show()和dismiss()
     *
     * @param title   标题，可为null
     * @param message 提示文字，为null时显示"请稍候..."
     */
    public static ProgressDialog getProgressDialog(Context context, String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // Spinner style, as no progress value is ever set here.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(message == null ? "请稍候..." : message);
        // Touches outside do not close it; the back key still can unless the caller changes that.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * 按目标宽高缩小采样读取图片
     */
    public static Bitmap compressBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample while both halved sides still reach the target: 4000x3000 with a
            // 1000x750 target goes 1, 2, 4 and stops before 8, giving 1000x750. A non-positive
            // target, or an unreadable file whose size reads as -1, leaves 1.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        // The second pass decodes pixels at the chosen sample and returns null if the file cannot
        // be decoded.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 设置状态栏颜色；浅色时状态栏文字变为深色（Android 6.0及以上）
     */
    public static void setToolStatusBarColor(Activity activity, View view, int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        // Weighted brightness from 0 to 1: white gives 1.0 and black 0, and above 0.5 counts as
        // light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        VectorBarTools.setToolStatusBarColor(activity, view, colorRes, luminance > 0.5);
    }

    /** 小米MIUI系统设置状态栏文字为深色（dark为true）或浅色 */
    public static boolean MIUISetStatusBarLightMode(Activity activity, boolean dark) {
        return VectorBarTools.MIUISetStatusBarLightMode(activity, dark);
    }

    /** 魅族Flyme系统设置状态栏文字为深色（dark为true）或浅色 */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        return VectorBarTools.FlymeSetStatusBarLightMode(window, dark);
    }

    /**
     * 获取验证码按钮的倒计时：计时中按钮不可点击并显示剩余秒数，结束后恢复"获取验证码"
     */
    public static class MyCountDownTimer extends CountDownTimer {

        /**
         * Button driven by this timer; onTick and onFinish run on the thread whose Looper created
         * the timer.
         */
        private final Button button;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on each tick, so the button stays blocked for the whole countdown.
            button.setClickable(false);
            // Whole seconds, truncated: 59400 ms left shows "59s".
            button.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            button.setText("获取验证码");
            button.setClickable(true);
        }
    }
}
