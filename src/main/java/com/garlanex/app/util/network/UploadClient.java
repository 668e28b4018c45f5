/*
 * Hands out the OSS upload service's shared instance as the app's ImageUpload.
 */
package com.garlanex.app.util.network;

import com.garlanex.app.common.platform.oss.OssUploadService;

public class UploadClient {

    public static ImageUpload getOssClient() {
        return OssUploadService.getInstance();
    }
}
