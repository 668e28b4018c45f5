/*
 * Manages the files of one poster project: a per-poster folder holding draft, data and info JSON
 * plus imported images, and a shared image folder for downloads. Images enter through importImage,
 * addBitmap or addImage under fresh UUID names, and each success marks the poster as not uploaded;
 * UserFile rows in the database track which names still need uploading. loadBitmap looks for a
 * local copy through findLocalFile and either decodes it off the main thread or downloads it on a
 * static single-thread executor, delivering to a callback on the main thread. After clear() the
 * poster is null, so poster-dependent methods must not run.
 */
package com.garlanex.app.postereditor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.postereditor.core.DatabaseHolder;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.model.PosterModel.UserFile;
import com.garlanex.app.postereditor.resource.callback.LoadCallback;
import com.garlanex.app.postereditor.resource.callback.TypefaceLoader;
import com.garlanex.app.postereditor.utils.BitmapUtils;
import com.garlanex.app.postereditor.utils.CommonUtil;
import com.garlanex.app.postereditor.utils.FileUtils;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.HttpUtil;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.file.FileNameUtil;
import com.garlanex.app.util.system.AppContext;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.Call;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * 工程资源文件管理
 */
public class PosterResources {
    public static final String DRAFT_FILE_NAME = "draft.json";
    /**
     * getDataFile builds the same path statically, so it matches dataFile without needing an
     * instance.
     */
    public static final String DATA_FILE_NAME= "data.json";
    public static final String TAG = "ProjectFiles";
    private static final ThreadFactory THREAD_FACTORY = new DownloadThreadFactory();
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);
    /**
     * Static and single-threaded, so downloads from every instance, both downloadFile and
     * ImageDownloadTask, run one at a time in submission order.
     */
    private static Executor EXECUTOR = Executors.newSingleThreadExecutor(THREAD_FACTORY);

    /**
     * Both are set only once the project folder is known to be writable; otherwise the constructor
     * throws, so a constructed instance never has them null.
     */
    private File draftFile;
    private File dataFile;

    private PosterModel poster;
    private Context context;

    private List<Call> pendingItems = new ArrayList<Call>();
    private TypefaceLoader listener;
    /**
     * Holds only fonts whose file produced a Typeface in loadFont; getTypeface answers only for
     * these, and duplicates collapse by Font's equals and hashCode.
     */
    private Set<Font> loadedFonts = new HashSet<Font>();
    /**
     * Per-poster folder for owned files, while imageDir is the shared cache that downloads write
     * into and lookups fall back to.
     */
    private final File projectDir;
    private final File imageDir;

    public PosterResources(Context context, PosterModel poster) throws Exception {
        this.context = context;
        this.poster = poster;
        imageDir = PosterStorage.getInstance().getSubDir("image");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        projectDir = getLocalProjectDir(poster);
        // getLocalFolder returns null when storage has no poster folder; that case ends
        // construction here.
        if (projectDir == null) {
            throw new NullPointerException("no working folder");
        }
        if (!projectDir.exists() && !projectDir.mkdirs()) {
            //@TODO log
        }
        // Existence is rechecked instead of trusting mkdirs, so a folder that did not appear or is
        // read-only ends construction with IOException.
        if (projectDir.exists() && projectDir.canWrite()) {
            draftFile = new File(projectDir, DRAFT_FILE_NAME);
            dataFile = new File(projectDir, DATA_FILE_NAME);
        } else {
            throw new IOException("Resource folder can't write:"+projectDir.getAbsolutePath());
        }
        FileUtils.clean(projectDir);
    }

    /**
     * Folder named after the poster's local id inside the storage poster folder, or null when that
     * folder is unavailable.
     */
    public static File getLocalProjectDir(PosterModel poster) {
        return getLocalFolder(poster.getLocalId());
    }

    public static void deleteUserFile(String localName) {
        // A null or empty name deletes nothing; otherwise every UserFile row whose filename
        // matches is removed.
        if(TextUtils.isEmpty(localName)){
            return;
        }
        DatabaseHolder.getDatabase().delete(new WhereBuilder(UserFile.class)
                .where("filename=?", localName));
    }

    public static void markUploaded(String localName) {
        // Rows matching the name get the uploaded column set to true, which drops them from
        // findUnuploadedFiles.
        DatabaseHolder.getDatabase().update(new WhereBuilder(UserFile.class)
                        .where("filename=?", localName),
                new ColumnsValue(
                        new String[]{UserFile.UPLOAED},
                        new Object[]{true})
                , null);
    }

    public static List<UserFile> findUnuploadedFiles(String eventId) {
        // Both conditions are joined with AND, giving the event's records still flagged as not
        // uploaded.
        return DatabaseHolder.getDatabase()
                .query(new QueryBuilder<UserFile>(UserFile.class)
                                .whereEquals("eventId", eventId)
                                .whereAppendAnd()
                                .whereEquals(UserFile.UPLOAED, false)
                );
    }

    @NonNull
    public static Bitmap.CompressFormat toCompressFormat(String ext) {
        // Matching is on the bare, case-sensitive extension: "jpg" gives JPEG, "webp" gives WEBP,
        // and anything else, including "jpeg", "JPG", ".jpg" or null, gives PNG.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        if("jpg".equals(ext)){
            format = Bitmap.CompressFormat.JPEG;
        }else if("webp".equals(ext)){
            format = Bitmap.CompressFormat.WEBP;
        }
        return format;
    }


    public static String getImageExtension(String name) {
        // Keeps the last dot, so "a.b.png" gives ".png", swapped to ".webp" when
        // PosterConfig.useWebp is set; a name without a dot makes substring(-1) throw, which is
        // why callers check the dot first.
        String ext = name.substring(name.lastIndexOf("."));
        if(PosterConfig.useWebp && ".png".equals(ext)){
            ext = ".webp";
        }
        return ext;
    }

    /**
     * 根据文件名或者URL查找缓存文件
     * @param url 文件名或者完整URL地址
     */
    public static File findImageFile(String url) {
        File file = null;
        if (!TextUtils.isEmpty(url)) {
            Uri parse = Uri.parse(url);
            List<String> paths = parse.getPathSegments();
            if (paths != null && paths.size() != 0) {
                String name = paths.get(paths.size() - 1);
                File dir = PosterStorage.getInstance().getSubDir("image");
                file = new File(dir, name);
                if (!file.exists()) {
                    file = new File(dir, FileNameUtil.fromUrl(url));
                }
            }
        }
        return file;
    }

    public static File getLocalFolder(String localId) {
        File workspace = PosterStorage.getInstance().getPosterDir();
        // A null return reaches the constructor as a thrown NullPointerException, and reaches
        // getDataFile as a null parent folder.
        if (workspace == null) return null;
        return new File(workspace, localId);
    }

    /**
     * 将文件名转换为完整URL地址
     */
    public static String toFullUrl(String imageUrl) {
        if(imageUrl == null) return null;
        if(!imageUrl.matches("http[s]?://.*")){
            imageUrl =  ((ApiUrls.useReleaseHost ? ApiUrls.imageHostPath : ApiUrls.imageHost)+imageUrl);
        }
        return imageUrl;
    }

    public static String toUrlPath(String url) {
        if (url == null) return null;
        if(url.matches("http[s]?://.*")){
            Uri parse = Uri.parse(url);
            return parse.getPath();
        }
        return url;
    }

    public static File getDataFile(PosterModel poster) {
        // With a null folder, File treats the name as a relative path, so the result is just
        // data.json.
        File dir = getLocalProjectDir(poster);
        return new File(dir, DATA_FILE_NAME);
    }

    public File getProjectDir() {
        return projectDir;
    }

    /**
     * 如果文件不存在，返回false；如果记录已经存在，返回true
     */
    public boolean addRecord(String filename, String projectId) {
        // The result is true when a record for the name already exists or the insert reports a
        // positive count, and false when the file is missing from the project folder.
        boolean add = false;
        String localPath = getLocalPath(filename);
        // 判断原文件是否存在，不存在返回false
        Logger.debug(TAG, "addRecord: path=" + localPath + ", projectId=" + projectId);
        if (!FileUtils.exists(localPath)) {
            Logger.debug(TAG, "addRecord: failed file not exists,path=" + localPath);
        } else {
            // The filename is the record's id, so importing the same name twice keeps one row.
            UserFile record = DatabaseHolder.getDatabase().queryById(filename, UserFile.class);
            if (record != null) {
                add = true;
            } else {
                // 不存在 插入
                record = new UserFile(filename, projectId);
                add = DatabaseHolder.getDatabase().save(record) > 0;
            }
        }
        return add;
    }

    public boolean importFile(String localFilename, Uri uri) {
        boolean ret = true;
        File localFile = new File(projectDir, localFilename);
        File imported = new File(uri.getPath());
        File parentFile = localFile.getParentFile();
        File parentFile1 = imported.getParentFile();
        // Files in the same folder or with the same extension are moved; otherwise the image is
        // decoded and re-encoded, e.g. importing x.png as uuid.webp writes WEBP. The extension
        // comparison is case-sensitive.
        boolean same = parentFile.equals(parentFile1);

        String ext1 = imported.getName();
        ext1 = ext1.substring(ext1.lastIndexOf('.') + 1);
        String ext2 = localFilename.substring(localFilename.lastIndexOf(".") + 1);
        if(same || TextUtils.equals(ext1, ext2)){
            // move directly
            if(!projectDir.exists()){
                projectDir.mkdirs();
            }
            // renameTo can fail, for example across mount points; the fallback copies the bytes
            // and then removes the source.
            boolean succ = imported.renameTo(localFile);

            if(!succ){
                try {
                    // try memory copy
                    FileUtils.copyFile(imported, localFile);
                    imported.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }else{
            // transform copy
            try {
                // A file that is not a decodable image gives a null bitmap, so addImage returns
                // null and the method returns false.
                Bitmap bitmap = BitmapFactory.decodeFile(imported.getAbsolutePath());
                File file = addImage(localFilename, bitmap, toCompressFormat(ext2));
                if(file == null){
                    return false;
                }
                // addImage already notified and saved the poster, so this branch returns before
                // the shared tail below; a Throwable such as OutOfMemoryError instead falls
                // through with ret false.
                return ret;
            } catch (Throwable e) {
                e.printStackTrace();
                ret = false;
            }
        }

        if(ret){
            notifyChanged(localFilename);
            onFileAdded(localFilename, localFile);
        }
        // Runs on failure too, so the poster is saved as not uploaded even when ret is false.
        poster.setResourceUploaded(false);
        DatabaseHolder.getDatabase().save(poster);
        return ret;
    }

    private void notifyChanged(String localFilename) {
    }

    public File addImage(String filename, Bitmap bitmap, Bitmap.CompressFormat format) {
        // A null bitmap returns null without checking the name; an empty name with a real bitmap
        // throws. Quality 75 applies to JPEG and WEBP, and a success marks the poster not uploaded
        // and saves it.
        File imageFile = null;
        if (bitmap != null) {
            if (TextUtils.isEmpty(filename)) {
                throw new NullPointerException("addImage : name is null!");
            }
            imageFile = writeBitmap(filename, bitmap, format, 75);
            if(imageFile != null){
                notifyChanged(filename);
                onFileAdded(filename, imageFile);
                poster.setResourceUploaded(false);
                DatabaseHolder.getDatabase().save(poster);
            }
        }
        return imageFile;
    }

    /**
     * 资源文件变化监听
     * @param localFilename 变化文件名
     */
    private void onFileAdded(String localFilename, File imported) {
        //@TODO 保存该文件到相册
        if(!HttpUtil.isWifiConnected(AppContext.getContext())){
            //@TODO 非WIFI是否保存到相册
        }
    }

    @Nullable
    public File saveImage(String filename, Bitmap bitmap, Bitmap.CompressFormat format) {
        // Writes at full quality into the project folder but skips addImage's bookkeeping, so the
        // poster keeps its uploaded flag.
        return writeBitmap(filename, bitmap, format, 100);
    }

    @Nullable
    public File writeBitmap(String filename, Bitmap bitmap, Bitmap.CompressFormat format,
                            int quality) {
        FileOutputStream fileOutputStream = null;
        File result = null;
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        }
        File imageFile = new File(projectDir, filename);
        // Any earlier file of the same name is removed before writing.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            fileOutputStream = new FileOutputStream(imageFile);
            boolean success = BitmapUtils.saveBitmap(bitmap, imageFile.getAbsolutePath(), format, quality);
            if (success) {
                result = imageFile;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fileOutputStream);
        }
        return result;
    }

    /**
     * 标记项目内的文件已变化
     */
    public void markChanged(String localFilename) {
        notifyDeleted(localFilename);
        // Only the in-memory flag changes; unlike addImage, the poster is not saved to the
        // database here.
        poster.setResourceUploaded(false);
    }

    public boolean deleteImage(String url) {
        // Returns false for a null url or a name that still has a UserFile record, which keeps
        // tracked files; returns true when no file exists or the delete succeeds.
        boolean del = true;
        if (url == null) {
            del = false;
        } else {
            String filename = toLocalName(url);
            if(filename == null) {
                return false;
            }
            UserFile userFile = DatabaseHolder.getDatabase().queryById(filename, UserFile.class);
            if(userFile != null){
                return false;
            }
            // A bare name has one path segment, so only the project and image folders are
            // searched, without the fromUrl fallback.
            File file = findLocalFile(filename);
            if (file != null && file.exists()) {
                del = file.delete();
            }
        }
        return del;
    }

    public String importImage(@NonNull String filename, Uri imageUri) {
        int dotIndex = filename.lastIndexOf(".");
        String ext = (dotIndex >= 0) ? getImageExtension(filename) : "";
        // With useWebp, "photo.png" becomes "<uuid>.webp", and importFile then re-encodes the PNG
        // source as WEBP; a dot at index 0, as in ".png", yields a name with no extension.
        String result = CommonUtil.generateUuid() + ((dotIndex > 0) ? ext : "");
        // On failure the result is null and the poster flag is left alone.
        boolean succ = importFile(result, imageUri);
        if (succ) {
            notifyDeleted(filename);
            poster.setResourceUploaded(false);
        }else{
            result = null;
        }
        return result;
    }

    public String addBitmap(String filename, Bitmap bitmap) {
        String ret;
        int dotIndex = filename.lastIndexOf(".");
        String ext = (dotIndex >= 0) ? getImageExtension(filename) : "";
        // A name without a dot gives an empty extension and a UUID-only file name, encoded as PNG.
        String newFilename = CommonUtil.generateUuid() + ((dotIndex > 0) ? ext : "");
        Bitmap.CompressFormat format = toCompressFormat(ext);
        File file = addImage(newFilename, bitmap, format);
        if (file != null) {
            ret = newFilename;
            notifyDeleted(filename);
            poster.setResourceUploaded(false);
        } else {
            ret = null;
        }
        return ret;
    }

    private void notifyDeleted(String localFilename) {
    }

    public AsyncTask<String, Integer, Bitmap> loadBitmap(String urlPath, final int sampleSize,
                                                         final Rect region,
                                                         final LoadCallback<Bitmap> callback) {
        // A relative path becomes a full URL first, so the local name and the download use the
        // same address.
        String url = PosterResources.toFullUrl(urlPath);
        String filename = toLocalName(url);
        File localFile = findLocalFile(url);

        // A local copy is decoded on an IO thread and null is returned; otherwise the returned
        // download task lets the caller cancel it. Either way the callback runs on the main
        // thread.
        if (localFile == null || !localFile.exists()) {
            return startDownload(filename, url, sampleSize, region, callback);
        } else {
            decodeAsync(localFile, sampleSize, region, callback);
            return null;
        }
    }

    /**
     * 下载远程文件
     */
    public AsyncTask downloadFile(String url, final LoadCallback<File> callback) {
        // Runs on the shared executor; an existing cache file is reused without network access.
        AsyncTask<String, Void, File> task = new AsyncTask<String, Void, File>() {

            @Override
            protected File doInBackground(String... params) {
                String url = params[0];
                if (url.endsWith(".gif")) {
                    // GIF 通过 OSS 图片处理参数转为 PNG 下载
                    url += "?x-oss-process=image/format,png";
                }
                File cacheFile = findLocalFile(url);
                // The callback gets null only when the URL has no path segment; after a failed
                // download it gets the deleted file, so exists() tells success from failure.
                if (cacheFile == null) return null;
                if (!cacheFile.exists()) {
                    try {
                        InputStream in = HttpUtil.openStream(url, 30);
                        FileOutputStream out;
                        try {
                            out = new FileOutputStream(cacheFile);
                        } catch (IOException e) {
                            FileUtils.closeQuietly(in);
                            throw e;
                        }
                        FileUtils.copy(in, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                        cacheFile.delete();
                    }
                }
                return cacheFile;
            }

            @Override
            protected void onPostExecute(File file) {
                callback.onSuccess(file);
            }
        };
        task.executeOnExecutor(EXECUTOR, url);
        return task;
    }

    @NonNull
    public String toLocalName(String url) {
        String filename;
        // URLs containing the poster's event id keep their last segment, so ".../event/E1/abc.png"
        // gives "abc.png"; other URLs are named by FileNameUtil.fromUrl. The poster must not be
        // null, so this fails after clear().
        if(!TextUtils.isEmpty(poster.getEventId()) && url.contains(poster.getEventId())){
            int index = url.lastIndexOf('/');
            if(index >= 0){
                filename = url.substring(index+1);
            }else{
                filename = url;
            }
        }else{
            filename = FileNameUtil.fromUrl(url);
        }
        return filename;
    }

    private AsyncTask<String, Integer, Bitmap> startDownload(String filename, String url, int sampleSize,
                                                             Rect region, LoadCallback<Bitmap> callback) {
        // DecodeCallbackTask passes the result on to the callback after onDecoded.
        ImageDownloadTask task = new DecodeCallbackTask(this, callback);
        task.start(filename, url, sampleSize, region);
        return task;
    }

    /**
     * Non-static so that it writes into its owner's image folder; parameters arrive as url then
     * file name, in the order start() passes them.
     */
    class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Set on the main thread by onDecoded, whether or not a bitmap was produced.
         */
        boolean finished;
        int sampleSize;
        private Rect region;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap result = null;
            try {
                String url = params[0];
                if (url.endsWith(".gif")) {
                    // GIF 通过 OSS 图片处理参数转为 PNG 下载
                    url += "?x-oss-process=image/format,png";
                }
                Logger.info(TAG, "ImageDownloadTask: url=" + url);
                HttpURLConnection conn = HttpUtil.openConnection(url, 30000);
                // Any status below 300 counts as success; redirects and errors leave the result
                // null with no file written.
                if (conn.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
                    String filename = params[1];
                    // Saved into the shared image folder rather than the project folder, replacing
                    // any file with the same name.
                    File cacheFile = new File(imageDir, filename);
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    try {
                        FileUtils.copy(conn.getInputStream(), fos);
                    } catch (IOException e) {
                        // A partial file is removed and the exception rethrown to the outer catch,
                        // so the task yields null.
                        cacheFile.delete();
                        throw e;
                    }

                    result = decodeBitmap(cacheFile, sampleSize, region);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onDecoded(bitmap);
        }

        public void start(String filename, String url, int sampleSize, Rect region) {
            // Both fields must be set before executeOnExecutor, because doInBackground reads them
            // on the worker thread.
            this.region = region;
            this.sampleSize = sampleSize;
            executeOnExecutor(EXECUTOR, url, filename);
        }

        protected void onDecoded(Bitmap bitmap) {
            // Only flags completion; subclasses override this to forward the bitmap.
            finished = true;
        }
    }

    public void decodeAsync(final File localFile, final int sampleSize, final Rect region,
                            final LoadCallback<Bitmap> callback) {
        // Decoding runs on the IO scheduler and delivery on the main thread; a null bitmap turns
        // into onError("", 0) instead of onSuccess.
        Observable.just(localFile)
                .map(new Func1() {
                        @Override
                        public Object call(Object s) {
                            return decodeOne((File) s);
                        }

                        public Bitmap decodeOne(File file) {
                            return decodeBitmap(file, sampleSize, region);
                        }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1(){
                    @Override
                    public void call(Object bitmap) {
                        deliver((Bitmap) bitmap);
                    }

                    public void deliver(Bitmap bitmap) {
                        if(bitmap != null){
                            callback.onSuccess(bitmap);
                        }else {
                            callback.onError("", 0);
                        }
                    }
                });
    }

    @Nullable
    private Bitmap decodeBitmap(File file, int sampleSize, Rect region) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // sampleSize is used only with a region, as a target width: width 4000 with sampleSize
        // 1000 gives inSampleSize 4, and width 4500 also gives 4 because of integer division. A
        // zero or too-large value leaves full resolution.
        if(region != null){
            try{
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), false);
                if(sampleSize > 0 && sampleSize < decoder.getWidth()){
                    opts.inSampleSize = (int)Math.ceil(decoder.getWidth() / sampleSize);
                }
                bitmap = decoder.decodeRegion(region, opts);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            try {
                // Without a region, sampleSize is ignored and the whole image is decoded at full
                // size.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return bitmap;
    }

    public Bitmap getLocalImage(String url, int sampleSize, Rect region) {
        // Synchronous variant that decodes on the caller's thread and returns null when no local
        // copy exists.
        Bitmap localImage = null;
        Logger.info(TAG, "getLocalImage:" + url);
        File localFile = findLocalFile(url);
        if (localFile != null && localFile.exists()) {
            localImage = decodeBitmap(localFile, sampleSize, region);
        } else {
            Logger.debug(TAG, "getLocalImage:" + url + ",not exists");
        }
        return localImage;
    }

    public void clear() {
        if (pendingItems != null) {
            pendingItems.clear();
        }
        // From here on, methods that read the poster throw, except saveInfo, which checks for
        // null.
        poster = null;
    }

    public File findLocalFile(String url) {
        // Search order is the project folder by last segment, then the image folder by the same
        // name, then the fromUrl name but only for paths with at least two segments; the returned
        // file may not exist.
        File file = null;
        if (!TextUtils.isEmpty(url)) {
            Uri parse = Uri.parse(url);
            List<String> paths = parse.getPathSegments();
            if (paths == null || paths.size() == 0) {
                return file;
            }
            String name = paths.get(paths.size() - 1);
            file = new File(projectDir, name);
            if (file == null || !file.exists()) {
                file = new File(imageDir, name);
            }
            if ((file == null || !file.exists()) && paths.size() >= 2) {
                String newName = FileNameUtil.fromUrl(url);
                file = new File(imageDir, newName);
            }
        }
        return file;
    }

    public String getLocalPath(String filename) {
        // Joins with "/", so "a.png" gives the project folder path plus "/a.png", whether or not
        // the file exists.
        return projectDir.getAbsolutePath() + "/" + filename;
    }

    public String getRemotePath(String filename) {
        // For uid 7 and event E1, "a.png" becomes "user/7/event/E1/a.png".
        return "user/" + poster.getUid() + "/event/" + poster.getEventId() + "/" + filename;
    }

    public String readFile(String filename) throws IOException {
        // Text I/O within the project folder; IOException reaches the caller.
        return com.garlanex.app.postereditor.utils.FileUtils.readText(new File(projectDir, filename));
    }

    public void writeFile(String filename, String content) throws IOException {
        com.garlanex.app.postereditor.utils.FileUtils.writeText(content, new File(projectDir, filename));
    }

    public String getDraftJson() {
        // A missing or unreadable draft gives null, and read errors are only logged.
        if(draftFile.exists()){
            try {
                return com.garlanex.app.postereditor.utils.FileUtils.readText(draftFile);
            } catch (IOException e) {
                Log.e(TAG, "getDraftJson", e);
            }
        }
        return null;
    }

    public String getDataJson() {
        // Same contract as getDraftJson, applied to data.json.
        if(dataFile.exists()){
            try {
                return com.garlanex.app.postereditor.utils.FileUtils.readText(dataFile);
            } catch (IOException e) {
                Log.e(TAG, "getJsonData", e);
            }
        }
        return null;
    }

    public void saveDraftJson(String json) throws IOException {
        // Overwrites draft.json; failures propagate as IOException.
        com.garlanex.app.postereditor.utils.FileUtils.writeText(json, draftFile);
    }

    public void saveDataJson(String json) throws IOException {
        com.garlanex.app.postereditor.utils.FileUtils.writeText(json, dataFile);
    }

    public void saveInfo() throws IOException {
        // Serialises the whole poster to info.json in the project folder, and does nothing after
        // clear().
        if(poster != null){
            String jsonInfo = GsonUtils.getInstance().toJson(poster);
            writeFile("info.json",jsonInfo);
        }
    }

    public void loadFont(Font font) {
        File fontFile = ResourceManager.getFontFile(font);
        if (fontFile != null && fontFile.exists()) {
            Typeface typeface = null;
            //@TODO check valid
            try {
                // An exception here leaves typeface null, so the font is neither recorded nor
                // announced.
                typeface = Typeface.createFromFile(fontFile);
            } catch (Exception e) {
            }
            // @TODO if not valid?
            if (typeface != null) {
                // Recording the font lets getTypeface serve it later; TypefaceManager is told with
                // the new instance.
                loadedFonts.add(font);
                TypefaceManager.getInstance().notifyLoaded(font, typeface);
            }
        }
    }

    public Typeface getTypeface(Font font) {
        if (loadedFonts.contains(font)) {
            File fontFile = ResourceManager.getFontFile(font);
            if (fontFile != null && fontFile.exists()) {
                Typeface typeface = null;
                try {
                    // A new Typeface is created from the file on every call; on failure the error
                    // goes to the crash reporter and null is returned.
                    typeface = Typeface.createFromFile(fontFile);
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
                return typeface;
            }
        }
        return null;
    }
}
