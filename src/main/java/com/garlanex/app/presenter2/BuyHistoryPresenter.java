/*
 * loadData starts at page 0 with the list view's page size in first-load mode. loadPage lets the
 * base class handle the call, then sends an OrderListRequest tagged with a DataTask of that mode.
 * parseData turns the answer into BuyHistoryModel items. showList then uses the task's mode to
 * either replace the adapter's contents or append to them, and opens or closes load-more depending
 * on whether a full page came back.
 */
package com.garlanex.app.presenter2;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.account.OrderListRequest;
import com.garlanex.app.model.own.BuyHistoryModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.json.JsonFieldReader;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.view.MakaOperationListView;

import java.util.List;

/**
 * Loads the purchase history page by page into the list view, and swaps the list for the empty
 * image when a new load or refresh comes back with no items.
 */
public class BuyHistoryPresenter extends BaseListPresenter {

    private View rootView;

    /**
     * rootView must contain both buy_history_listview and emty_img, because showList looks them up
     * on every first load or refresh.
     */
    public BuyHistoryPresenter(MakaCommonActivity activity, MakaOperationListView listView, View rootView) {
        super(activity, listView);
        this.rootView = rootView;
    }

    public void loadData() {
        loadPage(0, listView.getPageNumber(), MODE_FIRST_LOAD);
    }

    @Override
    protected void showList(List list, DataTask task) {
        // Without a task the mode is unknown, so nothing is shown.
        if (listView != null && task != null) {
            if (task.type == MODE_FIRST_LOAD || task.type == MODE_REFRESH) {
                boolean empty = list.size() == 0;
                rootView.findViewById(R.id.buy_history_listview).setVisibility(empty ? View.GONE : View.VISIBLE);
                rootView.findViewById(R.id.emty_img).setVisibility(empty ? View.VISIBLE : View.GONE);
            }
            // A page shorter than the page size is taken as the last one. With a page size of 10,
            // 7 items close load-more and 10 keep it open; a full last page therefore leaves it
            // open until the next load returns 0 items.
            if (list.size() < listView.getPageNumber()) {
                listView.closeLoadMore();
            } else {
                listView.openLoadMore();
            }
            // Load-more appends to what is shown, while first load and refresh replace the
            // adapter's contents.
            if (task.type == MODE_LOAD_MORE) {
                listView.addData(list);
            } else {
                listView.setAdapter(list);
            }
        }
    }

    @Override
    protected void loadPage(int pageIndex, int pageSize, int mode) {
        super.loadPage(pageIndex, pageSize, mode);
        new OrderListRequest(this, DataTask.create(mode, "")).loadOrders(pageIndex, pageSize);
    }

    @Override
    public Object parseData(Object result, DataTask task) {
        // The items sit under dataList in the response text, and Gson needs the full generic type
        // to build BuyHistoryModel objects instead of plain maps.
        String dataList = new JsonFieldReader(result.toString()).getString("dataList");
        return new Gson().fromJson(dataList, new TypeToken<List<BuyHistoryModel>>() {
        }.getType());
    }
}
