/*
 * Loads the recharge history page by page through PageListRequest and shows it in a
 * MakaOperationListView. parseData turns the response's "dataList" field into a list of
 * RechargeHistoryModel with Gson. showList then switches between the list and the empty image and
 * either replaces or appends the rows. The load type given to loadPage travels in the DataTask to
 * showList.
 */
package com.garlanex.app.presenter2;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.account.PageListRequest;
import com.garlanex.app.model.own.RechargeHistoryModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.json.JsonFieldReader;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.view.MakaOperationListView;

import java.lang.reflect.Type;
import java.util.List;

public class RechargeHistoryPresenter extends BaseListPresenter {

    private String tag = "RechargeHistoryPresenter";

    private View rootView;

    public RechargeHistoryPresenter(MakaCommonActivity activity, MakaOperationListView listView, View rootView) {
        super(activity, listView);
        this.rootView = rootView;
    }

    public void onLoading() {
        // Starts with a new load (type 1) at offset 0, using the list view's page size.
        loadPage(0,listView.getPageNumber(),1);
    }

    @Override
    protected void showList(List list, DataTask task) {
        if (listView != null) {
            // task types: 1 = new load, 2 = refresh, 3 = load more
            if (list.size() == 0 && task != null && (task.type == 1 || task.type == 2)) {
                if (activity != null) {
                    rootView.findViewById(R.id.recharge_history_listview).setVisibility(View.GONE);
                    rootView.findViewById(R.id.emty_img).setVisibility(View.VISIBLE);
                }
            }else if (task != null && (task.type == 1 || task.type == 2)) {
                if (activity != null) {
                    rootView.findViewById(R.id.emty_img).setVisibility(View.GONE);
                    rootView.findViewById(R.id.recharge_history_listview).setVisibility(View.VISIBLE);
                }
            }
            // A short page ends paging. With a page size of 20, a page of 12 closes load-more,
            // while exactly 20 keeps it open even if the next page turns out empty.
            if (list.size() < listView.getPageNumber()) {
                listView.closeLoadMore();
            } else {
                listView.openLoadMore();
            }
            // Types 1 and 2 replace the adapter data; type 3 appends.
            if (task.type == 1) {
                listView.setAdapter(list);
            } else if (task.type == 3) {
                listView.addData(list);
            } else if (task.type == 2) {
                listView.setAdapter(list);
            }
        }
    }

    @Override
    protected void loadPage(int totalItem, int page, int type) {
        // The superclass runs first, then the request is sent with the same type so showList can
        // tell load, refresh and load-more apart.
        super.loadPage(totalItem, page, type);
        Log.i(tag,"page="+totalItem+"   pageNumber="+page+"   call"+type);
        new PageListRequest(this, DataTask.create(type,"")).loadPagedOrders(totalItem,page);
    }

    @Override
    public Object parseData(Object result, DataTask task) {
        JsonFieldReader jsonFieldReader = new JsonFieldReader(result.toString());

        TypeToken<List<RechargeHistoryModel>> typeToken = new TypeToken<List<RechargeHistoryModel>>() {
        };
        Type type = typeToken.getType();
        // The list is pulled out as a JSON string, then parsed with Gson using the TypeToken's
        // generic type.
        String jsonObject = jsonFieldReader.getString("dataList");
        Gson gson = new Gson();
        return (List<RechargeHistoryModel>) gson.fromJson(jsonObject, type);
    }
}
