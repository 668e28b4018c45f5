/*
 * Shows one project's settings and lets the user edit, save, preview, copy or delete it. The
 * editable fields are title, a description capped at 140 characters, thumbnail, industry and
 * function labels, and a promote switch. open() parks the model as JSON in a static field, and
 * initIntentSave() parses it, or restores the parcelled copy after recreation. Each edit writes
 * straight into mMyProjectModel and sets mEditState. When the user leaves through back, the left
 * button, edit or preview with mEditState set, saveProjectInfo() runs: it uploads any new
 * thumbnail bitmap first, then putProjectData() sends the fields and routes on by its FROM_* code.
 * Label lists come from memory first, then LabelCache, then the network.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.callback.request.ProjectLoader;
import com.garlanex.app.presenter.LabelCache;
import com.garlanex.app.presenter.LabelCacheImpl;
import com.garlanex.app.presenter2.CopyProjectPresenter;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.homepage.GetLableResult;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.imagecache.ImageLoadCallbacks;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.ImageUpload;
import com.garlanex.app.util.network.ImageUploader;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.MakaInputFilter;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.createproject.view.LabelDialog;
import com.garlanex.app.view.createproject.view.MakaBgImage;
import com.rey.material.widget.Switch;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *项目设置
 */
public class SettingProjectActivity extends MakaCommonActivity
		implements
			RemindDialog.OnRemindItemClickListener,
			RemindDialog.OnDialogKeyListener,
			LabelDialog.OnSelectLabel{
	/**
	 * Working copy of the project: every watcher, switch and label pick writes into it,
	 * putProjectData reads it back for the request, and onSaveInstanceState parcels it.
	 */
	private MyProjectModel mMyProjectModel;
	private EditText mTitle, mDescription;
	private TextView mIndustryLabel, mFunctionLabel, mNumber,mOpenTitle;
	/**
	 * Non-null only after setShareImage has loaded a new image; while set, saveProjectInfo uploads
	 * it before saving the other fields.
	 */
	private Bitmap mThumbBitmap;

	private Switch mOpen;
	private MakaBgImage mThumb;
	private FrameLayout mFrameTitle, mFrameDescription;
	private NetworkImageLoader mImageLoader;//用来加载图片
	/**
	 * Set by any edit and cleared only after a successful save, so a failed save leaves the next
	 * back or edit press trying again.
	 */
	private boolean mEditState;// 判断是否改动过源数据，以在onBackPresss方法中保存对于数据、
	private LabelCache mILabelModel;//本地缓存的标签数据
	private List<LabelModel> mFunctionLabels;//功能类标签
	private List<LabelModel> mIndustryLabels;//行业标签
	private LabelDialog mLabelDialog;//标签弹窗
	/**
	 * Upload and HTTP callbacks post through this handler so that views and dialogs are touched on
	 * the thread that built the activity.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Event flag passed by onCopyProject to showRemindBox and matched in
	 * onRemindBoxRightButtonClick; DELETE_PROJECT (1) is the flag for the delete dialog.
	 */
	private static final int COPY_PROJECT_SUCCESS = 0;
	
	//保存项目信息的触发来源
	private static final int FROM_BACK = 0;
	/**
	 * Passed through saveProjectInfo to putProjectData, whose success branch picks finish, edit or
	 * preview by this value.
	 */
	private static final int FROM_EDIT = 1;
	private static final int FROM_PREVIEW = 2;
	private static final String TAG = "SettingProjectActivity";
	private static final int DELETE_PROJECT = 1;
	private String mType;
	private static final Gson GSON = new Gson();
	/**
	 * Carries the serialized model from open() to initIntentSave(), which clears it after reading,
	 * so a second open() before that read replaces the first model.
	 */
	private static String transData;
	private ProjectLoader mAMyProjectData;
	private boolean mTitleChanged;
	private boolean mDescChanged;
	/**
	 * Read by onNewIntent; when non-null, it supplies the new thumbnail image.
	 */
	public static ToCutModel mToCutModel;
	/**
	 * Only "type" travels in the Intent extras; the model itself goes through the static transData
	 * as JSON.
	 */
	public static void open(Context context, MyProjectModel model,String type) {
		transData = GSON.toJson(model, MyProjectModel.class);
		Intent intent = new Intent(context, SettingProjectActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * Calls the base overload that takes the layout and title resources, so lint's missing-super
	 * check is suppressed here.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				R.layout.activity_project_setting,
				R.string.maka_project_setting);
		StatUtil.recordClick("Page_ProjectSetting");
	}

	/**
	 * On recreation the model comes from the "save" parcelable. On a fresh start it is parsed from
	 * transData, and the parameter is pointed at the intent extras so the single getString("type")
	 * reads from whichever bundle applies.
	 */
	@Override
	protected void initIntentSave(Bundle savedInstanceState) {
		super.initIntentSave(savedInstanceState);
		if (savedInstanceState != null) {
			mMyProjectModel = savedInstanceState.getParcelable("save");
		} else {
			mMyProjectModel = GSON.fromJson(transData, MyProjectModel.class);
			savedInstanceState = getIntent().getExtras();
			transData = null;
		}
		mType = savedInstanceState.getString("type");
	}

	@Override
	protected void initView() {
		super.initView();
		initImageLoader();
		mTitle = (EditText) findViewById(R.id.name);
		mDescription = (EditText) findViewById(R.id.description);
		mThumb = (MakaBgImage) findViewById(R.id.thumb);
		mIndustryLabel = (TextView) findViewById(R.id.industry);
		mFunctionLabel = (TextView) findViewById(R.id.function);
		mNumber = (TextView) findViewById(R.id.number);
		
		mFrameTitle = (FrameLayout) findViewById(R.id.frame_title);
		mFrameDescription = (FrameLayout) findViewById(R.id.frame_description);
		
		mOpen = (Switch) findViewById(R.id.switch_open);
		mOpenTitle= (TextView) findViewById(R.id.open_title);
	}

	private void initImageLoader() {
		mImageLoader = new NetworkImageLoader();
	}

	/**
	 * Posted rather than run inline, so setShareImage runs on the handler's thread after this
	 * callback returns; it only acts when a cut model has been stored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mToCutModel != null) {
					mEditState = true;
					setShareImage(mToCutModel);
				}
			}
		});
	}

	/**
	 * Views are filled from the model before their watchers are attached, so the initial setText
	 * calls do not mark the project as edited.
	 */
	@Override
	protected void setViewData() {
		super.setViewData();
		mILabelModel=new LabelCacheImpl();
		mTitle.setText(mMyProjectModel.getName());
		// Stores the trimmed text, so a title typed as "  Party " is saved as "Party".
		mTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mEditState = true;
				mTitleChanged = true;
				mMyProjectModel.setName(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mDescription.setText(mMyProjectModel.getDescription());
		  Log.i(TAG,"mThumb="+mMyProjectModel.getThumb());
		// Thumbnails load at 70dp square, from the project URL or from a fixed default image when
		// the thumb is empty.
		if (!StringUtil.isEmpty(mMyProjectModel.getThumb())) {
			  Log.i(TAG,"loadThumb="+mMyProjectModel.getThumb());
			mImageLoader.loadImageIntoView(mMyProjectModel.getThumb(),
					ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F), mThumb);

		}else{
			  Log.i(TAG,"loadDefault");
			mImageLoader.loadImageIntoView("http://images.example/images/project-default.jpg",
					ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F), mThumb);
		}
		// Initial counter, e.g. a 12-character description shows "12/140" and a null one shows
		// "0/140".
		mNumber.setText((mMyProjectModel.getDescription() == null
				? 0
				: mMyProjectModel.getDescription().length())
				+ "/140");
		// The length filter stops typed input at 140 characters, so the red colour below appears
		// only at exactly 140.
		InputFilter[] filters = {new MakaInputFilter(),
				new InputFilter.LengthFilter(140)};
		mDescription.setFilters(filters);
		mDescription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mEditState = true;
				mDescChanged = true;
				mMyProjectModel.setDescription(s.toString().trim());
				// E.g. 139 characters shows grey "139/140" and 140 shows red "140/140".
				if (s.length() < 140) {
					mNumber.setTextColor(0xffd8d8d8);
				} else {
					mNumber.setTextColor(0xffff0000);
				}
				mNumber.setText(s.length() + "/140");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mThumb.setOnClickListener(this);
		mIndustryLabel.setOnClickListener(this);
		mFunctionLabel.setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.preview).setOnClickListener(this);
		findViewById(R.id.copyProject).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		
		// Empty or null tags leave the view's layout text in place.
		if(mMyProjectModel.getIndustryTag()!=null&&!"".equals(mMyProjectModel.getIndustryTag())){
			mIndustryLabel.setText(mMyProjectModel.getIndustryTag());
		}
		if(mMyProjectModel.getFunctionTag()!=null&&!"".equals(mMyProjectModel.getFunctionTag())){
			mFunctionLabel.setText(mMyProjectModel.getFunctionTag());
		}
		// A promote value of 0 means off; any other value turns the switch on.
		if(mMyProjectModel.getPromote()==0){
			mOpen.setChecked(false);
			mOpenTitle.setText(R.string.maka_project_close_tip);
		}else{
			mOpen.setChecked(true);
			mOpenTitle.setText(R.string.maka_project_open_tip);
		}
		// Touching the title frame selects the whole title and shows the keyboard; returning false
		// lets the touch continue to the views below.
		mFrameTitle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showSelectedInput(mTitle);
				return false;
			}
		});
		mFrameDescription.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Each toggle records a stat and writes 1 or 0 into the model, but putProjectData sends
		// the switch's own checked state.
		mOpen.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Switch switchView, boolean isChecked) {
				mEditState = true;
				HashMap<String,String> map=new HashMap<String, String>();
				map.put("isAllow",isChecked?"1":"0");
				StatUtil.recordClickWithParams("Project_AllowRecom_ClickKey", map);
				if(isChecked){
					mOpenTitle.setText(R.string.maka_project_open_tip);
					mMyProjectModel.setPromote(1);
					
				}else{
					mOpenTitle.setText(R.string.maka_project_close_tip);
					mMyProjectModel.setPromote(0);
				}
			}
		});
	}

	/**
	 * The type is saved only together with the model, matching the restore branch in
	 * initIntentSave.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMyProjectModel != null) {
			outState.putParcelable("save", mMyProjectModel);
			outState.putString("type", mType);
		}
	}

	/**
	 * Edit and preview save first when there are unsaved edits; the FROM_* code then decides where
	 * to go after the save succeeds.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

			case R.id.edit : {// 编辑项目
				if (mEditState) {
					saveProjectInfo(FROM_EDIT);

				} else {
					getPdataToEdit();
				}
				addUmengClickStatistics("ProjectSetting_Modify_ClickKey");
				StatUtil.recordClick("Project_Edit_ClickKey");
			}
				break;
			case R.id.industry : {// 行业
				showIndustry(mMyProjectModel.getIndustryId());
				StatUtil.recordClick("Project_SelectIndustry_ClickKey");
				
			}
				break;

			case R.id.delete : {// 删除
				showDeleteDialog(new String[]{
						getString(R.string.maka_delete),
						getString(R.string.maka_cancel)},
						getString(R.string.maka_delete_project));
				StatUtil.recordClick("Project_Delete_ClickKey");
			}
				break;

			case R.id.copyProject : {// 复制
				StatUtil.recordClick("Project_Copy_ClickKey");
				new CopyProjectPresenter(this).copyProject(mMyProjectModel.getId());
			}
				break;

			case R.id.preview : {// 预览
				if (mEditState) {
					saveProjectInfo(FROM_PREVIEW);
				} else {
					// Without edits, the screen closes and the preview opens without contacting
					// the server.
					finish();
					showPreview();
				}
				addUmengClickStatistics("ProjectSetting_Preview_ClickKe");
				StatUtil.recordClick("Project_Share_ClickKey");
			}
				break;

			case R.id.thumb : {// 更换缩略图
				SelectPictureActivity.open(this,0,true,4,ScreenUtils.dpToPx(75.0F), ScreenUtils.dpToPx(75.0F));
				StatUtil.recordClick("Project_ChangeThumb_ClickKey");
			}
				break;

			case R.id.function : {// 功能
				showFunction(mMyProjectModel.getFunctionId());
				StatUtil.recordClick("Project_SelectFunc_ClickKey");
			}
				break;

		}
	}
	/**
	 *  处理顶部左侧按钮点击事件
	 */
	@Override
	public void onLeftButtonClick(View view) {
		// Title and description stats are recorded only for the fields actually changed; the save
		// then finishes the screen via FROM_BACK, and without edits the base behaviour runs.
		if (mEditState) {
			if(mTitleChanged){
				StatUtil.recordClick("Project_ModifyTitle_ClickKey");
			}
			if(mDescChanged){
				StatUtil.recordClick("Project_ModifyDesc_ClickKey");
			}
			saveProjectInfo(FROM_BACK);
		}else{
			super.onLeftButtonClick(view);
		}
	}
		
	/**
	 * 保存项目设置信息
	 * @param  from 若不为零，表示成功后需要跳转编辑或预览界面
	 */
	private void saveProjectInfo(final int from) {
		// The progress dialog stays open across the upload and the save. A new bitmap is uploaded
		// first and its key becomes the thumb URL; any upload error closes the dialog and toasts,
		// without saving the other fields.
		showProgressDialog();
		if(mThumbBitmap!=null){
			ImageUploader.getOssClient().uploadBitmap("you", mThumbBitmap, new ImageUpload.UploadListener() {
				
				@Override
				public void onUpLoadOver(final String filedKey, int width, int height, int type) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mMyProjectModel.setThumb(MakaUtil.getImageUrl(filedKey));
							putProjectData(from);
						}
					});
				}
				
				@Override
				public void onUploadError() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							closeProgressDialog();
							ToastUtil.makeToast(R.string.maka_upLoadImage_fails);
						}
					});
				}
				
				@Override
				public void onKeyError() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							closeProgressDialog();
							ToastUtil.makeToast(R.string.maka_upLoadImage_fails);
						}
					});
				}
				
				@Override
				public void onDataError() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							closeProgressDialog();
							ToastUtil.makeToast(R.string.maka_upLoadImage_fails);
						}
					});
				}
			});
		}else{
			putProjectData(from);
		}
	}
	
	
	/**
	 * Sends title, content, label ids, thumb and promote to eventV4UrlAlt + "/" + project id. A
	 * non-null response clears mEditState and routes by from; a null response toasts and keeps the
	 * screen open.
	 */
	private void putProjectData(final int from) {
		Map<String,String> map=new HashMap<String,String>();
		map.put("title", mMyProjectModel.getName());
		map.put("content", mMyProjectModel.getDescription());
		map.put("industry_id", mMyProjectModel.getIndustryId());
		map.put("function_id", mMyProjectModel.getFunctionId());
		map.put("thumb", mMyProjectModel.getThumb());
		if(mOpen.isChecked()){
			map.put("promote", "1");
		}else{
			map.put("promote", "0");
		}
		String eventUrl=ApiUrls.eventV4UrlAlt;
		OkHttpUtil.getInstance().putSignedJson(BaseDataModel.class,eventUrl+"/"+mMyProjectModel.getId(), map, new DataCallback() {
			
			@Override
			public void onLoadSuccess(BaseDataModel model) {
				if(model!=null){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							closeProgressDialog();
							mEditState=false;
							// For FROM_EDIT the fetch in getPdataToEdit is asynchronous, so this
							// screen finishes before the editor data arrives.
							switch (from) {
								case FROM_BACK:
									finish();
									break;
								case FROM_EDIT:
									getPdataToEdit();
									finish();
									break;
								case FROM_PREVIEW:
									showPreview();
									finish();
									break;
							}

						}
					});
				}else{
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							closeProgressDialog();
							ToastUtil.showToast(R.string.maka_exception_data_please_try);
						}
					});
				}
			}
		});
	}
	
	
	/**
	 * 展示项目预览界面
	 */
	private void showPreview() {
		// Opens the preview with the current in-memory model, including any edits just saved.
		WebViewMyProjectActivity.open(SettingProjectActivity.this, mMyProjectModel, true);
	}

	/**
	 * 选中标题或描述文本
	 */
	private void showSelectedInput(EditText input) {
		// Makes the field focusable, focuses it and selects from 0 to its length, so typing
		// replaces the whole text.
		KeyboardUtil.showKeyboard(input, null);
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		input.requestFocus();
		input.setSelection(0, input.length());
	}

	/**
	 * 获取项目编辑信息
	 */
	private void getPdataToEdit() {
		// The loader is created once and reused on later calls. A non-null result closes this
		// screen and opens the editor with the fetched data; a null result or an error toasts
		// instead.
		showProgressDialog();
		if (mAMyProjectData == null) {
			mAMyProjectData = new ProjectLoader(new ProjectLoader.ProjectCallback() {
				
				@Override
				public void onProjectDataSuccess(MyProjectModel aMyPdata) {
					closeProgressDialog();
					if (aMyPdata != null) {
						finish();
						EditProjectActivity.open(SettingProjectActivity.this,aMyPdata);
					} else {
						closeProgressDialog();
						ToastUtil.showToast(R.string.maka_get_pdata_fail);
					}
				}
				
				@Override
				public void onProjectDataError() {
					closeProgressDialog();
					ToastUtil.showToast(R.string.maka_get_pdata_fail);
				}
			});
		}
		mAMyProjectData.loadProject(mMyProjectModel.getId());
	}

	/**
	 * 删除当前项目
	 */
	public void deleteProject(){
		// Sends a delete to eventUrl + "/" + project id with empty params; a non-null response
		// finishes the screen, a null one toasts.
		showProgressDialog();
		OkHttpUtil.buildAuthFormBody(null);
		Map<String, String> params=new HashMap<String, String>();
		OkHttpUtil.getInstance().deleteSignedJson(BaseDataModel.class,ApiUrls.eventUrl+"/"+mMyProjectModel.getId(), params,new DataCallback() {
			
			@Override
			public void onLoadSuccess(final BaseDataModel baseDataModel) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						closeProgressDialog();
						if(baseDataModel!=null){
							finish();
						}else{
							ToastUtil.showToast(R.string.maka_delete_project_fail);
						}
					}
				});
			}
		});
	}
	
	/**
	 * 获取项目标签
	 * @type  0表示功能类标签，1表示行业类标签
	 */
	public void  getLabels(final String originId,final int  type){
		// If the response holds non-empty function and industry lists, an entry with id "0" is put
		// at the front of the industry list and both lists go into LabelCache; otherwise the
		// cached lists are used. Type 1 shows the industry list after removeAllItem, other types
		// show the function list.
		showProgressDialog();
		Type lableType = new TypeToken<BaseDataModel<GetLableResult>>(){}.getType();
		OkHttpUtil.getInstance().getJson(lableType, ApiUrls.tagCategoriesUrl, new DataCallback<GetLableResult>() {

				@Override
				public void onLoadSuccess(BaseDataModel<GetLableResult> getLableResult) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							closeProgressDialog();
						}
					});
					if (getLableResult!=null&&getLableResult.getData()!= null
							&&getLableResult.getData().getFunctionLabels()!= null &&getLableResult.getData().getFunctionLabels().size() > 0
							&& getLableResult.getData().getIndustryLabels() != null
							&& getLableResult.getData().getIndustryLabels().size() > 0) {
						mFunctionLabels = getLableResult.getData().getFunctionLabels();
						mIndustryLabels = getLableResult.getData().getIndustryLabels();
						//将全部添加到其数组里面去
						LabelModel model1=new LabelModel();
						model1.setId("0");
						model1.setName(getResources().getString(R.string.maka_home_all_clasify));
						mIndustryLabels.add(0, model1);
						
						mILabelModel.setLabels(mFunctionLabels);
						mILabelModel.setSecondaryLabels(mIndustryLabels);
						
					} else {
						mFunctionLabels=mILabelModel.getLabels();
						mIndustryLabels=mILabelModel.getSecondaryLabels();
					}
					// The list chosen below goes out as the message's obj, and the main-looper
					// handler passes it to showLabel together with originId.
					Message msg=new Message();
					if(type==1){
						//行业标签不显示全部
						LabelModel.removeAllItem(mIndustryLabels);
						msg.obj=mIndustryLabels;
					}else{
						msg.obj=mFunctionLabels;
					}

					//回调所在线程不确定，切到主线程显示弹窗
					Handler handler=new Handler(Looper.getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							showLabel((List<LabelModel>) msg.obj,originId);
						}
					};
					handler.sendMessage(msg);
				}
			});
	}
	
	
	/**
	 *初始化标签弹窗
	 * @param originId 初始选项的id
	 */
	private void initLabelPop(List<LabelModel> modelList,String originId) {
		// One dialog is built with this activity as its selection listener; later calls only swap
		// its list and preselected id.
		if (mLabelDialog == null) {

			mLabelDialog = new LabelDialog(this,modelList,originId);
			mLabelDialog.setmSelectLabel(this);
		}else{
			mLabelDialog.setListData(modelList,originId);
		}
	
	}
	/**
	 * 展示标签选择弹窗
	 * @param originId 默认的选中标签
	 */
	private void showLabel(List<LabelModel> modelList,String originId){
		// A null or empty list ends in a toast. The isFinishing check covers a label response that
		// arrives after the screen has closed.
		if(modelList == null || modelList.size() == 0){
			ToastUtil.showToast(R.string.maka_exception_data_please_try);
			return;
		}
		initLabelPop(modelList,originId);
		if (!this.isFinishing()) {
			mLabelDialog.show();
		}
	}
	
	
	/**
	 * The changed field is chosen by membership in the function list, so any label not found there
	 * is stored as the industry tag and id. The list is loaded from the cache first so the check
	 * has data.
	 */
	@Override
	public void selectLabel(LabelModel model){
		mEditState=true;
		if(mFunctionLabels==null){
			mFunctionLabels=mILabelModel.getLabels();
			LabelModel.removeAllItem(mFunctionLabels);
		}
		if(mFunctionLabels.contains(model)){
			mFunctionLabel.setText(model.getName());
			mMyProjectModel.setFunctionTag(model.getName());
			mMyProjectModel.setFunctionId(model.getId());
		}else{
			mIndustryLabel.setText(model.getName());
			mMyProjectModel.setIndustryTag(model.getName());
			mMyProjectModel.setIndustryId(model.getId());
		}
	}
	
	

	/**
	 * 显示 功能分类
	 */
	public void showFunction(String functionId) {
		// Looks for the list in memory, then in LabelCache, and fetches from the server only when
		// both are empty.
		if(mFunctionLabels==null){
			mFunctionLabels=mILabelModel.getLabels();
		}
		if(mFunctionLabels==null||mFunctionLabels.size()==0){
			getLabels(functionId,0);
		}else{
			showLabel(mFunctionLabels,functionId);
		}
		
	}

	/**
	 * 显示 行业分类
	 */
	public void showIndustry(String industryId) {
		// Same lookup order as showFunction; removeAllItem runs on the list before it is shown.
		if(mIndustryLabels==null){
			mIndustryLabels=mILabelModel.getSecondaryLabels();
		}
		if(mIndustryLabels==null||mIndustryLabels.size()==0){
			getLabels(industryId,1);
		}else{
			LabelModel.removeAllItem(mIndustryLabels);
			showLabel(mIndustryLabels,industryId);
		}
		
	}
	
	/**
	 * 复制成功
	 */
	public void onCopyProject(String msg) {
		// Shows a two-button box with event flag 0 (COPY_PROJECT_SUCCESS); its right button opens
		// HomeActivity.
		showRemindBox(new int[]{R.string.maka_i_know,R.string.maka_now_see}, R.string.maka_copy_project_success, -1, 0);
	}

	/**
	 * 设置分享图片
	 */
	public void setShareImage(ToCutModel mToCutModel) {
		// A placeholder colour shows while the cut image loads; the loaded bitmap is kept in
		// mThumbBitmap for upload at the next save.
		if(mThumb!=null){
			mThumb.setImageResource(R.drawable.maka_image_color_rect);
		}
		mThumb.setImageView(mToCutModel, new ImageLoadCallbacks.ImageLoadListener(){
			
			@Override
			public void onLoadImageOver(Bitmap originBitmap) {
				mEditState=true;
				mThumbBitmap=originBitmap;
				
			}
		});
	}
	/**
	 * Saves through FROM_BACK when edited, like the left button, but records no title or
	 * description stats.
	 */
	@Override
	public void onBackPressed() {
		if (mEditState) {
			saveProjectInfo(FROM_BACK);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Tagging the box with DELETE_PROJECT makes its left button run deleteProject.
	 */
	public void showDeleteDialog(String[] stringArray, String confirmMsg) {
		showRemindBox(stringArray, confirmMsg, "", DELETE_PROJECT);
	}
	
	/**
	 * Only the delete dialog's flag triggers deletion; other boxes just get the base behaviour.
	 */
	@Override
	protected void onRemindBoxLeftButtonClick(int eventFlag) {
		super.onRemindBoxLeftButtonClick(eventFlag);
		if(eventFlag==DELETE_PROJECT){
			deleteProject();
			addUmengClickStatistics("ProjectSetting_Delete_ClickKey");
		}
	}
	
	/**
	 * Only the copy-success box's flag (0) navigates home, passing 3 to HomeActivity.open.
	 */
	@Override
	protected void onRemindBoxRightButtonClick(int eventFlag) {
		super.onRemindBoxRightButtonClick(eventFlag);
		if(eventFlag==COPY_PROJECT_SUCCESS){
			HomeActivity.open(this,3);
			addUmengClickStatistics("ProjectSetting_Copy_ClickKey");
		}
	}
	
}
