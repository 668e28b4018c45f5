package com.garlanex.app.util.crypto;

/**
 * 密码加密：发送前把密码与盐拼接后取 MD5
 */
public class EncryptUtil {

    /**
     * MD5 hex of password + salt; with an empty salt it is the MD5 of the password itself.
     */
    public static String encrypt(String password, String salt) {
        return DigestUtils.digest(password + (salt == null ? "" : salt));
    }
}
