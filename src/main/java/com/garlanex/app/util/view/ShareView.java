/*
 * A sliding panel that shares a project or app link through the Umeng social library, or lets the
 * user edit a project's cover, title, description, labels and public flag before saving or
 * sharing. Data arrives through show, which stores a Share and an Info. It leaves either through
 * ShareLoginHelper.shareWebPage, or through OnShareListener.onSaveOrShareProject after upLoadImage
 * has checked the fields and uploaded any cut cover. Click handling is index based: the first five
 * entries of mResid line up with mShares and the statistics key arrays. A ShareDialog set through
 * setmPop must be present before any click, text change or switch toggle, since those call it
 * without a check. A first-launch guide covers the panel in two steps and ends on the first share
 * result when a project Info is loaded.
 */
package com.garlanex.app.util.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.presenter.createproject.ProjectEditPresenter;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.own.SettingFeedbackActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.ImageLoadCallbacks;
import com.garlanex.app.util.imagecache.ImageRequest;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ImageUpload;
import com.garlanex.app.util.network.ImageUploader;
import com.garlanex.app.util.share.ShareLoginHelper;
import com.garlanex.app.util.share.ShareLoginView;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.system.ViewBitmapUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.createproject.view.MakaBgImage;
import com.rey.material.widget.Switch;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Serves as the click listener for every share, label and guide view, and as the result listener
 * of each ShareLoginHelper it creates.
 */
public class ShareView extends LinearLayout implements View.OnClickListener, ShareLoginView.ShareResultListener {
	public static final String DESCRIPTOR = "com.umeng.share";
	
	public final static int SHOW_ONLY_SHARE = 0;
	public final static int SHOW_SHARE_AND_EDIT = 1;
	
	private MakaCommonActivity mActivity;
	private String mUrl = "";
	private NavigationBarView mBarView;
	
	private Bitmap mCoverBitmap = null;
	
