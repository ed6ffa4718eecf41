/*
 * Downloads a file with a lazily created, shared OkHttpClient (10 s connect and 60 s read
 * timeouts) and writes it into the app cache directory under the given name. download runs
 * synchronously: it builds the request from APIServices.serverUrl(url), streams the body to the
 * file in 8 KB chunks, and reports whole-number percentages and then success to the listener. On
 * any exception it deletes the partial file and reports failure. Streams and response are closed
 * in finally on every path, and getNameFromUrl supplies a save name from a url.
 */
package com.selmerix.tiptop.usermessage;

import android.content.Context;
import android.net.Uri;

import com.selmerix.tiptop.constant.APIServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包到缓存目录（context.getCacheDir()/saveName）。download在调用者的线程中同步执行，
 * 调用者需放在子线程中；监听器的方法也在该线程中回调。
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    private DownloadUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized so that two threads calling get at the same moment cannot each create an
     * instance with its own client.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url      下载地址
     * @param saveName 保存在缓存目录中的文件名
     * @param context  用于取得缓存目录
     * @param listener 下载进度（0~100）、成功、失败的监听
     */
    public void download(String url, String saveName, Context context, OnDownloadListener listener) {
        File file = new File(context.getCacheDir(), saveName);
        InputStream is = null;
        OutputStream os = null;
        Response response = null;
        try {
            Request request = new Request.Builder().url(APIServices.serverUrl(url)).build();
            response = okHttpClient.newCall(request).execute();
            ResponseBody body = response.body();
            // A non-2xx status or a missing body fails before the output file is opened, so
            // nothing is written on this path.
            if (!response.isSuccessful() || body == null) {
                listener.onDownloadFailed();
                return;
            }
            // contentLength is -1 when the server sends no length; progress during the copy is
            // then skipped and a single 100 is reported once the copy ends.
            long total = body.contentLength();
            is = body.byteStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long sum = 0;
            int lastProgress = -1;
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                sum += len;
                if (total > 0) {
                    // Computed in long, so sum * 100 does not overflow on large files. Integer
                    // division floors the result: 8192 of 200000 bytes gives 4. Because progress
                    // only grows and unchanged values are skipped, the listener sees each percent
                    // at most once.
                    int progress = (int) (sum * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onDownloading(progress);
                    }
                }
            }
            os.flush();
            if (total <= 0) {
                listener.onDownloading(100);
            }
            listener.onDownloadSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
            listener.onDownloadFailed();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * 从下载地址中取文件名，地址中没有文件名时用defaultName
     */
    public static String getNameFromUrl(String url, String defaultName) {
        if (url == null) {
            return defaultName;
        }
        // For a url such as "dl/app.apk" the last segment is "app.apk"; a null or blank segment
        // falls back to defaultName.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.trim().length() == 0) {
            return defaultName;
        }
        return name;
    }

    public interface OnDownloadListener {
        /**
         * 下载成功，文件已完整写入
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度0~100
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
