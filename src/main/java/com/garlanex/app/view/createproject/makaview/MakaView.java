/*
 * Base FrameLayout for one editable element on an editor page: it holds a selection-border view,
 * applies a data model's size, position, opacity, rotation, background and border style, and
 * passes edits to a MakaViewPresenter. The constructors create the border view that every style
 * method draws on. setData creates the presenter, so it must run before any setter or getter that
 * uses mPresenterMakaView. Most edits update the presenter's model first and then the border
 * view's TouchState canvas parameters, and text edits also refresh an enclosing gallery.
 * Page-level work, such as the shared selection border and deselection, goes to the MakaPageView
 * given by setMakaPageView or found among the ancestors.
 */
package com.garlanex.app.view.createproject.makaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.presenter.createproject.MakaViewPresenter;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;
import com.garlanex.app.model.createproject.pdata.TextViewDataModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.io.FileUtil;
import com.garlanex.app.util.io.BitmapRecycler;
import com.garlanex.app.util.io.TouchState;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ViewBitmapUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.view.createproject.MakaPageView;
import com.garlanex.app.view.createproject.makainterface.MakaDataView;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;
import com.garlanex.app.view.createproject.util.MakaCreateView;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.garlanex.app.view.createproject.view.MakaBorderView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 页面数据显示View
 * 
 */
public class MakaView extends FrameLayout implements View.OnClickListener, MakaDataView, MakaOperateView {

	/**
	 * The field initializer runs right after the FrameLayout super constructor and before
	 * initView. It casts the context, so the view can only be built with an EditProjectActivity
	 * context; any other context fails with a ClassCastException during construction.
	 */
	protected EditProjectActivity mActivity = (EditProjectActivity) getContext();

	/**
	 * Stays null until setMakaPageView is called. getParentView returns it for every view except a
	 * MakaPageView itself, so page-level calls such as getSelectBorderView depend on it being set
	 * first.
	 */
	protected MakaPageView mMakaPageView;

	/**
	 * 页面数据操作类
	 */
	protected MakaViewPresenter mPresenterMakaView = null;
	
	/**
	 * 选中框
	 */
	protected MakaBorderView mBorderView = null;


	/**
	 * 文档页面计数显示
	 */
	protected TextView mNumTextView = null;
	
	//新手引导标记
	public boolean mIsOverNewGuide = false;
	

	/**
	 * Both constructors end in initView, so the border view exists before setData or any style
	 * method runs.
	 */
	public MakaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MakaView(Context context) {
		super(context);
		initView();
	}

	/**
	 * 设置所在的页面View
	 * @param makaPageView 页面View
	 */
	public void setMakaPageView(MakaPageView makaPageView){
		// getParentView returns this reference, so it must be set before selection or border calls
		// that go through the page.
		mMakaPageView=makaPageView;
	}
	
	protected OnSelectClickLister mOnSelectClickLister;

	/**
	 * 注册选中点击监听
	 * @param onSelectClickLister 点击监听器
	 */
	public void setOnSelectClickLister(OnSelectClickLister onSelectClickLister){
		// The view registers itself as its own click listener, and onClick then forwards the click
		// to the stored listener. Clicks are therefore only reported after this method has been
		// called.
		setOnClickListener(this);
		mOnSelectClickLister = onSelectClickLister;
	}

	/**
	 * Tag used by the log calls in savePrintScreenToFile and setText.
	 */
	public static String TAG = "MakaView";

	/** 文字 */
	public static final int TEXT = 0;
	
	/** 按钮 */
	public static final int BUTTON = 1;
	
	/** 文字样式获取*/
	public static final int TEXT_STYLE = 2;
	
	/** 首页*/
	public static final int HOME = 3;
	
	/** 所有页首页 */
	public static final int ALL_PAGE_HOME = 4;

	/** 文字url */
	public static final int TEXT_URL = 5;
	
	/** 文字Text */
	public static final int TEXT_TEXT = 6;

	/** 图片 */
	public static final int IMAGE = 7;

	/** 图库图片 */
	public static final int IMAGE_GALLERY = 8;
	
	/** 表单 */
	public static final int FORM = 9;

	/** 支持定制的表单，提交 */
	public static final int FORM_SET = 10;

