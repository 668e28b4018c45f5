// Stand-in for UMeng update's settings.
package com.umeng.update;

public class UpdateConfig {
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
