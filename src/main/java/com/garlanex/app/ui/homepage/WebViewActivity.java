/*
 * Shows an HTML page in a WebView as a preview for one of several content kinds: a plain URL, a
 * shared project, a design topic, a visit record or a store template. An integer type read from
 * the launch extras or the saved state picks the kind. The static open overloads build the launch
 * intent and put the model's JSON in the static transData string, which onCreate parses and then
 * clears; onSaveInstanceState writes the same JSON into the bundle so a recreated activity reads
 * it from there. Template kinds ask TemplateStateLoader for purchase status, TemplateUpdater for a
 * refresh and TemplateDetailLoader for the full model before opening the editor, and each reports
 * back through the callback methods at the end. Background music inside the page is paused and
 * resumed through JavaScript, together with transient audio focus, whenever the screen is covered
 * or a share dialog is shown.
 */
package com.garlanex.app.ui.homepage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garlanex.app.R;
import com.garlanex.app.account.TemplateUpdater;
import com.garlanex.app.homepage.TemplateDetailLoader;
import com.garlanex.app.homepage.TemplateStateLoader;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.presenter.MyProjectPresenter;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.homepage.DesignTopicModel;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.ProjectModel;
import com.garlanex.app.model.homepage.VisitModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.model.homepage.store.TemplateState;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.store.StoreDetailActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.BannerPageActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.HeadCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.view.ShareDialog;
import com.garlanex.app.util.view.ShareView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebViewActivity extends BannerPageActivity implements TemplateDetailLoader.TemplateDataCallback, TemplateStateLoader.TemplateStateCallback, TemplateUpdater.UpdateListener {

    private static final String TAG = "WebViewActivity";
    /**
     * Bundle keys. The launch intent and the saved-instance bundle use the same names, so onCreate
     * reads either source through one Bundle without caring which it got.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_PROJECT = "project";
    private static final String KEY_TOPIC_PROJECT = "topic_project";
    private static final String KEY_VISIT = "visit";
    private static final String KEY_TEMPLATE = "template";

    private static final String KEY_SHOW_USE = "show_use";
    /**
     * Turns models into JSON strings for the transData handoff and the saved state, and parses
     * them back in onCreate.
     */
    private static Gson GSON = new Gson();
    /**
     * Purchase result flag. It is public and static so another screen can set it; this class only
     * reads it in onResume and resets it to false in onCreate and onDestroy, so a flag from an
     * earlier preview does not leak into a new one.
     */
    public static boolean buySuccess = false;
    /**
     * One of the TYPE_* values. It decides which model field is filled, how the page URL is built,
     * what the title bar shows and what the bottom button does.
     */
    private int mType;

    /**
     * Private, unlike the other types, so the visit kind is only reached through open(Context,
     * VisitModel).
     */
    private static final int TYPE_VISIT = 4;

    //存放HTML的URL
    public static final int TYPE_URL = 0;
    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_MY_PROJECT = 2;
    public static final int TYPE_TOPIC = 3;
    /**
     * Both template kinds carry a TemplateModel under KEY_TEMPLATE. The "mine" kind starts with
     * the bottom button hidden and always loads the purchase state; TYPE_TEMPLATE loads it only
     * for a logged-in user.
     */
    public static final int TYPE_MINE_TEMPLATE = 5;
    public static final int TYPE_TEMPLATE = 6;

    private WebView mWebView;
    private String mUrl;
    private String mTitle;
    private ProjectModel mProject;
    private MyProjectModel mMyProject;
    private DesignTopicModel mTopicModel;
    private TemplateModel mTemplate;
    private VisitModel mVisitModel;
    /**
     * Null until onGetStateSuccess stores a result. Several branches treat null as "purchase
     * status not known yet".
     */
    private TemplateState mTemplateState;
    private ProgressBar mProgress;
    private ShareDialog mSharePop;
    /**
     * Bottom action button. Its child at index 1 is the label held in mUseText, whose text
     * switches between use, trial use and edit.
     */
    private ViewGroup mUse;
    private TextView mUseText;
    private MyProjectPresenter mMyProjectPresenter;

    private FrameLayout mFrameLayout;

    /**
     * Set when the buy path starts (store detail or login). onResume uses it to reload the
     * purchase state on return, and onGetStateSuccess uses it to reopen the store detail screen.
     */
    private boolean mOnClickBuy;
    private RemindDialog mUseRemindDialog;

    private TemplateDetailLoader mATemplateData;
    private TemplateStateLoader mATemplateState;
    private TemplateUpdater mAUpdateTemplate;


    private ImageView mNewGuideView;
    /**
     * While true, the pre-draw listener in initView hides the bottom button whenever the WebView
     * is shorter than its first measured height.
     */
    private boolean mMyProjectShowUse;
    private View mLatest;


    private NetworkImageLoader mImageLoader;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the model that belongs to the current type is written, as a JSON string under that
        // type's key. This matches what onCreate reads back when savedInstanceState is non-null.
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TYPE, mType);
        switch (mType) {
            case TYPE_URL:
                outState.putString(KEY_URL, mUrl);
                outState.putString(KEY_TITLE, mTitle);
                break;
            case TYPE_VISIT:
                outState.putString(KEY_VISIT, GSON.toJson(mVisitModel, VisitModel.class));
                break;
            case TYPE_PROJECT:
                outState.putString(KEY_PROJECT, GSON.toJson(mProject, ProjectModel.class));
                break;
            case TYPE_TOPIC:
                outState.putString(KEY_TOPIC_PROJECT, GSON.toJson(mTopicModel, DesignTopicModel.class));
                break;
            case TYPE_MINE_TEMPLATE:
                outState.putString(KEY_TEMPLATE, GSON.toJson(mTemplate, TemplateModel.class));
                break;
            case TYPE_TEMPLATE:
                outState.putString(KEY_TEMPLATE, GSON.toJson(mTemplate, TemplateModel.class));
                break;
        }
    }

    @Override
    protected String getPageStatKey() {
        // Visit pages report under their own page statistic key; every other type uses the base
        // class key.
        if (mType == TYPE_VISIT) {
            return "Page_LookData";
        }
        return super.getPageStatKey();
    }

    /**
     * The lint check is suppressed because the base class is reached through its onCreate overload
     * that also takes a layout, not through onCreate(Bundle).
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "----WebViewActivity on create");
        // A recreated activity reads its saved state, and a fresh one reads the intent extras.
        // Both use the same keys, so the lookups below work on either.
        Bundle data = savedInstanceState;
        if (data == null) {
            data = getIntent().getExtras();
        }
        buySuccess = false;
        // A missing type falls back to TYPE_URL, so a bare intent is treated as a plain URL page.
        mType = data.getInt(KEY_TYPE, TYPE_URL);
        Log.i(TAG, "----mType" + mType);
        Log.i(TAG, "----transData" + transData);
        // Created before the base onCreate because the second switch below may already call
        // loadState, and the click handlers rely on both objects.
        mATemplateState = new TemplateStateLoader(this);
        mAUpdateTemplate = new TemplateUpdater(this);
        switch (mType) {
            case TYPE_URL:
                mUrl = data.getString(KEY_URL);
                mTitle = data.getString(KEY_TITLE);
                break;
            case TYPE_VISIT:
                // On a fresh start the JSON comes from the static transData that open() set. On
                // recreation that static value may belong to another launch, so the copy saved in
                // the bundle replaces it.
                if (savedInstanceState != null)
                    transData = data.getString(KEY_VISIT);
                mVisitModel = GSON.fromJson(transData, VisitModel.class);
                break;
            case TYPE_PROJECT:
                if (savedInstanceState != null)
                    transData = data.getString(KEY_PROJECT);
                mProject = GSON.fromJson(transData, ProjectModel.class);

                // When parsing yields no model, the Parcelable that open(Context, ProjectModel,
                // boolean) also put into the intent is used instead.
                if (mProject == null) {
                    mProject = data.getParcelable(KEY_PROJECT);
                }
                break;
            case TYPE_TOPIC:
                if (savedInstanceState != null)
                    transData = data.getString(KEY_TOPIC_PROJECT);
                mTopicModel = GSON.fromJson(transData, DesignTopicModel.class);
                if (mTopicModel == null) {
                    mTopicModel = data.getParcelable(KEY_TOPIC_PROJECT);
                }
                break;
            case TYPE_MINE_TEMPLATE:
                if (savedInstanceState != null)
                    transData = data.getString(KEY_TEMPLATE);
                mTemplate = GSON.fromJson(transData, TemplateModel.class);
                break;
            case TYPE_TEMPLATE:
                if (savedInstanceState != null)
                    transData = data.getString(KEY_TEMPLATE);
                mTemplate = GSON.fromJson(transData, TemplateModel.class);
                break;
        }

        // Cleared after use, so a later onCreate that was not preceded by a fresh open() call
        // parses null rather than this model.
        transData = null;
        // A URL page without a title uses the layout-only base overload. Every other case also
        // passes a title string resource, which the second switch then overwrites with the model's
        // own title.
        if (mType == TYPE_URL && mTitle == null) {
            super.onCreate(savedInstanceState, R.layout.activity_webview);
        } else {
            super.onCreate(savedInstanceState, R.layout.activity_webview, R.string.maka_cut);
        }


        // This switch must run after super.onCreate, since it touches mBarView, mUse and mUseText,
        // which only exist once the base class has set up the layout.
        switch (mType) {
            case TYPE_URL:
                if (mTitle != null) {
                    mBarView.getTitle().setText(mTitle);
                }
                break;
            case TYPE_PROJECT:
                if (mProject != null) {
                    mBarView.getTitle().setText(mProject.getTitle());
                    mBarView.getRightImageButton().setVisibility(View.VISIBLE);
                    mBarView.getRightImageButton().setImageResource(R.drawable.maka_navbar_share);
                }
                break;
            case TYPE_MY_PROJECT:
                mBarView.getTitle().setText(mMyProject.getName());
                mMyProjectPresenter = new MyProjectPresenter(this);
                mBarView.getRightImageButton().setVisibility(View.VISIBLE);
                mBarView.getRightImageButton().setImageResource(R.drawable.maka_navbar_share);
                break;
            case TYPE_TOPIC:
                mBarView.getTitle().setText(mTopicModel.getName());
                break;
            case TYPE_VISIT:
                mBarView.getTitle().setText(mVisitModel.getmTitle());
                mBarView.getRightImageButton().setVisibility(View.VISIBLE);
                mBarView.getRightImageButton().setImageResource(R.drawable.maka_navbar_share);
                break;
            case TYPE_MINE_TEMPLATE:
                mUse.setVisibility(View.GONE);
                mBarView.getTitle().setText(mTemplate.getTitle());
                mBarView.getRightTextView().setVisibility(View.GONE);
                mATemplateState.loadState(mTemplate.getId());
                break;
            case TYPE_TEMPLATE:
                mBarView.getTitle().setText(mTemplate.getTitle());
                // For a logged-in user the purchase state is fetched. A free template shows the
                // free label and a use button at once. A paid one hides the button until
                // onGetStateSuccess makes it visible with the right label.
                if (UserSession.isLoggedIn()) {
                    mATemplateState.loadState(mTemplate.getId());
                    if (mTemplate.getPrice() == 0) {
                        mBarView.getRightTextView().setText(R.string.maka_free);
                        mUseText.setText(R.string.maka_use);
                        mBarView.getRightTextView().setVisibility(View.VISIBLE);
                        mUse.setVisibility(View.VISIBLE);
                    } else {
                        mUse.setVisibility(View.GONE);
                        mBarView.getRightTextView().setText(R.string.maka_buy);
                    }

                } else {
                    // For a logged-out user a paid template is marked not bought and offered as
                    // trial use. The button and the right label are shown in both cases.
                    if (mTemplate.getPrice() == 0) {
                        mBarView.getRightTextView().setText(R.string.maka_free);
                        mUseText.setText(R.string.maka_use);
                    } else {
                        mTemplate.setIsBuy(false);
                        mBarView.getRightTextView().setText(R.string.maka_buy);
                        mUseText.setText(R.string.maka_test_use);
                    }
                    mUse.setVisibility(View.VISIBLE);
                    mBarView.getRightTextView().setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share dialog whenever one exists, so a share flow it
        // started can complete.
        if (mSharePop != null) {
            mSharePop.startActivityForResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A cropped image delivered through a new intent becomes the share image. This path
        // expects mSharePop to have been created by onRightButtonClick beforehand.
        ToCutModel model = CutImageActivity.getData(intent);
        if (model != null) {
            mSharePop.setShareImage(model);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mWebView = (WebView) findViewById(R.id.webview);
        mProgress = (ProgressBar) findViewById(R.id.my_progress);
        mUse = (ViewGroup) findViewById(R.id.use);
        mUseText = (TextView) mUse.getChildAt(1);
        mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        mNewGuideView = (ImageView) findViewById(R.id.guideImageView);
        mLatest = findViewById(R.id.latest);
        mImageLoader = new NetworkImageLoader();


        // Watches the WebView height before each draw. The first call records the height, and
        // later calls compare against it. For example, with a start height of 1600 a height of 900
        // hides the button and a return to 1600 shows it again. Returning true lets every draw go
        // ahead.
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
                        if (mWebView.getHeight() < originHeight) {
                            mUse.setVisibility(View.GONE);
                        } else {
                            mUse.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return true;
            }
        });


        // A project in guide mode hides the right bar view. Otherwise the guide image appears only
        // while the first-launch flag is still pending.
        if (mMyProject != null) {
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
    public void onRightButtonClick(View view) {
        // For both template kinds the right button means buy. It acts only for a paid template
        // whose status is unknown or not bought; a bought or free template does nothing.
        // mOnClickBuy is set on both the logged-in and logged-out paths, so onResume rechecks the
        // state on return.
        if (mType == TYPE_MINE_TEMPLATE || mType == TYPE_TEMPLATE) {
            if (mTemplate.getPrice() != 0.0f && (mTemplateState == null || !mTemplateState.ismStatus())) {
                StatUtil.recordClick("TemplatePurchase_Preview_ClickKey");
                new DailyClickStats().recordClick("TemplatePurchase_Preview_ClickKey", this);
                if (UserSession.isLoggedIn()) {
                    mOnClickBuy = true;
                    StoreDetailActivity.open(this, mTemplate.getId(), "preview");
                    StatUtil.recordClick("Template_Buy_ClickKey");
                } else {
                    mOnClickBuy = true;
                    LoginActivity.open(WebViewActivity.this, 2);
                }

            }
            // Template kinds never reach the share code below.
            return;
        }
        // Every other type fills the share payload from its own model. Project and topic links are
        // the viewer base URL followed by the model id, while a visit shares its own visit URL.
        ShareView.Share data = new ShareView.Share();
        switch (mType) {
            case TYPE_PROJECT:
                addUmengClickStatistics("HotProjectShare_ClickKey");
                data.url = ApiUrls.viewerUrl + mProject.getId();
                data.content = mProject.getDescribe();
                data.image = mProject.getImageUrl();
                data.title = mProject.getTitle();
                data.qrCodeUrl = mProject.getQRcodeImg();
                break;
            case TYPE_MY_PROJECT:
                addUmengClickStatistics("MineProjectShare_ClickKey");
                data.url = ApiUrls.viewerUrl + mMyProject.getId();
                data.title = mMyProject.getName();
                data.content = mMyProject.getDescription();
                data.image = mMyProject.getThumb();
                data.qrCodeUrl = mMyProject.getQRcodeImg();
                break;
            case TYPE_TOPIC:
                data.url = ApiUrls.viewerUrl + mTopicModel.getId();
                data.title = mTopicModel.getName();
                data.content = mTopicModel.getName();
                data.image = mTopicModel.getThumb();
                break;
            case TYPE_VISIT:
                data.url = mVisitModel.getmVisitUrl();
                data.title = mVisitModel.getmTitle();
                data.content = mVisitModel.getmDescription();
                data.image = mVisitModel.getmThumb();
                data.qrCodeUrl = mVisitModel.getmQRcodeImg();

                break;
        }
        // The dialog is created once and reused. Dismissing it resumes the page music that
        // stopAuto paused just before showing it.
        if (mSharePop == null) {
            mSharePop = new ShareDialog(this, false);
            mSharePop.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    startAuto();
                }
            });
        }
        stopAuto();
        mSharePop.setShareData(data);
        mSharePop.show(mFrameLayout);
        // An extra share statistic is recorded only while the first-launch guide is still pending.
        if (new AppStateManager(this).isFirstLaunchPending()) {
            addUmengClickStatistics("BeginnerGuide_Share_ClickKey");
        }
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mUse.setOnClickListener(this);
        // Consuming every long click keeps the WebView's default long-press handling from showing.
        mWebView.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setDefaultTextEncodingName("UTF-8");
        // 是否允许脚本窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否支持viewport属性
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(true);
        // Any download link is handed to an outside app as an ACTION_VIEW of the download URL, and
        // this screen finishes first.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                finish();
                startActivity(intent);
            }
        });

        // Lets page audio such as background music start without a tap, so the play() and pause()
        // calls from startAuto and stopAuto can take effect.
        settings.setMediaPlaybackRequiresUserGesture(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                Log.i("TAG", " should url = " + url);
                OkHttpUtil.getInstance().checkHeadRequest(url, new HeadCallback() {
                    @Override
                    public void getHeadSuccess(boolean isSuccess) {
                        if (isSuccess) {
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
            public void onPageFinished(WebView webView, String s) {
                // When a page finishes while another activity is on top, its music is paused
                // again, so a late load does not start audio behind the covering screen.
                mProgress.setVisibility(View.GONE);
                if (!isTopActivity()) {
                    stopAuto();
                }
                super.onPageFinished(webView, s);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, and the progress bar mirrors it directly.
                mProgress.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }

        });

        // Builds the start URL per type. Project, topic and template pages use the viewer base URL
        // plus the id, and the store-template kinds add a query string that selects that mode.
        switch (mType) {
            case TYPE_PROJECT:
                if (mProject != null) {
                    Log.i("TAG", "url=" + ApiUrls.viewerUrl + mProject.getId());
                    mWebView.loadUrl(ApiUrls.viewerUrl + mProject.getId());
                    mUse.setVisibility(View.GONE);
                }
                break;
            case TYPE_MY_PROJECT:
                Log.i("TAG", "url=" + ApiUrls.viewerUrl + mMyProject.getId());
                mWebView.loadUrl(ApiUrls.viewerUrl + mMyProject.getId());
                if (mMyProjectShowUse) {
                    mUseText.setText(R.string.maka_edit);
                } else {
                    mUse.setVisibility(View.GONE);
                }
                break;
            case TYPE_TOPIC:

                Log.i("TAG", "mTopicModel=" + mTopicModel);
                if (mTopicModel != null) {
                    mWebView.loadUrl(ApiUrls.viewerUrl + mTopicModel.getId() + "?TempAdmode=false&mode=storeTemplate");
                }
                break;
            case TYPE_VISIT:
                Log.i(TAG, "url = " + mVisitModel.getmVisitUrl() + "&androidapp=true");
                mUse.setVisibility(View.GONE);
                if (mVisitModel != null)
                    mWebView.loadUrl(mVisitModel.getmVisitUrl() + "&androidapp=true");
                break;
            case TYPE_URL:
                Log.i("TAG", "url = " + mUrl);
                mWebView.loadUrl(mUrl);
                mUse.setVisibility(View.GONE);
                break;
            case TYPE_MINE_TEMPLATE:
                Log.i(TAG, "url = " + ApiUrls.viewerUrl + mTemplate.getId() + "?TempAdmode=false&mode=storeTemplate");
                mWebView.loadUrl(ApiUrls.viewerUrl + mTemplate.getId() + "?TempAdmode=false&mode=storeTemplate");
                break;
            case TYPE_TEMPLATE:
                Log.i(TAG, "url = " + ApiUrls.viewerUrl + mTemplate.getId() + "?TempAdmode=false&mode=storeTemplate");
                mWebView.loadUrl(ApiUrls.viewerUrl + mTemplate.getId() + "?TempAdmode=false&mode=storeTemplate");
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Static handoff between open() and onCreate. Only the most recent open() call's model is
     * kept, so a second open() before the first activity is created overwrites the first model.
     */
    private static String transData = "";

    public static void open(Context context, String url, String title) {
        open(context, url, title, false);
    }

    public static void open(Context context, String url, String title, boolean fromBanner) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_URL);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from_banner", fromBanner);
        context.startActivity(intent);

    }

    public static void open(Context context, TemplateModel model, int type) {
        open(context, model, type, false);
    }

    /**
     * From an Activity the template travels only through transData. From any other context its
     * JSON is also put in the extras, which onCreate reads only after a recreation.
     */
    public static void open(Context context, TemplateModel model, int type, boolean fromBanner) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(KEY_TYPE, type);
            transData = GSON.toJson(model, TemplateModel.class);
            if (!(context instanceof Activity)) {
                intent.putExtra(KEY_TEMPLATE, transData);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("from_banner", fromBanner);
            context.startActivity(intent);
    }

    public static void open(Context context, ProjectModel model, boolean intentOfBanner) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_PROJECT);
        transData = GSON.toJson(model, ProjectModel.class);
        // The project also goes in as a Parcelable extra, which onCreate uses when transData
        // yields no model.
        intent.putExtra(KEY_PROJECT, model);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from_banner", intentOfBanner);
        context.startActivity(intent);
    }

    public static void open(Context context, ProjectModel model) {
        open(context, model, false);
    }


    //模板
    public static void open(Context context, DesignTopicModel model) {
            open(context, model, false);
    }

    //模板
    public static void open(Context context, DesignTopicModel model, boolean intentOfBanner) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(KEY_TYPE, TYPE_TOPIC);
            transData = GSON.toJson(model, DesignTopicModel.class);
            intent.putExtra(KEY_TOPIC_PROJECT, model);

            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("from_banner", intentOfBanner);
            context.startActivity(intent);
    }


    /**
     * A visit puts only its type in the intent. The model rides in transData alone, and no
     * NEW_TASK flag is set, so the caller must be an Activity context.
     */
    public static void open(Context context, VisitModel model) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_VISIT);
        transData = GSON.toJson(model, VisitModel.class);
        context.startActivity(intent);
    }

    /**
     * Returns the cached topic, or reads it from the Parcelable extra that open(Context,
     * DesignTopicModel, boolean) added. It is null if neither holds one.
     */
    public DesignTopicModel getDesignTopicModel() {
        if (mTopicModel != null)
            return mTopicModel;
        mTopicModel = getIntent().getParcelableExtra(KEY_TOPIC_PROJECT);
        return mTopicModel;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own page history and only leaves the screen once
        // no earlier page remains.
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
        if (v.getId() == R.id.use) {
            addUmengClickStatistics("ProjectPreview_Editor_ClickKey");
            switch (mType) {
                case TYPE_MY_PROJECT:
                    // A project that already has its pdata goes straight to the editor. Otherwise
                    // the presenter saves it and reports through mHandler with GET_PDATA_SUCCESS
                    // or GET_PDATA_FAIL.
                    if (mMyProject.getPdata() != null && !"".equals(mMyProject.getPdata())) {
                        finish();
                        EditProjectActivity.open(this, mMyProject);
                    } else {
                        mMyProjectPresenter.saveProject(mMyProject, mHandler);
                    }
                    break;
                case TYPE_TEMPLATE:
                    // A paid template not bought goes the buy button's way: the buy screen, or
                    // login first when logged out; never the editor.
                    if (mTemplate.getPrice() > 0.0f && !mTemplate.ismIsBuy()) {
                        onRightButtonClick(v);
                    } else if (UserSession.isLoggedIn()) {
                        if (mTemplateState != null) {
                            if (mTemplateState.ismStatus()) {
                                if (mTemplateState.ismUpdate()) {
                                    showProgressDialog();
                                    mAUpdateTemplate.updateTemplate(mTemplate.getId());
                                } else {
                                    useTemplate();
                                }
                            } else {
                                useTemplate();
                            }
                        }

                    } else {
                        // A logged-out user reaching this branch has a free or
                        // already-marked-bought template, which goes straight to the editor via
                        // the detail load.
                        useTemplate();
                    }
                    break;
                case TYPE_MINE_TEMPLATE:
                    // Requires mTemplateState to have been loaded, since its update flag picks
                    // between refreshing the template and using it at once.
                    showProgressDialog();
                    if (mTemplateState.ismUpdate()) {
                        mAUpdateTemplate.updateTemplate(mTemplate.getId());
                    } else {
                        useTemplate();
                    }
                    break;
                case TYPE_TOPIC:
                    // The topic opens in the design screen, and this preview closes. A topic that
                    // cannot be found shows a data error toast instead.
                    mTopicModel = getDesignTopicModel();
                    if (mTopicModel != null) {
                        DesignNormalActivity.open(this, mTopicModel.getId(), true);
                        finish();
                    } else {
                        ToastUtil.makeToast(R.string.maka_exception_data);
                    }
                    break;
            }

        }
    }

    /**
     * The detail loader is created on first use and reused afterwards. It gets the real price
     * before loading, and the result arrives in getTemplateDataSuccess or getTemplateDataError,
     * both of which close the progress dialog shown here.
     */
    private void useTemplate() {
        if (mATemplateData == null) {
            mATemplateData = new TemplateDetailLoader(this);
        }
        showProgressDialog();
        mATemplateData.setRealPrice(mTemplate.getRealPrice());
        mATemplateData.loadDetail(mTemplate.getId());
    }

    private void showUpdateDialog() {
        if (mUseRemindDialog == null) {
            mUseRemindDialog = new RemindDialog(this, new int[]{
                    R.string.maka_use_old,
                    R.string.maka_user_new}, R.string.maka_user_title, R.string.maka_user_message, new RemindDialog.OnRemindItemClickListener() {
                @Override
                public void onRemindItemClick(int remindStatus, int index) {
                    switch (remindStatus) {
                        case 0:
                            useTemplate();
                            break;
                        case 2:
                            mAUpdateTemplate.updateTemplate(mTemplate.getId());
                            break;
                    }

                }
            });
        }
        mUseRemindDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        // Ends the per-type page statistic. Topic and template share one key, and the URL and
        // visit types record none.
        switch (mType) {
            case TYPE_PROJECT:
                addUmengPageOnPause("Preview_ViewKey_Project");
                break;
            case TYPE_MY_PROJECT:
                addUmengPageOnPause("Preview_ViewKey_My_Project");
                break;
            case TYPE_TOPIC:
            case TYPE_TEMPLATE:
                addUmengPageOnPause("Preview_ViewKey_Project_Template");
                break;
        }
        super.onPause();
        // The WebView is paused and the page music stopped whenever the screen leaves the
        // foreground.
        mWebView.onPause();
        stopAuto();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on return from the buy or login screen. When logged in with no state yet, the state
        // is reloaded and mOnClickBuy stays true, so onGetStateSuccess reopens the store detail
        // screen. Otherwise the flag is cleared.
        if (mOnClickBuy) {
            if (mType == TYPE_TEMPLATE) {
                if (UserSession.isLoggedIn() && mTemplateState == null) {
                    showProgressDialog();
                    mATemplateState.loadState(mTemplate.getId());
                } else {
                    mOnClickBuy = false;
                }

                //模板预览中的购买按钮点击购买成功后的页面显示
                if (buySuccess) {
                    // After a successful purchase the buy label is hidden and the template becomes
                    // usable rather than trial use.
                    mBarView.getRightTextView().setVisibility(View.GONE);
                    mUseText.setText(R.string.maka_use);
                    mTemplate.setIsBuy(true);
                }
            }
        }
        mWebView.onResume();
        switch (mType) {
            case TYPE_PROJECT:
                addUmengPageOnResume("Preview_ViewKey_Project");
                break;
            case TYPE_MY_PROJECT:
                addUmengPageOnResume("Preview_ViewKey_My_Project");
                break;
            case TYPE_TOPIC:
            case TYPE_TEMPLATE:
                addUmengPageOnResume("Preview_ViewKey_Project_Template");
                break;
        }
        // Resumes page music unless it was already paused before the last stopAuto.
        startAuto();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy, and audio focus is released so
        // other apps can play again.
        mFrameLayout.removeView(mWebView);

        mWebView.removeAllViews();
        mWebView.destroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(listener);
        buySuccess = false;
        if (mSharePop != null) {
            mSharePop.onDestory();
        }
    }

    //音乐暂停状态
    private boolean mMusicPaused;

    AudioManager audioManager;

    /**
     * Does nothing on focus changes. It serves only as the identity under which focus is requested
     * and abandoned.
     */
    AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Requests transient music focus so other players pause. It retries until granted, up to 10
     * attempts: with a grant on the third try, j is 2 when the loop breaks, and after 10 refusals
     * it gives up.
     */
    public void stopAuto() {
        Log.i(TAG, "-----stop");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int j = 0;
        while (true) {
            int result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || ++j >= 10) {
                break;
            }
        }

        //查看音乐是否已经暂停，如果已暂停就不需要再暂停了。
        mWebView.evaluateJavascript("window.mkaudio&&window.mkaudio.paused", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // The script result arrives as a string. Anything other than "true" (ignoring
                // case), such as "null" when window.mkaudio is missing, counts as playing. Since
                // this runs asynchronously, mMusicPaused is updated only after stopAuto has
                // returned.
                mMusicPaused = Boolean.parseBoolean(s);
                if (!mMusicPaused) {
                    pauseBgMusic();
                }
            }
        });

    }

    private void pauseBgMusic() {
        mWebView.evaluateJavascript("window.mkaudio&&window.mkaudio.pause()", null);
    }

    /**
     * Releases focus and resumes music only if the page was playing when stopAuto last checked.
     * Music the user had already paused stays paused.
     */
    public void startAuto() {
        Log.i(TAG, "----start");
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(listener);
        if (mWebView != null && !mMusicPaused) {
            playBgMusic();
        }
    }

    private void playBgMusic() {
        mWebView.evaluateJavascript("window.mkaudio&&window.mkaudio.play()", null);
    }

    @Override
    protected void onTopRightClick(View v) {
        super.onTopRightClick(v);
    }

    @Override
    public void onGetStateSuccess(TemplateState state) {
       closeProgressDialog();
        // Stores the state and shows the bottom button. A bought template hides the buy label and
        // is marked bought. An unbought paid one is marked not bought and offered as trial use,
        // and an unbought free one keeps its labels.
        mTemplateState = state;
        mUse.setVisibility(View.VISIBLE);
        if (state.ismStatus()) {
            mBarView.getRightTextView().setVisibility(View.GONE);
            mUseText.setText(R.string.maka_use);
            mTemplate.setIsBuy(true);
        } else {
            if (mTemplate.getPrice() > 0.0f) {
                mTemplate.setIsBuy(false);
                mUseText.setText(R.string.maka_test_use);
                mBarView.getRightTextView().setVisibility(View.VISIBLE);
            }
        }
        // When the user had tapped buy, the store detail screen opens as soon as the state is
        // known.
        if (mOnClickBuy) {
            StoreDetailActivity.open(this, mTemplate.getId(), "preview");
        }
    }

    @Override
    public void onGetStateError() {
        closeProgressDialog();
    }

    @Override
    public void updateSuccess() {
        closeProgressDialog();
        // The update flag is cleared so the next use does not update again, and the template is
        // then used.
        mTemplateState.setmUpdate(false);
        useTemplate();
    }

    @Override
    public void updateError() {
        closeProgressDialog();
    }

    @Override
    public void getTemplateDataSuccess(TemplateModel model) {
        Log.i(TAG, "to test use");
        closeProgressDialog();
        // The loaded model takes over the preview's purchase flag before the editor opens, so
        // trial use and bought use carry the flag the preview established.
        model.setIsBuy(mTemplate.ismIsBuy());
        EditProjectActivity.open(this, model);
    }

    @Override
    public void getTemplateDataError() {
        closeProgressDialog();
        ToastUtil.showToast(R.string.maka_get_pdata_fail);
    }

    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Message codes that mHandler handles. saveProject receives mHandler in onClick, and the
     * message's what value picks editor or error toast.
     */
    public static final int GET_PDATA_SUCCESS = 10;
    public static final int GET_PDATA_FAIL = 11;
    /**
     * Created with the activity on the main thread. It runs the Runnables posted by the HEAD check
     * and handles project save results, closing the progress dialog after any message.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PDATA_SUCCESS:
                    finish();
                    EditProjectActivity.open(WebViewActivity.this, mMyProject);
                    break;
                case GET_PDATA_FAIL:
                    ToastUtil.showToast(R.string.maka_get_pdata_fail);
                    break;
            }

            closeProgressDialog();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the share dialog only while it is showing.
        if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.onRequestPermissionResult(permissions, grantResults);
        }
    }
}