	/** 支持定制的表单，得到数据 */
	public static final int TEXT_FORM_BACK_VALUES = 11;

	/** 得到背景参数 */
	public static final int BACKGROUND = 12;
	
	/** 得到背景色 */
	public static final int BACKGROUND_COLOR = 13;
	
	/** 文字*/
	public static final int EDITOR_TEXT_CONTROL = 14;
	
	/** 图片*/
	public static final int EDITOR_PICTURE_CONTROL = 15;
	
	/** 按钮*/
	public static final int EDITOR_BUTTON_CONTROL = 16;
	
	/** 表单*/
	public static final int EDITOR_FORM_CONTROL = 17;
	
	/** 特效View的标识 */
	public static final String SPECIAL = "glass_break";
	
	/** 按钮View的标识 */
	public static final String BUTTONVIEW = "btn";

	/** 图片View的标识 */
	public static final String IMAGEVIEW = "pic";

	/** 表单View的标识 */
	public static final String TEXTFORM = "eleform";

	/** 文字View的标识 */
	public static final String TEXTVIEW = "text";
	
	/** 文字View的标识 */
	public static final String TEXTVIEW1 = "ptext";
	
	/** 图库View的标识 */
	public static final String GALLERYIMAGE = "slide";
	
	/** shape View的标识 */
	public static final String SHAPE = "pshape";
	
	/**
	 * 初始化
	 */
	protected void initView(){
		//选中框处理
		mBorderView=new MakaBorderView(getContext());
		// super.addView is called directly, which bypasses the RelativeLayout-params overload at
		// the end of this class. The border is the first child, so later children are drawn on top
		// of it.
		super.addView(mBorderView);
		
		//设置选中框初始布局
		setGravityLayoutParams();
	}

	/**
	 * 之前处理
	 */
	public void beforeSaveScreen(){
		
	}
	
	/**
	 * 之后处理
	 */
	public void afterSaveScreen(){
		
	}
	
