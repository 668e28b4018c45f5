/*
 * Turns a local image file into a server-side user image. addImage copies or downsamples the file
 * into the poster resource directory under a name derived from its source path, uploads that copy
 * with OssUploadService, and then registers the uploaded object key with the user's images
 * endpoint through a signed POST. getImages pages through a folder's images with a signed GET, and
 * both requests build their URL from ApiUrls.serverUrl and the current UserSession uid. The
 * network calls use blocking OkHttp execute, so addImage and getImages must run off the main
 * thread. addImageAsync wraps addImage in an AsyncTask and delivers the image, or null on any
 * failure, back on the main thread.
 */
package com.garlanex.app.common.platform.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.common.platform.oss.OssUploadService;
import com.garlanex.app.common.platform.oss.UploadParam;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.postereditor.utils.BitmapFileWriter;
import com.garlanex.app.postereditor.utils.CommonUtil;
import com.garlanex.app.postereditor.utils.FileUtils;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.file.FileNameUtil;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 个人图片相关业务管理类
 */

public class UserImageManager {

    /**
     * The format arguments are the server base URL, which must end in a slash because none is
     * inserted before api, and the user id.
     */
    public static final String URL_IMAGES = "%sapi/v1/users/%s/images";
    private static final String URL_FOLDERS = "%sapi/v1/users/%s/image_folders";
    /**
     * Images whose shorter side exceeds MAX_IMAGE_WIDTH are downsampled toward MIN_IMAGE_WIDTH in
     * compressImage; smaller ones are copied unchanged.
     */
    public static final int MAX_IMAGE_WIDTH = 1440;
    public static final int MIN_IMAGE_WIDTH = 1080;

    private static UserImageManager instance;

    public interface ResultCallback<T> {
        void onResult(T data);
    }

    public static class UserImage {
        public long id;
        public String url;

        public String localPath;// 本地文件url
        public long folderId;;
    }

    public static UserImageManager getInstance() {
        // The shared instance is created lazily on the first call, with no locking.
        if (instance == null) {
            instance = new UserImageManager();
        }
        return instance;
    }

    public static String createMD5ImageName(String srcPath,String ext){
        // The name depends only on the source path string, not on the file contents, so adding the
        // same path twice produces the same name and writes to the same saved file.
        return String.format("image/%s.%s",FileNameUtil.md5(srcPath),ext);
    }

    public UserImage addImage(String imagePath,long gId) {
        if(imagePath == null) return null;

        CommonUtil.noOp();
        String ext = "jpg";
        // Only a .png suffix, in any case, keeps png; every other extension, including .jpeg or
        // .webp, is named and typed as jpg.
        if(imagePath.toLowerCase().endsWith(".png")) ext = "png";
        String imgName = createMD5ImageName(imagePath,ext);
        CommonUtil.placeholderFloat("createMD5ImageName");


        if(imgName == null) {
            return null;
        }

        // The result is null when there is no resource directory or the copy cannot be written,
        // which stops the method before any upload.
        String compressedPath = compressImage(imagePath,imgName);
        if (compressedPath == null) {
            return null;
        }

        UploadParam uploadParam =  UploadParam.createJpeg(imgName, compressedPath);
        // createJpeg is used for both extensions, and the mime type is then set from ext so that
        // png files are uploaded as image/png.
        uploadParam.mimeType = "image/"+ext;
        uploadParam.checked = false;

        // 上传
        OssUploadService ossUploader = OssUploadService.getInstance();
        // The upload is synchronous, and the image is registered with the server only when it
        // succeeds.
        boolean uploadOk = ossUploader.uploadParam(uploadParam,null);

        if (uploadOk) {
            String url = uploadParam.objectKey;

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // folder_id is sent only for positive ids, so 0 or a negative id registers the image
            // without a folder. The uploaded object key is sent as url.
            if(gId > 0) params.put("folder_id", String.valueOf(gId));
            params.put("url", uploadParam.objectKey);
            UserImage image = sendToList(compressedPath, params);
            if(image != null) return image;
        }else{
            // A new Throwable is passed only to record the stack trace; the method then returns
            // null.
            Logger.error("UserImageManager","addImage:上传失败:"+imagePath,new Throwable());
        }
        return null;
    }

    @Nullable
    public UserImage sendToList(String compressedPath, Map<String, String> params) {
        String url = String.format(Locale.ENGLISH, URL_IMAGES, ApiUrls.serverUrl, getUid());
        Call call = OkHttpUtil.getInstance().requestWithMethodSigned(
                url, "POST", params);
        Response response = null;
        // The body is parsed without checking the HTTP status. Any exception, whether a parse
        // error or an IO failure, is logged and turns into a null result.
        try {
            response = call.execute();
            String str = response.body().string();
            BaseDataModel<UserImage> model = GsonUtils.getGson().fromJson(str,new TypeToken<BaseDataModel<UserImage>>(){}.getType());
            if(model != null){
                UserImage image = model.getData();
                if(image != null){
                    // The path of the compressed local copy is recorded on the record the server
                    // returned.
                    image.localPath = compressedPath;
                }
                // A parsed model with no data returns null here, and a null parse result reaches
                // the final null return.
                return image;
            }
        } catch (JsonSyntaxException e) {
            Logger.error("UserImageManager","addImage:添加图片失败："+params,e);
        }catch (Exception e){
            Logger.error("UserImageManager","addImage:添加图片接口调用出错："+params,e);
        }
        return null;

    }

