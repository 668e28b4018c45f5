/*
 * Runs one HTTP request at a time through Apache HttpClient on an AsyncTask, and fetches bitmaps
 * on a plain thread. execute stores the config, cancels any running task and starts a
 * RequestAsyncTask. Its background step calls sendRequest, which uses buildRequest to turn the
 * config into a method-specific request with a form body and headers, then executes it. Client,
 * request and response live in instance fields shared by all tasks, and cancelAll closes them
 * after each request. Results reach the listener through deliver: a non-null result goes to
 * onSuccess and null goes to onFailure.
 */
package com.garlanex.app.util.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.garlanex.app.util.request.DataTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求，只提供异步请求方法
 */
public class HttpRequest {
    /**
     * 请求方法类型
     */
    public static final int REQUEST_TYPE_1 = 1;
    /**
     * Method codes read by buildRequest: 1 GET, 2 PUT, 3 DELETE, 4 OPTIONS, 5 HEAD, 6 TRACE.
     */
    public static final int REQUEST_TYPE_2 = 2;
    public static final int REQUEST_TYPE_3 = 3;
    public static final int REQUEST_TYPE_4 = 4;
    public static final int REQUEST_TYPE_5 = 5;
    public static final int REQUEST_TYPE_6 = 6;
    public static final int REQUEST_TYPE_7 = 7;

    /**
     * Selects POST; it is not final, and buildRequest tests it before the numbered codes, so
     * whatever value it holds maps to POST.
     */
    public static int DEFAULT_REQUEST_TYPE = 0;

    /**
     * Request, client and response belong to this HttpRequest rather than to one task, so
     * cancelAll, whether called from execute or from a task, closes whatever is current.
     */
    HttpRequestBase currentRequest;

    private CloseableHttpClient httpClient = null;
    private UrlEncodedFormEntity formEntity = null;
    private CloseableHttpResponse httpResponse = null;
    /**
     * Set by execute and read by sendRequest and buildRequest; the task's callbacks use the
     * reference held in RequestAsyncTask.
     */
    RequestConfig config = null;
    BasicCookieStore cookieStore = null;

    //总的加载任务
    RequestAsyncTask loadTask = null;

    /**
     * 执行一次网络加载
     */
    public void execute(RequestConfig config) {
        if (config == null) {
            throw new NullPointerException("NetworkTask is not null");
        }
        //如果已经存在任务则删除
        if (loadTask != null) {
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute for the old
            // task, and cancelAll aborts its connection so the shared fields are free for the new
            // request.
            loadTask.cancel(true);
            cancelAll();
        }
        //创建新的加载
        loadTask = new RequestAsyncTask(config);
        // Assigned before the task starts because the background step reads this field through
        // sendRequest.
        this.config = config;
        loadTask.execute();
    }

