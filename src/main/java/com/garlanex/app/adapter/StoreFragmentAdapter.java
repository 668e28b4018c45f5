/*
 * Feeds a tab pager with one fragment per label. The recommend label (id "-1") gets a
 * RecommendFragment and every other label gets a HomeStoreItemFragment. Each fragment is built
 * once and cached in a map keyed by its label. insertLabel and changeSelectItem change the label
 * at index 1 and call notifyDataSetChanged. getItemPosition then tells the pager where each
 * existing fragment now sits. The updating flag is raised only inside insertLabel, and while it is
 * up every page reports -2 (POSITION_NONE), so the pager rebuilds them all.
 */
package com.garlanex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.ui.homepage.store.HomeStoreItemFragment;
import com.garlanex.app.ui.homepage.store.RecommendFragment;
import com.garlanex.app.util.activity.BaseFragment;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 商城标签页的适配器，按标签缓存fragment */
public class StoreFragmentAdapter extends FragmentStatePagerAdapter {

	private final static String TAG = "StoreFragmentAdapter";

	public final static int SELECTED_INDEX = 1;
	public final static String POSITION_NONE = "-2";
	public final static String RECOMMEND_ID = "-1";

	/**
	 * Keyed by LabelModel, so lookups depend on its equals and hashCode. A label's fragment must
	 * be re-keyed whenever the label is replaced.
	 */
	private Map<LabelModel, BaseFragment> fragments;
	private List<LabelModel> labels;
	private boolean updating;
	private OnNewFragmentListener listener;

	@Override
	public Fragment getItem(int i) {
		return getFragment(i);
	}

	public StoreFragmentAdapter(FragmentManager fm, List<LabelModel> labels) {
		super(fm);
		this.labels = labels;
		fragments = new HashMap<LabelModel, BaseFragment>();
	}

	/**
	 * Reuses the cached fragment when there is one. Otherwise it creates one, notifies the
	 * listener before caching it, and stores it, so later calls for the same label return the same
	 * instance.
	 */
	public BaseFragment getFragment(int i) {
		LabelModel label = labels.get(i);
		BaseFragment fragment = getCachedFragment(label);
		if (fragment == null) {
			if (RECOMMEND_ID.equals(label.getId())) {
				fragment = RecommendFragment.newInstance();
			} else {
				fragment = HomeStoreItemFragment.newInstance(label);
			}
			if (listener != null) {
				listener.onNewFragment(fragment);
			}
			cacheFragment(fragment, label);
		}
		return fragment;
	}

	private void cacheFragment(BaseFragment fragment, LabelModel label) {
		fragments.put(label, fragment);
	}

	private BaseFragment getCachedFragment(LabelModel label) {
		if (null == label) {
			return null;
		}
		BaseFragment fragment = fragments.get(label);
		// Cross-checks that a store fragment still carries the label it is cached under, and fails
		// with an AssertionError if the two have drifted apart.
		if (fragment instanceof HomeStoreItemFragment) {
			HomeStoreItemFragment homeStoreFragment = (HomeStoreItemFragment) fragment;
			LabelModel innerLabel = homeStoreFragment.getLabel();
			if (!label.equals(innerLabel)) {
				throw new AssertionError("cache key not eq fragment.label,except=" + label + ",but " + innerLabel);
			}
		}
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		Log.d(TAG, "getItemPosition:" + object);
		// During insertLabel every position is reported as -2, so the pager discards all its pages
		// and asks getItem again.
		if (updating) {
			return -2;
		}
		if (object instanceof RecommendFragment) {
			return 0;
		}
		// Any fragment that is not a RecommendFragment is assumed to be a store fragment. indexOf
		// gives -1 when its label is no longer in the list.
		HomeStoreItemFragment fragment = (HomeStoreItemFragment) object;
		LabelModel model = fragment.getLabel();
		if (model == null) {
			return -2;
		} else {
			return labels.indexOf(model);
		}

	}

	/**
	 * Marks the label as added and inserts it at index 1, which shifts every later tab one place
	 * to the right. If the pager was already on index 1, setCurrentItem does not move it, so the
	 * fragment now at index 1 is told to loadData directly. findFragment only reads the cache, so
	 * that call is skipped if the fragment was never created.
	 */
	public void insertLabel(ViewPager mPager, LabelModel labelModel) {
		labelModel.setIsAdd(true);
		updating = true;
		labels.add(SELECTED_INDEX, labelModel);
		Log.i(TAG, "---begin map=" + fragments);
		notifyDataSetChanged();
		Log.i(TAG, "---ing map=" + fragments);
		int pos = mPager.getCurrentItem();
		mPager.setCurrentItem(SELECTED_INDEX);
		updating = false;
		if (pos == mPager.getCurrentItem()) {
			BaseFragment fragment = findFragment(1);
			if (fragment instanceof HomeStoreItemFragment) {
				((HomeStoreItemFragment) fragment).loadData();
			}
		}

		Log.i(TAG, "---end map=" + fragments);

	}

	@Override
	public CharSequence getPageTitle(int position) {
		return labels != null ? labels.get(position).getName() : "";
	}

	public BaseFragment findFragment(int position) {
		LabelModel model = labels.get(position);
		// Returns null for a label without an id. It never creates a fragment, it only looks in
		// the cache.
		if (model == null || model.getId() == null) {
			return null;
		}
		return getCachedFragment(model);
	}

	@Override
	public int getCount() {
		return labels != null ? labels.size() : 0;
	}

	public interface OnNewFragmentListener {
		public void onNewFragment(BaseFragment fragment);
	}

	public OnNewFragmentListener getListener() {
		return listener;
	}

	public void setListener(OnNewFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * Swaps the added label at index 1 for another one and reuses its existing fragment. The old
	 * entry is removed while its key still matches the fragment's label. The fragment is then
	 * given the new label and re-cached under it, so the consistency check in getCachedFragment
	 * still passes. Throws an AssertionError if the old label was not added, or if its cached
	 * fragment is not a store fragment.
	 */
	public synchronized void changeSelectItem(ViewPager mPager, LabelModel model) {
		model.setIsAdd(true);
		LabelModel old = labels.get(SELECTED_INDEX);
		if (!old.isAdd()) {
			throw new AssertionError("on changeSelectItem old model must isAdd");
		}
		BaseFragment fragment = getCachedFragment(old);
		fragments.remove(old);
		if (!(fragment instanceof HomeStoreItemFragment)) {
			throw new AssertionError(fragment + " must be a HomeStoreItemFragment");
		}
		HomeStoreItemFragment detailFragment = (HomeStoreItemFragment) fragment;
		detailFragment.setLabel(null);
		detailFragment.setLabel(model);
		cacheFragment(fragment, model);
		labels.set(SELECTED_INDEX, model);
		notifyDataSetChanged();
		if (mPager.getCurrentItem() != SELECTED_INDEX) {
			mPager.setCurrentItem(SELECTED_INDEX);
		}
	}

	public void setLabels(List<LabelModel> labels) {
		this.labels = labels;
	}
}
