/*
 * Loads one page of the designer public homepage list, keeping the last page that loaded for
 * relative requests and the pending Call for cancel(). The callback clears request only when
 * request still points at the Call that produced this response. As a result, an earlier response
 * arriving late does not forget a newer fetchPage's Call. On success the requested page is stored
 * and reported; errors leave it unchanged.
 */
package com.garlanex.app.api;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.callback.LoadCallback;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import okhttp3.Call;

import java.lang.reflect.Type;
import java.util.List;

public class DesignerPublicListApi {
    public static final String PUB_LIST_URL_FORMAT = "%s/api/v4/designer/homepage_pub_list?page=%s";

    private Call request;

    private int page = 0;


    public Call fetchPage(int anotherPage, final LoadCallback<List<DesignerInfoModel>> callback) {
        //负数表示相对于当前页的偏移
        if (anotherPage < 0) {
            // With page 0, an anotherPage of -1 becomes 1.
            anotherPage = this.page - anotherPage;
        }
        final int tempPage = anotherPage;

        Type tRefresh = new TypeToken<BaseDataModel<List<DesignerInfoModel>>>() {
        }.getType();

        String url = String.format(PUB_LIST_URL_FORMAT, ApiUrls.baseUrl, anotherPage);
        // A one-element array because the anonymous callback needs the Call that getJson only
        // returns afterwards. The array reference is final, and its slot is filled once getJson
        // returns.
        final Call[] self = new Call[1];
        // Both are set to the same Call. self[0] keeps this call's identity even after request is
        // replaced by a newer fetch.
        request = self[0] = OkHttpUtil.getInstance().getJson(tRefresh, url, new DataCallback<List<DesignerInfoModel>>() {

            @Override
            public void onLoadSuccess(BaseDataModel<List<DesignerInfoModel>> mDs) {
                // Cleared first when still the pending one, so cancel() after completion does nothing.
                if (request == self[0]) {
                    request = null;
                }
                if (mDs == null || mDs.getmCode() != 200) {
                    if (mDs != null) {
                        callback.onError(mDs.getmMessage(), mDs.getmCode());
                    } else {
                        callback.onError(null, 0);
                    }
                    return;
                }

                page = tempPage;

                // Only the envelope and its code are checked, so the data handed on may be null.
                callback.onSuccess(page, mDs.getData());
            }
        });

        return request;
    }

    public int getPage() {
        return page;
    }

    /**
     * Only the most recent Call can be cancelled, since request holds no older ones.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
