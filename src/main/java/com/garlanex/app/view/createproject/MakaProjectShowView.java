/*
 * Hosts a paged editor for a project's pages. setData builds a FragmentPageAdapter over the page
 * models and binds it to the MakaViewPager from the layout; later calls for add, delete, reorder,
 * undo/redo, screenshots and uploads are passed on to that adapter. onPageSelected drives page
 * switching: it records the new position in mIndex, saves a screenshot of the page holding the
 * selected element, and moves the clickable state to the newly shown page view. Many methods
 * depend on setData having run, and the hosting Context must be an EditProjectActivity because
 * several methods cast it.
 */
package com.garlanex.app.view.createproject;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.fragment.MakaPageFragment;
import com.garlanex.app.view.createproject.fragmentadapter.FragmentPageAdapter;
import com.garlanex.app.view.createproject.makainterface.MakaOperateIDUCSView;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;
import com.garlanex.app.view.createproject.makainterface.OnAllUpLoadImageListener;
import com.garlanex.app.view.createproject.makainterface.OnSelectClickLister;
import com.garlanex.app.view.createproject.makaview.MakaSelectBorderView;
import com.garlanex.app.view.createproject.makaview.MakaView;
import com.garlanex.app.view.createproject.util.UpLoadImageListener;
import com.garlanex.app.view.createproject.view.MakaViewPager;

import java.util.List;

public class MakaProjectShowView extends MakaAnimation implements ViewPager.OnPageChangeListener, MakaOperateIDUCSView, OnSelectClickLister, UpLoadImageListener.OnUpLoadOperation {
    /**
     * Static counter shared by every instance: each setData call gives its pager the current value
     * and then increments it, so pagers set up in different calls never share a view id.
     */
    public static int VIEWPAGER = 10000;
    private MakaViewPager mViewPager = null;
    private OnSelectClickLister mOnSelectClickLister = null;
    private boolean mStatus = false;
    /**
     * Element last selected on the current page, set by onSelectView. It is cleared once a
     * screenshot of its page has been started, so a non-null value means the page may hold unsaved
     * visual changes.
     */
    private MakaOperateView mMakaOperateView = null;
    private FragmentPageAdapter mFragmentPageAdapter = null;
    private EditProjectActivity mActivity;
    /**
     * Position last reported to onPageSelected. It can be at or past getPageSize() when the pager
     * shows an extra adapter item after the data pages; the methods below treat that as "no
     * editable page".
     */
    private int mIndex = 0;
    private UpLoadImageListener mUpLoadImageListener = null;
    /**
     * Page view currently marked clickable; onPageSelected moves the mark from the old page to the
     * new one.
     */
    private MakaPageView mMakaSelectPageView;
    private boolean mIsNesGuide;

    public MakaProjectShowView(Context context) {
        super(context);
    }

    public MakaProjectShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the pager in the inflated layout and removes any children it already holds. The
     * no-op click listener makes this view clickable.
     */
    private void initView() {
        mViewPager = (MakaViewPager) findViewById(R.id.viewpager_banner);
        mViewPager.removeAllViews();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A fresh upload listener is created for each setData call, and upLoadImage reuses it.
        mUpLoadImageListener = new UpLoadImageListener();
    }

