/*
 * Uploads a page's screenshot after downscaling it and reports the result through an optional
 * listener, which should be set before UpLoadImage runs. If the page says the screenshot needs no
 * upload, success is reported at once. Otherwise the file's bounds are read, a sample size is
 * taken from its height ratio to 504, and the bitmap is decoded. A failed decode reports
 * FILE_NOT_EXITS; otherwise the bitmap goes to the client from ImageUploader.getOssClient(). On
 * success the page stores the returned address and success is reported; upload, data and key
 * errors each report FILE_UPLOAD_FAILE.
 */
package com.garlanex.app.view.createproject.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlanex.app.util.common.CommonUtil;
import com.garlanex.app.util.network.ImageUpload;
import com.garlanex.app.util.network.ImageUploader;
import com.garlanex.app.view.createproject.MakaPageView;
import com.garlanex.app.view.createproject.makainterface.OnUpLoadImageListener;

public class ScreenImageUpload {



    private OnUpLoadImageListener mOnUpLoadImgeListener;
    private MakaPageView mPageView = null;

    public ScreenImageUpload(MakaPageView pageView) {
        mPageView = pageView;
    }


    public void setOnUpLoadImageListener(OnUpLoadImageListener onUpLoadImgeListener) {
        mOnUpLoadImgeListener = onUpLoadImgeListener;
    }

    /**
     * 上传图片
     */
    public void UpLoadImage() {
        //截图无需上传时直接回调成功
        if (!mPageView.getScreenFileIsUpLoad()) {
            if (mOnUpLoadImgeListener != null) {
                // Every success callback passes null, both here and after a finished upload.
                mOnUpLoadImgeListener.onUpLoadImageSuccess(null);
            }
            return;
        }
        String screenFileName = mPageView.getUpLoadScreenFileName();
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outHeight without allocating pixels.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(screenFileName, bitmapOptions);
        int currentTargetH = bitmapOptions.outHeight;
        // For example, an 1008-pixel-high screenshot gives zoom 2.0, which is handed to
        // CommonUtil.calculateInSampleSize.
        float zoom = currentTargetH / 504.0F;
        bitmapOptions.inSampleSize = CommonUtil.calculateInSampleSize(zoom);
        // This flag must be reset, or the second decode would again return no bitmap.
        bitmapOptions.inJustDecodeBounds = false;
        Bitmap upLoadBitmap = BitmapFactory.decodeFile(screenFileName, bitmapOptions);

        if (upLoadBitmap == null) {
            ScreenImageUpload.UpLoadImageInfo info = new ScreenImageUpload.UpLoadImageInfo();
            info.errorType = ScreenImageUpload.UpLoadImageInfo.FILE_NOT_EXITS;
            if (mOnUpLoadImgeListener != null) {
                mOnUpLoadImgeListener.onUpLoadImageFail(info);
            }
            return;
        }
        ImageUploader.getOssClient().uploadBitmap(screenFileName, upLoadBitmap, new ImageUpload.UploadListener() {

            @Override
            public void onUpLoadOver(String address, int picTotalNume, int index, int progress) {
                // The page records the address before the listener runs, so the listener already
                // sees the updated page.
                mPageView.setScreenFileUpLoadSuccess(address);
                if (mOnUpLoadImgeListener != null) {
                    mOnUpLoadImgeListener.onUpLoadImageSuccess(null);
                }
            }


            @Override
            public void onUploadError() {
                if (mOnUpLoadImgeListener != null) {
                    ScreenImageUpload.UpLoadImageInfo info = new ScreenImageUpload.UpLoadImageInfo();
                    info.errorType = ScreenImageUpload.UpLoadImageInfo.FILE_UPLOAD_FAILE;
                    mOnUpLoadImgeListener.onUpLoadImageFail(info);
                }
            }

            @Override
            public void onDataError() {
                // A data error takes the same failure path as an upload error.
                onUploadError();
            }

            @Override
            public void onKeyError() {
                if (mOnUpLoadImgeListener != null) {
                    ScreenImageUpload.UpLoadImageInfo info = new ScreenImageUpload.UpLoadImageInfo();
                    info.errorType = ScreenImageUpload.UpLoadImageInfo.FILE_UPLOAD_FAILE;
                    mOnUpLoadImgeListener.onUpLoadImageFail(info);
                }
            }
        });
    }

    /**
     * Carries the failure reason to onUpLoadImageFail; errorType stays -1 unless one of the two
     * constants is set.
     */
    public static class UpLoadImageInfo {
        //图片出现错误类型
        // -- 文件不存在
        public final static int FILE_NOT_EXITS = 0;

        // -- 文件上传失败
        public final static int FILE_UPLOAD_FAILE = 1;

        // 未定义
        public int errorType = -1;
    }
}
