/*
 * Queries the MediaStore image tables on external and internal storage and turns their rows into
 * ImageFile records. getImagePaths keeps rows whose file exists, up to a limit, sorts them newest
 * first and returns their paths. getImagesByFolder groups every existing image by parent
 * directory, plus a combined "all" list. queryImages is shared and returns null when a query
 * fails, so callers tolerate a missing cursor. ImageFile can be passed in a Parcel, with its field
 * order fixed by writeToParcel and the Parcel constructor.
 */
package com.garlanex.app.postereditor.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取系统媒体库中的图片
 */
public class PhotoReader {
  /**
   * Column order here fixes the INDEX_ constants below, which loadImageFiles reads by position, so
   * adding or reordering a column means updating both.
   */
  private static final String[] PROJECTION = {
          MediaStore.Images.Media._ID,
          MediaStore.Images.Media.DATA,
          MediaStore.Images.Media.DISPLAY_NAME,
          MediaStore.Images.Media.DATE_MODIFIED,
          MediaStore.Images.Media.BUCKET_ID,
          MediaStore.Images.Media.BUCKET_DISPLAY_NAME
  };
  private static final int INDEX_ID = 0;
  private static final int INDEX_DATA = 1;
  private static final int INDEX_DISPLAY_NAME = 2;
  private static final int INDEX_DATE_MODIFIED = 3;
  private static final int INDEX_BUCKET_ID = 4;
  private static final int INDEX_BUCKET_NAME = 5;

  /**
   * 图片文件夹对象
   */
  public static class ImageFolder {
    public String name;
    public String dirPath;
    public String cover;
    public int imageCount;
    public List<ImageFile> images = new ArrayList<>();
  }

  public static ImageFile CAMERA_FOLDER = new ImageFile("camera", 0);

  /**
   * 存储单个图片文件对象
   */
  public static class ImageFile implements Parcelable, Serializable, Comparable<ImageFile> {
    public String path;
    public String name;
    public long modifyTime;
    public long bucketId;
    public String bucketName;

    public ImageFile() {
    }

    public ImageFile(String path, long modifyTime) {
      this.path = path;
      this.modifyTime = modifyTime;
    }

    /**
     * Reads fields in the order writeToParcel writes them (path, name, modifyTime, bucketName,
     * bucketId); the two must change together.
     */
    protected ImageFile(Parcel in) {
      path = in.readString();
      name = in.readString();
      modifyTime = in.readLong();
      bucketName = in.readString();
      bucketId = in.readLong();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(path);
      dest.writeString(name);
      dest.writeLong(modifyTime);
      dest.writeString(bucketName);
      dest.writeLong(bucketId);
    }

    @Override
    public int compareTo(@NonNull ImageFile another) {
      // The reversed difference sorts newest first: with this.modifyTime 100 and
      // another.modifyTime 200 the result is 100, so this item goes after the newer one.
      return (int) (another.modifyTime - modifyTime);
    }

    @Override
    public String toString() {
      return path;
    }

    public static final Creator<ImageFile> CREATOR = new Creator<ImageFile>() {
      @Override
      public ImageFile createFromParcel(Parcel in) {
        return new ImageFile(in);
      }

      @Override
      public ImageFile[] newArray(int size) {
        return new ImageFile[size];
      }
    };
  }

