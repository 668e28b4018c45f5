/*
 * Produces MD5 digests as 32 lower-case hex characters, from text encoded as UTF-8 or from raw
 * bytes.
 */
package com.garlanex.app.postereditor.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, e.g. to name cache files after their URL.
 */
public class HashUtils {

    public static String hash(CharSequence text) {
        return hash(text.toString().getBytes(Charset.forName("UTF-8")));
    }

    public static String hash(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; & 0xf strips the sign
                // extension, so byte 0xA5 gives "a5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is wrapped so that callers need no handling.
            throw new IllegalStateException(e);
        }
    }
}
