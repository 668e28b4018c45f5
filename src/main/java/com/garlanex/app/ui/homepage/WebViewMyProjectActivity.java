/*
 * Shows a poster project's H5 page in a Tencent X5 WebView. It can show one of two things: a saved
 * project of the user, loaded from its viewer URL, or an unsaved template preview, whose page data
 * is injected into a local viewer page once that page finishes loading. Callers go through the
 * static open methods, which park the large JSON in static fields instead of the Intent; onCreate
 * reads those fields and then clears them. The share button checks login and member authorization,
 * may first create a project from the preview (checking purchase state for paid templates), and
 * then opens the share screen. Page background music is paused through JavaScript plus audio focus
 * in onPause and resumed in onResume.
 */
package com.garlanex.app.ui.homepage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garlanex.app.R;
import com.garlanex.app.homepage.TemplateStateLoader;
import com.garlanex.app.presenter.createproject.ProjectEditPresenter;
import com.garlanex.app.presenter.createproject.ProjectManager;
import com.garlanex.app.presenter.MyProjectPresenter;
import com.garlanex.app.presenter.SharedPrefsMyProjectCache;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.model.homepage.store.TemplateState;
import com.garlanex.app.postereditor.mission.MyProjectDataMission;
import com.garlanex.app.store.data.MemberAuthMission;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.store.ui.activity.PosterShareActivity;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.store.StoreDetailActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.HeadCallback;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.view.ShareDialog;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the ProjectManager listener (onCreateSuccess and the other project callbacks) and
 * as the MemberAuthMission callback, so project creation and authorization results both arrive
 * back here and end in toShare.
 */
public class WebViewMyProjectActivity extends MakaCommonActivity implements ProjectManager.OnProjectChangeListener, MemberAuthMission.AuthCallback {
    /**
     * What codes handled by mHandler: success finishes this screen and opens the editor for
     * mMyProject, failure shows a toast, and both close the progress dialog.
     */
    public static final int GET_PDATA_SUCCESS = 6;
    public static final int GET_PDATA_FAIL = 7;
    /**
     * Value of mType for showing a saved project; TYPE_PREVIEW (3) is for template preview data.
     * Any other value, including the default 0 when the key is absent, matches neither branch
     * anywhere.
     */
    public static final int TYPE_MY_PROJECT = 2;
    private static final String TAG = "ViewMyProjectActivity";
    // 需要保存的状态
    private static final String KEY_MY_PROJECT = "my_project";
    private static final String KEY_TYPE = "type";
    public static final int TYPE_PREVIEW = 3;
    public static final String KEY_ENABLE_EDIT = "enable_edit";
    /**
     * Static, so it is shared by every instance and survives this activity. It is set by a
     * "buy_success" intent and by successful project creation or update, and cleared when the
     * template turns out not to be purchased.
     */
    public static boolean buySuccess;
    private static final String KEY_TEMPLATE = "template";
    private static final String KEY_TEMPLATE_ID = "template_id";
    private static final String KEY_FIRST_IMAGE = "first_image";
    private static final String KEY_SHOW_USE = "show_use";
    private TemplateModel mTemplateModel;
    /**
     * Holds the preview JSON across a save/restore cycle instead of the Bundle. It lives only in
     * memory, so it is available on restore only while the process is still alive.
     */
    private static String PREVIEW_DATA;
    private String mTemplateId;
    private String mFirstImage;

    private static Gson GSON = new Gson();
    private WebView mWebView;
    /**
     * 我的作品或者预览
     */
    private int mType;
    private ProgressBar mProgress;
    private ViewGroup mUse;
    private MyProjectModel mMyProject;
    private String mPreviewData;
    /**
     * Hand-off slots filled by the open methods and read once by onCreate, which then sets both to
     * null. As a result, each open call feeds exactly one following onCreate.
     */
    private static String transData = "";
    private static String transTemplateData = "";
    /**
     * Filled in onPause with the current project's JSON when a purchase succeeded during preview,
     * so other code can pick up the created project after this screen.
     */
    public static String transMyProject;
    private ProjectManager mProjectManager;
    private FrameLayout mFrameLayout;
    private ShareDialog mSharePop;
    private ImageView mNewGuideView;
    private NetworkImageLoader mImageLoader;
    private MyProjectPresenter mMyProjectPresenter;
    /**
     * Whether the bottom "use/edit" bar is shown for a saved project. It also gates the height
     * check in the pre-draw listener.
     */
    private boolean mMyProjectShowUse;
    /**
     * Login state captured at creation. onResume compares it with the live session to detect a
     * login that happened while this screen was in the background.
     */
    private boolean mIsLogin;
    private boolean mEnableEdit = true;
    private MyProjectDataMission mMyProjectDataMission;
    private MemberAuthMission mAuthMission;
    /**
     * Result of the last "window.mkaudio.paused" query in stopAuto. startAuto resumes music only
     * if it was playing at that time.
     */
    private boolean mMusicPaused;

