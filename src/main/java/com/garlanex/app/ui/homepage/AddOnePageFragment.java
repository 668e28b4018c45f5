/*
 * Shows a two-column grid of design templates for one category, or for one keyword search when the
 * category id is -1 and its thumb holds the keyword. onActivityCreated builds the request and
 * hands it to the presenter together with mHandler and this fragment. Pull-to-refresh and load
 * more send new requests with the same param map. The handler treats mTempleList as a staging list
 * and moves its contents into mDesignNormalModel, which the adapter shows: message code 100
 * replaces the list on first load, 101 replaces it on refresh, and 102 appends a page.
 */
package com.garlanex.app.ui.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.adapter.DesignNormalAdapter;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.presenter.DesignTemplatePresenter;
import com.garlanex.app.presenter.ImageLoaderProvider;
import com.garlanex.app.model.homepage.CommonCategoryModel;
import com.garlanex.app.model.homepage.DesignNormalModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加一页
 */
public class AddOnePageFragment extends MakaGridFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		MakaBaseAdapter.OnLoadMoreListener {

	private static final String TAG = "AddOnePageFragment";

	private DesignTemplatePresenter mDesignNormalPresenter;
	private CommonCategoryModel mCommonCategoryModel;

	/**
	 * Request query that init creates and onActivityCreated fills; onRefresh and onLoadMore send
	 * it again unchanged.
	 */
	private HashMap<String, String> param;

	/**
	 * Items the adapter displays; the handler replaces or appends to this list.
	 */
	private List<DesignNormalModel> mDesignNormalModel = new ArrayList<DesignNormalModel>();
	/**
	 * Staging list for the newest results; each handler case empties it after copying it, so a
	 * result is never added twice.
	 */
	private List<DesignNormalModel> mTempleList = new ArrayList<DesignNormalModel>();

	private NetworkImageLoader mImageLoader;

	private DesignNormalAdapter mDesignNormalAdapter;

	/**
	 * 记录添加或替换模板
	 */
	private boolean isAdd;

