/*
 * Loads one page from ApiUrls.rechargeV4Url with the same query as the order list: session uid and
 * token, page size as perPage and page number as pageNumber, sent as a GET to the inherited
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
 * The paged list request.
 */
public class PageListRequest extends DataLoader {

    private Map<String, String> params;

    public PageListRequest(BaseListPresenter handler, DataTask task) {
        super(handler, task);
    }

    public void loadPagedOrders(int pageNumber, int pageSize) {
        // Keys pair with values by index; loadPagedOrders(1, 10) yields perPage=10 and
        // pageNumber=1. The params field is replaced on every call.
        String[] keys = {"uid", "token", "perPage", "pageNumber"};
        String[] values = {UserSession.getInstance().getUid(), UserSession.getInstance().getToken(),
                pageSize + "", pageNumber + ""};
        params = buildParams(keys, values);
        String url = OkHttpUtil.buildUrl(ApiUrls.rechargeV4Url, params);

        OkHttpUtil.getInstance().getString(url, createRequestCallback());
    }

}