    AudioManager audioManager;//音频管理器
    /**
     * The listener does nothing on focus changes. It serves as the handle for requestAudioFocus
     * and abandonAudioFocus, which must receive the same instance so the system pairs the request
     * with its release.
     */
    AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * With enableMaka "1", a logged-in user without a project gets a project created straight
     * away, skipping the template purchase check. Otherwise the existing project is marked
     * editable before sharing. Without enableMaka, createProject runs the price and purchase check
     * first. Either creation path ends in onCreateSuccess, which calls toShare.
     */
    @Override
    public void loadAuthSuccess(AuthModel authModel) {
        if ("1".equals(authModel.getEnableMaka())) {
            if (UserSession.isLoggedIn() && mMyProject == null) {
                mProjectManager.createProject(mPreviewData, ProjectManager.buildTemplateParams(mTemplateId, mTemplateModel, mFirstImage));
            } else {
                mMyProject.setEnable_edit(1);
                toShare();
            }
        } else {
            if (UserSession.isLoggedIn() && mMyProject == null) {
                createProject();
            } else {
                toShare();
            }
        }
    }

    @Override
    public void loadAuthFailed() {
        ToastUtil.makeToast(getResources().getString(R.string.maka_exception_network));
    }

    /**
     * Opens the share screen for mMyProject with no preselected position (-1). It first closes the
     * dialog opened by onRightButtonClick, and afterwards pauses the page music so it does not
     * keep playing behind the share screen.
     */
    private void toShare() {
        closeProgressDialog();
        PosterShareActivity.startWithPosition(WebViewMyProjectActivity.this, mMyProject, false, -1);
        stopAuto();
        ProjectEditPresenter.clearExceptionCache();
    }

