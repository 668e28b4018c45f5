// Stand-in for UMeng analytics settings: keeps the channel; there is no upload to encrypt.
package com.umeng.analytics;

public class AnalyticsConfig {
    private static String sChannel;
    private static boolean sEncrypt;

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void enableEncrypt(boolean encrypt) {
        sEncrypt = encrypt;
    }
}