	/**
	 * Bound to the looper of the thread that creates the fragment; for every message it first
	 * closes the progress dialog, and it drops the message if the fragment is no longer attached.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() != null) {
				((MakaCommonActivity) getActivity()).closeProgressDialog();

				final int REQUEST_MODEL_SUCCESS = 100;
				final int REFRESH = 101;
				final int ONLOADMORE = 102;

				switch (msg.what) {
				case REQUEST_MODEL_SUCCESS:
					// The first load replaces all items; if the staging list is empty, the grid
					// ends up empty.
					if (mDesignNormalModel.size() > 0) {
						mDesignNormalModel.clear();
					}
					if (mTempleList != null && mTempleList.size() > 0) {
						mDesignNormalModel.addAll(mTempleList);
						mTempleList.clear();
					}

					// The adapter is attached only on the first load; after that a redraw request
					// is enough.
					if (mMakaGridView.getOriginalAdapter() == null) {
						mDesignNormalAdapter.setItems(mDesignNormalModel);
						mMakaGridView.setAdapter(mDesignNormalAdapter);
					} else {
						mDesignNormalAdapter.notifyDataSetChanged();
					}

					Log.i(TAG, "mDesignNormalAdapter=" + mDesignNormalAdapter);

					// Category pages get pull-to-refresh and load more, which init leaves disabled.
					// Keyword results are a single page, so load more stays off.
					if (mCommonCategoryModel.getId() != -1) {
						mRefreshContainer.setEnabled(true);
						mDesignNormalAdapter.enableLoadMore();
					} else {
						mDesignNormalAdapter.disableLoadMore();
						mLoadMoreView.setVisibility(View.GONE);
					}

					break;
				case REFRESH:
					// An empty refresh result keeps the old items rather than clearing the grid.
					if (mTempleList.size() > 0) {
						mDesignNormalModel.clear();
						mDesignNormalModel.addAll(mTempleList);
						mTempleList.clear();
					}
					mRefreshContainer.setRefreshing(false);

					// Each refresh builds and attaches a new adapter with load more on, then turns
					// load more off again for keyword pages.
					mDesignNormalAdapter = new DesignNormalAdapter(
							getActivity(), mImageLoader);
					mDesignNormalAdapter.setOnLoadMoreListener(AddOnePageFragment.this);
					mDesignNormalAdapter.enableLoadMore();
					mDesignNormalAdapter.setItems(mDesignNormalModel);
					Log.i(TAG, "MakaGridFragment.Refresh");
					mMakaGridView.setAdapter(mDesignNormalAdapter);
					if (mCommonCategoryModel.getId() == -1) {
						mLoadMoreView.setVisibility(View.GONE);
						mDesignNormalAdapter.disableLoadMore();
					}

					break;
				case ONLOADMORE:
					// An empty page means the end of the list: load more is switched off and a
					// bottom-reached toast is shown.
					if (mTempleList.size() > 0) {
						mDesignNormalModel.addAll(mTempleList);
						mTempleList.clear();
					} else {
						mDesignNormalAdapter.disableLoadMore();
						ToastUtil.showToast(R.string.maka_to_bottom);
					}
					// The loading spinner is hidden whether or not a page arrived.
					mLoadMoreView.setVisibility(View.GONE);

					Log.i(TAG, "MakaGridFragment.loadmore");
					mDesignNormalAdapter.notifyDataSetChanged();

					break;

				default:
					break;
				}
			}
		}
	};

	public DesignNormalAdapter getmDesignNormalAdapter() {
		return mDesignNormalAdapter;
	}

	@Override
	protected void init() {
		super.init();
		mMakaGridView
				.setHorizontalSpacing(ScreenUtils.dpToPx(6.0F));
		mMakaGridView
				.setVerticalSpacing(ScreenUtils.dpToPx(6.0F));
		mMakaGridView.setNumColumns(2);
		mDesignNormalAdapter = new DesignNormalAdapter(getActivity(),
				mImageLoader);
		mDesignNormalAdapter.setIsAdd(isAdd);
		mRefreshContainer.setOnRefreshListener(this);
		mDesignNormalAdapter.setOnLoadMoreListener(this);

		mMakaGridView.setOnItemClickListener(mDesignNormalAdapter);
		param = new HashMap<String, String>();
		param.put("type", "app");
		mDesignNormalAdapter.disableLoadMore();
		mRefreshContainer.setEnabled(false);
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the category and isAdd after the fragment is recreated; on first creation the
		// activity supplies them through the setters.
		if (savedInstanceState != null) {
			mCommonCategoryModel = (CommonCategoryModel) savedInstanceState.getParcelable("save");
			isAdd = savedInstanceState.getBoolean("isAdd");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// isAdd is saved only together with a category.
		if (mCommonCategoryModel != null) {
			outState.putParcelable("save", mCommonCategoryModel);
			outState.putBoolean("isAdd", isAdd);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Needs param and mDesignNormalAdapter from init, and a host activity that is both a
		// MakaCommonActivity and an ImageLoaderProvider.
		super.onActivityCreated(savedInstanceState);
		if (mDesignNormalPresenter == null) {
			mDesignNormalPresenter = new DesignTemplatePresenter(
					(MakaCommonActivity) getActivity(),
					(ImageLoaderProvider) getActivity());
		}
		if (mCommonCategoryModel != null) {
			// For example, category id 7 sends cate_id "7", page_number "0" and per_page "10";
			// with id -1 the thumb is sent as the keyword and is also given to the adapter.
			if (mCommonCategoryModel.getId() != -1) {
				param.put("cate_id", mCommonCategoryModel.getId() + "");
				param.put("dataType", "json_url");
				param.put("page_number", "0");
				param.put("per_page", "10");
				param.put("type", "app");
				mDesignNormalPresenter.loadCategoryTemplates(param, mHandler, this);
			} else {
				Log.i(TAG, "----模板页-->");
				mDesignNormalAdapter.setKeyword(mCommonCategoryModel.getThumb());
				mDesignNormalPresenter.loadTemplatesByCategory(mCommonCategoryModel.getThumb(),
						mHandler, this);
			}

		}

	}

	public void setmImageLoader(NetworkImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public void setmDesignNormalPresenter(
			DesignTemplatePresenter mDesignNormalPresenter) {
		this.mDesignNormalPresenter = mDesignNormalPresenter;
	}

	public void setmCommonCategoryModel(
			CommonCategoryModel mCommonCategoryModel) {
		this.mCommonCategoryModel = mCommonCategoryModel;
	}

	public List<DesignNormalModel> getmDesignNormalModel() {
		return mDesignNormalModel;
	}

	public void setmDesignNormalModel(List<DesignNormalModel> mDesignNormalModel) {
		this.mDesignNormalModel = mDesignNormalModel;
	}

	public List<DesignNormalModel> getmTempleList() {
		return mTempleList;
	}

	public void setmTempleList(List<DesignNormalModel> mTempleList) {
		this.mTempleList = mTempleList;
	}

	@Override
	public void onRefresh() {
		mDesignNormalPresenter.loadMoreTemplates(param, mHandler, this);
	}

	@Override
	public void onLoadMore() {
		// The spinner is shown first; for keyword pages no request is sent.
		mLoadMoreView.setVisibility(View.VISIBLE);
		if (mCommonCategoryModel.getId() != -1) {
			mDesignNormalPresenter.loadNextPage(param, mHandler, this);
		}
	}

	public void setDesignAdapter() {
		mMakaGridView.setAdapter(mDesignNormalAdapter);
	}

	@Override
	public String getTitle() {
		return mCommonCategoryModel == null ? null : mCommonCategoryModel
				.getName();
	}
}