    /**
     * Created on the main thread, so both messages and the Runnables posted from network callbacks
     * in shouldOverrideUrlLoading run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PDATA_SUCCESS:
                    finish();
                    EditProjectActivity.open(WebViewMyProjectActivity.this, mMyProject);
                    break;
                case GET_PDATA_FAIL:
                    ToastUtil.showToast(R.string.maka_get_pdata_fail);
                    break;
            }
            closeProgressDialog();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TYPE, mType);
        // A saved project is written into the Bundle as JSON. Preview data goes into the static
        // PREVIEW_DATA instead, because the Bundle does not carry it.
        switch (mType) {
            case TYPE_MY_PROJECT:
                outState.putString(KEY_MY_PROJECT, GSON.toJson(mMyProject, MyProjectModel.class));
                break;
            case TYPE_PREVIEW:
                PREVIEW_DATA = mPreviewData;
                if (mTemplateId != null) {
                    outState.putString(KEY_TEMPLATE_ID, mTemplateId);
                    // Template ids starting with "@" are saved without the model or first image.
                    // onCreate then restores a null model, and that template type is also treated
                    // as free in createProject.
                    if (!mTemplateId.startsWith("@")) {
                        outState.putString(KEY_TEMPLATE, new Gson().toJson(mTemplateModel, TemplateModel.class));
                        outState.putString(KEY_FIRST_IMAGE, mFirstImage);
                    }
                }
                break;
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        mIsLogin = UserSession.isLoggedIn();
        // A fresh start reads from the Intent extras, while a recreation reads from the saved
        // Bundle. The static hand-off fields are overridden from the Bundle or PREVIEW_DATA only
        // in the recreation case.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mType = bundle.getInt(KEY_TYPE, 0);
        switch (mType) {
            case TYPE_MY_PROJECT:
                if (savedInstanceState != null) {
                    transData = bundle.getString(KEY_MY_PROJECT);
                }
                // In the normal launch path transData was filled by open. If it is missing or does
                // not parse, mMyProject is null and the screen finishes right after the base-class
                // setup.
                mMyProject = SharedPrefsMyProjectCache.fromJson(transData);
                mMyProjectShowUse = bundle.getBoolean(KEY_SHOW_USE, false);
                break;
            case TYPE_PREVIEW:
                if (savedInstanceState != null) {
                    transData = PREVIEW_DATA;
                    transTemplateData = bundle.getString(KEY_TEMPLATE);
                }
                mPreviewData = transData;
                mTemplateId = bundle.getString(KEY_TEMPLATE_ID);
                // For a restore without KEY_TEMPLATE, transTemplateData is null and Gson returns a
                // null model. The title then falls back to the generic preview string, and
                // createProject treats the template as not free unless its id starts with "@".
                mTemplateModel = new Gson().fromJson(transTemplateData, TemplateModel.class);
                mFirstImage = bundle.getString(KEY_FIRST_IMAGE);
                break;
        }
        transData = null;
        transTemplateData = null;
        mProjectManager = new ProjectManager(this);
        // -1 means the caller passed no flag, which keeps mEnableEdit at true. For example, an
        // Intent carrying 0 turns editing off and an Intent carrying 1 keeps it on.
        int enableEdit = getIntent().getIntExtra(KEY_ENABLE_EDIT, -1);
        if (enableEdit != -1) {
            mEnableEdit = enableEdit == 1;
        }
        // Everything the screen needs (mType, models, mProjectManager, mEnableEdit) is set before
        // this base-class call. mBarView is used only after it returns.
        super.onCreate(savedInstanceState, R.layout.activity_webview, R.string.maka_yulan);
        switch (mType) {
            case TYPE_MY_PROJECT:
                if (mMyProject == null) {
                    finish();
                    return;
                } else {

                    mBarView.getTitle().setText(mMyProject.getName());
                }
                mMyProjectPresenter = new MyProjectPresenter(this);
                mBarView.getRightImageButton().setVisibility(View.VISIBLE);
                mBarView.getRightImageButton().setImageResource(R.drawable.maka_navbar_share);
                break;
            case TYPE_PREVIEW:
                mBarView.getRightImageButton().setVisibility(View.VISIBLE);
                mBarView.getRightImageButton().setImageResource(R.drawable.maka_navbar_share);
                if (mTemplateModel != null) {
                    mBarView.getTitle().setText(mTemplateModel.getTitle());
                } else {
                    mBarView.getTitle().setText(R.string.maka_yulan);
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Activity results are forwarded to the share dialog when it exists, so whatever that
        // dialog launched can deliver its result back to it.
        if (mSharePop != null) {
            mSharePop.startActivityForResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Reached when this screen is brought back to the front. A "buy_success" origin marks the
     * purchase as done, and an image returned by CutImageActivity is passed on to the share dialog
     * as the share image.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String from = intent.getStringExtra("from");
        if (intent.getStringExtra("from") != null) {
            switch (from) {
                case "buy_success":
                    buySuccess = true;
                    break;
            }
        }
        ToCutModel mToCutModel = CutImageActivity.getData(intent);
        if (mToCutModel != null && mSharePop != null) {
            mSharePop.setShareImage(mToCutModel);
        }
    }


    @Override
    protected void initView() {
        super.initView();
        mWebView = (WebView) findViewById(R.id.webview);
        // The object is exposed to page scripts as "androidBridge". Its sendMessage method accepts
        // calls from JavaScript but does nothing with them.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
			public void sendMessage(final Object msg) {
            }
        }, "androidBridge");
        mProgress = (ProgressBar) findViewById(R.id.my_progress);
        mUse = (ViewGroup) findViewById(R.id.use);
        mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        mNewGuideView = (ImageView) findViewById(R.id.guideImageView);
        mImageLoader = new NetworkImageLoader();
        // Runs before every frame. The first pass records the WebView height; later passes hide
        // the bottom bar while the WebView is shorter than that and show it again once it is back.
        // For example, with an original height of 1600, a frame at 900 hides the bar and a frame
        // at 1600 shows it.
        mWebView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private boolean mIsInit;
            private int originHeight;

            @Override
            public boolean onPreDraw() {
                if (mMyProjectShowUse) {
                    if (!mIsInit) {
                        originHeight = mWebView.getHeight();
                        mIsInit = true;
                    } else {
                        int viewHeight = mWebView.getHeight();
                        if (viewHeight < originHeight) {
                            mUse.setVisibility(View.GONE);
                        } else {
                            mUse.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Returning true lets each frame draw normally; the listener only watches the
                // height.
                return true;
            }
        });
        if (mMyProject != null) {
            // For a new-guide project the share area in the bar is hidden. Otherwise the guide
            // overlay appears only while the first-launch flag is still pending.
            if (mMyProject.isNewGuide()) {
                mBarView.getRightView().setVisibility(View.GONE);
            } else {
                if (new AppStateManager(this).isFirstLaunchPending()) {
                    findViewById(R.id.guideImageView).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRightButtonClick(View v) {
        setShareUmengEvent();
        // Logged-out users are sent to login, and no project work happens now. After they log in,
        // onResume notices the change and calls createProject.
        if (!UserSession.isLoggedIn()) {
            LoginActivity.open(this, 2);
        } else {
            showProgressDialog();
            // The auth mission is created once and reused. Each click reloads authorization, which
            // answers in loadAuthSuccess or loadAuthFailed.
            if (mAuthMission == null) {
                mAuthMission = new MemberAuthMission(this);
            }
            mAuthMission.loadAuth();
            if (new AppStateManager(this).isFirstLaunchPending()) {
                addUmengClickStatistics("BeginnerGuide_Share_ClickKey");
            }
        }
    }

    private void setShareUmengEvent() {
        Map<String, String> map = new HashMap<>();
        map.put("来源", "H5");
        StatUtil.recordClickWithParams("NEW_EDITOR_PREVIEW_SHARE_CLICK", map);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mUse.setOnClickListener(this);
        // Consuming the long click stops the WebView's default long-press handling on the page.
        mWebView.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Download links are not handled in the WebView. The URL is passed to the system as a VIEW
        // intent, and this screen closes first.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                finish();
                startActivity(intent);
            }
        });
        // Lets the page start its background audio without a tap, which the mkaudio play, pause
        // and query calls below rely on.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView webView, int i, String s, String s1) {
                        super.onReceivedError(webView, i, s, s1);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.i(TAG, " should url = " + url);
                        OkHttpUtil.getInstance().checkHeadRequest(url, new HeadCallback() {
                            @Override
                            public void getHeadSuccess(boolean success) {
                                if (success) {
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
                        mProgress.setVisibility(View.GONE);
                        if (mType == TYPE_PREVIEW) {
                            Log.i(TAG, "---->");
                            Log.i(TAG, "---->mPreviewData=" + mPreviewData);
                            try {
                                JSONObject dataJson = new JSONObject(mPreviewData);
                                JSONObject object = new JSONObject();
                                object.put("code", 200);
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("pdata", dataJson);
                                object.put("data", dataObj);

                                String jsonData = object.toString();
                                mWebView.loadUrl("javascript: window.localView(" + jsonData + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A page can finish loading after the user has moved to another screen; in
                        // that case its music is paused at once.
                        if (!isTopActivity()) {
                            pauseBgMusic();
                        }
                        super.onPageFinished(view, url);
                    }
                }
        );
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgress.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i(TAG, "---JS Alert->");
                return super.onJsAlert(view, url, message, result);
            }
        });
        switch (mType) {
            case TYPE_MY_PROJECT:
                // A saved project loads its own viewer URL. The bottom bar then becomes an edit
                // button that is clickable and green only when mEnableEdit is true.
                String url = mMyProject.getViewerUrl();
                Log.i(TAG, "url=" + url);
                mWebView.loadUrl(url);
                if (mMyProjectShowUse) {
                    ((TextView) mUse.getChildAt(1)).setText(R.string.maka_edit);
                    mUse.setClickable(mEnableEdit);
                    mUse.setBackgroundResource(mEnableEdit ? R.drawable.maka_click_green : R.drawable.ic_no_edit);
                } else {
                    mUse.setVisibility(View.GONE);
                }
                break;
            case TYPE_PREVIEW:
                // A preview normally has no mMyProject, so it loads the local viewer entry, and
                // onPageFinished then injects the data. Once a project exists, its own viewer URL
                // is used instead.
                String mtemplateUrl = ApiUrls.viewerUrl + "APPLOCAL";
                Log.i(TAG, "url=" + mtemplateUrl);
                mUse.setVisibility(View.GONE);
                if (mMyProject != null) {
                    mWebView.loadUrl(mMyProject.getViewerUrl());
                } else {
                    mWebView.loadUrl(mtemplateUrl);
                }
                break;
        }

    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Uses the cache serializer that onCreate's fromJson reads. KEY_SHOW_USE is not set, so the
     * bottom bar stays hidden, and edit defaults to enabled.
     */
    public static void open(Context context, MyProjectModel data) {
        Intent intent = new Intent(context, WebViewMyProjectActivity.class);
        transData = SharedPrefsMyProjectCache.toJson(data);
        transTemplateData = GsonUtils.getGson().toJson(data);
        intent.putExtra(KEY_TYPE, TYPE_MY_PROJECT);
        context.startActivity(intent);
    }

