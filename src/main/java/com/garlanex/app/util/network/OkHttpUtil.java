/*
 * Wraps one shared OkHttp client for the app's JSON API calls. It also has helpers that build
 * URLs, form bodies and image URLs, and one that decodes and uploads a local image. Each request
 * starts from buildHeaders, which adds device, version and session headers. The enqueue helpers
 * run the call, read the body on the OkHttp thread, then post parsing and the callback to the
 * single handler. Failures and non-200 codes also go to that handler, which shows toasts or opens
 * the login or home screen. Tracked calls are kept in pendingCalls until cancelAll cancels them.
 */
package com.garlanex.app.util.network;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.AppConfig;
import com.garlanex.app.util.imagecache.ImageResizer;
import com.garlanex.app.util.io.FileUtil;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.myproject.Util;
import com.garlanex.app.util.sign.SignUtil;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach it only through getInstance, because the constructor is private; every request
 * shares the same client, cache, cookie store and handler.
 */
public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";
    /**
     * The value of the body's "code" field that counts as success in every parser below; any other
     * value is routed to handleErrorCode.
     */
    public static final int CODE_SUCCESS = 200;

    private static OkHttpUtil instance;
    private OkHttpClient client;
    /**
     * Holds every call made through enqueueJson, enqueueString, enqueueList, checkHeadRequest and
     * postForm. Entries are removed only by cancelAll, so the list also keeps calls that have
     * already finished.
     */
    private List<Call> pendingCalls;
    private Gson gson;
    private String userAgent;
    private String appVersion;


    /**
     * Field initializers run before this body, so handler is already built here and is bound to
     * the looper of the thread that first calls getInstance.
     */
    private OkHttpUtil() {
        File fileDir = new File(AppConfig.getInstance().getCacheFile("store"));
        // Response cache of 20 * 1024 * 1024 bytes (20 MiB) in the "store" directory from
        // AppConfig.
        final Cache cache = new Cache(fileDir, 20 * 1024 * 1024);
        final CookieManager manager = new CookieManager();
        // Cookies set by any server are accepted and stored in memory through JavaNetCookieJar,
        // and are then sent back on later requests.
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(manager))
                .cache(cache)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();


        pendingCalls = new LinkedList<>();
        gson = GsonUtils.createGson();
        // Sent as the User-Agent header in buildHeaders, formed as device model, a slash, then the
        // OS version string.
        userAgent = Build.MODEL + "/" + KeyboardUtil.getOsVersion();
        appVersion = AppConfig.getVersionName(AppContext.getContext());
        Log.i(TAG, "--mUserAgent" + userAgent);
    }

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    /**
     * A null url does not send a request: the callback gets null at once, on the caller's thread,
     * and the method returns null instead of a Call.
     */
    public Call getJson(final Type type, String url, final DataCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        Call call = null;
        if (url == null) {
            callback.onLoadSuccess(null);
        } else {
            // Appends _ts and, unless the url already names uid and token, the session's uid and
            // token as query parameters.
            url = buildTimestampedUrl(url, null);
            Request.Builder builder = buildHeaders().url(url);
            // buildHeaders already set these two headers from the same session, and header()
            // replaces them, so the values do not change.
            if (UserSession.getInstance() != null) {
                builder.header("uid", UserSession.getInstance().getUid());
                builder.header("token", UserSession.getInstance().getToken());
            }
            call = enqueueJson(type, callback, builder.build());
        }
        return call;
    }

    public Call getString(String url, final StringCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        // The callback must not be null, because enqueueString calls it without a check.
        return enqueueString(callback, buildHeaders().url(url).build());
    }



    public Call getStringWithHeaders(String url, Map<String, String> headers, final StringCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        Request.Builder builder = buildHeaders();
        if(headers != null){
            for (Map.Entry<String, String> entry : headers.entrySet()){
                // addHeader appends rather than replaces, so a key that buildHeaders already set,
                // such as User-Agent, is sent twice.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return enqueueString(callback, builder.url(url).build());
    }

    public Call getList(final Type type, String url, final ListCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        return enqueueList(type, callback, buildHeaders().url(url).build());
    }

    public Call postJson(final Type type, String url, RequestBody body, final DataCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        return enqueueJson(type, callback, buildHeaders().url(url).post(body).build());
    }

    /**
     * A null params map is replaced by an empty HashMap. buildSign then adds uid, token and
     * timestamp to it before the form body is built, so the signed fields and the posted fields
     * come from the same map.
     */
    public Call postSignedJson(final Type type, String url, Map<String, String> params, final DataCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        if (params == null) {
            params = new HashMap<>();
        }

        // The sign must be computed before buildFormBody, because buildSign changes params in
        // place; if the order were reversed, the body would miss the timestamp.
        String sign = buildSign(params);
        Log.d(TAG, "sign : " + sign);
        RequestBody body = OkHttpUtil.buildFormBody(params);
        return enqueueJson(type, callback, buildHeaders().header(KEY_SIGN, sign).url(url).post(body).build());
    }

    /**
     * Adds uid and token when logged in, and always a millisecond timestamp, to the caller's map,
     * then signs the whole map. The map must be a HashMap because of the cast; the defaults
     * created by callers here are HashMaps.
     */
    @NonNull
    private String buildSign(Map<String, String> params) {
        if (UserSession.isLoggedIn() && UserSession.getInstance() != null) {
            params.put("uid", UserSession.getInstance().getUid());
            params.put("token", UserSession.getInstance().getToken());
            Log.d(TAG, "uid : " + UserSession.getInstance().getUid());
            // The token itself is masked in the log while the uid is shown.
            Log.d(TAG, "token : ***");
        }
        // Example: a time of 1000 ms gives the string "1000", which takes part in the sign, so
        // each call gives a different sign for the same params.
        params.put("timestamp", new Date().getTime() + "");
        return SignUtil.createSign((HashMap) params);
    }

    public Call putJson(final Type type, String url, RequestBody body, final DataCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        return enqueueJson(type, callback, buildHeaders().url(url).put(body).build());
    }

    /**
     * Same flow as postSignedJson, except that the form body is sent with PUT.
     */
    public Call putSignedJson(final Type type, String url, Map<String, String> params, final DataCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        if (params == null) {
            params = new HashMap<>();
        }
        String sign = buildSign(params);
        RequestBody body = OkHttpUtil.buildFormBody(params);
        return enqueueJson(type, callback, buildHeaders().header(KEY_SIGN, sign).url(url).put(body).build());
    }

    /**
     * Base headers for almost every request. When a session exists, uid and token are sent three
     * ways: as a Cookie header, and as separate uid and token headers.
     */
    private Request.Builder buildHeaders() {
        Request.Builder builder = new Request.Builder()
                .header(KEY_BUILD, "" + KeyboardUtil.getVersionCode())
                .header(KEY_VERSION, appVersion)
                .header(KEY_DEVICE, "android")
                .header(HEADER_USER_AGENT, userAgent)
                .header("bundleId", AppContext.getContext().getPackageName());

        UserSession session = UserSession.getInstance();
        if (session != null) {
            // Example: token "t1" and uid "u1" give the cookie value "token=t1;Makauid=u1".
            builder.header("Cookie", String.format("token=%s;Makauid=%s", session.getToken(), session.getUid()));
            builder.header("uid", session.getUid());
            builder.header("token", session.getToken());
        }

        return builder;
    }

    public Call deleteJson(final Type type, String url, RequestBody body, final DataCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        return enqueueJson(type, callback, buildHeaders().url(url).delete(body).build());
    }

    /**
     * Unlike the post and put variants, the caller's params also go into the URL query, together
     * with _ts and possibly uid and token. The URL is built before buildSign, so the query lacks
     * the timestamp that the signed body carries.
     */
    public Call deleteSignedJson(final Type type, String url, Map<String, String> params, final DataCallback callback) {
        Log.i(TAG, "url=" + stripQuery(url));
        if (params == null){
            params = new HashMap<>();
        }
        url = buildTimestampedUrl(url, params);
        String sign = buildSign(params);
        RequestBody body = OkHttpUtil.buildFormBody(params);
        return enqueueJson(type, callback, buildHeaders().header(KEY_SIGN, sign).url(url).delete(body).build());
    }

    /**
     * Decodes the image at url on a background thread, rotates it by its EXIF data and saves it to
     * the image cache under cacheKey. Back on the main thread it hands the bitmap to the OSS
     * upload client together with listener.
     */
    public void loadBitmap(final String url, final ImageUpload.UploadListener listener, final String cacheKey) {
        new AsyncTask<String, Void, Bitmap>() {

            private String path;

            @Override
            protected Bitmap doInBackground(String... params) {
                return decodeInBackground(params);
            }

            protected Bitmap decodeInBackground(String... params) {
                Bitmap bitmap = OkHttpUtil.this.decodeSampledBitmap(params[0]);
                // A failed decode returns null here; onPostExecute then passes that null straight
                // to uploadBitmap.
                if (bitmap == null) {
                    return null;
                }

                bitmap = ImageResizer.rotateBitmapByExif(params[0], bitmap);
                FileUtil.saveBitmap(KeyboardUtil.getImageCacheDir(), cacheKey, bitmap);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onBitmapLoaded(bitmap);
            }

            protected void onBitmapLoaded(Bitmap bitmap) {
                ImageUploader.getOssClient().uploadBitmap(url, bitmap, listener);
            }

        }.execute(url);
    }

    /**
     * Two-pass decode: the first pass reads only the bounds into options, and those bounds choose
     * inSampleSize for the real decode.
     */
    private Bitmap decodeSampledBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        final Bitmap bitmap;
        int[] sizeInfo = KeyboardUtil.getScreenSize(AppContext.getContext());

        int sampleSize;
        // Screens of at least 720x1280 use their own size as the target; smaller screens use 1280
        // and 720, passed in that order.
        if (sizeInfo[0] >= 720 && sizeInfo[1] >= 1280) {
            sampleSize = Util.getSampleSize(options, sizeInfo[0], sizeInfo[1]);
        } else {
            sampleSize = Util.getSampleSize(options, 1280, 720);
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, which halves memory
        // for the decoded image.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * The body is read on the OkHttp worker thread. All parsing and the callback run on the
     * handler's looper, so callbacks never run on the network thread.
     */
    private Call enqueueJson(final Type type, final DataCallback callback, Request request) {
        Call call = client.newCall(request);
        pendingCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "--on error-->" + e.getMessage());
                // -2 makes the handler show the network-error toast. It is sent even when callback
                // is null.
                OkHttpUtil.this.handler.sendEmptyMessage(-2);
                if (callback != null) {
                    OkHttpUtil.this.handler.post(new Runnable() {
                        public void run() {
                            callback.onLoadSuccess(null);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    // string() reads the whole body and closes it; it is called only when there is
                    // a callback to deliver to.
                    final String body = response.body().string();
                    Log.d(TAG, "result = " + body);
                    OkHttpUtil.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject result = new JSONObject(body);
                                int code = result.optInt("code");

                                Object data = result.opt("data");
                                // opt returns null only when "data" is absent. The null type case
                                // below then hands the full body text to the callback instead.
                                if (data == null) {
                                    result.remove("data");
                                }

                                if (code == CODE_SUCCESS) {
                                    // With no type, the model wraps the raw data as a string: for
                                    // {"code":200,"data":{"a":1}} the callback gets a model
                                    // holding "{"a":1}".
                                    if (type == null) {
                                        // request success && data string
                                        callback.onLoadSuccess(new BaseDataModel<>(data == null ? body : data.toString()));
                                    } else {
                                        // request success and parse data to other data type
                                        BaseDataModel data2 = null;
                                        try {
                                            // The whole response object, code and message
                                            // included, is parsed into the caller's type, so that
                                            // type must describe the envelope, not only the data
                                            // field.
                                            data2 = gson.fromJson(result.toString(), type);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        if (data2 == null) {
                                            try {
                                                // If parsing fails or gives null, an envelope with
                                                // code 200 and an empty data object is parsed
                                                // instead, so the callback gets a model rather than
                                                // null unless this also fails.
                                                data2 = gson.fromJson("{code:200,data:{}}", type);
                                            } catch (JsonSyntaxException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        callback.onLoadSuccess(data2);
                                    }
                                } else {
                                    // request error, code != 200
                                    handleErrorCode(result, code);
                                    // Every non-200 code still ends with the callback getting
                                    // null, after the handler has been told about the code.
                                    callback.onLoadSuccess(null);
                                }
                            } catch (JSONException e) {
                                // json format error
                                e.printStackTrace();
                                // A body that is not a JSON object, such as an HTML error page,
                                // ends here with a null result.
                                callback.onLoadSuccess(null);
                            }
                        }
                    });
                } else {
                    // With no callback the body is closed without being read, which frees the
                    // connection.
                    response.body().close();
                }
            }
        });

        return call;

    }

    /**
     * Delivers the raw body text only when its "code" is 200; the callback must not be null,
     * because it is called without a check in every branch.
     */
    private Call enqueueString(final StringCallback callback, Request request) {
        Call call = client.newCall(request);
        pendingCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException pE) {
                Log.i(TAG, "--on error-->");
                OkHttpUtil.this.handler.sendEmptyMessage(-2);
                OkHttpUtil.this.handler.post(new Runnable() {
                    public void run() {
                        callback.onLoadSuccess(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                Log.i(TAG, "result=" + body);
                OkHttpUtil.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(body);
                            int code = result.optInt("code");
                            if (code == CODE_SUCCESS) {
                                callback.onLoadSuccess(body);
                            } else {
                                handleErrorCode(result, code);
                                callback.onLoadSuccess(null);
                            }

                        } catch (JSONException e) {
                            // json format error
                            callback.onLoadSuccess(null);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        return call;
    }

    /**
     * The callback gets only the list held in the model's data field. Non-200 codes, parse errors
     * and a missing list all give null.
     */
    private Call enqueueList(final Type type, final ListCallback callback, Request request) {
        Call call = client.newCall(request);
        pendingCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException pE) {
                Log.i(TAG, "--on error-->");
                OkHttpUtil.this.handler.sendEmptyMessage(-2);
                OkHttpUtil.this.handler.post(new Runnable() {
                    public void run() {
                        callback.onLoadSuccess(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                Log.i(TAG, "result = " + result);
                OkHttpUtil.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.optInt("code");
                            if (code == CODE_SUCCESS) {
                                // request success, parsed to dataList
                                BaseListDataModel data = gson.fromJson(result, type);
                                if (data != null && data.getmData() != null) {
                                    callback.onLoadSuccess(data.getmData());
                                } else {
                                    callback.onLoadSuccess(null);
                                }
                            } else {
                                // request error, code != 200
                                handleErrorCode(json, code);
                                callback.onLoadSuccess(null);
                            }
                        } catch (JsonSyntaxException e) {
                            // json format error
                            e.printStackTrace();
                            callback.onLoadSuccess(null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onLoadSuccess(null);
                        }
                    }
                });
            }
        });

        return call;
    }

    /**
     * else - handle general error and 402(token is delay)
     */
    private void handleErrorCode(JSONObject json, int code) {
        // Passes the code as what and the server's "message" field as obj to the handler.
        // optString gives an empty string when message is missing, and that empty text is then not
        // toasted.
        Message message = new Message();
        message.what = code;
        message.obj = json.optString("message");
        handler.sendMessage(message);
    }
    private static final String KEY_VERSION = "version";
    private static final String KEY_BUILD = "build";
    private static final String KEY_DEVICE = "device";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String KEY_SIGN = "sign";

    /**
     * 网络异常、402 和一些一般的错误都在这里处理
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -2) { //处理网络异常
                ToastUtil.showToast(R.string.maka_exception_network);
            } else if (msg.what == 402) {//登录过期
                String result = (String) msg.obj;
                // onTokenDelay is a static flag shared with LoginActivity. Once it is set here,
                // later 402 codes start no screen until something else clears it.
                if (!LoginActivity.onTokenDelay) {
                    if (UserSession.isLoggedIn()) {
                        Intent intent = new Intent(AppContext.getContext(), LoginActivity.class);
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", -1);
                        AppContext.getContext().startActivity(intent);
                    } else {
                        Intent homeIntent = new Intent(AppContext.getContext(), HomeActivity.class);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        homeIntent.putExtra("item", 2);
                        AppContext.getContext().startActivity(homeIntent);
                    }
                    LoginActivity.onTokenDelay = true;
                }
            } else {//处理后台返回的异常信息
                String msgStr = (String) msg.obj;
                if (msgStr != null && msgStr.length() != 0) {
                    ToastUtil.showToast(msgStr);
                }
                // Every other code is also recorded as an analytics event, with the code as its
                // value.
                MobclickAgent.onEvent(AppContext.getContext(), "BingSearchErrorCode_ViewKey", "" + msg.what);
            }
        }

    };

    /**
     * Cancels every tracked call, finished ones included, which is harmless in OkHttp, and empties
     * the list. Calls from getSearch and requestWithMethod are not tracked, so they are not
     * cancelled here.
     */
    public void cancelAll() {
        for (Call call : pendingCalls) {
            call.cancel();
        }
        pendingCalls.clear();
    }

    /**
     * Appends each entry of params as a query parameter, then the session's uid and token when
     * logged in. params must not be null; only url is checked for null.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (url == null) {
            return null;
        }
        android.net.Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (UserSession.getInstance().isLoggedIn()) {
            if (UserSession.getInstance() != null) {
                builder.appendQueryParameter("uid", UserSession.getInstance().getUid());
                builder.appendQueryParameter("token", UserSession.getInstance().getToken());
            }
        }
        Log.i(TAG, "--->" + stripQuery(builder.toString()));
        return builder.toString();
    }

    /**
     * Like buildUrl but adds no session values; url and params must both be non-null.
     */
    public static String buildUrlWithParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        Log.i(TAG, "--->" + stripQuery(builder.toString()));
        return builder.toString();
    }


    /**
     * Always adds a _ts millisecond timestamp first, then params, then session uid and token. The
     * session values are skipped if the original url text contains both "uid" and "token"
     * anywhere. Example: ".../x?uid=1&token=t" gives only _ts and params appended.
     */
    public static String buildTimestampedUrl(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("_ts", "" + System.currentTimeMillis());

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        if (url.contains("uid") && url.contains("token")) {
            return builder.toString();
        }
        if (UserSession.getInstance() != null) {
            builder.appendQueryParameter("uid", UserSession.getInstance().getUid());
            builder.appendQueryParameter("token", UserSession.getInstance().getToken());
        }
        return builder.toString();
    }

    /**
     * Builds a form from the non-null keys and values of params; params itself must not be null.
     * When logged in, uid and token are appended whether or not params already holds them.
     */
    public static RequestBody buildFormBody(Map<String, String> params) {

        // Only the keys are logged, so values such as tokens stay out of the log.
        Log.i(TAG, "---post Param:" + params.keySet());

        FormBody.Builder requestBody;
        requestBody = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                try {
                    requestBody.add(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (UserSession.isLoggedIn()) {
            requestBody.add("uid", UserSession.getInstance().getUid());
            requestBody.add("token", UserSession.getInstance().getToken());
        }
        return requestBody.build();
    }

    /**
     * Unlike buildFormBody, null params are allowed, but null keys or values are passed straight
     * to FormBody.Builder.add.
     */
    public static RequestBody buildAuthFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }

        if (UserSession.isLoggedIn() && UserSession.getInstance() != null) {
            builder.add("uid", UserSession.getInstance().getUid());
            builder.add("token", UserSession.getInstance().getToken());
        }

        return builder.build();
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the cost of size. NO_WRAP keeps the Base64 on one
        // line, which the data URI prefix below needs.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String result = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP).trim();
        Log.i("TAG", "base64=result" + result);
        return "data:image/jpg;base64," + result;
    }

    public static String buildThumbnailUrl(String imageUrl, int width, int height) {
        // The cast truncates before the doubling, so 301 px at density 2.0 gives 150 * 2 = 300.
        width = (int) (width / ScreenUtils.getScreenDensity()) * 2;
        height = (int) (height / ScreenUtils.getScreenDensity()) * 2;
        return stripUrlSuffix(imageUrl)
                + "@" + width + "w_" + height + "h_100q";
    }

    /**
     * Used only for logging: cuts the url at the first '?', so query values are never logged.
     * "a/b?x=1" becomes "a/b".
     */
    private static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index == -1 ? url : url.substring(0, index);
    }

    /**
     * A null url becomes an empty string, so buildThumbnailUrl then returns only the suffix.
     */
    private static String stripUrlSuffix(String imageUrl) {
        if (imageUrl == null) {
            imageUrl = "";
        } else {
            int index = imageUrl.indexOf("@");
            if (index != -1) {
                imageUrl = imageUrl.substring(0, index);
            }
        }
        return imageUrl;
    }

    public static String captureUrlWithVersion(String pageKey, String version) {
        // Always uses capture index 0; the version argument becomes the timeStamp query value.
        return OkHttpUtil.versionedCaptureUrl(pageKey, 0, version);
    }

    public static String captureUrl(String pageKey) {
        return OkHttpUtil.captureUrlAt(pageKey, 0);
    }

    /**
     * Builds imageHost + pageKey + "_capture_" + version + ".jpg", adding "?version=" and
     * timeStamp as a cache-busting query.
     */
    public static String versionedCaptureUrl(String pageKey, int version,
                                             String timeStamp) {
        return ApiUrls.imageHost + pageKey + "_capture_" + version
                + ".jpg?version=" + timeStamp;
    }

    public static String captureUrlAt(String pageKey, int version) {
        return ApiUrls.imageHost + pageKey + "_capture_" + version + ".jpg";
    }

    /**
     * Moves any query after the thumbnail suffix, so "a.jpg?v=2" becomes "a.jpg@...h_100q?v=2"
     * instead of having the suffix appended inside the query. imageUrl must not be null.
     */
    public static String thumbnailUrlWithQuery(String imageUrl, int width,
                                               int height) {
        String url;
        if (imageUrl.contains("?")) {
            String imageUrlPath;
            int index = imageUrl.indexOf("?");
            imageUrlPath = imageUrl.substring(0, index);
            String query = imageUrl.substring(index, imageUrl.length());
            url = OkHttpUtil.buildThumbnailUrl(imageUrlPath, width, height)
                    + query;
        } else {
            url = OkHttpUtil.buildThumbnailUrl(imageUrl, width, height);
        }
        return url;
    }

    /**
     * Sends a bare HEAD without buildHeaders. Any response, whatever its status code, counts as
     * true; only a transport failure or an exception while building the request, such as a
     * malformed url, gives false.
     */
    public void checkHeadRequest(final String url, final HeadCallback callback) {
        try {
            Request request = new Request.Builder().url(url).head().build();
            Call call = client.newCall(request);
            pendingCalls.add(call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException pE) {
                    Log.i(TAG, "on head onFailure=" + pE.toString());
                    OkHttpUtil.this.handler.post(new Runnable() {
                        public void run() {
                            callback.getHeadSuccess(false);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    Log.i(TAG, "on head success");
                    OkHttpUtil.this.handler.post(new Runnable() {
                        public void run() {
                            callback.getHeadSuccess(true);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "on head onFailure=" + e.toString());
            // The failure is still posted through the handler, so the callback always runs on the
            // handler's thread, never inside this call.
            OkHttpUtil.this.handler.post(new Runnable() {
                public void run() {
                    callback.getHeadSuccess(false);
                }
            });
        }
    }

    /**
     * The params map is sent as request headers, not as a form, and since no method is set the
     * builder sends a GET. The raw body is delivered for any status, without checking the JSON
     * code.
     */
    public void postForm(String url, Map<String, String> params, final StringCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        Request request = builder.build();
        Call call = client.newCall(request);
        pendingCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException pE) {
                Log.i(TAG, "--on error-->");
                OkHttpUtil.this.handler.sendEmptyMessage(-2);
                OkHttpUtil.this.handler.post(new Runnable() {
                    public void run() {
                        callback.onLoadSuccess(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                Log.i(TAG, "----search+" + body);
                OkHttpUtil.this.handler.post(new Runnable() {
                    public void run() {
                        callback.onLoadSuccess(body);
                    }
                });
            }
        });
    }

    /**
     * Uses the standard headers and passes the raw body through unparsed. This call is not added
     * to pendingCalls, so cancelAll cannot cancel it.
     */
    public void getSearch(String url, final StringCallback callback) {
        Request.Builder builder = buildHeaders();
        Log.i(TAG, "----url=" + stripQuery(url));
        builder.url(url);
        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException pE) {
                OkHttpUtil.this.handler.sendEmptyMessage(-2);
                OkHttpUtil.this.handler.post(new Runnable() {
                    public void run() {
                        callback.onLoadSuccess(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                Log.i(TAG, "----search+" + body);
                OkHttpUtil.this.handler.post(new Runnable() {
                    public void run() {
                        callback.onLoadSuccess(body);
                    }
                });
            }
        });
    }

    /**
     * Returns the data object as a JSON string only when code is 200; other codes, non-JSON text,
     * or data that is not an object give null. In the last case optJSONObject returns null and the
     * exception it causes is caught.
     */
    public static String extractData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            if (code == 200) {
                return json.optJSONObject("data").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a Call without enqueueing or tracking it, so the caller must execute it. GET puts
     * params in the URL with only _ts added and no sign; other methods sign params and send them
     * as a plain form with no extra session fields.
     */
    public Call requestWithMethod(String url, String method, Map<String, String> params) {
        Log.i(TAG, "url=" + stripQuery(url));
        if (params == null) {
            params = new HashMap<String, String>();
        }
        Request.Builder builder = buildHeaders();
        if ("GET".equalsIgnoreCase(method)) {
            url = OkHttpUtil.urlWithTimestamp(url, params);
            builder.url(url);
            builder.get();
        } else {
            String sign = buildSign(params);
            RequestBody body = OkHttpUtil.buildPlainFormBody(params);
            builder.header(KEY_SIGN, sign)
                    .url(url)
                    .method(method, body);
        }

        return client.newCall(builder.build());
    }

    /**
     * Same as requestWithMethod, except that GET also adds session uid and token through
     * buildTimestampedUrl, and other methods use buildFormBody, which can append uid and token.
     */
    public Call requestWithMethodSigned(String url, String method, Map<String, String> params) {
        Log.i(TAG, "url=" + stripQuery(url));
        if (params == null) {
            params = new HashMap<String, String>();
        }
        Request.Builder builder = buildHeaders();
        if ("GET".equalsIgnoreCase(method)) {
            url = OkHttpUtil.buildTimestampedUrl(url, params);
            builder.url(url);
            builder.get();
        } else {
            String sign = buildSign(params);
            RequestBody body = OkHttpUtil.buildFormBody(params);
            builder.header(KEY_SIGN, sign)
                    .url(url)
                    .method(method, body);
        }

        return client.newCall(builder.build());
    }

    /**
     * buildTimestampedUrl without any session parameters: _ts first, then params when not null.
     */
    public static String urlWithTimestamp(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("_ts", "" + System.currentTimeMillis());

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * buildFormBody without the session fields. Entries with a null key or value are skipped, and
     * params itself must not be null.
     */
    public static RequestBody buildPlainFormBody(Map<String, String> params) {
        Log.i(TAG, "---post Param:" + params.keySet());
        FormBody.Builder requestBody;
        requestBody = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                try {
                    requestBody.add(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return requestBody.build();
    }



}
