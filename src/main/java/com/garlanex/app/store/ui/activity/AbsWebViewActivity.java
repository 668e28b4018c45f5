/*
 * Hosts a WebView inside an abstract activity. onContentChanged finds the view by the id a
 * subclass supplies, attaches the JS bridge, a WebViewClient and a WebChromeClient, and sends each
 * intercepted navigation through openUrl. openUrl hands non-http(s) URLs to the system as
 * ACTION_VIEW intents and loads http(s) ones in place with extra headers, adding session
 * credentials only for the app's own hosts. loadState follows the page lifecycle: tasks from
 * addPageLoadFinishTask wait for onPageFinished, onPause stops a load in progress, and onResume
 * reloads it. Lifecycle callbacks also call the page's JS hooks and pause or resume its audio, and
 * back presses go to the page first.
 */
package com.garlanex.app.store.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.permission.manager.PermissionManager;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.common.webview.WebViewContainer;
import com.garlanex.app.common.webview.WebViewJSInterface;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.system.KeyboardUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public abstract class AbsWebViewActivity extends MakaCommonActivity implements WebViewContainer {
    /**
     * For this target, loadUrl opens a separate CommonWebViewActivity instead of loading in this
     * view.
     */
    public static final String TARGET_BLANK = "_blank";
    protected WebView webView;
    protected WebViewJSInterface jsInterface;
    /**
     * True until the first page finishes, and set back to true by an error. While it is true,
     * onPageStarted hides the view, so only first loads and loads after an error start hidden.
     */
    private boolean pageLoading = true;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_STOPPED = 4;
    /**
     * Holds one of the STATE_ values and starts at STATE_IDLE. It decides whether
     * addPageLoadFinishTask runs a task at once, whether onPause stops loading, and whether
     * onResume reloads.
     */
    private int loadState;
    private LoadingDialog loadingDialog;

    /**
     * onPause and onResume evaluate these scripts so the page's own hook functions can react to
     * the activity lifecycle.
     */
    private static final String JS_ON_PAUSE = "_host_onPause&&_host_onPause();";
    private static final String JS_ON_RESUME = "_host_onResume&&_host_onResume();";

    @Override
    public void close() {
        finish();
    }

    /**
     * TARGET_BLANK.equals(target) is false for a null target, so null or any other target loads in
     * this WebView.
     */
    @Override
    public void loadUrl(String url, String target, String code) {
        if (TARGET_BLANK.equals(target)) {
            CommonWebViewActivity.start(this, url, code);
        } else {
            openUrl(url);
        }
    }

    /**
     * Returns false for every call. A subclass overrides this to claim specific JS methods.
     */
    @Override
    public boolean onInterceptJSInvoke(String methodName, JSONObject paramsJSON) {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Runs after setContentView, so findViewById can reach the layout's WebView. When getWebViewId
     * returns 0, nothing is set up and webView stays null, which is why later methods check
     * webView for null.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final int webViewId = getWebViewId();
        if (webViewId == 0) {
            return;
        }

        webView = (WebView) findViewById(webViewId);
        jsInterface = WebViewJSInterface.setup(webView, this);

        // Remote content debugging is turned on only when the app is built debuggable. The
        // API-level check guards the static call.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (shouldHideWebViewOnLoad()) {
            webView.setVisibility(View.INVISIBLE);
        }

        //-- 设置WebViewClient
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The view is hidden only while pageLoading is true, so navigations after a
                // successful load stay visible.
                loadState = STATE_LOADING;
                if (pageLoading && shouldHideWebViewOnLoad()) {
                    webView.setVisibility(View.INVISIBLE);
                }
                AbsWebViewActivity.this.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overridable onPageFinished below drains the queued tasks, so a subclass
                // override must call super to keep them running.
                loadState = STATE_LOADED;
                pageLoading = false;
                webView.setVisibility(View.VISIBLE);
                AbsWebViewActivity.this.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebViewClient.WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The view is shown so error content is visible, and pageLoading is reset so the
                // next load hides it again. loadState changes only after onLoadError, so that hook
                // still sees STATE_LOADING.
                pageLoading = true;
                webView.setVisibility(View.VISIBLE);
                onLoadError(request);
                loadState = STATE_ERROR;
            }
        };

        webView.setWebViewClient(webViewClient);

        // 设置WebSettings
        WebSettings settings = webView.getSettings();
        settings.setAllowContentAccess(true);
        settings.setJavaScriptEnabled(true);
        // 让webview在window中全屏显示
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setCacheMode(-1);

        // If one of these file-access setters throws, the exception is printed and setup
        // continues.
        try {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowFileAccess(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置UserAgent标识
        final String ua = settings.getUserAgentString();
        settings.setUserAgentString(ua + " MAKA_Android/" + KeyboardUtil.getVersionName(this));

        // 设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                onProgress(view.getUrl(), newProgress);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
                return super.onJsConfirm(webView, url, message, result);
            }

            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                cmsg.messageLevel();
                String log = cmsg.sourceId() + "@" + cmsg.lineNumber() + ": " + cmsg.message();
                return true;
            }

            public void onReceivedTitle(WebView view, String title) {
                onTitleReceived(title);
            }
        });
    }

    /**
     * A subclass returns the WebView's layout id. Returning 0 skips all web setup in
     * onContentChanged.
     */
    protected abstract int getWebViewId();

    @Override
    public void setToolbar(String title, String leftTitle, String rightType, String rightTitle, String rightDetail) {

    }

    /**
     * A Vector's add and clear are synchronized. Tasks wait here until the next onPageFinished.
     */
    private final List<Runnable> pageLoadTasks = new Vector<>();

    @Override
    public void addPageLoadFinishTask(Runnable task) {
        // Runs the task only in STATE_LOADED. In IDLE, LOADING, ERROR or STOPPED it waits; after
        // onPause stops a load, for example, the task runs once onResume's reload finishes.
        if (loadState == STATE_LOADED) {
            task.run();
        } else {
            pageLoadTasks.add(task);
        }
    }

    protected void onResetPage() {

    }

    protected void onPageStarted(String url) {
    }

    protected void onLoadError(WebResourceRequest request) {
    }

    protected void onPageFinished(String url) {
        // Tasks run in the order they were added, and the list is then cleared, so each task runs
        // once.
        if (pageLoadTasks.size() > 0) {
            for (Runnable task : pageLoadTasks) {
                task.run();
            }
            pageLoadTasks.clear();
        }
    }

    protected void onProgress(String url, int progress) {
    }

    protected void onTitleReceived(String title) {
    }

    protected void openUrl(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (!url.matches("^http[s]?://.+")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception ex) {
            }
            return;
        }
        if (webView != null) {
            // Setting LOADING before the request lets an onPause that comes right after stop and
            // later reload it.
            loadState = STATE_LOADING;
            // uid and token go only to the app's own server, never to another site a page links to.
            final boolean ownServer = isOwnServer(url);
            // For the app's own hosts, the URL also gets uid and token query parameters from
            // onPurchaseError.
            final String loadingUrl = ownServer ? onPurchaseError(url) : url;
            final Map<String, String> aExtraHeaders = new HashMap<String, String>();
            aExtraHeaders.put("bundleid", getPackageName());
            aExtraHeaders.put("package", getPackageName());
            aExtraHeaders.put("device", "android");
            aExtraHeaders.put("version", KeyboardUtil.getVersion(this));
            if (ownServer && UserSession.isLoggedIn()) {
                aExtraHeaders.put("uid", UserSession.getInstance().getUid());
                aExtraHeaders.put("token", UserSession.getInstance().getToken());
            }
            webView.loadUrl(loadingUrl, aExtraHeaders);
        }
    }

    /**
     * Compares the host exactly with the hosts of ApiUrls.baseUrl and viewerUrl, so a subdomain of
     * either does not match. A URL with no host gives false.
     */
    private static boolean isOwnServer(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(ApiUrls.baseUrl).getHost())
                || host.equals(Uri.parse(ApiUrls.viewerUrl).getHost()));
    }

    private String onPurchaseError(String url) {
        if (!TextUtils.isEmpty(url) && (!url.contains("uid") || !url.contains("token"))) {
            int index = url.indexOf("?");
            StringBuilder builder = new StringBuilder(url);
            if (UserSession.isLoggedIn() && UserSession.getInstance() != null) {
                if (index > 0) {
                    builder.append("&");
                    builder.append("uid=");
                } else {
                    builder.append("?");
                    builder.append("uid=");
                }
                builder.append(UserSession.getInstance().getUid()).append("&token=").append(UserSession.getInstance().getToken());
            }
            url = builder.toString();
        }
        return url;
    }

    /**
     * Default true hides the view during loading. A subclass returns false to keep it visible.
     */
    protected boolean shouldHideWebViewOnLoad() {
        return true;
    }

    protected void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Notifies the JS bridge and the page hook, pauses audio, then stops a load in
            // progress and marks it STOPPED so onResume can reload it. The script's result is
            // ignored.
            jsInterface.onPause();
            webView.evaluateJavascript(JS_ON_PAUSE, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String r) {
                }
            });
            pauseAudio();
            if (loadState == STATE_LOADING) {
                webView.stopLoading();
                loadState = STATE_STOPPED;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            jsInterface.onResume();
            webView.evaluateJavascript(JS_ON_RESUME, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String r) {
                }
            });
            // Only a load cut short by onPause is reloaded. A finished or failed page is left as
            // it is.
            if (loadState == STATE_STOPPED) {
                webView.reload();
            }
        }
        // Called even when webView is null, because resumeAudio always releases the audio focus
        // taken in pauseAudio.
        resumeAudio();
    }

    @Override
    protected void onDestroy() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        pageLoadTasks.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
        // Passes the permission results on to the PermissionManager singleton.
        PermissionManager.getInstance().notifyPermissionsResult(strings, ints);
    }


    /**
     * Ignores focus changes. It serves as the key for requesting and abandoning focus.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {

        }
    };

    /**
     * 停止音乐
     **/
    public void pauseAudio() {
        Log.i("MakaCommonActivity", "-----stop");
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int i = 0;
        // 请求音频焦点，最多尝试10次
        while (mAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != 1 && ++i < 10) {
        }
        if (webView != null) {
            // The value comes back later as a string. parseBoolean gives true only for "true", so
            // "false", "null" or an undefined result leave audioPaused false and pause the page's
            // players.
            webView.evaluateJavascript("window.mkaudio.paused", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    audioPaused = Boolean.parseBoolean(value);
                    if (!audioPaused) {
                        pauseWebAudio();
                    }
                }
            });
        }
    }

    private void pauseWebAudio() {
        if (webView != null) {
            // Each player is paused only if it exists on window.
            webView.evaluateJavascript("window.mkaudio&&window.mkaudio.pause();window.bgmedia&&window.bgmedia.pause()", null);
        }
    }

    /**
     * 恢复音乐
     **/
    public void resumeAudio() {
        Log.i("MakaCommonActivity", "----start");
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        if (webView != null) {
            // Plays again only when audio was not already paused at the last pauseAudio. Because
            // audioPaused starts false, a resume before any pause also calls play.
            if (!audioPaused) {
                playWebAudio();
            }
        }
    }

    /**
     * Records whether page audio was already paused when pauseAudio last checked, so resumeAudio
     * won't start audio that was not playing.
     */
    private boolean audioPaused;

    private void playWebAudio() {
        webView.evaluateJavascript("window.mkaudio&&window.mkaudio.play();window.bgmedia&&window.bgmedia.play()", null);
    }

    @Override
    public void onBackPressed() {
        // The page gets the back press first. Only when it reports false does the activity go back
        // in WebView history, or close if there is none.
        jsInterface.sendJsMessageImmediate("back_pressed", new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean result) {
                if (!result) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        AbsWebViewActivity.super.onBackPressed();
                    }
                }
            }
        });
    }

    @Override
    public void showDialog(DialogInterface.OnCancelListener listener) {
        // The dialog is built once with the first listener. Later calls reuse it, and their
        // listener argument is ignored.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(listener);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
