/*
 * Shows a grid of pictures in one of several modes: a category list, a single category or
 * background list, photos on the device, the user's cloud images, or search results. init builds
 * the views and a shared request map `param` with `page_number`, `per_page`, `type` and `cateId`,
 * then either calls `PicturePresenter` or starts reading local storage. Fetched pages are staged
 * in `mTempleList`, and `mHandler` messages 100 (first page), 101 (refresh) and 102 (next page)
 * move them into `mPictures` and the adapter. Local photos are read on a worker thread through
 * MediaStore, grouped by folder in `mLocalFolderList`, and shown through
 * `MESSAGE_READ_SDCARD_OVER`. Paging raises `page_number` in `onLoadMore` and resets it to 0 in
 * `onRefresh`, so `init` must run before either.
 */
package com.garlanex.app.ui.createproject;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.adapter.SelectPictureAdapter;
import com.garlanex.app.presenter.PictureGridContract;
import com.garlanex.app.presenter.PicturePresenter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.postereditor.ui.activity.ImageLibraryListActivity;
import com.garlanex.app.postereditor.ui.activity.PhotoSelectActivity;
import com.garlanex.app.ui.homepage.MakaGridFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.toast.FolderPickerPopup;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.view.MakaGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片列表fragment 根据传入的不同的id加载不同的图片
 *
 */
public class PicturesFragment extends MakaGridFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        MakaBaseAdapter.OnLoadMoreListener, PictureGridContract {

    /**
     * Request code that ties the storage permission request in `getLocalImages` to its answer in
     * `onRequestPermissionsResult`.
     */
    private static final String TAG = "PicturesFragment";
    private static final int REQUEST_STORAGE_PERMISSION = 1;

    /**
     * Special values held in `mCataId` (and in `param`'s `cateId`) in place of a real category id;
     * they select search, cloud or local mode in `init`, `setData`, `onLoadMore`, `onRefresh` and
     * the handler.
     */
    public static final String KEY_SEARCH = "search";
    public static final String KEY_CLOUD = "cloud";
    public static final String KEY_LOCAL = "local";

    /**
     * Values for `mType`: `TYPE_CLASSIFY` loads categories, `TYPE_BACKGROUND` forces category
     * "61", and `TYPE_LIST` loads the category in `mCataId`.
     */
    public static final int TYPE_CLASSIFY = 0;
    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_LIST = 2;
    public static final String TYPE_POSTER = "poster";
    public static final String TYPE_MAKA = "maka";

    /**
     * Key in `mLocalFolderList` for the list of every local image, and the label shown in the
     * local folder bar when no single folder is chosen.
     */
    private static final String ALL_NAME = "所有图片";
    private  int mType;//类型 0：分类  1：背景 2：列表
    private String mCataId = "";//单个分类id
    private String mCategoryType;
    private String mCurrentKey = "";//搜索关键字
    /**
     * The list the grid shows; `setLocalList` replaces it with a new list object, which is why
     * `setDataAdapter` compares by identity.
     */
    private List<PictureModel> mPictures = new ArrayList<PictureModel>();//图片List
    /**
     * Staging list for a fetched page: messages 100 and 101 copy it into `mPictures` and message
     * 102 appends it to the adapter, and each then clears it.
     */
    private List<PictureModel> mTempleList = new ArrayList<PictureModel>();//临时图片存放容器
    private FrameLayout mSearchBox;
    private EditText mSearchEdit;
    private ImageButton mSearchButton;
    private LinearLayout mEmpty;
    private ImageView mEmptyPic;
    private TextView mEmptyText;
    private TextView mCloudTips;

    private SelectPictureAdapter mPictureAdapter;

    private NetworkImageLoader mImageLoader;

    private MakaCommonActivity mActivity;

    private PicturePresenter mPicturePresenter;

    private LinearLayout mLocalView;

