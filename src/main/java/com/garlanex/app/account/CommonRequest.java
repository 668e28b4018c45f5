/*
 * Requests the pay configs with a plain GET of ApiUrls.payConfigsUrl and no parameters; the reply
 * goes to the inherited createRequestCallback, with the handler and task given to the constructor.
 */
package com.garlanex.app.account;

import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

/**
 * The pay configs request.
 */
public class CommonRequest extends DataLoader {

    public CommonRequest(BaseListPresenter handler, DataTask task) {
        super(handler, task);
    }

    public void fetchDefault() {
        OkHttpUtil.getInstance().getString(ApiUrls.payConfigsUrl, createRequestCallback());
    }

}