    /**
     * Passes the project's own enable-edit value and the caller's showUse choice, so the bottom
     * bar can be shown as enabled or disabled.
     */
    public static void open(Context context, MyProjectModel data, boolean showUse) {
        Intent intent = new Intent(context, WebViewMyProjectActivity.class);
        transData = GSON.toJson(data);
        transTemplateData = GsonUtils.getGson().toJson(data);
        intent.putExtra(KEY_ENABLE_EDIT, data.getEnable_edit());
        intent.putExtra(KEY_TYPE, TYPE_MY_PROJECT);
        intent.putExtra(KEY_SHOW_USE, showUse);
        context.startActivity(intent);
    }

    /**
     * Starts a template preview. The preview JSON travels in the static transData, the template
     * model in transTemplateData, and the id and first image go in the Intent extras.
     */
    public static void open(Context context, String data, String templateId, TemplateModel model, String firstImage) {
        Intent intent = new Intent(context, WebViewMyProjectActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_PREVIEW);
        transData = data;
        transTemplateData = new Gson().toJson(model, TemplateModel.class);
        intent.putExtra(KEY_TEMPLATE_ID, templateId);
        intent.putExtra(KEY_FIRST_IMAGE, firstImage);
        intent.putExtra(KEY_SHOW_USE, false);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and only then leaves the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLeftButtonClick(View v) {
        super.onLeftButtonClick(v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.use:
                addUmengClickStatistics("ProjectPreview_Editor_ClickKey");
                StatUtil.recordClick("Editor_Try_ClickKey");
                switch (mType) {
                    case TYPE_MY_PROJECT:
                        // With page data already present the editor opens at once and this screen
                        // closes. Otherwise getPdataToEdit fetches the data first and opens the
                        // editor when it arrives.
                        if (!TextUtils.isEmpty(mMyProject.getPdata())) {
                            finish();
                            EditProjectActivity.open(this, mMyProject);
                        } else {
                            getPdataToEdit();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Cancels any earlier fetch so that only the newest request can open the editor. The result is
     * loaded for the current user and the project id.
     */
    private void getPdataToEdit() {
        showProgressDialog();
        if (mMyProjectDataMission != null) {
            mMyProjectDataMission.cancel();
        }
        mMyProjectDataMission = new MyProjectDataMission(UserSession.getCurrentUid(), mMyProject.getId());
        mMyProjectDataMission.load(new DataLoader.LoadCallback<MyProjectModel>() {
            @Override
            public void onLoadSuccess(MyProjectModel model) {
                closeProgressDialog();
                if (model != null) {
                    EditProjectActivity.open(WebViewMyProjectActivity.this, model);
                } else {
                    ToastUtil.showToast(R.string.maka_get_pdata_fail);
                }
            }

            @Override
            public void onLoadError(int errorCode, String error) {
                closeProgressDialog();
                ToastUtil.showToast(R.string.maka_data_error);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        switch (mType) {
            case TYPE_MY_PROJECT:
                addUmengPageOnPause("Preview_ViewKey_My_Project");
                break;
            case TYPE_PREVIEW:
                // The project is published to transMyProject only when a purchase succeeded and a
                // project has actually been created.
                if (buySuccess) {
                    if (mMyProject != null) {
                        transMyProject = new Gson().toJson(mMyProject, MyProjectModel.class);
                    }
                }
                break;
        }
        // Music is stopped after the WebView is paused, so stopAuto's JavaScript query runs
        // against the paused page.
        super.onPause();
        mWebView.onPause();

        stopAuto();

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        // Detects a login completed on another screen, such as the login flow started from
        // onRightButtonClick, and continues with project creation. mIsLogin is updated so this
        // happens only once.
        if (!mIsLogin && UserSession.isLoggedIn()) {
            createProject();
            mIsLogin = true;
        }
        mWebView.onResume();
        switch (mType) {
            case TYPE_MY_PROJECT:
                addUmengPageOnResume("Preview_ViewKey_My_Project");
                break;
        }
        startAuto();
    }

    /**
     * Templates whose id starts with "@" or whose price is 0 are created directly, for example a
     * model with price 0. Other templates are checked with TemplateStateLoader: a purchased
     * template (status true) is created, while an unpurchased one opens the store page for this
     * template. Without a template id nothing is created, and only the dialog is closed.
     */
    private void createProject() {
        showProgressDialog();
        if (mTemplateId != null) {
            if (mTemplateId.startsWith("@") || (mTemplateModel != null && mTemplateModel.getPrice() == 0)) {
                mProjectManager.createProject(mPreviewData, ProjectManager.buildTemplateParams(mTemplateId, mTemplateModel, mFirstImage));
            } else {
                new TemplateStateLoader(new TemplateStateLoader.TemplateStateCallback() {
                    @Override
                    public void onGetStateSuccess(TemplateState state) {
                        if (state != null) {
                            if (state.ismStatus()) {
                                mProjectManager.createProject(mPreviewData, ProjectManager.buildTemplateParams(mTemplateId, mTemplateModel, mFirstImage));
                            } else {
                                // Clears any earlier purchase flag, because the server reports the
                                // template as not purchased.
                                buySuccess = false;
                                closeProgressDialog();
                                new DailyClickStats().recordClick("TemplatePurchase_PreviewShare_ClickKey", WebViewMyProjectActivity.this);
                                StatUtil.recordClick("TemplatePurchase_PreviewShare_ClickKey");
                                StoreDetailActivity.open(WebViewMyProjectActivity.this, mTemplateId, "project_preview");
                            }
                        } else {
                            onGetStateError();
                        }
                    }

                    @Override
                    public void onGetStateError() {
                    }
                }).loadState(mTemplateId);
            }

        } else {
            closeProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before destroy so it no longer belongs to the
        // view tree. The audio focus requested in stopAuto is released here too.
        mFrameLayout.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
        if (mSharePop != null) {
            mSharePop.onDestory();
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(listener);
    }


    public void stopAuto() {
        Log.i(TAG, "-----stop");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = 0;
        int num = 0;
        // Requests transient audio focus up to 10 times, stopping as soon as the result is 1
        // (granted). Holding focus asks other players to pause while this screen is in the
        // background.
        while (result != 1) {
            result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);//取得音频焦点
            num++;
            if (num == 10) {
                break;
            }
        }
        mWebView.evaluateJavascript("window.mkaudio.paused", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The page returns "true" or "false". Anything else, such as "null" when mkaudio
                // is missing, parses as false, so the page is treated as playing and is told to
                // pause.
                mMusicPaused = Boolean.parseBoolean(value);
                if (!mMusicPaused) {
                    pauseBgMusic();
                }
            }
        });
    }

    private void pauseBgMusic() {
        mWebView.evaluateJavascript("window.mkaudio.pause()", null);
    }

    public void startAuto() {
        Log.i(TAG, "----start");
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(listener);
        // Resume the page's background music unless it was already paused when stopped
        if (mWebView != null && !mMusicPaused) {
            playBgMusic();
        }
    }

    private void playBgMusic() {
        mWebView.evaluateJavascript("window.mkaudio.play()", null);
    }

    /**
     * A new project from the preview becomes the current project, is marked editable and is shared
     * at once. buySuccess is set so that onPause publishes it through transMyProject.
     */
    @Override
    public void onCreateSuccess(MyProjectModel info) {
        closeProgressDialog();
        buySuccess = true;
        mMyProject = info;
        mMyProject.setEnable_edit(1);
        toShare();
    }

    @Override
    public void onCreateError() {
        closeProgressDialog();
        ToastUtil.showToast(R.string.maka_create_project_fail);
        Logger.error(TAG, "onCreateError", new Throwable());
    }

    @Override
    public void onUpdateSuccess(MyProjectModel info) {
        closeProgressDialog();
        buySuccess = true;
        mMyProject = info;
        mMyProject.setEnable_edit(1);
        toShare();
    }

    @Override
    public void onUpdateError() {
        ToastUtil.showToast(R.string.maka_create_project_fail);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only while the share dialog is on screen.
        if (mSharePop != null) {
            if (mSharePop.isShowing()) {
                mSharePop.onRequestPermissionResult(permissions, grantResults);
            }
        }
    }

    /**
     * Previews report a fixed page key for statistics. Saved projects use the base class key.
     */
    protected String getPageStatKey() {
        if (TYPE_PREVIEW == mType) {
            return "Page_Preview";
        } else {
            return super.getPageStatKey();
        }
    }
}
