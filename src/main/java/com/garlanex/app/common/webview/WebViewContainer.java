/*
 * Contract that the JavaScript bridge calls back into. It supplies the Android context and web
 * view, navigation and closing, toolbar changes, a progress dialog and a queue of tasks to run
 * after page load, plus a hook that may take over each bridge command before its default handling.
 */
package com.garlanex.app.common.webview;

import android.content.Context;
import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public interface WebViewContainer {
    Context getContext();

    /**
     * The bridge passes the target "_blank" when the page gave none.
     */
    void loadUrl(String url, String target, String title);

    /**
     *
     * @param method 方法名
     * @param data 传入数据
     * @return true 代表拦截, false 继续javascript 桥接
     */
    boolean onInterceptJSInvoke(String method, JSONObject data);

    void close();

    void setToolbar(String visibility, String title, String backgroundColor, String titleColor, String backIcon);

    WebView getWebView();

    /**
     * The bridge queues outgoing page messages here, so the implementation decides when they are
     * delivered.
     */
    void addPageLoadFinishTask(Runnable runnable);

    void showDialog(DialogInterface.OnCancelListener listener);

    void hideDialog();
}