  /**
   * 从本地获取不超过limit数量的ImagePath
   */
  public static List<String> getImagePaths(Context context, final int sortBy, final int limit) {
    // Null only for a missing context; if nothing is found the result is an empty list.
    if (context == null) return null;
    Cursor externalCursor = queryImages(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    Cursor internalCursor = queryImages(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
    int totalCount = 0;
    if (externalCursor != null) totalCount += externalCursor.getCount();
    if (internalCursor != null) totalCount += internalCursor.getCount();

    // Sized for every row of both cursors, though skipped rows and the limit can leave it smaller.
    List<PhotoReader.ImageFile> sorted = new ArrayList<>(totalCount);// 扫描并排序结果的数据

    if (externalCursor != null) {
      while (externalCursor.moveToNext()){
        int index = externalCursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (index < 0) continue;
        String path = externalCursor.getString(index);
        long modify = externalCursor.getLong(externalCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
        // Rows whose file no longer exists on disk are dropped, so the result can be shorter than
        // the cursor count.
        if (TextUtils.isEmpty(path) || path.length() == 0 || !new File(path).exists()) {
          continue;
        }
        ImageFile file = new PhotoReader.ImageFile();
        file.path = path;
        file.modifyTime = modify;
        sorted.add(file);
        // Equality check: with limit 0 or below the size after an add never matches, so there is
        // no cap; with limit 3 the loop stops after the third kept row.
        if (sorted.size() == limit) break;
      }
    }

    // The internal table is read only when the cap was not reached and fills the remaining slots,
    // e.g. limit 10 with 7 external images leaves room for 3 internal ones.
    if (internalCursor != null && (limit <= 0 || sorted.size() < limit)) {
      while (internalCursor.moveToNext()){
        int index = internalCursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (index < 0) continue;
        String path = internalCursor.getString(index);
        long modify = internalCursor.getLong(internalCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
        if (TextUtils.isEmpty(path) || path.length() == 0 || !new File(path).exists()) continue;
        PhotoReader.ImageFile file = new PhotoReader.ImageFile();
        file.path = path;
        file.modifyTime = modify;
        sorted.add(file);
        if (sorted.size() == limit) break;
      }
    }

    // Each cursor arrives newest first, but external rows are all added before internal ones, so
    // this sort merges them into one newest-first order.
    Collections.sort(sorted);
    FileUtils.closeQuietly(externalCursor);
    FileUtils.closeQuietly(internalCursor);
    List<String> photosPath = new ArrayList<>(sorted.size());
    for (PhotoReader.ImageFile file : sorted) photosPath.add(file.path);
    return photosPath;
  }

  /**
   * 从本地获取所有图片 根据文件夹分组
   *
   * @return key:文件夹 value:图片集合
   */
  public static LinkedHashMap<String, List<ImageFile>> getImagesByFolder(Context context, final int sortBy) {
    Cursor externalCursor = queryImages(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    Cursor internalCursor = queryImages(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
    int totalCount = 0;
    if (externalCursor != null) totalCount += externalCursor.getCount();
    if (internalCursor != null) totalCount += internalCursor.getCount();
    // LinkedHashMap keeps insertion order: "all" is put first, then folders in the order their
    // first image is met, newest first within each cursor.
    LinkedHashMap<String, List<ImageFile>> results = new LinkedHashMap<>();
    // The same ImageFile objects go into both this list and their folder list.
    List<ImageFile> allImages = new ArrayList<>(totalCount);
    results.put("all", allImages);

    collectImages(externalCursor, results, allImages);
    collectImages(internalCursor, results, allImages);
    FileUtils.closeQuietly(externalCursor);
    FileUtils.closeQuietly(internalCursor);

    return results;
  }

  private static void collectImages(Cursor cursor, LinkedHashMap<String, List<ImageFile>> results, List<ImageFile> allImages) {
    if (cursor != null) {
      while (cursor.moveToNext()) {
        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (index < 0) continue;
        String path = cursor.getString(index);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) continue;
        long modify = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
        // The folder key is the path up to its last slash, e.g. "/sdcard/DCIM/Camera/a.jpg" is
        // grouped under "/sdcard/DCIM/Camera".
        String group = path.substring(0, path.lastIndexOf('/'));
        ImageFile imageFile = new ImageFile(path, modify);
        List<ImageFile> images = results.get(group);
        if (images == null) {
          images = new ArrayList<>();
          results.put(group, images);
        }
        images.add(imageFile);
        allImages.add(imageFile);
      }
    }
  }

  /**
   * 安全的查询图片
   *
   * @param uri     图片路径
   */
  @Nullable
  private static Cursor queryImages(Context context, Uri uri) {
    Cursor mCursor = null;
    try {
      // A null projection returns every column, which is why the callers look columns up by name.
      mCursor = context.getContentResolver().
              query(uri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
    } catch (Exception e) {
      // Failures are printed and turn into a null cursor rather than propagating.
      e.printStackTrace();
    }
    return mCursor;
  }

  private static List<ImageFile> loadImageFiles(Context context, Uri Uri) {
    List<ImageFile> photoList = null;
    Cursor cursor = context.getContentResolver().
            query(Uri, PROJECTION, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

    if (cursor != null) {
      int count = cursor.getCount();
      photoList = new ArrayList<>(count);
      while (cursor.moveToNext()) {
        ImageFile imageFile = new ImageFile();
        // Positional reads rely on the order of PROJECTION above.
        imageFile.path = cursor.getString(INDEX_DATA);
        imageFile.name = cursor.getString(INDEX_DISPLAY_NAME);
        imageFile.modifyTime = cursor.getLong(INDEX_DATE_MODIFIED);
        imageFile.bucketId = cursor.getLong(INDEX_BUCKET_ID);
        imageFile.bucketName = cursor.getString(INDEX_BUCKET_NAME);
        photoList.add(imageFile);
      }
      cursor.close();
    }

    return photoList;
  }
}
