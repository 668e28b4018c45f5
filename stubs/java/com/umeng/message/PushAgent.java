// Stand-in for UMeng push: no push service here; a tapped message can be handed to the click handler.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent sInstance;

    private final Context mContext;
    private UmengNotificationClickHandler mClickHandler;
    private boolean mEnabled;
    private final Map<String, String> mAliases = new HashMap<>();

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        // One agent per application (a host such as Robolectric makes a new one for each run).
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public void enable() {
        mEnabled = true;
        Log.d("PushAgent", "push enabled (no push service in this build)");
    }

    /**
     * Ties this device to a user id of the given type, so pushes can be addressed to it.
     */
    public synchronized void addAlias(String alias, String type) {
        mAliases.put(type, alias);
    }

    public synchronized void removeAlias(String alias, String type) {
        if (alias != null && alias.equals(mAliases.get(type))) {
            mAliases.remove(type);
        }
    }

    /**
     * Hands a tapped message to the click handler, as the push service would.
     */
    public void onNotificationClicked(UMessage message) {
        if (mClickHandler != null) {
            mClickHandler.dealWithCustomAction(mContext, message);
        }
    }
}
