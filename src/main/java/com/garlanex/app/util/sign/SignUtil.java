/*
 * Builds a request signature by joining the parameters in key order as text and hashing that text
 * with DigestUtils.digest.
 */
package com.garlanex.app.util.sign;

import com.garlanex.app.util.crypto.DigestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 请求签名：参数按键名排序拼成 key=value&key=value 后取 MD5
 */
public class SignUtil {

    /**
     * Entries with a null value are left out of the signed text.
     */
    public static String createSign(HashMap<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting makes the text independent of HashMap order, so {b=2, a=1} always becomes
        // "a=1&b=2".
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (key == null || value == null) {
                continue;
            }
            // The separator goes before every entry except the first, so skipped entries leave no
            // stray "&".
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(key).append('=').append(value);
        }
        return DigestUtils.digest(builder.toString());
    }
}
