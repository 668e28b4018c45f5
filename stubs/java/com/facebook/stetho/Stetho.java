// Stand-in for Stetho, the Chrome DevTools debug bridge: no bridge is opened.
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public class Stetho {

    public static void initializeWithDefaults(Context context) {
        Log.d("Stetho", "debug bridge not available in this build");
    }
}
