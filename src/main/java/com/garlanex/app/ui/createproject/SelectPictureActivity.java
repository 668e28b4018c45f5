/*
 * Lets the user pick pictures from a picture library page, a local-photos page and a third page
 * that lists a category or search results, then hands the picks to CutImageActivity for cropping.
 * open() puts the options in intent extras, and in multi-pick mode it also writes the starting
 * list as JSON into the static transData field, which onCreate reads back. Each pick goes through
 * selectItem, which starts a download, an upload or both. When a pick succeeds,
 * getPicModelToToCutModel fills its ToCutModel with a centred crop that matches the requested
 * aspect ratio, and ToCutTask then opens the cutter. The list of picks, the map from each pick to
 * its bottom-strip view and the queue of picks still loading are shared by every callback, and the
 * isStop flag mutes most callbacks while the activity is paused.
 */
package com.garlanex.app.ui.createproject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.adapter.EmptyPageChangeListener;
import com.garlanex.app.adapter.FragmentListPagerAdapter;
import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.presenter.createproject.ResourcePresenter;
import com.garlanex.app.picturesearch.PictureSearchPresenter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.own.SettingProjectActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.imagecache.NetworkImageLoader.LoadDetailListener;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.myproject.BitmapDealManager;
import com.garlanex.app.util.myproject.TaskQueue;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.HeadCallback;
import com.garlanex.app.util.network.ImageUpload.UploadListener;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ListUtils;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.view.DragHorizontalLinearLayout;
import com.garlanex.app.view.createproject.view.MakaBgImage;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;


/**
 * Builds on MakaCommonActivity, which provides the title bar (mBarView), the progress dialog and
 * the initData/initView/onTopLeftClick/onTopRightClick hooks that this class overrides.
 */
public class SelectPictureActivity extends MakaCommonActivity {

    //////////////////////////////////handler////////////////////////////////////////////
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //////////////////////////////////intent////////////////////////////////////////////
    public static final String KEY_FROM = "from";
    /**
     * Carries the multi-pick list as JSON from open() to onCreate outside the Intent. Because it
     * is static, it holds only one pending list at a time. onCreate clears it after a successful
     * parse.
     */
    private static String transData;
    /**
     * Shared Gson instance. open, onCreate and onSaveInstanceState use it to write and read the
     * ArrayList<ToCutModel> JSON with the same TypeToken type.
     */
    private static final Gson GSON = GsonUtils.createGson();
    /**
     * True means a single pick that goes straight to the cutter. The initial value is always
     * replaced in onCreate, and that read defaults to false when the extra is missing.
     */
    private boolean mIsOne = true;//是否一张
    /**
     * Passed unchanged to CutImageActivity.open in ToCutTask. open() may rewrite it before it
     * reaches the intent.
     */
    private int mFrom;
    
    private static final String KEY_TYPE = "type";
    private static final String KEY_IS_ONE = "is_one";
    /**
     * Saved-state key for the JSON list. onSaveInstanceState writes it only in multi mode, and
     * onCreate reads it only when restoring.
     */
    private static final String KEY_TO_CUT = "to_cut";
    private static final String KEY_SELECT = "select";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    /**
     * Key for mDefaultValue. ToCutTask copies that value into the single pick's w_divide_h unless
     * the type is TYPE_BACKGROUND.
     */
    private static final String KEY_DEFAULT = "default";
    private static final String KEY_RESULT = "result";
    public static final int TYPE_PICTURE = 0;
    
    /**
     * With this type, ToCutTask sets w_divide_h to "-1" on the single pick instead of using
     * mDefaultValue.
     */
    public static final int TYPE_BACKGROUND = 1;
    private int mType;
    
    //是否是添加图片
	private boolean mAddPicture;
	
   //添加图片限制
    private int mReqWidth, mReqHeight;
    /**
     * May be null. ToCutTask then leaves w_divide_h untouched for a TYPE_PICTURE single pick.
     */
    private String mDefaultValue;

    //////////////////////////////////Title////////////////////////////////////////////
    private TextView mPictures, mBackground , mTitle;
    /**
     * Indicator views under the two title tabs. The visible one marks the selected page, 0 or 1.
     */
    private View mPicturesTop, mBackgroundTop;
    /**
     * Index 0 is the text colour of the tab that is not selected and index 1 is the colour of the
     * selected tab. initTitle and the page listener both index into this array.
     */
    private int[] mColors = {R.color.maka_bg_color_white, R.color.maka_color_green};

    
    
    /**
     * Shows two or three pages: 0 is the library, 1 is local photos, and 2 is a category or search
     * page that is added only on demand.
     */
    private ViewPager mViewPager;
    /**
     * Backs the pager adapter. Page 2 exists exactly when the size is 3, and selectItem and search
     * test size() == 2 before adding it.
     */
    private ArrayList<Fragment> mFragmentList;
    private FragmentListPagerAdapter mFragmentAdapter;
    
    /**
     * One params object is shared by every bottom-strip item. initView sizes it from mBottomWidth
     * in multi mode only.
     */
    private LinearLayout.LayoutParams mBottomItemLayoutParams;
    private FrameLayout.LayoutParams mBottomImageLayoutParams;
    /**
     * Side length of a square bottom-strip image: four images with five 10dp gaps across the
     * screen width.
     */
    private int mBottomWidth;

    //////////////////////////////////点击重新加载////////////////////////////////////////////
    private class ClickReload extends ClickError {

        /**
         * Retry for a web picture whose download failed. It finds the pick whose url equals the
         * picture's full URL and runs selectWebPic again.
         */
        @Override
        public void operatePicture(PictureModel picture) {
            selectWebPic(hasWebChoosePicture(picture.getmId()), picture);
        }
    }

    /**
     * Shared retry listener set on each item's load_error overlay. The overlay's tag holds the
     * PictureModel to retry.
     */
    private ClickReload mClickReload;

    /**
     * Retry for a failed local upload. The lookup uses the thumb path because selectLocalPic
     * stores that path as the model url until an upload succeeds, so after a failure the model can
     * still be found by it.
     */
    private class ClickUpload extends ClickError {

        @Override
        public void operatePicture(PictureModel picture) {
            selectLocalPic(hasLocalChoosePicture(picture.getmThumb()), picture);
        }

    }
    //////////////////////////////////上传重试////////////////////////////////////////////

    private ClickUpload mClickUpload;
    //////////////////////////////////ImageLoader////////////////////////////////////////////
    private NetworkImageLoader mImageLoader;
    ////////////////////////////////// 横向 ////////////////////////////////////////////
    private DragHorizontalLinearLayout mChoosedList;
    /**
     * The picks in bottom-strip order. Dragging reorders it through ListUtils.moveItem, and it is
     * sent to the cutter in that order. In single mode it holds at most the pick in progress, and
     * it is cleared on resume and on each error.
     */
    private ArrayList<ToCutModel> mToCutModels = new ArrayList<ToCutModel>();