	/**
	 * 保存截图到文件
	 * @return 成功返回文件路径，失败返回空字符串
	 */
	public String savePrintScreenToFile(){
		// Returns the saved path on success, or "" when there is no SD card, the screenshot
		// directory is empty, or any exception occurs.
		try {
			// 检查SD卡是否插入了
			if (KeyboardUtil.isSdCardExist()) {
				// Captures this view as it is drawn now. The file name is the current time in
				// milliseconds, so two saves in the same millisecond would share a name.
				Bitmap bitmap=ViewBitmapUtil.getViewBitmap(this);
				String fileName = String.valueOf(new Date().getTime());
				String path = MakaUtil.getEditScreenPath();
				// An empty directory path stops the save before anything is written, and the
				// bitmap that was just captured is not recycled on this path.
				if(TextUtils.isEmpty(path)){
					return "";
				}
				// 保存图片到文件中
				FileUtil.saveBitmap(path,fileName,bitmap);
				//销毁缓存
				destroyDrawingCache();
				// The bitmap is recycled only after FileUtil.saveBitmap has returned; recycling it
				// earlier would leave the save with an unusable bitmap.
				BitmapRecycler.recycle(bitmap);
				return path + "/" +fileName;
			} else {
				// The toast is posted to the main looper so that this method can be called from a
				// worker thread without touching the UI off the main thread.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						ToastUtil.showToast(R.string.maka_sd_card_not_exit);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "保存截图失败:", e);
		}
		return "";
	}

	
	/**
	 * 设置选择框的背景和初始LayoutParams
	 */
	protected void setGravityLayoutParams(){
		// A 0-by-0 size keeps the border invisible until setBorderViewSize or setMakaBorderView
		// gives it a real size.
		MakaView.LayoutParams borderControlLayout= new MakaView.LayoutParams(0,0);
		mBorderView.setBackgroundResource(R.drawable.maka_no_select_border);
		mBorderView.setLayoutParams(borderControlLayout);
	}

	/**
	 * 设置选择框大小
	 * @param view : 要设置大小的目标view
	 */
	protected void setBorderSize(View view){
		setBorderViewSize(view);
	}


	/**
	 * 设置选择框大小
	 * @param height : 要设置高度
	 */
	protected void setBorderHeightSize(int height){
		//设置选择框高度
		setBorderViewHeightSize(height);
		// After the border's own height changes, the page's shared selection border is resized to
		// match this view.
		setSelectBorderViewHeightSize();
		
	}
	
	
	/**
	 * 获取子View的LayoutParams，主要用于在程序中创建View，宽度固定，高度为自适应
	 * @return 返回LayoutParams
	 */
	protected MakaView.LayoutParams getChildLayoutParams(){
		// Width is the model width converted from web to native units and rounded, and height
		// wraps the content. This needs mPresenterMakaView, so it only works after setData.
		return new MakaView.LayoutParams(MakaCreateView.getRounded(MakaUtil.getWebToNativeSize(mPresenterMakaView.getItemDataModel().getW())), MakaView.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * 设置选择框的LayoutParams
	 * @param view : 要设置大小的目标view
	 */
	protected void setBorderViewSize(View view){
		// Uses the laid-out size, which is 0 for a view that has not been through layout yet.
		int width = view.getWidth();
		int height = view.getHeight();
		setBorderViewSize(width,height);
	}

	/**
	 * 设置选择框的高度
	 * @param height
	 */
	protected void setBorderViewHeightSize(int height){
		MakaView.LayoutParams layoutParams = (LayoutParams) mBorderView.getLayoutParams();
		// Because initView always assigns params to the border, this check only matters if they
		// were cleared elsewhere.
		if(layoutParams!=null){
			layoutParams.height = height;
			mBorderView.setLayoutParams(layoutParams);
		}
	}
	

	/**
	 * 设置选择框的LayoutParams
	 * @param width : 选择框的宽度
	 * @param height : 选择框的高度
	 */
	protected void setBorderViewSize(int width,int height){
		//设置选择框大小
		if(mBorderView!=null){
			// The result is exactly width by height; for example, 300 and 120 give the border
			// 300x120.
			MakaView.LayoutParams layoutParams= getBorderLayoutParams(mBorderView, width, height,0);
			mBorderView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 设置选择框大小
	 */
	protected void setSelectBorderViewHeightSize(){
		((MakaPageView)getMakaPageView()).setBorderSize(MakaView.this);
	}
	
	/**
	 * 获取PageView组件
	 * @return 返回上级组件的View
	 */
	private ViewParent getMakaPageView(){
		// Walks up the parents until it reaches a MakaPageView, so this view must be placed
		// somewhere under a page view when setSelectBorderViewHeightSize runs.
		ViewParent parent = getParent();
		while(!(parent instanceof MakaPageView)){
			parent = parent.getParent();
		}
		return parent;
	}
	
	/**
	 * border的LayoutParams
	 * 原则上，MakaView为基准，maka自适应，所以MakaView的LayoutParams里，只需要给width和height赋值即可
	 * @param mBorderView
	 * @param width
	 * @param height
	 * @return
	 */
	private MakaView.LayoutParams getBorderLayoutParams(View mBorderView,int width,int height,int leftMargin){
		// The constructor already stores width and height, so the returned params are exactly
		// width by height whatever the -100 checks below decide.
		MakaView.LayoutParams borderControlLayout= new MakaView.LayoutParams(width,height);
		if (height!=-100) {
			borderControlLayout.height = (int)(height + 0f);
		}
		if (width!=-100) {
			borderControlLayout.width = (int)(0f + width);
		}
		return borderControlLayout;
	}
	
	/**
	 * 是否可编辑
	 */
	private boolean mEditable = true;
	
	

	/**
	 * 得到Json数据
	 * @return 数据
	 */
	@Override
	public String getData() {
		return "";
	}

	/**
	 * 设置Json数据
	 * @param maka_data : 初期化数据对象
	 */
	@Override
	public void setData(BaseDataModel maka_data) {
		// A new presenter is made on each call, so calling setData again replaces the model that
		// the earlier edits wrote into.
		mPresenterMakaView = new MakaViewPresenter(mActivity);
		mPresenterMakaView.setDataModel(maka_data);
		//初始化View大小，位置
		setSize(maka_data);
		// Order: size is set first, then whole-view opacity, the border view's background and
		// border styling, and finally rotation.
		setAlphas(maka_data);
		setBackground(maka_data);
		setRote(maka_data);
	}

	/**
	 * 设置View旋转角度
	 * @param maka_data
	 */
	protected void setRote(BaseDataModel maka_data){
		// Rotation only comes from item models. An empty rotate string or a parsed angle of 0
		// leaves the current rotation unchanged.
		if(maka_data instanceof BaseItemDataModel){
			String rote = ((BaseItemDataModel)maka_data).getRotate();
			if(!StringUtil.isEmpty(rote)){
				float rotes = MakaUtil.getRote(rote);
				if(rotes!=0){
					setRote(rotes);
				}
			}
		}
	}

	/**
	 * 设置View旋转角度
	 * @param rote
	 */
	protected void setRote(float rote){
		super.setRotation(rote);
	}
	
	/**
	 * 得到数据模型
	 */
	@Override
	public BaseDataModel getBaseDataModel(){
		// Returns null until setData has created the presenter.
		if(mPresenterMakaView!=null){
			return mPresenterMakaView.getDataModel();
		}
		return null;
	}
	
	/**
	 * 设置透明度
	 * @param model
	 */
	protected void setAlphas(BaseDataModel model){
		// Opacity is applied to the whole view, children included. setBackgroundColorViewAlpha
		// changes only the border view's alpha.
		float alpha = MakaUtil.getAlpha(model.getOpacity());
		setAlpha(alpha);
	}
	
	
	/**
	 * 设置View大小
	 * @param maka_data : Maka的数据
	 */
	protected MakaView.LayoutParams setSize(BaseDataModel maka_data){
		MakaView.LayoutParams params = null;
		// Only item models carry top, left, w and h; for any other model no params are set and
		// null is returned.
		if(maka_data instanceof BaseItemDataModel){
			BaseItemDataModel dataModel = (BaseItemDataModel)maka_data;
			//设置View大小
			params = MakaCreateView.createRelativeLayoutParams(dataModel.getTop(), dataModel.getLeft(), dataModel.getW(), dataModel.getH());
			//设置高度自适应
			if(maka_data instanceof TextViewDataModel){
				// Text elements keep their model width but take their height from their content.
				params.height = MakaView.LayoutParams.WRAP_CONTENT;
			}
			//设置View大小
			setLayoutParams(params);
		}
		return params;
	}
	
	/**
	 * 设置背景色
	 * @param maka_data : Maka的数据
	 */
	protected void setBackground(BaseDataModel maka_data){
		// Background and border styling are skipped when there is no border view or when the model
		// is an item of type "pic".
		if (mBorderView!=null && !(maka_data instanceof BaseItemDataModel&&((BaseItemDataModel)maka_data).getType().equals(IMAGEVIEW))) {
			if(maka_data!=null){
				TouchState canvasstatus = null;
				//----------背景色start----------//
				if(maka_data.getBgcolor().trim().length()!=0){
					canvasstatus = mBorderView.getImageCanvasParams();
					int mcolor = MakaUtil.getColor(maka_data.getBgcolor(),maka_data.getOpacity());//颜色和透明度
					canvasstatus.mode = mcolor;
				}else{
					canvasstatus = mBorderView.getImageCanvasParams();
					canvasstatus.mode = 0;
				}
				//====================背景色end====================//
				
				//----------边框相关样式start----------//
				String border_style_str;
				if(maka_data instanceof BaseItemDataModel){
					border_style_str = ((BaseItemDataModel)maka_data).getBorder_style();
					border_style_str=border_style_str.trim();
					// Empty or "none" skips the style, width and color fields. Any other value
					// gets style 1, and "dashed" gets style 2, so an unknown value such as
					// "dotted" is drawn as style 1.
					if(border_style_str.length()!=0&&!border_style_str.equals("none")){
						int border_style=1;
						if(border_style_str.equals("solid")){//"solid"：实线
							border_style=1;
						}
						if(border_style_str.equals("dashed")){//"dashed"：虚线
							border_style=2;
						}
						canvasstatus.pointerId2 = border_style;//边框样式
						float border_width_float = (float)MakaUtil.getWebToNativeSize(((BaseItemDataModel)maka_data).getBorder_width());//边框宽度
						// Negative converted border widths are clamped to 0.
						if(border_width_float<=0.0f){
							border_width_float = 0.0f;
						}
						canvasstatus.startX = border_width_float;
						int border_color = MakaUtil.getColor(((BaseItemDataModel)maka_data).getBorder_color(),maka_data.getOpacity());//边框颜色,透明度的问题
						canvasstatus.pointerId1 = border_color;
					}
					// The corner radius is set for every item model, even when the border style
					// was skipped.
					float rounded = (float)MakaUtil.getWebToNativeSize(((BaseItemDataModel)maka_data).getBorderradius());//边框圆角的大小
					canvasstatus.startY = rounded;
				}
				//====================边框相关样式end====================//
				mBorderView.setImageCanvasParams(canvasstatus);
			}
		}
	}
	
	
	
	
	/**
	 * 设置边框颜色
	 * @param color ：边框颜色
	 */
	@Override
	public void setBorderColor(int color){
		// Order: the model is updated first, then the border view is redrawn with the new color in
		// pointerId1.
		mPresenterMakaView.setBorderColor(color);//更新数据
		setBorderColors(color);//更新UI
	}

	protected void setBorderColors(int color){
		TouchState canvasstatus = mBorderView.getImageCanvasParams();
		canvasstatus.pointerId1 = color;
		mBorderView.setImageCanvasParams(canvasstatus);
	}
	
	/**
	 * 得到边框的颜色
	 */
	@Override
	public int getBorderColor(){
		return 0;
	}
	
	//====================边框START====================//
	
	/**
	 * 设置背景色
	 * @param color ：背景颜色
	 */
	@Override
	public  void setViewBackgroundColor(int color){
		mPresenterMakaView.setBackgroundColor(color);//更新数据
		// Writes the same mode field that setBackground filled from bgcolor, so the view and the
		// model stay in step.
		TouchState canvasstatus = mBorderView.getImageCanvasParams();
		canvasstatus.mode = color;
		mBorderView.setImageCanvasParams(canvasstatus);
	}
	
	/**
	 * 得到背景色
	 */
	@Override
	public  int getViewBackgroundColor(){
		TouchState canvasstatus = mBorderView.getImageCanvasParams();
		return canvasstatus.mode;
	}
	
	/**
	 * 得到背景色透明度
	 * 实际上返回大了100倍,范围是:0-100
	 */
	@Override
	public int getBackgroundColorViewAlpha(){
		// Reads the border view's alpha, not the element's, and scales it by 100; for example,
		// 0.35 becomes 35, with any fraction dropped by the int cast.
		return (int)(mBorderView.getAlpha()*100f);
	}
	
	/**
	 * 设置背景透明度
	 * @param value 透明度范围0-100，
	 */
	@Override
	public void setBackgroundColorViewAlpha(int value){
		// Divides by 100 so that 0-100 maps to 0.0-1.0; for example, 50 becomes 0.5, which is both
		// stored as the model opacity and applied to the border view.
		float floats = (float)value/100f;
		mPresenterMakaView.setOpacity(floats);
		mBorderView.setAlpha(floats);
	}
	
	@Override
	public boolean isBackgroundColor(){
		// True when bgcolor is not blank after trimming, which is the same test setBackground
		// uses.
		return mPresenterMakaView.getDataModel().getBgcolor().trim().length()==0?false:true;
	}
	@Override
	public int getImageBlur() {
		return 0;
	}
	@Override
	public void setImageBlur(int models) {
		
	}
	
	/**
	 * 删除背景色
	 */
	@Override
	public void moveBackgroundColor(){
		// Writes color 0 into the model and the border view, then clears the color in the model.
		setViewBackgroundColor(0);
		mPresenterMakaView.clearBackgroundColor();
	}
	/**
	 * 删除背景图片
	 */
	@Override
	public void moveBackgroundImage(){
		// After the image is cleared, an element with no background color gets -1 written as its
		// background color, unlike the 0 used by moveBackgroundColor.
		mPresenterMakaView.clearBackgroundImage();
		if(!isBackgroundColor()){
			setViewBackgroundColor(-1);
		}
	}
	
	//====================边框END====================//
	
	
	/**
	 * 位置调换，重新设置选中View位置
	 */
	@Override
	public void setReViewLocation() {
		// Current pixel position, divided by MakaUtil.SIZE to convert it to model units before the
		// presenter moves the item.
		int releftPx = getLeft();
		int retopPx = getTop();
		mPresenterMakaView.moveItem(releftPx/MakaUtil.SIZE, retopPx/MakaUtil.SIZE);
		setMakaBorderView(getWidth(), getHeight());
	}
	
	/**
	 * 更新MakaView大小
	 */
	@Override
	public void setViewSizeData() {
		// Location is saved first, then the pixel width and height are passed to resizeItem, and
		// last the page's selection border is fitted to this view.
		setReViewLocation();//更新位置信息
		int w = getWidth();
		int h = getHeight();
		mPresenterMakaView.resizeItem(w , h);
		//更新边框大小
		getSelectBorderView().setBorderSize(this);
	}
	
	
	/**
	 * 设置控件大小
	 */
	@Override
	public void setReViewSize(int left , int top, int width, int height) {
		// The border takes the new width but the view's current laid-out height, because the new
		// height only takes effect after the next layout pass.
		setViewLayoutParams(left, top, width, height, this);
		setMakaBorderView(width, getHeight());
	}
	
	

	/**
	 * MakaBorderView的大小
	 */
	protected void setMakaBorderView(int width,int height){
		// Margins 0 keep the border anchored at this view's top-left corner.
		setViewLayoutParams(0, 0, width, height, mBorderView);
	}
	
	
	/**
	 * 设置View的LayoutParams
	 * 
	 * @param left
	 * @param width 
	 * @param top
	 * @param height
	 */
	protected void setViewLayoutParams(int left , int top, int width, int height, View view){
		// Existing params are reused and changed in place; new params are created only when the
		// view has none yet.
		MakaView.LayoutParams layoutParams = (MakaView.LayoutParams) view.getLayoutParams();
		if(layoutParams==null){
			layoutParams = new MakaView.LayoutParams(width,height);
		}
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * 得到边框
	 * 
	 * @return 
	 */
	@Override
	public MakaSelectBorderView getSelectBorderView(){
		// Goes through getParentView, so mMakaPageView must be set unless this view is itself a
		// MakaPageView.
		return getParentView().getSelectBorderView();
	}
	
	/**
	 * 得到对应的scale
	 * 
	 * @return 
	 */
	@Override
	public String getDefaultScale(){
		return null;
	}
	
	/**
	 * 判断是否含有子元素
	 * 
	 * @return 是否有
	 */
	@Override
	public boolean isHaveChild(){
		return true;
	}
	
	
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View view) {
		// Reacts only to clicks on this view itself and only when a listener was registered.
		if(this==view){
			if(mOnSelectClickLister!=null){
				mOnSelectClickLister.onSelectView(MakaView.this);
			}
		}
	}
	
	/**
	 * 得到的类型的名字
	 */
	@Override
	public String getTypeName() {
		return "";
	}
	
	/**
	 * view相关功能开启关闭
	 * @param select : 是否开启
	 */
	@Override
	public void setSelect(boolean select) {
		// Only deselection does anything: it closes the page's border view. Passing true changes
		// nothing here.
		MakaView pageView = getParentView();
		if(pageView!=null && pageView instanceof MakaPageView){
			MakaPageView makaPage = (MakaPageView)pageView;
			if(!select)makaPage.closeBorderView();
		}
	}
	


	/**
	 * 得到文字
	 */
	@Override
	public String getText() {
		return "";
	}
	
	/**
	 * 得到URL
	 */
	@Override
	public String getButtonUrl() {
		return "";
	}
	
	/**
	 * 得到类型
	 */
	@Override
	public int getType() {
		return 0;
	}
	
	/**
	 * 得到文字颜色
	 */
	@Override
	public int getTextColor() {
		return 0;
	}
	
	/**
	 * 得到文字大小
	 */
	@Override
	public int getOriginalTextSize() {
		return 0;
	}
	/**
	 * 得到文字大小
	 */
	@Override
	public double getTextSize() {
		return 0;
	}
	
	/**
	 * 得到文字对齐方式
	 */
	@Override
	public int getViewGravity() {
		return 0;
	}
	
	/**
	 * 设置文字内容
	 */
	@Override
	public void setText(String text,String textstyle) {
		Log.i(TAG, "-------set TEXT");
		// A new step is recorded on the activity before the presenter changes the text.
		mActivity.newStep();
		//按钮需要传入button类型
		String typename = this instanceof MakaButtonView ? "button" : "";
		// MakaButtonView instances pass "button" so that the presenter treats the text as button
		// text; every other view passes "".
		mPresenterMakaView.setTextContent(text,typename);
		
		dealGalleryText();
		
	}
	
	//图库里面的文字需要刷新图库数据
	private void dealGalleryText(){
		// Only a MakaTextView inside a gallery triggers the refresh. The gallery's getData is
		// called for its side effect and its return value is ignored.
		if(this instanceof MakaTextView){
			MakaTextView tv=(MakaTextView)this;
			if(tv.getGalleryImageView()!=null){
				tv.getGalleryImageView().getData();
			}
		}
	}
	
	/**
	 * 设置URL
	 */
	@Override
	public void setButtonUrl(String buttonurl) {
		mActivity.newStep();
		mPresenterMakaView.setUrl(buttonurl);
	}
	
	/**
	 * 设置文字颜色 
	 * @param color：int 颜色
	 */
	@Override
	public void setTextColor(int color){
		// Unlike the other text setters, a color change records no new step on the activity.
		mPresenterMakaView.setTextColor(color);
		dealGalleryText();
	}
	
	/**
	 * 设置文字大小 
	 * @param textsize：text大小 
	 */
	@Override
	public void setTextSize(int textsize){
		// The size change is recorded with a "text_size" step, while alignment and text use the
		// plain newStep.
		mActivity.newStep("text_size");
		mPresenterMakaView.setTextSize(textsize);
		dealGalleryText();
	}
	
	/**
	 * 设置文字对齐方式 
	 * @param gravity：int 对齐方式
	 */
	@Override
	public void setViewGravity(int gravity){
		mActivity.newStep();
		mPresenterMakaView.setTextAlign(gravity);
		dealGalleryText();
	}

	/**
	 * 得到返回值
	 */
	@Override
	public String getPushBackValues() {
		return "";
	}
	
	/**
	 * 设置返回值
	 */
	@Override
	public void setPushBackValues(String pushbackvalues) {
		mPresenterMakaView.setSuccessMessage(pushbackvalues);
	}
	
	
	
	/**
	 * 设置图片文件
	 */
	@Override
	public void setImageFileName(ToCutModel filename){
	}

	/**
	 * 得到文件名
	 */
	@Override
	public ToCutModel getImageFileName() {
		return null;
	}
	
	/**
	 * 设置文件名
	 */
	@Override
	public void setImageFileNames(List<ToCutModel> filename) {
	}

	@Override
	public ArrayList<ToCutModel> getImageFileNames() {
		return new ArrayList<ToCutModel>();
	}
	
	/**
	 * 得到上级编辑器
	 */
	@Override
	public MakaView getParentView() {
		// A page view answers for itself; every other element returns the page set through
		// setMakaPageView, or null if it was never set.
		if(this instanceof MakaPageView){
			return this;
		}
		return mMakaPageView;
	}
	
	


	
	/**
	 * 得到当前的view高度
	 */
	@Override
	public int getViewHeight() {
		return getHeight();
	}

	/**
	 * 得到当前的view宽度
	 */
	@Override
	public int getViewWidth() {
		return getWidth();
	}
	
	/**
	 * 得到View的left
	 */
	@Override
	public int getViewLeft() {
		return getLeft();
	}
	
	/**
	 * 得到View的top
	 */
	@Override
	public int getViewTop() {
		return getTop();
	}
	
	public boolean isEditable() {
		return mEditable;
	}
	/**
	 * 设置是否可编辑
	 * @param mEditable
	 */
	public void setEditable(boolean mEditable) {
		this.mEditable = mEditable;
	}
	/**
	 * 添加子View
	 * @param child
	 * @param l
	 */
	public void addView(View child, RelativeLayout.LayoutParams l){
		// Forwards the child and its RelativeLayout params straight to FrameLayout's addView.
		super.addView(child, l);
	}
	
}