    /**
     * Sent after local paths have been turned into `mPictures`, both by the worker thread and by
     * `setLocalList`.
     */
    public static final int MESSAGE_READ_SDCARD_OVER = 4;
    /**
     * Request parameters shared by every presenter call and changed in place for paging; created
     * in `init`, so `onLoadMore`, `onRefresh` and `setData` need `init` to have run first.
     */
    private HashMap<String, String> param;
    private int mClassifySize;
    /**
     * Folder picker created on the first click of the local bar and reused after that.
     */
    private FolderPickerPopup mLocalFolderDialog;
    /**
     * Folder path to image paths, newest first, plus an `ALL_NAME` entry with all images; null
     * until the first read, after which `getLocalImages` reuses it instead of querying again.
     */
    private Map<String, List<String>> mLocalFolderList;

    public String getmCurrentKey() {
        return mCurrentKey;
    }

    public void setmCurrentKey(String mCurrentKey) {
        this.mCurrentKey = mCurrentKey;
    }

    public String getmCataId() {
        return mCataId;
    }

    public void setmCataId(String mCataId) {
        this.mCataId = mCataId;
    }

    /**
     * Returns the live list, not a copy; after `setLocalList` a reference taken earlier no longer
     * matches what the grid shows.
     */
    public List<PictureModel> getPictures() {
        return mPictures;
    }


