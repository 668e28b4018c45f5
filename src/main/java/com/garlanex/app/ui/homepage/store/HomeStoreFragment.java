/*
 * Hosts the template store as a ViewPager of label pages with a TabPageIndicator strip above it.
 * On first view creation it asks LabelCache for the labels. onGetTemplateLabelSuccess then builds
 * or updates the StoreFragmentAdapter and creates the tab strip once. mLabels holds the same list
 * the adapter got, so pager positions index into it. When a swipe settles on a new page, the
 * previous RecommendFragment is told it left, and the new page is either told it came in or asked
 * to load its tag data. Label editing is passed on to the HomeDesignFragmentNew given through
 * setHomeDesignFragment.
 */
package com.garlanex.app.ui.homepage.store;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlanex.app.R;
import com.garlanex.app.homepage.LabelCache;
import com.garlanex.app.adapter.StoreFragmentAdapter;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.anim.AnimationUtil;
import com.garlanex.app.util.io.DailyClickStats;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.store.ui.view.indicator.TabPageIndicator;
import com.umeng.socialize.utils.Log;

import java.util.List;

/**
 * 首页使用条按钮 模板 。
 */
public class HomeStoreFragment extends BaseFragment implements View.OnClickListener, LabelCache.LabelCallback, RecommendFragment.Callbacks {
    private static final String TAG = "HomeStoreFragment";

    private View mView;
    private TabPageIndicator mTab;
    private ViewPager mViewPager;
    private LabelCache mATemplateLabel;
    private StoreFragmentAdapter mAdapter;
    private List<LabelModel> mLabels;
    private HomeDesignFragmentNew mHomeDesignFragmentNew;
    /**
     * Kept so a running fade can be cancelled before another one starts on the same view.
     */
    private Animator mNavRightFadeAnimator;

