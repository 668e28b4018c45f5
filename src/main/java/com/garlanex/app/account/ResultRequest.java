/*
 * Submits a result event for one library item: a signed JSON POST with an empty map to
 * ApiUrls.copyEventUrl followed by libraryId, whose reply goes to the inherited response callback.
 */
package com.garlanex.app.account;

import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The result submit request.
 */
public class ResultRequest extends DataLoader {


    public ResultRequest(BaseListPresenter handler) {
        super(handler);
    }
    /**
     * submitResult
     *
     * @param type the result type
     */
    public void submitResult(String libraryId, int type, String tag) {
        OkHttpUtil.buildAuthFormBody((Map) null);
        // The type and tag are set on the callback as a DataTask before sending, so the callback
        // holds them when the reply arrives.
        ResponseCallback responseCallback = createResponseCallback();
        responseCallback.setModel(DataTask.create(type, tag));
        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.copyEventUrl + libraryId,new HashMap(),
                responseCallback);
    }

}
