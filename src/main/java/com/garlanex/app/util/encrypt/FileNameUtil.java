package com.garlanex.app.util.encrypt;

import com.garlanex.app.util.crypto.DigestUtils;

/**
 * 由路径生成文件名
 */
public class FileNameUtil {

    /**
     * MD5 hex of the path, so the same file always gets the same name.
     */
    public static String md5(String path) {
        return DigestUtils.digest(path);
    }
}
