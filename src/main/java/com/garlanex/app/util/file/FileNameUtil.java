package com.garlanex.app.util.file;

import android.net.Uri;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Local file names for downloaded files.
 */
public class FileNameUtil {

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MD5 of the whole url followed by the extension of its last path segment, so different
     * urls never share a name.
     */
    public static String fromUrl(String url) {
        return md5(url) + getExtension(getFileName(url));
    }

    public static String encodeFileName(String url) {
        return fromUrl(url);
    }

    public static String generateName(String url) {
        return fromUrl(url);
    }

    /**
     * The last path segment of the url, without query; the MD5 of the url when it has none.
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null || name.length() == 0 ? md5(url) : name;
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
    }
}