	/**
	 * Share targets indexed like mResid; onClick only reaches indexes 0–4, while shareProject
	 * accepts any index below this array's length of six.
	 */
	private SHARE_MEDIA[] mShares = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SINA
			};

	/**
	 * Statistics keys parallel to mShares, used when the share title is not the promotional title
	 * compared in shareProject.
	 */
	private String[] mUmengKeys = new String[] { 
			"ShareProject_WXFriends_ClickKey",// 微信好友
			"ShareProject_WeiXin_ClickKey",// 微信朋友圈
			"ShareProject_QQ_ClickKey",// qq
			"ShareProject_QQSpace_ClickKey",// qq空间
			"ShareProject_WeiBo_ClickKey",// 微博(新浪微博)
			"ShareProject_WeiBo_ClickKey",// 微博(新浪微博)
	};
	/**
	 * Used instead of mUmengKeys when the Share title equals the fixed promotional title in
	 * shareProject.
	 */
	private String[] mUmengMakaKeys = new String[] { 
			"ShareMAKA_WXFriends_ClickKey",// 微信好友
			"ShareMAKA_WeiXin_ClickKey",// 微信朋友圈
			"ShareMAKA_QQ_ClickKey",// qq
			"ShareMAKA_QQSpace_ClickKey",// qq空间
			"ShareMAKA_WeiBo_ClickKey",// 微博(新浪微博)
			"ShareMAKA_WeiBo_ClickKey",// 微博(新浪微博)
	};
	/**
	 * These override the keys above only for indexes 0–2, because shareProject checks the index
	 * against this array's length of three.
	 */
	private String [] mUmengGuideKeys = {// 分享的友盟统计key
			"BeginnerGuide_ShareToWechat_ClickKey",// 新手引导微信好友
			"BeginnerGuide_ShareToMoment_ClickKey",// 新手引导朋友圈
			"BeginnerGuide_ShareToQQ_ClickKey" // 新手引导QQ
	};
	
	public ShareLoginHelper mShareOrLoad=null;
	private LinearLayout mEditProject=null;
	private LinearLayout mShareTo=null;
	private Button mButton=null;
	private TextView mNum=null;
	private EditText mEditText=null;
	private EditText mTitleTextView = null;
	private MakaBgImage mImageView=null;
	private TextView mFunction=null;
	private TextView mIndustry=null;

	private OnShareListener mOnShareListener = null;
	/**
	 * Indexes 0–4 are share targets matched in onClick's loop, index 5 copies the link and index 6
	 * opens the QR code view.
	 */
	private int mResid[] = new int[]{R.id.weiChatFriend,R.id.weiChatCicle,R.id.qqFriend,R.id.qqZone,R.id.weibo,R.id.copyLink,R.id.twoMa};
	private Share mShare = null;
	private Info mInfo = null;
	private boolean mIsShow = false;
	/** 类型
	 * 0:代表正在分享
	 * 1:代表编辑之后正在分享 */
	private int mType = 0;
	
	/** 是否公开 */
	private Switch mIsOpen;
	private TextView mOpenTitle;
	
	/**
	 * Created lazily by showShareRemind or goPingfengMaka and then reused.
	 */
	private AppStateManager mMainView = null;

	
	/**
	 * Content handed to the social library; checkShare fills an empty title or content with
	 * defaults and refuses an empty url.
	 */
	public static class Share {//分享类型
		
		public String qrCodeUrl = "";
		/** 分享项目的地址 */
		public String url = "";
		/** 分享图片 */
		public Object image = "";
		/** 分享的标题 */
		public String title = "";
		/** 分享的内容 */
		public String content = "";
		
	}
	
	/**
	 * Editable project state. getInfo refreshes text and title from the inputs, while labels and
	 * isOpen are written directly by their setters and the switch.
	 */
	public static class Info {
		/** 是否公开 */
		public int isOpen;
		/** 分享图片的地址 */
		public String imageUrl = "";
		/** 用户编辑的内容 */
		public String text = "";
		/** 用户编辑的标题 */
		public String title = "";
		/** 项目功能Id */
		public String funtionId = "";
		/** 项目功能 */
		public String funtion = "";
		/** 项目行业*/
		public String industry = "";
		/** 项目行业Id*/
		public String industryId = "";
		/** 项目Id */
		public String projectid = "";
		/** 二维码地址 */
		public String qrCodeUrl = "";
	}
	
	/**
	 * onSaveOrShareProject receives a share index 0–4, or -1 from the save button added by
	 * showEdit.
	 */
	public interface OnShareListener {
		void onChangeImage(String url);
		
		void onSaveOrShareProject(int to,Info info);
		
		void OnJumpQrCode(String url);
	}
	
	/**
	 * Owning dialog. It is dismissed before a share or upload, shown again when an upload fails,
	 * and holds the edited flags set here.
	 */
	private ShareDialog mPop = null;
	public void setmPop(ShareDialog pop){
		mPop = pop;
	}

	public ShareView(Context context) {
		super(context);
		// init must run before initView, because initView reads mIsNewGuide to decide whether to
		// show the guide.
		init();
		initView();
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initView();
	}
	private void initShare(){
		
		// Called on every setShareInfo, so each show gets a new helper that reports results back
		// to this view.
		Activity activity = (Activity)getContext();
		mShareOrLoad = new ShareLoginHelper(activity);
		mShareOrLoad.onDestroy();
		mShareOrLoad.setShareListener(this);		
	}
	
	private void init(){
		// The context must be a MakaCommonActivity, or this cast throws.
		mActivity = (MakaCommonActivity)getContext();
		mIsNewGuide = new AppStateManager(mActivity).isFirstLaunchPending();
	}
	
	
	public void hideDialog(){
		if(mShareOrLoad!=null){
			mShareOrLoad.dismissLoading();
		}
	}
	
	private void initView() {
		
		// Inflates into this layout itself, so every findViewById below searches the panel's own
		// children.
		LayoutInflater.from(getContext()).inflate(R.layout.view_share, this);
		mBarView = (NavigationBarView) findViewById(R.id.barView);
		mBarView.getLeftView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow dismisses the owning dialog; the bar stays hidden until showEdit
				// makes it visible.
				mPop.dismiss();
			}
		});
		mBarView.getTitle().setVisibility(View.GONE);
		mBarView.setVisibility(View.GONE);
		mEditProject = (LinearLayout)findViewById(R.id.edit_project_home);
		mShareTo = (LinearLayout) findViewById(R.id.shareTo);
		mButton=(Button)findViewById(R.id.cancel);
		mNum=(TextView)findViewById(R.id.number);
		mEditText=(EditText)findViewById(R.id.description);
		mTitleTextView=(EditText)findViewById(R.id.name);
		mImageView=(MakaBgImage)findViewById(R.id.thumb);
		mFunction = (TextView)findViewById(R.id.function);
		mIndustry = (TextView)findViewById(R.id.industry);
		mBoxShareLayout = (LinearLayout) findViewById(R.id.share_box);
		
		mIsOpen = (Switch)findViewById(R.id.switch_open);
		mOpenTitle = (TextView)findViewById(R.id.open_title);
		// Sets mInfo.isOpen to 1 or 0, updates the tip text and marks the dialog as edited; mInfo
		// must already be set by show or setInfo.
		mIsOpen.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(Switch s, boolean checked) {
				mPop.mEdited = true;
				if(checked){
					mInfo.isOpen = 1;
					mOpenTitle.setText(R.string.maka_project_open_tip);
				}else{
					mInfo.isOpen = 0;
					mOpenTitle.setText(R.string.maka_project_close_tip);
				}
				
			}
		});
		// Every id in mResid routes to onClick, including copy link and QR code.
		int len = mResid.length;
		for (int i = 0; i < len; i++) {
			findViewById(mResid[i]).setOnClickListener(this);
		}
		mImageView.setOnClickListener(this);
		mButton.setOnClickListener(this);
		mIndustry.setOnClickListener(this);
		mFunction.setOnClickListener(this);
		listenerTextView();
		// Returning false leaves the touch to the field itself, so the frame only adds the
		// keyboard, focus and guide handling.
		findViewById(R.id.frame_description).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showInput(mEditText);
				return false;
			}
		});
		
		findViewById(R.id.frame_title).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showInput(mTitleTextView);
				return false;
			}
		});
		
		showNewGuide();
	}
	
	private void showNewGuide() {
		if(mIsNewGuide){// 是否是新手引导过来的
			showNewGuideOneType();
		}
	}
	private boolean mIsNewGuide = false;// 是否是新手引导过来的
	private View mShareMainView = null;
	private LinearLayout mNewGuideShareItemLinearLayout = null;
	/**
	 * Places the guide copy of the share row over the real row. If newGuideView1 sits at x=100,
	 * y=400 px inside shareMain, the overlay gets a left margin of 100 px minus 18dp and a top
	 * margin of 400 px minus 10dp (64 and 380 px at density 2).
	 */
	private void setShareNewGuideView(){
		mShareMainView = findViewById(R.id.shareMain);
		mNewGuideShareItemLinearLayout = (LinearLayout) findViewById(R.id.newGuideShareItemView);
		ViewBitmapUtil.ViewPosition shareItemPsition =  ViewBitmapUtil.getViewPosition(mShareMainView.findViewById(R.id.newGuideView1) ,mShareMainView);
		RelativeLayout.LayoutParams shareItemParams = (RelativeLayout.LayoutParams) mNewGuideShareItemLinearLayout.getLayoutParams();
		shareItemParams.topMargin = shareItemPsition.y - KeyboardUtil.dpToPx(10f);
		shareItemParams.leftMargin = shareItemPsition.x - KeyboardUtil.dpToPx(18f);
		mNewGuideShareItemLinearLayout.setLayoutParams(shareItemParams);

		View shareViewNewGuide = findViewById(R.id.shareViewNewGuide);
		RelativeLayout.LayoutParams shareViewNewGuideParams = (RelativeLayout.LayoutParams) shareViewNewGuide.getLayoutParams();
		// The hint below the overlay sits 20 px further down than the real row's height.
		shareViewNewGuideParams.topMargin = mShareMainView.findViewById(R.id.newGuideView1).getHeight() + 20;
		shareViewNewGuide.setLayoutParams(shareViewNewGuideParams);
		
		LinearLayout newGuideView1 = (LinearLayout) mNewGuideShareItemLinearLayout.findViewById(R.id.newGuideView1);
		// The overlay's buttons use this view as their click listener, so onClick handles them by
		// id.
		for (int i = 0; i < newGuideView1.getChildCount(); i++) {
			newGuideView1.getChildAt(i).setOnClickListener(this);
		}
		
		mNewGuideShareItemLinearLayout.setVisibility(View.VISIBLE);
		shareViewNewGuide.setVisibility(View.VISIBLE);
		
	}
	
	
	/**
	 * First guide step: shows the mask and toast, and sizes the mask to the activity's show view
	 * so that it covers it. Taps on either guide view are consumed here.
	 */
	private void showNewGuideOneType() {
		
		setNewGuideOneType(View.VISIBLE);
		View newGuide2 = findViewById(R.id.newGuide2);
		
		//设置蒙板的大小
		View newGuideMask = mActivity.getShowView();
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) newGuide2.getLayoutParams();
		layoutparams.height = newGuideMask.getHeight();
		layoutparams.width = newGuideMask.getWidth();
		newGuide2.setLayoutParams(layoutparams);
		
		findViewById(R.id.newGuide1).setOnClickListener(this);
		findViewById(R.id.newGuide2).setOnClickListener(this);
	}
	
	/**
	 * Second guide step, reached by focusing a field or picking a label. It hides the toast and
	 * lays the guide over the share row, and repeated calls recompute the same layout.
	 */
	private void showNewGuideTwoType() {
		if(mIsNewGuide){// 是否是新手引导过来的
			findViewById(R.id.newGuideToast).setVisibility(View.GONE);
			setShareNewGuideView();
		}
	}
	
	private void setNewGuideOneType(int visibility){
		findViewById(R.id.newGuide1).setVisibility(visibility);
		findViewById(R.id.newGuide2).setVisibility(visibility);
		findViewById(R.id.newGuideToast).setVisibility(visibility);
	}
	
	/**
	 * Selects all of the field's text so that typing replaces it, then moves the guide on.
	 */
	private void showInput(EditText edit) {
		KeyboardUtil.showSoftInput(edit, null);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		edit.setSelection(0, edit.length());
		showNewGuideTwoType();
	}
	
	/**
	 * Resets state between uses; the labels go back to their tab placeholders and the cover is
	 * cleared.
	 */
	public void initData(){
		mInfo = null;
		mShare = null;
		mIndustry.setText(R.string.maka_hangye_tab);
		mFunction.setText(R.string.maka_function_tab);
		mImageView.setImageBitmap(null);
	}
	public LinearLayout mBoxShareLayout = null;
	/**
	 * Switches to edit mode. It pushes the share box down 260dp to make room for the edit area and
	 * turns the bar's right text into a save button.
	 */
	public void showEdit(){
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)mBoxShareLayout.getLayoutParams();
		layout.topMargin = KeyboardUtil.dpToPx(260f);
		mBoxShareLayout.setLayoutParams(layout);
		mEditProject.setVisibility(View.VISIBLE);
		mButton.setVisibility(View.GONE);
		mBarView.setVisibility(View.VISIBLE);
		mBarView.getRightTextView().setVisibility(View.VISIBLE);
		mBarView.getRightTextView().setText(R.string.maka_save_only);
		mBarView.getRightView().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mOnShareListener != null) {
					// Passes -1, which is not a share index, so the listener receives a save from
					// this button.
					upLoadImage(-1,getInfo());
				}
			}
		});
		
	}
	public void setShareInfo(Share info){
		initShare();
		mShare = info;
	}
	
	
	public void show(Share info,int type) {
		show(info,null,type);
	}
	
	/**
	 * Checks in order that info is present, the title is non-empty and the description is
	 * non-empty and at most 140 chars. The first failure shows its toast and stops, so a 141-char
	 * description shows the max-length toast and leaves the dialog open.
	 */
	public void upLoadImage(final int to,final Info info){
		if (info == null){
				ToastUtil.makeToast(R.string.maka_exception_data);
			return;
		}
		if (mTitleTextView.getText() == null || mTitleTextView.getText().length() == 0) {
			
				ToastUtil.makeToast(R.string.maka_please_input_title);
	
			return;
		}
		if (mEditText.getText() == null || mEditText.getText().length() == 0) {
			
				ToastUtil.makeToast(R.string.maka_please_input_pingjia1);
	
			return;
		}
	
		if (mEditText.getText() != null) {
			if (mEditText.getText().length() > 140) {
			
					ToastUtil.makeToast(R.string.maka_you_input_max_140);
	
				return;
			}
		}
		
		
		// The dialog is hidden before the upload; each failure callback closes the progress dialog
		// and shows it again.
		mPop.dismiss();
		mActivity.showProgressDialog();
		// mCoverBitmap is only set when a ToCutModel cover finishes loading, so a URL or file
		// cover skips the upload and keeps info.imageUrl.
		if (mCoverBitmap != null) {
			ImageUploader.getOssClient().uploadBitmap("you", mCoverBitmap, new ImageUpload.UploadListener() {
				@Override
				public void onUpLoadOver(String dir, int width, int height,
						int dimension) {
					// Each callback posts to a main-looper Handler, so the toast, dialogs and
					// listener run on the main thread whatever thread the uploader calls back on.
					Message m = new Message();
					m.obj = dir;
					@SuppressLint("HandlerLeak")
					Handler h = new Handler(Looper.getMainLooper()){

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// The uploaded directory becomes the full image url; clearing the
							// bitmap means a later save does not upload it again.
							info.imageUrl = MakaUtil.getImageUrl(msg.obj.toString());
							mOnShareListener.onSaveOrShareProject(to,info);
							mCoverBitmap=null;
						}
						
					};
					h.sendMessage(m);
				}
	
				@Override
				public void onUploadError() {
					
					@SuppressLint("HandlerLeak") Handler h = new Handler(Looper.getMainLooper()){
							@Override
							public void handleMessage(Message msg) {
								
								super.handleMessage(msg);
								ToastUtil.makeToast(R.string.maka_upLoadImage_fails);
									
								mActivity.closeProgressDialog();
								mPop.show();
							}
							
						};
						h.sendMessage(new Message());
						
				}
				
				@Override
				public void onKeyError() {
					@SuppressLint("HandlerLeak") 
						Handler h = new Handler(Looper.getMainLooper()){
							@Override
							public void handleMessage(Message msg) {
								
								super.handleMessage(msg);
								ToastUtil.makeToast(R.string.maka_upLoadImage_fails);
								mActivity.closeProgressDialog();
								mPop.show();
							}
							
						};
						h.sendMessage(new Message());
						
				}
				
				@Override
				public void onDataError() {
					@SuppressLint("HandlerLeak") 
						Handler h = new Handler(Looper.getMainLooper()){
						@Override
							public void handleMessage(Message msg) {
								
								super.handleMessage(msg);
								ToastUtil.makeToast(R.string.maka_upLoadImage_fails);
								mActivity.closeProgressDialog();
								mPop.show();
							}
							
						};
						h.sendMessage(new Message());
				}
			});
			
		} else {
			// Without a new bitmap the listener gets the info as it is, including its existing
			// imageUrl.
			mOnShareListener.onSaveOrShareProject(to,info);
		}
		
	}
	
	
	
	public void show(Share info,Info info1 ,int type) {
		// Nothing happens for a finishing activity, so no animation or share helper is created for
		// it.
		if(mActivity.isFinishing()){
			return;
		}
		mIsShow = true;
		// Stays invisible until the down animation starts, then shows either the edit area or the
		// cancel button by type; any other type leaves both as they were.
		this.setVisibility(View.INVISIBLE);
		Animation a = AnimationUtils.loadAnimation(getContext(),R.anim.edit_view_move_down);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				ShareView.this.setVisibility(View.VISIBLE);
				if(type == SHOW_ONLY_SHARE){
					mEditProject.setVisibility(View.GONE);
					mButton.setVisibility(View.VISIBLE);
				}else if(type == SHOW_SHARE_AND_EDIT){
					mEditProject.setVisibility(View.VISIBLE);
					mButton.setVisibility(View.GONE);
				}
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		this.startAnimation(a);
		// Share and info are applied at once, before the animation has run.
		setShareInfo(info);
		setInfo(info1);
	}
	
	public void setInfo(Info model) {
		mInfo = model;
		// A null model clears mInfo and leaves the inputs untouched.
		if(mInfo == null) return;
		setCoverImage(mInfo.imageUrl);
		// setText fires the text watchers, so loading data also sets the dialog's edited flags.
		// The counter reads length/140, so a 12-char text gives 12/140.
		mEditText.setText(model.text);
		mNum.setText((model.text==null ? 0 :  model.text.length()) + "/140");
		// The title is normalised in the model as well as in the field.
		if(model.title == null){
			model.title = "";
		}
		mTitleTextView.setText(model.title);
		// An empty function or industry keeps the placeholder label shown.
		if(model.funtion != null && model.funtion.length() != 0 ){
			mFunction.setText(model.funtion);
		}
		if(model.industry != null && model.industry.length() != 0){
			mIndustry.setText(model.industry);
		}
		if(mInfo.isOpen == 0 ){
			mIsOpen.setChecked(false);
			mOpenTitle.setText(R.string.maka_project_close_tip);
		}else{
			mIsOpen.setChecked(true);
			mOpenTitle.setText(R.string.maka_project_open_tip);
		}
	}
	
	/**
	 * A projectid that starts with "Http" is used as the url; any other is appended to
	 * ApiUrls.viewerUrl, so "abc" gives viewerUrl plus "abc". Both info and its projectid must be
	 * non-null.
	 */
	public static Share getShare(Info info){
		Share share = new Share();
		share.content = info.text;
		if(info.projectid.indexOf("Http") == 0){
			share.url = info.projectid;
		}else{
			share.url = ApiUrls.viewerUrl + info.projectid;
		}
		share.title = info.title;
		share.content = info.text;
		share.image = info.imageUrl;
		share.qrCodeUrl = info.qrCodeUrl;
		return share;
	}
	
	
	private void listenerTextView() {
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPop.mEdited = true;
				mPop.mDescEdited = true;
				// The counter turns red past 140 chars, the same limit upLoadImage enforces, so
				// 141 chars shows 141/140 in red.
				if(s.length() <= 140){
					mNum.setTextColor(0xffd8d8d8);
				}else{
					mNum.setTextColor(Color.RED);
				}
				mNum.setText(s.length() + "/140");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mTitleTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPop.mEdited = true;
				mPop.mTitleEdited = true;
				}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * 重新设置图片
	 */
	public void reSetImage(){
		if(mInfo != null){
			setCoverImage(mInfo.imageUrl);
		}
	}

	/**
	 * A string containing "http", or an empty string, goes through the activity's image loader,
	 * and an empty one uses a fixed default image. Any other string is decoded as a local file,
	 * and a ToCutModel is rendered by the image view. Every other type throws.
	 */
	public void setCoverImage(Object object){
		if(object == null) object = "";
		if(object instanceof String){
			String url = object.toString();
			if (url.contains("http") == true || url.length() == 0) {
				ImageRequest request = new ImageRequest();
				request.activity = mActivity;
				request.url = (url.length() == 0 ? "http://create.zolvi.example/images/zolvi-default.jpg" : url);
				request.imageView = mImageView;
				request.defaultResId = R.drawable.maka_image_color_rect;
				request.width = ScreenUtils.dpToPx(70f);
				request.height = ScreenUtils.dpToPx(70f);
				mActivity.getImageLoaders().loadImage(request);
				// Only loader covers update mUrl, which onClick passes to onChangeImage; an empty
				// input stores an empty mUrl, not the default.
				mUrl = url;
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.outHeight = ScreenUtils.dpToPx(70f);
				options.outWidth = ScreenUtils.dpToPx(70f);
				// decodeFile returns null for a path it cannot decode, which leaves the view
				// empty.
				Bitmap map = BitmapFactory.decodeFile(url,options);
				mImageView.setImageBitmap(map);
			}
		}else if (object instanceof ToCutModel){
			// The placeholder shows until the cut image is ready, and the loaded bitmap is kept in
			// mCoverBitmap for upLoadImage.
			mImageView.setImageResource(R.drawable.maka_image_color_rect);
			mImageView.setImageView((ToCutModel)object, new ImageLoadCallbacks.ImageLoadListener() {
				@Override
				public void onLoadImageOver(Bitmap bitmap) {
					mCoverBitmap = bitmap;
				}
			});
		}else{
			throw new IllegalArgumentException("传入的object对象只能是string 和 toCutModel");
		}
	}
	
	public ImageView getImageView() {
		return mImageView;
	}
	/**
	 * Returns the helper from the last setShareInfo, or null before any show.
	 */
	public ShareLoginHelper  getShare(){
		return mShareOrLoad;
	}
	
	public void setOnChangeImageListener(OnShareListener onChangeImageListener) {
		mOnShareListener = onChangeImageListener;
	}
	
	/**
	 * Copies the current field text into mInfo and returns mInfo itself, so changes to the result
	 * reach this view; returns null when no Info is set.
	 */
	public Info getInfo() {
		if(mInfo == null){
			return null;
		}
		if(mEditText !=null && mEditText.getText() != null )
			mInfo.text = mEditText.getText().toString();
		
		if(mTitleTextView != null && mTitleTextView.getText() != null){
			mInfo.title = mTitleTextView.getText().toString(); 
		}
		return mInfo;
	}
	
	public void close() {
		// mIsShow drops at once, but the view stays visible until the up animation ends.
		mIsShow = false;
		Animation a = AnimationUtils.loadAnimation(getContext(),R.anim.edit_view_move_up);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				ShareView.this.setVisibility(View.GONE);
			}
		});
		startAnimation(a);
	}
	
	private void startShare(SHARE_MEDIA type) {
		
		// setShareInfo must have run first, because mShare and mShareOrLoad are used here
		// directly.
		if(!checkShare()){
			ToastUtil.makeToast(R.string.maka_exception_data_please_try);
			return;
		}
		mShareOrLoad.shareWebPage(type, mShare.url, mShare.content, mShare.title, mShare.image);
		
	}
	
	/**
	 * 检查是否可以分享
	 * @return true可以 false 不可以
	 */
	private boolean checkShare(){
		// Only a missing url blocks sharing; an empty content or title gets the default below,
		// written back into mShare.
		if(StringUtil.isEmpty(mShare.url)) return false;
		if(StringUtil.isEmpty(mShare.content)) {
			mShare.content = "这是我用Zolvi.example做的哦，有没有觉得很高大上啊~快来膜拜我！";
		}
		if (StringUtil.isEmpty(mShare.title)) {
			mShare.title = "我的Zolvi作品";
		}
		
		return true;
	}
	public void onDestory() {
	}

	@Override
	public void onClick(View v) {
		// Share buttons 0–4 are checked first. With no Share set, the project is checked and saved
		// through upLoadImage with that index; otherwise it is shared directly. Either way the
		// method returns.
		int count = mResid.length -2;
		for (int i = 0; i < count; i++) {
			if (v.getId() ==  mResid[i]) {
				if (mOnShareListener != null) {
					if (mShare == null) {
						upLoadImage(i, getInfo());
					} else {
						shareProject(i);
					}
				}
				return;
			}
		}
		// The cancel button is mButton, so after this dismiss the empty mButton branch below
		// matches it.
		if (v.getId() == R.id.cancel) {
			mPop.dismiss();
		}
		if (v.getId() ==  mResid[5]) {
			copyLink();
		} else if (v.getId() ==  mResid[6]) {
			JumpToMa();
		} else if (v == mButton) {
			
		} else if (v == mImageView){
			if (mOnShareListener != null) {
				mOnShareListener.onChangeImage(mUrl);
			}
			StatUtil.recordClick("Project_ChangeThumb_ClickKey");
		} else if(v == mFunction){
			// mInfo must be set here, since funtionId is read without a check.
			mPop.showFunction(mInfo.funtionId);
			showNewGuideTwoType();
			StatUtil.recordClick("Project_SelectFunc_ClickKey");
		} else if(v == mIndustry){
			StatUtil.recordClick("Project_SelectIndustry_ClickKey");
			mPop.showIndustry(mInfo.industryId);
			showNewGuideTwoType();
		}
		
		
	}
	
	public void shareProject(int to) {
		// Indexes outside 0–5 are ignored. With no Share, the Info is turned into one and mType 1
		// marks a share after editing; otherwise mType is 0.
		if (to < mShares.length && to >= 0) {
			if (mShare == null) {
				mType = 1;
				setShareInfo(getShare(mInfo));
			} else {
				mType = 0;
				setShareInfo(mShare);
			}
			startShare(mShares[to]);
			String key = "";
			// The key is chosen after the share starts: the promotional keys on a title match,
			// else the plain keys, and for indexes 0–2 the guide keys while the first launch is
			// pending.
			if (mShare != null && mShare.title.equals("那些逆天的营销，原来都是这么玩出来的！")) {
				key = mUmengMakaKeys[to];
			}else{
				key = mUmengKeys[to];
			}
			//判断是否为新手引导  并且改变友盟key值
			if(to < mUmengGuideKeys.length && new AppStateManager(mActivity).isFirstLaunchPending()){
				key = mUmengGuideKeys[to];
			}
			mPop.dismiss();
			mActivity.addUmengClickStatistics(key);// 友盟统计
			
		}
	}
	
	private void copyLink() {
		// A loaded Info wins over the Share url; unlike getShare, its url is always viewerUrl plus
		// projectid. The statistics key depends on whether the copied url contains the download
		// page address.
		Info info = getInfo();
		String url = "";
		if (info != null) {
			url = ApiUrls.viewerUrl + info.projectid;
		} else {
			url = mShare.url;
		}
		KeyboardUtil.copyToClipboard(url);
		ToastUtil.makeToast(R.string.maka_copy_link_success);
		if (url.contains("http://www.zolvi.example/home/download.html")) {
			mActivity.addUmengClickStatistics("ShareProject_Copy_ClickKey");
		} else {
			mActivity.addUmengClickStatistics("ShareMAKA_Copy_ClickKey");
		}
	}
	
	private void JumpToMa() {
		// Builds the url the same way as copyLink; without a listener nothing is opened or
		// recorded.
		if (mOnShareListener != null) {
			String url = "";
			if (mInfo != null) {
				url = ApiUrls.viewerUrl + mInfo.projectid;	
			} else {
				url = mShare.url;
			}
			mOnShareListener.OnJumpQrCode(url);
			mActivity.addUmengClickStatistics("ShareProject_QRCodeView_ClickKey");
		}
	}
	
	public void setData(Share info) {
		
	}
	public void setFunctionLabel(LabelModel model){
		// Creates an empty Info when none exists, so a label can be picked first; both the name
		// and the id are stored.
		if(mInfo == null){
			mInfo = new Info();
		}
		mInfo.funtion = model.getName();
		mInfo.funtionId = model.getId();
		mFunction.setText(model.getName());
	}
	public void setIndustryLabel(LabelModel model){
		if(mInfo == null){
			mInfo = new Info();
		}
		mInfo.industry = model.getName();
		mInfo.industryId = model.getId();
		mIndustry.setText(model.getName());
	}

	@Override
	public void onShareSuccess() {
		
		// Guide shares stop here. After an edited share (mType 1), a repeat project share goes
		// straight to the projects tab. A first one shows the feedback dialog, and because
		// showShareRemind then returns false, the else branch also runs, where an app-link share
		// may show the rating dialog and mType resets to 0.
		if(startNewGuideShare()){
			return ;
		}
		if(mType == 1 && showShareRemind()){
			startMyProjects();
		}else{
			if(isShareMaka())
				goPingfengMaka();
			mType = 0;
		}
	}

	/**
	 * 如果是从新手引导过来的 收起分享面板
	 */
	protected boolean startNewGuideShare(){
		// Returns true when it took over, telling both share callbacks to skip their usual
		// handling.
		boolean isNewGuide = false;
		// Only a project carries the guide on (mInfo); sharing the app itself in the guide's
		// first session has none.
		if(mIsNewGuide && mInfo != null){
			// Hides both guide layers, records the guide as seen and opens the home screen at
			// index 2 with the project id.
			findViewById(R.id.shareViewNewGuide).setVisibility(View.GONE);
			setNewGuideOneType(View.GONE);
			new AppStateManager(mActivity).markNewGuideSeen();
			HomeActivity.open(getContext(), 2, mInfo.projectid);
			isNewGuide = true;
		}
		return isNewGuide;
	}
	
	@Override
	public void onShareFail() {
		// A failure ends the guide the same way; outside the guide nothing happens.
		if(startNewGuideShare()){
			return ;
		}
	}
	
	private void startMyProjects(){
		// Clears the edit presenter's exception cache before opening the home screen at index 2,
		// as the back-key handler below also does.
		ProjectEditPresenter.clearExceptionCache();
		HomeActivity.open(mActivity, 2);
	}
	/**
	 * 是否分享应用的连接
	 */
	private boolean isShareMaka(){
		// An Info takes precedence, and "native" in its qrCodeUrl marks an app-link share; without
		// an Info, mShare must be set.
		Info info = mInfo;
		Share share = mShare;
		if(info != null){
			
			return "native".equals(info.qrCodeUrl);
		}
		return "native".equals(share.qrCodeUrl);
	}
	/*分享成功后弹出评分dialog*/
	private void showRemind() {
		RemindDialog m = new RemindDialog(mActivity);
		m.showContent(new String[]{"以后再说", "去评分"}, "分享成功", "为Zolvi评分，让更多人使用Zolvi吧!", -1, new RemindDialog.OnRemindItemClickListener() {
			
			@Override
			public void onRemindItemClick(int cancel, int item) {
				
				// Result 2 opens the app market; any other result is recorded as ignored.
				if(cancel == 2){
					KeyboardUtil.openAppMarket(mActivity);
					mActivity.addUmengClickStatistics("ScoreTypeTwo_ClickScore_ClickKey");
				}else {
					mActivity.addUmengClickStatistics("ScoreTypeTwo_ClickIgnore_ClickKey");
				}
				
			}
		});
	}
	
	/**
	 * 是否第一次分享项目成功
	 */
	private boolean showShareRemind(){
		// Returns true when checkAndMarkFirstShareProject reports false, so the caller opens the
		// projects tab at once. Otherwise it shows the feedback dialog, where every choice and the
		// back key lead to the projects tab, and returns false.
		if(mMainView == null){
			mMainView = new AppStateManager(mActivity);
		}
		
		if(!mMainView.checkAndMarkFirstShareProject()){
			return true;
		}else {
			KeyboardUtil.debug("我要发生请求");
			
			RemindDialog m = new RemindDialog(mActivity);
			m.setKeyListener(new RemindDialog.OnDialogKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface arg0, int cancel, int key, KeyEvent event) {
					if(cancel == KeyEvent.KEYCODE_BACK){
						// 推出我的首页
						ProjectEditPresenter.clearExceptionCache();
						HomeActivity.open(getContext(), 2);
					}
					return false;
				}
			});
			m.showContent(new String[]{"告诉大家还不错", "找Zolvi吐个槽"}, "分享成功",
					"Zolvi是否给你带来愉快的创作体验", -1, new RemindDialog.OnRemindItemClickListener() {
				
				@Override
				public void onRemindItemClick(int cancel, int item) {
					
					startMyProjects();
					// Result 0 opens the market and 2 opens feedback, each after navigation to the
					// projects tab has started.
					if(cancel == 0){
						KeyboardUtil.openAppMarket(mActivity);
						mActivity.addUmengClickStatistics("ScoreTypeOne_ClickScore_ClickKey");
					}else if(cancel == 2){
						SettingFeedbackActivity.open(mActivity);
					}
				}
			});
			
			return false;
		}
	}
	
	/**
	 * 分享成功后去评价应用
	 */
	private void goPingfengMaka(){
		if(mMainView == null){
			mMainView = new AppStateManager(mActivity);
		}
		// The rating dialog appears only when finishRefreshState returns true, and
		// markFirstShareAppDone runs before it is shown.
		if(mMainView.finishRefreshState()){
			mMainView.markFirstShareAppDone();
			showRemind();
		}
		
	}
}
