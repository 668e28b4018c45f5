/*
 * Exposes native operations to page scripts under the name androidApi and sends results back into
 * the page. Because JavascriptInterface methods may be called off the main thread, most of them
 * post their work through a Handler tied to the thread that built the bridge before they touch the
 * container or the UI. Each posted command is first offered to the container's
 * onInterceptJSInvoke, and it runs its default action only when that returns false. invoke
 * dispatches a method name plus a JSON string to the same handlers. Payment outcomes arrive
 * through PayCallback and are queued to the page as pay_result messages.
 */
package com.garlanex.app.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.garlanex.app.store.holder.ActiveHolder;
import com.garlanex.app.store.holder.ProjectEntry;
import com.garlanex.app.store.presenter.PayProcessor;
import com.garlanex.app.store.pay.PayType;
import com.garlanex.app.store.ui.fragment.CommonShareFragment;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.pay.PayCallback;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.KeyboardUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * javascript与webview桥接类.
 */

public class WebViewJSInterface implements PayCallback {
    /**
     * Method names passed to onInterceptJSInvoke and matched by invoke.
     */
    public static final String METHOD_OPEN_URL = "openUrl";// 打开新的web页面
    public static final String METHOD_CLOSE = "close";// 关闭当前页面
    public static final String METHOD_OPEN = "open";// 打开操作
    public static final String METHOD_SHARE_URL = "shareUrl";// 分享
    public static final String METHOD_PAY = "pay";// 支付
    /**
     * Values of the platform argument of pay. Any other value maps to balance payment, the same as
     * PLATFORM_BALANCE.
     */
    public static final String PLATFORM_WE_CHAT = "wechat";// 微信支付
    public static final String PLATFORM_ALI = "ali";// 阿里支付
    public static final String PLATFORM_BALANCE = "balance";// 余额支付
    /**
     * Keys of the JSON object that openUrl builds and performOpenUrl reads.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TARGET = "target";
    public static final String KEY_TITLE = "title";

    private WebViewContainer mWebViewContainer;

    /**
     * Bound to the looper of the thread that constructs the bridge, and every posted task runs on
     * that thread.
     */
    private Handler mHandler;

    public WebViewJSInterface(WebViewContainer container) {
        mWebViewContainer = container;
        // new Handler() needs a Looper on the current thread, so the bridge must be built on the
        // main thread or on another looper thread.
        mHandler = new Handler();
    }

    @JavascriptInterface
    public final String appVersion() {
        // Returns synchronously to the script, without going through the handler.
        return KeyboardUtil.getAppVersion(AppContext.getContext());
    }