    /**
     * 发送同步请求，返回状态码；url为空时返回100
     */
    private int sendRequest(String charset) {
        // Returns 100 for an empty or blank url and 0 when building or executing throws; neither
        // value reaches the 200 branch in requestInBackground.
        int responseCode = 0;
        if (config.url == null || config.url.trim().length() == 0) {
            return 100;
        }
        try {
            buildRequest();

            // Connect and socket timeouts are both 10 seconds; a timeout surfaces as an exception,
            // so the method returns 0.
            org.apache.http.client.config.RequestConfig params = org.apache.http.client.config.RequestConfig
                    .custom()
                    .setConnectTimeout(10 * 1000)
                    .setSocketTimeout(10 * 1000)
                    .build();
            currentRequest.setConfig(params);

            // A new cookie store and client for every request; getCookieStore returns the store of
            // the latest request, holding the cookies its response set.
            cookieStore = new BasicCookieStore();
            httpClient = HttpClientBuilder.create().useSystemProperties().setDefaultCookieStore(cookieStore).build();
            httpResponse = httpClient.execute(currentRequest);
            responseCode = httpResponse.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseCode;
    }


    /**
     * 创建请求
     */
    private HttpRequestBase buildRequest() {
        // Codes map as DEFAULT_REQUEST_TYPE to POST, 1 GET, 2 PUT, 3 DELETE, 4 OPTIONS, 5 HEAD, 6
        // TRACE; the request is kept in currentRequest as well as returned.
        String url = config.url;
        String charset = config.charset;
        //创建请求方法
        if (config.method == DEFAULT_REQUEST_TYPE) {
            currentRequest = new HttpPost(url);
        } else if (config.method == REQUEST_TYPE_1) {
            currentRequest = new HttpGet(url);
        } else if (config.method == REQUEST_TYPE_2) {
            currentRequest = new HttpPut(url);
        } else if (config.method == REQUEST_TYPE_5) {
            currentRequest = new HttpHead(url);
        } else if (config.method == REQUEST_TYPE_3) {
            currentRequest = new HttpDelete(url);
        } else if (config.method == REQUEST_TYPE_6) {
            currentRequest = new HttpTrace(url);
        } else if (config.method == REQUEST_TYPE_4) {
            currentRequest = new HttpOptions(url);
        }
        //如果有请求参数则添加
        if (currentRequest instanceof HttpEntityEnclosingRequestBase) {
            try {
                // Of these methods only POST and PUT enclose an entity, so params go out as a
                // URL-encoded form only for those two; other methods ignore params.
                formEntity = new UrlEncodedFormEntity(config.params, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ((HttpEntityEnclosingRequestBase) currentRequest).setEntity(formEntity);
        }
        //添加报文头
        for (int i = 0; config.headers != null && i < config.headers.size(); i++) {
            // setHeader replaces an existing header of the same name, so a later list entry wins
            // over an earlier one with that name.
            Header header = config.headers.get(i);
            currentRequest.setHeader(header.getName(), header.getValue());
        }
        return currentRequest;
    }

    /**
     * 取消网络请求
     */
    public void cancelAll() {
        // Aborting first interrupts a request still in flight, then the response and client are
        // closed; each step nulls its field, so a repeated call does nothing.
        abortRequest();
        closeResponse();
        closeClient();
    }

    private void closeClient() {
        try {
            if (httpClient != null) {
                httpClient.close();
                httpClient = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeResponse() {
        if (httpResponse != null) {
            try {
                httpResponse.close();
                httpResponse = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void abortRequest() {
        if (currentRequest != null) {
            currentRequest.abort();
            currentRequest = null;
        }
    }

    /**
     * Null until the first request has run.
     */
    public BasicCookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * 发送网络请求
     */
    class RequestAsyncTask extends AsyncTask<Void, Void, String> {
        // Each task keeps its own config, so a cancelled task reports to its own listener.
        private final RequestConfig config;

        RequestAsyncTask(RequestConfig config) {
            this.config = config;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both onStart here and onFinish are called with null; in this class onFinish is
            // reached only through cancellation, while a completed task ends in deliver.
            if (config.callback != null) {
                config.callback.onStart(null);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResponse(result);
        }

        protected String requestInBackground(Void[] params) {
            String responseString = null;
            // sendRequest reads the outer config field, which execute set to this same object.
            int responseCode = sendRequest(config.charset);
            // A task cancelled mid-request returns null, and AsyncTask then runs onCancelled
            // instead of onPostExecute, so neither success nor failure is reported.
            if (isCancelled()) {
                return null;
            }
            // Only status 200 produces a body; e.g. 201 or 404 returns null and the listener gets
            // onFailure. A 200 with no entity gives "", which still counts as success.
            if (responseCode == 200) {
                try {
                    responseString = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity(), config.charset);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the connection even when reading the body fails;
                    // the result then stays null.
                    cancelAll();
                }
            } else {
                cancelAll();
            }
            return responseString;
        }

        protected void onResponse(String result) {
            // Runs on the main thread after doInBackground, so the listener is called on the UI
            // thread.
            super.onPostExecute(result);
            deliver(config, result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (config.callback != null) {
                config.callback.onFinish(null);
            }
        }
    }

    /**
     * 网络请求配置类,所有待配置项在里边
     */
    public static class RequestConfig {
        //请求的方法
        public int method = DEFAULT_REQUEST_TYPE;
        //请求的url
        public String url = null;
        //请求的回调
        public UploadListener callback = null;
        //请求的编码
        public String charset = "UTF-8";
        //请求携带的参数
        public List<NameValuePair> params = new ArrayList<NameValuePair>();
        //请求携带的头部
        public List<Header> headers = null;
        //请求的标记，用于区分请求的key
        public int requestTag = -1;
    }

    /**
     * 网络请求头部信息
     * 不同的请求头部不同
     */
    public static class Header {
        private String name;
        private String value;

        public Header(String name, String value) {
            setName(name);
            setValue(value);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * 加载图片
     */
    public void loadBitmapAsync(final RequestConfig config) {
        // Runs on a plain thread outside the AsyncTask, so it neither cancels nor uses the shared
        // client fields; the result is posted back to the main looper.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Bitmap result = fetchBitmap(config.url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        deliver(config, result);
                    }
                });

            }
        }).start();
    }

    /**
     * Hands a result to the request's callback: success when there is one, failure for null.
     */
    private static void deliver(RequestConfig config, Object result) {
        // A config without a listener drops the result silently. The DataTask carries requestTag,
        // which is -1 unless set, so one listener can tell its requests apart.
        if (config.callback != null) {
            DataTask dataTask = DataTask.create(config.requestTag, "");
            if (result != null) {
                config.callback.onSuccess(result, dataTask);
            } else {
                config.callback.onFailure(dataTask);
            }
        }
    }

    private Bitmap fetchBitmap(String url) {
        InputStream is = null;
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            // Connect timeout is 20 seconds; any failure, including an HTTP error status that
            // makes getInputStream throw, leaves bitmap null and so ends in onFailure.
            conn.setConnectTimeout(20 * 1000);

            is = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, which also ends in onFailure.
            bitmap = BitmapFactory.decodeStream(is);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stream and connection are released here whether decoding succeeded or not.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