    /**
     * Maps each pick to its bottom-strip item so async callbacks can find the view to update.
     * Entries are removed when an item is deleted.
     */
    private Map<ToCutModel, View> mToCutAddView = new HashMap<ToCutModel, View>();
    /**
     * Pixel size of the server thumbnail requested in selectWebPic. For example, a 1080px-wide
     * screen at 3x density gives (1080 - 3) / 3 = 359.
     */
    private int mThumbWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(1.0F)) / 3;
    
    private RemindDialog mNetWorkErrorDialog;
    /**
     * Base decode size for thumbnails, loaded at twice this size. On a 1080px screen at 3x
     * density, (1080 - 60) / 4 = 255, so images decode at 510.
     */
    private int mImageWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20.0F)) / 4;
    
    /**
     * True from onPause until onResume. The single-pick callbacks and the search HEAD failure
     * branch check it so they don't toast or open the cutter while the activity is in the
     * background.
     */
    private boolean isStop;
    /**
     * Set when confirm is pressed and reset in onResume.
     */
    private boolean toDetail;

    //加载中 点击别的无效
    private LinkedList<ToCutModel> mLoadDetailQeen = new LinkedList<ToCutModel>();

    /**
     * Category shown on page 2. It is saved in the instance state so initView can rebuild page 2
     * after a restore.
     */
    private PictureModel mSelectClassify;
    /**
     * Receives each uploaded image's full URL together with the keyConfig returned by the upload.
     */
    private ResourcePresenter mSelectPicture;

    //////////////////////////////////onCreate////////////////////////////////////////////
    
    @SuppressLint("MissingSuperCall") @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Uses the saved bundle when restoring and the intent extras otherwise. Both carry the
    	// same keys because onSaveInstanceState writes what open() puts in the intent.
    	Bundle bundle;
        if (savedInstanceState != null) {
            // On a restore, the list comes from the saved JSON instead of from open(), which
            // repopulates the static field.
            transData = savedInstanceState.getString(KEY_TO_CUT);
            bundle = savedInstanceState;
        }else{
        	bundle = getIntent().getExtras();
        }
        // Created before the base onCreate, so search() has its presenter however early the UI can
        // call it.
        mCBingSearch = new PictureSearchPresenter(this);

        mType = bundle.getInt(KEY_TYPE, TYPE_PICTURE);
        mIsOne = bundle.getBoolean(KEY_IS_ONE, false);
        Log.i("MakaCommonActivity", "get is one" +  mIsOne);
        Log.i("MakaCommonActivity", "mType=" + mType);
        // Only multi mode parses a starting list. In single mode mToCutModels keeps its empty
        // initial list.
        if (!mIsOne) {
            TypeToken<ArrayList<ToCutModel>> token = new TypeToken<ArrayList<ToCutModel>>() {
            };
            Type type = token.getType();
            try {
                mToCutModels = GSON.fromJson(transData, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                mToCutModels = null;
                
                ToastUtil.showToastOnMainThread("\u6570\u636e\u5f02\u5e38!");
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
            // Cleared so that a later multi-mode open() with no list doesn't pick up this list
            // again, since open() writes the field only when datas is non-null.
            transData = null;
        }
        // The category is restored only from saved state. Intents never carry it.
        if (savedInstanceState != null) {
        	mSelectClassify = (PictureModel)bundle.getSerializable(KEY_SELECT);
        }
        mFrom = bundle.getInt(KEY_FROM, 0);
        mReqWidth = bundle.getInt(KEY_WIDTH, 0);
        mReqHeight = bundle.getInt(KEY_HEIGHT, 0);
        
        mDefaultValue = bundle.getString(KEY_DEFAULT);


        Log.i("MakaCommonActivity", "mReqWidth=" + mReqWidth);
        Log.i("MakaCommonActivity", "mReqHeight=" + mReqHeight);
        // When no size is requested, the requested size is filled in later from the first image
        // loaded (see getReqWidthAddHeight).
        if (mReqWidth == 0 && mReqHeight == 0) {
            mAddPicture = true;
        }


		// Runs after every field above is set. The lint suppression on onCreate covers this
		// layout-taking overload being called instead of super.onCreate(Bundle) on the normal
		// path.
		super.onCreate(savedInstanceState, R.layout.activity_select_picture, 
				R.string.maka_pictures, 
				R.string.maka_background, 
				R.string.maka_back);

		// Must follow the base onCreate because it reads mBarView, which the base class supplies.
		initTitle();
		
        mClickReload = new ClickReload();
        mClickUpload = new ClickUpload();
        
        TaskQueue.TASK_QUEUE.onCreate(this);
    }
    

    @Override
    protected void initData() {
        super.initData();
        // Created here instead of as a field initializer, so it exists before any upload callback
        // calls loadResource.
        mSelectPicture = new ResourcePresenter(this);
    }

    public boolean ismIsOne() {
        return mIsOne;
    }

    public void setmIsOne(boolean mIsOne) {
        this.mIsOne = mIsOne;
    }

    
    /**
     * Writes the same keys that onCreate reads. The list is saved as JSON only in multi mode,
     * which matches onCreate parsing it only in that mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TYPE, mType);
        Log.i("MakaCommonActivity", "save is one" + mIsOne);
        outState.putBoolean(KEY_IS_ONE, mIsOne);
        outState.putInt(KEY_FROM, mFrom);

        outState.putInt(KEY_WIDTH, mReqWidth);
        outState.putInt(KEY_HEIGHT, mReqHeight);
        outState.putString(KEY_DEFAULT, mDefaultValue);
        
        TypeToken<ArrayList<ToCutModel>> token = new TypeToken<ArrayList<ToCutModel>>() {
        };
        Type type = token.getType();

        // Saved only when set, so onCreate reads null and initView builds just two pages.
        if (mSelectClassify != null) {
            outState.putSerializable(KEY_SELECT, mSelectClassify);
        }

        if (!mIsOne) {
            outState.putString(KEY_TO_CUT, GSON.toJson(mToCutModels, type));
        }
    }


	/**
	 * The left title button is the library tab (page 0) and the right one is the local tab (page
	 * 1). The starting highlight on the right tab matches the pager starting on page 1. The right
	 * text view acts as the confirm button.
	 */
	private void initTitle() {
		
        mPictures = mBarView.getTitleLeftButton();
        mBackground = mBarView.getTitleRightButton();

        mPicturesTop = mBarView.getTitleLeftButtonTop();
        mBackgroundTop = mBarView.getTitleRightButtonTop();
        mTitle = mBarView.getTitle();


        mTitle.setVisibility(View.GONE);
        mBackground.setTextColor(getResources().getColor(mColors[1]));
        mBackgroundTop.setVisibility(View.VISIBLE);
        mPicturesTop.setVisibility(View.INVISIBLE);
        // Hidden first, then shown again only in multi mode, where it reads "OK" and triggers
        // onRightButtonClick.
        mBarView.getRightTextView().setVisibility(View.GONE);
        if (mIsOne) {
            mBarView.getRightTextView().setVisibility(View.GONE);
        } else {
            mBarView.getRightTextView().setVisibility(View.VISIBLE);
            mBarView.getRightTextView().setText(R.string.maka_ok);
        }
		
	}
	
   

    //////////////////////////////////打开页面////////////////////////////////////////////

    public static void open(Context context, 
    		ArrayList<ToCutModel> datas,
    		int type, 
    		boolean isOne, 
    		int from, 
    		int w, 
    		int h, 
    		String defaultValue) {
        // datas is not put in the intent. It goes through the static transData as JSON and is read
        // only when isOne is false. For example, open(ctx, list, 0, false, 0, 750, 1200, null)
        // stores the list's JSON and a 750x1200 requested size.
        Intent intent = new Intent(context, SelectPictureActivity.class);
        
        intent.putExtra(KEY_TYPE, type);
        Log.i("MakaCommonActivity", " set is one" + isOne);
        intent.putExtra(KEY_IS_ONE, isOne);

        // Remaps FROM_PROJECT_SETTING to FROM_SETTING_PROJECT only when the caller is a
        // SettingProjectActivity.
        if (from == CutImageActivity.FROM_PROJECT_SETTING && context instanceof SettingProjectActivity) {
            from = CutImageActivity.FROM_SETTING_PROJECT;
        }
        intent.putExtra(KEY_FROM, from);

        intent.putExtra(KEY_WIDTH, w);
        intent.putExtra(KEY_HEIGHT, h);
        
        intent.putExtra(KEY_DEFAULT, defaultValue);
        
        if (datas != null) {
            TypeToken<ArrayList<ToCutModel>> token = new TypeToken<ArrayList<ToCutModel>>() {
            };
            Type type2 = token.getType();
            transData = GSON.toJson(datas, type2);
        }
        context.startActivity(intent);
    }
    
    /**
     * Single pick of TYPE_PICTURE with width and height 0, so onCreate turns on add-picture mode.
     */
    public static void open(Context context){
    	open(context, null, 0, true, 0, 0, 0, null);
    }
    
    public static void open(Context context, int type, boolean isOne, int from, int w, int h){
    	open(context, null, type, isOne, from, w, h, null);
    }
    
    public static void open(Context context, int type, boolean isOne, int w, int h){
    	open(context, null, type, isOne, 0, w, h, null);
    }
    
    public static void open(Context context, int type, boolean isOne, int w, int h, String defaultValue){
    	open(context, null, type, isOne, 0, w, h, defaultValue);
    }
    
    /**
     * Multi mode with a starting list, type TYPE_PICTURE and from 0.
     */
    public static void open(Context context, ArrayList<ToCutModel> datas, int w, int h){
    	open(context, datas, 0, false, 0, w, h, null);
    }
    
    
    //////////////////////////////////InitView////////////////////////////////////////////


    private void initImageLoader() {
        // initView calls this, so the loader exists before any fragment is built with it.
        mImageLoader = new NetworkImageLoader();
    }

    /**
     * Creates the loader lazily if it is requested before initView.
     */
    public NetworkImageLoader getmImageLoader() {
        if (mImageLoader == null) {
            initImageLoader();
        }
        return mImageLoader;
    }

    public void setmImageLoader(NetworkImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }
    
    /**
     * Records which tab was opened: 0 is the library and 1 is phone photos. Any other index
     * records nothing.
     */
    private void setOnTabUmengEvent(int index){
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("来源", "H5");
    	if(index == 0){
    		map.put("位置", "图片库");
    		StatUtil.recordClickWithParams("NEW_EDITOR_IMAGES_PANNEL_ACTIVE", map);
    	}else if(index == 1){
    		map.put("位置", "手机照片");
    		StatUtil.recordClickWithParams("NEW_EDITOR_IMAGES_PANNEL_ACTIVE", map);
    	}
    }

    /**
     * Confirm in multi mode. An empty list does nothing. While any pick is still loading, a toast
     * is shown and the cutter is not opened.
     */
    @Override
    public void onRightButtonClick(View view) {

        toDetail = true;
        if (mToCutModels.size() > 0) {
            mToCutTask = new ToCutTask();
            if (mLoadDetailQeen.size() == 0) {
                mHandler.post(mToCutTask);
            } else {
                ToastUtil.showToast(R.string.maka_image_onloading);
            }
        }
    }

    @Override
    protected void onResume() {
        // Page analytics start here and stop in onPause under the same key.
        addUmengPageOnResume("BackgroundView_ViewKey");	
        super.onResume();
        isStop = false;
        toDetail = false;

        // In single mode, returning from the cutter or from a failed pick starts with an empty
        // list, because ToCutTask always sends element 0.
        if (mIsOne) {
            mToCutModels.clear();
        }

    }

    @Override
    protected void onPause() {
        addUmengPageOnPause("BackgroundView_ViewKey");
        super.onPause();
        // Mutes the async callbacks that check isStop until onResume clears it.
        isStop = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The title tabs only switch pages. The page listener updates the title state.
     */
    @Override
    protected void onTopLeftClick(View v) {
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onTopRightClick(View v) {
        mViewPager.setCurrentItem(1);
    }

    /**
     * Builds the pager. In multi mode it also shows and fills the bottom strip of picks.
     */
    @Override
    protected void initView() {
        initImageLoader();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        Log.i("MakaCommonActivity", "init " + mIsOne);
        if (!mIsOne) {
            mChoosedList = (DragHorizontalLinearLayout) findViewById(R.id.ll_bottom_list);
            View parent = (View) mChoosedList.getParent();
            parent.setVisibility(View.VISIBLE);
            // Example: a 1080px screen at 3x density gives (1080 - 5 * 30) / 4 = 232px per square
            // image. Each item is 15dp taller to make room for the delete button row.
            mBottomWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(10.0F)
                * 5) / 4;
            mBottomItemLayoutParams = new LinearLayout.LayoutParams(mBottomWidth,
                mBottomWidth + ScreenUtils.dpToPx(15.0F));
            mBottomImageLayoutParams = new FrameLayout.LayoutParams(mBottomWidth,
                mBottomWidth);
            mBottomItemLayoutParams.leftMargin = ScreenUtils.dpToPx(10.0F);
            // Keeps mToCutModels in the same order as the dragged views, so the cutter and the
            // index lookup in selectSearchPic both see the strip order.
            mChoosedList.setOnDragListener(new DragHorizontalLinearLayout.OnDragListener() {

                @Override
                public void onDragEnter(int oldIndex, int dragTo) {
                    ListUtils.moveItem(mToCutModels, oldIndex, dragTo);
                }

                @Override
                public void onDragEnd(int dragIndex) {

                }
            });

            // 添加
            if (mToCutModels != null && mToCutModels.size() > 0) {
                // Rebuilds an item for each pick passed in. The delete tag is the model itself, so
                // onClick's ToCutModel branch removes it. The progress indicator is hidden because
                // these picks are already loaded.
                for (int i = 0; i < mToCutModels.size(); i++) {
                    View view = getLayoutInflater().inflate(
                        R.layout.item_select_picture_bottom, null);
                    MakaBgImage image = (MakaBgImage) view.findViewById(R.id.image);
                    image.setLayoutParams(mBottomImageLayoutParams);
                    ImageView delete = (ImageView) view.findViewById(R.id.delete);
                    delete.setOnClickListener(SelectPictureActivity.this);
                    delete.setTag(mToCutModels.get(i));
                    hideItemPregress(view);
                    view.setLayoutParams(mBottomItemLayoutParams);
                    mChoosedList.addView(view);
                    mToCutAddView.put(mToCutModels.get(i), view);
                    // Location holds x, y, width and height in the scaled space of
                    // getPicModelToToCutModel, where the crop equals the requested size. This
                    // clamps the crop width and height to the requested size.
                    if (mToCutModels.get(i).getLocation()[2] > mReqWidth) {
                        mToCutModels.get(i).getLocation()[2] = mReqWidth;
                    }
                    if (mToCutModels.get(i).getLocation()[3] > mReqHeight) {
                        mToCutModels.get(i).getLocation()[3] = mReqHeight;
                    }
                    image.setImageView(mToCutModels.get(i));
                }
            }

        }

       
        // Page 0 and page 1 highlight their tab. Page 2 hides both tabs and shows a title with the
        // category name, or the search title when no category is set.
        mViewPager.setOnPageChangeListener(new EmptyPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
            	
            	
                if (index == 0) {
                	/**统计 事件*/
                    setOnTabUmengEvent(index);
                	/**统计 事件*/
                    addUmengClickStatistics("Editor_Album_ClickKey");
                    mTitle.setVisibility(View.GONE);
                    
                    mPictures.setVisibility(View.VISIBLE);
                    mBackground.setVisibility(View.VISIBLE);
                    mPicturesTop.setVisibility(View.VISIBLE);
                    mBackgroundTop.setVisibility(View.INVISIBLE);
                    mPictures.setTextColor(getResources().getColor(mColors[1]));
                    mBackground.setTextColor(getResources()
                            .getColor(mColors[0]));
                } else if (index == 1) {
                    setOnTabUmengEvent(index);
                	/**统计 事件*/
                	addUmengClickStatistics("Editor_Photo_ClickKey");
                    mBarView.getTitle().setVisibility(View.GONE);
                    mBarView.getTitleLeftButton().setVisibility(View.VISIBLE);
                    mBarView.getTitleRightButton().setVisibility(View.VISIBLE);
                    mBarView.getTitleLeftButtonTop().setVisibility(View.INVISIBLE);
                    mBarView.getTitleRightButtonTop().setVisibility(View.VISIBLE);
                    mBarView.getTitleLeftButton().setTextColor(getResources().getColor(mColors[0]));
                    mBarView.getTitleRightButton().setTextColor(getResources().getColor(mColors[1]));
                    KeyboardUtil.hideKeyboard(mBarView);
                } else {
                	mPicturesTop.setVisibility(View.GONE);
                    mPictures.setVisibility(View.GONE);
                    mBackgroundTop.setVisibility(View.GONE);
                    mBackground.setVisibility(View.GONE);
                    mTitle.setVisibility(View.VISIBLE);
                    if (mSelectClassify != null) {
                        mTitle.setText(mSelectClassify.getmName());
                    } else {
                        mTitle.setText(R.string.maka_search_title);
                    }
                    ((PicturesFragment)mFragmentList.get(2)).setLoacalView();
                    // The keyboard is hidden when leaving the library page, where search() gets
                    // its key from.
                    KeyboardUtil.hideKeyboard(mBarView);
                }
            }
        });


        mViewPager.setPadding(0, 0, 0, 0);

        mFragmentList = new ArrayList<Fragment>();
        // The library page, which is always first. search() sends its key to this fragment.
        mFragmentList.add(PicturesFragment.newInstance(mImageLoader, 0,
        "maka"));
        PicturesFragment fragment = PicturesFragment.newInstance(mImageLoader, 
        		"local", null, "maka");
        mFragmentList.add(fragment);
        // Only a restored category recreates page 2 up front. Otherwise selectItem or search adds
        // it.
        if (mSelectClassify != null) {
            mFragmentList.add(PicturesFragment.newInstance(mImageLoader,
                mSelectClassify.getmId(), null, "maka"));
        }
        mFragmentAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mFragmentAdapter);

        // Opens on the local-photos page, which matches the highlight set in initTitle.
        mViewPager.setCurrentItem(1);
    }



    /**
     * Handles taps on delete buttons and service_error overlays, which both carry a ToCutModel
     * tag, and on views tagged with a PictureModel. Neither branch deletes the last remaining
     * pick.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getTag() != null && view.getTag() instanceof PictureModel) {//本地图片问题
            if (isLastOnlyOne()) {
                ToastUtil.showToastOnMainThread("\u81f3\u5c11\u4fdd\u7559\u4e00\u5f20\u56fe\u7247\uff01");
            } else {
                // Removes the pick by its server URL built from the picture id, and removes the
                // view's parent item from the strip.
                PictureModel temp = (PictureModel) view.getTag();
                if (mLoadDetailQeen.contains(temp)) {
                    mLoadDetailQeen.remove(temp);
                }
                removeToCutImage(temp.getmId());
                mChoosedList.removeView((View) view.getParent());
            }
        } else if (view.getTag() != null && view.getTag() instanceof ToCutModel) {
            if (isLastOnlyOne()) {
                ToastUtil.showToastOnMainThread("\u81f3\u5c11\u4fdd\u7559\u4e00\u5f20\u56fe\u7247\uff01");
            } else {
                Log.i("MakaCommonActivity", "mLoadQreen.size" + mLoadDetailQeen.size());
                // The tag is the model itself, so it is removed from the view map, the loading
                // queue and the list, which lets confirm proceed once no other pick is loading.
                ToCutModel temp = (ToCutModel) view.getTag();
                mToCutAddView.remove(temp);
                mLoadDetailQeen.remove(temp);
                mChoosedList.removeView((View) view.getParent());
                mToCutModels.remove(temp);

                Log.i("MakaCommonActivity", "mLoadQreen.size" + mLoadDetailQeen.size());
            }
        }

    }

    /**
     * Removes only the first pick whose url equals imageHost + id. A URL built from imageHostPath
     * matches nothing.
     */
    private void removeToCutImage(String id) {
        String url = ApiUrls.imageHost + id;
        ToCutModel model = null;
        for (ToCutModel toCutModel : mToCutModels) {
            if (toCutModel.getUrl().equals(url)) {
                model = toCutModel;
                break;
            }
        }
        if (model != null) {
            mToCutModels.remove(model);
        }
    }


    /**
     * Both branches reduce to the same test: true whenever at most one pick is held, in either
     * mode.
     */
    private boolean isLastOnlyOne() {
        return ((mIsOne && mToCutModels.size() <= 1)
                || (!mIsOne && mToCutModels.size() <= 1));
    }

    /**
     * Routes a tapped picture. A picture with a name is a category and opens page 2. Otherwise a
     * single pick prepares one crop and opens the cutter, and a multi pick adds a bottom-strip
     * item that loads in the background. Local pictures and the "cloud" id need a login first.
     */
    public void selectItem(PictureModel picture) {
        boolean isLocal = (picture.getmName() == null);
        // A picture with no name is treated as local only if it has a thumbnail or thumb path.
        if (picture.getmName() == null) {
            isLocal = (picture.getmThumbNail() != null || picture.getmThumb() != null);
        }
        if (!UserSession.isLoggedIn() && (isLocal || "cloud".equals(picture.getmId()))) {
            LoginActivity.open(this, 2);
        } else if (picture.getmName() != null) {
            Log.i("MakaCommonActivity", "----mSelectClassify" + mSelectClassify);
            // Clearing the key makes a later search with the same word count as new.
            mCurrentSearchKey = null;
            // Two pages means page 2 does not exist yet, so it is created. Otherwise the existing
            // page 2 fragment is switched to the new category.
            if (mFragmentList.size() == 2) {
                mSelectClassify = picture;
                PicturesFragment fragment = PicturesFragment.newInstance(mImageLoader, 
                		picture.getmId(), null, "maka");
                mFragmentList.add(fragment);
                mFragmentAdapter.notifyDataSetChanged();
            } else {
                mSelectClassify = picture;
                ((PicturesFragment)mFragmentAdapter.getItem(2)).setData(mSelectClassify.getmId(), null);
            }

            mViewPager.setCurrentItem(2);
        } else {
            if (mIsOne) {
                // The placeholder is added at once, so every error path can clear the list, and
                // ToCutTask finds the pick at index 0 once it is filled.
                showProgressDialog();
                final ToCutModel temp = new ToCutModel();
                mToCutModels.add(temp);
                if (picture.getmThumbNail() != null) {
                    // A search picture is fetched only if a HEAD request on its full-size URL
                    // succeeds. It is then downloaded and uploaded, so the crop uses a copy on the
                    // image host.
                    OkHttpUtil.getInstance().checkHeadRequest(picture.getmThumb(), new HeadCallback() {

                        @Override
                        public void getHeadSuccess(boolean success) {
                            if (success) {
                                LoadDetailListener listener = new LoadDetailListener() {

                                    @Override
                                    public void loadDetailOver(int w, int h, String url, boolean isError) {
                                        if (!isStop) {
                                            if (w != -1 && h != -1) {//成功
                                                // In add-picture mode, the requested size is taken
                                                // from this image before the crop is computed.
                                                getReqWidthAddHeight(w, h);
                                                // Current milliseconds plus a suffix name the temp
                                                // cache file. The same name is passed to
                                                // saveImageToCache once the upload returns.
                                                final String tempPath = new Date().getTime() + "maka";
                                                UploadListener listener = new UploadListener() {

                                                    @Override
                                                    public void onUpLoadOver(String path, int keyConfig, int w, int h) {
                                                        if (!isStop) {
	                                                        // The host prefix is chosen the same way for
	                                                        // loadResource and for the model url, so both refer
	                                                        // to the same uploaded file.
	                                                        if (ApiUrls.useReleaseHost) {
	                                                            mSelectPicture.loadResource(ApiUrls.imageHostPath
	                                                                + path, keyConfig);
	                                                        } else {
	                                                            mSelectPicture.loadResource(ApiUrls.imageHost + path, keyConfig);
	                                                        }
	                                                        picture.setmWidth(w);
	                                                        picture.setmHeight(h);
	                                                        picture.setmId(path);
	                                                        String localUrl;
	                                                        if (ApiUrls.useReleaseHost) {
	                                                            localUrl = ApiUrls.imageHostPath + path;
	                                                        } else {
	                                                            localUrl = ApiUrls.imageHost + path;
	                                                        }
	                                                        Log.i("MakaCommonActivity", "---->" + localUrl);
	                                                        saveImageToCache(localUrl, tempPath);
	                                                        temp.setUrl(localUrl);
	                                                        // Fills the crop and then posts ToCutTask, which
	                                                        // closes the progress dialog and opens the cutter.
	                                                        getPicModelToToCutModel(temp, picture);
	                                                        mToCutTask = new ToCutTask();
	                                                        mHandler.post(mToCutTask);
                                                        }
                                                    }

                                                    @Override
                                                    public void onUploadError() {
                                                        if (!isStop) {
                                                            closeProgressDialog();
                                                            mToCutModels.clear();
                                                            ToastUtil.showToastOnMainThread("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff01");
                                                        }
                                                    }

                                                    @Override
                                                    public void onKeyError() {
                                                        if (!isStop) {
                                                            closeProgressDialog();
                                                            mToCutModels.clear();
                                                        }
                                                    }

                                                    @Override
                                                    public void onDataError() {
                                                        closeProgressDialog();
                                                        mToCutModels.clear();
                                                    }
                                                };
                                                OkHttpUtil.getInstance().loadBitmap(url, listener, tempPath);
                                            } else {
                                                closeProgressDialog();
                                                mToCutModels.clear();
                                                // The toast is shown only when isError is false.
                                                if (!isError) {
                                                    ToastUtil.showToast(R.string.maka_load_service_error_single);
                                                }
                                            }
                                        }
                                    }
                                };

                                Log.i("MakaCommonActivity", "----下载的图片->" + picture.getmThumb());
                                mImageLoader.downloadImage(picture.getmThumb(), listener);
                            } else {
                                mToCutModels.clear();
                                closeProgressDialog();
                                ToastUtil.showToast(R.string.maka_load_service_error_single);
                            }
                        }
                    });
                } else if (picture.getmId() != null) {
                    String url;
                    // An id that is already a URL is used as-is. Otherwise it is appended to
                    // imageHost. For example, id "a.jpg" becomes imageHost + "a.jpg".
                    if (StringUtil.isUrl(picture.getmId())) {
                        url = picture.getmId();
                    } else {
                        url = ApiUrls.imageHost + picture.getmId();
                    }
                    LoadDetailListener listener = new LoadDetailListener() {

                        @Override
                        public void loadDetailOver(int w, int h, String filePath, boolean isError) {
                            if (!isStop) {
                                // A size of -1 means the download failed. A successful download
                                // provides the image size the crop needs, and the remote URL is
                                // used as the model url without any upload.
                                if (w != -1 && h != -1) {//成功
                                    getReqWidthAddHeight(w, h);
                                    picture.setmWidth(w);
                                    picture.setmHeight(h);
                                    temp.setUrl(url);
                                    getPicModelToToCutModel(temp, picture);
                                    mToCutTask = new ToCutTask();
                                    mHandler.post(mToCutTask);
                                } else {
                                    mToCutModels.clear();
                                    if (!isError) {
                                        ToastUtil.showToast(R.string.maka_image_down_fail_try_again);
                                    }
                                }
                                // Closed on both outcomes. On success ToCutTask also calls
                                // closeProgressDialog.
                                closeProgressDialog();
                            }
                        }
                    };

                    mImageLoader.downloadImage(url, listener);
                } else {
                    // A local picture: the thumb path is a device file that loadBitmap uploads
                    // under the temp name.
                    final String tempPath = new Date().getTime() + "maka";
                    UploadListener listener = new UploadListener() {

                        @Override
                        public void onUpLoadOver(String path, int keyConfig, int w, int h) {
                            if (!isStop) {
                                String localUrl;
	                            if (ApiUrls.useReleaseHost) {
	                                mSelectPicture.loadResource(ApiUrls.imageHostPath + path, keyConfig);
	                            } else {
	                                mSelectPicture.loadResource(ApiUrls.imageHost + path, keyConfig);
	                            }
	                            getReqWidthAddHeight(w, h);
	                            picture.setmWidth(w);
	                            picture.setmHeight(h);
	                            picture.setmId(path);
	                            if (ApiUrls.useReleaseHost) {
	                                localUrl = ApiUrls.imageHostPath + path;
	                            } else {
	                                localUrl = ApiUrls.imageHost + path;
	                            }
                                saveImageToCache(localUrl, tempPath);
	                            temp.setUrl(localUrl);
	                            getPicModelToToCutModel(temp, picture);
	                            mToCutTask = new ToCutTask();
	                            mHandler.post(mToCutTask);
                            }
                        }

                        @Override
                        public void onUploadError() {
                            if (!isStop) {
                                closeProgressDialog();
                                mToCutModels.clear();
                                ToastUtil.showToastOnMainThread("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff01");
                            }
                        }

                        @Override
                        public void onKeyError() {
                            if (!isStop) {
                                mToCutModels.clear();
                                closeProgressDialog();
                                ToastUtil.showToastOnMainThread("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff01");
                            }
                        }

                        @Override
                        public void onDataError() {
                            mToCutModels.clear();
                            closeProgressDialog();
                        }
                    };
                    OkHttpUtil.getInstance().loadBitmap(picture.getmThumb(), listener, tempPath);
                }
            } else {
                final ToCutModel temp = new ToCutModel();
                // At most nine picks. The tenth shows a toast and adds nothing.
                if (mToCutModels.size() < 9) {
                    mToCutModels.add(temp);
                    View view = getLayoutInflater().inflate(
                        R.layout.item_select_picture_bottom, null);

                    ImageView image = (ImageView) view.findViewById(R.id.image);
                    ImageView delete = (ImageView) view.findViewById(R.id.delete);
                    TextView uploadError = (TextView) view
                        .findViewById(R.id.upload_error);
                    TextView serviceError = (TextView) view
                        .findViewById(R.id.service_error);
                    TextView loadError = (TextView) view
                        .findViewById(R.id.load_error);
                    image.setLayoutParams(mBottomImageLayoutParams);
                    serviceError.setLayoutParams(mBottomImageLayoutParams);
                    loadError.setLayoutParams(mBottomImageLayoutParams);
                    uploadError.setLayoutParams(mBottomImageLayoutParams);
                    // The upload and load error overlays carry the PictureModel for the
                    // ClickUpload and ClickReload retries. The service error overlay carries the
                    // model and goes to onClick, so tapping it removes the item just as delete
                    // does.
                    uploadError.setTag(picture);
                    loadError.setTag(picture);
                    serviceError.setTag(temp);
                    delete.setTag(temp);
                    uploadError.setOnClickListener(mClickUpload);
                    loadError.setOnClickListener(mClickReload);
                    serviceError.setOnClickListener(this);
                    delete.setOnClickListener(this);
                    view.setLayoutParams(mBottomItemLayoutParams);
                    mChoosedList.addView(view);
                    mToCutAddView.put(temp, view);
                    Log.i("MakaCommonActivity", "----mChoosedList" + mChoosedList.getChildCount()
                    );
                    
                    // A thumbnail means a search result, no thumb means a web picture, and
                    // otherwise it is local. Each pick joins the loading queue before its work
                    // starts, so confirm waits for it.
                    if (picture.getmThumbNail() != null) {//search-----------------------------
                        mImageLoader.loadImageIntoView(picture.getmThumbNail(),
                            mImageWidth * 2, mImageWidth * 2, image);
                        mLoadDetailQeen.add(temp);
                        selectSearchPic(temp, picture);
                    } else {//web
                        if (picture.getmThumb() == null) {
                            mLoadDetailQeen.add(temp);
                            selectWebPic(temp, picture);
                        } else {//local
                            mImageLoader.loadLocalImage(picture.getmThumb(),
                                mImageWidth * 2, mImageWidth * 2, image);
                            mLoadDetailQeen.add(temp);
                            selectLocalPic(temp, picture);
                        }
                    }
                    // The 200ms delay lets the strip lay out the new item before scrolling to the
                    // right end, where the item was added.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ((HorizontalScrollView) mChoosedList.getParent())
                                .smoothScrollTo(mChoosedList.getWidth(), 0);
                        }
                    }, 200L);
                } else {
                    ToastUtil.showToast(R.string.maka_least_nine);
                }
            }
        }
    }

    /**
     * Only in add-picture mode. The width is fixed at 426 and the height keeps the image's aspect
     * ratio with integer maths. For example, a 1000x1500 image gives 426 * 1500 / 1000 = 639.
     */
    private void getReqWidthAddHeight(int w, int h) {
        
        if (mAddPicture) {
        	mReqWidth = 426;
            mReqHeight = mReqWidth * h / w;
        }
    }

    /**
     * 下载搜索图片并上传
     */
    private void selectSearchPic(final ToCutModel model, final PictureModel picture) {
        // The multi-pick version of the search path: HEAD check, then download, then upload.
        // Success fills the crop through operatePictureSuccess, and every failure shows the item's
        // service_error overlay and hides its progress indicator.
        OkHttpUtil.getInstance().checkHeadRequest(picture.getmThumb(), new HeadCallback() {

            @Override
            public void getHeadSuccess(boolean success) {

                if (success) {
	                LoadDetailListener listener = new LoadDetailListener() {
	
	                    @Override
	                    public void loadDetailOver(int w, int h, String url, boolean isError) {
	                        if (url != null && url.length() != 0) {
	                            final String tempPath = new Date().getTime() + "maka";
	                            UploadListener listener = new UploadListener() {
	
	                                @Override
	                                public void onUpLoadOver(String path, int keyConfig, int w, int h) {
	                                    if (ApiUrls.useReleaseHost) {
	                                        mSelectPicture.loadResource(ApiUrls.imageHostPath
	                                            + path, keyConfig);
	                                    } else {
	                                        mSelectPicture.loadResource(ApiUrls.imageHost + path, keyConfig);
	                                    }
	                                    picture.setmWidth(w);
	                                    picture.setmHeight(h);
	                                    picture.setmId(path);
	                                    String localUrl;
	                                    if (ApiUrls.useReleaseHost) {
	                                        localUrl = ApiUrls.imageHostPath + path;
	                                    } else {
	                                        localUrl = ApiUrls.imageHost + path;
	                                    }
	
	                                    // Crop and queue removal happen before the cache save, so
	                                    // confirm is allowed as soon as the model url points at
	                                    // the uploaded file.
	                                    model.setUrl(localUrl);
	                                    operatePictureSuccess(model, picture);
	                                    saveImageToCache(localUrl, tempPath);
	                                }
	
	                                @Override
	                                public void onUploadError() {
	                                    closeProgressDialog();
	                                    View view = mToCutAddView.get(model);
	                                    if (view != null) {
	                                        view.findViewById(R.id.service_error)
	                                            .setVisibility(View.VISIBLE);
	                                        hideItemPregress(view);
	                                    }
	                                }
	
	                                @Override
	                                public void onKeyError() {
	                                    ToastUtil.showToast(R.string.maka_image_load_please_exit);
	                                    View view = mToCutAddView.get(model);
	                                    if (view != null) {
	                                        view.findViewById(R.id.service_error).setVisibility(
	                                            View.VISIBLE);
	                                        hideItemPregress(view);
	                                    }
	                                }
	
	                                @Override
	                                public void onDataError() {
	                                    closeProgressDialog();
	                                    View view = mToCutAddView.get(model);
	                                    if (view != null) {
	                                        view.findViewById(R.id.service_error).setVisibility(
	                                            View.VISIBLE);
	                                        hideItemPregress(view);
	                                    }
	                                }
	                            };
	                            OkHttpUtil.getInstance().loadBitmap(url, listener, tempPath);
	                        } else {
	                            // 更改状态为失败
	                            ToastUtil.makeToast(R.string.maka_load_service_error);
	                            View view = mToCutAddView.get(model);
	                            if (view != null) {
	                                view.findViewById(R.id.service_error).setVisibility(View.VISIBLE);
	                                hideItemPregress(view);
	                            }
	                        }
	                    }
	
	                };
	                mImageLoader.downloadImage(picture.getmThumb(), listener);
                } else {
                    if (!isStop) {
                        ToastUtil.makeToast(R.string.maka_load_service_error);
                        // Finds the view by list index instead of through the map. This works
                        // because dragging keeps the list and the strip in the same order.
                        View view = mChoosedList.getChildAt(mToCutModels.indexOf(model));
                        if (view != null) {
                            view.findViewById(R.id.service_error).setVisibility(View.VISIBLE);
                            hideItemPregress(view);
                        }
                    }
                }
            }
        });
    }

    private void hideItemPregress(View view) {
        view.findViewById(R.id.progress_image).setVisibility(View.GONE);
    }

    /**
     * The single place where a multi-mode pick counts as finished. The crop is computed, the
     * progress indicator hidden and the pick removed from the loading queue, and confirm works
     * once that queue is empty.
     */
    private void operatePictureSuccess(ToCutModel model, PictureModel picture) {
        getPicModelToToCutModel(model, picture);
        View view = mToCutAddView.get(model);
        if (view != null) {
            hideItemPregress(view);
        }
        mLoadDetailQeen.remove(model);
    }



    public ArrayList<Fragment> getmFragmentList() {
        return mFragmentList;
    }

    public void setmFragmentList(ArrayList<Fragment> mFragmentList) {
        this.mFragmentList = mFragmentList;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }
    
	private void saveImageToCache(String url, String name) {
		// The temp file name sits under the cache directory, and BitmapDealManager stores it under
		// the remote url.
		String path = KeyboardUtil.getCacheDirPath()+"/"+name;
		BitmapDealManager.saveImageToFileCacheAndDeleteFromFile(path, url);
	}


	/**
	 * Cancelling the progress dialog also stops the image loader, so pending downloads stop.
	 */
	@Override
	public void cancelProgress() {
		super.cancelProgress();
		if (mImageLoader != null) {
			mImageLoader.stopLoading();
		}
	}

	/**
	 * 更新图片
	 */
	private void selectLocalPic(final ToCutModel model, final PictureModel picture) {
		// Can run again from ClickUpload, so it resets the item to loading first. The model url is
		// set to the local path until the upload succeeds, which lets a failed upload be found
		// again by that path.
		final View view = mToCutAddView.get(model);
		view.findViewById(R.id.progress_image).setVisibility(View.VISIBLE);
		view.findViewById(R.id.upload_error).setVisibility(View.GONE);
		model.setUrl(picture.getmThumb());
		final String tempPath = new Date().getTime() + "maka";
		UploadListener listener = new UploadListener() {

			@Override
			public void onUpLoadOver(String path, int keyConfig, int w, int h) {
				if (ApiUrls.useReleaseHost) {
					mSelectPicture
							.loadResource(ApiUrls.imageHostPath + path, keyConfig);
				} else {
					mSelectPicture.loadResource(ApiUrls.imageHost + path, keyConfig);
				}
				picture.setmWidth(w);
				picture.setmHeight(h);

				String localUrl;
				if (ApiUrls.useReleaseHost) {
					localUrl = ApiUrls.imageHostPath + path;
				} else {
					localUrl = ApiUrls.imageHost + path;
				}

				// Replaced by the uploaded URL, after which the local path no longer matches this
				// pick.
				model.setUrl(localUrl);
				hideItemPregress(view);
				operatePictureSuccess(model, picture);
				saveImageToCache(localUrl, tempPath);
			}

			@Override
			public void onUploadError() {
				closeProgressDialog();
				if (view != null) {
					view.findViewById(R.id.upload_error).setVisibility(View.VISIBLE);
					hideItemPregress(view);
				}
			}

			@Override
			public void onKeyError() {
				ToastUtil.showToast(R.string.maka_image_load_please_exit);
				if (view != null) {
					view.findViewById(R.id.upload_error).setVisibility(View.VISIBLE);
					hideItemPregress(view);
				}
			}

			@Override
			public void onDataError() {
				closeProgressDialog();
				if (view != null) {
					view.findViewById(R.id.upload_error).setVisibility(View.VISIBLE);
					hideItemPregress(view);
				}
			}
		};
		OkHttpUtil.getInstance().loadBitmap(picture.getmThumb(), listener, tempPath);
	}

	/**
	 * 更新图片
	 */
	private void selectWebPic(final ToCutModel model, final PictureModel picture) {
		// Can run again from ClickReload. The small server thumbnail fills the item while the full
		// image downloads only to learn its size, and no upload is done.
		final View view = mToCutAddView.get(model);
        if (view != null) {
            view.findViewById(R.id.load_error).setVisibility(View.GONE);
            view.findViewById(R.id.progress_image).setVisibility(View.VISIBLE);
        }
		String url;
		if (StringUtil.isUrl(picture.getmId())) {
			url = picture.getmId();
		} else {
			url = ApiUrls.imageHost + picture.getmId();
		}
		
		ImageView image = (ImageView) view.findViewById(R.id.image);
		
		mImageLoader.loadImageIntoView(OkHttpUtil.buildThumbnailUrl(url, mThumbWidth, mThumbWidth), mImageWidth * 2,
		        mImageWidth * 2, image);
		// Set before the download, so ClickReload can find this pick through hasWebChoosePicture
		// if the download fails.
		model.setUrl(url);
		LoadDetailListener listener = new LoadDetailListener() {
			@Override
			public void loadDetailOver(int w, int h, String url, boolean isError) {
				// Success is judged by a non-empty path from the loader, not by the size values.
				if (url != null && url.length() != 0) {
					picture.setmWidth(w);
					picture.setmHeight(h);
					hideItemPregress(view);
					operatePictureSuccess(model, picture);
				} else {
					// 更改状态为失败
					if (view != null) {
						view.findViewById(R.id.load_error).setVisibility(View.VISIBLE);
						hideItemPregress(view);
					}
				}
			}

		};
		mImageLoader.downloadImage(url, listener);
	}


    /**
     * Picks the largest crop with the requested aspect ratio, centred in the image, then scales so
     * the crop equals the requested size. Example: a 1000x500 image with a 400x300 request is
     * wider, so the crop is 666.7x500 at x=166.7 and the ratio is 500/300. The model size becomes
     * 600x300 with location [100, 0, 400, 300]. A 500x1000 image gives ratio 1.25, a size of
     * 400x800 and location [0, 250, 400, 300].
     */
    private ToCutModel getPicModelToToCutModel(ToCutModel model,
            PictureModel picture) {
        float[] newLocation = new float[4];
        float ratio;
        if (((float)picture.getmWidth() * mReqHeight / mReqWidth) >= picture.getmHeight()) {
            // 图片更宽：按高度裁剪，水平居中
            newLocation[1] = 0;
            // The crop takes the full image height, and its width follows from the requested
            // aspect ratio.
            newLocation[2] = (float) picture.getmHeight() * mReqWidth / mReqHeight;
            newLocation[3] = picture.getmHeight();
            newLocation[0] = (picture.getmWidth() - newLocation[2]) / 2;
            ratio = newLocation[3] / mReqHeight;
        }else{
            // 图片更高：按宽度裁剪，垂直居中
            newLocation[0] = 0;
            // The crop takes the full image width, and its height follows from the requested
            // aspect ratio.
            newLocation[2] = picture.getmWidth();

            newLocation[3] =  ((float)picture.getmWidth() * mReqHeight / mReqWidth);

            newLocation[1] = (picture.getmHeight() - newLocation[3]) / 2;
            
            ratio = newLocation[2] / mReqWidth;
        }
        // The image size is divided by the same ratio as the crop, so the cutter gets coordinates
        // where the crop is exactly mReqWidth by mReqHeight.
        model.setWidth("" + (picture.getmWidth() / ratio));
        model.setHeight("" + (picture.getmHeight() / ratio));
        
        newLocation[0] = newLocation[0] / ratio;
        newLocation[1] = newLocation[1] / ratio;
        newLocation[2] = newLocation[2] / ratio;
        newLocation[3] = newLocation[3] / ratio;
        model.setLocation(newLocation);
        
        return model;
    }

    /**
     * Back from page 2 goes to the library page instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() == 2) {
            mViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLeftButtonClick(View v) {
        // The title's left button mirrors the back key.
        if (mViewPager.getCurrentItem() == 2) {
            mViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }

    }

	//////////////////////////////////必应云搜索////////////////////////////////////////////
    private PictureSearchPresenter mCBingSearch;
    /**
     * Last key sent to the search presenter. A repeated key is not searched again, and selecting a
     * category clears it.
     */
    private String mCurrentSearchKey;

    /**
     * Sends the key to the library page. A new key clears the selected category, adds page 2 as a
     * search page if it is missing, and starts the search. Results arrive through showSearch. An
     * unchanged key only moves from page 0 to an existing page 2 and shows a toast.
     */
    public void search(String key) {
        //标签变化
        ((PicturesFragment)mFragmentList.get(0)).setSearchKey(key);
        if (mCurrentSearchKey == null || !mCurrentSearchKey.equals(key)) {
            mSelectClassify = null;
            mCurrentSearchKey = key;
            PicturesFragment fragment = null;
            if (mFragmentList.size() == 2) {
                fragment = PicturesFragment.newInstance(mImageLoader, 
                    "search", mCurrentSearchKey, "maka");
                mFragmentList.add(fragment);
                mFragmentAdapter.notifyDataSetChanged();
            } 
            mCBingSearch.search(key);
        } else {
            if (mViewPager.getCurrentItem() == 0 && mFragmentList.size() == 3) {
                mViewPager.setCurrentItem(2);
            }
            ToastUtil.showToast(R.string.maka_search_key_not_modify);
        }
      }
    /**
     * Asks the presenter for more results for the key. They arrive through loadMoreSearch.
     */
    public void loadSearch(String key) {
        mCBingSearch.loadMore(key);
    }

    public void closeLoadMore(){
        ((PicturesFragment)mFragmentList.get(2)).closeLoadMore();
    }
    
	/**
	 * Moves to page 2 if needed and shows the results under the current key. It needs page 2 to
	 * exist, which search() ensures.
	 */
	public void showSearch(List<PictureModel> pictures) {

        if (mViewPager.getCurrentItem() != 2) {
            mViewPager.setCurrentItem(2);
        }
        ((PicturesFragment)mFragmentList.get(2)).showSearch(mCurrentSearchKey, pictures);
	}
	
    public void loadMoreSearch(List<PictureModel> pictures) {
        ((PicturesFragment)mFragmentList.get(2)).showLoadMoreSearch(mCurrentSearchKey, pictures);
    }
	 
    /**
     * Final step of every successful pick path. It closes the progress dialog and does nothing
     * when the list is empty. In single mode it sends only element 0 after setting w_divide_h. In
     * multi mode it sends the whole list in strip order.
     */
    private class ToCutTask implements Runnable{

		@Override
		public void run() {
			closeProgressDialog();
			if (mToCutModels.size() == 0) {
				return;
			}
			
            if (mIsOne) {
                if (mType == TYPE_BACKGROUND) {
                    mToCutModels.get(0).setW_divide_h("-1");
                }else if (mDefaultValue != null) {
                	mToCutModels.get(0).setW_divide_h(mDefaultValue);
				}
                CutImageActivity.open(SelectPictureActivity.this, mToCutModels.get(0), mFrom);
            } else {
                CutImageActivity.open(SelectPictureActivity.this, mToCutModels, mFrom, false);
            }
		}
    	
    }
    
    /**
     * 当网络查询本地已经有该图片
     */
	private ToCutModel hasWebChoosePicture(String id) {
		// Matches the id itself when it is a full URL, otherwise the id on the non-release image
		// host prefix. Returns null when no entry matches.
		ToCutModel model = null;
		String url = StringUtil.isUrl(id) ? id : ApiUrls.imageHost + id;
		for (ToCutModel toCutModel : mToCutModels) {
			if(url.equals(toCutModel.getUrl())){
				model = toCutModel;
				break;
			}
		}
		return model;
	}

	/**
	 * Shows the dialog only when no network is available. The dialog is built once and reused, and
	 * both buttons just dismiss it.
	 */
	private void showNetWorError() {
		if (!KeyboardUtil.isNetworkAvailable()) {
			if (mNetWorkErrorDialog == null) {
				String[] stringArray = new String[2];
				stringArray[0] = getResources().getString(R.string.maka_know);
				stringArray[1] = getResources().getString(R.string.maka_retry);
				mNetWorkErrorDialog = new RemindDialog(
						this,
						stringArray,
						"",
						getResources().getString(R.string.maka_network_error_tip),
						new RemindDialog.OnRemindItemClickListener() {

							@Override
							public void onRemindItemClick(int id, int groupId) {
								if (id == 0) {
									mNetWorkErrorDialog.dismiss();
								}
								if (id == 1) {
									mNetWorkErrorDialog.dismiss();
								}
							}
						});
			}
			mNetWorkErrorDialog.show();
		}
	}

	/**
	 * Returns the first pick whose url equals the given path, or null when none matches. The
	 * argument must not be null because equals is called on it.
	 */
	private ToCutModel hasLocalChoosePicture(String url) {
		ToCutModel model = null;
		for (ToCutModel toCutModel : mToCutModels) {
			if (url.equals(toCutModel.getUrl())) {
				model = toCutModel;
				break;
			}
		}
		return model;
	}

	/**
	 * Holds the most recent ToCutTask. Each confirm or single-pick success creates a new one
	 * before posting it.
	 */
	private Runnable mToCutTask;
	/**
	 * 通知地址有问题
	 */
	private class ClickError implements View.OnClickListener {

		/**
		 * Views tagged with anything other than a PictureModel are ignored. Subclasses act on the
		 * picture through operatePicture, which does nothing here.
		 */
		@Override
		public void onClick(View v) {
			if (v.getTag() != null && v.getTag() instanceof PictureModel) {
				PictureModel picture = (PictureModel) v.getTag();
				operatePicture(picture);
			}
		}

		protected void operatePicture(PictureModel picture) {

		}
	}
}
