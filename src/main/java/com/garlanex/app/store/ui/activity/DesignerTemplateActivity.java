/*
 * Shows a paged grid of templates for one designer uid and one type, maka or poster, loaded
 * through a TemplateListMission. initToolBar reads the intent extras, and startInitView builds the
 * grid, adapter and footer from them. startInitData creates the mission with this activity as both
 * the list callback and the load-more callback, and startSetViewData asks for the first page. Pull
 * to refresh reloads the first page, and reaching the end of the grid asks for the next one. The
 * two pairs of result callbacks update the adapter and the footer, and a RESULT_OK from a child
 * screen is passed back to this screen's caller.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.base.request.ListDataMission;
import com.garlanex.app.store.data.designer.TemplateListMission;
import com.garlanex.app.store.ui.adapter.TemplateListAdapter;
import com.garlanex.app.store.ui.view.LoadMoreView;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按设计师uid和类型（maka或poster）分页展示模板列表
 */

public class DesignerTemplateActivity extends StoreBaseActivity implements ListDataMission.ListCallback<TemplateModel>, ListDataMission.ListMoreCallback<TemplateModel> {
    /**
     * Request code for launching this screen; onActivityResult here does not check request codes.
     */
    public static final int REQUEST_CODE=1;
    public static final int SOURCE_POSTER=2;
    public static final int SOURCE_OTHER=3;
    private TemplateListMission presenter=null;
    private StoreToolBar toolBar;
    private TemplateListAdapter adapter;
    private MakaSwipeRefreshLayout refreshLayout ;
    private MakaGridView gridView;
    private String type;//items的类型，分为poster和maka
    private String uid;
    private MakaBaseAdapter.OnLoadMoreListener loadMoreListener;
    private LoadMoreView loadMoreView;
    /**
     * When true, the adapter and the search screen are told the list is for editing; search
     * receives it as 1 or 0.
     */
    private boolean editMode=false;

    public static void start(Activity activity,String uid,String type,boolean editMode){
        Intent intent=new Intent(activity,DesignerTemplateActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("isEdit",editMode);
        intent.putExtra("uid",uid);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_store_post_template;
    }

    @Override
    protected void initToolBar() {
        // Extras are read here, so type, uid and editMode are set before the view and data steps
        // that use them; type must be non-null because the title check calls equals on it.
        loadIntentExtras();
        toolBar = (StoreToolBar)this.findViewById(R.id.tool_bar_id);
        toolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView tvTitle, ImageView img, TextView tvSearchTitle) {
                // A type other than maka or poster leaves the title unchanged.
                if(type.equals("maka")){
                    tvTitle.setText(R.string.h5);
                }else if(type.equals("poster")){
                    tvTitle.setText(R.string.maka_poster);
                }
                img.setVisibility(View.VISIBLE);
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackSearchClick();
                        SearchActivity.start(DesignerTemplateActivity.this,type,editMode?1:0);
                    }
                };
            }
        });
    }



    private void trackSearchClick() {
        Map<String, String> param = new HashMap<>();
        // Only the two known types record a click; any other type records nothing.
        if ("maka".equals(type)) {
            param.put("来源", "H5商店");
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", param);
        } else if ("poster".equals(type)) {
            param.put("来源", "海报商店");
            StatUtil.recordClickWithParams("NEW_STORE_SEARCH_CLICK", param);
        }

    }

    private void loadIntentExtras() {
        this.type=this.getIntent().getStringExtra("type");
        this.uid=this.getIntent().getStringExtra("uid");
        this.editMode=getIntent().getBooleanExtra("isEdit",false);
    }

    @Override
    protected void startInitView() {
        refreshLayout = (MakaSwipeRefreshLayout)this.findViewById(R.id.template_list_refresh_layout);
        gridView=(MakaGridView)this.findViewById(R.id.template_list_grid);
        loadMoreView=new LoadMoreView(this);
        adapter=new TemplateListAdapter(this, editMode,type);
        loadMoreListener=new MakaBaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer shows loading until onMoreDataLoaded or onLoadFailed clears it.
                loadMoreView.setLoadingMore(true);
                // presenter is set in startInitData, so these listeners depend on that step having
                // run before the user can refresh or scroll.
                presenter.loadMoreData();
            }
        };
        adapter.setOnLoadMoreListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                presenter.getData();
            }
        });
        gridView.addFooterView(loadMoreView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
    }


    @Override
    protected void startInitData() {
        presenter=new TemplateListMission(this.uid,this.type,this,this);
    }

    @Override
    protected void startSetViewData() {
        refreshLayout.setRefreshing(true);
        presenter.getData();
    }

    @Override
    protected void cancelMission() {
        presenter.cancel();
    }

    @Override
    public void onDataLoaded(List<TemplateModel> data) {
        refreshLayout.setRefreshing(false);
        // Null data only stops the spinner and leaves the grid as it was.
        if(data!=null){
            adapter.setItems(data);
            // An empty first page turns paging off and shows the no-data footer; any non-empty
            // page, even a short one, keeps paging on.
            if(data.size()>0){
                adapter.enableLoadMore();
                loadMoreView.setNoData(false);
            } else {
                adapter.disableLoadMore();
                loadMoreView.setNoData(true);
            }
        }
    }

    @Override
    public void onListLoadFailed(String error) {
        refreshLayout.setRefreshing(false);
        ToastUtil.showToastOnMainThread(error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode){
            // Any successful child result, whatever its request code, is copied onto this screen's
            // own intent and returned to its caller before this screen finishes; the child must
            // supply data, or getExtras fails.
            case Activity.RESULT_OK:
                Bundle bundle=data.getExtras();
                Intent intent=getIntent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK,intent);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMoreDataLoaded(List<TemplateModel> data) {
        loadMoreView.setLoadingMore(false);
        if(data!=null){
            adapter.addItems(data);
            // Paging stops only at the first empty page; e.g. pages of 20, 20, 5 and then 0 items
            // stop after the fourth request.
            if(!data.isEmpty()){
                adapter.enableLoadMore();
                loadMoreView.setNoData(false);
            } else {
                adapter.disableLoadMore();
                loadMoreView.setNoData(true);
            }
        }

    }

    @Override
    public void onLoadFailed(String error) {
        // The load-more state is left as it was, so only the footer and a toast change.
        loadMoreView.setLoadingMore(false);
        ToastUtil.showToastOnMainThread(error);
    }
}
