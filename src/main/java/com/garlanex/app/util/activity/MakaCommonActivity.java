package com.garlanex.app.util.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.util.imagecache.NetworkImageLoaderManager;
import com.garlanex.app.util.system.ExceptionListener;
import com.garlanex.app.util.system.MakaApplication;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.view.MakaFrameWork;
import com.garlanex.app.util.view.NavigationBarView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import butterknife.ButterKnife;

/**
 * Base of the app's screens. The content is a MakaFrameWork holding an optional title bar above
 * the screen's own layout; the hooks run in the order initIntentSave, initView, initTopBarView,
 * initData, setViewData, and onWindowInitComplete once the first layout pass is done.
 */
public class MakaCommonActivity extends AppCompatActivity implements View.OnClickListener,
		RemindDialog.OnRemindItemClickListener, RemindDialog.OnDialogKeyListener, ExceptionListener {

	/** callerId of the reload box shown by showLoadFailDialog */
	private static final int REMIND_LOAD_FAIL = -1000;
	private static final String PUSH_ALIAS_TYPE = "uid";

	public interface OnErrorReLoadListener {
		void onErrorReload();
	}

	protected NavigationBarView mBarView = null;
	/** the screen's own layout */
	protected View mShowView = null;
	protected MakaFrameWork mMakaFrameWork = null;
	protected RemindDialog mRemindAlertDialog = null;

	private LoadingDialog mLoadingDialog = null;
	/** holds mShowView and, over it, the "no data" view */
	private FrameLayout mShowContainer = null;
	private View mLoadDataNullView = null;
	private OnErrorReLoadListener mOnErrorReLoadListener = null;
	private NetworkImageLoaderManager mImageLoaders = null;
	private boolean mIsTop = false;

	/**
	 * Plain start: no content is set, the screen sets its own.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		createBase(savedInstanceState);
	}

	/** Not onCreate(Bundle) itself: subclasses override it and call the overloads below from it. */
	private void createBase(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MakaApplication) getApplication()).addExceptionListener(this);
	}

	protected void onCreate(Bundle savedInstanceState, int layoutResId) {
		createBase(savedInstanceState);
		setMakaContentView(layoutResId, false);
		initAll(savedInstanceState);
	}

	protected void onCreate(Bundle savedInstanceState, int layoutResId, int titleResId) {
		createBase(savedInstanceState);
		setMakaContentView(layoutResId, true);
		mBarView.setTitle(titleResId);
		initAll(savedInstanceState);
	}

	/**
	 * rightResId may name a string (shown as the right text) or a drawable (shown as the right
	 * image).
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutResId, int titleResId, int rightResId) {
		createBase(savedInstanceState);
		setMakaContentView(layoutResId, true);
		mBarView.setTitle(titleResId);
		String type = getResources().getResourceTypeName(rightResId);
		if ("drawable".equals(type) || "mipmap".equals(type)) {
			mBarView.getRightImageButton().setImageResource(rightResId);
			mBarView.getRightImageButton().setVisibility(View.VISIBLE);
		} else {
			mBarView.setRightTextView(getString(rightResId));
		}
		initAll(savedInstanceState);
	}

	/**
	 * A bar with two title buttons in the middle and a text on the left button.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutResId, int topLeftResId, int topRightResId,
			int leftResId) {
		createBase(savedInstanceState);
		setMakaContentView(layoutResId, true);
		mBarView.getTitle().setVisibility(View.GONE);
		mBarView.getTitleLeftButton().setText(topLeftResId);
		mBarView.getTitleRightButton().setText(topRightResId);
		mBarView.getTitleLeftButton().setVisibility(View.VISIBLE);
		mBarView.getTitleRightButton().setVisibility(View.VISIBLE);
		mBarView.getTitleLeftButton().setOnClickListener(this);
		mBarView.getTitleRightButton().setOnClickListener(this);
		mBarView.setLeftText(getString(leftResId));
		initAll(savedInstanceState);
	}

	protected void onCreate(Bundle savedInstanceState, int layoutResId, String title, String right) {
		createBase(savedInstanceState);
		setMakaContentView(layoutResId, true);
		mBarView.setTitle(title);
		if (right != null && right.length() > 0) {
			mBarView.setRightTextView(right);
		}
		initAll(savedInstanceState);
	}

	private void setMakaContentView(int layoutResId, boolean withBar) {
		mMakaFrameWork = new MakaFrameWork(this);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		if (withBar) {
			mBarView = new NavigationBarView(this);
			mBarView.getLeftView().setOnClickListener(this);
			mBarView.getRightView().setOnClickListener(this);
			content.addView(mBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mShowContainer = new FrameLayout(this);
		content.addView(mShowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mShowView = LayoutInflater.from(this).inflate(layoutResId, mShowContainer, false);
		mShowContainer.addView(mShowView);
		mMakaFrameWork.addView(content, new MakaFrameWork.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mMakaFrameWork);
	}

	private void initAll(Bundle savedInstanceState) {
		ButterKnife.bind(this);
		initIntentSave(savedInstanceState);
		initView();
		initTopBarView();
		initData();
		setViewData();
		mShowView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mShowView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				onWindowInitComplete();
			}
		});
	}

	protected void initIntentSave(Bundle savedInstanceState) {
	}

	protected void initView() {
	}

	protected void initTopBarView() {
	}

	protected void initData() {
	}

	protected void setViewData() {
	}

	/** Runs once the content has been laid out, so view sizes are known. */
	protected void onWindowInitComplete() {
	}

	/** Called when the user asks to reload after showLoadFailDialog. */
	protected void onReLoadDataFromNetwork() {
		if (mOnErrorReLoadListener != null) {
			mOnErrorReLoadListener.onErrorReload();
		}
	}

	/** A non-null key is reported as a page on resume and pause. */
	protected String getPageStatKey() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsTop = true;
		if (getPageStatKey() != null) {
			MobclickAgent.onPageStart(getPageStatKey());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsTop = false;
		if (getPageStatKey() != null) {
			MobclickAgent.onPageEnd(getPageStatKey());
		}
	}

	@Override
	protected void onDestroy() {
		((MakaApplication) getApplication()).removeExceptionListener(this);
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		if (mRemindAlertDialog != null) {
			mRemindAlertDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left) {
			onLeftButtonClick(v);
		} else if (id == R.id.right) {
			onRightButtonClick(v);
		} else if (id == R.id.titleLeftButton) {
			onTopLeftClick(v);
		} else if (id == R.id.titleRightButton) {
			onTopRightClick(v);
		}
	}

	/** The bar's left button closes the screen. */
	public void onLeftButtonClick(View v) {
		finish();
	}

	public void onRightButtonClick(View v) {
	}

	protected void onTopLeftClick(View v) {
	}

	protected void onTopRightClick(View v) {
	}

	public void showRemindBox(int[] labelIds, int messageId, int titleId) {
		showRemindBox(labelIds, messageId, titleId, -1);
	}

	public void showRemindBox(int[] labelIds, int messageId, int titleId, int callerId) {
		showRemindBox(labelIds, messageId, titleId, callerId, false);
	}

	/**
	 * A negative title or message id leaves that text empty. callerId comes back in
	 * onRemindBoxLeftButtonClick and onRemindBoxRightButtonClick.
	 */
	public void showRemindBox(int[] labelIds, int messageId, int titleId, int callerId, boolean cancelable) {
		mRemindAlertDialog = new RemindDialog(this, labelIds, titleId, messageId, this);
		mRemindAlertDialog.setCallerId(callerId);
		mRemindAlertDialog.setKeyListener(this);
		mRemindAlertDialog.setCancelable(cancelable);
		mRemindAlertDialog.show();
	}

	public void showRemindBox(String[] labels, String message, String title, int callerId) {
		mRemindAlertDialog = new RemindDialog(this, labels, title, message, this);
		mRemindAlertDialog.setCallerId(callerId);
		mRemindAlertDialog.setKeyListener(this);
		mRemindAlertDialog.show();
	}

	protected void onRemindBoxLeftButtonClick(int callerId) {
	}

	protected void onRemindBoxRightButtonClick(int callerId) {
	}

	@Override
	public void onRemindItemClick(int indexOfLabel, int callerId) {
		if (callerId == REMIND_LOAD_FAIL) {
			if (indexOfLabel == RemindDialog.BUTTON_RIGHT) {
				onReLoadDataFromNetwork();
			}
			return;
		}
		if (indexOfLabel == RemindDialog.BUTTON_LEFT) {
			onRemindBoxLeftButtonClick(callerId);
		} else if (indexOfLabel == RemindDialog.BUTTON_RIGHT) {
			onRemindBoxRightButtonClick(callerId);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, int callerId, KeyEvent event) {
		return false;
	}

	private LoadingDialog ensureLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelProgress();
				}
			});
		}
		return mLoadingDialog;
	}

	/** May be called from any thread. */
	public void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					LoadingDialog dialog = ensureLoadingDialog();
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.y = 0;
					dialog.getWindow().setAttributes(lp);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Shows the progress dialog centred in the area above a bottom strip of the given height in
	 * pixels.
	 */
	public void showProgressDialogMarginBottom(final int marginBottom) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					LoadingDialog dialog = ensureLoadingDialog();
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.y = -marginBottom / 2;
					dialog.getWindow().setAttributes(lp);
					dialog.show();
				}
			}
		});
	}

	/** May be called from any thread. */
	public void closeProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}

	/** Called when the user cancels the progress dialog. */
	public void cancelProgress() {
		closeProgressDialog();
	}

	/** Asks whether to load again; a yes calls onReLoadDataFromNetwork. */
	public void showLoadFailDialog() {
		showRemindBox(new int[]{R.string.maka_cancel, R.string.maka_retry}, R.string.maka_exception_network, -1,
				REMIND_LOAD_FAIL, true);
	}

	/** Covers the screen's layout with the "no data" view. */
	public void showLoadDataNullView() {
		if (mShowContainer == null) {
			return;
		}
		if (mLoadDataNullView == null) {
			mLoadDataNullView = LayoutInflater.from(this).inflate(R.layout.view_load_data_null, mShowContainer, false);
			mShowContainer.addView(mLoadDataNullView);
		}
		mLoadDataNullView.setVisibility(View.VISIBLE);
	}

	public void closeLoadDataNullView() {
		if (mLoadDataNullView != null) {
			mLoadDataNullView.setVisibility(View.GONE);
		}
	}

	public void setOnErrorReLoadListener(OnErrorReLoadListener listener) {
		mOnErrorReLoadListener = listener;
	}

	public void addUmengClickStatistics(String key) {
		MobclickAgent.onEvent(this, key);
	}

	public void addUmengPageOnResume(String key) {
		MobclickAgent.onPageStart(key);
	}

	public void addUmengPageOnPause(String key) {
		MobclickAgent.onPageEnd(key);
	}

	/** Binds the push channel to the user, so pushes can be addressed to the uid. */
	public void addPushId(final String uid) {
		final PushAgent agent = PushAgent.getInstance(getApplicationContext());
		new Thread() {
			@Override
			public void run() {
				try {
					agent.addAlias(uid, PUSH_ALIAS_TYPE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void removePushId(final String uid) {
		final PushAgent agent = PushAgent.getInstance(getApplicationContext());
		new Thread() {
			@Override
			public void run() {
				try {
					agent.removeAlias(uid, PUSH_ALIAS_TYPE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** True while this screen is resumed, i.e. in front of the user. */
	public boolean isTopActivity() {
		return mIsTop;
	}

	public View getShowView() {
		return mShowView;
	}

	public NetworkImageLoaderManager getImageLoaders() {
		if (mImageLoaders == null) {
			mImageLoaders = new NetworkImageLoaderManager();
		}
		return mImageLoaders;
	}

	/**
	 * Called when the application meets an uncaught exception; returns whether this screen dealt
	 * with it.
	 */
	public boolean onExceptions() {
		return false;
	}

	@Override
	public void dispatchException() {
		onExceptions();
	}
}