    public HomeStoreFragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.fragment_home_store_view, null);
            initView();
            setViewData();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    public static HomeStoreFragment newInstance() {
        return new HomeStoreFragment();
    }

    public void setHomeDesignFragment(HomeDesignFragmentNew fragment) {
        mHomeDesignFragmentNew = fragment;
    }

    private void setNavRightVisible(boolean visible) {
        // Looks up the view by id in the host activity, so this needs the fragment to be attached.
        View right = getActivity().findViewById(R.id.right);
        // Cancelling first stops a fade-in and a fade-out from running on the right-hand view at
        // once. The 200 ms animator returned by AnimationUtil then replaces the stored reference.
        if(mNavRightFadeAnimator!=null && mNavRightFadeAnimator.isRunning()){
            mNavRightFadeAnimator.cancel();
        }
        if (visible) {
            mNavRightFadeAnimator = AnimationUtil.fadeIn(right, 200L);
        } else {
            mNavRightFadeAnimator = AnimationUtil.fadeOut(right, 200L);
        }
    }

    private void initView() {
        setNavRightVisible(false);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        mView.findViewById(R.id.add_label).setOnClickListener(this);
        // The listener keeps its own prePosition and pageChanged. onPageSelected only marks a
        // change, and the page-in and page-out work waits until the scroll state is idle. Example:
        // a swipe from page 0 to page 2 sets pageChanged. At idle, page 0 gets onPageOut if it is
        // a RecommendFragment, page 2 is told it came in or loads its tag data, and prePosition
        // becomes 2.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int prePosition = 0;
            boolean pageChanged = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageChanged = true;
                // The position indexes mLabels, so labels must have loaded before a page can be
                // selected.
                LabelModel label = mLabels.get(position);
                if (label != null && mHomeDesignFragmentNew != null) {
                    mHomeDesignFragmentNew.setCurrentLabelId(label);
                    // A label with id 7 records "Page_Category_7".
                    StatUtil.recordClick(String.format("Page_Category_%s", label.getId()));
                }
                Log.d(TAG, "initView>onPageSelected:position=" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "initView>onPageScrollStateChanged:state=" + state + ", pos=" + mViewPager.getCurrentItem());
                // Idle is also reached when a drag ends on the same page. prePosition is updated
                // every time, so the next change is compared with the page actually shown.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (pageChanged) {
                        // findFragment can return null for a page that has not been created yet;
                        // the instanceof checks then do nothing.
                        BaseFragment currentFrag = mAdapter.findFragment(mViewPager.getCurrentItem());
                        BaseFragment preFrag = mAdapter.findFragment(prePosition);

                        if (preFrag != null && preFrag instanceof RecommendFragment) {
                            ((RecommendFragment) preFrag).onPageOut();
                        }

                        if (currentFrag instanceof RecommendFragment) {
                            ((RecommendFragment) currentFrag).onPageIn();
                            setNavRightVisible(false);
                        } else if (currentFrag instanceof HomeStoreItemFragment) {
                            ((HomeStoreItemFragment) currentFrag).loadTagData();
                            setNavRightVisible(false);
                        }
                    }
                    prePosition = mViewPager.getCurrentItem();
                    pageChanged = false;
                }
            }
        });
        mViewPager.setCurrentItem(0);
    }

    private void setViewData() {
        mATemplateLabel = new LabelCache(this);
        // The result comes back to this fragment through onGetTemplateLabelSuccess or
        // onGetTemplateLabelError.
        mATemplateLabel.load();
    }

    @Override
    public void onGetTemplateLabelSuccess(List<LabelModel> lab) {
        // The result is ignored once the fragment is detached, since the child fragment manager
        // and resources below need an attached fragment.
        if (getActivity() != null) {
            mLabels = lab;
            // The first result creates the adapter. Later results reuse it through setLabels and
            // set it on the pager again.
            if (mAdapter == null) {
                mAdapter = new StoreFragmentAdapter(getChildFragmentManager(), lab);
                // Each RecommendFragment the adapter creates gets this fragment as its callbacks,
                // so its onShowLabels call reaches showAddLabel.
                mAdapter.setListener(new StoreFragmentAdapter.OnNewFragmentListener() {
                    @Override
                    public void onNewFragment(BaseFragment fragment) {
                        if (fragment instanceof RecommendFragment) {
                            ((RecommendFragment) fragment).setCallbacks(HomeStoreFragment.this);
                        }
                    }
                });
                mViewPager.setAdapter(mAdapter);
            } else {
                mAdapter.setLabels(lab);
                mViewPager.setAdapter(mAdapter);
            }
            FrameLayout tab_parent = (FrameLayout) mView.findViewById(R.id.tab_parent);
            // The tab strip is created only once; later label loads only repopulate it.
            if (mTab != null) {
                mTab.populateTabs();
            } else {
                mTab = new TabPageIndicator(getActivity());
                mTab.setViewPager(mViewPager);
                mTab.setBackgroundColor(getResources().getColor(R.color.maka_bg_color_white));
                // The strip is 44 dp high with a 44 dp right margin, leaving a 44 dp gap at the
                // right of tab_parent. It is added at index 0, so it is drawn beneath the
                // container's other children.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(44.0F));
                params.rightMargin = ScreenUtils.dpToPx(44.0F);
                tab_parent.addView(mTab, 0, params);
            }
        }
    }

    @Override
    public void onGetTemplateLabelError() {

    }

    public void selectData() {
        Log.i(TAG, "----->mViewPager" + mViewPager);
        // Raises the offscreen limit to 3, so up to three pages on each side of the current one
        // stay alive.
        mViewPager.setOffscreenPageLimit(3);
        if (mAdapter != null) {
            // Only a HomeStoreItemFragment page reloads here; other page types are left as they
            // are.
            BaseFragment currentFragment = mAdapter.findFragment(mViewPager.getCurrentItem());
            Log.i(TAG, "selectData: current frag=" + currentFragment);
            if (currentFragment != null && currentFragment instanceof HomeStoreItemFragment) {
                ((HomeStoreItemFragment) currentFragment).loadTagData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_label:
                // mHomeDesignFragmentNew must be set before the user can tap this. The same click
                // is then recorded through three separate stat helpers.
                mHomeDesignFragmentNew.showAddLabel();
                MakaCommonActivity activity = (MakaCommonActivity) getActivity();
                activity.addUmengClickStatistics("TemplateStore_Category_ClickKey");
                new DailyClickStats().recordClick("TemplateStore_Category_User_ClickKey", activity);
                StatUtil.recordClick("TemplateStore_Category_ClickKey");
                break;
            default:
                break;
        }
    }

    /**
     * 外界选中标签调用这个方法，如果没找到标签的话就加到标签中来
     */
    public void selectLabel(LabelModel label) {
        if(mTab!=null){
            mTab.populateTabs();
        }
        if (mLabels != null) {
            // If the label is already present, the pager jumps to its index. Otherwise, when there
            // are more than one labels, the second entry decides the action: if its isAdd is true
            // the adapter's changeSelectItem is used, otherwise insertLabel. With one label or
            // none, nothing happens. Example: for labels [R, X] where X is an added label,
            // selecting an unknown label Y goes through changeSelectItem.
            int index = getLabelIndex(label);
            if (index == -1) {
                if (mLabels.size() > 1) {
                    LabelModel valueLabel = mLabels.get(1);
                    if (valueLabel.isAdd()) {
                        mAdapter.changeSelectItem(mViewPager, label);
                    } else {
                        mAdapter.insertLabel(mViewPager, label);
                    }
                    if(mTab!=null){
                        mTab.populateTabs();
                    }
                }
            } else {
                mViewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * A linear search using LabelModel.equals. It returns the first matching position or -1; for
     * example, searching [A, B, A] for A gives 0.
     */
    private int getLabelIndex(LabelModel label) {
        int index = -1;
        for (int i = 0, length = mLabels.size(); i < length; i++) {
            if (mLabels.get(i).equals(label)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void scrollToTop() {
        // Passes the call to the page now shown. It does nothing before the labels load, because
        // mAdapter is still null then.
        if (mAdapter != null) {
            if (mViewPager != null) {
                BaseFragment frag = mAdapter.findFragment(mViewPager.getCurrentItem());
                if (frag != null) {
                    frag.scrollToTop();
                }
            }
        }
    }

    @Override
    public void onShowLabels() {
        // Called by a RecommendFragment through the callbacks set in onNewFragment; needs
        // mHomeDesignFragmentNew to be set.
        mHomeDesignFragmentNew.showAddLabel();
    }
}
