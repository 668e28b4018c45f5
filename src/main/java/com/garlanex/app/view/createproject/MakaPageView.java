/*
 * Shows one editable page as a layered group of views: a full-size background picture, a border
 * layer, a zero-sized selection frame, the content items and a small page-number label in the
 * bottom-right corner. setData rebuilds all of this from a BasePageDataModel, creating a child
 * view for each item through MakaCreateView. The page also acts as the selection listener of its
 * children: it forwards each choice to the outer listener and moves the selection frame. Items
 * added, deleted or given a new background are mirrored into mPresenterMakaView. A screenshot of
 * the page is kept as the page thumbnail and flagged for upload until setScreenFileUpLoadSuccess
 * is called.
 */
package com.garlanex.app.view.createproject;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.model.createproject.SpecialModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;
import com.garlanex.app.model.createproject.pdata.FormsModel;
import com.garlanex.app.model.createproject.pdata.ImageViewDataModel;
import com.garlanex.app.model.createproject.pdata.TextViewDataModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.io.FileUtil;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.view.createproject.makainterface.MakaDataView;
import com.garlanex.app.view.createproject.makainterface.MakaOperateIDUCSView;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;
import com.garlanex.app.view.createproject.makainterface.OnUpLoadImageListener;
import com.garlanex.app.view.createproject.makaview.MakaDragGroupView;
import com.garlanex.app.view.createproject.makaview.MakaFormView;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageView;
import com.garlanex.app.view.createproject.makaview.MakaImageView;
import com.garlanex.app.view.createproject.makaview.MakaSelectBorderView;
import com.garlanex.app.view.createproject.makaview.MakaTextView;
import com.garlanex.app.view.createproject.makaview.MakaView;
import com.garlanex.app.view.createproject.util.MakaCreateView;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.createproject.util.ScreenImageUpload;
import com.garlanex.app.view.createproject.view.MakaBgImage;

import java.util.List;

public class MakaPageView extends MakaDragGroupView implements MakaOperateIDUCSView, OnSelectClickLister
{

	public MakaOperateView mSelectView = null;
	private OnSelectClickLister mOnSelectClickLister = null;
	private MakaBgImage mBackgroundImageView = null;

	private int mHeight = -1;
	private int mWidth = -1;
	private boolean mIsUploadImage = false;
	private boolean mIsChangeBgImage = false;
	private ScreenImageUpload mScreenImageUpLoad = null;
	private MakaFormView mMakaFormView = null;
	/**
	 * Stays true until this page has put one text or image view into the activity's guide list, so
	 * each page adds at most one guide entry.
	 */
	private boolean mIsNewGuide = true; //判断创建多个模板是否只有一个個为newguide
	/**
	 * Field initializers run before the constructor body, so this keeps the static flag's value
	 * from before initViews resets it to false.
	 */
	private boolean mIsClick = EditProjectActivity.PAGE_CLICK;
	
	public static final String TAG = "MakaPageView";
	
	private boolean mIsHaveSpecialTemplate = false;

	public MakaPageView(Context context)
	{
		super(context);
		initViews();
	}

	public MakaPageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	private void initViews()
	{
		// Resetting the shared static flag means a page built later starts with mIsClick false
		// unless the flag is set again before it is constructed.
		EditProjectActivity.PAGE_CLICK = false;
		KeyboardUtil.initView(this);
		setClipChildren(false);
		
		// mActivity is only used when it is already non-null here; when the page is clickable it
		// makes itself the selected page of the project view.
		if(mIsClick  && mActivity != null){
			MakaProjectShowView view = mActivity.getMakaProjectShowView();
			if(view != null){
				view.setMakaSelectPageView(this);
			}
		}
		
		setBackgroundColor(Color.WHITE);
		mScreenImageUpLoad = new ScreenImageUpload(this);
		// Registers this page with the parent as its own selection listener, so child selections
		// reach onSelectView, which then forwards them to mOnSelectClickLister.
		super.setOnSelectClickLister(this);
	}

	/**
	 * 添加其它View
	 */
	private void addOtherView()
	{
		mBackgroundImageView = new MakaBgImage(getContext());
		mBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		super.addView(mBackgroundImageView, params);

		// Removing and re-adding the border view puts it above the background image, which has
		// just been added at the bottom.
		super.removeView(mBorderView);

		super.addView(mBorderView);
		mSelectBorderView = new MakaSelectBorderView(getContext());
		// The selection frame starts at 0 by 0 so it is invisible until an item is selected.
		super.addView(mSelectBorderView, 0, 0);

		mNumTextView = new TextView(getContext());
		int px = KeyboardUtil.dpToPx(25.0F);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(px, px);
		params1.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		mNumTextView.setBackgroundColor(0x3c000000);
		mNumTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mNumTextView.setTextColor(Color.WHITE);
		mNumTextView.setGravity(Gravity.CENTER);
		super.addView(mNumTextView, params1);
	}

