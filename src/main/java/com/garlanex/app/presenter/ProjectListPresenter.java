/*
 * Pages through a project list in a grid with pull-to-refresh and load-more. loadProjects fetches
 * page 0 with 10 items per page. onLoadMore, called by the adapter, advances page_number in the
 * shared params map and appends the next page. refreshPage resets the map to page 0 and replaces
 * the list. Callbacks update projects and post 100, 101 or 102 to the handler, which updates the
 * adapter and grid. loadProjects must run first, because it sets the url, params and type fields
 * that the other two methods read.
 */
package com.garlanex.app.presenter;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.adapter.ProjectListAdapter;
import com.garlanex.app.model.homepage.ProjectModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectListPresenter extends BaseListPresenter implements MakaBaseAdapter.OnLoadMoreListener{


    private Map<String,String> params;
    private String url;
    private Type type;
    /**
     * Starts empty; the first-load callback swaps in the response list, and later calls change
     * that list in place through clear and addAll.
     */
    private List<ProjectModel> projects = new ArrayList<>();
    private RefreshableGridView view;
    private ProjectListAdapter adapter;

    private ViewMarker dataSource;

    public ProjectListPresenter(MakaCommonActivity context, RefreshableGridView view)
    {
        super(context);
        this.view = view;
    }
    /**
     * The field initializer runs before the constructor body, and the no-argument Handler binds to
     * the looper of the creating thread.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (activity != null) {
                activity.closeProgressDialog();
                switch (msg.what) {
                    case 100:
                        // Uses the adapter that loadProjects built before sending the request.
                        onLoading();
                        adapter.addItems(projects);
                        view.getGridView().setAdapter(adapter);
                        break;
                    case 101:
                        onLoading();
                        // A new adapter is built so that the refreshed page is not added on top of
                        // the old items.
                        adapter = new ProjectListAdapter(activity);
                        adapter.setImageLoader(view.getImageLoader());
                        view.getGridView().setOnItemClickListener(adapter);
                        adapter.setOnLoadMoreListener(ProjectListPresenter.this);
                        adapter.addItems(projects);
                        view.endRefresh();
                        view.getGridView().setAdapter(adapter);
                        break;
                    case 102:
                        view.endLoadmore();
                        // No items are added here; it only ends the load-more indicator and asks
                        // the adapter to redraw.
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };


    // 整页时允许继续加载更多
    private void onLoading()
    {
        // A full page hints that more may follow: 20 projects keep load-more on, while 13 turn it
        // off.
        if (projects.size()%10==0) {
            adapter.enableLoadMore();
        } else {
            adapter.disableLoadMore();
        }
    }




    public void loadProjects(String url) {
        this.url = url;
        // The adapter and its listeners are set up before the request, so the handler's message
        // 100 finds them ready.
        adapter = new ProjectListAdapter(activity);

        adapter.setImageLoader(view.getImageLoader());
        adapter.setOnLoadMoreListener(this);
        view.getGridView().setOnItemClickListener(adapter);
        params = new HashMap<>();
        // per_page matches the modulo 10 used in onLoading; changing one requires changing the
        // other.
        params.put("page_number", "0");
        params.put("per_page", "10");
        type = new TypeToken<BaseListDataModel<ProjectModel>>() {
        }.getType();
        String url1 = OkHttpUtil.buildUrl(url, params);

        activity.showProgressDialog();
        OkHttpUtil.getInstance().getList(type, url1, new ListCallback<ProjectModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<ProjectModel> data) {
                if (activity != null) {
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        projects = data.getData();
                        handler.sendEmptyMessage(100);
                    } else {
                        // An empty first page only closes the dialog, and the grid is left without
                        // an adapter.
                        activity.closeProgressDialog();
                    }
                }
            }
        });

    }



    @Override
    public void onLoadMore()
    {
        view.startLoadMore();
        // Page "0" becomes "1". The increment happens before the answer arrives, and an empty
        // answer does not undo it.
        int pageNo = Integer.parseInt(params.get("page_number"));
        params.put("page_number", (pageNo+1)+"");
        String url1 = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getList(type, url1, new ListCallback<ProjectModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<ProjectModel> data) {
                if (activity != null) {
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        projects.addAll(data.getData());
                        handler.sendEmptyMessage(102);
                    } else {
                        // An empty page ends paging, and message 102 still follows so that the
                        // load-more indicator stops.
                        adapter.disableLoadMore();
                        handler.sendEmptyMessage(102);
                    }
                }
            }
        });
    }
    @Override
    public boolean refreshPage()
    {
        // Only the page number is reset; per_page and the url stay as loadProjects set them.
        params.put("page_number", "0");
        String url1 = OkHttpUtil.buildUrl(url, params);
        OkHttpUtil.getInstance().getList(type, url1, new ListCallback<ProjectModel>() {
            @Override
            public void onLoadSuccess(BaseListDataModel.Result<ProjectModel> data) {
                if (activity != null) {
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        // The list is cleared and refilled in place, and only after a non-empty
                        // answer.
                        projects.clear();
                        projects.addAll(data.getData());
                        handler.sendEmptyMessage(101);
                    } else {
                        view.endRefresh();
                    }
                }
            }
        });
        // Returns false at once; the refresh finishes later through message 101, or endRefresh
        // when the answer is empty.
        return false;
    }
}
