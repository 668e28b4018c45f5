/*
 * Lets the user place a fixed crop frame over one or more images and turns the placement into crop
 * data or cropped PNG files. The static open overloads put a JSON list of ToCutModel into
 * transData; onCreate reads it (or the saved-state copy) into mToCutModels, and operateCutData
 * builds the index-parallel CutImageModel list that holds each image's on-screen matrix and scale.
 * On the first window focus change, initCutImageData sizes the frame through setScale and
 * initBitmap loads the image with a starting matrix. Tapping the right button runs getResult,
 * which writes the view's matrix back into each ToCutModel, and then sends the models to the
 * screen chosen by mFrom. The deprecated URL-list path instead saves crops through AsyncTasks and
 * returns the file paths as the activity result.
 */
package com.garlanex.app.ui.createproject;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.adapter.CutImageBottomAdapter;
import com.garlanex.app.model.createproject.CutImageModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.store.ui.activity.PosterShareActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.ui.own.SettingDetailActivity;
import com.garlanex.app.ui.own.SettingProjectActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.ImageLoadCallbacks;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.HorizontalListView;
import com.garlanex.app.view.createproject.MakaCutImageView;
import com.garlanex.app.view.createproject.view.CutImageScaleSelector;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片切割页面
 */
public class CutImageActivity extends MakaCommonActivity implements MakaCutImageView.NextModel ,CutImageScaleSelector.SelectItemListener {

    /**
     * 上一个界面传入的图片url地址集合，是一个string数组的key
     */
    @Deprecated
    public static final String IMAGE_URL_KEY = "IMAGE_URL";

    public static final String TAG = "CutImageActivity";

    /**
     * Static hand-off slot. open writes the serialized list here and onCreate reads it and then
     * sets it to null, so it is used once; a second open call before onCreate replaces the first
     * list.
     */
    private static String transData;
    /**
     * 裁剪数据列表的key
     */
    public static final String KEY_CUT_MODEL_LIST = "cut_model_list";

    /**
     * 上一个界面传入的比例，是float类型的key
     */
    public static final String W_DIVIDE_H_KEY = "W_DIVIDE_H";

    /**
     * 控制是一张图还是多张图的key
     */
    public static final String KEY_IS_ONE = "is_one";

    /**
     * 切完返回的结果的key
     */
    public static final String CUT_RESULT_KEY = "result";

    /**
     * sd卡错误的key
     */
    public static final String SDCARD_ERROR = "sd_card_error";

    /**
     * Created in initImageLoader. It loads both http and local images for the detail view and the
     * thumbnails.
     */
    private NetworkImageLoader mImageLoader;

    /**
     * Thumbnail strip, shown only when several images are cropped; mCutImageAdapter acts as both
     * its adapter and its item-click listener.
     */
    private HorizontalListView mListChoose;

    private FrameLayout mListFrame;

    private CutImageBottomAdapter mCutImageAdapter;

    /**
     * 传递过来的list
     */
    @Deprecated
    private List<String> mUrls;

    /**
     * 尚未裁剪的model
     */
    @Deprecated
    private ArrayList<CutImageModel> mDeaultModels;

    @Deprecated
    private ImageView mTest;

    /**
     * Has one entry per ToCutModel at the same index, holding the view state (matrix, scale, min
     * scale, saved path). getResult reads both lists with one index, so the two must stay the same
     * length.
     */
    private ArrayList<CutImageModel> mCutImageModels;

    /**
     * Crop input parsed from JSON. initBitmap and getResult change its width, height, scale and
     * location in place, and the same objects are passed on in onRightButtonClick.
     */
    private ArrayList<ToCutModel> mToCutModels;
    /**
     * The JSON exactly as received, kept only so onSaveInstanceState can store it; a recreated
     * activity restarts from this input, not from edits made on screen.
     */
    private String mCutJson;

    /**
     * 当前选中的item
     */
    private int mCurrentItem;

    /**
     * Decode width for loadDetailImage, set to the screen width in initImageLoader.
     */
    private int mDetailWidth;

    /**
     * Decode height for loadDetailImage: screen height minus dpToPx of (status bar height + 214).
     */
    private int mDetailHeight;

    private int mThumbHeigth = ScreenUtils.dpToPx(90.0F);

    private int mThumbWidth = ScreenUtils.dpToPx(90.0F);

    /**
     * Shows the dimmed mask bitmap drawn by setBg around the crop frame.
     */
    private ImageView mStroke;

    private MakaCutImageView mCutImageView;

    /**
     * Resized in setScale to the exact width and height of the crop frame.
     */
    private ImageView mCutbg;

    /**
     * Makes initCutImageData run on the first onWindowFocusChanged only, when the view has been
     * laid out and getWidth/getHeight are no longer zero.
     */
    private boolean mInitCut;

    /**
     * 切割的时候需要用到的值
     */
    private int[] mCutPosition;

    /**
     * Shared Gson instance, used both by open to serialize and by onCreate to parse the same list
     * type.
     */
    public static Gson GSON = GsonUtils.createGson();

    /**
     * True for a single image: a scale selector is shown instead of the thumbnail strip, and the
     * result goes out as a single parcelable.
     */
    private boolean mIsOne;

    /**
     * Width from location[2] of the first model. It is used as the crop width whenever a model is
     * built for a new aspect ratio, with the height taken as mMaxSize divided by the ratio.
     */
    private float mMaxSize;

    /**
     * 裁剪框的宽高比
     */
    private float mWdivideH;
    /**
     * 裁剪比例选择
     */
    private CutImageScaleSelector mScaleSelector;

    /**
     * 各比例对应的裁剪数据
     */
    private Map<String, ToCutModel> mScaleToCutList = new HashMap<String, ToCutModel>();