	public void addView(View child, boolean isDrag)
	{
		// Inserts before the last child so the page-number label, added last in addOtherView,
		// stays drawn above new items.
		super.addView(child, getChildCount() - 1, isDrag);
	}

	@Override
	public String getData()
	{
		// Always returns an empty string; the work is the side effects on the gallery and form
		// children and on the form title.
		for (int i = 0; i < getChildCount(); i++)
		{
			View childView = getChildAt(i);
			if (childView instanceof MakaGalleryImageView || childView instanceof MakaFormView)
			{
				((MakaView) childView).getData();
			}
		}
		if (mMakaFormView != null)
		{
			FormsModel form = mMakaFormView.getFormsModel();
			// The form takes its title from the first MakaTextView among the children in drawing
			// order, and later text views are ignored.
			for (int i = 0; i < getChildCount(); i++)
			{
				View childView = getChildAt(i);
				if (childView != null
						&& childView instanceof MakaTextView)
				{
					form.setTitle(((MakaView) childView).getText()); //对表单的标题进行赋值
					break;
				}
			}
		}
		return "";
	}
	
	public boolean getIsHaveSpecialTemplate(){
		return mIsHaveSpecialTemplate;
	}
	@Override
	public void setData(BaseDataModel baseDataModel)
	{
		// Clearing all children first lets setData be called again without stacking a second
		// background, border or label.
		if(getChildCount()> 0){
			removeAllViews();
		}
		addOtherView();
		super.setData(baseDataModel);
		
		BasePageDataModel mPageDataModel = (BasePageDataModel) baseDataModel;
		if (mPageDataModel != null)
		{
			List<BaseItemDataModel> items = mPageDataModel.getContent();
			initChildren(items);
		}
	}

	public void clearOperate()
	{
		setHaveSelectView(null);
	}

	/**
	 * 是否改变过背景图片
	 * 
	 * @return
	 */
	public boolean isChangeBgImage()
	{
		return mIsChangeBgImage;
	}

	public void setNotChangeBgImage()
	{
		mIsChangeBgImage = false;
	}

	public void setChangeBgImage()
	{
		mIsChangeBgImage = true;
	}

