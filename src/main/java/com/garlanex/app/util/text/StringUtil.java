package com.garlanex.app.util.text;

import android.util.Base64;

import java.nio.charset.Charset;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern URL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Any scheme followed by "://", e.g. "http://a/b.jpg" or "file:///sdcard/a.jpg"; a bare
     * resource id such as "a.jpg" is not a URL.
     */
    public static boolean isUrl(String str) {
        return str != null && URL.matcher(str.trim()).matches();
    }

    public static boolean isHttpUrl(String str) {
        if (str == null) {
            return false;
        }
        String s = str.trim().toLowerCase(Locale.US);
        return s.startsWith("http://") || s.startsWith("https://");
    }

    /**
     * Eleven digits starting with 1.
     */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    public static boolean isPhoneNumber(String str) {
        return isValidMobile(str);
    }

    /**
     * Base64 of the UTF-8 bytes, on one line.
     */
    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Seconds since 1970, as the server sends them, as yyyy-MM-dd HH:mm.
     */
    public static String formatTime(String time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(Long.parseLong(time) * 1000));
    }

    /**
     * Unicode NFC form, so the same name typed in different forms gives one key.
     */
    public static String normalize(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFC);
    }
}
