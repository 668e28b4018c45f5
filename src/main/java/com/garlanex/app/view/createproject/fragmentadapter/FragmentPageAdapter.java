/*
 * Drives a pager that shows one page fragment for each BasePageDataModel plus one trailing extra
 * page. Model-page fragments are cached in mFragments by position. When pages are deleted or
 * reordered, the cache is rekeyed and model uids are renumbered so both stay aligned with list
 * indexes. getItemPosition reads flags that are set around notifyDataSetChanged to decide which
 * pages the pager rebuilds. Bulk actions such as upload, data collection and step clearing are
 * sent to every cached fragment.
 */
package com.garlanex.app.view.createproject.fragmentadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.system.ListUtils;
import com.garlanex.app.view.createproject.MakaLastPageView;
import com.garlanex.app.view.createproject.MakaPageView;
import com.garlanex.app.view.createproject.fragment.MakaPageFragment;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;
import com.garlanex.app.view.createproject.makainterface.OnUpLoadImageListener;
import com.garlanex.app.view.createproject.makaview.MakaView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 制作时FragmentPagerAdapter
 */

public class FragmentPageAdapter extends FragmentStatePagerAdapter{
    /**
     * The list passed to the constructor is stored by reference, so addPage, deletePage and
     * changePagePosition change the caller's list in place.
     */
    private List<BasePageDataModel> mModels = null;
    private EditProjectActivity mActivity;
    /**
     * Keys are page positions starting at 0; deletePage and changePagePosition move entries to new
     * keys so a key always matches its model's index.
     */
    private Map<Integer, MakaPageFragment> mFragments = new HashMap<Integer, MakaPageFragment>();
    private OnSelectClickLister mOnselectClickLister = null;
    private MakaLastPageView.OnLastPageClick mOnLastPageClick = null;
    /**
     * Holds the trailing-page fragment built by addLastPage; getItemPosition and removeBuyView use
     * it.
     */
    private MakaPageFragment mLastFragment = null;
    /**
     * mDeleteFragment and mIsChangePageFragment are true only while their notifyDataSetChanged
     * call runs; mIsAddFragment stays set until getItemPosition meets mLastFragment.
     */
    private boolean mDeleteFragment = false;
    private boolean mIsAddFragment = false;
    private boolean mIsChangePageFragment = false;
    /**
     * Number of null cache entries found by the last upLoadImage, which getFragmentSize subtracts.
     */
    private int mErrorNum = 0;
    /**
     * 制作时FragmentPagerAdapter
     *
     * @param manager
     */
    public FragmentPageAdapter(FragmentManager manager,List<BasePageDataModel> models,OnSelectClickLister onselectClickLister,MakaLastPageView.OnLastPageClick onLastPageClick) {
        super(manager);
        this.mModels = models;
        this.mOnselectClickLister = onselectClickLister;
        this.mOnLastPageClick = onLastPageClick;
    }

    @Override
    public Fragment getItem(int num) {
        // Indexes 0 to size-1 map to models, and index size is the extra page added by getCount;
        // with 3 models, positions 0–2 are pages and 3 is the last page.
        if(num < mModels.size()) {
            return create(num);
        } else {
            return addLastPage();
        }
    }
    private MakaPageFragment create(int num) {
        // 从缓存中查找
        MakaPageFragment tab = mFragments.get(num);

        // A cached fragment is reused only when it is not already added; otherwise a fresh one is
        // built and replaces the cache entry.
        if(tab == null || tab.isAdded()) {
            tab = new MakaPageFragment(mModels.get(num));
            tab.setOnSelectClickLister(mOnselectClickLister);
            mFragments.put(num, tab);
        }
        return tab;
    }
    /**
     * 上传图片
     */
    public void upLoadImage(OnUpLoadImageListener onUpLoadImageListener) {
        mErrorNum = 0;
        // Walks every cached fragment whatever its key. Each null entry counts into
        // mErrorNum, which getFragmentSize subtracts.
        for(MakaPageFragment fragment : mFragments.values()) {
            if(fragment != null) {
                fragment.upLoadImage(onUpLoadImageListener);
            } else {
                mErrorNum++;
            }
        }
        // The overall success callback fires here only when at least one null entry was counted.
        if(mErrorNum > 0&& onUpLoadImageListener != null && onUpLoadImageListener.getOnAllUpLoadImageListener() != null) {
            onUpLoadImageListener.getOnAllUpLoadImageListener().onUpLoadImageSuccess();
        }
    }

    public MakaPageFragment getMakaPageFragment(int position) {
        // Positions at or past the model count, such as the trailing page, give null; an uncached
        // position also gives null.
        if(position < getPageSize()) {
            return mFragments.get(position);
        }
        return null;
    }

    public void setActivity(EditProjectActivity activity) {
        this.mActivity = activity;
    }
    /**
     * 获取所有Fragment的数据
     * @return
     */
    public String getData() {
        // Calls getData on each fragment and discards the results; this method always returns an
        // empty string.
        for(MakaPageFragment fragment : mFragments.values()) {
            if(fragment != null) {
                fragment.getData();
            }
        }
        return "";
    }

    private MakaPageFragment addLastPage() {
        // The no-argument constructor builds the trailing page, which gets the last-page click
        // callback instead of a model.
        MakaPageFragment lastPageFragmnet = new MakaPageFragment();
        lastPageFragmnet.setOnLastPageClick(mOnLastPageClick);
        mLastFragment = lastPageFragmnet;
        return lastPageFragmnet;
    }

    /**
     * 添加一页
     * @param model
     */
    public void addPage(BasePageDataModel model) {
        mModels.add(model);
        // With this flag set, getItemPosition returns POSITION_NONE for the old trailing fragment
        // so the pager rebuilds it at its new index; other pages fall through to the base class.
        mIsAddFragment = true;
        notifyDataSetChanged();
    }

