/*
 * Runs the template store tab. It hosts a HomeStoreFragment as a child and adds a top bar with
 * search and a classify popup, plus a label panel that slides in and out. LabelListRepository
 * fetches the labels and reports back through getLabelSuccess/getLabelError, which fill a
 * four-column grid. Picking a label records it in mCurrentLabel/mCurrentLabelId, closes the panel,
 * and passes the label to the child only after the close animation ends. Classify changes update
 * the right-hand title and reload the child. The back key closes an open panel. A double click on
 * the navigation bar scrolls the child to the top.
 */
package com.garlanex.app.ui.homepage.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.AnimationEndListener;
import com.garlanex.app.adapter.LabelAdapter;
import com.garlanex.app.homepage.LabelListRepository;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.presenter.LabelCache;
import com.garlanex.app.presenter.LabelCacheImpl;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.view.NavigationBarView;
import com.garlanex.app.view.homepage.TemplateClassifyView;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class HomeDesignFragmentNew extends BaseFragment implements View.OnClickListener, LabelListRepository.LabelListCallback, NavigationBarView.OnDblClickListener, TemplateClassifyView.ClassifyListener{
    private static final String TAG = "HomeDesignFragmentNew";
    private View mView;

    private TextView mTemplateClassify;
    private View mSearchView;

    /**
     * Built with this fragment as its callback, so fetch results come back to
     * getLabelSuccess/getLabelError.
     */
    private LabelListRepository mAAllLabel;
    private LabelModel mCurrentLabel;
    private String mCurrentLabelId;
    private LabelAdapter mIndustryAdapter;
    private GridView mIndustryGridView;
    private View mLabelView;

    private LabelCache mILabelModel;

    /**
     * Created in initView() and placed in R.id.content as a child fragment.
     */
    private HomeStoreFragment mHomeStoreFragment;

    private TemplateClassifyView mTemplateClassifyPop;

    private NavigationBarView mNavigationBar;

    private NetworkImageLoader mImageLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAAllLabel = new LabelListRepository(this);
        mILabelModel = new LabelCacheImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once; later calls detach the kept view from its old parent, so initView() runs
        // once per instance.
        if(mView == null){
            mView = View.inflate(getActivity(), R.layout.fragment_home_new, null);
            initView();
        } else {
            removeParent(mView);
        }
        return mView;
    }
    private void initView(){
        mNavigationBar = (NavigationBarView) mView.findViewById(R.id.title_bar);
        mNavigationBar.setOnDblClickListener(this);
        mNavigationBar.setVisibility(View.GONE);

        mSearchView = mView.findViewById(R.id.searchView);
        mSearchView.setOnClickListener(this);
        mTemplateClassify = (TextView) mView.findViewById(R.id.rightTextView);
        mTemplateClassify.setText(R.string.maka_default);
        mTemplateClassify.setTextColor(getResources().getColor(R.color.maka_font_color_white));
        mTemplateClassify.setCompoundDrawablePadding(ScreenUtils.dpToPx(4));
        mTemplateClassify.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.maka_store_sort, 0);
        mTemplateClassify.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.right).setOnClickListener(this);
        ((TextView)mView.findViewById(R.id.title)).setText(R.string.maka_store_template);
        mView.findViewById(R.id.left).setVisibility(View.GONE);

        mHomeStoreFragment = HomeStoreFragment.newInstance();

        mLabelView = mView.findViewById(R.id.label_view);
        mLabelView.setVisibility(View.GONE);
        mView.findViewById(R.id.close_label).setOnClickListener(this);

        // Gives the child a back-reference before the transaction that adds it.
        mHomeStoreFragment.setHomeDesignFragment(this);

        mIndustryGridView = (GridView) mView.findViewById(R.id.grid_industry);
        mIndustryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter exists only after labels load; taps before that are ignored.
                if(mIndustryAdapter != null){
                    selectLabel(mIndustryAdapter.getLabel(position));
                }
            }
        });
        setGridViewSpace(mIndustryGridView);

        getChildFragmentManager().beginTransaction().replace(R.id.content, mHomeStoreFragment).commit();

        // Starts the label fetch; closeAddLabel(null) then runs the close animation, which ends
        // with the panel GONE and no label selected.
        mAAllLabel.fetchIndustryLabels();
        closeAddLabel(null);
        // Retry fetches again; the success and error callbacks hide or show the progress and retry
        // views.
        mLabelView.findViewById(R.id.all_label_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAAllLabel.fetchIndustryLabels();
            }
        });
    }

    public void setImageLoader(NetworkImageLoader imageLoader){
        mImageLoader = imageLoader;

    }

    public static HomeDesignFragmentNew newInstance(){
        return new HomeDesignFragmentNew();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.right:
                // The popup is created once, on first use, and anchored to the right-hand text.
                if(mTemplateClassifyPop == null){
                    mTemplateClassifyPop = new TemplateClassifyView(getActivity());
                    mTemplateClassifyPop.addListener(this);
                }
                mTemplateClassifyPop.show(mTemplateClassify);
                break;
            case R.id.searchView:
                startActivity(new Intent(getActivity(), MySearchActivity.class));
                break;
            case R.id.close_label:
                Log.i(TAG, "--close--->");
                closeAddLabel(null);
                break;
        }
    }

    public void setRightTitle(String text){
        mTemplateClassify.setText(text);
    }

    public void showAddLabel(){
        // Does nothing while an animation on the panel is still running. The panel stays INVISIBLE
        // during the open animation and turns VISIBLE only when it ends, after the adapter has
        // marked the current label.
        if(mLabelView.getAnimation() == null || mLabelView.getAnimation().hasEnded()){
            mLabelView.setVisibility(View.INVISIBLE);
            if(mIndustryAdapter != null) {
                mIndustryAdapter.setSelectedLabel(mCurrentLabel);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.select_contact_open);
            animation.setAnimationListener(new AnimationEndListener(){

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLabelView.setVisibility(View.VISIBLE);
                }
            });
            mLabelView.startAnimation(animation);
        }
    }

    public void closeAddLabel(final LabelModel newLabel){
        // Uses the same guard, so a call made during a running animation is dropped. A non-null
        // label reaches the child only when the close animation ends and the panel is GONE; null
        // just closes.
        if(mLabelView.getAnimation() == null || mLabelView.getAnimation().hasEnded()){
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.select_contact_close);
            animation.setAnimationListener(new AnimationEndListener(){

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLabelView.setVisibility(View.GONE);
                    if(newLabel != null) mHomeStoreFragment.selectLabel(newLabel);
                }
            });
            mLabelView.startAnimation(animation);
        }
    }

    /**
     * No-argument form used by the back key.
     */
    public void closeAddLabel(){
        closeAddLabel(null);
    }

    public void selectLabel(LabelModel labelModel){
        // Stores the id for the next adapter build in fillAllLabels() and the model for the
        // highlight in showAddLabel().
        mCurrentLabelId = labelModel.getId();
        mCurrentLabel = labelModel;
        closeAddLabel(labelModel);
    }

    @Override
    public void getLabelSuccess(List<LabelModel> industries, List<LabelModel> labels) {
        // Appends the other labels to the industries list itself, so the grid shows industries
        // first, then the rest, as one list.
        industries.addAll(labels);
        fillAllLabels(industries);
        mLabelView.findViewById(R.id.all_label_progress).setVisibility(View.GONE);
        mLabelView.findViewById(R.id.all_label_retry).setVisibility(View.GONE);
    }

    private void fillAllLabels(List<LabelModel> industries) {
        // A new adapter is built on each successful fetch, with the current label id for the
        // selection.
        mIndustryAdapter = new LabelAdapter(getActivity(), mCurrentLabelId, industries);
        setGridHeight(mIndustryGridView, industries.size());
        mIndustryGridView.setAdapter(mIndustryAdapter);
    }

    @Override
    public void getLabelError() {
        mLabelView.findViewById(R.id.all_label_progress).setVisibility(View.GONE);
        mLabelView.findViewById(R.id.all_label_retry).setVisibility(View.VISIBLE);
    }

    private void setGridViewSpace(GridView gridView) {
        int horizontalSpacing = ScreenUtils.dpToPx(12);
        gridView.setHorizontalSpacing(horizontalSpacing);
        int verticalSpacing = ScreenUtils.dpToPx(20);
        gridView.setVerticalSpacing(verticalSpacing);
    }

    /**
     * Rows are the size divided by 4, rounded up. Height is 20dp for the top, plus 30dp per row
     * and 20dp of spacing per row. For 10 labels: 10 % 4 = 2, so 3 rows and 20 + 90 + 60 = 170dp.
     * For 8 labels: 2 rows and 120dp. For 0 labels: 20dp. The cast needs the grid's parent to be a
     * LinearLayout.
     */
    private void setGridHeight(GridView gridView, int size) {
        int numColums = 4;
        int numRows = size % numColums != 0 ? size / numColums + 1 : size / numColums;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        int layoutMarginTop = ScreenUtils.dpToPx(20);

        int labelItemHeight = ScreenUtils.dpToPx(30);
        int verticalSpacingTotal = numRows * layoutMarginTop;

        params.height = layoutMarginTop + numRows * labelItemHeight + verticalSpacingTotal;
        gridView.setLayoutParams(params);
    }

    /**
     * 双击滚动到顶部
     */
    @Override
    public boolean onDblClick(View baseView) {
        // Before initView() creates the child, the double click is not handled.
        if(mHomeStoreFragment == null) return false;
        mHomeStoreFragment.scrollToTop();
        return true;
    }

    @Override
    public boolean onBackPress() {
        // Before the view exists, back falls through to the base handling.
        if(mLabelView == null) return super.onBackPress();
        // A fully shown panel takes the back press and closes. While it is still INVISIBLE during
        // its open animation, back goes to the base class.
        if(mLabelView.getVisibility() == View.VISIBLE){
            closeAddLabel();
            return true;
        }
        return super.onBackPress();
    }

    /**
     * 模板分类切换后更新右侧标题并刷新列表
     */
    @Override
    public void onClassifyChanged(String id, String name) {
        // The id is not used; only the name is shown, then the child reloads its data.
        setRightTitle(name);
        mHomeStoreFragment.selectData();
    }

    /**
     * Records the label like selectLabel() does, but neither closes the panel nor notifies the
     * child.
     */
    public void setCurrentLabelId(LabelModel label){
        mCurrentLabelId = label.getId();
        mCurrentLabel = label;
    }
}
