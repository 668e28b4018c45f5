/*
 * Saves the user's province and city, parsed from one region name, as a signed JSON PUT to
 * ApiUrls.userUrl followed by the session uid.
 */
package com.garlanex.app.account;

import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;

import java.util.HashMap;
import java.util.Map;

public class RegionRequest extends DataLoader {

    public RegionRequest(BaseListPresenter presenter) {
        super(presenter);
    }

    public void loadRegions(String regionsName) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a null name into "null" instead of throwing. "A - B" gives province
        // A and city B; "A-B-C" drops C; a name without a dash becomes the province with an empty
        // city.
        if (String.valueOf(regionsName).contains("-")) {
            params.put("province", String.valueOf(regionsName).split("-")[0].trim());
            params.put("city", String.valueOf(regionsName).split("-")[1].trim());
        } else {
            params.put("province", String.valueOf(regionsName));
            params.put("city", "");
        }
        OkHttpUtil.buildAuthFormBody(params);

        OkHttpUtil.getInstance().putSignedJson(BaseDataModel.class, ApiUrls.userUrl + UserSession.getInstance().getUid(), params, createResponseCallback());
    }


}