    public void changePagePositionNotifyDataSetChanged() {
        // For the length of this notify, every page reports POSITION_NONE, so all pages are
        // rebuilt in their new order.
        mIsChangePageFragment = true;
        notifyDataSetChanged();
        mIsChangePageFragment = false;
    }
    public MakaPageFragment getPageFragment(int index) {
        return mFragments.get(index);
    }
    /**
     * 删除一页更改ID;
     * @param num
     */
    public void deletePage(int num) {
        // Models after num get uid i, which becomes index+1 once the item is removed; deleting 1
        // of 4 sets uids "2" and "3" on the models that move to indexes 1 and 2.
        for (int i = num + 1; i < mModels.size(); i++) {
            String id = String.valueOf(i);
            BasePageDataModel dataModel = mModels.get(i);
            dataModel.setUid(id);
        }
        // An out-of-range num removes no model, but the fragment map below is still rekeyed.
        if(num < mModels.size()) {
            mModels.remove(num);
        }

        // Keys above num shift down by one and key num is dropped; keys {0,1,2,3} with num 1
        // become {0,1,2} holding the old 0, 2 and 3.
        Map<Integer, MakaPageFragment> tabMap = new HashMap<Integer, MakaPageFragment>();
        for (Map.Entry<Integer, MakaPageFragment> entry : mFragments.entrySet()) {
            Integer key = entry.getKey();
            if (key > num) {
                key = key - 1;
            } else if (key == num) {
                continue;
            }
            tabMap.put(key, entry.getValue());
        }
        mFragments = tabMap;
        mDeleteFragment = true;
        notifyDataSetChanged();
        mDeleteFragment = false;
        //选中下一页
        setMakaPageClick(num);
    }
    /**
     * 选中下一页
     * @param num
     */
    private void setMakaPageClick(int num) {
        // num now points to the page after the deleted one; the bound is checked against the cache
        // size, not the model count.
        if(mFragments != null &&  num < mFragments.size()) {
            MakaPageFragment page = mFragments.get(num);
            if(page == null) {
                return;
            }
            MakaView pageView = page.getPageMakaView();
            if(pageView != null && pageView instanceof MakaPageView) {
                ((MakaPageView) pageView).setClick();
            }
        }
    }
    /**
     * 改变页面次序
     * @param from
     * @param to
     */
    public void changePagePosition(int from,int to) {
        // Models move first, then the fragment cache is shifted to match.
        ListUtils.moveItem(mModels, from, to);
        if(from != to) {
            // 从缓存中查找
            int start = 0;
            int end = 0;
            // Moving forward from 1 to 3: the fragments at 2 and 3 slide to 1 and 2 and are
            // renumbered, then the removed fragment goes to 3.
            MakaPageFragment tabFrom = mFragments.remove(from);
            if(to > from) {
                for(int i = from ; i < to ; i++) {
                    MakaPageFragment tabTo = mFragments.get(i+1);
                    if(tabTo != null) {
                        mFragments.put(i, tabTo);
                        tabTo.changeNum(""+ i);
                    }
                }
                start = from;
                end = to;
            } else {
                // Moving back from 3 to 1: the fragments at 2 and 1 slide to 3 and 2, then the
                // removed fragment goes to 1.
                for(int i = from ; i > to ; i--) {
                    MakaPageFragment tabTo = mFragments.get(i-1);
                    if(tabTo != null) {
                        mFragments.put(i, tabTo);
                        tabTo.changeNum(""+ i);
                    }
                }
                start = to;
                end = from;
            }
            // The entry at to has already been copied to its neighbour; if tabFrom is null, this
            // key stays empty.
            mFragments.remove(to);
            if(tabFrom != null) {
                mFragments.put(to, tabFrom);
                tabFrom.changeNum(""+ to);
            }
            // Uids in the touched range are set to index+1, so start 1 and end 3 give "2", "3" and
            // "4"; changeNum above takes the index starting at 0.
            for(int i = start ; i <= end ; i++) {
                mModels.get(i).setUid(""+(i+1));
            }
        } else {
            // When from equals to, only that one model's uid is reset.
            for(int i = from ; i <= to ; i++) {
                mModels.get(i).setUid(""+(i+1));
            }
        }
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE is also the result for the trailing page after an add, and the add flags
        // are cleared there.
        int position = POSITION_NONE;
        if(mIsAddFragment && object == mLastFragment) {
            mLastFragment = null;
            mIsAddFragment = false;
        } else if(mDeleteFragment || mIsChangePageFragment) {
            position = POSITION_NONE;
        } else {
            // In every other case the base class decides.
            position = super.getItemPosition(object);
        }
        return position;
    }
    public List<BasePageDataModel> getBasePageModel() {
        return mModels;
    }
    @Override
    public int getCount() {
        // One more than the model count, for the trailing page.
        return mModels.size() + 1;
    }

    public int getPageSize() {
        return mModels.size();
    }

    public int getFragmentSize() {
        return mFragments.size() - mErrorNum;
    }

    public void setIndexPageData(int num,BasePageDataModel model) {
        // Only the model is replaced; the cached fragment for that index is left as it is.
        mModels .set(num, model);
    }
    /**
     * 清除步骤
     */
    public void clearStep() {
        for(MakaPageFragment fragment : mFragments.values()) {
            if(fragment != null) {
                fragment.clearStep();
            }
        }
    }
    /**
     * 清除最后一页控件
     */
    public void removeBuyView() {
        // Does nothing until the trailing page has been created.
        if(mLastFragment != null) {
            mLastFragment.removeBuyView();
        }
    }
}