    /**
     * 默认尺寸比例
     */
    private String mDefaultScaleValue;

    /**
     * Read from the "from" extra, defaulting to 0 (FROM_EDIT). onRightButtonClick uses it to pick
     * where the result goes.
     */
    private int mFrom;

    /**
     * 点击完成后跳转到编辑页面
     */
    public static final int FROM_EDIT = 0;

    /**
     * 点击完成后跳转到设置详情页面
     */
    public static final int FROM_USER_DETAIL = 1;

    /**
     * 点击完成后跳转到web view页面
     */
    public static final int FROM_WEB_VIEW = 2;

    /**
     * 点击完成后跳转到首页我的作品
     */
    public static final int FROM_MY_PROJECT = 3;

    /**
     * 点击完成后跳转到海报分享页面
     */
    public static final int FROM_PROJECT_SETTING = 4;

    /**
     * 点击完成后跳转到项目设置页面
     */
    public static final int FROM_SETTING_PROJECT = 5;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        // There are two input paths: the deprecated URL-list extra, or a JSON list of crop models.
        // Only the second path sets mIsOne, mCutJson and mFrom.
        Intent data = getIntent();
        if(data.getStringArrayListExtra(IMAGE_URL_KEY) != null) {
            mUrls = data.getStringArrayListExtra(IMAGE_URL_KEY);
        }else {
            mIsOne = getIntent().getBooleanExtra(KEY_IS_ONE, false);
            Type listType = new TypeToken<ArrayList<ToCutModel>>() {
            }.getType();

            // A saved state takes priority, because after the process is recreated the static
            // transData is null but the bundle still holds the JSON.
            String json = savedInstanceState != null ? savedInstanceState.getString(KEY_CUT_MODEL_LIST) : null;
            if(json == null) {
                // transData is cleared once read, so a later launch cannot pick up this list
                // again.
                json = transData;
                transData = null;
            }
            mCutJson = json;
            // Gson returns null for a null string, so with no input mToCutModels stays null and
            // initView skips the crop-model setup.
            mToCutModels = GSON.fromJson(json, listType);
            mFrom = getIntent().getIntExtra("from", 0);
        }
        // Layout, title and right-button text ids go to the base activity. The inputs are parsed
        // first so the fields are ready before any view setup.
        super.onCreate(savedInstanceState, R.layout.activity_cut_image, R.string.maka_cut_image, R.string.maka_ok);

    }

    private void initImageLoader()
    {
        mImageLoader = new NetworkImageLoader();

        mDetailWidth = ScreenUtils.getScreenWidth();

        // The 214 is added to the status bar height before the dp conversion, and the total is
        // subtracted from the full screen height.
        mDetailHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(ScreenUtils.getStatusBarHeight(getResources()) + 214);

    }

    @Override
    protected void initView()
    {
        // The base view setup runs first. The image loader must exist before any loadDetailImage
        // call below.
        super.initView();
        initImageLoader();

        mCutImageView = (MakaCutImageView)findViewById(R.id.image);
        mStroke = (ImageView)findViewById(R.id.stroke);
        mListFrame = (FrameLayout)findViewById(R.id.list_frame);
        mCutbg = (ImageView)findViewById(R.id.cut_bg);
        mListChoose = (HorizontalListView)findViewById(R.id.list_choose);
        mTest = (ImageView)findViewById(R.id.test);
        mScaleSelector = (CutImageScaleSelector)findViewById(R.id.scale_selector);

        if(mUrls!=null){
            mCutImageModels = new ArrayList<CutImageModel>();
           // With several URLs, each gets a model with its position as a string index (used later
           // in the saved file name), and only the first is marked selected.
           if(mUrls.size()>1){
               mListFrame.setVisibility(View.VISIBLE);
               for(int i = 0; i< mUrls.size(); i++){
                   CutImageModel model = new CutImageModel();
                    if(i==0){
                        model.setmSelectState(true);
                    }
                   model.setmUrl(mUrls.get(i));
                   model.setmIndex(""+i);
                   mCutImageModels.add(model);
               }
               mCutImageAdapter = new CutImageBottomAdapter(CutImageActivity.this,mCutImageModels);
               mListChoose.setOnItemClickListener(mCutImageAdapter);
               mListChoose.setAdapter(mCutImageAdapter);
               loadDetailImage(mCutImageView,mUrls.get(0));
           }else{
               mCutImageModels = new ArrayList<CutImageModel>();
               CutImageModel model = new CutImageModel();
               model.setmSelectState(true);
               model.setmUrl(mUrls.get(0));
               mCutImageModels.add(model);
               loadDetailImage(mCutImageView,mUrls.get(0));
           }
        }

        // Crop-model path. operateCutData has to run before either branch, because it fills
        // mCutImageModels and mWdivideH from mToCutModels.
        if(mToCutModels!=null&&mToCutModels.size()>0){

            mCutImageModels = new ArrayList<CutImageModel>();
            operateCutData();
        // Several images: a fixed aspect ratio, no scale selector, and the thumbnail strip is used
        // to switch images.
        if(!mIsOne){
            mScaleSelector.setVisibility(View.GONE);
            //文件选择列表
            mListFrame.setVisibility(View.VISIBLE);
            mCutImageAdapter = new CutImageBottomAdapter(CutImageActivity.this,mCutImageModels);
            mListChoose.setOnItemClickListener(mCutImageAdapter);
            mListChoose.setAdapter(mCutImageAdapter);
        }else{
            //宽高比列表
            ToCutModel cutImageModel = mToCutModels.get(0);

            //矩形比例
            if(mFrom != FROM_EDIT){//除FROM_EDIT外其他入口的比例选择框均为隐藏，使用默认比例进行裁切
            mScaleSelector.setVisibility(View.GONE);
            }else{
                //having aspect ratio
                if(!StringUtil.isEmpty(cutImageModel.getW_divide_h())&&"-1".equals(cutImageModel.getW_divide_h())){
                    mScaleSelector.setVisibility(View.GONE);
                }else{
                mScaleSelector.setVisibility(View.VISIBLE);
                // This activity receives onSelectItem whenever the user picks another ratio.
                mScaleSelector.setmSelectItemListener(this);
                //获取默认宽高比例
                if(cutImageModel.getLocation()!=null){
                    mMaxSize = cutImageModel.getLocation()[2];
                }
                Log.i(TAG, "---w/h=" + cutImageModel.getW_divide_h());
                // With an explicit ratio string, a fresh template model is cached under that
                // string. For example, mMaxSize 600 and "1.5" give location [0, 0, 600, 400]. The
                // selector is then highlighted from the original location width and height. A
                // ratio that does not parse is reported to the crash reporter, and nothing is
                // cached for it.
                if (!StringUtil.isEmpty(cutImageModel.getW_divide_h())) {
                    try {
                        ToCutModel toCutModel = new ToCutModel(cutImageModel.getUrl(), null,null,null);
                        toCutModel.setScaleChange(true);
                        mDefaultScaleValue = cutImageModel.getW_divide_h();
                        float[] location = new float[4];
                        float w_divide_h = Float.parseFloat(cutImageModel.getW_divide_h());
                        location[2] = mMaxSize;
                        location[3] = mMaxSize / w_divide_h;
                        toCutModel.setLocation(location);
                        toCutModel.setW_divide_h(mDefaultScaleValue);
                        mScaleToCutList.put(mDefaultScaleValue, toCutModel);
                        mScaleSelector.setSelectItem(cutImageModel.getLocation()[2], cutImageModel.getLocation()[3]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(e);
                    }
                }else {
                    // Without a ratio string, the selector picks its item from the location size
                    // and returns that item's name. The name becomes the default key and is mapped
                    // to the original model itself.
                    float[] location = cutImageModel.getLocation();
                    if(location != null){
                        mDefaultScaleValue = mScaleSelector.setSelectItem(location[2], cutImageModel.getLocation()[3]);
                        mScaleToCutList.put(mDefaultScaleValue, cutImageModel);
                    }
                }
                }}
            }
        }
    }

    private void operateCutData() {
        // Does nothing when there is no model or the first model has no location, so mWdivideH and
        // mCutImageModels keep their previous contents.
        if(mToCutModels == null || mToCutModels.size() == 0){
            return;
        }
        ToCutModel cutImageModel = mToCutModels.get(0);
        if(cutImageModel == null || cutImageModel.getLocation() == null){
            return;
        }
        // The frame ratio comes from the first model only. For example, location width 600 and
        // height 400 give mWdivideH 1.5. A zero side leaves the previous value, which is initially
        // 0.
        if(cutImageModel.getLocation()[2]!=0&&cutImageModel.getLocation()[3]!=0){
            Log.i(TAG,"-----w->"+cutImageModel.getLocation()[2]);
            Log.i(TAG,"-----h->"+cutImageModel.getLocation()[3]);
            mWdivideH = cutImageModel.getLocation()[2]/cutImageModel.getLocation()[3];
        }

        // Clearing drops every stored matrix, so after a ratio change initBitmap computes a new
        // starting matrix instead of restoring the old one.
        mCutImageModels.clear();
        for(int i = 0; i< mToCutModels.size(); i++){
            CutImageModel model = new CutImageModel();
             if(i==0){
                model.setmSelectState(true);
             }
            model.setmUrl(mToCutModels.get(i).getUrl());
            mCutImageModels.add(model);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Records a usage statistic under this key each time the screen resumes.
        addUmengClickStatistics("Project_CuttingPictures_ClickKey");
    };

    @Override
    protected void onPause()
    {
        super.onPause();

    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    };

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the original input is saved. Adjustments made on screen are lost if the activity is
        // recreated.
        if(mCutJson != null) {
            outState.putString(KEY_CUT_MODEL_LIST, mCutJson);
        }
    }

    /**
     * 点击完成
     */
    @Override
    public void onRightButtonClick(View v)
    {
        // Must run first, because it converts the current view matrix into the location, width and
        // height fields that are sent below.
        getResult();

        switch (mFrom){
            case FROM_EDIT:
                Intent intent = new Intent(this, EditProjectActivity.class);
                // A list extra is used for several images or multi-image mode; otherwise a single
                // parcelable is sent. getListData and getData read these two forms back.
                if(mToCutModels.size()>1||!mIsOne){
                    intent.putParcelableArrayListExtra(CUT_RESULT_KEY,mToCutModels);
                }else{
                    intent.putExtra(CUT_RESULT_KEY, mToCutModels.get(0));
                    Log.i(TAG,"--end--getwidth()->"+mToCutModels.get(0).getWidth());
                    Log.i(TAG,"--end--getHeight()->"+mToCutModels.get(0).getHeight());
                    Log.i(TAG,"--end--getW_divide_h()->"+mToCutModels.get(0).getW_divide_h());
                    Log.i(TAG,"--end+getLocation()[0]--->"+mToCutModels.get(0).getLocation()[0]);
                    Log.i(TAG,"--end-getLocation()[1]--->"+mToCutModels.get(0).getLocation()[1]);
                    Log.i(TAG,"--end-getLocation()[2]--->"+mToCutModels.get(0).getLocation()[2]);
                    Log.i(TAG,"--end-getLocation()[3]--->"+mToCutModels.get(0).getLocation()[3]);

                }
                // finish and startActivity are both only queued, so the target opens with a new
                // intent rather than receiving an activity result.
                finish();
                startActivity(intent);
                break;

            case FROM_USER_DETAIL:
                Intent intent1 = new Intent(this, SettingDetailActivity.class);
                intent1.putExtra(CUT_RESULT_KEY, mToCutModels.get(0));
                finish();
                startActivity(intent1);
                break;

            case FROM_WEB_VIEW:
                Intent intent2 = new Intent(this, WebViewMyProjectActivity.class);
                intent2.putExtra(CUT_RESULT_KEY, mToCutModels.get(0));
                finish();
                startActivity(intent2);
                break;

            case FROM_MY_PROJECT:
                Intent intent3 = new Intent(this, HomeActivity.class);
                intent3.putExtra("item", 0);
                intent3.putExtra(CUT_RESULT_KEY, mToCutModels.get(0));
                finish();
                startActivity(intent3);
                break;

            case FROM_PROJECT_SETTING:
                Intent intent4 = new Intent(this, PosterShareActivity.class);
                // This entry passes the model through a static field on the target class instead
                // of an intent extra.
                PosterShareActivity.pendingCutModel = mToCutModels.get(0);
                finish();
                startActivity(intent4);
                break;

            case FROM_SETTING_PROJECT:
                Intent intent5 = new Intent(this, SettingProjectActivity.class);
                // Same as above: the model goes to the target through its static field.
                SettingProjectActivity.mToCutModel = mToCutModels.get(0);
                finish();
                startActivity(intent5);
                break;

            // An unknown mFrom starts nothing, and the activity stays open with its models already
            // changed by getResult.
            default:
                break;
        }

    }

    /**
     * 多次切图
     */
    private void startLoadDefaultTask() {

        // Steps through mDeaultModels one at a time: it loads the next uncropped image, and
        // nextModel later saves it. When the index passes the end, the paths of all models,
        // including null ones for failed saves, are returned. mDeaultModels must have been filled
        // by SaveCurrentImageTask first.
        if(mDefaultItem<mDeaultModels.size()) {
            loadDetailImage(mCutImageView, mDeaultModels.get(mDefaultItem).getmUrl());

        } else{
            Intent intent = new Intent();
            ArrayList<String> result = new ArrayList<String>();
            for(int i = 0; i< mCutImageModels.size(); i++) {
                result.add(mCutImageModels.get(i).getmResultPath());

            }
            intent.putStringArrayListExtra(CUT_RESULT_KEY, result);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    }

    /**
     * Index into mDeaultModels; incremented only after each background save finishes, so loads and
     * saves alternate.
     */
    int mDefaultItem = 0;

    /**
     * 下一个
     */
    @Override
    public void nextModel()
    {

        // Callback from MakaCutImageView, registered in SaveCurrentImageTask. The current crop is
        // taken on the UI thread, and only the file write runs in the background.
        CutImageModel currentModel = mDeaultModels.get(mDefaultItem);
        Bitmap zoomedCropBitmap = mCutImageView.cut();
        new SaveNextImageTask(currentModel).execute(zoomedCropBitmap);
    }

    private class SaveNextImageTask extends AsyncTask<Bitmap,Void,String>{

        private CutImageModel mModel;

        public SaveNextImageTask(CutImageModel model)
        {
            this.mModel = model;
        }

        @Override
        protected synchronized String doInBackground(Bitmap... bitmaps)
        {
            Bitmap result = bitmaps[0];
            return saveToSDcard(mModel,result);
        }

        @Override
        protected void onPostExecute(String path)
        {
            super.onPostExecute(path);
            // The path is null if the save failed; the sequence still moves on to the next image.
            mModel.setmResultPath(path);
            mDefaultItem++;
            startLoadDefaultTask();
        }

    }


    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // hasFocus is ignored on purpose; only the first call matters, because layout sizes are
        // known by then.
        if(!mInitCut) {
            initCutImageData();
            mInitCut =true;
        }

    }

    @SuppressWarnings("deprecation")
    private void initCutImageData() {
        // The frame width is 5/6 of the view width for ratios of 1 or more, and is scaled by the
        // ratio for taller frames. For example, ratio 0.5 gives 5/12, so the frame stays inside
        // the view.
        mCutPosition = new int[4];
        if(mWdivideH >= 1){
            setScale((float)5/6,mCutPosition);
        }else{
            setScale((float)5/6*mWdivideH,mCutPosition);
        }
        String temp = null;
        if (mToCutModels != null) {
            for (int i = 0; i < mToCutModels.size(); i++) {
                ToCutModel model = mToCutModels.get(i);
                temp = model.getUrl();
                // Only http URLs are loaded, and only the model at index 0. Local paths and the
                // other models are handled when selectItem is called.
                if(temp!=null&&temp.startsWith("http")) {
                    if(i == 0) {
                        // A model with a crop size gets a computed matrix through initBitmap.
                        // Otherwise the image is shown as a plain decode with no starting matrix.
                        if(model.getLocation()[2] != 0 &&model.getLocation()[3] != 0 ) {
                            initBitmap(mCutPosition);
                        }else{
                            loadDetailImage(mCutImageView,temp);
                        }
                    }
                }
            }
        }
    }

    private void initBitmap(final int[] cutPosition) {
        showProgressDialog();
        // Loads the image at the current index, decoded to the view's size. The callback either
        // restores the stored matrix or builds a starting one, then hands it to the view.
        mImageLoader.loadImageWithCallback(mCutImageModels.get(mCurrentItem).getmUrl(),mCutImageView.getWidth(),mCutImageView.getHeight(), new ImageLoadCallbacks.ImageLoadListener() {

            @Override
            public void onLoadImageOver(Bitmap bitmap)
            {
                closeProgressDialog();
                //加载失败
                if(bitmap == null){
                    ToastUtil.showToast(R.string.maka_image_down_fail_try_again);
                }else{

                   Log.i(TAG,"matrix"+mCutImageModels.get(mCurrentItem).getmMatrix());
                   // The matrix is computed only on the first load of an item; after selectItem
                   // has stored one, that stored matrix is reused as it is.
                   if(mCutImageModels.get(mCurrentItem).getmMatrix()==null){
                        float[] values = new float[9];
                        // Fresh model (new ratio or cached template): the crop size is reset to
                        // mMaxSize wide at the frame ratio, and the image is scaled to cover the
                        // frame. For example, a 900x600 frame and a 1200x1000 bitmap give
                        // max(0.75, 0.6) = 0.75, so the image fills 900x750 and is placed at the
                        // frame's top-left.
                        if(mToCutModels.get(mCurrentItem).getWidth()==null&&mToCutModels.get(mCurrentItem).getHeight()==null){
                            mToCutModels.get(mCurrentItem).getLocation()[2] = mMaxSize;
                            mToCutModels.get(mCurrentItem).getLocation()[3] = mMaxSize /  mWdivideH;
                            Log.i(TAG,"---Maxsize"+mMaxSize);
                            Log.i(TAG,"mWdivideH="+mWdivideH);

                            Log.i(TAG,"-----cutPosition[0]->"+cutPosition[0]);
                            Log.i(TAG,"----cutPosition[1]->"+cutPosition[1]);
                            Log.i(TAG,"-----cutPosition[2]->"+cutPosition[2]);
                            Log.i(TAG,"----cutPosition[3]->"+cutPosition[3]);
                            Log.i(TAG,"----bitmap.getWidth->"+bitmap.getWidth());
                            Log.i(TAG,"----bitmap.getHeight->"+bitmap.getHeight());

                            //默认先让每个框匹配
                            values[Matrix.MSCALE_X] = (float)cutPosition[2]/(float)bitmap.getWidth();
                            values[Matrix.MSCALE_Y] = (float)cutPosition[3]/(float)bitmap.getHeight();
                            Matrix mScaleMatrix = new Matrix();

                            float scale = Math.max(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
                            // 对图片进行缩放
                            mScaleMatrix.postScale(scale,scale);
                            Log.i(TAG,"----scale->"+scale);
                            mScaleMatrix.postTranslate(cutPosition[0],cutPosition[1] );

                            // The bitmap's own pixel size is recorded as the document size, with
                            // model scale 1, so getResult's unit conversion starts from bitmap
                            // pixels.
                            mToCutModels.get(mCurrentItem).setScale(1.0f);
                            mToCutModels.get(mCurrentItem).setHeight(""+bitmap.getHeight());
                            mToCutModels.get(mCurrentItem).setWidth(""+bitmap.getWidth());
                            mCutImageModels.get(mCurrentItem).setmScale(scale);

                            mCutImageModels.get(mCurrentItem).setmMatrix(mScaleMatrix);
                        }else if(mToCutModels.get(mCurrentItem).getWidth()!=null&&!mToCutModels.get(mCurrentItem).getWidth().equals("auto")&&!"".equals(mToCutModels.get(mCurrentItem).getWidth())){
                            float w = 0;
                            try {
                                w = Float.parseFloat(mToCutModels.get(mCurrentItem).getWidth());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            Log.i(TAG,"w"+w);
                            Log.i(TAG,"bitmap.getWidth()"+bitmap.getWidth());
                            float scale = w/(float)bitmap.getWidth();
                            mToCutModels.get(mCurrentItem).setScale(scale);
                            mToCutModels.get(mCurrentItem).setHeight(""+scale*(float)bitmap.getHeight());

                            float[] location = mToCutModels.get(mCurrentItem).getLocation();
                            location[0] = location[0] /scale;
                            location[1] = location[1] /scale;
                            location[2] = location[2] /scale;
                            location[3] = location[3] /scale;

                            // The converted crop rectangle is clamped so it lies entirely inside
                            // the bitmap.
                            if(location[0] < 0){
                                location[0] = 0;
                            }
                            if(location[1] < 0){
                                location[1] = 0;
                            }
                            if(location[2] > (bitmap.getWidth() - location[0])){
                                location[2] = (float)bitmap.getWidth() - location[0];
                            }
                            if(location[3] > (bitmap.getHeight() - location[1])){
                                location[3] = (float)bitmap.getHeight() - location[1];
                            }

                            // Scale factors map the crop rectangle onto the frame. The larger one
                            // is used, so the rectangle fills the frame in both directions, and
                            // the translation puts the rectangle's corner at the frame's corner.
                            values[Matrix.MSCALE_X] = (float)cutPosition[2]/location[2];
                            values[Matrix.MSCALE_Y] = (float)cutPosition[3]/location[3];
                            values[Matrix.MTRANS_X] = cutPosition[0] - location[0]*values[Matrix.MSCALE_X];
                            values[Matrix.MTRANS_Y] = cutPosition[1] - location[1]*values[Matrix.MSCALE_X];

                            float scale1 = Math.max(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
                            Matrix mScaleMatrix = new Matrix();
                            mScaleMatrix.postScale(scale1,scale1);
                            mScaleMatrix.postTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
                            mCutImageModels.get(mCurrentItem).setmScale(scale1);
                            mCutImageModels.get(mCurrentItem).setmMatrix(mScaleMatrix);
                        }else{
                            // Width "auto" or empty (or only a height given): one factor, frame
                            // width over location width, is used on both axes, and the location
                            // offsets are subtracted without scaling.
                            values[Matrix.MSCALE_X] = (float)cutPosition[2]/mToCutModels.get(mCurrentItem).getLocation()[2];
                            values[Matrix.MSCALE_Y] = (float)cutPosition[2]/mToCutModels.get(mCurrentItem).getLocation()[2];
                            values[Matrix.MTRANS_X] = cutPosition[0] - mToCutModels.get(mCurrentItem).getLocation()[0];
                            values[Matrix.MTRANS_Y] = cutPosition[1] - mToCutModels.get(mCurrentItem).getLocation()[1];

                            Matrix mScaleMatrix = new Matrix();
                            mScaleMatrix.postScale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
                            mScaleMatrix.postTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);

                            mToCutModels.get(mCurrentItem).setScale(1.0f);
                            mToCutModels.get(mCurrentItem).setHeight(""+bitmap.getHeight());
                            mToCutModels.get(mCurrentItem).setWidth(""+bitmap.getWidth());
                            mCutImageModels.get(mCurrentItem).setmScale((float)cutPosition[2]/mToCutModels.get(mCurrentItem).getLocation()[2]);
                            mCutImageModels.get(mCurrentItem).setmMatrix(mScaleMatrix);
                        }
                   }
                    // minScale comes from getmMinScale, which in this activity only selectItem
                    // writes. A first load therefore uses whatever the model holds by default.
                    mCutImageView.minScale = mCutImageModels.get(mCurrentItem).getmMinScale();
                    mCutImageView.saveScale = mCutImageModels.get(mCurrentItem).getmScale();
                    mCutImageView.mSaveMatrix = mCutImageModels.get(mCurrentItem).getmMatrix();
                    //恢复上一次状态
                    mCutImageView.setImageBitmap(bitmap);
                    // Called after every successful load, including the reloads started by
                    // onSelectItem.
                    mScaleSelector.setOnChanging(false);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setScale(float scale, int[] cutPosition)
    {
        // Centres the frame in the view: left = w(1-s)/2, top = h/2 - ws/2/ratio. For example, a
        // 1080x1500 view, s = 5/6 and ratio 1.5 give left 90, top 450, and a 900x600 frame. The
        // int casts can make the frame's ratio differ slightly from mWdivideH.
        int bgWidth = mCutImageView.getWidth();
        int bgHeight = mCutImageView.getHeight();

        int left = (int)(bgWidth * (1-scale)/2);
        int top = (int)(bgHeight/2 - bgWidth*scale/2/mWdivideH);

        int width = bgWidth - left*2;
        int height = bgHeight - top*2;

        cutPosition[0] = left;
        cutPosition[1] = top;
        cutPosition[2] = width;
        cutPosition[3] = height;

        // The same rectangle goes to the crop view, the frame background size, the mask and
        // mCutPosition, so all four agree.
        mCutImageView.setCut(left,top,width,height);
        FrameLayout.LayoutParams hh = (FrameLayout.LayoutParams)mCutbg.getLayoutParams();
        hh.height = height;
        hh.width = width;
        mCutbg.setLayoutParams(hh);

        //设置蒙层
        setBg(bgWidth,bgHeight,left,top);
    }

    /**
     * 生成蒙层
     */
    private void setBg(int bgWidth, int bgHeight , int left , int top) {
        // Draws the dimmed areas around the frame as four bands on a full-view transparent bitmap:
        // top, left, right, bottom. The right and bottom bands mirror left and top because the
        // frame is centred.
        Bitmap bitmap = null;
        try {
            // A zero-sized view makes createBitmap throw; the method then returns and no mask is
            // drawn.
            bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);

        }catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        int color = Color.parseColor("#4D434343");
        paint.setColor(color);
        //上
        float x = 0;
        float y = 0;
        float right = bgWidth;
        float bottom = top;
        c.drawRect(x, y,right, bottom, paint);

        //左
        x = 0;
        y = top;
        right = left;
        bottom = bgHeight - top;
        c.drawRect(x, y,right, bottom, paint);
        //右
        x = bgWidth - left;
        y = top;
        right = bgWidth;
        bottom = bgHeight - top;
        c.drawRect(x, y,right, bottom, paint);

        //下
        x = 0;
        y = bgHeight - top;
        right = bgWidth;
        bottom = bgHeight;
        c.drawRect(x, y,right, bottom, paint);

        mStroke.setImageBitmap(bitmap);
    }
    @Deprecated
    public static void open(Activity activity,ArrayList<String> imgUrls, int w, int h, int request)
    {
        // Deprecated path: URLs and the ratio travel in the intent, and the caller waits for a
        // result containing saved file paths.
        Intent intent = new Intent(activity,CutImageActivity.class);
        intent.putStringArrayListExtra(IMAGE_URL_KEY, imgUrls);

        intent.putExtra(W_DIVIDE_H_KEY, (float)w/(float)h);

        activity.startActivityForResult(intent, request);
    }

    @Deprecated
    public static void open(Activity activity,String url, int w, int h, int request) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(url);
        open(activity, list, w, h, request);
    }

    /**
     * A single model with from 0, so it is treated as the edit entry in single-image mode.
     */
    public static void open(Activity activity, ToCutModel toCutmodel){
        ArrayList<ToCutModel> list = new ArrayList<ToCutModel>();
        list.add(toCutmodel);
        open(activity, list,0, true);
    }

    public static void open(Activity activity, ToCutModel toCutmodel, int from){
        ArrayList<ToCutModel> list = new ArrayList<ToCutModel>();
        list.add(toCutmodel);
        open(activity, list, from, true);
    }
    public static void open(Activity activity, ArrayList<ToCutModel> cutModelList, int from, boolean one){
        Intent intent = new Intent(activity, CutImageActivity.class);
        // Only from and the single-image flag go in the intent; the list itself goes through the
        // static transData. The type token keeps the element type for the matching parse in
        // onCreate.
        Type listType1 = new TypeToken<ArrayList<ToCutModel>>() {
        }.getType();
        transData = GSON.toJson(cutModelList, listType1);
        intent.putExtra("from", from);
        intent.putExtra(KEY_IS_ONE, one);
        activity.startActivity(intent);
    }

    public void loadThumbImage(ImageView v,String url,int width)
    {
        // Loads a square thumbnail of side width, over the network or from local storage depending
        // on the URL.
        if(StringUtil.isHttpUrl(url)) {
            mImageLoader.loadImageIntoView(url,width,width, v);
        }else {
            mImageLoader.loadLocalImage(url, width, width, v);
        }
    }

    public void loadDetailImage(ImageView v,String url)
    {
        Log.i("TAG", "---开始下载大图--->"+url);
        // A "http" prefix also matches https. Every other string is treated as a local path.
        if(url.startsWith("http")) {
            mImageLoader.loadImageIntoView(url, mDetailWidth, mDetailHeight, v);
        }else {
            mImageLoader.loadLocalImage(url, mDetailWidth, mDetailHeight, v);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void selectItem(int currentItem) {
        // Saves the outgoing item's view state before switching. The matrix is copied, so later
        // gestures on the view do not change the stored one.
        Log.i(TAG, "select item" + currentItem);
        Log.i(TAG, "last item " + mCurrentItem);
        //记录上一个的 matrix/scale/minScale
        mCutImageModels.get(mCurrentItem).setmMatrix(new Matrix(mCutImageView.matrix));
        mCutImageModels.get(mCurrentItem).setmScale(mCutImageView.saveScale);
        mCutImageModels.get(mCurrentItem).setmMinScale(mCutImageView.minScale);
        mCurrentItem = currentItem;
        // Reloads with the new index; the item's stored matrix is reused if there is one,
        // otherwise a new one is computed.
        initBitmap(mCutPosition);
    }

    private String saveToSDcard(CutImageModel m,Bitmap bitmap) {
        String fileStr = null;
        // Writes to a fixed folder under external storage as edit<index>.png, replacing any
        // earlier file of that name. It returns the path only when compress reports success, and
        // null on failure or exception. It runs on AsyncTask background threads.
        if (KeyboardUtil.isSdCardAvailable()) {
            String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Maka/editImage";
            File dirFile = new File(filePath);
            dirFile.mkdirs();
            File file = new File(dirFile, "edit" + m.getmIndex() + ".png");
            try {
                FileOutputStream out = new FileOutputStream(file);

                boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG,100, out);
                out.close();
                if (saved) {
                    fileStr = file.getPath();
                }

            }catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            Intent result = new Intent();
            result.putExtra(CutImageActivity.SDCARD_ERROR, getString(R.string.maka_sd_card_error));
            finish();
        }
        return fileStr;

    }

    private void save(CutImageModel m,Bitmap b) {
        // Starts the save and returns at once. The path is set on the model later, and no other
        // step follows it.
        new SaveImageTask(m).execute(b);

    }

    private class SaveImageTask extends AsyncTask<Bitmap,Void,String>{

        private CutImageModel mModel;

        public SaveImageTask(CutImageModel model)
        {
            this.mModel = model;
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps)
        {
            Bitmap result = bitmaps[0];
            return saveToSDcard(mModel,result);
        }

        @Override
        protected void onPostExecute(String path)
        {
            super.onPostExecute(path);
            mModel.setmResultPath(path);
        }

    }

    private class SaveCurrentImageTask extends AsyncTask<Bitmap, Void, String> {

        private CutImageModel mModel;

        public SaveCurrentImageTask(CutImageModel model) {
            this.mModel = model;
        }

        @Override
        protected synchronized String doInBackground(Bitmap... bitmaps)
        {
            Bitmap result = bitmaps[0];
            return saveToSDcard(mModel,result);
        }

        @Override
        protected void onPostExecute(String path)
        {
            super.onPostExecute(path);
            // With one image its path is returned at once. With several, the models that still
            // have no path are gathered into mDeaultModels, and the view's next-model callback
            // then steps through them.
            mModel.setmResultPath(path);
            Intent intent = new Intent();
            if (mCutImageModels.size() == 1) {
                //只有一张图片剪裁的时候直接返回
                intent.putExtra(CUT_RESULT_KEY, mCutImageModels.get(0).getmResultPath());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }else
            {
                mDeaultModels = new ArrayList<CutImageModel>();

                //剩余没有剪切的图片需要单独处理
                List<String> resultList = new ArrayList<String>();

                for (int i = 0; i < mCutImageModels.size(); i++) {

                    CutImageModel model = mCutImageModels.get(i);
                    String result = model.getmResultPath();
                    if (result == null) {
                        mDeaultModels.add(model);
                    }else {
                        resultList.add(result);
                    }
                }
                Log.i(TAG, "-- mDeaultModels.size()"+mDeaultModels.size());
                if (mDeaultModels.size() == 0) {
                    //数据处理完毕
                    intent.putStringArrayListExtra(CUT_RESULT_KEY, (ArrayList<String>)resultList);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }else {
                    mCutImageView.setNextModel(CutImageActivity.this);
                    // The view's zoom is reset to 1 before the remaining images are loaded one by
                    // one.
                    mCutImageView.saveScale = 1;
                    startLoadDefaultTask();
                }
            }
        }
    }


    /**
     * 通过该方法获取Model
     *
     * @param intent
     * @return
     */
    public static ToCutModel getData(Intent intent) {
        // Reads the single-model form sent when mIsOne is true and only one model exists; returns
        // null otherwise.
        return intent.getParcelableExtra(CUT_RESULT_KEY) != null ? (ToCutModel) (intent.getParcelableExtra(CUT_RESULT_KEY)) : null;
    }

    public static List<ToCutModel> getListData(Intent intent) {
        // Reads the list form; returns null when the extra is missing.
        return (intent.getParcelableArrayListExtra(CUT_RESULT_KEY) != null && (intent.getParcelableArrayListExtra(CUT_RESULT_KEY) instanceof ArrayList<?>)) ? intent.<ToCutModel>getParcelableArrayListExtra(CUT_RESULT_KEY) : null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void getResult() {
        // The current item's matrix is always taken from the view, so the user's adjustments are
        // kept.
        if (mCurrentItem >= 0 && mCutImageModels != null && mCurrentItem <= mCutImageModels.size() && mCutImageModels.size() > 0) {
            //记录上一个保存的 matrix/scale
            mCutImageModels.get(mCurrentItem).setmScale(mCutImageView.saveScale);
            // Only the current item is read from the view; the other items use the matrices stored
            // by selectItem.
            mCutImageModels.get(mCurrentItem).setmMatrix(new Matrix(mCutImageView.matrix));
            for(int i=  0; i<mToCutModels.size(); i++) {
                // Items with a non-numeric ("auto") width or height, or with no matrix yet, keep
                // their input values unchanged.
                if(mToCutModels.get(i).getWidth()!=null&&!mToCutModels.get(i).getWidth().equals("auto")
                        &&mToCutModels.get(i).getHeight()!=null&&!mToCutModels.get(i).getHeight().equals("auto")
                        &&mCutImageModels.get(i).getmMatrix()!=null
                        ) {
                    float width = Float.parseFloat(mToCutModels.get(i).getWidth());
                    float height = Float.parseFloat(mToCutModels.get(i).getHeight());

                    // ws is the frame-to-crop scale at load time. sacle2 is the user's extra zoom
                    // relative to that. For example, frame 900 and location width 300 give ws 3; a
                    // view scale of 4.5 gives sacle2 1.5, so width 1200 becomes 1800.
                    float ws = (float)mCutPosition[2]/mToCutModels.get(i).getLocation()[2];

                    float sacle2 = mCutImageModels.get(i).getmScale()/ws;
                    mToCutModels.get(i).setWidth(""+width*sacle2);
                    mToCutModels.get(i).setHeight(""+height*sacle2);
                    // In single-image mode a missing ratio is filled with the default chosen in
                    // initView.
                    if (mIsOne && mToCutModels.get(i).getW_divide_h() == null) {
                        mToCutModels.get(i).setW_divide_h(mDefaultScaleValue);
                    }
                    //计算 坐标点
                    float[] defaultV = new float[9];

                        if(mCutImageModels.get(i).getmMatrix() != null) {
                            mCutImageModels.get(i).getmMatrix().getValues(defaultV);
                            // The frame's left edge minus the matrix translation, divided by the
                            // scale, gives its offset in bitmap pixels. Multiplying by model scale
                            // and sacle2 turns it into document units. For example, (90 - (-210))
                            // / 1.5 = 200 px.
                            float x = ((float)mCutPosition[0] - defaultV[2])/ mCutImageModels.get(i).getmScale();
                            float location0 = x *  mToCutModels.get(i).getScale()*sacle2;
                            mToCutModels.get(i).getLocation()[0] = location0;

                            float y = ((float)mCutPosition[1] - defaultV[5])/ mCutImageModels.get(i).getmScale();
                            float location1 = y*mToCutModels.get(i).getScale() * sacle2;
                            mToCutModels.get(i).getLocation()[1] = location1;

                            // The crop width and height are only multiplied by model scale,
                            // undoing the division made in initBitmap.
                            float wss = mToCutModels.get(i).getLocation()[2];
                            mToCutModels.get(i).getLocation()[2] = wss*mToCutModels.get(i).getScale();

                            float hss = mToCutModels.get(i).getLocation()[3];
                            mToCutModels.get(i).getLocation()[3] = hss*mToCutModels.get(i).getScale();

                        }
                }
            }
        }


    }

    @Override
    public void onSelectItem(String scaleName, int w, int h) {
        // A null name means the default ratio, which initView cached under mDefaultScaleValue.
        if(scaleName==null){
            scaleName = mDefaultScaleValue;
        }
        // Always reduces the list to one model, so ratio switching works only in single-image
        // mode.
        ToCutModel mToCutmodel = mToCutModels.get(0);
        mToCutModels.clear();
        Log.i(TAG,"scaleValue="+scaleName);
        Log.i(TAG,"scale list="+mScaleToCutList);
        ToCutModel toCutModel = mScaleToCutList.get(scaleName);
        Log.i(TAG,"toCutModel="+toCutModel);

        if(toCutModel != null){
            Log.i(TAG,"toCutModellocation[2]="+toCutModel.getLocation()[2]);
            Log.i(TAG,"toCutModellocation[3]="+toCutModel.getLocation()[3]);
            //已经裁剪过的，需要恢复原状
            toCutModel.setWidth(null);
            toCutModel.setHeight(null);
            mToCutModels.add(toCutModel);
        } else {
            // A new ratio gets a model whose location holds the selector's w and h; operateCutData
            // then reads the frame ratio from these. For example, 3 and 4 give 0.75.
            ToCutModel scaleToCutModel = new ToCutModel(mToCutmodel.getUrl(), null, null, null);
            scaleToCutModel.setScaleChange(true);
            float[] location = new float[4];
            location[2] = w;
            location[3] = h;
            scaleToCutModel.setLocation(location);
            mScaleToCutList.put(scaleName, scaleToCutModel);
            mToCutModels.add(scaleToCutModel);
        }
        // Order matters: operateCutData recomputes mWdivideH and clears the stored matrices before
        // initCutImageData resizes the frame and reloads.
        operateCutData();
        initCutImageData();
    }

}
