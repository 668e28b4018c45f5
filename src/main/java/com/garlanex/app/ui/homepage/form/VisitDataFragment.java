/*
 * Fetches a visit page URL for a project and shows it in the Tencent SDK WebView. The project id
 * comes from newInstance(), and onSaveInstanceState()/onCreate() keep it across recreation.
 * onCreateView() inflates the layout once and then reuses it. initView() sets up the WebView:
 * JavaScript is on, downloads go to a VIEW intent, and each link gets a HEAD check before it
 * loads. initData() posts a signed request, loads the returned URL and, when the host is
 * ProjectDataActivity, hands it the result for sharing.
 */
package com.garlanex.app.ui.homepage.form;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.model.homepage.VisitModel;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.HeadCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Type;
import java.util.HashMap;

public class VisitDataFragment extends BaseFragment {
    /**
     * Bound to the looper of the thread that creates the fragment; HEAD-check callbacks post their
     * view work through it.
     */
    private Handler mHandler = new Handler();

    private WebView mWebView;
    private ProgressBar mProgress;
    /**
     * Set through a setter rather than fragment arguments, so it is saved and restored by hand
     * below.
     */
    private String mProjectId;
    private View mView;
    private static final String KEY_PROJECT_ID = "project_id";

    public void setmProjectId(String mProjectId) {
        this.mProjectId = mProjectId;
    }

    public static VisitDataFragment newInstance(String projectId) {
        VisitDataFragment fragment = new VisitDataFragment();
        fragment.setmProjectId(projectId);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its WebView are built once; later calls detach the kept view from its old
        // parent so it can be added again, and initView()/initData() are not run again, so the
        // page is not fetched again.
        if(mView == null) {
            mView = View.inflate(getActivity(), R.layout.activity_webview, null);
            initView();
            initData();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PROJECT_ID, mProjectId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the id that onSaveInstanceState() wrote, because the setter-assigned field is
        // not kept when the fragment is recreated.
        if(savedInstanceState != null) {
            mProjectId = savedInstanceState.getString(KEY_PROJECT_ID);
        }
    }

    private void initView(){
        mWebView = (WebView) mView.findViewById(R.id.webview);
        mProgress = (ProgressBar)mView.findViewById(R.id.my_progress);

        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        mWebView.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Files are not downloaded in the WebView; the URL is handed to the system with
        // ACTION_VIEW.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            // Each navigation is intercepted and true is returned, so the WebView never follows
            // the link itself. A HEAD request decides: on success the progress bar shows and the
            // URL is loaded, otherwise a toast says the link cannot be reached. Both branches post
            // through mHandler so the view work leaves the callback's thread.
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.i("TAG"," should url = " + url);
                OkHttpUtil.getInstance().checkHeadRequest(url, new HeadCallback() {
                    @Override
                    public void getHeadSuccess(final boolean isSuccess) {
                        if(isSuccess){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgress.setVisibility(View.VISIBLE);
                                    mWebView.loadUrl(url);
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToastOnMainThread("链接地址无法访问！");
                                }
                            });
                        }
                    }
                });
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the bar shown when a checked link started loading.
                mProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Feeds the 0–100 load progress into the bar.
                mProgress.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

    }
    private void initData(){
        // The TypeToken keeps the generic type so the response parses into
        // BaseDataModel<VisitModel>.
        Type type = new TypeToken<BaseDataModel<VisitModel>>(){}.getType();
        ((MakaCommonActivity)getActivity()).showProgressDialog();
        // Posts an empty parameter map to the snapshot URL with the project id appended.
        OkHttpUtil.getInstance().postSignedJson(type, ApiUrls.datastorySnapshotUrl + mProjectId, new HashMap(), new DataCallback<VisitModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<VisitModel> model) {
                // The fragment may have been detached before the response arrived; it returns then
                // without touching the activity.
                if(getActivity() == null) {
                    return;
                }
                ((MakaCommonActivity)getActivity()).closeProgressDialog();
                // A missing response, data object or URL all lead to the same error toast.
                if(model == null || model.getData() == null || model.getData().getmVisitUrl() == null) {
                    ToastUtil.showToast(R.string.maka_visit_error_tip);
                } else {
                    VisitModel visitModel = model.getData();
                    // androidapp=true is joined with "&", so it is added as one more query
                    // parameter.
                    mWebView.loadUrl(visitModel.getmVisitUrl()+"&androidapp=true");
                    // Only a ProjectDataActivity host gets the share flag and the model; other
                    // hosts just show the page.
                    if(getActivity() instanceof ProjectDataActivity) {
                        ProjectDataActivity activity = (ProjectDataActivity) getActivity();
                        activity.mCanShare = true;
                        activity.mVisitModel = visitModel;
                    }
                }
            }
        });
    }
}
