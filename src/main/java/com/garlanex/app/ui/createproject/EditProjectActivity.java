/*
 * Hosts the project editor: it sizes a page preview above an edit panel, loads page data on a
 * background task and pushes it into the views, and turns user actions into save, preview,
 * purchase and exit flows. The static open methods park JSON in the nested Data holder and put a
 * jump type in the intent. The instance later parses and consumes that JSON on demand through
 * getMyProjectModel, getTemplateModel and getPageInfo. ProjectEditPresenter does the data and
 * network work and calls back through the EditProjectView methods here, while
 * MakaEditAndProjectPresenter drives the edit panel. Saving and previewing share one chain: upload
 * images, fetch page data, create or update the project, then act on the pending mAction, with
 * member and purchase state deciding whether saving is allowed or a buy prompt appears.
 */
package com.garlanex.app.ui.createproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garlanex.app.R;
import com.garlanex.app.homepage.TemplateStateLoader;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.model.createproject.MusicModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.model.homepage.store.TemplateState;
import com.garlanex.app.presenter.createproject.EditProjectView;
import com.garlanex.app.presenter.createproject.ProjectEditPresenter;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.store.data.MemberAuthMission;
import com.garlanex.app.store.holder.ActiveHolder;
import com.garlanex.app.store.holder.ProjectEntry;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.ui.homepage.store.StoreDetailActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.ActivityLauncher;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.anim.AnimationUtil;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.myproject.BitmapCacheManager;
import com.garlanex.app.util.myproject.ImageCache;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.NewGuideView;
import com.garlanex.app.view.createproject.MakaEditAndProjectPresenter;
import com.garlanex.app.view.createproject.MakaEditView;
import com.garlanex.app.view.createproject.MakaPageView;
import com.garlanex.app.view.createproject.MakaProjectShowView;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.makainterface.OnAllUpLoadImageListener;
import com.garlanex.app.view.createproject.makainterface.OnEditViewListener;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageView;
import com.garlanex.app.view.createproject.makaview.MakaTextView;
import com.garlanex.app.view.createproject.makaview.MakaView;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.createproject.view.MakaViewPager;
import com.umeng.socialize.utils.Log;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 编辑项目
 */


