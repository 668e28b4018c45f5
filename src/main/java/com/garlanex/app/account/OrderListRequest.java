/*
 * Loads one page of the user's orders: the session uid and token plus page size and page number
 * become query parameters on ApiUrls.ordersUrl, sent as a GET whose reply goes to the inherited
 * request callback.
 */
package com.garlanex.app.account;

import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

import java.util.Map;

/**
 * The order list request.
 */
public class OrderListRequest extends DataLoader {

    private Map<String, String> params;

    public OrderListRequest(BaseListPresenter handler, DataTask task) {
        super(handler, task);
    }

    public void loadOrders(int pageNumber, int pageSize) {
        // The two arrays line up index by index, so pageSize goes with perPage and pageNumber with
        // pageNumber; loadOrders(2, 20) sends perPage=20 and pageNumber=2.
        String[] keys = {"uid", "token", "perPage", "pageNumber"};
        String[] values = {UserSession.getInstance().getUid(), UserSession.getInstance().getToken(),
                pageSize + "", pageNumber + ""};
        params = buildParams(keys, values);
        String url = OkHttpUtil.buildUrl(ApiUrls.ordersUrl, params);

        OkHttpUtil.getInstance().getString(url, createRequestCallback());
    }

}
