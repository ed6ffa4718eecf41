package com.selmerix.tiptop.constant;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.selmerix.modul.base.ActivityCollector;
import com.selmerix.modul.tools.ToastUtils;
import com.selmerix.tiptop.activities.login.LoginByCodeActivity;

import java.io.File;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The network helpers. Every request is asynchronous: the callback runs on an OkHttp worker
 * thread, and the caller reads the reply {code, msg, data} itself. The user's token, when given,
 * goes in the "token" request header.
 */
public class APIServices {

    /**
     * System property naming the server to use instead of the hosts written in the URLs, as
     * scheme://host[:port], e.g. http://127.0.0.1:8123.
     */
    public static final String SERVER_PROPERTY = "tiptop.server";
    /** Request header that carries the login token. */
    public static final String HEADER_TOKEN = "token";
    /** Reply code: the token is missing or has expired, the user must log in again. */
    public static final int CODE_TOKEN_EXPIRED = 403;

    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
    // A login screen started this recently, and not yet created, counts as already on its way.
    private static final long LOGIN_START_WINDOW_MS = 2000;

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    private static long loginStartedAt = -1;

    /**
     * The url to request. When the system property tiptop.server is set, its value replaces the
     * url's scheme, host and port, and the path and query are kept; otherwise the url is returned
     * unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.trim().isEmpty()) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int restStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int index = url.indexOf(c, hostStart);
            if (index >= 0 && index < restStart) {
                restStart = index;
            }
        }
        return server + url.substring(restStart);
    }

    public static void sendGetRequest(String url, String token, Callback callback) {
        Request.Builder builder = new Request.Builder().url(serverUrl(url)).get();
        addToken(builder, token);
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * POSTs body as JSON; a null body is sent as an empty JSON object.
     */
    public static void sendPostRequest(String url, String token, JSONObject body, Callback callback) {
        String json = body == null ? "{}" : body.toString();
        Request.Builder builder = new Request.Builder().url(serverUrl(url))
                .post(RequestBody.create(MEDIA_JSON, json));
        addToken(builder, token);
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * Uploads one file as a multipart form, in the part named "file".
     */
    public static void postImageUpload(File file, String url, String token, Callback callback) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                .build();
        Request.Builder builder = new Request.Builder().url(serverUrl(url)).post(requestBody);
        addToken(builder, token);
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * Handles a reply code that means the login is no longer valid. Call on the main thread with
     * a nonzero code.
     *
     * @return true if the code was handled here (403: the token is deleted and the login screen
     * is opened with msg as a toast), false for any other code, which the caller reports itself.
     * Repeated calls for the same expiry open the login screen only once.
     */
    public static boolean loginError(int code, Activity activity, String msg) {
        if (code != CODE_TOKEN_EXPIRED) {
            return false;
        }
        String token = LocalStorage.getLocalToken();
        boolean hadToken = token != null && !token.isEmpty();
        if (hadToken) {
            LocalStorage.deleteToken();
        }
        for (Activity open : ActivityCollector.getActivities()) {
            if (open instanceof LoginByCodeActivity && !open.isFinishing()) {
                return true;
            }
        }
        long now = SystemClock.elapsedRealtime();
        // Without a token to delete, this expiry was already handled by an earlier call whose
        // login screen may not have been created yet.
        if (!hadToken && loginStartedAt >= 0 && now - loginStartedAt < LOGIN_START_WINDOW_MS) {
            return true;
        }
        loginStartedAt = now;
        ToastUtils.showShortToast(activity, msg);
        activity.startActivity(new Intent(activity, LoginByCodeActivity.class));
        return true;
    }

    private static void addToken(Request.Builder builder, String token) {
        if (token != null && !token.isEmpty()) {
            builder.header(HEADER_TOKEN, token);
        }
    }
}