    @Override
    public NetworkImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(NetworkImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    public int getType() {
        return mType;
    }

    public int getClassifySize(){return  mClassifySize;}

    public void setClassifySize(int classifySize){mClassifySize=classifySize;}

    public SelectPictureAdapter getmPictureAdapter() {
        return mPictureAdapter;
    }

    public void setPictureAdapter(SelectPictureAdapter adapter) {
        this.mPictureAdapter = adapter;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setCategoryType(String type) {
        this.mCategoryType = type;
    }

    public String getCategoryType() {
        return mCategoryType;
    }

    /**
     * Staging list read and cleared by `mHandler`; `showSearch` and `showLoadMoreSearch` replace
     * the list object itself.
     */
    public List<PictureModel> getmTempleList() {
        return mTempleList;
    }

    public void setTempleList(List<PictureModel> templeList) {
        this.mTempleList = templeList;
    }

    public PicturesFragment() {
    }

    /**
     * Only `mType` and `mCataId` survive recreation; the image loader and category type set by
     * `newInstance` are not put in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCataId != null) {
            outState.putInt("type",mType);
            outState.putString("cateId",mCataId);
        }
    }

    /**
     * Restores the saved mode; a missing `type` falls back to `TYPE_CLASSIFY`.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type",TYPE_CLASSIFY);
            mCataId = savedInstanceState.getString("cateId");
        }
    }

    /**
     * `mActivity` is set only for the three host activities checked here; for any other host it
     * stays null and `mHandler` ignores every message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof SelectPictureActivity){
            this.mActivity = (SelectPictureActivity) activity;
        }else if(activity instanceof PhotoSelectActivity){
            this.mActivity = (PhotoSelectActivity) activity;
        }else if(activity instanceof ImageLibraryListActivity){
            this.mActivity = (ImageLibraryListActivity) activity;
        }
    }

    /**
     * 分类列表用这个
     */
    public static PicturesFragment newInstance(NetworkImageLoader imageLoader, int mType, String categoryType) {
        // Category-list factory: `mCataId` stays "", which `onItemClick` reports as a plain
        // picture click.
        PicturesFragment mFragment = new PicturesFragment();
        mFragment.setImageLoader(imageLoader);
        mFragment.setType(mType);
        mFragment.setCategoryType(categoryType);

        return mFragment;
    }

    /**
     * 传id初始化
     */
    public static PicturesFragment newInstance(NetworkImageLoader imageLoader, String mCataId,String currentKey, String categoryType) {
        // Always builds a `TYPE_LIST` fragment; a null `currentKey` leaves the search key at "".
        PicturesFragment mFragment = new PicturesFragment();
        mFragment.setImageLoader(imageLoader);
        mFragment.setType(TYPE_LIST);
        mFragment.setCategoryType(categoryType);
        mFragment.setmCataId(mCataId);
        if(currentKey != null) {
            mFragment.setmCurrentKey(currentKey);
        }
        return mFragment;
    }

    @Override
    protected void init() {
        super.init();
        Log.i(TAG, "--->init");
        mEmpty = (LinearLayout) mView.findViewById(R.id.empty);
        mEmptyPic = (ImageView) mView.findViewById(R.id.empty_pic);
        mEmptyText = (TextView) mView.findViewById(R.id.empty_text);
        mCloudTips = (TextView)mView.findViewById(R.id.cloud_empty);
        mLocalView = (LinearLayout) mView.findViewById(R.id.local);
        mSearchBox = (FrameLayout) mView.findViewById(R.id.search_box);
        mSearchEdit = (EditText) mView.findViewById(R.id.search_edit);
        mSearchButton = (ImageButton) mView.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);
        // The keyboard's search action runs the same `search()` as the button; returning false
        // lets the default editor handling continue.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        search();
                        break;
                }
                return false;
            }
        });
        ((TextView)mLocalView.getChildAt(0)).setText(ALL_NAME);
        mLocalView.setOnClickListener(this);
        // The presenter is given this fragment and reports back by filling the staging list and
        // posting to `mHandler`, which is passed with each call.
        mPicturePresenter = new PicturePresenter((MakaCommonActivity) getActivity(), this);
        //下拉刷新监听
        mRefreshContainer.setOnRefreshListener(this);
        //item 点击监听
        mMakaGridView.setOnItemClickListener(this);
        mPictureAdapter = new SelectPictureAdapter(getActivity(), mImageLoader);
        // First request is page 0 with 18 items; `onLoadMore` raises the page by one per call, and
        // message 102 checks each page size modulo 3.
        param = new HashMap<>();
        param.put("page_number", "0");
        param.put("per_page", "18");
        param.put("type", mCategoryType);

        //如果type 是list 则需要传id  classify不需要
        if (mType == TYPE_LIST) {

            param.put("cateId", mCataId);
        }
        // Background mode always uses category "61", which `onItemClick` also checks to pick its
        // statistics key.
        if (mType == TYPE_BACKGROUND) {

            mCataId = "61";
            param.put("cateId", "61");
        }

        // Pull-to-refresh stays off until a first result arrives; messages 100 and 102 turn it
        // back on except in search mode.
        mRefreshContainer.setEnabled(false);
        //如果是分类列表加载分类数据
        if (mType == TYPE_CLASSIFY) {
            // PhotoSelectActivity 中隐藏搜索框
            if(getActivity() instanceof PhotoSelectActivity) {
                mSearchBox.setVisibility(View.GONE);
            } else {
                mSearchBox.setVisibility(View.VISIBLE);
            }
            mPicturePresenter.loadCategories(param, mHandler, this);
        } else {
            // A switch on a String needs a non-null `mCataId`, including the value restored in
            // `onCreate`.
            switch (mCataId) {
                case KEY_LOCAL:
                    mEmptyText.setVisibility(View.GONE);
                    mActivity.addUmengClickStatistics("Project_PhonePictures_ClickKey");
                    getLocalImages();
                    break;
                case KEY_CLOUD:
                    // The cloud tip is shown first so a logged-out user sees it with nothing
                    // loaded; only a logged-in user triggers the request.
                    initCloudView();
                    if (UserSession.isLoggedIn()) {
                        mActivity.addUmengClickStatistics("Project_CloudPictures_ClickKey");
                        mPicturePresenter.loadUserImages(param, mHandler,this);
                    }
                    break;
                case KEY_SEARCH:
                    initSearchView();
                    break;
                default:
                    //列表数据加载
                    mSearchBox.setVisibility(View.GONE);
                    mEmptyText.setVisibility(View.GONE);
                    mActivity.addUmengClickStatistics("Project_MapPictures_ClickKey");
                    if(mPictureAdapter != null) {
                        mPictureAdapter.notifyDataSetChanged();
                    }
                    mPicturePresenter.loadCategoryPictures(param, mHandler, this);
                    break;
            }
        }
    }

    /**
     * Shows the empty container with the cloud tip text; message 100 keeps `mEmptyText` visible
     * for cloud mode when nothing loads.
     */
    private void initCloudView() {
        mSearchBox.setVisibility(View.GONE);

        mEmptyText.setVisibility(View.VISIBLE);
        mCloudTips.setVisibility(View.VISIBLE);

        mCloudTips.setText(R.string.maka_cloud_pictures_tips);
        mEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Refresh stays off in search mode, and the search box shows `mCurrentKey`, so `mCurrentKey`
     * must be set before this is called.
     */
    private void initSearchView() {
        mRefreshContainer.setEnabled(false);
        setSearchKey(mCurrentKey);
        mSearchBox.setVisibility(View.VISIBLE);

        mCloudTips.setVisibility(View.GONE);
        mCloudTips.setText("\"" + mCurrentKey+"\":"+"的搜索结果");
    }

    /**
     * Places the cursor after the last character; `str` must be non-null.
     */
    public void setSearchKey(String str){
        mSearchEdit.setText(str);
        mSearchEdit.setSelection(str.length());
    }
    @Override
    public MakaGridView getMakaGridView() {
        return mMakaGridView;
    }

    @Override
    public void setEmptyView() {
        mEmpty.setVisibility(View.GONE);
    }

    /**
     * Example: with `page_number` "2" this sends "3". Classify mode uses `loadPictures`, cloud
     * mode loads only when logged in, and search mode calls no presenter method here.
     */
    @Override
    public void onLoadMore() {
        //加载更多不让下拉
        mRefreshContainer.setEnabled(false);
        mLoadMoreView.setVisibility(View.VISIBLE);
        int mPageNum =Integer.parseInt( param.get("page_number"));
        param.put("page_number", (mPageNum + 1) + "");
        if (mType == TYPE_CLASSIFY) {
            mPicturePresenter.loadPictures(param, mHandler, this);
        } else {
            // `param` holds a `cateId` whenever `mType` is not `TYPE_CLASSIFY`, because `init`
            // sets it for both list and background modes.
            if (param.get("cateId").equals(KEY_CLOUD)) {
                if(UserSession.isLoggedIn()){
                    mPicturePresenter.loadMoreUserImagesNoCache(param, mHandler, this);
                }
            } else {
                if (!param.get("cateId").equals(KEY_SEARCH)) {
                    mPicturePresenter.loadMorePictures(param, mHandler, this);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Resets to page 0 and turns load-more off while the refresh runs; the reply comes as message
     * 101, which rebuilds the adapter and stops the spinner.
     */
    @Override
    public void onRefresh() {
        //更新
        mPictureAdapter.disableLoadMore();
        param.put("page_number", "0");
        if (mType == TYPE_CLASSIFY) {
            mPicturePresenter.loadMoreCategories(param, mHandler, this);
        } else {
            if (param.get("cateId").equals(KEY_CLOUD)) {
                if(UserSession.isLoggedIn()){
                    mPicturePresenter.loadMoreUserImages(param, mHandler, this);
                }
            } else {
                mPicturePresenter.loadMoreCategoryPictures(param, mHandler, this);
            }
        }
    }

    /**
     * First records a statistics click chosen by mode, then passes the chosen picture to whichever
     * host activity is attached.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("TAG", "----on item click");

        // A null or empty category id is counted as a classify list.
        if (mCataId == null || mCataId.equals("")) {
            mActivity.addUmengClickStatistics("Project_OnlyPictures_ClickKey");
        } else if (mCataId.equals(KEY_LOCAL)) {
            mActivity.addUmengClickStatistics("Project_PhonePictures_ClickKey");
        } else if (mCataId.equals(KEY_CLOUD)) {
            Map<String,String> params = new HashMap<>();
            params.put("来源", "H5");
            params.put("位置", "我的图片");
            StatUtil.recordClickWithParams("NEW_EDITOR_IMAGES_PANNEL_ACTIVE", params);
            mActivity.addUmengClickStatistics("Project_CloudPictures_ClickKey");
        } else if (mCataId.equals("61")) {
            mActivity.addUmengClickStatistics("ProjectBackground_OnlyPicture_ClickKey");
        } else {
            mActivity.addUmengClickStatistics("Project_MapPictures_ClickKey");
        }
        // A position past the end of `mPictures` shows an error toast and closes the host's
        // progress dialog instead of selecting anything.
        if (position < mPictures.size()) {
            if(mActivity instanceof ImageLibraryListActivity){
                ((ImageLibraryListActivity) mActivity).onPictureChosen(mPictures.get(position));
            }else if(mActivity instanceof SelectPictureActivity) {
                ((SelectPictureActivity) mActivity).selectItem(mPictures.get(position));
            } else if (mActivity instanceof PhotoSelectActivity) {
                // From `PhotoSelectActivity` a click opens the library list for that item's id and
                // name instead of returning the picture.
                ImageLibraryListActivity.start(getActivity(), mPictures.get(position).getmId(), mPictures.get(position).getmName());
            }
        } else {
            ToastUtil.makeToast(R.string.maka_exception_data_please_try);
            mActivity.closeProgressDialog();
        }

    }

    /**
     * Switches the fragment to another category id; calling it with the current id only scrolls to
     * the top and hides the local bar and search box.
     */
    public void setData(String id, String key) {
        Log.i("TAG", "-----id=" + id);
        mMakaGridView.smoothScrollToPosition(0);
        mLocalView.setVisibility(View.GONE);
        mSearchBox.setVisibility(View.GONE);
        // `mCataId` and `param` are updated before the key check, so an early return below leaves
        // the new id in place with no load started.
        if (!id.equals(mCataId)) {
            mCataId = id;
            mRefreshContainer.setEnabled(false);
            param.put("cateId", mCataId);
            param.put("page_number", "0");
            if (mPictures != null) {
                // A null key always clears the grid; a key equal to the text already in the search
                // box returns at once, so the current results stay.
                if(key == null) {
                    mPictures.clear();
                } else {
                    if(key.equals(mSearchEdit.getText().toString().trim())){
                        return;
                    }else{
                        mPictures.clear();
                    }
                }
            }

            switch (id) {
                case KEY_LOCAL:
                    mLocalView.setVisibility(View.VISIBLE);
                    mActivity.addUmengClickStatistics("Project_PhonePictures_ClickKey");
                    mCloudTips.setVisibility(View.GONE);
                    getLocalImages();
                    break;
                case KEY_CLOUD:
                    initCloudView();
                    if (!UserSession.isLoggedIn()) {
                        mEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mPicturePresenter.loadUserImages(param, mHandler, this);
                    }
                    break;
                // Nothing is loaded for search here; results arrive later through `showSearch`.
                case KEY_SEARCH:
                    //搜索
                    break;
                default:
                    mActivity.addUmengClickStatistics("Project_MapPictures_ClickKey");
                    mCloudTips.setVisibility(View.GONE);
                    if(mPictureAdapter != null) {
                        mPictureAdapter.notifyDataSetChanged();
                    }
                    mPicturePresenter.loadCategoryPictures(param, mHandler, this);
                    break;
            }
        }
    }

    /**
     * If the adapter already holds this exact `mPictures` object, a redraw is enough; otherwise
     * the items are added and the adapter is set on the grid again.
     */
    public void setDataAdapter() {
        if (mPictureAdapter.getItems() == mPictures) {
            mPictureAdapter.notifyDataSetChanged();
        } else {
            mPictureAdapter.addItems(mPictures);
            mMakaGridView.setAdapter(mPictureAdapter);
        }
    }

    /**
     * Receives load results on the thread that created the fragment; every message first hides the
     * empty view, and all of them are ignored when no host activity is attached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mActivity != null) {
                mEmpty.setVisibility(View.GONE);
                switch (msg.what) {
                    // First page: the staged list replaces `mPictures`. An adapter that already
                    // has items is only told to redraw; else a non-empty `mPictures` is attached;
                    // else the empty view is shown.
                    case 100: {
                        mActivity.closeProgressDialog();
                        if (mTempleList.size() > 0) {
                            if (mPictures.size() > 0){
                                mPictures.clear();
                            }
                            mPictures.addAll(mTempleList);
                            mTempleList.clear();

                        }
                        // Checked before `mPictures`, so an adapter that already has items never
                        // gets `addItems` here.
                        if(mPictureAdapter.getItems() != null && mPictureAdapter.getItems().size() > 0 ){
                            mPictureAdapter.notifyDataSetChanged();
                        }else if (mPictures != null && mPictures.size() > 0) {
                            mPictureAdapter.addItems(mPictures);
                            mMakaGridView.setAdapter(mPictureAdapter);
                        } else {
                            mEmpty.setVisibility(View.VISIBLE);
                            // `mEmptyText` is hidden in every mode but cloud, where it stays
                            // visible with the cloud tip.
                            if (!KEY_CLOUD.equals(mCataId))
                                mEmptyText.setVisibility(View.GONE);
                        }
                        mPictureAdapter.enableLoadMore();
                        mPictureAdapter.setOnLoadMoreListener(PicturesFragment.this);
                        if (!mCataId.equals(KEY_SEARCH))  {
                            mRefreshContainer.setEnabled(true);
                        }
                        break;
                    }
                    // Refresh result: a new adapter is built each time, so items from earlier
                    // pages are dropped; with an empty stage `mPictures` is shown unchanged.
                    case 101:
                        if (mTempleList.size() > 0) {
                            if (mEmpty.getVisibility() == View.VISIBLE)
                                mEmpty.setVisibility(View.GONE);
                            if (mPictures.size() > 0)
                                mPictures.clear();
                            mPictures.addAll(mTempleList);
                            mTempleList.clear();
                        }
                        if (mPictures.size() > 0) {
                            // A fresh adapter with load-more on lets paging start again from the
                            // refreshed first page.
                            mPictureAdapter = new SelectPictureAdapter(getActivity(), mImageLoader);
                            mPictureAdapter.setOnLoadMoreListener(PicturesFragment.this);
                            mPictureAdapter.enableLoadMore();
                            mPictureAdapter.addItems(mPictures);
                            mMakaGridView.setAdapter(mPictureAdapter);
                        }
                        mRefreshContainer.setRefreshing(false);
                        break;
                    // Next page: staged items are appended. Example: 17 items gives 17 % 3 = 2, so
                    // the end-of-list toast shows; 18 items gives 0, so no toast.
                    case 102:
                        mLoadMoreView.setVisibility(View.GONE);
                        if (mTempleList.size() > 0) {
                            mPictureAdapter.addItems(mTempleList);
                            if (mTempleList.size() % 3 != 0)
                            {
                                if (mCataId != null)
                                    ToastUtil.showToast(R.string.maka_to_bottom);
                            }
                            mTempleList.clear();
                        } else {
                            // An empty page always means the end, but the toast is shown only when
                            // `mCataId` is a non-empty id.
                            if (mCataId != null && !mCataId.equals(""))  ToastUtil.showToast(R.string.maka_to_bottom);
                        }
                        if (!mCataId.equals(KEY_SEARCH)) {
                            mRefreshContainer.setEnabled(true);
                        }
                        break;
                    // Local photos get a new adapter with load-more and refresh turned off, since
                    // the whole list is already in memory.
                    case MESSAGE_READ_SDCARD_OVER:
                        mActivity.closeProgressDialog();
                        mLocalView.setVisibility(View.VISIBLE);
                        mPictureAdapter = new SelectPictureAdapter(getActivity(), mImageLoader);
                        mPictureAdapter.disableLoadMore();
                        mRefreshContainer.setEnabled(false);
                        mPictureAdapter.addItems(mPictures);
                        mMakaGridView.setAdapter(mPictureAdapter);
                        break;
                }
            }
        }
    };

    /**
     * Does nothing unless external storage is mounted. A folder list from an earlier read is
     * reused; otherwise storage permission must be granted before the worker thread reads
     * anything.
     */
    private void getLocalImages() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            //读取图片
            if(mLocalFolderList != null){
                setLocalList(mLocalFolderList.get(ALL_NAME));
            }else if(ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // When the system asks for a rationale, a dialog explains it first and the
                // permission is requested only after the user taps OK; Cancel requests nothing.
                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    new AlertDialog.Builder(getContext())
                            .setMessage("你需要启动权限才能读取相册")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_STORAGE_PERMISSION);
                                }
                            })
                            .setNegativeButton("Cancel",null)
                            .create().show();
                }else{
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_STORAGE_PERMISSION);
                }
            }else{
                loadImagesOnThread();
            }
            }
    }

    /**
     * Reads MediaStore off the main thread; any exception, such as from a path with no "/", ends
     * in a failure toast through `handler`.
     */
    private void loadImagesOnThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readImagesInternal();
                }catch(Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    /**
     * Granted: the read starts at once. Denied: a dialog offers to open this app's system settings
     * page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case REQUEST_STORAGE_PERMISSION:
                if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    loadImagesOnThread();
                }else {
                    new AlertDialog.Builder(getContext())
                            .setMessage("你需要启动权限才能读取相册\n" +
                                    "请前往 设置->应用->Lumio->权限 打开存储空间权限")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent mIntent=new Intent();
                                    //系统定义的Intent常量
                                    mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    mIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                                    // A failure to start the settings screen is ignored, and the
                                    // dialog closes either way.
                                    try {
                                        startActivity(mIntent);
                                    } catch (Exception e) {
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;
        }

    }

    /**
     * Bound to the main looper so the worker thread can show the failure toast; any message sent
     * to it shows that toast.
     */
    private android.os.Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtil.makeToast("获取手机照片失败");
        }
    };

    /**
     * Runs on the worker thread. It queries JPEG and PNG images sorted by date modified ascending,
     * and inserts each path at index 0 so every list ends newest first.
     */
    private void readImagesInternal() {
        if(mLocalFolderList == null){
            mLocalFolderList = new LinkedHashMap<>();
        }
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if(getActivity() != null) {
            // The sort column is named with no direction, so rows come oldest first; for example
            // files a (older) and b (newer) give `holder` [b, a].
            Cursor mCursor = getActivity().getContentResolver().query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);

            if (mCursor == null) {
                handler.sendEmptyMessage(-1);
            } else  {
                for (int i = 0; i < mCursor.getColumnCount(); i++) {

                }

                String mDir = null;
                if (mPictures == null) {
                    mPictures = new ArrayList<PictureModel>();
                }
                // `ALL_NAME` is put before any folder, so the `LinkedHashMap` keeps it as the
                // first key and keeps folders in first-seen order; a repeat read replaces the old
                // all-images list.
                List<String> holder = new ArrayList<String>();
                mLocalFolderList.put(ALL_NAME,holder);
                while (mCursor.moveToNext()) {
                    //获取图片的路径
                    String mDataString = MediaStore.Images.Media.DATA;
                    if (mDataString.length() == 0) {
                        break;
                    }
                    int columnIndex = mCursor.getColumnIndex(mDataString);
                    String path = columnIndex >= 0 ? mCursor.getString(columnIndex) : null;
                    // 获取该图片的父路径名
                    if(path != null && path.length() != 0){
                        holder.add(0,path);
                        // Folder key is the path up to the last "/": for example
                        // "/sdcard/DCIM/x.jpg" gives "/sdcard/DCIM".
                        mDir = path.substring(0, path.lastIndexOf("/"));
                        if(mLocalFolderList.get(mDir) == null){
                            List<String> _list = new ArrayList<String>();
                            _list.add(0,path);
                            mLocalFolderList.put(mDir,_list);
                        }else{
                            mLocalFolderList.get(mDir).add(0,path);
                        }

                        PictureModel model = new PictureModel();
                        model.setmThumb(path);
                        mPictures.add(0, model);
                    }
                }
                // The cursor is closed before the done message goes to `mHandler`, which then
                // builds the grid from `mPictures`.
                mCursor.close();
                mHandler.sendEmptyMessage(MESSAGE_READ_SDCARD_OVER);
            }
        }

    }

    /**
     * Holds one folder's path, display name, count and image paths; `setDir` fills `name` as a
     * side effect.
     */
    public class ImageFloder {

        private String dir;
        private String firstImagePath;
        private String name;
        private int count;
        private List<String> itemPath = new ArrayList<String>();

        public String getDir() {
            return dir;
        }

        /**
         * `name` keeps the last slash: "/a/b" gives "/b". A directory with no "/" gives the whole
         * string, since `lastIndexOf` returns -1 and `substring(-1)` is not reached only if... the
         * index is 0 or more.
         */
        public void setDir(String dir) {
            this.dir = dir;
            int lastIndexOf = this.dir.lastIndexOf("/");
            this.name = this.dir.substring(lastIndexOf);
        }

        public String getFirstImagePath() {
            return firstImagePath;
        }

        public void setFirstImagePath(String firstImagePath) {
            this.firstImagePath = firstImagePath;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<String> getItemPath() {
            return itemPath;
        }

        public void setItemPath(List<String> itemPath) {
            this.itemPath = itemPath;
        }

    }

    /**
     * Handles the search button and the local folder bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                mActivity.addUmengClickStatistics("BingSearchClick");
                search();
                break;
            case R.id.local:
                if (mActivity instanceof SelectPictureActivity) {
                    // The popup is built once with `mLocalFolderList` as it is at that moment, and
                    // only when the host is `SelectPictureActivity`.
                    if(mLocalFolderDialog == null) {
                        mLocalFolderDialog = new FolderPickerPopup((SelectPictureActivity)mActivity,mLocalFolderList);
                        mLocalFolderDialog.setListener(new FolderPickerPopup.OnItemSelectListener() {
                            @Override
                            public void onItemSelect(String folder) {
                                List<String> list = mLocalFolderList.get(folder);
                                TextView name = (TextView)mLocalView.getChildAt(0);
                                if(folder.equals(ALL_NAME)){
                                    name.setText(ALL_NAME);
                                }else{
                                    // Labels the bar with the last path segment, e.g.
                                    // "/sdcard/DCIM/Camera" gives "Camera", then shows that
                                    // folder's images.
                                    name.setText(folder.substring(folder.lastIndexOf("/")+1,folder.length()));
                                }
                                setLocalList(list);
                            }
                        });
                    }
                    mLocalFolderDialog.showAsDropDown(mView);
                }
                break;
        }
    }

    /**
     * Trims the text and hides the keyboard; blank input only shows a toast, and the search itself
     * runs only in `SelectPictureActivity`.
     */
    private void search() {
        String key = mSearchEdit.getText().toString().trim();
        KeyboardUtil.hideSoftInput(mSearchEdit);
        if (key == null || "".equals(key)) {
            ToastUtil.makeToast(R.string.maka_searck_key_null);
        } else if (mActivity instanceof SelectPictureActivity) {
            ((SelectPictureActivity) mActivity).search(key);
        }
    }

    /**
     * Builds a new `mPictures` in the list's order (newest first from the read) and reuses the
     * local-done message, which builds a new adapter.
     */
    private void setLocalList(List<String> list) {
        mPictures = new ArrayList<PictureModel> ();
        for (String path : list){
            PictureModel model = new PictureModel();
            model.setmThumb(path);
            mPictures.add(model);
        }
        mHandler.sendEmptyMessage(MESSAGE_READ_SDCARD_OVER);
    }

    /**
     * Shows the folder bar only in local mode and only once `init` has found the view.
     */
    public void setLoacalView(){
        if(mCataId.equals(KEY_LOCAL) && mLocalView != null){
            mLocalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to search mode: `param` is updated only if `init` has built it, and the given list
     * is staged so message 100 moves it into `mPictures` and scrolls the grid to the top.
     */
    public void showSearch(String key,List<PictureModel> list){
            mCataId = KEY_SEARCH;
            if (param != null)
                param.put("cateId", KEY_SEARCH);
            mCurrentKey = key;
            initSearchView();
            mTempleList = list;
            mHandler.sendEmptyMessage(100);
            mMakaGridView.smoothScrollToPosition(0);
    }

    /**
     * Stages the next page of search results; message 102 appends it and decides whether to show
     * the end-of-list toast.
     */
    public void showLoadMoreSearch(String key,List<PictureModel> list){
        mTempleList = list;
        mHandler.sendEmptyMessage(102);
    }

    /**
     * Hides the loading footer only after `init` has run, then stops the adapter from asking for
     * more pages.
     */
    public void closeLoadMore(){
        if(mLocalView != null){
            mLoadMoreView.setVisibility(View.GONE);
        }
        if(mPictureAdapter != null)
            mPictureAdapter.disableLoadMore();
    }

    public void enAbleLoadMore(){
        mPictureAdapter.enableLoadMore();
    }
}
