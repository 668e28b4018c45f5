/*
 * Shows short, centered custom toasts from a string or a string resource, using the application
 * context. Static lastMessage and lastShownTime drop a repeat of the same text within two seconds
 * of when it was last shown. Callers off the main thread can use showToastOnMainThread or
 * postToast, which move the work onto the main looper before makeToast runs.
 */
package com.garlanex.app.util.toast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanex.app.R;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.Date;

public class ToastUtil {

    private static String lastMessage = "";
    private static long lastShownTime = 0;

    public static Toast makeToast(String message) {
        long currenttime = new Date().getTime();

        // Returns null and shows nothing for a repeat. A suppressed call does not refresh
        // lastShownTime, so the window counts from the last shown toast. For example, "Saved"
        // shown at t=1000 is dropped at t=2500 and shown again at t=3100. A null message is never
        // suppressed.
        if (message != null && message.equals(lastMessage) && currenttime-lastShownTime<2000) {
            return null;
        } else {
            ToastUtil.lastMessage = message;
            lastShownTime = currenttime;
        }
        Toast toast = new Toast(AppContext.getContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);

        TextView tv = (TextView) View.inflate(AppContext.getContext(), R.layout.toast_view, null);
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(200), FrameLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(parms);
        tv.setText(message);
        toast.setView(tv);
        toast.show();

        return toast;
    }

    public static Toast makeToast(int msgId) {
        return makeToast(AppContext.getContext().getString(msgId));
    }

    public static void showToast(String message) {
        makeToast(message);
    }

    public static void showToast(int msgId) {
        makeToast(msgId);
    }

    public static void showToastOnMainThread(final String message) {
        // Posts to the main looper only when called from another thread; otherwise it shows at
        // once.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.makeToast(message);
                }
            });
        } else {
            makeToast(message);
        }
    }

    public static void trace(String s) {
    }

    public static void postToastRes(int resId) {
        postToast(resId);
    }

    /*
    * 提示信息
    * @param resId 提示信息id
    * */
    public static void postToast(int resId) {
        // The resource id travels in arg1, and the anonymous Handler bound to the main looper
        // resolves and shows it there.
        Message arg = new Message();
        arg.arg1 = resId;
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int resId = msg.arg1;
                ToastUtil.makeToast(resId);
            }
        };
        handler.sendMessage(arg);
    }
}
