/*
 * Shows the in-app tutorial page in a WebView, with a progress bar above it. On every view
 * creation onCreateView binds the two views, configures the WebView and loads the tutorial URL.
 * The WebView client keeps every link inside the same WebView and drives the progress bar from the
 * page start, progress, finish and error callbacks, and a JavaScript bridge is exposed to the
 * page. The bound fields are cleared in onDestroyView, and the WebView itself is destroyed in
 * onDestroy.
 */
package com.garlanex.app.postereditor.ui.fragment;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlanex.app.R;
import com.garlanex.app.common.webview.WebViewUrl;
import com.garlanex.app.store.jsinterface.VideoInterface;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.statusbar.StatusBarUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 教程页面
 */

public class TutorialFragment extends BaseFragment {
    private static final String TAG = "TutorialFragment";

    /**
     * Relative path that WebViewUrl.buildUrl turns into the full page address.
     */
    private static final String TUTORIAL_URL = "appfs/tutorial";

    /**
     * Set on each onCreateView and used in onDestroyView to clear both bound view fields.
     */
    Unbinder unbinder;

    /**
     * 当前 fragment 显示的视图
     */
    private View rootView;
    /**
     * 进度条
     */
    @BindView(R.id.pb_store_tutorial_progress)
    ProgressBar mProgressBar;

    /**
     * 承载页面的WebView
     */
    @BindView(R.id.wv_store_tutorial)
    WebView mWebView;

    public static TutorialFragment newInstance() {
        TutorialFragment fragment = new TutorialFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The kept root view is reused after the first call, but binding below still runs every
        // time, because onDestroyView clears the bound fields whenever the view is torn down.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_tutorial, null);
        } else {
            removeParent(rootView);
        }
        // 对当前的 fragent 进行绑定
        unbinder = ButterKnife.bind(this, rootView);

        // Configures and loads again on each view creation, so coming back to the page reloads the
        // tutorial.
        loadTutorial();

        return rootView;
    }

    /**
     * 加载页面
     */
    private void loadTutorial() {
        configureWebView();
        openUrl(WebViewUrl.buildUrl(TUTORIAL_URL));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity() can be null when the hint is set before the fragment is attached.
        if (isVisibleToUser && getActivity() != null) {
            StatusBarUtil.setLightMode(getActivity(), true);
        }
    }

    /**
     * 初始化 WebView
     */
    private void configureWebView() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//键盘弹出时让webview自己去调整大小，界面不需要设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//开启webview调试
            // Remote debugging is turned on only when the app's flags contain the FLAG_DEBUGGABLE
            // bit.
            WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception here is printed and sent to the crash reporter so it does not
                // escape the WebView callback.
                try {
                    super.onPageFinished(view, url);
                    mWebView.setVisibility(View.VISIBLE);

                    hideProgress(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(new RuntimeException(e.getMessage()));
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true stops the WebView
                // from handling the URL a second time.
                openUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //开始加载 开启进度条
                showProgress(url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebViewClient.WebResourceError error) {
                super.onReceivedError(webView, request, error);
                //显示错误提示页面
                if (mWebView != null) {
                    // mWebView may already be null if this callback arrives after the fields were
                    // unbound.
                    mWebView.setVisibility(View.VISIBLE);
                }

                hideProgressOnError(request);
            }
        };

        mWebView.setWebViewClient(webViewClient);

        //WebView初始化配置
        WebSettings settings = mWebView.getSettings();

        settings.setAllowContentAccess(true);//是否允许在WebView使用ContentProvider
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setPluginsEnabled(true);

        //设置缓存模式
        settings.setAppCacheEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//api 17
            //设置多媒体的过程中 是否需要 手势来触发   false  不需要手势来触发  直接自己可以播放
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //字号大小
        settings.setMinimumFontSize(1);
        settings.setMinimumLogicalFontSize(1);

        //设置可以访问文件 //本地文件api
        try {
            // File URLs may not read other files or reach other origins, while plain file access
            // stays on; the try keeps a throwing setter from stopping the rest of the setup.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowFileAccess(true);
            settings.setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //添加客户端支持，拼接 userAgent，使页面可以识别
        String ua = settings.getUserAgentString();
        // For example, version 2.1 turns a default agent "X" into "X Sample_Android/2.1".
        settings.setUserAgentString(ua + " Sample_Android/" + KeyboardUtil.getVersionName(getContext()));

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int process) {//更新进度
                // Progress runs from 0 to 100 and goes straight to the progress bar.
                updateProgress(webView.getUrl(), process);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
            }

        };
        mWebView.setWebChromeClient(webChromeClient);

        //设置和js关联
        VideoInterface videoInterface = new VideoInterface(getContext());
        // The page's scripts reach the bridge object under the global name androidApi.
        mWebView.addJavascriptInterface(videoInterface, "androidApi");
    }

    /**
     * 打开某个 url
     *
     * @param url
     */
    private void openUrl(String url) {
        // After onDestroyView clears the field, late calls load nothing.
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * 开始加载，显示进度条
     *
     * @param url
     */
    private void showProgress(String url) {
        // This helper and the other progress helpers check for null because WebView callbacks can
        // arrive after the views are unbound.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新进度条
     *
     * @param url
     * @param process
     */
    private void updateProgress(String url, int process) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(process);
        }
    }

    /**
     * 加载完成，隐藏进度条
     *
     * @param url
     */
    private void hideProgress(String url) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 加载出错，隐藏进度条
     *
     * @param request
     */
    private void hideProgressOnError(WebResourceRequest request) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets mProgressBar and mWebView to null, which the null checks in the helpers above
        // account for.
        unbinder.unbind();
    }

    /**
     * 释放 WebView
     */
    @Override
    public void onDestroy() {
        // By now the bound field has been cleared in onDestroyView, so the WebView is looked up
        // again from the kept root view.
        WebView webView = rootView != null ? (WebView) rootView.findViewById(R.id.wv_store_tutorial) : null;
        if (webView != null) {
            // Child views are removed before destroy() releases the WebView.
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
