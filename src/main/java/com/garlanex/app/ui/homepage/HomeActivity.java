/*
 * Hosts the app's main screen: four tab fragments sit in a pager that can't be swiped, driven by a
 * bottom bar whose children are tagged with the same indices as the ITEM_* constants. onCreate
 * does one-time cache cleanup and builds the fragments through setViewDataNew; onResume may
 * rebuild them and checks for unfinished project or poster edits. Pending edits are offered
 * through remind boxes whose button and key callbacks resume or discard the edit. onNewIntent
 * routes launch extras (deep link, close, guide restart, tab, guide project, login) in a fixed
 * priority order. mCurrentItem is shared by the pager and bar styling, and the static open
 * overloads build the intents this activity reads.
 */
package com.garlanex.app.ui.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.PurchaseRechargePagerAdapter;
import com.garlanex.app.homepage.CommonCategoryLoader;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.presenter2.UserDetailPresenter;
import com.garlanex.app.presenter.createproject.ProjectEditPresenter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.postereditor.core.DatabaseHolder;
import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.postereditor.ui.fragment.TutorialFragment;
import com.garlanex.app.reciver.HomeKeyReciver;
import com.garlanex.app.store.ui.fragment.StoreFragment;
import com.garlanex.app.store.ui.fragment.WorksFragment;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.own.SettingActivity;
import com.garlanex.app.ui.own.SettingFragment;
import com.garlanex.app.util.activity.ActivityLauncher;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.myproject.NetworkPhotoTask;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.update.UpdateHelper;
import com.garlanex.app.util.view.BindPhoneDialog;
import com.garlanex.app.util.view.CreateDialog;
import com.garlanex.app.util.view.NewGuideView;
import com.garlanex.app.util.view.VerifySafeMobileDialog;
import com.garlanex.app.util.view.WifiTipDialog;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.createproject.view.MakaViewPager;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

public class HomeActivity extends MakaCommonActivity implements UpdateHelper.UpdateListener {
	private static final String TAG = "HomeActivity";


	/**
	 * Window in milliseconds during which a second back press exits; after it, mOut is cleared and
	 * the next press only shows the tip again.
	 */
	private static final int OUT_DELAY = 3000;
	/**
	 * True only between a first back press and the delayed reset posted 3000 ms later.
	 */
	private boolean mOut;

	/**
	 * Set in onCreate and consumed by showBindDialog on each onResume; it stays true until a
	 * dialog is actually shown.
	 */
	private boolean mShowBindDialog;

	/**
	 * Used both as the preferences file name and as the boolean key inside it, so the photo cache
	 * is cleared only on the first run that finds the flag unset.
	 */
	private static final String KEY_CACHE = "cache";

