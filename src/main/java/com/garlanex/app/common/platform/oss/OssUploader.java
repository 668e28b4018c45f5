/*
 * Declares the object-storage operations the app relies on: several ways to upload, plus copy,
 * delete and existence checks, each addressed by object key. Uploads can return a boolean, return
 * a Cancellable handle and report through UploadCallback, take an UploadParam, or run as a batch
 * over a list of UploadParam. A batch returns a BatchUploadTask2 and reports its UploadProgress
 * through ResultCallback. UploadCallback names the file in each event by its platformFilePath.
 */
package com.garlanex.app.common.platform.oss;

import com.garlanex.app.postereditor.core.Cancellable;
import com.garlanex.app.util.network.ImageUpload;

import java.util.List;

public interface OssUploader extends ImageUpload {

    // =============== 上传文件 ===============
    @Deprecated
    boolean uploadLegacy(String platformFilePath, Object project, String objectKey, ProgressListener progressListener, boolean isJson);

    Cancellable uploadFile(String platformFilePath, Object datasource, UploadCallback callback);

    /**
     * Same contract as uploadFile, with an extra forceCreate flag that is handed to the
     * implementation.
     */
    Cancellable uploadFileOptional(String platformFilePath, Object datasource, boolean forceCreate, UploadCallback callback);

    boolean uploadParam(UploadParam param, ProgressListener progressListener);

    // 批量上传oss
    OssUploadService.BatchUploadTask2 uploadBatch(List<UploadParam> allParams, com.garlanex.app.postereditor.core.ResultCallback<List<UploadParam>> saveAll, final ResultCallback resultCallback);

    interface ProgressListener {
        void onProgress(float percent);
    }

    interface UploadCallback {
        void onProgress(String platformFilePath, float progress);
        void onError(String platformFilePath, String message, Object payload);
        void onSuccess(String platformFilePath);
    }

    interface ResultCallback {
        void onResult(OssUploadService.BatchUploadTask2 task, OssUploadService.UploadProgress progress);
    }


    // =============== 拷贝文件 ===============
    boolean copyFile(String objectKey, String newObjectKey);

    // =============== 删除文件 ===============
    /**
     * 删除oss上指定的文件
     */
    boolean deleteFile(String ossObjectKey);

    boolean objectExists(String ossObjectKey);
}
