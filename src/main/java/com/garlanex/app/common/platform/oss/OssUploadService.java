/*
 * Uploads, copies, deletes and checks objects in an OSS bucket for the logged-in user, using
 * short-lived STS credentials fetched from the app's API. ensureOssClient fetches the config
 * (endpoint, bucket, upload paths) on first use and builds a client whose credential provider
 * fetches STS again on each token request. Every operation goes through that client, with
 * resolveObjectKey mapping a caller key to an object key and resolveBucket choosing the bucket.
 * Single uploads run in SingleUploadTask, batches in BatchUploadTask2 and copies in
 * ObjectCopyTask, all AsyncTasks whose background step calls the blocking methods here. The
 * singleton's client, config, bucket and pendingTasks are shared state, which reset() or a 403
 * clears so the next call rebuilds it.
 */
package com.garlanex.app.common.platform.oss;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.Gson;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.common.platform.oss.sts.OssConfig;
import com.garlanex.app.common.platform.oss.sts.OssConfigData;
import com.garlanex.app.common.platform.oss.sts.StsCredentials;
import com.garlanex.app.postereditor.core.Cancellable;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.utils.FileUtils;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ImageUpload;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.AppContext;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OssUploadService implements OssUploader {

    /**
     * Formatted with the current user id in fetchStsBody to build the signed STS request path.
     */
    public static final String STS_PATH = "api/v1/stss/%s";
    public static final String STS_PATH_V4 = "app/v4/sts";

    private static final String UPLOADSERVICE = "UploadService";

    /**
     * Fallback bucket names, used by resolveBucket only while no config has supplied a bucket.
     */
    private static final String BUCKET_PROD = "shouzhang";
    private static final String BUCKET_TEST = "maka-test";

    /**
     * Keyed by the caller key's hashCode, so two keys with equal hashes replace each other. Only
     * uploadBitmap and uploadText register tasks here, and their callbacks remove them.
     */
    private Map<Integer, SingleUploadTask> pendingTasks = new HashMap<>();
    /**
     * Null until ensureOssClient succeeds, and set back to null by reset().
     */
    OSSClient ossClient;
    private String endpoint;
    /**
     * Last fetched config. resolveObjectKey reads the upload paths from it, so keys that are not
     * URLs need ensureOssClient to have succeeded first.
     */
    private OssConfig ossConfig;

    private static OssUploadService instance;
    /**
     * Bucket named by the config. When it is null, resolveBucket guesses from the key.
     */
    private String bucket;

    @NonNull
    private OSSFederationCredentialProvider createCredentialProvider() {
        return new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken ossFederationToken = null;
                try {
                    // 每次更新Sts
                    OssConfig ossConfig = fetchOssConfig();
                    if (ossConfig != null){
                        StsCredentials stsCredentials = ossConfig.getToken().getCredentials();
                        String ak = stsCredentials.getAccessKeyId();
                        String sk = stsCredentials.getAccessKeySecret();
                        String token = stsCredentials.getSecurityToken();
                        String expiration = stsCredentials.getExpiration();
                        Logger.debug("Upload", "ak=" + ak + ", exp=" + expiration);
                        ossFederationToken = new OSSFederationToken(ak, sk, token, expiration);
                    }
                } catch (Throwable e) {
                    Logger.debug(UPLOADSERVICE, "getFederationToken", e);
                }
                return ossFederationToken;
            }
        };
    }

    private OssUploadService() { }

    /**
     * Cancels the tracked tasks first, so their error callbacks fire, then clears the config and
     * client so that ensureOssClient fetches both again on the next call. The bucket field is left
     * alone until that rebuild overwrites it.
     */
    public void reset() {
        cancelAll();
        if (ossClient != null) {
        }
        ossConfig = null;
        ossClient = null;
    }

    private void createClient(String endPoint) {
        // A null host id from the config falls back to a fixed default endpoint.
        if (endPoint == null) endPoint = "http://oss-cn-beijing.aliyuncs.com";
        ossClient = new OSSClient(AppContext.getContext(), endPoint, createCredentialProvider());
    }

    @Nullable
    private OssConfig fetchOssConfig() throws IOException, JSONException {
        String body = fetchStsBody();
        OssConfig info = null;
        if (body != null) {
            // Parsing into a JSONObject first makes a body that is not an object fail with
            // JSONException before Gson runs.
            JSONObject jsonObject = new JSONObject(body);
            int code = jsonObject.optInt("code");
            OssConfigData oss = new Gson().fromJson(body, OssConfigData.class);
            info = oss != null? oss.getData() : null;
        }
        return info;
    }

    @Nullable
    private synchronized OSSClient ensureOssClient() {
        if (ossClient == null || ossConfig == null) {
            try {
                ossConfig = fetchOssConfig();
                // Logged out: no client is built, and the null return makes callers fail the
                // operation.
                if (ossConfig == null) return null;
                this.endpoint = ossConfig.getHostId();
                createClient(endpoint);
                this.bucket = ossConfig.getBucket();
            } catch (Throwable e) {
                Logger.debug(UPLOADSERVICE, "ensureOssClient", e);
            }
        }
        return ossClient;
    }

    /**
     * Blocking signed GET to the STS path for the current user id. Returns null without a request
     * when logged out. A failed response is closed before the IOException is thrown, and on
     * success string() reads the whole body.
     */
    private String fetchStsBody() throws IOException {
        String body = null;
        if (UserSession.isLoggedIn()) {
            String path = ImageUrls.formatApiUrl(STS_PATH, UserSession.getCurrentUid());
            Response response = OkHttpUtil.getInstance().requestWithMethodSigned(path, "GET", null).execute();
            if (response.isSuccessful()) { body = response.body().string(); }
            else { response.close(); throw new IOException("fetch Sts failed"); }
        }
        return body;
    }

    /**
     * Creates the shared instance on first call. The null check is not synchronized.
     */
    public static OssUploadService getInstance() {
        if (instance == null) { instance = new OssUploadService(); }
        return instance;
    }

    private String resolveBucket(String origKey) {
        // The config bucket always wins. Without it, a key containing "://test." goes to the test
        // bucket and any other key to the production one. Upload paths pass the already resolved
        // key, which has lost its scheme, while copyFile passes the raw key.
        return bucket != null ? bucket : origKey.contains("://test.") ? BUCKET_TEST : BUCKET_PROD;
    }

    /**
     * 解析上传对象的 key
     */
    private String resolveObjectKey(String fileName) {
        String key = fileName;
        if (fileName.matches("http[s]?://.*")) {
            Uri uri = Uri.parse(fileName);
            // The URI path starts with "/", so substring(1) drops it. Query and fragment are not
            // part of the key.
            key = uri.getPath().substring(1);
        } else if (fileName.startsWith("/")) {
            String uploadPath = ossConfig.getUploadPath();
            // Avoids a doubled slash: "up/" + "x.png" and "up" + "/x.png" both give "up/x.png".
            if (uploadPath.endsWith("/")) {
                key = uploadPath + fileName.substring(1);
            } else {
                key = uploadPath + fileName;
            }
        } else if (fileName.startsWith("image/")){
            // Cutting only the word keeps its slash, so the path from the config is joined with
            // "/name".
            key = ossConfig.getUploadImagesPath() + fileName.substring("image".length());
        } else if (fileName.startsWith("music/")){
            key = ossConfig.getUploadMusicPath() + fileName.substring("music".length());
        } else if (fileName.startsWith("event/")){
            key = ossConfig.getUploadEventPath() + fileName.substring("event".length());
        } else if (fileName.startsWith("template/")){
            // Template keys are placed under the event upload path.
            key = ossConfig.getUploadEventPath() + fileName.substring("template".length());
        }
        Logger.debug(UPLOADSERVICE, "parseKey:origKey=" + fileName + ", key=" + key);
        return key;
    }

    /**
     * Called on the upload's background thread. The crash report is sent from there, and only the
     * reset is moved to the main thread.
     */
    private void reportUploadError(String key, Exception e) {
        Throwable t = new RuntimeException("上传失败：" + key, e);
        CrashReport.postCatchedException(t);
        // A 403 drops the client and config so the next upload fetches new STS credentials.
        // reset() also cancels every pending bitmap and text task, so it runs on the main thread,
        // where the tasks and their callbacks run.
        if (e instanceof ServiceException && ((ServiceException) e).getStatusCode() == 403) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            });
        }
    }

    /**
     * The string argument is a local file path, and the SDK streams the upload from that file.
     * Blocking, so it runs inside the tasks' background step. Returns false when no client or
     * config is available, when the MD5 read fails, or when putObject throws.
     */
    private boolean uploadFromPath(String fileName, String texts, String type, final ProgressListener statusListener, boolean overwrite) {
        OSSClient ossClient = ensureOssClient();
        // The config is checked as well because resolveObjectKey reads upload paths from it.
        if (ossClient == null || ossConfig == null) {
            Log.e(UPLOADSERVICE, "upload:file", new Throwable());
            return false;
        }
        String key = resolveObjectKey(fileName);
        String bucketName = resolveBucket(key);

        // Without overwrite, an object that already exists counts as success: nothing is sent and
        // no progress is reported.
        if (!overwrite && objectExists(key)) {
            return true;
        }

        PutObjectRequest request = new PutObjectRequest(bucketName, key, texts);
        // Metadata (content type, one-year cache, Content-MD5) is only attached when a type is
        // given. Otherwise the SDK's defaults apply.
        if (type != null) {
            ObjectMetadata metadata = buildMetadata(type);
            try {
                // Reads the whole file to compute the digest, which lets the service verify the
                // received body. An unreadable file fails here, before any request is sent.
                String md5 = BinaryUtil.calculateBase64Md5(texts);
                metadata.setContentMD5(md5);
            } catch (IOException e) {
                reportUploadError(key, e);
                return false;
            }
            request.setMetadata(metadata);
        }
        if (statusListener != null) {
            request.setProgressCallback(new OSSProgressCallback() {
                @Override
                public void onProgress(Object o, long l, long total) {
                    // Reports a fraction, for example 256 of 1024 bytes gives 0.25. A total of
                    // zero would give NaN or infinity.
                    reportProgress((PutObjectRequest)o, l, total);
                }
                public void reportProgress(PutObjectRequest o, long l, long total) {
                    statusListener.onProgress((float) l / total);
                }
            });
        }
        Logger.info(UPLOADSERVICE, "uploadFile:" + key + ", file=" + texts + ", bucket=" + bucketName);
        try {
            // Synchronous. Client and service errors both go to reportUploadError, where a 403
            // also triggers a reset.
            ossClient.putObject(request);
        } catch (Exception e) {
            reportUploadError(key, e);
            Logger.debug(UPLOADSERVICE, "upload", e);
            return false;
        }
        return true;
    }

    /**
     * Same flow as uploadFromPath, but with bytes already in memory. Here the digest is computed
     * over the array and cannot fail with IOException, so there is no try.
     */
    private boolean uploadFromBytes(String fileName, byte[] data, String type, final ProgressListener progressListener, boolean overwrite) {
        OSSClient ossClient = ensureOssClient();
        if (ossClient == null || ossConfig == null) {
            Log.e(UPLOADSERVICE, "upload:data", new Throwable());
            return false;
        }
        String key = resolveObjectKey(fileName);
        String bucketName = resolveBucket(key);
        Logger.info(UPLOADSERVICE, "uploadFile:" + key);
        if (!overwrite && objectExists(key)) {
            return true;
        }

        PutObjectRequest request = new PutObjectRequest(bucketName, key, data);
        if (type != null) {
            ObjectMetadata metadata = buildMetadata(type);
            String md5 = BinaryUtil.calculateBase64Md5(data);
            metadata.setContentMD5(md5);
            request.setMetadata(metadata);
        }
        if (progressListener != null) {
            request.setProgressCallback(new OSSProgressCallback() {
                @Override
                public void onProgress(Object o, long l, long total) {
                    reportProgress((PutObjectRequest)o, l, total);
                }
                public void reportProgress(PutObjectRequest o, long l, long total) {
                    progressListener.onProgress((float) l / total);
                }
            });
        }
        try {
            ossClient.putObject(request);
            Logger.info(UPLOADSERVICE, "UploadSuccess");
        } catch (Exception e) {
            reportUploadError(key, e);
            Logger.debug("RequestId", "upload:byte[]", e);
            return false;
        }
        return true;
    }

    @Override
    public void uploadBitmap(String key, Bitmap bitmap, final ImageUpload.UploadListener uploadListener) {
        if (bitmap == null || key == null) {
            uploadListener.onDataError();
            return;
        }
        String ext = "jpg";
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        final int hash = key.hashCode();
        // ARGB_8888 bitmaps go out as PNG, keeping alpha. Any other config goes out as JPEG.
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            ext = "png";
            format = Bitmap.CompressFormat.PNG;
        }
        String imageName = buildImageKey(ext);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 50 affects JPEG only, since PNG compression is lossless and ignores it.
        bitmap.compress(format, 50, out);
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        byte[] bitmapBytes = out.toByteArray();
        final int byteCount = bitmapBytes.length;
        SingleUploadTask task = new SingleUploadTask(imageName, bitmapBytes, new UploadCallback() {

            @Override
            public void onSuccess(String key) {
                // Passes the final object key, for example the images path + "/<uuid>.png", with
                // the compressed byte count and the source dimensions.
                uploadListener.onUpLoadOver(resolveObjectKey(key), byteCount, bitmapWidth, bitmapHeight);
                pendingTasks.remove(hash);
            }

            @Override
            public void onError(String key, String message, Object payload) {
                pendingTasks.remove(hash);
                // Missing client or config means the credentials could not be fetched, so
                // onKeyError fires before the general onUploadError. cancel() also arrives here.
                if (ossClient == null || ossConfig == null) {
                    uploadListener.onKeyError();
                }
                uploadListener.onUploadError();
            }

            @Override
            public void onProgress(String key, float progress) {
            }
        }, false);
        pendingTasks.put(hash, task);
        task.execute();
    }

    @Override
    public void uploadText(String key, String texts, final ImageUpload.UploadListener listener) {
        if (key == null) {
            listener.onDataError();
            return;
        }
        String textKey = "event/" + texts;
        final int hash = key.hashCode();
        byte[] bytes = key.getBytes();
        final int byteCount = bytes.length;
        SingleUploadTask task = new SingleUploadTask(textKey, bytes, new UploadCallback() {

            @Override
            public void onSuccess(String key) {
                pendingTasks.remove(hash);
                listener.onUpLoadOver(ApiUrls.resourceHost + resolveObjectKey(key), byteCount, 0, 0);
            }

            @Override
            public void onError(String key, String message, Object payload) {
                pendingTasks.remove(hash);
                // Unlike uploadBitmap, exactly one of the two error callbacks fires here.
                if (ossClient != null && ossConfig != null) {
                    listener.onUploadError();
                } else {
                    listener.onKeyError();
                }
            }

            @Override
            public void onProgress(String key, float progress) {
            }
        }, false);
        // Setting a MIME type also makes uploadFromBytes attach the cache and Content-MD5
        // metadata.
        task.setMimeType("text/json");
        task.execute();
        // Registered after execute(). Callbacks are delivered on the main thread, so on that
        // thread removal still comes after this put.
        pendingTasks.put(hash, task);
    }

    public static String buildImageKey(String ext) {
        // Example result: "image/<random uuid>.jpg", which resolveObjectKey later places under the
        // images path.
        return String.format("image/%s.%s", UUID.randomUUID(), ext);
    }

    @Override
    public void cancelAll() {
        // A copy, since each cancel reports an error that removes its task from pendingTasks.
        for (SingleUploadTask task : new ArrayList<>(pendingTasks.values())) {
            task.cancel();
        }
        // Leaves the map empty even for entries that no callback removed.
        pendingTasks.clear();
    }

    @Override
    public void cancel(String key) {
        SingleUploadTask task = pendingTasks.get(key.hashCode());
        if (task != null) {
            task.cancel();
        }
    }

    @NonNull
    private ObjectMetadata buildMetadata(String type) {
        ObjectMetadata metadata = new ObjectMetadata();
        if (type != null) {
            metadata.setContentType(type);
        }
        // 31536000 seconds is 365 × 86400, one year of client caching.
        metadata.setCacheControl("max-age=31536000");
        return metadata;
    }

    /**
     * single async task.
     */
    private class SingleUploadTask extends AsyncTask<String, Float, Boolean> implements Cancellable {
        private Object payload;
        private String key;
        private UploadCallback callback;
        private String mimeType;
        /**
         * Holds the overwrite flag: when false, an object that already exists counts as uploaded.
         */
        private boolean checked;

        SingleUploadTask(String key, Object payload, UploadCallback callback, boolean overwrite) {
            this.key = key;
            this.callback = callback;
            this.payload = payload;
            checked = overwrite;
        }

        public void setMimeType(String type) {
            this.mimeType = type;
        }

        private long lastPublish;
        private boolean done;
        /**
         * Throttles to one publish per 500 ms. The first call always publishes because lastPublish
         * starts at 0, but a final value such as 1.0 arriving within 500 ms of the previous
         * publish is dropped.
         */
        private final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(float v) {
                long time = System.currentTimeMillis();
                if (time > lastPublish + 500) {
                    publishProgress(v);
                    lastPublish = time;
                }
            }
        };

        @Override
        protected Boolean doInBackground(String[] objects) {
            // Execute arguments are ignored, since every input comes from the fields.
            return uploadLegacy(key, payload, mimeType, progressListener, checked);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (callback != null) {
                // Anything but TRUE, including null, is reported as a failure.
                if (result != null && result == true) {
                    callback.onSuccess(key);
                } else {
                    callback.onError(key, "", payload);
                }
                // Only set when a callback exists. A cancelled task gets onCancelled instead of
                // onPostExecute, so isFinished stays false for it.
                done = true;
            }
        }

        @Override
        protected void onProgressUpdate(Float[] values) {
            reportProgress(values);
        }

        protected void reportProgress(Float[] values) {
            if (callback != null && values.length > 0) {
                callback.onProgress(key, values[0]);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void cancel() {
            if (callback != null) {
                callback.onError(key, "", payload);
            }
            callback = null;
            cancel(true);
        }

        @Override
        public boolean isFinished() {
            return done;
        }
    }

    @Override
    public Cancellable uploadFile(String key, Object payload, UploadCallback callback) {
        SingleUploadTask task = new SingleUploadTask(key, payload, callback, false);
        task.execute();

        return task;
    }

    @Override
    public Cancellable uploadFileOptional(String key, Object payload, boolean overwrite, UploadCallback callback) {
        SingleUploadTask task = new SingleUploadTask(key, payload, callback, overwrite);
        task.execute();
        return task;
    }

    @Override
    public boolean uploadLegacy(String key, Object data, String mimeType, final ProgressListener progressListener, boolean overwrite) {
        boolean ok = false;
        if (data instanceof String) {
            String text = (String)data;
            if (FileUtils.isFilePath(text)) {
                ok = uploadFromPath(key, text, mimeType, progressListener, overwrite);
            } else {
                byte[] bytes = text.getBytes();
                ok = uploadFromBytes(key, bytes, mimeType, progressListener, overwrite);
            }
        } else if (data instanceof File) {
            File file = (File)data;
            ok = uploadFromPath(key, file.getAbsolutePath(), mimeType, progressListener, overwrite);
        } else if (data instanceof byte[]) {
            ok = uploadFromBytes(key, (byte[])data, mimeType, progressListener, overwrite);
        }
        return ok;
    }

    @Override
    public boolean uploadParam(final UploadParam param, final ProgressListener progressListener) {
        boolean ok = false;
        if (param.text != null) {
            ok = uploadFromPath(param.objectKey, param.text, param.mimeType, progressListener, param.checked);
        } else if (param.data != null) {
            ok = uploadFromBytes(param.objectKey, param.data, param.mimeType, progressListener, param.checked);
        } else {
            Logger.warn("UploadTask", "doInBackground: bad upload param");
        }
        if (ok) {
            param.objectKey = resolveObjectKey(param.objectKey);
        }
        return ok;
    }

    @Override
    public BatchUploadTask2 uploadBatch(List<UploadParam> params, final com.garlanex.app.postereditor.core.ResultCallback<List<UploadParam>> callback,
            final ResultCallback batchListener) {
        BatchUploadTask2 task = new BatchUploadTask2() {
            @Override
            protected void onPostExecute(Object o) {
                onUploadDone((List<UploadParam>) o);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                // Every publish in BatchUploadTask2 passes an UploadProgress array, so this cast
                // holds.
                onProgress((UploadProgress[]) values);
            }

            protected void onUploadDone(List<UploadParam> failedParams) {
                if (callback != null) {
                    callback.onResult(failedParams);
                }
            }

            @Override
            protected void onCancelled() {
                if (callback != null) {
                    callback.onError("上传已取消", 0);
                }
            }

            protected void onProgress(UploadProgress... values) {
                if (batchListener != null) {
                    // Each publish carries exactly one snapshot.
                    batchListener.onResult(this, values[0]);
                }
            }
        };
        task.start(params);
        return task;
    }

    /**
     * index is 1-based. percent runs from 0 to 100 during an item and is -1 in the snapshot sent
     * once the item is done.
     */
    public class UploadProgress {
        public int total;
        // current upload index.
        public int index;
        // current upload progress percentage.
        public float percent;
        // current upload item.
        public UploadParam current;
    }

    /**
     * Uploads the params one after another on a single background thread. A failure does not stop
     * the loop. Progress comes from the shared progress object, throttled to one publish per 500
     * ms, plus an unthrottled snapshot after each item.
     */
    public class BatchUploadTask2 extends AsyncTask implements Cancellable {

        private UploadProgress progress = new UploadProgress();
        private long lastPublish;
        private int index;
        private final List<UploadParam> pendingParams = new ArrayList<>();
        private final ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(float v) {
                // Example: 0.374 becomes 37. Negative values are clamped to 0.
                int percent = (int)(v * 100);
                if (percent < 0) percent = 0;
                progress.percent = percent;
                long time = System.currentTimeMillis();
                if (time - lastPublish > 500) { // check interval.
                    publishProgress(new UploadProgress[]{progress});
                    lastPublish = time;
                }
            }
        };

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadParams((UploadParam[])params);
        }

        protected List<UploadParam> uploadParams(UploadParam ... params) {
            List<UploadParam> failedParams = new ArrayList<>();
            int total = params.length;
            progress.total = total;
            progress.current = null;
            progress.index = 0;
            progress.percent = 0;
            // An initial event with index 0 and percent 0 is published before any upload starts.
            publishProgress(new UploadProgress[]{progress});
            int index = 0;
            boolean ok;
            for (UploadParam param : params) {
                // 1-based: the first param is reported as index 1.
                this.index = index + 1;
                progress.index = this.index;
                progress.current = param;
                if (param.text != null) {
                    ok = uploadFromPath(param.objectKey, param.text, param.mimeType, listener, param.checked);
                } else if (param.data != null) {
                    ok = uploadFromBytes(param.objectKey, param.data, param.mimeType, listener, param.checked);
                } else {
                    Logger.warn("UploadTask", "doInBackground: bad upload param");
                    ok = false;
                }
                if (ok) { Logger.debug("UploadTask", "上传成功" + ":" + param.objectKey); }
                else    { Logger.debug("UploadTask", "上传失败" + ":" + param.objectKey); }
                // Failed params are collected and returned. Successful ones are removed from
                // pendingParams under its lock.
                if (!ok) {
                    failedParams.add(param);
                } else {
                    synchronized (pendingParams) {
                        pendingParams.remove(param);
                    }
                }
                index ++;
                // A separate object, so the end-of-item event keeps percent -1 even while the next
                // item's progress writes into the shared one.
                UploadProgress progress2 = new UploadProgress();
                progress2.total = progress.total;
                progress2.index = progress.index;
                progress2.percent = -1;
                progress2.current = progress.current;
                publishProgress(new UploadProgress[]{progress2});
            }
            return failedParams;
        }

        /**
         * Copies the list into an array for execute's varargs. The default executor queues it
         * behind other AsyncTasks already started.
         */
        public void start(List<UploadParam> params) {
            final int size = params.size();
            final UploadParam[] array = new UploadParam[size];
            for (int i = 0; i < array.length; i++) {
                UploadParam value = params.get(i);
                array[i] = value;
            }
            execute(array);
        }

        @Override
        public void cancel() {
            if (delegate != null) {
                delegate.cancel();
            }
            cancel(true);
        }

        @Override
        public boolean isFinished() {
            // Finished only when this task's status is FINISHED and any delegate also reports
            // finished.
            return getStatus() == Status.FINISHED && (delegate == null || delegate.isFinished());
        }

        private Cancellable delegate;

        /**
         * Returns the live list that uploadParams locks when removing entries, so readers should
         * lock on it too.
         */
        public List<UploadParam> getPendingParams() {
            return pendingParams;
        }
    }

    /**
     * Copies every source-to-destination pair in the first map passed to execute(), using the
     * singleton's blocking copyFile. Returns the failed pairs in their original order and
     * publishes [index, 1 or 0] after each pair. onCopyDone is the hook for the result.
     */
    public static class ObjectCopyTask extends AsyncTask implements Cancellable {
        @Override
        protected Object doInBackground(Object[] objects) {
            return copyAll((Map[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            Map<String, String> result = (Map<String, String>)o;
            onCopyDone(result);
        }

        protected Map<String, String> copyAll(Map<String, String> ... paths) {
            // Insertion order keeps the failed pairs in the order they were tried.
            Map<String, String> failedMap = new LinkedHashMap<>();
            Map<String, String> pathMap = paths[0];
            int index = 0;
            for (Map.Entry<String, String> entry : pathMap.entrySet()) {
                boolean ok = OssUploadService.getInstance().copyFile(entry.getKey(), entry.getValue());
                if (!ok) {
                    failedMap.put(entry.getKey(), entry.getValue());
                }
                // Example: a failed second entry publishes {1, 0}.
                publishProgress(new Integer[]{index++, ok? 1 : 0});
            }
            // Set on the background thread before onPostExecute runs.
            finished = true;
            return failedMap;
        }

        protected void onCopyDone(Map<String, String> result) {
            // AsyncTask's own onPostExecute does nothing, so this only has an effect when
            // overridden.
            super.onPostExecute(result);
        }

        @Override
        public void cancel() {
            super.cancel(true);
        }

        @Override
        public boolean isFinished() {
            return finished;
        }

        private boolean finished;
    }

    @Override
    public boolean copyFile(String sourceKey, String destKey) {
        boolean ok = false;
        OSSClient ossClient = ensureOssClient();
        if (ossClient == null) {
            Logger.warn(UPLOADSERVICE, "upload(String,String,String,OSSProgressCallback): ensureOssClient failed");
        } else {
            String sourceBucket = resolveBucket(sourceKey);
            String destBucket = resolveBucket(destKey);
            CopyObjectRequest copyObjectRequest = new CopyObjectRequest(
                sourceBucket, resolveObjectKey(sourceKey), destBucket, resolveObjectKey(destKey));
            try {
                ossClient.copyObject(copyObjectRequest);
                ok = true;
            } catch (ClientException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    @Override
    public boolean deleteFile(String ossObjectKey) {
        OSSClient ossClient = ensureOssClient();
        if (ossClient == null || ossConfig == null) {
            return false;
        }
        String key = resolveObjectKey(ossObjectKey);
        try {
            ossClient.deleteObject(new DeleteObjectRequest(resolveBucket(key), key));
            return true;
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Cancels every pending upload and forgets the STS credentials, which belong to the user.
     */
    public void stopAll() {
        reset();
    }

    @Override
    public boolean objectExists(String key) {
        OSSClient ossClient = ensureOssClient();
        String bucketName = resolveBucket(key);
        try {
            return ossClient.doesObjectExist(bucketName, key);

        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

}
