/*
 * Shows one subject's templates in a paged grid with pull-to-refresh. open packs the subject's
 * fields into the intent, and onCreate reads them and builds a CategoryTemplateLoader for the
 * subject id before the base onCreate call. initData gives the adapter an empty list, connects the
 * adapter's load-more event to loader.loadMore and asks for the first page. The loader answers
 * through onLoadData, which replaces the list, and onLoadMoreData, which appends to it. An empty
 * page turns load-more off and shows the "no more data" footer.
 */
package com.garlanex.app.ui.homepage.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.adapter.TemplateListAdapter;
import com.garlanex.app.homepage.CategoryTemplateLoader;
import com.garlanex.app.homepage.PagedListLoader;
import com.garlanex.app.model.homepage.store.SubjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题详情
 */
public class SubjectDetailActivity extends MakaCommonActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        PagedListLoader.PagedCallback<TemplateModel> {

    private String mTitle;

    private String mDescription;

    private MakaGridView mGridView;

    private String mThumb;

    /**
     * Defaults to 0 when the intent has no "id" extra.
     */
    private int mId;

    private TemplateListAdapter mDetailAdapter;

    private View mLoadMoreView;

    private CategoryTemplateLoader mMission;

    private View mNoMoreView;
    private MakaSwipeRefreshLayout mRefreshLayout;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mDescription = intent.getStringExtra("description");
        mThumb = intent.getStringExtra("thumb");
        mId = intent.getIntExtra("id", 0);
        // Built here, before the base onCreate call, so initData can use it.
        mMission = new CategoryTemplateLoader(this, mId);
        Log.d("SubjectDetailActiviety", "onCreate:id=" + mId);
        super.onCreate(savedInstanceState, R.layout.activity_subject_detail, mTitle, "");
    }

    @Override
    protected void initView() {
        super.initView();
        mRefreshLayout = (MakaSwipeRefreshLayout) findViewById(R.id.refresh_container);
        mRefreshLayout.setOnRefreshListener(this);
        mGridView = (MakaGridView) findViewById(R.id.subjectDetailGridView);
        // Each footer is inflated only if it does not exist yet, then hidden and added to the
        // grid; the progress footer comes before the no-more footer.
        if (mLoadMoreView == null) {
            mLoadMoreView = View.inflate(this, R.layout.bucket_progress_bar, null);
        }
        mLoadMoreView.setVisibility(View.GONE);
        mGridView.addFooterView(mLoadMoreView);
        if (mNoMoreView == null) {
            // Inflated against the grid without attaching, so the grid's layout params apply;
            // addFooterView does the actual adding.
            mNoMoreView = LayoutInflater.from(this).inflate(R.layout.view_no_more_data, mGridView, false);
        }
        mNoMoreView.setVisibility(View.GONE);
        mGridView.addFooterView(mNoMoreView);
        mDetailAdapter = new TemplateListAdapter(this);
        mGridView.setAdapter(mDetailAdapter);
        // The adapter also serves as the grid's item click listener.
        mGridView.setOnItemClickListener(mDetailAdapter);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
    }

    @Override
    protected void initData() {
        super.initData();
        // An empty list is set before the first page arrives, so the adapter starts with items
        // rather than none.
        mDetailAdapter.setItems(new ArrayList<TemplateModel>());
        mDetailAdapter.enableLoadMore();
        mDetailAdapter.setOnLoadMoreListener(new MakaBaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mMission.loadMore();
            }
        });
        mMission.refresh();
    }

    @Override
    public void onLoadData(List<TemplateModel> data) {
        // The refresh spinner stops on every callback; a null list leaves the grid unchanged.
        mRefreshLayout.setRefreshing(false);
        if (data != null) {
            // Clearing before setting makes a refresh replace the shown page instead of adding to
            // it.
            mDetailAdapter.clearItems();
            mDetailAdapter.setItems(data);
            mLoadMoreView.setVisibility(View.GONE);
            if (data.size() == 0) {
                mDetailAdapter.disableLoadMore();
                mNoMoreView.setVisibility(View.VISIBLE);
            } else {
                mDetailAdapter.enableLoadMore();
                mNoMoreView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadMoreData(List<TemplateModel> data) {
        if (data != null) {
            // A later page is appended; an empty page, for example after the last page, turns
            // load-more off and shows the no-more footer.
            mDetailAdapter.addItems(data);
            if (data.size() == 0) {
                mDetailAdapter.disableLoadMore();
                mNoMoreView.setVisibility(View.VISIBLE);
            } else {
                mDetailAdapter.enableLoadMore();
                mNoMoreView.setVisibility(View.GONE);
            }
        }
    }

    public static void open(Activity activity, SubjectModel subject) {
        // A null subject opens nothing.
        if (subject != null) {
            Intent intent = new Intent(activity, SubjectDetailActivity.class);
            intent.putExtra("title", subject.getTitle());
            intent.putExtra("description", subject.getDescription());
            intent.putExtra("id", subject.getId());
            intent.putExtra("thumb", subject.getThumb());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.maka_activity_right_in, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onRefresh() {
        mMission.refresh();
    }
}
