// Stand-in for UMeng push's notification tap handler; apps override dealWithCustomAction.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /**
     * Called when a push message with a custom action is tapped; the default does nothing more.
     */
    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