	@Override
	public void beforeSaveScreen()
	{
		// The page-number label is hidden during the capture so that it does not appear in the
		// thumbnail image.
		mNumTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void afterSaveScreen()
	{
		mNumTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public String savePrintScreenToFile()
	{
		String fileName = super.savePrintScreenToFile();
		// On success the old thumbnail file is deleted before its path is replaced, the new file
		// is marked for upload and the background-changed flag is cleared.
		if (fileName.length() != 0)
		{
			FileUtil.deleteFile(mPresenterMakaView.getPageDataModel().getThumbnail()); //删除单张小白图原来的截图
			mPresenterMakaView.getPageDataModel().setThumbnail(fileName);//设置单张小白图新的截图的路径
			setScreenFileNeedUpLoad();//设置截图需要被上传
			setNotChangeBgImage();
		}
		else
		{
			Log.e(TAG, "savePrintScreenToFile:保存截图失败");
			ToastUtil.showToastOnMainThread("保存截图失败");
		}
		return fileName;
	}

	public void setImage()
	{
		initPageViewBackground((BasePageDataModel) mPresenterMakaView.getDataModel());
		for (int i = 0; i < getChildCount(); i++)
		{
			View view = getChildAt(i);
			if (view instanceof MakaImageView)
			{
				((MakaImageView) view).setImage();
				continue;
			}
			if (view instanceof MakaGalleryImageView)
			{
				((MakaGalleryImageView) view).notifyDataSetChanged();
				continue;
			}
		}
	}

	public void setNotClick(){
		mIsClick = false;
	}
	
	public void setClick()
	{
		mIsClick = true;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// While the page is not clickable every touch is intercepted, so no child item can be
		// selected or dragged.
		if(!mIsClick)return true;
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	protected void setAlphas(BaseDataModel baseDataModel){
		if(baseDataModel instanceof BasePageDataModel)
		{
			BasePageDataModel mPageDataModel = (BasePageDataModel) baseDataModel;
			// Border transparency follows the page opacity only when a background picture is set;
			// otherwise the alpha is left unchanged.
			if(mPageDataModel.getBgpic() != null && StringUtil.isNotEmpty(mPageDataModel.getBgpic()))
				mBorderView.setAlpha(1 -MakaUtil.getAlpha(baseDataModel.getOpacity()));
		}
	}
	
	
	public void setBackgroundSpecialTemplateImage(){
		mBackgroundImageView.setImageResource(R.drawable.features);
		mBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The border becomes fully transparent so the fixed special-template picture shows
		// unobstructed.
		mBorderView.setAlpha(0);
		// Once this flag is set, dispatchTouchEvent rejects all touches and initPageViewBackground
		// keeps the special picture.
		mIsHaveSpecialTemplate = true;
	}
	
	/**
	 * 进行数据的遍历，遇到特殊模板时只显示特殊模板背景
	 * @param items
	 */
	private void initChildren(List<BaseItemDataModel> items)
	{
		Log.i(TAG, "-count---" + getChildCount());
		// A single SpecialModel anywhere in the list replaces the whole page with the special
		// background, and no item views are created.
		for(Object item : items){
			if(item instanceof SpecialModel){
				setBackgroundSpecialTemplateImage();
				return;
			}
		}
		for (int i = 0; i < items.size(); i++)
		{
			if(items.get(i) != null){
				addMakaChildView(items.get(i));
			}
		}
		
		// If no guide view was found on this page, a null is added so the page still has one entry
		// in the activity's guide list.
		if(mActivity.getIsNewGuide()&& mIsNewGuide && mActivity.getMakaViewGuides() != null){  //进行新手引导元素的判断
			mActivity.getMakaViewGuides().add(null);
		}
	}

	/**
	 * 添加子View
	 * 
	 * @param baseItemDataModel
	 *            绑定的DataModel
	 */
	public MakaView addMakaChildView(BaseItemDataModel baseItemDataModel)
	{
		// Returns null without adding anything when the size check fails or when MakaCreateView
		// has no view for the type.
		if (!isCreateView(baseItemDataModel))
			return null;
		MakaView childView = MakaCreateView.createDataView(baseItemDataModel.getType(), getContext());
		if (childView == null)
		{
			return null;
		}

		childView.setMakaPageView(this);

		addView(childView, isDrag(baseItemDataModel.getType()));

		if (childView instanceof MakaFormView)
		{
			mMakaFormView = (MakaFormView) childView;
		}

		// Only children that pass the editability check get this page as their listener; others
		// can still be shown but cannot be selected through it.
		if (checkSelectClickListener(baseItemDataModel, childView))//当前元素可编辑
		{
			childView.setOnSelectClickLister(this);
			if(mIsNewGuide&& mActivity.getIsNewGuide()){//满足新手引导  
				List<MakaView> mList = mActivity.getMakaViewGuides();
				if(childView instanceof MakaTextView || childView instanceof MakaImageView){  //控制新手引导元素为文本或图片
					if(mList != null){
						childView.mIsOverNewGuide = true;
						mList.add(childView);
					}
					// The first text or image view that qualifies becomes the page's guide
					// element; later ones are skipped because the flag is now false.
					mIsNewGuide = false;
				}
			}
		}

		// Data is bound after the view is in the tree and its listener is set.
		childView.setData(baseItemDataModel);
		return childView;
	}

	private boolean isDrag(String type)
	{
		//slide 与 eleform 不可拖动
		if("slide".equals(type) || "eleform".equals(type)){
			return false;
		}
		return true;
	}

	/**
	 * 判断View是否可以创建
	 * 
	 * @param baseItemDataModel
	 * @return
	 */
	private boolean isCreateView(BaseItemDataModel baseItemDataModel)
	{
		// Rejects a null item or one whose width or height string is missing or contains a minus
		// sign; for example, a height of "-20" means no view is created.
		if (baseItemDataModel == null
				|| baseItemDataModel.getH() == null
				|| baseItemDataModel.getH().contains("-")
				|| baseItemDataModel.getW() == null
				|| baseItemDataModel.getW().contains("-"))
		{
			return false;
		}
		return true;
	}
	/**
	 * 检查点击使用过赋予OnSelectClick（点击事件接口）
	 * @param baseItemDataModel
	 * @param childView
	 * @return
	 */
	private boolean checkSelectClickListener(BaseItemDataModel baseItemDataModel, MakaView childView)
	{
		boolean childProperty = false;
		if (childView.isEditable()) //控制元素可编辑
		{
			// While this page is still looking for its guide element, an image is selectable only
			// if its pic_type is "designer" and its model is editable; outside the guide any
			// editable view is selectable.
			if(mIsNewGuide && mActivity.getIsNewGuide() && childView instanceof MakaImageView){
				ImageViewDataModel mImageViewDataModel=	(ImageViewDataModel) baseItemDataModel;
				//新手引导时，只有可编辑的设计师图片才可点击
				if(mImageViewDataModel.getPic_type().equals("designer") && mImageViewDataModel.isEditable()){
					childProperty = true;
				}
			}else{
				childProperty = true;
			}
		}
		return childProperty;
	}
	
	@Override
	protected void setGravityLayoutParams()
	{
	}

	/**
	 * 移动背景图片
	 */
	@Override
	public void moveBackgroundImage()
	{
		super.moveBackgroundImage();
		// After the parent moves the background image, the picture here is cleared and the border
		// made fully opaque.
		mBackgroundImageView.setImageBitmap(null);
		mBorderView.setAlpha(1);
	}

	/**
	 * 初始化背景图片
	 * 
	 * @param mPageDataModel
	 */
	private void initPageViewBackground(BasePageDataModel mPageDataModel)
	{
		Log.i(TAG,"bgW = "+mPageDataModel.getBgpicwidth()+"   bgH = "+mPageDataModel.getBgpicheight()+"  url"+mPageDataModel.getBgpic());
		
		if(!mIsHaveSpecialTemplate){
			// Special-template pages skip the stored background geometry and show the fixed
			// picture again; in either case the label is then set to the page uid.
			mBackgroundImageView.setImageView("1008", "640", mPageDataModel.getBgpicheight(), mPageDataModel.getBgpicwidth(),
					mPageDataModel.getBgpictop(), mPageDataModel.getBgpicleft(), mPageDataModel.getBgpic(), "0");
		}else{
			setBackgroundSpecialTemplateImage();
		}
		changeNum(mPageDataModel.getUid());
	}

	/**
	 * 修改背景图片
	 */
	public void setChangeBgImage(ToCutModel mToCutModel)
	{
		// A new undo step is opened before the presenter's model is changed, so the previous
		// background can be restored.
		mActivity.newStep();
		BasePageDataModel mPageDataModel = (BasePageDataModel) mPresenterMakaView.getDataModel();
		mPresenterMakaView.applyCutModel(mToCutModel);
		mBackgroundImageView.setImageView(mToCutModel);
		setAlphas(mPageDataModel);
		setChangeBgImage();
	}
	

	public void upLoadImage(OnUpLoadImageListener l)
	{
		// The listener must be set before the upload starts so that the result callback has
		// somewhere to go.
		mScreenImageUpLoad.setOnUpLoadImageListener(l);
		mScreenImageUpLoad.UpLoadImage();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(mIsHaveSpecialTemplate)return false;
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 获取是否有需要上传的单张小白图截图
	 * 
	 * @return true 有，false 没有
	 */
	public boolean getScreenFileIsUpLoad()
	{
		return mIsUploadImage;
	}

	/**
	 * 设置小白图截图需要上传
	 */
	public void setScreenFileNeedUpLoad()
	{
		mIsUploadImage = true;
	}
	
	public void setScreenImageNotNeedUpLoad(){
		mIsUploadImage = false;
	}
	/**
	 * 上传成功后的设置
	 * 
	 * @param fileName
	 */
	public void setScreenFileUpLoadSuccess(String fileName){
		// The upload flag is cleared even when fileName is null or empty, and in that case the
		// thumbnail is left as it was.
		setScreenImageNotNeedUpLoad(); //将状态改为不需要被上传
		if(fileName != null && fileName.length() != 0){
			FileUtil.deleteFile(mPresenterMakaView.getPageDataModel().getThumbnail());//删除小白图截图
			// The local thumbnail file is deleted, then the host prefix is chosen by server; for
			// example, "a.jpg" becomes ApiUrls.imageHost + "a.jpg" on the default server.
			if (ApiUrls.isDefaultServer())
			{
				fileName = ApiUrls.imageHost + fileName;
			}
			else
			{
				fileName = ApiUrls.imageHostPath + fileName;
			}
			mPresenterMakaView.getPageDataModel().setThumbnail(fileName);
		}
	}
	
	/**
	 * 获得单张小白图上传的文件名
	 */
	public String getUpLoadScreenFileName(){
		return mPresenterMakaView.getPageDataModel().getThumbnail();
	}

	/**
	 * 对单张小白图截图的路径进行获取
	 * 
	 * @return
	 */
	public String getScreenImageUrl()
	{
		return mPresenterMakaView.getPageDataModel().getThumbnail();
	}
	
	public void changeNum(String num)
	{
		mNumTextView.setText(num);
	}

	@Override
	public void setOnSelectClickLister(OnSelectClickLister onSelectClickLister)
	{
		// This only stores the outer listener; the parent keeps this page as its listener, as set
		// in initViews.
		mOnSelectClickLister = onSelectClickLister;
	}

	/**
	 * 当View被选择回调
	 */
	@Override
	public void onSelectView(MakaOperateView makaOperateView)
	{
		// Selections are ignored while the page is not clickable; the page itself is forwarded but
		// gets no selection frame.
		if (mIsClick)
		{
			if (mOnSelectClickLister != null)
			{
				mOnSelectClickLister.onSelectView(makaOperateView);
			}
			if(!(makaOperateView instanceof MakaPageView)){
				onSelectBorderView(makaOperateView);
			}
		}
	}

	public void onSelectBorderView(MakaOperateView makaOperateView)
	{
		// The frame is sized and moved to the top of the children before the view is remembered as
		// selected and the frame is shown.
		setBorderLocation(makaOperateView);
		mSelectView = makaOperateView;
		setHaveSelectView((View) makaOperateView);
		mSelectBorderView.show(makaOperateView);
	}
	
	public void closeBorderView()
	{
		// The frame is collapsed to 0 by 0 rather than removed, so it can be shown again later
		// without being re-added.
		if(mSelectBorderView != null) mSelectBorderView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
	}

	@Override
	public ToCutModel getImageFileName()
	{
		return new ToCutModel(mBackgroundImageView.getUrl(), mBackgroundImageView.getPicWidth(),
				mBackgroundImageView.getPicHeight(), mBackgroundImageView.getLocation());
	}

	public void setBorderLocation(MakaOperateView selectView)
	{
		mSelectBorderView.setBorderSize(selectView, this);
		// Re-adding the frame makes it the last child, so it is drawn above every item and the
		// page-number label.
		removeView(mSelectBorderView);
		super.addView(mSelectBorderView);
	}

	@Override
	public int getType()
	{
		// Returns 12 when the page has a background picture and 13 when it has none.
		return StringUtil.isNotEmpty(mPresenterMakaView.getPageDataModel().getBgpic()) ? 12 : 13;
	}

	@Override
	public String getTypeName()
	{
		return getContext().getString(R.string.maka_bg);
	}

	@Override
	public void deleteMakaView(MakaOperateView makaOperateView)
	{
		if (makaOperateView != null && makaOperateView instanceof MakaDataView)
		{
			BaseDataModel baseDataModel = ((MakaDataView) makaOperateView).getBaseDataModel();
			// The view is removed from the page only after the presenter removed its model; any
			// other case shows the delete-failed toast.
			if (baseDataModel != null && mPresenterMakaView != null && mPresenterMakaView.removeItem(baseDataModel))
			{
				removeView((View) makaOperateView);
				closeBorderView();
				return;
			}
		}
		ToastUtil.showToast(R.string.maka_delete_fail);
	}

	/**
	 * 添加文字或按钮
	 * @param type
	 * 
	 */
	@Override
	public void addMakaView(String type)
	{
		TextViewDataModel makaViewDataModel = null;
		// Any other type leaves the model null, and the overload below then adds nothing.
		switch (type)
		{//创建文字的 dataModel
			case "text":
			case "ptext":
				makaViewDataModel = MakaCreateView.createTextViewItemDataModel();
				break;
			case "btn":
				makaViewDataModel = MakaCreateView.createButtonViewItemDataModel();
				break;
		}
		addMakaView(makaViewDataModel, type);
	}

	/**
	 * 新建一张图片对象，数据IMageViewDataModel
	 * @param toCutModel
	 */
	public void addMakaImageView(ToCutModel toCutModel)
	{
		addMakaView(MakaCreateView.createImageViewItemDatamModel(toCutModel), "pic");
	}

	public void addMakaView(BaseItemDataModel baseItemDataModel, String type)
	{
		if (baseItemDataModel != null)
		{
			MakaCreateView.setBaseDataModel(baseItemDataModel, type);
			// The view is created and placed on the page before the presenter is asked to accept
			// the model.
			final MakaView makaView = addMakaChildView(baseItemDataModel);

			// The click is posted 200 ms later on the main thread, and only when the presenter
			// accepted the item. The view is taken off the page again if addItem returns false.
			boolean isAdded = mPresenterMakaView.addItem(baseItemDataModel);
			if (!isAdded && makaView != null)
			{
				removeView(makaView);
				return;
			}
			if (isAdded && makaView != null)
			{
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						makaView.onClick(makaView);
					}
				}, 200);
			}
			// Images load their picture right away once the presenter accepted the item.
			if (makaView instanceof MakaImageView)
			{
				((MakaImageView) makaView).setImage();
			}
		}
	}

}
