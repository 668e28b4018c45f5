/*
 * Screen that lists pages to add, in a pull-to-refresh grid, for the id passed in the launch
 * intent. initView builds the grid and a DesignNormalAdapter that also handles item clicks.
 * initData creates a PageListPresenter and asks it to load pages either by category or by keyword.
 * The presenter reaches the adapter through getAdapter, which also stops the refresh spinner, and
 * onResume asks the adapter to open a pending project once the user is logged in.
 */
package com.garlanex.app.ui.createproject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.DesignNormalAdapter;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.createproject.AddPageModel;
import com.garlanex.app.presenter.createproject.PageListPresenter;
import com.garlanex.app.presenter.createproject.PageListView;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;

import java.util.List;

public class AddPageActivity extends MakaCommonActivity implements SwipeRefreshLayout.OnRefreshListener, PageListView {

    public static final String KEY_ID = "";

    private GridView mGridView = null;
    private PageListPresenter mAddPage = null;
    private NetworkImageLoader mImageLoader;
    private String mId;
    private DesignNormalAdapter mAdapter;
    private SwipeRefreshLayout mRefreshContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read from the intent before the base-class setup runs, so it is already in
        // place whenever initData branches on it.
        mId = getIntent().getStringExtra(KEY_ID);
        super.onCreate(savedInstanceState,R.layout.activity_add_page,
                R.string.maka_add_on_page,
                R.drawable.maka_navbar_dropdown);
        initTopBarViews();
    }

    public static void open(Context context,String id){
        Intent intent = new Intent(context,AddPageActivity.class);
        intent.putExtra(KEY_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mAdapter != null && UserSession.isLoggedIn()) {
            // Posting defers openPendingProject to a later pass of the main looper instead of
            // running it inside onResume.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.openPendingProject();
                }
            });
        }
    }

    protected void initTopBarViews() {
        mBarView.getRightImageButton().setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        initImageLoader();
        mGridView = (GridView) findViewById(R.id.gridview);
        mRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
        mRefreshContainer.setOnRefreshListener(this);
        mAdapter = new DesignNormalAdapter(AddPageActivity.this, mImageLoader);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mAdapter);
    }

    private void  initImageLoader(){
        mImageLoader = new NetworkImageLoader();
    }

    @Override
    protected void initData() {
        super.initData();
        mAddPage = new PageListPresenter(this);
        // Id 6 is loaded by category with no adapter keyword. Every other id becomes the adapter
        // keyword and is loaded with loadPages. mId must be non-null here.
        if (mId.equals("6")) {
            mAddPage.loadPagesByCate(mId);
        }else {
            mAdapter.setKeyword(mId);
            mAddPage.loadPages(mId);
        }
    }


    @Override
    public void setData(List<AddPageModel> datas) {


    }

    @Override
    public MakaBaseAdapter getAdapter() {
        // Handing out the adapter marks the end of a load, so the spinner started by a pull is
        // stopped here.
        mRefreshContainer.setRefreshing(false);
        return mAdapter;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

    }

    @Override
    public void onRefresh() {
        // A pull reruns initData, which builds a new presenter and repeats the same load for mId.
        initData();
    }
}