public class EditProjectActivity extends MakaCommonActivity implements EditProjectView,
        MemberAuthMission.AuthCallback, MakaEditAndProjectPresenter.OnClickEditListener,
        OnAllUpLoadImageListener, OnEditViewListener, OnSelectClickLister {

    /**
     * 结果界面跳转购买成功
     */
    public static final String BUY_SUCCESS = "buy_success";

    /**
     * 结果界面工具栏保存
     */
    public static final String SAVE_SUCESS = "save_success";

    /**
     * 项目的id
     */
    public static final String PROJECTINFO = "2";

    /**
     * 模板id
     */
    public static final String TEMPLATE_ID = "3";

    /**
     * 开启使用的值
     */
    public static final String ENABLE_USE = "1";

    /**
     * itent的值
     */
    public static final String VALUE = "1";

    /**
     * itent的key
     */
    public static final String TYPE = "7";

    /**
     * 异常返回时给一个空值
     */
    public static final String EXCEPTION_BACK = "";

    /**
     * 从项目直接过来的参数
     */
    public static final String MY_PROJECT = "6";

    /**
     * 从模板过来的的页面参数
     */
    public static final String TEMPlATE = "7";

    /**
     * 从相册选择图片传的intent头用于接收
     */
    public static final String IMAGE_CUT_URL = "10";

    public static final String RE_PROJECT = "saveProject";

    public static final String NORMAL_TEMPLATE_ID = "4";

    /**
     * 从项目过来的项目页面的参数
     */
    public static final String PROJECT_TEMPLATE_ID = "5";
    /**
     * 跳转到选择音乐界面的code
     */
    public static final int MUSICE = 273;

    /**
     * 点击预览跳转
     */
    public static final int JUMP_LOOK = 1;

    /**
     * 从别的页面跳转过来的
     */
    public static final int JUMP_OTHER = 2;

    /**
     * 点击预览
     */
    public static final int LOOK_PROJECT = 3;

    /**
     * 保存并退出
     */
    public static final int SAVE_PROJECT_QUIT = 4;

    /**
     * 保存
     */
    public static final int SAVE_PROJECT = 5;

    /**
     * 弹出框按键事件 创建失败
     */
    public static final int CREATE_FAIL = 4;

    /**
     * 弹出框按键事件 保存失败
     */
    public static final int SAVE_FAIL = 5;

    /**
     * 弹出框按键事件 跳转
     */
    public static final int REMIND_BACK_NOT_BUY = 2;

    /**
     * 弹出框按键事件 重置清空数据
     */
    public static final int REMIND_CLEAR_FAIL = 3;

    /**
     * 弹出框按键事件 还原数据
     */
    public static final int REMIND_RESORE = 1;

    /**
     * 弹出框按键事件 返回时是否保存
     */
    public static final int REMIND_BACK_HSA_BUY = 6;

    /**
     * 弹出框按键事件 有编辑直接返回
     */
    public static final int REMIND_BACK_HAS_EDIT = 10;

    /**
     * Wait in milliseconds (2 * 1000 = 2000) before onCreate's posted check may show the buy
     * prompt for an unbought, priced template.
     */
    private static final int DELAY_ALERT_BUY = 2 * 1000;

    final private static String TAG = "EditProjectActivity";

    private MakaProjectShowView mMakaProjectShowView = null;

    private MakaEditView mMakaEditView = null;

    private View mView = null;

    /**
     * presnter层项目数据层
     */
    private ProjectEditPresenter mPresenter;

    /**
     * 顶部的高度
     */
    private double mTopHeight = 0;

    /**
     * 项目预览的高度
     */
    private double mProjectHeight = 0;

    /**
     * 项目预览的宽度
     */
    private double mProjectWidth = 0;

    /**
     * 编辑界面的高度
     */
    private double mEditHeight = 0;

    /**
     * 编辑控制层
     */
    private MakaEditAndProjectPresenter mMakaEditAndProjectPresenter = null;

    /**
     * 数据为多个页面数据
     */
    private List<ToCutModel> mImageModels = null;

    /**
     * 数据为一个页面数据
     */
    private ToCutModel mImageModel = null;

    /**
     * 项目Id
     */
    private String mProjectId = "";

    /**
     * 模板 Id
     */
    private String mTemplateId = "";

    /**
     * 提交到服务器的项目数据
     */
    private String mHtml = "";

    /**
     * Static, so it is shared by every editor instance; set true in onCreate and false in
     * onDestroy, and the delayed buy prompt checks it so the prompt does not appear once the
     * editor is destroyed.
     */
    public static boolean isEditorRun; //编辑页是否正在运行

    /**
     * 储存的将该做的事情标记下，等成功后处理
     */
    private int mAction = -1;

    /**
     * Parsed lazily from Data.templateData by getTemplateModel; onResume marks it bought after a
     * purchase made in the web preview.
     */
    private TemplateModel mTemplateModel;

    /**
     * Filled lazily from Data.projectData by getMyProjectModel, or replaced by setMyProject and
     * createProjectSuccess; its version is raised by one before each update request.
     */
    private MyProjectModel mMyProjectModel = null;

    /**
     * Bar title taken from the project name, or the default project-name string when the name is
     * missing; changeBarInfo puts it back after an edit.
     */
    private String mTitle;

    /**
     * 项目封面url
     */
    private String mCoverUrl = "";

    /**
     * 裁剪图片的url
     */
    private String mCutImageUrl = "";

    /**
     * 是否保存项目或者重新生成了项目
     */
    private boolean mIsCreateProject = false;

    /**
     * 标记跳转界面的状态
     */
    private int mJumpState = 2;

    /**
     * 上传图片失败次数（3次为上限）
     */
    private int mUpImageLoadCount = 0;

    /**
     * 是否是新建项目
     */
    private boolean mIsNewCreateProject = false;

    /**
     * 传过来的类型
     */
    private String mJumpType = "";

    /**
     * 是否首次处理异常
     */
    private boolean mIsException = true;

    /**
     * 是否需要保存
     */
    private boolean mNeedSave;

    /**
     * Holds the editor's click flags; it is created in initData, so onResume and
     * dispatchTouchEvent read it only after that point.
     */
    private OnEditClickListener mOnEditClickListener;

    /**
     * 会员是否开启使用
     */
    private String mEnableMaka;

    /**
     * 单张租赁是否开启使用
     */
    private String mEnableLease;

    /**
     * Created on the first checkMemberAuth call and reused for later loads; cancelled and dropped
     * in onDestroy.
     */
    private MemberAuthMission mAuthMission;

    /**
     * 当前指引界面实际存在的界面（根据实际页数动态生成）
     */
    private List<MakaView> mMakaViewGuides = null;

    /**
     * 是否处于新手指导
     */
    private boolean mIsNewGuide = false;

    /**
     * 新手指导当前页号
     */
    private int mNewGuidePageIndex = 0;

    /**
     * Built once by showBuyAlert and reused; onResume dismisses it after a purchase.
     */
    private RemindDialog mBuyAlert;
    /**
     * Kept by onNewIntent when the intent carries no cut-image result; while it is set, onResume
     * adds a cut page and getPageInfo reads Data.pageData and the cut image url from it, then
     * clears it.
     */
    private Intent mIntent;

    /**
     * Event-bus subscription from initMemberSubscription, released at the start of onDestroy.
     */
    private Subscription mMemberSubscription;

    private View mProjectBar;
    private ImageView mUndo;
    private ImageView mRedo;
    private View mSeekBarProgressView;

    /**
     * Guide overlay obtained from the frame work in showNewGuidePage; a new one is requested only
     * when none exists or the current one is hidden.
     */
    private NewGuideView mNewGuideView;

    /**
     * Static, so its value is shared by all editor instances; initData resets it to true.
     */
    public static boolean PAGE_CLICK = true;

    public void hideProjectBar() {
        mProjectBar.setVisibility(View.GONE);
    }

    public void showProjectBar() {
        mProjectBar.setVisibility(View.VISIBLE);
    }

    public void setPageIndex(int pageIndex) {
        mMakaEditAndProjectPresenter.setPageIndex(pageIndex);
    }

    /**
     * The guide flag is computed before super.onCreate; it needs a pending first launch and a
     * project model marked as a guide project, so the getMyProjectModel call here already consumes
     * Data.projectData.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStateManager appStateManager = new AppStateManager(this);
        mIsNewGuide = appStateManager.isFirstLaunchPending() && getMyProjectModel() != null && getMyProjectModel().isNewGuide();
        // Clears the static web-purchase flag so that a value left from earlier does not trigger
        // onResume's post-purchase handling in this editor.
        WebViewMyProjectActivity.buySuccess = false;
        super.onCreate(savedInstanceState, R.layout.activity_edit_project,
                R.string.maka_own_maka_project, R.string.maka_yulan);
        isEditorRun = true;
        // Only editors opened from a template schedule the buy prompt, and only when the template
        // is unbought and priced above zero.
        if (TEMPlATE.equals(getJumpType())) {
            final TemplateModel templateModel = getTemplateModel();
            if ((templateModel != null) && (!(templateModel.ismIsBuy()) && templateModel.getPrice() > 0)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Every condition is checked again after the delay: the editor may be
                        // gone, member auth may have come back as free, or another remind dialog
                        // may already be on screen.
                        if (isEditorRun && templateModel != null && !(templateModel.ismIsBuy()) && !isMemberFree() && (mRemindAlertDialog == null || !mRemindAlertDialog.isShowing())) {
                            showBuyAlert();
                        }
                    }
                }, DELAY_ALERT_BUY);
            }
        }
    }

    /**
     * mBarView and the other base views come from the superclass; undo and redo sit inside the bar
     * view, so they are looked up there instead of in the content layout.
     */
    @Override
    protected void initView() {
        super.initView();
        mMakaEditView = (MakaEditView) findViewById(R.id.edit);
        mMakaProjectShowView = (MakaProjectShowView) findViewById(R.id.project);
        mView = findViewById(R.id.view);
        mNewGuideImageView = (ImageView) findViewById(R.id.guideImageView);
        mImageNext = findViewById(R.id.next);
        mSeekBarProgressView = findViewById(R.id.seekBarProgress);
        mProjectBar = mBarView.findViewById(R.id.project_bar);
        mUndo = (ImageView) mBarView.findViewById(R.id.undo);
        mRedo = (ImageView) mBarView.findViewById(R.id.redo);
        // Only edit_out1 gets its click listener here; onClick routes it to backEditView on the
        // edit presenter.
        findViewById(R.id.edit_out1).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The presenter is created first because the guide branch below calls markMusicChanged on
        // it.
        mPresenter = new ProjectEditPresenter(this);
        mMakaProjectShowView.setIsNesGuide(mIsNewGuide);
        mMakaEditAndProjectPresenter = new MakaEditAndProjectPresenter(this, mMakaEditView, mMakaProjectShowView);
        mMakaEditAndProjectPresenter.setOnClickOkListener(this);
        mMakaEditAndProjectPresenter.setView(mView);
        mMakaEditAndProjectPresenter.show(3);

        // getProjectId falls back to the project model's id; an empty id here marks a brand new
        // project, which forces a server round trip on the first preview in onLookProject.
        mProjectId = getProjectId();

        if (getTemplateModel() != null)
            mEnableLease = getTemplateModel().getEnableLease();

        if (mProjectId.length() == 0)
            mIsNewCreateProject = true;

        // Resets the static Id field of MakaGalleryImageView to 100 for this editor session.
        MakaGalleryImageView.Id = 100;
        mOnEditClickListener = new OnEditClickListener();

        // In the guide the project counts as changed from the start, and touches stay blocked
        // through dispatchTouchEvent until the guide overlay takes over.
        if (mIsNewGuide) {
            mPresenter.markMusicChanged();
            mOnEditClickListener.isWindowIsClick = true;
        }

        PAGE_CLICK = true;

        // mNeedSave stays false until the user picks save in the unsaved-edits dialog, so this
        // first auth check only refreshes member state and closes its dialog.
        mNeedSave = false;
        checkMemberAuth();

        initMemberSubscription();
    }

    /**
     * Re-runs the member check on the main thread whenever an ActiveHolder event reports active,
     * so a status change elsewhere can lift the buy overlay here through loadAuthSuccess.
     */
    private void initMemberSubscription() {
        mMemberSubscription = EventBus.getInstance().subscribe(ActiveHolder.class, new Action1<ActiveHolder>() {

            @Override
            public void call(ActiveHolder activeHolder) {
                if (activeHolder.getActive()) {
                    EditProjectActivity.this.checkMemberAuth();
                }
            }
        }, AndroidSchedulers.mainThread());
    }

    /**
     * Asks the preview to start a new step; onResume calls it right before each image insertion or
     * replacement.
     */
    public void newStep() {
        Log.i(TAG, "------new Step");
        mMakaProjectShowView.newStep();
    }

    public void newStep(String misc) {
        Log.i(TAG, "------new Step");
        mMakaProjectShowView.newStep(misc);
    }

    /**
     * Builds one dialog lazily and reuses it. Index 0 only dismisses; index 2 dismisses and, when
     * logged in, counts the click and opens the template's store page. When logged out it sets
     * clickBuy before opening login, so the next onResume runs the purchase check instead of
     * dropping the request.
     */
    public void showBuyAlert() {
        if (mBuyAlert == null) {
            mBuyAlert = new RemindDialog(this, new int[]{R.string.maka_use_continue, R.string.maka_buy_now}, R.string
                    .maka_wifi_tip_title, R.string.maka_buy_tip,
                    new RemindDialog.OnRemindItemClickListener() {
                        @Override
                        public void onRemindItemClick(int pressedButtonIndex, int keyCode) {
                            switch (pressedButtonIndex) {
                                case 0: {
                                    mBuyAlert.dismiss();
                                    break;
                                }
                                case 2: {
                                    mBuyAlert.dismiss();
                                    if (UserSession.isLoggedIn()) {
                                        DailyClickStats dailyClickStats = new DailyClickStats();
                                        dailyClickStats.recordClick("TemplatePurchase_EditorAlert_ClickKey", EditProjectActivity.this);
                                        StoreDetailActivity.open(EditProjectActivity.this, getTemplateId(), "editor");
                                    } else {
                                        //未登录时标记购买并跳转登录
                                        onClickBuy();
                                        LoginActivity.open(EditProjectActivity.this, 2);
                                    }
                                    break;
                                }
                            }
                        }
                    });
        }
        mBuyAlert.show();
    }

    //获取进度框的view，为了新手指导进行操作
    public View getSeekBarProgressView() {
        return mSeekBarProgressView;
    }

    /**
     * A project name becomes the title. In the guide the back arrow is swapped for a skip text
     * whose click ends the guide through mNewGuideView, and the guide view list starts empty.
     */
    @Override
    protected void initTopBarView() {
        super.initTopBarView();
        MyProjectModel myProjectModel = getMyProjectModel();

        if (myProjectModel != null) {
            String title = myProjectModel.getName();
            if (title != null && title.length() != 0) {
                mTitle = title;
                mBarView.setTitle(title);
            }

            if (mIsNewGuide) {
                mBarView.getLeftView().setVisibility(View.GONE);
                TextView textView = (TextView) mBarView.findViewById(R.id.leftTextView);
                textView.setText(R.string.maka_jump);
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNewGuideView.onJumpNewGuide();
                    }
                });
                mMakaViewGuides = new ArrayList<>();
            }
        }

        // The right button stays disabled until setPageInfoToView enables it once pages are
        // loaded, so preview cannot start on an empty editor.
        mBarView.setRightButtonClick(false);
        mBarView.getTitle().setVisibility(View.GONE);
        mProjectBar.setVisibility(View.VISIBLE);
        mUndo.setOnClickListener(this);
        mRedo.setOnClickListener(this);

        // Any editor without a usable project name falls back to the default project-name string,
        // which changeBarInfo later writes back to the bar.
        if (mTitle == null || mTitle.length() == 0) {
            mTitle = getString(R.string.maka_own_maka_project);
        }
    }

    @Override
    protected void initIntentSave(Bundle bundle) {
        super.initIntentSave(bundle);

    }

    public List<String> getmThumbNails() {
        // Returns null when no template model is available, for example when the editor was opened
        // from a saved project.
        return (getTemplateModel() != null) ? getTemplateModel().getThumbNails() : null;
    }


    @Override
    public void onClick(View v) {
        // super.onClick runs first for the base activity's own views; undo and redo each log an
        // analytics event and a daily click count before acting on the preview.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.edit_out1:
                Log.i(TAG, "----click out 1");
                mMakaEditAndProjectPresenter.backEditView();
                break;
            case R.id.edit_out2:
                Log.i(TAG, "----click out 2");
                mMakaEditAndProjectPresenter.backEditView();
                break;
            case R.id.undo:
                addUmengClickStatistics("EditorClickUndo");
                {
                    DailyClickStats dailyClickStats = new DailyClickStats();
                    dailyClickStats.recordClick("EditorClickUserUndo", this);
                    mMakaProjectShowView.undo();
                }
                break;
            case R.id.redo:
                addUmengClickStatistics("EditorClickRedo");
                {
                    DailyClickStats dailyClickStats = new DailyClickStats();
                    dailyClickStats.recordClick("EditorClickUserRedo", this);
                    mMakaProjectShowView.redo();
                }
                break;
            default:
                break;
        }
    }

    public List<MakaView> getMakaViewGuides() {
        return mMakaViewGuides;
    }

    public boolean getIsNewGuide() {
        return mIsNewGuide;
    }

    public MakaViewPager getViewPager() {
        return (mMakaProjectShowView != null) ? mMakaProjectShowView.getViewPager() : null;
    }

    public void undoBack() {
        mMakaEditAndProjectPresenter.backEditView();
        mMakaEditAndProjectPresenter.backEditView();
    }

    /**
     * Layout sizes are computed here because they depend on mShowView's measured height, which is
     * zero before the window has been laid out.
     */
    @Override
    protected void onWindowInitComplete() {
        super.onWindowInitComplete();
        initAllView();
    }

    /**
     * The edit panel takes 30% of the window height but at least 170dp, and the preview gets the
     * rest. Example: a 1000px window at 2px per dp compares 300px with 340px, so the panel is
     * 340px, the preview 660px and the top offset 57px (5.7%); the preview width then comes from
     * MakaUtil for that height.
     */
    private void initAllView() {
        int windowHeight = mShowView.getHeight();
        // 编辑界面占屏幕高度的0.3，不够170dp时用170dp
        float bottomHeight = KeyboardUtil.dpToPx(170);
        float bottomHeight0 = (float) (windowHeight * 0.3);
        if (bottomHeight0 < bottomHeight) {
            mEditHeight = bottomHeight;
        } else {
            mEditHeight = bottomHeight0;
        }

        mProjectHeight = windowHeight - mEditHeight;
        mProjectWidth = MakaUtil.getProjectShowWidth(mProjectHeight);
        mTopHeight = windowHeight * 0.057;
        // MakaUtil.SIZE is static and derived from the preview size; the guide overlay offset in
        // setNewGuide multiplies by it, so it must be set before the guide runs.
        MakaUtil.SIZE = MakaUtil.getProjectSize(mProjectWidth, mProjectHeight);
        moveProject((int) mTopHeight);
        moveEditProject();

        // mView gets exactly the preview height, matching the preview laid out by moveProject.
        ViewGroup.LayoutParams vLP = mView.getLayoutParams();
        vLP.height = (int) mProjectHeight;
        mView.setLayoutParams(vLP);

        // The progress dialog is closed later by setData's main-thread handler, or in the guide by
        // its delayed runnable; the cached project is restored off the UI thread on the shared
        // pool, and only the elapsed time is logged here.
        showProgressDialog();
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                long startTime = System.currentTimeMillis();
                mPresenter.restoreCachedProject(getProjectId());
                long endTime = System.currentTimeMillis();

                Log.d(TAG, "parse json to dataModel use time(ms)=" + (endTime - startTime));
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An empty page list gives a toast and finishes the editor. Otherwise the view work is posted
     * to a main-looper handler, so it runs on the UI thread whichever thread calls setData;
     * outside the guide that handler also closes the progress dialog.
     */
    @Override
    public void setData(final List<BasePageDataModel> models) {

        if (models.size() == 0) {
            ToastUtil.postToastRes(R.string.maka_exception_data_please_try);
            finish();
            return;
        }

        Message message = new Message();
        message.obj = models;
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                setPageInfoToView(models);
                if (!mIsNewGuide) {
                    closeProgressDialog();
                }
            }
        }.sendMessage(message);

        // In the guide a separate 350 ms delayed post shows the guide for page 0 and closes the
        // dialog; it is queued on the same main looper after the message above, so
        // setPageInfoToView has already run.
        if (mIsNewGuide) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    showNewGuidePage(0, true);
                    closeProgressDialog();
                }
            }, 350);
        }

    }

    /**
     * Presenter and preview receive the same list; disableFirstEdit runs once the pages are in
     * place, and only then is the right bar button enabled.
     */
    private void setPageInfoToView(List<BasePageDataModel> models) {
        mPresenter.setPageList(models);
        mMakaProjectShowView.setData(models, (int) mProjectWidth, this, this, mMakaEditAndProjectPresenter);
        // 第一次编辑页面

        mPresenter.disableFirstEdit();
        mBarView.setRightButtonClick(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the music picker result with request code MUSICE is handled; resultCode is not
        // checked, and the url pulled from the returned intent goes straight to the presenter as
        // background music.
        if (requestCode == MUSICE) {
            String selectMusicUrl = SelectMusicActivity.getSelectMusicUrl(data);

            Log.d(TAG, "onActivityResult:music=" + selectMusicUrl);

            mPresenter.setBgMusic(selectMusicUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The from extra reports results of other screens: after a purchase the buy overlay is
        // removed and a save the user asked for is resumed; after a save from the result screen
        // the exception cache is cleared, a project-changed event is posted and home is opened.
        if (!StringUtil.isEmpty(intent.getStringExtra("from"))) {
            switch (intent.getStringExtra("from")) {
                case BUY_SUCCESS:
                    mMakaProjectShowView.removeBuyView();
                    if (mOnEditClickListener.clickSave) {
                        onSaveData();
                    }
                    break;
                case SAVE_SUCESS:
                    ProjectEditPresenter.clearExceptionCache();
                    EventBus.getInstance().post(new ProjectEntry(null, -1, "maka"));
                    //刷新首页
                    HomeActivity.open(this, 2);
            }
        }

        // The rest of the intent is read as a cut-image result: a single model first, then a list,
        // and if neither is present the intent itself is kept in mIntent; onResume consumes
        // whichever was stored.
        mImageModel = CutImageActivity.getData(intent);
        if (mImageModel == null) {
            mImageModels = CutImageActivity.getListData(intent);
            if (mImageModels == null) {
                mIntent = intent;
            }
        }
    }

    @Override
    protected void onPause() {
        addUmengPageOnPause("EditorView_ViewKey");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Applies results stored while another screen was in front. Any progress dialog left from
        // a screen switch is closed first, and branches below reopen it when they start a network
        // call.
        addUmengPageOnResume("EditorView_ViewKey");
        super.onResume();
        closeProgressDialog();
        // After an add-image request only a single picked model is inserted as a new view; a list
        // is left for the next resume that is not an add-image one.
        if (mOnEditClickListener.isAddImageView) {
            mOnEditClickListener.isAddImageView = false;
            if (mImageModel != null) {
                newStep();
                mMakaProjectShowView.addMakaView(mImageModel);
                mImageModel = null;
            }
        } else {
            // Outside add-image mode, stored models go to the edit presenter, a newStep being
            // recorded before each set is applied.
            if (mImageModels != null) {
                newStep();
                mMakaEditAndProjectPresenter.setFileModels(mImageModels);
                mImageModels = null;
            }

            if (mImageModel != null) {
                newStep();
                mMakaEditAndProjectPresenter.setFileModels(mImageModel);
                mImageModel = null;
            }

            if (mIntent != null) {
                mPresenter.addCutPage();
                mProjectBar.setVisibility(View.VISIBLE);
            }
            if (mOnEditClickListener.clickChangeBgColor) {
                mMakaEditAndProjectPresenter.setBgColorCancel();
            }
            // Unless the change-or-cut-image flag is set, a pending add-page closes the edit panel
            // 300 ms later.
            if (!mOnEditClickListener.clickChangeOrCutImage &&
                    mOnEditClickListener.clickAllPageAddPage) {
                mOnEditClickListener.clickAllPageAddPage = false;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMakaEditAndProjectPresenter.close();
                    }
                }, 300);
            }
            //buy && save
            if (mOnEditClickListener.clickBuy) {
                // A purchase the user started is checked only when logged in: for a priced
                // template the server state decides between removing the overlay (and finishing a
                // pending save) and reopening the store page, while free templates skip the check.
                // clickBuy is cleared in every case, so a logged-out return does not repeat it.
                if (mBuyAlert != null && mBuyAlert.isShowing()) {
                    mBuyAlert.dismiss();
                }
                if (UserSession.isLoggedIn()) {
                    if (getTemplateModel() != null && getTemplateModel().getPrice() > 0) {
                        showProgressDialog();
                        new TemplateStateLoader(new TemplateStateLoader.TemplateStateCallback() {

                            @Override
                            public void onGetStateSuccess(TemplateState templateState) {
                                closeProgressDialog();
                                if (templateState.ismStatus()) {
                                    mMakaProjectShowView.removeBuyView();
                                    if (mOnEditClickListener.clickSave) {
                                        onSaveData();
                                    }
                                } else {
                                    StoreDetailActivity.open(EditProjectActivity.this, getTemplateId(), "editor");
                                }
                            }


                            @Override
                            public void onGetStateError() {
                                closeProgressDialog();
                            }
                        }).loadState(getTemplateId());
                    } else {
                        mMakaProjectShowView.removeBuyView();
                        if (mOnEditClickListener.clickSave) {
                            onSaveData();
                        }
                    }
                }
                mOnEditClickListener.clickBuy = false;
            }

            //webview购买 && save
            if (WebViewMyProjectActivity.buySuccess) {
                // A purchase in the web preview sets the static buySuccess flag; the template is
                // marked bought and, if the web screen handed back a project as JSON, it replaces
                // the current one, which also sets mProjectId. Both static fields are reset so
                // this runs once.
                mMakaProjectShowView.removeBuyView();
                if (mTemplateModel != null) {
                    mTemplateModel.setIsBuy(true);
                }
                if (mBuyAlert != null && mBuyAlert.isShowing()) {
                    mBuyAlert.dismiss();
                }
                if (!StringUtil.isEmpty(WebViewMyProjectActivity.transMyProject)) {
                    Gson gson = new Gson();
                    MyProjectModel projectModel = gson.fromJson(WebViewMyProjectActivity.transMyProject,
                            MyProjectModel.class);
                    mPresenter.clearMusicChanged();
                    setMyProject(projectModel);
                    WebViewMyProjectActivity.transMyProject = null;
                }
                WebViewMyProjectActivity.buySuccess = false;
            }
        }
    }


    public ImageCache getImageCacheManager() {
        // Returns the image cache of the shared BitmapCacheManager instance; this activity owns no
        // cache of its own.
        BitmapCacheManager mBitmapCacheManager = BitmapCacheManager.BITMAP_CACHE_MANAGER;
        return mBitmapCacheManager.getmImageCache();
    }

    /**
     * 销毁时保管最后现场
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mJumpState decides what happens to the exception cache when the system saves state:
        // normally (JUMP_OTHER) the current pages are written to it on a new thread; after a jump
        // to the preview (JUMP_LOOK, set in onJumpSeeProject) the cache is cleared instead.
        if (mJumpState == JUMP_OTHER) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    savePageInfoToFile();
                }
            };
            thread.start();
        } else if (mJumpState == JUMP_LOOK) {
            ProjectEditPresenter.clearExceptionCache();
        }
        // Resetting to JUMP_OTHER means only the first state save after a preview jump clears the
        // cache; later saves write it again.
        mJumpState = JUMP_OTHER;
    }


    private void moveProject(int top) {
        // The cast requires the preview to sit in a RelativeLayout; it receives the computed
        // preview height and the top offset as its margin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMakaProjectShowView.getLayoutParams();
        lp.height = (int) mProjectHeight;
        lp.topMargin = top;
        mMakaProjectShowView.setLayoutParams(lp);
    }

    private void moveEditProject() {
        // The edit view is stretched to the parent's full height, independent of mEditHeight.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMakaEditView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mMakaEditView.setLayoutParams(lp);
    }

    public void addImageView() {
        // The flag is set before the picker opens, so onResume inserts the picked image as a new
        // view instead of replacing content.
        mOnEditClickListener.isAddImageView = true;
        SelectPictureActivity.open(this);
    }


    @Override
    public void onSelectView(MakaOperateView view) {
        // Selecting a page itself goes through onRightButtonClick with a null view, which can only
        // confirm an open edit because the preview branch needs a non-null view; any other element
        // opens its edit panel.
        if (view instanceof MakaPageView) {
            onRightButtonClick(null);
        } else {
            onShowEditView(view);
        }
    }

    public void onShowEditView(MakaOperateView view) {
        mMakaEditAndProjectPresenter.show(view);
        changeBarView(view);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed here and acts only when the edit presenter allows leaving: it
        // runs the normal back flow, or in the guide only reminds the user to finish it. Other
        // keys go to the superclass.
        boolean isBack = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 是否可以退出
            if (mMakaEditAndProjectPresenter.onIsKeyBack()) {
                if (!mIsNewGuide) {
                    onLeftButtonClick(null);
                } else {
                    ToastUtil.makeToast(R.string.maka_please_complete_new_guide);
                }
            }
        } else {
            isBack = super.onKeyUp(keyCode, event);
        }
        return isBack;
    }

    @Override
    public void onRightButtonClick(View v) {
        // Dispatch depends on the right button's current text: the OK text confirms the edit
        // panel, the preview text starts a preview; changeBarView and changeBarInfo swap the
        // texts.
        String str = mBarView.getRightTextView().getText().toString();
        if (str.equals(getText(R.string.maka_ok))) {
            mMakaEditAndProjectPresenter.onClickBarRightOk();
        } else if (str.equals(getString(R.string.maka_yulan))) {
            if (v != null) {
                setPreViewUmengEvent();//预览
                StatUtil.recordClick("Editor_Preview_ClickKey");
                onLookProject();
            }
        }
    }

    private void setPreViewUmengEvent() {
        Map<String, String> map = new HashMap<>();
        map.put("", "");
        StatUtil.recordClickWithParams("NEW_EDITOR_PREVIEW_ACTIVE", map);
    }

    public void onLookProject() {
        // Preview is the pending action. A changed, new or unsaved project must pass through the
        // server: logged-in users upload images first, logged-out ones go straight to getData.
        // Otherwise the saved project is previewed directly. The new-project flag is cleared after
        // the first pass, so later previews depend on the change flag and the model.
        mAction = LOOK_PROJECT;
        if (mPresenter.isMusicChanged() || mIsNewCreateProject || getMyProjectModel() == null) {
            if (UserSession.isLoggedIn()) {
                upLoadImage();
            } else {
                mMakaEditAndProjectPresenter.getData();
            }
            mIsNewCreateProject = false;
        } else {
            onJumpSeeProject();
        }
    }

    private void onJumpSeeProject() {
        // Finishes a save or preview once a project model exists: the model's guide flag and page
        // data are cleared and the change flag and preview steps reset.
        if (getMyProjectModel() != null) {
            MyProjectModel m = getMyProjectModel();
            m.setIsNewGuide(false);
            m.setPdata("");
            mPresenter.clearMusicChanged();
            mMakaProjectShowView.clearStep();//清空指令

            // mAction decides the ending: SAVE_PROJECT_QUIT toasts, tells listeners and opens
            // home; SAVE_PROJECT stops here; anything else opens the web preview, but only while
            // this activity is on top and not finishing.
            if (mAction == SAVE_PROJECT_QUIT) {
                ToastUtil.makeToast(R.string.maka_save_success);
                EventBus.getInstance().post(new ProjectEntry(null, -1, "maka"));
                HomeActivity.open(this, 2);
                ProjectEditPresenter.clearExceptionCache();
            } else if (mAction != SAVE_PROJECT) {
                mIsCreateProject = true;
                // JUMP_LOOK makes the next onSaveInstanceState clear the exception cache instead
                // of writing it, and mHtml is emptied for the next round.
                mJumpState = JUMP_LOOK;
                mHtml = "";
                if (!isFinishing() && isTopActivity()) {
                    WebViewMyProjectActivity.open(this, m);
                    if (!mIsNewGuide) {
                        addUmengClickStatistics("Project_PreView_ClickKey");
                    } else {
                        addUmengClickStatistics("BeginnerGuide_Preview_ClickKey");
                    }
                }
            }
        }
    }

    private void upLoadImage() {
        mMakaProjectShowView.upLoadImage(this);
    }

    /**
     * 改变标题栏
     */
    private void changeBarView(MakaOperateView view) {
        // Any selected view turns the right button into OK and hides the back button until
        // changeBarInfo restores both.
        if (view != null) {
            mBarView.setRightTextView(getString(R.string.maka_ok));
            mBarView.closeLeftView();
        }
    }

    /**
     * 图片上传成功
     */
    @Override
    public void onUpLoadImageSuccess() {
        // Upload done: the change flag is cleared, the cover url is read from the preview, and
        // page data is requested from the edit presenter.
        mPresenter.clearMusicChanged();
        mCoverUrl = mMakaProjectShowView.getCoverUrl();
        mMakaEditAndProjectPresenter.getData();
    }

    /**
     * 图片上传失败
     */
    @Override
    public void onUpLoadImageFail(final Object obj) {
        // The first three failures only toast and close the progress dialog on the main thread,
        // where the count is raised. Example: counts 0, 1 and 2 toast and become 1, 2 and 3; the
        // fourth failure sees 3, carries on as if the upload had worked and resets the count to 0.
        if (mUpImageLoadCount <= 2) {
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ToastUtil.makeToast(String.valueOf(obj) + getString(R.string.maka_upLoadImage_fail));
                    closeProgressDialog();
                    mUpImageLoadCount++;
                }
            };
            handler.sendMessage(new Message());
        } else {
            onUpLoadImageSuccess();
            mUpImageLoadCount = 0;
        }
    }


    @Override
    public void onOkClick(View view) {
        changeBarInfo();
    }

    @Override
    public int pageSize() {
        // Returns 0 while the preview view is missing, so callers get a count before layout too.
        return mMakaProjectShowView == null ? 0 : mMakaProjectShowView.getPageSize();
    }

    @Override
    public void addOnePage(BasePageDataModel m) {
        // Adding a page marks the project as changed, so the next preview or back press treats it
        // as edited.
        getPresenterView().markMusicChanged();
        mMakaProjectShowView.addPage(m);
    }

    /**
     * 移动页面及视图
     */
    @Override
    public void movePositionPage(int position) {
        mMakaProjectShowView.movePage(position);
    }


    @Override
    public void deleteOnePage(int position) {
        mMakaProjectShowView.deletePage(position);
    }

    @Override
    public float getTop() {
        // The top offset set in initAllView; 0 before the window has been laid out.
        return (float) mTopHeight;
    }

    @Override
    public void onSeeProject(String projectData) {
        Log.i("EditProjectActivity", "data=" + projectData);
        // Empty page data gives a toast and stops. Otherwise a server save happens only for a
        // logged-in user whose template needs no payment or who is a free member; everyone else
        // sees the data in the web preview with the template and cover.
        if (projectData == null || 0 == projectData.length()) {
            ToastUtil.showToast(R.string.maka_exception_data_please_try);
            closeProgressDialog();

        } else {
            mCoverUrl = mMakaProjectShowView.getCoverUrl();
            // True for an unbought template with nonzero price and real price; getRealPrice is
            // parsed as a double, so a non-numeric value throws NumberFormatException here.
            // Example: an unbought template priced 5 for a non-member makes this true and isCreate
            // false, so the web preview opens.
            boolean data = getTemplateModel() != null && (!(getTemplateModel().ismIsBuy())) && getTemplateModel()
                    .getPrice() != 0 && Double.parseDouble(getTemplateModel().getRealPrice()) != 0;
            boolean isFree = isMemberFree();
            boolean isCreate = UserSession.isLoggedIn() && (!data || isFree);
            if (isCreate) {
                mHtml = projectData;
                // An existing project outside the guide is updated with its version raised by one;
                // a new project, or any project during the guide, is sent through requestUpdate
                // without a project id.
                if (mProjectId.length() != 0 && !mIsNewGuide) {
                    int version = mMyProjectModel.getVersion() + 1;
                    mMyProjectModel.setmVersion(version);
                    mPresenter.requestProject(version, mHtml, mProjectId, mCoverUrl);
                } else {
                    mPresenter.requestUpdate(mHtml, mCoverUrl);
                }
            } else {
                closeProgressDialog();
                WebViewMyProjectActivity.open(EditProjectActivity.this, projectData, getTemplateId(), getTemplateModel
                        (), mCoverUrl);
            }
        }
    }

    public MakaProjectShowView getMakaProjectShowView() {
        return mMakaProjectShowView;
    }

    private void changeBarInfo() {
        //修改右侧文字
        mBarView.setRightTextView(getString(R.string.maka_yulan));
        mBarView.setTitle(mTitle);
        mBarView.getTitle().setVisibility(View.GONE);
        mMakaProjectShowView.showProjectBar();
        if (!mIsNewGuide) {
            mBarView.showLeftView();
        }
        onNewGuideOk();
    }

    /**
     * 编辑和预览界面异常
     */
    @Override
    public boolean onExceptions() {
        //直接保存
        if (mIsException) {
            mIsException = false;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    showRemindBox(new int[]{R.string.maka_i_know,}, R.string
                            .maka_edit_project_show_exception, R.string.maka_toast, -100);
                    Looper.loop();
                }
            };
            thread.start();

            savePageInfoToFile();
        }
        return true;
    }

    private void savePageInfoToFile() {
        // 保存最新异常
        if (!mIsNewGuide) {
            String pageInfo = mMakaEditAndProjectPresenter.getPageInfo();
            if (pageInfo != null && pageInfo.length() != 0) {
                mPresenter.saveException(pageInfo, getProjectId(), getTemplateId(), getMyProjectModel());
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The event subscription is released before super.onDestroy, any pending auth load is
        // cancelled, and the static running flag read by the delayed buy prompt is cleared.
        SubscriptionUtil.unsubscribe(mMemberSubscription);
        super.onDestroy();
        if (mAuthMission != null) {
            mAuthMission.cancel();
            mAuthMission = null;
        }
        isEditorRun = false;
    }

    private void onNoRestoreData() {
        // Declining a restore drops the exception cache and lets the presenter apply the project's
        // own data.
        ProjectEditPresenter.clearExceptionCache();
        mPresenter.applyProjectData();
    }

    private void onRestoreData() {
        // Accepting a restore marks the project as changed, so the restored pages go through
        // upload on the next preview and trigger the save question on back.
        mPresenter.markMusicChanged();
        mPresenter.finishRefreshState();
    }

    /**
     * 清空缓存
     */
    private void onClearDataAgain() {
        ProjectEditPresenter.clearExceptionCache();
    }

    /**
     * 点击关闭清空缓存
     */
    private void onNoSaveData() {
        //清空存的项目保护
        ProjectEditPresenter.clearExceptionCache();
        // A logged-in user who created a project in this session and has an id goes home first,
        // with type 0 when a project model exists and 2 otherwise; the cache is cleared and the
        // activity finishes in every branch.
        if (UserSession.isLoggedIn()) {
            int type = 2;
            if (getMyProjectModel() != null) {
                type = 0;
            }

            if (mIsCreateProject) {
                if (getProjectId().length() != 0) {
                    // 直接退出
                    HomeActivity.open(this, type);
                }
            }
            //清空存的项目保护
            ProjectEditPresenter.clearExceptionCache();
            finish();

        } else {
            finish();
        }
    }

    /**
     * 点击保存
     */
    private void onSaveData() {
        // Save-and-quit runs through the same upload chain as preview; onJumpSeeProject sees
        // SAVE_PROJECT_QUIT at the end and returns home.
        mAction = SAVE_PROJECT_QUIT;
        upLoadImage();
    }

    /**
     * 重新创建项目
     */
    private void onReCreateProject() {
        mPresenter.requestUpdate(mHtml, mCoverUrl);
    }

    /**
     * 重新保存
     */
    private void reSaveProject() {
        // Raises the model version by one before sending it with the html and cover, as
        // onSeeProject does; mMyProjectModel must be set.
        int version = mMyProjectModel.getVersion() + 1;
        mMyProjectModel.setmVersion(version);
        mPresenter.requestProject(version, mHtml, mProjectId, mCoverUrl);
    }

    /**
     * 弹出框左侧按钮点击
     */
    @Override
    protected void onRemindBoxLeftButtonClick(int keyCode) {
        // Left buttons mostly discard: decline the restore, quit, or clear the cache. On a create
        // or save failure the change flag is set again, so the next preview or back retries the
        // server round trip.
        switch (keyCode) {
            case REMIND_RESORE:
                onNoRestoreData();
                break;
            case REMIND_BACK_NOT_BUY:
                ProjectEditPresenter.clearExceptionCache();
                finish();
                break;
            case REMIND_CLEAR_FAIL:
                onClearDataAgain();
                break;
            case CREATE_FAIL:
                mPresenter.markMusicChanged();
                break;
            case SAVE_FAIL:
                mPresenter.markMusicChanged();
                break;
            case REMIND_BACK_HSA_BUY:
                //直接退出
                onNoSaveData();
                break;
            case REMIND_BACK_HAS_EDIT:
                ProjectEditPresenter.clearExceptionCache();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出框右侧按钮点击
     */
    @Override
    protected void onRemindBoxRightButtonClick(int keyCode) {
        // REMIND_BACK_NOT_BUY marks a save as wanted and heads to purchase, via login with
        // clickBuy set when logged out. REMIND_BACK_HAS_EDIT sets mNeedSave and runs the member
        // check, whose result chooses between saving and the buy prompt. REMIND_BACK_HSA_BUY saves
        // directly.
        switch (keyCode) {
            case REMIND_RESORE:
                onRestoreData();
                break;
            case REMIND_BACK_NOT_BUY:
                onClickSave();
                StatUtil.recordClick("TemplatePurchase_EditorAlert_ClickKey");
                if (UserSession.isLoggedIn()) {
                    StoreDetailActivity.open(this, getTemplateId(), "editor");
                } else {
                    //未登录时标记购买并跳转登录
                    onClickBuy();
                    LoginActivity.open(EditProjectActivity.this, 2);
                }
                break;
            case REMIND_BACK_HAS_EDIT:
                setSaveUmengEvent();
                mNeedSave = true;
                if (UserSession.isLoggedIn()) {
                    checkMemberAuth();
                } else {
                    LoginActivity.open(this, 2);
                }
                break;
            case REMIND_BACK_HSA_BUY:
                setSaveUmengEvent();
                onSaveData();
            default:
                break;
        }
    }

    private void setSaveUmengEvent() {
        Map<String, String> map = new HashMap<>();
        map.put("", "");
        StatUtil.recordClickWithParams("NEW_EDITOR_SAVE_CLICK", map);
    }

    @Override
    public ProjectEditPresenter getPresenterView() {
        return mPresenter;
    }

    @Override
    public void toastIsHaveCacheInfo() {
        // Offers a restore under REMIND_RESORE: the left button declines through onNoRestoreData,
        // the right one restores through onRestoreData.
        showRemindBox(new int[]{R.string.maka_no_restore, R.string.maka_restore}, R.string
                .maka_editprojet_is_have_cache_info, R.string.maka_toast, REMIND_RESORE, true);
    }

    @Override
    public void toastClearCacheFail() {
        // Uses SAVE_FAIL, so its left button sets the change flag again for a retry.
        showRemindBox(new int[]{R.string.maka_yes, R.string.maka_no}, R.string
                .maka_update_faile, R.string.maka_toast, SAVE_FAIL, true);
    }

    @Override
    public void toastUpdateProjectFail() {
        showRemindBox(new int[]{R.string.maka_ok}, R.string
                .maka_update_faile, R.string.maka_toast, SAVE_FAIL, true);
    }

    @Override
    public void toastCreateProjectFail() {
        // Uses CREATE_FAIL, so dismissing it marks the project changed and the next preview tries
        // to create it again.
        showRemindBox(new int[]{R.string.maka_ok}, R.string
                .maka_create_project_fail, R.string.maka_toast, CREATE_FAIL, true);
    }

    @Override
    public void onLeftButtonClick(View v) {
        // With edits, the user is asked whether to quit or save under REMIND_BACK_HAS_EDIT.
        // Without edits, the cache is cleared and the editor closes; for a saved project mAction
        // is first set to save-and-quit.
        Map<String, String> map2 = new HashMap<>();
        map2.put("", "");
        StatUtil.recordClickWithParams("NEW_EDITOR_BACK_CLICK", map2);
        //判断是否有编辑记录
        if (mPresenter.isMusicChanged()) {
            //当有编辑记录时
            showRemindBox(new int[]{R.string.maka_logout_now, R.string.maka_save,}, R.string.maka_save_tip,
                    R.string.maka_wifi_tip_title, REMIND_BACK_HAS_EDIT, true);
        } else {
            //有项目保存（重新编辑）
            if (getMyProjectModel() != null) {
                mAction = SAVE_PROJECT_QUIT;
                ProjectEditPresenter.clearExceptionCache();
                finish();
            } else {
                ProjectEditPresenter.clearExceptionCache();
                finish();
            }
        }

    }

    /**
     * 返回时弹出保存或购买提示
     */
    public void onBack() {
        // Shown when saving is not allowed. The save-worded variant appears for a logged-out user
        // on a free template, or for an id starting with "@", which the page-info open method
        // stores under TEMPLATE_ID; otherwise the buy-worded one. Both use REMIND_BACK_NOT_BUY, so
        // their buttons behave the same.
        if ((!(UserSession.isLoggedIn()) && getTemplateModel() != null && getTemplateModel().getPrice() == 0)
                || (getTemplateId() != null && getTemplateId().startsWith("@"))) {
            showRemindBox(new int[]{R.string.maka_logout_now, R.string.maka_save,}, R.string.maka_save_tip,
                    R.string.maka_wifi_tip_title, REMIND_BACK_NOT_BUY, true);
        } else {
            showRemindBox(new int[]{R.string.maka_logout_now, R.string.maka_buy_now,}, R.string.maka_buy_tip,
                    R.string.maka_wifi_tip_title, REMIND_BACK_NOT_BUY, true);
        }
    }

    private void checkMemberAuth() {
        // Logged-out users are skipped with no dialog; otherwise the progress dialog opened here
        // is closed by loadAuthSuccess or loadAuthFailed, or left open while the save chain runs.
        if (UserSession.isLoggedIn()) {
            showProgressDialog();
            if (mAuthMission == null) {
                mAuthMission = new MemberAuthMission(this);
            }
            mAuthMission.loadAuth();
        }
    }

    @Override
    public void loadAuthSuccess(AuthModel authModel) {
        // Stores the member flag and removes the buy overlay for free members. With a pending
        // save, saving goes ahead for a free member, a bought or free template, an existing
        // project, or a logged-in user with an "@" id. Example: a logged-in non-member on an
        // unbought priced template with no project model gets the onBack prompt.
        mEnableMaka = authModel.getEnableMaka();
        if (isMemberFree()) {
            mMakaProjectShowView.removeBuyView();
        }
        if (mNeedSave) {
            if (isMemberFree() || (UserSession.isLoggedIn() && isTemplateBuy()) || getMyProjectModel() != null
                    || (UserSession.isLoggedIn() && getTemplateId() != null && getTemplateId().startsWith("@"))) {
                onSaveData();
            } else {
                closeProgressDialog();
                onBack();
            }
        } else {
            closeProgressDialog();
        }
    }

    @Override
    public void loadAuthFailed() {
        closeProgressDialog();
        ToastUtil.makeToast(getResources().getString(R.string.maka_exception_network));
    }

    public boolean isMemberFree() {
        // True only when both the auth member flag and the template's lease flag equal ENABLE_USE;
        // before auth returns mEnableMaka is null, so the result is false.
        return ENABLE_USE.equals(mEnableMaka) && ENABLE_USE.equals(mEnableLease);
    }

    private boolean isTemplateBuy() {
        // Bought, price zero, or a real price parsing to zero counts as bought; no template model
        // counts as not bought.
        return (getTemplateModel() != null) && (getTemplateModel().ismIsBuy() || getTemplateModel().getPrice() == 0
                || Double.parseDouble(getTemplateModel().getRealPrice()) == 0);
    }

    @Override
    public String getPageInfo() {
        // A stored cut-image intent takes precedence: Data.pageData and the cut url are taken from
        // it and both it and pageData are cleared. Otherwise the jump type picks project data,
        // template data, or the one-shot Data.pageData from the page-info open method.
        String data = "";

        if (mIntent != null) {
            data = Data.pageData;
            mCutImageUrl = mIntent.getStringExtra(IMAGE_CUT_URL);
            Data.pageData = null;
            mIntent = null;
        } else {
            String mJumpType = getJumpType();
            Log.i(TAG, "--type-->" + mJumpType);
            // getJumpType turns a missing extra into an empty string, so the switch never sees
            // null; missing sources return EXCEPTION_BACK, and an unknown type opens home and
            // returns data as initialized.
            switch (mJumpType) {
                //从项目中传的数据
                case EditProjectActivity.MY_PROJECT: {
                    MyProjectModel projectModel = getMyProjectModel();
                    if (projectModel == null) {
                        return EXCEPTION_BACK;
                    } else {
                        data = projectModel.getPdata();
                    }
                    break;
                }
                case EditProjectActivity.TEMPlATE: {
                    TemplateModel template = getTemplateModel();
                    if (template == null) {
                        return EXCEPTION_BACK;
                    } else {
                        data = template.getPdata();
                    }
                    break;
                }
                case PROJECT_TEMPLATE_ID: {
                    Log.i(TAG, "--data-->" + Data.pageData);
                    data = Data.pageData;
                    Data.pageData = null;
                    if (data == null || data.length() == 0) {
                        return EXCEPTION_BACK;
                    }
                    break;
                }
                default:
                    HomeActivity.open(this, 2);
                    break;
            }
        }
        return data;
    }

    public MakaEditAndProjectPresenter getMakaEditAndProjectPresenter() {
        return mMakaEditAndProjectPresenter;
    }

    @Override
    public void onCloseEditView(MakaAnimation makaAnimation) {
    }

    @Override
    public void onShowEditView(MakaAnimation makaAnimation) {
        // During the guide, opening an edit panel unblocks touches so the user can work in it.
        if (mIsNewGuide && !mOnEditClickListener.isNewGuideOver) {
            mOnEditClickListener.isWindowIsClick = false;
        }
    }

    @Override
    public void onShowEditHomeView(MakaAnimation makaAnimation) {
        // Returning to the edit home clears the preview's selection and the presenter's close
        // state.
        mMakaProjectShowView.clearViewOperate();
        mMakaEditAndProjectPresenter.clearCloseEditView();
    }

    private View mImageNext = null;

    private ImageView mNewGuideImageView;


    /**
     * 新手指导完成
     */
    public void onNewGuideOk() {
        // On the last page (page count minus one equals the guide index) the guide ends, touches
        // are unblocked and the finish image and right bar button come back; otherwise the next
        // arrow shows. Example: with 3 pages, index 2 ends the guide and index 1 shows next. The
        // current page's guide flag is then cleared so it is not guided again.
        if (mIsNewGuide && !mOnEditClickListener.isNewGuideOver) {
            //设置指导如果完成
            if ((mMakaProjectShowView.getPageSize() - 1) == mNewGuidePageIndex) {
                //信息完成下一步
                mOnEditClickListener.isNewGuideOver = true;
                mOnEditClickListener.isWindowIsClick = false;
                mNewGuideImageView.setVisibility(View.VISIBLE);
                closeGuideNext();
            } else {
                showGuideNext();
            }
            // 关闭新手指导
            MakaView guideView = mMakaViewGuides.get(mNewGuidePageIndex);
            if (guideView != null && guideView.mIsOverNewGuide) {
                guideView.mIsOverNewGuide = false;
            }
        }
    }

    private void showGuideNext() {
        // The next arrow and the right bar button are toggled in opposite directions by this
        // method and closeGuideNext.
        mImageNext.setVisibility(View.VISIBLE);
        mBarView.getRightView().setVisibility(View.GONE);
    }

    private void closeGuideNext() {
        mImageNext.setVisibility(View.GONE);
        mBarView.getRightView().setVisibility(View.VISIBLE);
    }

    public void onClickChangeOrCutImage(MakaAnimation makaAnimation) {
        // Set only while the animation is showing; onResume then keeps the edit panel open after
        // an add-page.
        if (makaAnimation.isShow()) {
            mOnEditClickListener.clickChangeOrCutImage = true;
        }
    }

    /**
     * 开启新手指导界面
     *
     * @param isFirst 是否延迟开启新手指导界面
     */
    public void showNewGuidePage(final int index, boolean isFirst) {
        // Shows the guide for one page if its view still wants guiding: touches are blocked, an
        // overlay is obtained if none is visible, then filled at once or, when isFirst is set, 500
        // ms later with a fade-in. index must lie within mMakaViewGuides.
        mNewGuidePageIndex = index;
        if (mIsNewGuide && mMakaViewGuides != null) {
            final MakaView makaView = mMakaViewGuides.get(index);
            //判断当前界面是否允许新手指导
            if (makaView != null && makaView.mIsOverNewGuide) {
                mOnEditClickListener.isWindowIsClick = true;
                closeGuideNext();

                if (mNewGuideView == null || mNewGuideView.getVisibility() == View.GONE) {
                    mNewGuideView = mMakaFrameWork.setNewGuideView();
                    mNewGuideView.setNewGuideType(1);
                }
                mNewGuideView.setVisibility(View.GONE);

                if (isFirst) {//切换界面需要缓冲
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setNewGuide(makaView, index);
                            AnimationUtil.startAnimation(mNewGuideView, R.anim.maka_alpha);
                        }
                    }, 500);
                } else {
                    setNewGuide(makaView, index);
                }
            }
        }
    }

    private void setNewGuide(final MakaView makaView, final int index) {
        mNewGuideView.setVisibility(View.VISIBLE);

        // Text views get one hint image and every other view the other. The hint image is moved
        // left in proportion to the index; example: index 2, SIZE 0.5 and 10dp at 2px per dp gives
        // 640*0.5*2 + 40 = 680px off its left margin. Tapping the overlay removes it and forwards
        // the tap to the guided view.
        int res = (makaView instanceof MakaTextView) ? R.drawable.maka_guide_5_1x : R.drawable.maka_guide_4_1x;
        mNewGuideView.setView(makaView, res, new NewGuideView.OnNewGuideListener() {
            @Override
            public void onGuideView(ImageView guideImageView) {
                mOnEditClickListener.isWindowIsClick = false;
                RelativeLayout.LayoutParams guideParams = (RelativeLayout.LayoutParams) guideImageView
                        .getLayoutParams();
                guideParams.leftMargin = (int) (guideParams.leftMargin - (640.0 * MakaUtil.SIZE * index + KeyboardUtil
                        .dpToPx(10 * index)));
                guideImageView.setLayoutParams(guideParams);
            }

            @Override
            public void onGuideClickView() {
                mMakaFrameWork.removeView(mNewGuideView);
                mNewGuideView.setVisibility(View.GONE);
                makaView.onClick(makaView);
            }
        });
        mOnEditClickListener.isWindowIsClick = false;
    }

    @Override
    public MusicModel getBgMusicUrl() {
        // The presenter's music wins; when it has none and a project model is set, the project's
        // stored music JSON is parsed into a MusicModel. With neither, the presenter's null is
        // returned.
        if (mPresenter.getBgMusic() == null) {//为空时使用项目存档的音乐
            MyProjectModel myProjectModel = getMyProjectModel();
            Log.e(TAG, "getBgMusicUrl:myProjectModel=" + myProjectModel);
            if (mMyProjectModel != null) {
                String musicJson = myProjectModel.getMusicJson();
                Log.e(TAG, "getBgMusicUrl:musicJson=" + myProjectModel);
                if (musicJson != null && musicJson.length() != 0) {
                    Gson gs = new Gson();
                    return gs.fromJson(musicJson, MusicModel.class);
                }
            }

        }
        return mPresenter.getBgMusic();
    }


    @Override
    public void onBgImage() {
        // The flag is set before anything else so onResume can cancel the color change later. Only
        // when the preview allows background editing at its current position is the current page
        // selected and opened for editing; a missing page gives an error toast.
        mOnEditClickListener.clickChangeBgColor = true;
        if (mMakaProjectShowView.isSetBgAndAddButtonClick()) {
            //设置背景颜色
            MakaPageView makaPageView = (MakaPageView) mMakaProjectShowView.getNowPageView();
            if (makaPageView == null) {
                ToastUtil.showToast(R.string.maka_exception_data_please_try);
            } else {
                makaPageView.onSelectBorderView(makaPageView);
                onShowEditView(makaPageView);
            }
        } else {
            ToastUtil.makeToast(R.string.maka_plear_move_location);
        }
    }

    /**
     * 编辑界面各操作的点击标记
     */
    class OnEditClickListener {

        //页面更换或者剪切图片
        public boolean clickChangeOrCutImage = false;

        //所有页面添加
        public boolean clickAllPageAddPage = false;

        //改变背景颜色
        public boolean clickChangeBgColor = false;

        //为true时屏蔽触摸事件
        public boolean isWindowIsClick = false;

        //新手指导完成
        public boolean isNewGuideOver = false;

        //是否加图
        public boolean isAddImageView = false;

        //是否点击购买
        public boolean clickBuy = false;

        //是否点击保存
        public boolean clickSave = false;

    }

    @Override
    public void onAllPageClickAddPage() {
        // Set when a page is added from the all-pages view; onResume clears it and closes the
        // panel.
        mOnEditClickListener.clickAllPageAddPage = true;
    }

    @Override
    public void onClickBuy() {
        // Only records the request; onResume performs the purchase check when the user comes back.
        mOnEditClickListener.clickBuy = true;
    }

    @Override
    public void onClickSave() {
        // Read after a purchase, in onNewIntent and onResume, to decide whether to continue into
        // saving.
        mOnEditClickListener.clickSave = true;
    }

    @Override
    public void createProjectSuccess(MyProjectModel projectModel) {
        // A null model gives an error toast. Otherwise the cache is cleared and the returned id is
        // kept unless empty; during the guide the new model takes the guide project's thumbnail
        // and name. It becomes current before onJumpSeeProject acts on mAction.
        if (projectModel == null) {
            ToastUtil.showToast(R.string.maka_exception_data_please_try);
        } else {
            ProjectEditPresenter.clearExceptionCache();
            mProjectId = projectModel.getId().length() == 0 ? mProjectId : projectModel.getId();
            if (getMyProjectModel() != null) {
                if (mMyProjectModel.isNewGuide()) {
                    projectModel.setThumb(mMyProjectModel.getThumb());
                    projectModel.setName(mMyProjectModel.getName());
                }
            }
            mMyProjectModel = projectModel;
            onJumpSeeProject();
        }
    }

    @Override
    public void UpdateProjectSuccess(MyProjectModel projectModel, int version) {
        // If a model exists its version is raised by one; the flow then ends in onJumpSeeProject
        // just like a create.
        if (mMyProjectModel != null) {
            int version0 = mMyProjectModel.getVersion() + 1;
            mMyProjectModel.setmVersion(version0);
        }
        onJumpSeeProject();
    }

    //页面跳转拼接
    private static Intent getIntent(Activity activity, String isType, String templateId) {
        // Static two-argument helper; calls to getIntent() with no arguments elsewhere still reach
        // the activity's own intent because the signatures differ.
        Intent intent = new Intent(activity, EditProjectActivity.class);
        intent.putExtra(TYPE, isType);
        intent.putExtra(TEMPLATE_ID, templateId);
        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While isWindowIsClick is true every touch is dropped before any view sees it, which is
        // how the guide locks the screen between steps.
        return mOnEditClickListener.isWindowIsClick ? false : super.dispatchTouchEvent(ev);
    }

    public String getCategoryId() {
        MyProjectModel myProjectModel = getMyProjectModel();
        // Empty when there is no project model or it has no category id, so callers never get
        // null.
        String id = (myProjectModel == null) ? "" : myProjectModel.getCategoryId();
        return (id == null) ? "" : id;
    }

    @Override
    public String getTemplateId() {
        // Resolved once and cached while non-empty. Later sources override earlier ones: template
        // model id, then the project's template id, then the TEMPLATE_ID extra, and in the guide
        // the project's own id, which relies on the project model that mIsNewGuide required in
        // onCreate.
        Log.i(TAG, "----Template=" + mTemplateId);
        Log.i(TAG, "----TemplateModel2=" + getTemplateModel());
        if (mTemplateId == null || 0 == mTemplateId.length()) {
            if (getTemplateModel() != null) {
                mTemplateId = getTemplateModel().getId();
            }
            if (getMyProjectModel() != null) {
                mTemplateId = getMyProjectModel().getTemplateId();
            }

            if (!StringUtil.isEmpty(getIntent().getStringExtra(TEMPLATE_ID))) {
                mTemplateId = getIntent().getStringExtra(TEMPLATE_ID);
            }
            if (mIsNewGuide) {
                mTemplateId = getMyProjectModel().getId();
            }
        }
        return mTemplateId;
    }

    @Override
    public String getJumpType() {
        // Read once from the TYPE extra and cached; a missing extra becomes an empty string that
        // matches none of the jump types.
        if (mJumpType == null || 0 == mJumpType.length()) {
            mJumpType = getIntent().getStringExtra(TYPE);
            if (TextUtils.isEmpty(mJumpType)) {
                mJumpType = "";
            }
        }
        return mJumpType;
    }

    @Override
    public MyProjectModel getMyProjectModel() {
        // Parses Data.projectData on the first call and clears it, so the JSON is consumed by one
        // editor instance; later calls return the cached model. Without JSON the result stays null
        // and the lookup runs again on the next call.
        if (mMyProjectModel == null) {
            if (Data.projectData == null || 0 == Data.projectData.length()) {
                mMyProjectModel = null;
            } else {
                Gson gs = new Gson();
                mMyProjectModel = gs.fromJson(Data.projectData, MyProjectModel.class);
                Data.projectData = null;
            }
        }
        return mMyProjectModel;
    }

    @Override
    public TemplateModel getTemplateModel() {
        // Parses Data.templateData while nothing is cached and, unlike project data, leaves it in
        // place. Gson returns null for null input, and a parse error is caught and logged, leaving
        // the model null.
        try {
            if (mTemplateModel == null) {
                Gson gson = new Gson();
                mTemplateModel = gson.fromJson(Data.templateData, TemplateModel.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTemplateModel;
    }

    @Override
    public String getCutImageUrl() {
        // Falls back to the IMAGE_CUT_URL extra while getPageInfo has not set a url.
        if (mCutImageUrl == null || 0 == mCutImageUrl.length()) {
            mCutImageUrl = getIntent().getStringExtra(IMAGE_CUT_URL);
        }
        return mCutImageUrl;
    }

    @Override
    public boolean isExceptionExit() {
        // One-shot: returns the boolean that openException stores in the intent and then writes
        // false under the same key, so a later call sees false.
        Intent intent = getIntent();
        boolean intentExtra = getIntent().getBooleanExtra("", false);
        intent.putExtra("", false);
        return intentExtra;
    }

    @Override
    public void setExceptionTemplateId(String exceptionTemplateId) {
        // Used when restoring from the exception cache; a non-empty id set here skips the lazy
        // lookups in getTemplateId and getProjectId.
        mTemplateId = exceptionTemplateId;
    }

    @Override
    public void setExceptionProjectId(String exceptionProjectId) {
        mProjectId = exceptionProjectId;
    }

    @Override
    public void setMyProject(MyProjectModel myProject) {
        // Model and id are replaced together, the id copied from the model.
        mMyProjectModel = myProject;
        mProjectId = myProject.getId();
    }

    @Override
    public String getProjectId() {
        // Filled from the project model while empty; calling it also triggers the one-time parse
        // in getMyProjectModel.
        MyProjectModel myProjectModel = getMyProjectModel();
        if (mProjectId.length() == 0) {
            String projectId = myProjectModel == null ? "" : myProjectModel.getId();
            mProjectId = projectId;
        }
        return mProjectId;
    }


//----------------------------------------------------------------------------------------------

    @Deprecated
    public static void startActivity(Activity context, String jumpType) {
        // Launches with only the jump type; no Data field is set, so the editor reads whatever
        // they already hold.
        ActivityLauncher.launch(
                context, EditProjectActivity.class,
                TYPE, jumpType);
    }


    /**
     * @param project 项目信息
     */
    public static void open(Activity context, MyProjectModel project) {
        // The project travels as JSON in Data.projectData, not in the intent; templateData is
        // cleared so getTemplateModel finds no template for this editor.
        Intent intent = getIntent(context, MY_PROJECT, "");
        Data.projectData = new Gson().toJson(project);//gjson转化
        Data.templateData = null;
        ActivityLauncher.launch(context, intent);
    }

    /**
     * @param templateModel 模板信息
     */
    public static void open(Activity context, TemplateModel templateModel) {
        // Template JSON goes into Data.templateData; the intent carries only the jump type.
        Intent intent = getIntent(context, TEMPlATE, "");
        Data.templateData = new Gson().toJson(templateModel);//gjson转化
        ActivityLauncher.launch(context, intent);
    }

    /**
     * @param projectId  模板id（或"@"加页面id）
     * @param pageInfo   多页面信息
     * @param templateId 页面缩略图
     */
    public static void open(Activity context, String projectId, String pageInfo, String templateId) {
        // Page JSON goes into Data.pageData; the project or "@" id is stored under TEMPLATE_ID and
        // the templateId argument under IMAGE_CUT_URL, which getTemplateId and getCutImageUrl read
        // back.
        Intent intent = getIntent(context, PROJECT_TEMPLATE_ID, "");
        Data.pageData = pageInfo;
        intent.putExtra(TEMPLATE_ID, projectId);
        intent.putExtra(IMAGE_CUT_URL, templateId);
        ActivityLauncher.launch(context, intent);
    }


    /**
     * 打开异常返回的界面
     */
    public static void openException(Activity context) {
        // Opens an editor with no jump type and the exception flag set, for isExceptionExit to
        // read once.
        Intent intent = new Intent(context, EditProjectActivity.class);
        intent.putExtra("", true);
        ActivityLauncher.launch(context, intent);
    }

    /**
     * 打开编辑界面
     */
    public static void open(Activity context) {
        ActivityLauncher.launch(context, new Intent(context, EditProjectActivity.class));
    }

    /**
     * Static hand-off between the open methods and the next editor instance; the fields are
     * process-wide, so the last open call wins.
     */
    static class Data {
        public static String templateData; //暂时在临时保存处读取
        public static String projectData;  //暂时在临时保存处读取
        public static String pageData;  //暂时在临时保存处读取
    }
}