    /**
     * init data
     *
     * @param list
     */
    public void setData(final List<BasePageDataModel> list, int size, EditProjectActivity activity,
                        OnSelectClickLister onSelectClickLister, MakaLastPageView.OnLastPageClick onLastPageClick) {
        // Stored before the null check, so the listener is kept even when setData returns early
        // and leaves the pager unbound.
        mOnSelectClickLister = onSelectClickLister;
        if (list == null) {
            return;
        }
        initView();
        mActivity = activity;
        mFragmentPageAdapter = new FragmentPageAdapter(activity.getSupportFragmentManager(), list, this, onLastPageClick);
        mFragmentPageAdapter.setActivity(mActivity);
        // Takes the next value from the shared static counter.
        mViewPager.setId(VIEWPAGER++);
        mViewPager.setPageMargin(KeyboardUtil.dipToPx(10.0F));
        // Keeps up to three pages on each side of the current one alive, so nearby page fragments
        // are not destroyed while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);

        // The width is the caller's pixel size; the height keeps whatever the layout declared.
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        layoutParams.width = size;
        mViewPager.setLayoutParams(layoutParams);
        mViewPager.setAdapter(mFragmentPageAdapter);
        // select the first shown page once the pager is laid out
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // ViewPager does not report the initial item through onPageSelected, so it is
                // called by hand to set mIndex, the clickable page and the button states for the
                // first page.
                onPageSelected(mViewPager.getCurrentItem());
            }
        });
        setEditViewPageNum(getPageSize());
        setIsChangeButtonClick();

    }

    /**
     * whether the background and add buttons can be clicked on the current page
     *
     * @return
     */
    public boolean isSetBgAndAddButtonClick() {
        // True when the current page view is missing or has no special template and mIndex is a
        // data page. For example, with 5 data pages and mIndex 5 (the extra item) it returns
        // false; a page with a special template also returns false.
        return getNowPageView() == null || !((MakaPageView) getNowPageView()).getIsHaveSpecialTemplate() ? mIndex < getPageSize() : false;
    }

    /**
     * get page data
     *
     * @return
     */
    public String getData() {

        // Serialized page data from the adapter, or an empty string before setData has run.
        return mFragmentPageAdapter != null ? mFragmentPageAdapter.getData() : "";
    }

    /**
     * @param fromPage
     * @param toPage
     */
    public void changePagePosition(int fromPage, int toPage) {
        if (mFragmentPageAdapter != null) {
            mFragmentPageAdapter.changePagePosition(fromPage, toPage);
        }

    }

    /**
     * delete need changePageNotifyDataSetChanged
     */
    public void changePageNotifyDataSetChanged(final int position) {
        if (mFragmentPageAdapter != null) {
            // After the adapter applies the new page order, the move is delayed by 100 ms so the
            // pager has rebuilt its pages before it jumps to the given position.
            mFragmentPageAdapter.changePagePositionNotifyDataSetChanged();
        }
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                movePage(position);
            }
        }, 100);
        setProjectHaveEdit();
    }

    public void clearViewOperate() {
        MakaView makaView = getNowPageView();
        // Only MakaPageView instances have selection state to clear.
        if (makaView != null && makaView instanceof MakaPageView) {
            ((MakaPageView) makaView).clearOperate();
        }
    }

    /**
     * delete page
     *
     * @param position
     */
    public void deletePage(int position) {
        if (mFragmentPageAdapter != null) {
            mFragmentPageAdapter.deletePage(position);
        }
        setEditViewPageNum(getPageSize());
        setProjectHaveEdit();

        setIsChangeButtonClick();
    }

    /**
     * add new page
     */
    public void addPage(final BasePageDataModel newPageModel) {
        // The uid is the page count after adding, as text: with 3 pages, 3 + 1 is computed before
        // the string concatenation, giving "4".
        newPageModel.setUid(getPageSize() + 1 + "");
        if (mFragmentPageAdapter != null) {
            // The shared activity flag is raised before the adapter receives the page.
            EditProjectActivity.PAGE_CLICK = true;
            mFragmentPageAdapter.addPage(newPageModel);
        }
        // Jumps to the newly added page, which is last because of the count just taken.
        movePage(getPageSize() - 1);
        setIsChangeButtonClick();
        setEditViewPageNum(getPageSize());
    }

    /**
     * setBgButtClick setAddViewClick
     */
    public void setIsChangeButtonClick() {
        // The presenter may still be null while the activity is setting up, in which case the
        // button states are left alone.
        MakaEditAndProjectPresenter makaEditAndProjectPresenter = ((EditProjectActivity) getContext()).getMakaEditAndProjectPresenter();
        if (makaEditAndProjectPresenter != null) {
            makaEditAndProjectPresenter.setBgButtClick(isSetBgAndAddButtonClick());
            makaEditAndProjectPresenter.setAddViewClick(isSetBgAndAddButtonClick());
        }

    }

    /**
     * set project have edit
     */
    public void setProjectHaveEdit() {
        ((EditProjectActivity) getContext()).getPresenterView().markMusicChanged();
    }

    public void setEditViewPageNum(int size) {
        MakaEditAndProjectPresenter makaEditAndProjectPresenter = ((EditProjectActivity) getContext()).getMakaEditAndProjectPresenter();
        makaEditAndProjectPresenter.setPageNum(size);
    }

    /**
     * move page
     *
     * @param index
     */
    public void movePage(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * move page after a delay
     */
    public void movePage(final int index, long delayMill) {
        // The Handler binds to the calling thread's Looper, so this overload must be called from a
        // thread that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                movePage(index);
            }
        }, delayMill);
    }

    /**
     * getNumber of ViewPager
     *
     * @return
     */
    public int getPageSize() {
        return mFragmentPageAdapter != null ? mFragmentPageAdapter.getPageSize() : 0;
    }

    /**
     * getHaveShowPageSize();
     *
     * @return
     */
    public int getHaveShowPageSize() {
        // Number of fragments the adapter has created, which can differ from the number of page
        // models.
        return mFragmentPageAdapter != null ? mFragmentPageAdapter.getFragmentSize() : 0;
    }

    /**
     * upLoadImage
     *
     * @param onAllUpLoadImageListener
     */
    public void upLoadImage(final OnAllUpLoadImageListener onAllUpLoadImageListener) {
        // Shows progress, then waits 100 ms before saving a screenshot of the current page and
        // wiring this view and the caller's listener into the shared upload listener; init()
        // resets it before each upload run.
        if (mUpLoadImageListener != null) {
            ((MakaCommonActivity) getContext()).showProgressDialog();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    saveNowPagePhoto();
                    mUpLoadImageListener.init();
                    mUpLoadImageListener.setOnUpLoadOperation(MakaProjectShowView.this);
                    mUpLoadImageListener.setOnAllUpLoadImageListener(onAllUpLoadImageListener);
                    mFragmentPageAdapter.upLoadImage(mUpLoadImageListener);
                }
            }, 100);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch on this view, including touches outside the pager's narrower width, is
        // passed to the pager with unchanged coordinates.
        return mViewPager != null ? mViewPager.dispatchTouchEvent(event) : super.onTouchEvent(event);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Requests a redraw on every scroll step so this view's own drawing follows the pager.
        invalidate();

    }


    /**
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // mIndex is updated first so getNowPageView below returns the new page; savePhoto instead
        // works on the element's parent view, which is still the page that was left.
        mIndex = position;
        if (mMakaOperateView != null) {
            MakaSelectBorderView makaSelectBorderView = mMakaOperateView.getSelectBorderView();
            // A non-zero border width means a selection border is still shown, so the activity's
            // right-button action is run as if the user had tapped it.
            if (makaSelectBorderView != null && makaSelectBorderView.getWidth() != 0) {
                mActivity.onRightButtonClick(null);

            }
            savePhoto();
            // Cleared after savePhoto has copied the reference into its background task.
            mMakaOperateView = null;
        }

        clearViewOperate();
        setIsChangeButtonClick();

        mActivity.showNewGuidePage(mIndex, true);

        if (mMakaSelectPageView != null) {
            mMakaSelectPageView.setNotClick();
        }
        mMakaSelectPageView = (MakaPageView) getNowPageView();
        if (mMakaSelectPageView != null) {
            mMakaSelectPageView.setClick();
        }
        showProjectBar();
        mActivity.setPageIndex(mIndex);

    }

    public void showProjectBar() {
        if (mActivity != null) {
            // Hides the project bar only on the adapter's last item when the template is not
            // bought. For example, with count 6, position 5 hides the bar and positions 0 to 4
            // show it.
            if (mActivity.getTemplateModel() != null && !mActivity.getTemplateModel().ismIsBuy() && mViewPager.getCurrentItem() == mFragmentPageAdapter.getCount() - 1) {
                mActivity.hideProjectBar();
            } else {
                mActivity.showProjectBar();

            }
        }

    }

    public void setMakaSelectPageView(MakaPageView makaSelectPageView) {
        mMakaSelectPageView = makaSelectPageView;
    }

    /**
     * save a screenshot of the current page if it was edited
     */
    public void saveNowPagePhoto() {
        // Guards against mIndex pointing at the extra item past the data pages. The capture runs
        // on the calling thread, and only when an element was selected or the background changed.
        if (mIndex < getPageSize()) {
            MakaView pageView = mFragmentPageAdapter.getMakaPageFragment(mIndex).getPageMakaView();
            if (pageView instanceof MakaPageView) {
                final MakaPageView pageMakaView = (MakaPageView) pageView;
                if (mMakaOperateView != null || pageMakaView.isChangeBgImage()) {
                    pageMakaView.beforeSaveScreen();
                    pageMakaView.savePrintScreenToFile();
                    pageMakaView.afterSaveScreen();
                    mMakaOperateView = null;
                }
            }
        }

    }

    public int getPageIndex() {
        // Returns -1 when the extra item past the data pages is showing.
        return mIndex < getPageSize() ? mIndex : -1;
    }

    /**
     * save a screenshot of the page holding the selected view in the background
     */
    private void savePhoto() {
        // Prepares the page on the calling thread, waits 900 ms on a background thread, captures
        // the page there, then posts afterSaveScreen back to the view's own thread.
        if (mMakaOperateView != null) {
            MakaView pageView = mMakaOperateView.getParentView();
            if (pageView != null) {
                pageView.beforeSaveScreen();
            }
            Thread thread = new Thread(new Runnable() {
                // Copied when the Runnable is built, so onPageSelected clearing mMakaOperateView
                // straight after savePhoto returns does not affect this thread.
                private MakaOperateView makaOperateView = mMakaOperateView;

                @Override
                public void run() {
                    try {
                        Thread.sleep(900);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    final MakaView pageView = makaOperateView.getParentView();
                    if (pageView != null) {
                        pageView.savePrintScreenToFile();
                        // afterSaveScreen touches the view, so it runs through post rather than on
                        // the worker thread.
                        pageView.post(new Runnable() {
                            @Override
                            public void run() {
                                pageView.afterSaveScreen();
                            }
                        });

                    }

                }
            });
            thread.start();
        }
    }

    public void setNowBgImage(ToCutModel toCutModel) {
        MakaView pageMakaView = getNowPageView();
        // Shows a failure toast when there is no current page. A page view that is not a
        // MakaPageView is silently ignored.
        if (pageMakaView == null) {
            ToastUtil.showToast(R.string.maka_background_set_fail);
        } else if (pageMakaView instanceof MakaPageView) {
            ((MakaPageView) pageMakaView).setChangeBgImage(toCutModel);

        }
    }


    public void setBgClick() {
        // Casts without a type check, so the current page must be a MakaPageView; the page view is
        // passed as the element to select.
        MakaPageView nowPageView = (MakaPageView) getNowPageView();
        nowPageView.onSelectBorderView(nowPageView);
    }

    /**
     * Resolves the fragment at mIndex, returning null before setData or when no fragment exists
     * there.
     */
    public MakaView getNowPageView() {
        if (mFragmentPageAdapter != null) {
            MakaPageFragment makaPageFragment = mFragmentPageAdapter.getMakaPageFragment(mIndex);
            if (makaPageFragment != null) {
                return makaPageFragment.getPageMakaView();
            }

        }
        return null;

    }

    /**
     * get thumbnail of a page
     *
     * @param mIndex
     */
    public String getScreenImageUrl(int mIndex) {
        // The parameter shadows the field, so the caller's index is used, not the current page.
        return mFragmentPageAdapter.getBasePageModel().get(mIndex).getThumbnail();
    }

    /**
     * @return
     */
    public String getCoverUrl() {
        // The cover is the screenshot URL of the first page, or an empty string when there are no
        // pages.
        return mFragmentPageAdapter.getPageSize() > 0 ? mFragmentPageAdapter.getPageFragment(0).getScreenImageUrl() : "";
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * select view to show boder of view
     *
     * @param makaOperateView
     */
    @Override
    public void onSelectView(MakaOperateView makaOperateView) {
        // Remembered so a page change can screenshot the edited page, then forwarded to the
        // listener passed to setData.
        mMakaOperateView = makaOperateView;

        mOnSelectClickLister.onSelectView(mMakaOperateView);
    }

    /**
     * getSize
     *
     * @return
     */
    @Override
    public int getImageSize() {
        // Reports the created-fragment count, not the page-model count.
        return getHaveShowPageSize();
    }


    /**
     * delete view
     *
     * @param makaOperateView
     */
    @Override
    public void deleteMakaView(MakaOperateView makaOperateView) {
        // On success the project is marked as edited; with no current page a failure toast is
        // shown instead.
        MakaPageView pageView = (MakaPageView) getNowPageView();
        if (pageView != null) {
            pageView.deleteMakaView(makaOperateView);
            setProjectHaveEdit();
        } else {
            ToastUtil.showToast(R.string.maka_delete_fail);
        }
    }


    /**
     * addView to nowview
     *
     * @param text
     */
    @Override
    public void addMakaView(String text) {
        MakaPageView pageView = (MakaPageView) getNowPageView();
        if (pageView != null) {
            pageView.addMakaView(text);
        } else {
            ToastUtil.showToast(R.string.maka_add_view_fail);
        }
    }


    /**
     * add an image view to the current page
     *
     * @param toCutModel
     */
    public void addMakaView(final ToCutModel toCutModel) {
        MakaPageView pageView = (MakaPageView) getNowPageView();
        if (pageView != null) {
            pageView.addMakaImageView(toCutModel);
        } else {
            ToastUtil.showToast(R.string.maka_add_view_fail);
        }
    }


    /**
     * save step
     */
    public void newStep() {
        if (mFragmentPageAdapter != null && mViewPager != null) {
            // Uses the pager's current item, not mIndex, so a step is recorded on the visible page
            // even before onPageSelected has run for it.
            MakaPageFragment makaPageFragment = mFragmentPageAdapter.getMakaPageFragment(mViewPager.getCurrentItem());
            if (makaPageFragment != null) {
                makaPageFragment.newStep();
            }
        }
    }

    /**
     * save step
     *
     * @param saveStr
     */
    public void newStep(String saveStr) {
        if (mFragmentPageAdapter != null && mViewPager != null) {
            MakaPageFragment makaPageFragment = mFragmentPageAdapter.getMakaPageFragment(mViewPager.getCurrentItem());
            if (makaPageFragment != null) {
                makaPageFragment.newStep(saveStr);
            }
        }
    }

    public void clearStep() {
        // Assumes setData has created the adapter.
        mFragmentPageAdapter.clearStep();

    }

    /**
     * undo
     */
    public void undo() {
        if (mViewPager != null) {
            MakaPageFragment makaPageFragment = mFragmentPageAdapter.getMakaPageFragment(mViewPager.getCurrentItem());
            if (makaPageFragment != null) {
                // The fragment returns the restored page model, or null when there is nothing to
                // undo. Only a non-null result notifies the activity and replaces that page's data
                // in the adapter.
                BasePageDataModel basePageDataModel = makaPageFragment.undo();
                if (basePageDataModel != null) {
                    mActivity.undoBack();
                    mFragmentPageAdapter.setIndexPageData(mViewPager.getCurrentItem(), basePageDataModel);
                }
            }
        }
    }

    /**
     * redo
     */
    public void redo() {
        if (mViewPager != null) {
            MakaPageFragment makaPageFragment = mFragmentPageAdapter.getMakaPageFragment(mViewPager.getCurrentItem());
            if (makaPageFragment != null) {
                // Mirrors undo, including the same undoBack call to the activity, using the
                // fragment's redo history.
                BasePageDataModel basePageDataModel = makaPageFragment.redo();
                if (basePageDataModel != null) {
                    mActivity.undoBack();
                    mFragmentPageAdapter.setIndexPageData(mViewPager.getCurrentItem(), basePageDataModel);
                }
            }
        }
    }

    public MakaViewPager getViewPager() {
        return mViewPager;
    }

    public void setIsNesGuide(boolean isNesGuide) {
        mIsNesGuide = isNesGuide;
    }

    public void removeBuyView() {
        // Marks the template as bought and has the adapter remove its purchase view, so
        // showProjectBar stops hiding the bar on the last item.
        if (mActivity != null && mActivity.getTemplateModel() != null) {
            mActivity.getTemplateModel().setIsBuy(true);
            mFragmentPageAdapter.removeBuyView();
        }
    }

}