    @JavascriptInterface
    public final void toolbar(final String visibility, final String title,
                              final String bgColor, final String textColor, final String share) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The script's last argument goes into the container's backIcon parameter.
                mWebViewContainer.setToolbar(visibility, title, bgColor, textColor, share);
            }
        });
    }

    @JavascriptInterface
    public final void toAppMarket() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Casts the context to Activity, so this needs a container whose context is an
                // Activity.
                KeyboardUtil.openAppMarket((Activity) mWebViewContainer.getContext());
            }
        });
    }

    @JavascriptInterface
    public final void openUrl(String url, String target, String title) {
        // Accepts either a JSON object string in url that carries url, target and title, or three
        // plain arguments. If url does not parse as an object, the plain arguments are wrapped
        // instead: url "page.html" with target null gives {"url":"page.html","title":...}.
        // org.json's put drops a key whose value is null, so performOpenUrl then applies its
        // defaults.
        JSONObject data;

        try {
            data = new JSONObject(url);
        } catch (JSONException e) {
            data = new JSONObject();
            try {
                data.put(KEY_URL, url);
                data.put(KEY_TARGET, target);
                data.put(KEY_TITLE, title);
            } catch (JSONException ignored) {

            }
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final JSONObject params = data;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                performOpenUrl(params);
            }
        });
    }

    @JavascriptInterface
    public final void close() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mWebViewContainer.onInterceptJSInvoke(METHOD_CLOSE, new JSONObject())) {
                    mWebViewContainer.close();
                }
            }
        });
    }

    @JavascriptInterface
    public final boolean open(String url) {
        // The return value reports only whether the URI has a scheme. The launch itself happens
        // later on the handler, so true does not mean an activity started. A value such as "page"
        // has no scheme: the call returns false and posts nothing.
        final Uri uri = Uri.parse(url);
        boolean succeeded = true;
        String scheme = uri.getScheme();
        if (scheme == null) {
            succeeded = false;
        } else {
            Intent itemIntent = new Intent(Intent.ACTION_VIEW, uri);
            final Context context = mWebViewContainer.getContext();
            switch (scheme) {
                // "tel:" URIs open the dialer with ACTION_DIAL instead of placing a call. Every
                // other scheme keeps ACTION_VIEW.
                case "tel":
                    itemIntent = new Intent(Intent.ACTION_DIAL, uri);
                    break;
            }
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            final Intent finalIntent = itemIntent;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!mWebViewContainer.onInterceptJSInvoke(METHOD_OPEN, new JSONObject())) {
                        // Failures such as an ActivityNotFoundException are printed and swallowed,
                        // and the script is not told.
                        try {
                            context.startActivity(finalIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mHandler.post(runnable);
        }
        return succeeded;
    }

    @JavascriptInterface
    public final void shareUrl(final String url, final String thumbUrl, final String title,
                               final String des, final String platforms) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!mWebViewContainer.onInterceptJSInvoke(METHOD_SHARE_URL, new JSONObject())) {
                    Context context = mWebViewContainer.getContext();
                    if (context instanceof Activity) {
                        // Shows the share fragment at most once. If a fragment under this tag is
                        // already added, the call ends here. If one is found but not added, it is
                        // shown again with its earlier arguments rather than the new ones.
                        FragmentManager supportFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                        String tag = CommonShareFragment.class.getSimpleName();
                        CommonShareFragment commonShareFragment = (CommonShareFragment) supportFragmentManager.findFragmentByTag(tag);
                        if (commonShareFragment == null) {
                            commonShareFragment = CommonShareFragment.newInstance(url, thumbUrl, title, des, platforms);
                        } else if (commonShareFragment.isAdded()) {
                            return;
                        }
                        commonShareFragment.show(supportFragmentManager, tag);
                        // With a single platform, meaning no comma in platforms, the fragment is
                        // dismissed right after being shown.
                        if (!platforms.contains(",")) {
                            commonShareFragment.dismiss();
                        }
                    }
                }
            }
        };

        mHandler.post(runnable);
    }

    @JavascriptInterface
    public final void pay(final String platformValue, final String orderId, final String price, String data) {
        // The processor is built at once on the calling thread, before posting. The platform
        // string then picks the payment type, and unknown values fall through to balance.
        final PayProcessor payPresenter = new PayProcessor((Activity) mWebViewContainer.getContext(), orderId);
        PayType payType;
        switch (platformValue) {
            case PLATFORM_ALI:
                payType = PayType.Ali;
                break;
            case PLATFORM_WE_CHAT:
                payType = PayType.Wechat;
                break;
            case PLATFORM_BALANCE:
            default:
                payType = PayType.Balance;
                break;
        }

        // Final copy so the posted Runnable can capture the chosen type.
        final PayType finalPayType = payType;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JSONObject postData = new JSONObject();
                // The interceptor receives an empty object, not the order details.
                if (!mWebViewContainer.onInterceptJSInvoke(METHOD_PAY, postData)) {
                    if (mWebViewContainer != null) {
                        // Cancelling the dialog cancels the processor's pending payments.
                        // onPaySuccess and onPayError hide the dialog.
                        mWebViewContainer.showDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                payPresenter.cancelPayments();
                            }
                        });
                    }

                    if (finalPayType == PayType.Balance) {
                        // price must be a decimal string, for example "9.90", which becomes 9.9.
                        // The result comes back to this bridge through PayCallback.
                        payPresenter.checkBalance(Double.parseDouble(price), WebViewJSInterface.this);

                    } else {
                        payPresenter.pay(finalPayType, WebViewJSInterface.this);
                    }
                }
            }
        };
        mHandler.post(runnable);
    }

    @Override
    public void onPaySuccess() {
        // Hides the dialog and posts an ActiveHolder and a ProjectEntry event on the app bus. It
        // then queues a pay_result message with code 0 for the page.
        if (mWebViewContainer != null) {
            mWebViewContainer.hideDialog();
        }

        EventBus.getInstance().post(new ActiveHolder(true));
        EventBus.getInstance().post(new ProjectEntry(null,-1,"all"));
        // Goes through the post-load queue, and the empty callback ignores whether the page
        // consumed the message.
        sendJsMessage("pay_result", 0, "支付成功", null, new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {

            }
        });
    }

    @Override
    public void onPayError(String payCode) {
        if (mWebViewContainer != null) {
            mWebViewContainer.hideDialog();
        }

        // Failures use code 1 and carry the pay code as the message text.
        sendJsMessage("pay_result", 1, payCode, null, new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {

            }
        });
    }

    @JavascriptInterface
    public final void invoke(String method, String data) {
        // A null or empty method does nothing. Otherwise data must be a JSON object string, and
        // the keys each method requires are read with getString. Unparsable data or a missing
        // required key raises JSONException, which is logged and reported so that nothing runs.
        // Names not listed below are handed to onInterceptJSInvoke with the parsed object.
        if (!TextUtils.isEmpty(method)) {
            try {
                JSONObject params = new JSONObject(data);

                switch (method) {
                    case METHOD_OPEN:
                        // This case reads the key "uri", while openUrl reads "url".
                        open(params.getString("uri"));
                        break;
                    case METHOD_OPEN_URL:
                        // optString with a null fallback passes null for an absent target or
                        // title.
                        openUrl(params.getString("url"), params.optString("target", null), params.optString("title", null));
                        break;
                    case METHOD_CLOSE:
                        close();
                        break;
                    case METHOD_SHARE_URL:
                        // The JSON keys "description" and "platform" feed the des and platforms
                        // parameters.
                        shareUrl(params.getString("url"), params.getString("thumbUrl"), params.getString("title"),
                                params.getString("description"), params.getString("platform"));
                        break;
                    case METHOD_PAY:
                        pay(params.getString("platform"), params.getString("orderId"), params.getString("price"), params.getString("data"));
                        break;
                    default:
                        if (mWebViewContainer.onInterceptJSInvoke(method, params)){

                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reports a generic Throwable rather than e, so the crash report does not include
                // the parse message.
                CrashReport.postCatchedException(new Throwable("invoke function error in WebViewJsInterface"));
            }
        }
    }

    /**
     * 添加发送消息逻辑.
     */
    static class SendMessageTask implements Runnable {
        final String name;
        final ValueCallback<Boolean> valueCallback;
        final JSONObject jsonObject;
        /**
         * Captured when the task is built, so delivery goes to the web view that the container
         * returned at queue time.
         */
        final WebView mWebView;

        public SendMessageTask(String name, ValueCallback<Boolean> valueCallback, JSONObject jsonObject, WebView mWebView) {
            this.name = name;
            this.valueCallback = valueCallback;
            this.jsonObject = jsonObject;
            this.mWebView = mWebView;
        }

        @Override
        public void run() {
            sendMessageImpl(name, jsonObject, valueCallback, mWebView);
        }
    }

    public void sendJsMessage(String name, int code, String message, JSONObject data, ValueCallback<Boolean> valueCallback) {
        // Builds {"code":..,"message":..,"data":..} and queues it. org.json's put drops a null
        // entry, so code 1, message "x" and data null give {"code":1,"message":"x"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            jsonObject.put("data", data);

            sendJsMessage(name, valueCallback, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * js message
     */
    private void sendJsMessage(String name, ValueCallback<Boolean> valueCallback, JSONObject jsonObject) {
        SendMessageTask task = new SendMessageTask(name, valueCallback, jsonObject, mWebViewContainer.getWebView());
        // Only queues the task. When it runs is up to the container.
        mWebViewContainer.addPageLoadFinishTask(task);
    }

    private static void sendMessageImpl(String name, JSONObject jsonObject, final ValueCallback<Boolean> valueCallback, WebView mWebView) {
        if (mWebView != null) {
            // Guards the call with window._onNativeMessage&&, so it does nothing when the page has
            // not defined the handler. Name pay_result with {"code":0} yields
            // window._onNativeMessage('pay_result',{"code":0}). The name sits unescaped inside
            // single quotes, so it must not contain one. With a null web view nothing runs and the
            // callback is never called.
            String jsCode = String.format("window._onNativeMessage&&window._onNativeMessage('%s',%s)", name, jsonObject == null ? "null" : jsonObject.toString());
            mWebView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // Boolean.parseBoolean is true only for "true", ignoring case, so "undefined"
                    // and any other reply count as not consumed.
                    boolean consumed = false;
                    if (!"undefined".equals(s)) {
                        consumed = Boolean.parseBoolean(s);
                    }

                    // valueCallback must be non-null, because it is invoked unconditionally.
                    valueCallback.onReceiveValue(consumed);
                }
            });
        }
    }

    public void sendJsMessage(String name, ValueCallback<Boolean> valueCallback) {
        // No payload is sent, so the page receives null as the second argument.
        sendJsMessage(name, valueCallback, null);
    }

    public void sendJsMessageImmediate(String name, ValueCallback<Boolean> valueCallback) {
        // The immediate variants evaluate at once instead of waiting for the container's post-load
        // tasks.
        sendMessageImpl(name, null, valueCallback, mWebViewContainer.getWebView());
    }

    public void sendJsMessageImmediate(String name, int code, String message, JSONObject data, ValueCallback<Boolean> valueCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            jsonObject.put("data", data);

            sendMessageImpl(name, jsonObject, valueCallback, mWebViewContainer.getWebView());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 外观生命周期的变化.
     */
    public void onPause() {
        // Pauses the web view first, then lets the page react through window._onPause if it
        // defines one. The script's result is discarded.
        WebView webView = mWebViewContainer.getWebView();
        if (webView != null) {
            webView.onPause();

            webView.evaluateJavascript("window._onPause&&window._onPause()", null);
        }
    }

    public void onResume() {
        // Resumes the web view before notifying the page through window._onResume, when defined.
        WebView webView = mWebViewContainer.getWebView();
        if (webView != null) {
            webView.onResume();

            webView.evaluateJavascript("window._onResume&&window._onResume()", null);
        }
    }

    protected void performOpenUrl(JSONObject data) {
        // Runs on the handler thread, and the interceptor sees the full params. An absent url
        // becomes "", and an absent target becomes "_blank". Being protected, it can be overridden
        // to change the default navigation.
        if (!mWebViewContainer.onInterceptJSInvoke(METHOD_OPEN_URL, data)) {
            String url = data.optString("url");
            String target = data.optString("target", "_blank");
            String title = data.optString("title");
            mWebViewContainer.loadUrl(url, target, title);
        }
    }

    public static WebViewJSInterface setup(android.webkit.WebView webView, WebViewContainer container) {
        // Registers the bridge as androidApi on a platform WebView. The overload below does the
        // same for the Tencent WebView. Both construct the Handler, so they need a looper thread.
        WebViewJSInterface jsInterface = new WebViewJSInterface(container);
        webView.addJavascriptInterface(jsInterface, "androidApi");

        return jsInterface;
    }

    public static WebViewJSInterface setup(WebView webView, WebViewContainer container) {
        WebViewJSInterface jsInterface = new WebViewJSInterface(container);
        webView.addJavascriptInterface(jsInterface, "androidApi");

        return jsInterface;
    }

    private static WebViewJSInterface sInstance;

}