    @Nullable
    private String compressImage(String srcPath,String imageName) {
        String savePath = null;// 保存的图片路径
        File dstDir = PosterStorage.getInstance().getResDir();
        if(dstDir == null) {
            return null;
        }
        savePath = dstDir.getAbsolutePath()+"/"+imageName;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first decode reads only the dimensions into opt.outWidth and opt.outHeight, without
        // allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opt);
        int dstWidth = 0;
        // The shorter side is used, so portrait and landscape photos of the same size are treated
        // alike.
        int realWidth = Math.min(opt.outWidth,opt.outHeight);
        if(realWidth > MAX_IMAGE_WIDTH) {
            dstWidth = MIN_IMAGE_WIDTH;
        }
        if(dstWidth > 0) {
            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // Example: a 3000x4000 image has a shorter side of 3000, which exceeds 1440, so
            // inSampleSize = ceil(3000 / 1080) = 3. RGB_565 uses 2 bytes per pixel instead of the
            // 4 used by ARGB_8888.
            opt.inSampleSize = (int) Math.ceil(realWidth / (float) dstWidth);
            // 按采样率缩小像素，png 名称或 ARGB_8888 的图保存为 png，其余保存为 jpg
            Bitmap sampleBitmap = BitmapFactory.decodeFile(srcPath, opt);
            Bitmap.CompressFormat compressFormat = imageName.endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // If the decoder still returned ARGB_8888 despite the RGB_565 preference, the bitmap
            // is saved as PNG even when the name ends in .jpg.
            if(sampleBitmap.getConfig() == Bitmap.Config.ARGB_8888) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }

            boolean saved = false;
            if (Bitmap.CompressFormat.JPEG == compressFormat) {
                // JPEG is written through BitmapFileWriter at quality 80, while PNG is written
                // directly, where the lossless format ignores the quality argument.
                saved = BitmapFileWriter.save(sampleBitmap, 80, savePath, false);
            } else {
                FileOutputStream foutput = null;
                try {
                    foutput = new FileOutputStream(savePath);
                    saved = sampleBitmap.compress(compressFormat, 80, foutput);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(foutput);
                }
            }
            // A failed save returns null, so addImage stops before uploading.
            if(!saved) {
                savePath = null;
            }
        }else{
            // 不用压缩像素，使用原图上传
            try{
                // Small images are copied byte for byte, keeping the original format and quality
                // whatever extension the name carries.
                FileUtils.copyFile(new File(srcPath),new File(savePath));
            } catch (IOException e) {
                e.printStackTrace();
                savePath = null;
            }
        }
        return savePath;
    }

    /**
     * The result is null when there is no session, the response is not successful, or an
     * IOException occurs. A JsonSyntaxException is not caught here and propagates to the caller.
     */
    public BaseListDataModel<UserImage> getImages(long folderId,int page,int maxcount){
        UserSession userSession = UserSession.getInstance();
        if(userSession == null) return null;
        String url = String.format(Locale.ENGLISH, URL_IMAGES, ApiUrls.serverUrl, userSession.getUid());
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("folder_id",String.valueOf(folderId));
        params.put("page_number",String.valueOf(page));
        params.put("per_page",String.valueOf(maxcount));
        Call call = OkHttpUtil.getInstance()
                .requestWithMethodSigned(url, "GET", params);
        Response response = null;
        try {
            response = call.execute();
            if(response.isSuccessful()){
                String resultJsonStr = response.body().string();
                Type type = new TypeToken<BaseListDataModel<UserImage>>(){}.getType();
                return GsonUtils.getGson().fromJson(resultJsonStr,type);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The response is closed on every path, including after a successful parse.
            if (response != null) {
                response.close();
            }
        }

        return null;
    }

    private String getUid() {
        UserSession session = UserSession.getInstance();
        return session == null ? null : session.getUid();
    }

    public void addImageAsync(final String imagePath,final long groupId,final ResultCallback<UserImage> callback){
        // doInBackground runs addImage on a worker thread, and onPostExecute passes the image or
        // null to the callback on the main thread, so callback must not be null.
        new AsyncTask<String, Integer,UserImage>(){

            @Override
            protected UserImage doInBackground(String... strings) {
                return addImage(strings[0],groupId);
            }

            @Override
            protected void onPostExecute(UserImage image) {
                callback.onResult(image);
            }
        }.execute(imagePath);
    }
}