	static {
		// Runs once when the class loads, before any instance inflates views, so vector drawables
		// referenced from resources resolve through the compat library.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Index 0 colours an unselected tab and index 1 the selected tab; setBottomIndex relies on
	 * this order.
	 */
	private int[] mColors = new int[] { R.color.maka_home_text_normal, R.color.maka_home_text_selecked };

	/**
	 * Indexed by the ITEM_* constants, so the order must match the bottom bar children and the
	 * fragment array.
	 */
	private int[] mTabNormals = new int[] { R.drawable.ic_store_home_normal, R.drawable.ic_store_tutorial_normal, R.drawable.ic_store_work_normal,
			R.drawable.ic_store_center_normal };

	private int[] mTabSelected = new int[] { R.drawable.ic_store_home_selected, R.drawable.ic_store_tutorial_selected, R.drawable.ic_store_work_selected,
			R.drawable.ic_store_center_selected };

	public LinearLayout mBottomBar;

	private int[] mTitle = new int[] { R.string.maka_home_my, R.string.maka_home_design, R.string.maka_home_hot };

	/**
	 * Index of the highlighted tab; setBottom reads it to decide which bar child to restyle, so it
	 * must be updated between the two setBottom calls.
	 */
	private int mCurrentItem;

	private MakaViewPager mViewPager;

	private PurchaseRechargePagerAdapter mHomePageAdapter;

	/**
	 * Null until setViewDataNew runs; onResume and the delayed tab switch read element 0 and
	 * assume the array already exists.
	 */
	public Fragment[] mFragments;

	private CommonCategoryLoader mADesignNormalClassify;

	boolean newGuideActive = false;
	/**
	 * Empty means no guide project is pending; while it holds an id, onResume skips the
	 * edit-recovery prompts.
	 */
	private String mNewGuideProjectId = "";

	/**
	 * Draft loaded in onResume for the poster recovery box; both remind-box buttons clear it, so
	 * it lives only while that box is open.
	 */
	private PosterModel mExceptionPosterModel;

	private NewGuideView mNewGuideView;

	private NetworkImageLoader mImageLoader;

	private void initImageLoader() {
		mImageLoader = new NetworkImageLoader();
	}

	/**
	 * Creates the loader lazily when initView has not run yet or a null was set.
	 */
	public NetworkImageLoader getmImageLoader() {
		if (mImageLoader == null)
			initImageLoader();

		return mImageLoader;
	}

	public void setmImageLoader(NetworkImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setViewDataNew below uses mViewPager and mBottomBar, which initView assigns, so both
		// must exist by the time this call returns.
		super.onCreate(savedInstanceState, R.layout.activity_home);

		// The model string is checked in three casings rather than case-insensitively, so mixed
		// casings other than these skip the receiver.
		if (Build.MODEL.contains("Sony") || Build.MODEL.contains("sony") || Build.MODEL.contains("SONY")) {
			IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
			registerReceiver(new HomeKeyReciver(), intentFilter);
		}

		SharedPreferences sp = getSharedPreferences(KEY_CACHE, Context.MODE_PRIVATE);

		// commit writes synchronously, so the flag is stored before the rest of startup continues.
		if (!sp.getBoolean(KEY_CACHE, false)) {
			NetworkPhotoTask.clearCache(null);

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(KEY_CACHE, true);
			editor.commit();
		}

		// umeng push register
		if (UserSession.isLoggedIn()) {
			addPushId(UserSession.getInstance().getUid());
		}

		test();

		// Set before setViewDataNew so the pager and bar first show the store tab.
		mCurrentItem = ITEM_STORE;

		mADesignNormalClassify = new CommonCategoryLoader();
		mADesignNormalClassify.load();

		setViewDataNew();

		// The tip appears only off Wi-Fi and only if the user has not turned it off.
		if (KeyboardUtil.isNotWifi() && !WifiTipDialog.noShowTip()) {
			new WifiTipDialog(this).show();
		}
		// A check-tel value of 0 marks a phone not yet checked; the prompt is queued only if it
		// was never shown before.
		if (UserSession.isLoggedIn() && UserSession.getInstance().getUserDetail().getmCheckTel() == 0) {
			if (!UserSession.isBindShown())
				mShowBindDialog = true;
		}

		// A deep link in the launch intent may change the starting tab chosen above.
		parseIntent(getIntent());
	}

	private void test(){
		String s = MakaUtil.getHtml("<p>1</p>") ;
		Log.i(TAG, "----s=" + s);

		String s1 = MakaUtil.setDataModelTextToHtml("1") ;
		Log.i(TAG, "----s1=" + s1);

	}

	/**
	 * Reloads the user detail and, once it arrives, waits one second before choosing a dialog:
	 * bind-phone when no safe mobile is stored, otherwise verify. Nothing is shown if the window
	 * is gone or another activity is on top; the flag then stays set, so the next onResume tries
	 * again.
	 */
	private void showBindDialog() {
		if (mShowBindDialog) {
			UserDetailPresenter send = new UserDetailPresenter(this);
			send.onLoadFailed(new UserDetailPresenter.UserDetailListener() {
				@Override
				public void getUserDetailSuccess() {
					mHandlerException.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (getWindow() != null && isTopActivity()) {
								if (StringUtil.isEmpty(UserSession.getInstance().getUserDetail().getmSafeMobile()))
									new BindPhoneDialog(HomeActivity.this).show();
								else
									new VerifySafeMobileDialog(HomeActivity.this, "from_home").show();
								mShowBindDialog = false;
								UserSession.setBindShown();
							}
						}
					}, 1000);
				}
			});

		}
	}

	@Override
	public void onBackPressed() {
		// The visible fragment gets the first chance to handle back; a true result from
		// onBackPress consumes the press.
		if (mFragments != null) {
			int current = mViewPager.getCurrentItem();
			Fragment f = mFragments[current];
			if (f != null && f instanceof BaseFragment) {
				if (((BaseFragment) f).onBackPress()) {
					return;
				}
			}
		}
		// First press sets mOut and shows a tip; a second press within OUT_DELAY falls through to
		// the normal back behaviour.
		if (mOut)
			super.onBackPressed();
		else {
			mOut = true;
			ToastUtil.showToast(R.string.maka_out_tip);
			mHandlerException.postDelayed(new Runnable() {

				@Override
				public void run() {
					mOut = false;
				}
			}, HomeActivity.OUT_DELAY);
		}
	}

	/**
	 * The context is cast to Activity, so callers must pass one; the "0" extra is non-empty, so
	 * onNewIntent treats it as a guide restart.
	 */
	public static void open(final Context context) {
		ActivityLauncher.openWithExtra((Activity) context, HomeActivity.class, RE_START_GUIDE, "0");
	}

	public static void open(final Context context, int i) {
		HomeActivity.open(context, i, null);
	}

	public static void open(final Context context, boolean toLogin, boolean modifyPassword) {
		HomeActivity.open(context, ITEM_WORKS, null, toLogin, modifyPassword, false);
	}

	public static void open(Context context, boolean toClose) {
		HomeActivity.open(context, ITEM_WORKS, null, false, false, toClose);
	}

	public static void open(final Context context, int i, String guideProjectId) {
		HomeActivity.open(context, i, guideProjectId, false, false, false);
	}

	/**
	 * The guide id extra is added only when non-null, so onNewIntent's null check skips the guide
	 * prompt; the tab index defaults to ITEM_STORE when read back.
	 */
	public static void open(final Context context, int i, String guideProjectId, boolean toLogin, boolean modifyPassword, boolean toClose) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra(KEY_ITEM, i);
		if (guideProjectId != null)
			intent.putExtra(KEY_NEW_GUIDE, guideProjectId);
		intent.putExtra(KEY_TO_LOGIN, toLogin);
		intent.putExtra(KEY_CLOSE, toClose);
		intent.putExtra(KEY_MODIFY_PASSWORD, modifyPassword);

		context.startActivity(intent);
	}

	/**
	 * These indices address the pager pages, mFragments slots, and bottom bar children alike.
	 */
	public static final int ITEM_STORE = 0;
	public static final int ITEM_TUTORIAL = 1;
	public static final int ITEM_WORKS = 2;
	public static final int ITEM_CENTER = 3;
	public static final String KEY_ITEM = "item";
	public static final String KEY_TO_LOGIN = "to_login";
	public static final String KEY_MODIFY_PASSWORD = "modify_password";
	public static final String KEY_NEW_GUIDE = "GUIDE";
	public static final String KEY_CLOSE = "to_close";
	public static final String KEY_CURRENT_ITEM = "home_current_item";
	public static final String RE_START_GUIDE = "startGUIDE";

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		startNewGuide();
	}

	private void startNewGuide() {

	}

	/**
	 * Steps run in priority order: a deep link ends handling, the close flag finishes and exits
	 * the process, and a guide restart returns before any tab switch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (parseIntent(intent)) {
			return;
		}
		if (intent.getBooleanExtra(KEY_CLOSE, false)) {
			finish();
			System.exit(0);
		}

		String reGuildString = intent.getStringExtra(RE_START_GUIDE);
		if (reGuildString != null && reGuildString.length() != 0) {
			newGuideActive = false;
			AppStateManager mAppStateManager = new AppStateManager(this);
			mAppStateManager.resetNewGuide();
			startNewGuide();
			return;
		}

		// The switch runs 400 ms later through the main handler. It selects the tab unless slot 0
		// holds a SettingFragment while logged in, or a HomeMyProjectFragmentV1_5 while logged
		// out; in those cases setViewDataNew re-applies mCurrentItem instead.
		final int i = intent.getIntExtra(KEY_ITEM, ITEM_STORE);
		mHandlerException.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!(UserSession.isLoggedIn() && (mFragments[0] instanceof SettingFragment)) && !(!UserSession.isLoggedIn() && (mFragments[0] instanceof HomeMyProjectFragmentV1_5))) {
					selected(i);
				} else {
					setViewDataNew();
				}
			}
		}, 400);

		String newGuide = intent.getStringExtra(KEY_NEW_GUIDE);
		// Both branches use the same message but different buttons and box ids, so the click
		// callbacks can tell a logged-out finish from a logged-in one.
		if (newGuide != null && newGuide.length() != 0) {
			mNewGuideProjectId = newGuide;

			if (!UserSession.isLoggedIn()) {
				showRemindBox(new int[]{R.string.maka_give_up_project, R.string.maka_load_now}, R.string.maka_load_id_save_project, R.string.maka_congratulations_complete_new_guide, REMIND_NEW_USE_GUIDE);
			}
			else {
				showRemindBox(new int[]{R.string.maka_go_on_create_project, R.string.maka_walk}, R.string.maka_project_save_your_id, R.string.maka_congratulations_complete_new_guide, REMIND_OLD_USE_GUIDE);
			}
		}

		if (intent.getBooleanExtra(KEY_TO_LOGIN, false)) {
			LoginActivity.open(this, 0);
		}
	}

	/**
	 * Handles only URIs with scheme "app": a path of "/home" opens the store tab, and any other
	 * path, for example "/works", opens the works tab. The true result tells onNewIntent to stop.
	 */
	private boolean parseIntent(Intent intent) {
		boolean hasData = false;
		Uri uriData = intent.getData();
		if (uriData != null && "app".equals(uriData.getScheme())) {
			String uriPath = uriData.getPath();
			if ("/home".equals(uriPath))
				selected(ITEM_STORE);
			else
				selected(ITEM_WORKS);

			hasData = true;
		}
		return hasData;
	}

	/**
	 * Ignored once setNoticeRed(true) has been called, leaving the badge as it was.
	 */
	public void setRed(boolean show) {
		if (!mNoticeRed) {
			mButtonRedNewMessageToast.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The right button resumes work: project recovery reopens the project editor, the new-user
	 * guide opens login carrying the guide project id, and the poster draft is flagged and handed
	 * to the poster editor.
	 */
	@Override
	protected void onRemindBoxRightButtonClick(int id) {
		super.onRemindBoxRightButtonClick(id);
		if (id == REMIND_EDIT_EXCEPTION) {
			EditProjectActivity.openException(this);
		} else if (id == REMIND_NEW_USE_GUIDE) {
			LoginActivity.open(this, mNewGuideProjectId);
			addUmengClickStatistics("BeginnerGuide_Login_ClickKey");
		} else if (id == REMIND_EDIT_EXCEPTION_POSTER) {
			mExceptionPosterModel.setHasDraft(true);
			PosterEditorActivity.startFromPoster(this, mExceptionPosterModel, "exception");
			mExceptionPosterModel = null;
		}
	}

	/**
	 * The left button declines: project recovery restores editor state, the old-user guide moves
	 * to the tutorial tab, and the poster choice forgets the stored editing id so the prompt does
	 * not return.
	 */
	@Override
	protected void onRemindBoxLeftButtonClick(int id) {
		super.onRemindBoxLeftButtonClick(id);
		if (id == REMIND_EDIT_EXCEPTION) {
			ProjectEditPresenter.restoreFromActivity(this);
		} else if (id == REMIND_OLD_USE_GUIDE) {
			addUmengClickStatistics("BeginnerGuide_Continue_ClickKey");
			selected(ITEM_TUTORIAL);
		} else if (id == REMIND_NEW_USE_GUIDE) {
			addUmengClickStatistics("BeginnerGuide_AbandonProject_ClickKey");
		} else if (id == REMIND_EDIT_EXCEPTION_POSTER) {
			PosterRepository.clearEditingId();
			mExceptionPosterModel = null;
		}
	}

	/**
	 * A back key on the project-recovery box restores editor state as the left button does; any
	 * other key on the old-user guide box only records a statistic. Both cases still reach super.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, int id, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (id == REMIND_EDIT_EXCEPTION) {
				ProjectEditPresenter.restoreFromActivity(this);
			}
		} else if (id == REMIND_OLD_USE_GUIDE) {
			addUmengClickStatistics("BeginnerGuide_AnyWhere_ClickKey");
		}
		return super.onKey(dialog, keyCode, id, event);
	}

	/**
	 * Box ids are passed to showRemindBox and echoed to the click and key callbacks to tell the
	 * prompts apart.
	 */
	private static int REMIND_EDIT_EXCEPTION_POSTER = 10;

	private static int REMIND_EDIT_EXCEPTION = 1;
	private static int REMIND_NEW_USE_GUIDE = 2;
	private static int REMIND_OLD_USE_GUIDE = 3;
	/**
	 * Bound to the main looper so the background check in onResume can show UI. Any message shows
	 * the project-recovery box, while runnables posted with postDelayed run their own code instead
	 * of handleMessage.
	 */
	private Handler mHandlerException = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 编辑异常恢复：首页提示恢复框
			showRemindBox(new int[] { R.string.maka_no, R.string.maka_yes }, R.string.maka_ago_edit_exception_data, R.string.maka_toast, REMIND_EDIT_EXCEPTION);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the pages when slot 0 holds a page that does not suit the current login state.
		if (UserSession.isLoggedIn() && (mFragments[0] instanceof SettingFragment) || !UserSession.isLoggedIn() && (mFragments[0] instanceof HomeMyProjectFragmentV1_5))
			setViewDataNew();

		// 加载异常恢复提示框
		if (mNewGuideProjectId == null || (mNewGuideProjectId.length() == 0 && !new AppStateManager(HomeActivity.this).isFirstLaunchPending())) {
			String posterEditingId = PosterRepository.getEditingId() ;
			if (posterEditingId != null){
				mExceptionPosterModel = DatabaseHolder.getDatabase().queryById(posterEditingId, PosterModel.class) ;
				if (mExceptionPosterModel != null) {
					showRemindBox(new int[] { R.string.maka_no, R.string.maka_yes }, R.string.maka_ago_edit_exception_data, R.string.maka_toast, REMIND_EDIT_EXCEPTION_POSTER);
				}
			}
			new Thread() {
				@Override
				public void run() {
					super.run();
					if (ProjectEditPresenter.hasExceptionData(HomeActivity.this)) {
						mHandlerException.sendEmptyMessage(0);
					}
				}
			}.start();
		}

		// Once the first-launch guide is done, the guide overlay is hidden on every resume.
		if (!new AppStateManager(HomeActivity.this).isFirstLaunchPending() && mNewGuideView != null) {
			mNewGuideView.setVisibility(View.GONE);
		}
		// The update listener is registered only while resumed; onPause clears it only if it still
		// points here, so it does not drop a listener another screen set.
		UpdateHelper.getInstance().setUpdateListener(this);
		showBindDialog();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (UpdateHelper.getInstance().getUpdateListener() == this) {
			UpdateHelper.getInstance().setUpdateListener(null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG,"onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy");
	}

	@Override
	protected void initView() {
		super.initView();
		initImageLoader();
		mBottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		mViewPager = (MakaViewPager) findViewById(R.id.viewpager);
		// Tabs change only through the bottom bar; an offscreen limit of 3 keeps all four
		// fragments alive next to any selected page.
		mViewPager.setNoScroll(true);
		mViewPager.setOffscreenPageLimit(3);
		mButtonRedNewMessageToast = findViewById(R.id.buttonRedNewMessageToast);

		PushAgent.getInstance(this).enable();
	}

	/**
	 * Builds the fragments and adapter only on the first call and tags each bar child with its
	 * index for onClick. Every call then re-syncs the pager page and bar highlight to
	 * mCurrentItem.
	 */
	protected void setViewDataNew() {
		Log.i(TAG, "set view data new");
		if (mFragments == null) {
			mFragments = new Fragment[4];
			Log.i(TAG, "UserManager.isLogin()" + UserSession.isLoggedIn());
			StoreFragment store = StoreFragment.newInstance();
			TutorialFragment tutorial = TutorialFragment.newInstance();
			WorksFragment works = WorksFragment.newInstance();
			HomeMyCenterFragmentV3_0 centerFragment = HomeMyCenterFragmentV3_0.newInstance();
			mFragments[ITEM_STORE] = store;
			mFragments[ITEM_TUTORIAL] = tutorial;
			mFragments[ITEM_WORKS] = works;
			mFragments[ITEM_CENTER] = centerFragment;

			mHomePageAdapter = new PurchaseRechargePagerAdapter(getSupportFragmentManager(), mFragments);
			mViewPager.setAdapter(mHomePageAdapter);
			for (int m = 0; m < mBottomBar.getChildCount(); m++) {
				View tab = mBottomBar.getChildAt(m);
				tab.setTag(m);
				tab.setOnClickListener(this);
			}
		}
		mViewPager.setCurrentItem(mCurrentItem);
		setBottomIndex(mCurrentItem);
	}

	/**
	 * The bar child's tag is its tab index. Works and center taps record statistics, and a works
	 * tap while logged out opens login without changing tabs.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Log.i(TAG, " on click i =" + v.getTag());
		if (v.getTag() != null) {
			int item = (Integer) v.getTag();
			switch (item) {
			case ITEM_WORKS:
				addUmengClickStatistics("Click_AddButton_ClickKey");
				break;
			case ITEM_CENTER:
				addUmengClickStatistics("MineProject_ClickKey");
				break;
			default:
				break;
			}
			if (item == ITEM_WORKS && !UserSession.isLoggedIn()) {
				LoginActivity.open(this);
			} else
				selected(item);
		}

	}

	@Override
	public void onRightButtonClick(View v) {
		SettingActivity.open(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Swallows back while the first-launch guide is pending and tells the user to finish it.
		if (keyCode == KeyEvent.KEYCODE_BACK && new AppStateManager(this).isFirstLaunchPending()) {
			ToastUtil.makeToast(R.string.maka_please_complete_new_guide);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Selecting the current tab does nothing; otherwise the bar is restyled before the pager
	 * moves, and the works tab also advances the guide overlay.
	 */
	public void selected(int i) {
		if (mCurrentItem == i) {
			return;
		}
		setBottomIndex(i);
		switchItem(i);
		if (i == ITEM_WORKS && mNewGuideView != null)
			mNewGuideView.showCreateProject();
	}

	/**
	 * Order matters: the old tab is reset while mCurrentItem still names it, then the index
	 * changes and the new tab is highlighted. Moving from 0 to 2 restores tab 0's normal icon and
	 * colour, then gives tab 2 its selected ones.
	 */
	private void setBottomIndex(int index) {
		setBottom(mTabNormals[mCurrentItem], getResources().getColor(mColors[0]));
		mCurrentItem = index;
		setBottom(mTabSelected[index], getResources().getColor(mColors[1]));
	}

	/**
	 * Always restyles the bar child at mCurrentItem, not a passed index; the icon goes in the top
	 * drawable slot.
	 */
	private void setBottom(int res, int color) {
		TextView view = null;
		// the center tab wraps its label in a container
		if (mCurrentItem == ITEM_CENTER) {
			view = (TextView) ((ViewGroup) mBottomBar.getChildAt(ITEM_CENTER)).getChildAt(0);
		} else {
			view = (TextView) mBottomBar.getChildAt(mCurrentItem);
		}
		if (view != null) {
			view.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
			view.setTextColor(color);
		}
	}

	/**
	 * For a logged-in user the works page is also told to refresh its contents.
	 */
	private void switchItem(int i) {
		if (i == ITEM_WORKS && UserSession.isLoggedIn()) {
			mViewPager.setCurrentItem(2);
			((WorksFragment)mFragments[2]).refreshFragments();
		} else {
			mViewPager.setCurrentItem(i);
		}
	}

	private View mButtonRedNewMessageToast;

	private boolean mNoticeRed;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the sharing SDK so its share and login callbacks complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// For request code 0, results arrive either as a string list or as a single string under
		// the same "result" key, and both are logged.
		if (requestCode == 0 && data != null) {
			List<String> list = data.getStringArrayListExtra("result");
			if (list != null) {
				for (String string : list) {
					Log.i(TAG, "result" + string);
				}
			} else
				Log.i(TAG, "result" + data.getStringExtra("result"));
		}
	}

	private CreateDialog mCreateDialog;

	/**
	 * One dialog instance is created lazily and reused for later calls.
	 */
	public void showCreate() {
		final ImageView test = (ImageView) findViewById(R.id.test);

		if (mCreateDialog == null)
			mCreateDialog = new CreateDialog(this);
		mCreateDialog.show(null);
	}

	/**
	 * Moves the pager directly without going through selected, so the bar highlight and
	 * mCurrentItem stay unchanged.
	 */
	public void showMineTemplate() {
		mViewPager.setCurrentItem(ITEM_TUTORIAL);
		if (mFragments[ITEM_TUTORIAL] instanceof HomeMyCenterFragment)
			((HomeMyCenterFragment) mFragments[ITEM_TUTORIAL]).showMineTemplate();
	}

	public void showTemplateStore() {
		selected(ITEM_STORE);

	}

	public void setNoticeRed(boolean mNoticeRed) {
		this.mNoticeRed = mNoticeRed;
	}

	/**
	 * Called by UpdateHelper while this activity is the registered listener; the dialog is shown
	 * over this activity.
	 */
	@Override
	public void onNeedUpdate(String newVersionName, String url, boolean show) {
		UpdateHelper.getInstance().showUpdateDialog(this, newVersionName, url, show);
	}

	@Override
	public boolean onExceptions() {
		return true;
	}

}
