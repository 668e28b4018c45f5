/*
 * Gives shared access to editor resources: font files, typefaces and mask shapes. Font files live
 * in a "fonts" folder under the PosterStorage resource directory, named by font id or by the file
 * name in the download link. downloadTypeface tries its steps in order: the in-memory typeface
 * cache keyed by link, a font file already on disk, then a download through TypefaceManager, whose
 * result it caches while setting the font's status. Mask shapes are parsed once from path text
 * files in the assets "mask" folder and kept in static fields. getUndownloadedFonts checks files
 * on the io scheduler and delivers its list on the main thread.
 */
package com.garlanex.app.postereditor.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.core.Cancellable;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.postereditor.resource.callback.BitmapLoader;
import com.garlanex.app.postereditor.resource.callback.FileLoader;
import com.garlanex.app.postereditor.resource.callback.LoadCallback;
import com.garlanex.app.postereditor.resource.callback.LoadRequest;
import com.garlanex.app.postereditor.resource.callback.TypefaceLoader;
import com.garlanex.app.postereditor.resource.model.MaskData;
import com.garlanex.app.postereditor.utils.FileUtils;
import com.garlanex.app.postereditor.utils.PathParser;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.file.FileNameUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.system.AppContext;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ResourceManager {

    private static final String TAG = "PublicResource";

    /**
     * URI prefix for files bundled in the app's assets.
     */
    public static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in an int.
     */
    public static final int CACHE_DURATION_MS = 3 * 24 * 60 * 60 * 1000;//3days
    /**
     * Stays null until a full asset scan succeeds, so a failed scan is retried on the next call.
     */
    private static List<MaskData> maskShapes;
    /**
     * Keyed by font link; a WeakHashMap lets an entry go once its key string is no longer strongly
     * referenced.
     */
    private static final Map<String, Typeface> typefaceCache = new WeakHashMap<>();
    /**
     * Filled by getMaskShapeList with each parsed Path, keyed by asset file name.
     */
    private static final Map<String, Path> pathCache = new HashMap<>();
    private static ResourceManager instance;
    private TypefaceLoader resourceLoader;
    private BitmapLoader bitmapLoader;
    private FileLoader fontDownloader;

    private ResourceManager() {

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public BitmapLoader getBitmapLoader() {
        // With no loader set, a new no-op loader is returned each time; it yields a null request
        // and never calls the callback.
        return bitmapLoader == null ? new BitmapLoader() {
            @Override
            public LoadRequest load(ResourceItem resourceItem, LoadCallback<Bitmap> callback) {
                return null;
            }
        } : bitmapLoader;
    }

    /**
     * 获取字体文件
     *
     * @param font
     * @return
     */
    public static File getFontFile(Font font) {
        // The font id (the variable named md5) takes priority as the file name, and the link's
        // file name is the fallback. For example, an empty id and a link ending "/a.ttf" give
        // fonts/a.ttf. The result is null when the font is null or both values are empty.
        File file = null;
        if (font != null) {
            String md5 = font.getFontIdNo();
            String link = font.getLink();
            if (TextUtils.isEmpty(md5) && TextUtils.isEmpty(link)) {
                return file;
            }
            if (!TextUtils.isEmpty(md5)) {
                file = new File(getFontDir(), md5);
            }
            if (file == null && !TextUtils.isEmpty(link)) {
                file = new File(getFontDir(), FileNameUtil.getFileName(link));
            }
        }
        return file;
    }

    /**
     * Null when the storage directory is unavailable; a null or empty name gives the root
     * directory itself.
     */
    public static File getCacheFile(String fileName) {
        File rootDir = PosterStorage.getInstance().getResDir();
        if (rootDir == null) {
            return null;
        }
        return !TextUtils.isEmpty(fileName) ? new File(rootDir, fileName) : rootDir;
    }

    public static List<MaskData> getMaskShapeList(Context context) {
        try {
            if (maskShapes != null) {
                return maskShapes;
            }
            List<MaskData> shapes = new ArrayList<>();
            AssetManager am = context.getAssets();
            // Each file's text is parsed into a Path. The file name is kept as previewUrl and the
            // raw text as thumbUrl.
            String files[] = am.list("mask");
            for (final String fileName : files) {
                Logger.info(TAG, "Shape :" + fileName);
                MaskData shape = new MaskData();
                String content = FileUtils.readAsString(am.open("mask/" + fileName));
                Path path = PathParser.parsePath(content);
                pathCache.put(fileName, path);
                shape.setPath(path);
                shape.setPreviewUrl(fileName);
                shape.setType("mask");
                shape.setThumbUrl(content);
                shapes.add(shape);
            }
            // Sorts by file name read as an integer, so "2" comes before "10". A name that is not
            // a number compares equal to everything.
            Collections.sort(shapes, new Comparator<MaskData>() {
                @Override
                public int compare(MaskData lhs, MaskData rhs) {
                    int i = 0;
                    try {
                        i = Integer.parseInt(lhs.getPreviewUrl()) - Integer.parseInt(rhs.getPreviewUrl());
                    } catch (NumberFormatException e) {
                    }
                    return i;
                }
            });
            // Cached only after every file has parsed; an IOException returns null and nothing is
            // stored.
            maskShapes = shapes;
            Logger.info(TAG, "getMaskShapeList:" + shapes);
            return shapes;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "getMaskShapeList failed", e);
            return null;
        }
    }

    /**
     * 加载字体
     *
     * @param font
     * @return
     */
    public static Typeface loadTypeface(Font font) {
        // Reads straight from disk on every call without using typefaceCache, and returns null
        // when the file is missing.
        File file = getFontFile(font);
        Typeface t = null;
        if (file != null && file.exists()) {
            t = Typeface.createFromFile(file);
        }
        return t;
    }

    /**
     * 下载Font
     *
     * @param font
     * @param callback
     * @return
     */
    public static Cancellable downloadTypeface(final Font font, final LoadCallback<Typeface> callback) {
        // The early exits call the callback synchronously and return a null Cancellable: -1 means
        // the font folder is missing and -2 means there is neither a link nor an id.
        final String link = font.getLink();
        Typeface typeface = typefaceCache.get(link);
        Cancellable request = null;
        if (typeface != null) {
            callback.onSuccess(typeface);
            return request;
        }
        File fontDir = getFontDir();
        Context context = AppContext.getContext();
        if (fontDir == null) {
            //找不到文件夹, 下载失败
            callback.onError(context.getString(R.string.msg_failed_create_font_folder), -1);
            return request;
        }
        String fontId = font.getFontIdNo();
        if (TextUtils.isEmpty(link) && TextUtils.isEmpty(fontId)) {
            //没有下载地址
            callback.onError(context.getString(R.string.msg_no_font_download_url), -2);
            return request;
        }
        File file = getFontFile(font);
        if (file != null && file.exists()) {
            // If the local file cannot be turned into a Typeface, the exception is logged and the
            // method goes on to download the font.
            try {
                typeface = Typeface.createFromFile(file);
                //存入缓存
                typefaceCache.put(link, typeface);
                callback.onSuccess(typeface);
                return request;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On success the result is cached and the font is marked downloaded before the caller is
        // told. On failure the caller is notified first, then the status is set to STATUS_ERROR.
        request = TypefaceManager.getInstance().loadTypeface(font, new LoadCallback<Typeface>() {
            @Override
            public void onSuccess(Typeface result) {
                typefaceCache.put(link, result);
                font.setStatus(ResourceItem.STATUS_DOWNLOADED);
                callback.onSuccess(result);
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                callback.onError(errorMsg, errorCode);
                font.setStatus(ResourceItem.STATUS_ERROR);
            }
        });
        return request;
    }

    /**
     * 获取未下载过的字体列表
     *
     * @param fonts
     * @return
     */
    public static Observable<List<Font>> getUndownloadedFonts(final Collection<Font> fonts) {
        // Null when fonts is null, so callers must check before subscribing.
        Observable<List<Font>> observable = null;
        if (fonts != null) {
            observable = Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    collectUndownloaded((Subscriber<? super List<Font>>) o);
                }

                public void collectUndownloaded(Subscriber<? super List<Font>> subscriber) {
                    Set<Font> need = new HashSet<>();
                    for (Font fa : fonts) {
                        // Fonts without an id are skipped. Owned fonts (getOwn() > 0) are included
                        // only when their file is missing, and unowned fonts are always included.
                        if (TextUtils.isEmpty(fa.getFontIdNo())) {
                            continue;
                        }
                        if (fa.getOwn() > 0) {
                            File file = ResourceManager.getFontFile(fa);
                            if (file == null || !file.exists()) {
                                need.add(fa);
                            }
                        } else {
                            need.add(fa);
                        }
                    }
                    // The HashSet merges duplicates by Font equality, and the list order does not
                    // follow the input.
                    subscriber.onNext(new ArrayList<Font>(need));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        return observable;
    }

    /**
     * Null whenever getCacheFile finds no storage directory.
     */
    public static File getFontDir() {
        return getCacheFile("fonts");
    }

}
