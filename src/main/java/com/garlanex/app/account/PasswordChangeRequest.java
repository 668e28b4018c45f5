/*
 * Changes the password: the old and new values are put under oldPassword and newPassword and
 * posted as signed JSON to ApiUrls.passwordUrl, with the reply parsed as a plain BaseDataModel and
 * handed to the inherited response callback.
 */
package com.garlanex.app.account;

import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

import java.util.Map;

/**
 * The password change request.
 */
public class PasswordChangeRequest extends DataLoader {

    public PasswordChangeRequest(BaseListPresenter presenter, DataTask task) {
        super(presenter, task);
    }

    public void changePassword(String oldPassword, String newPassword) {
        // No checks run before sending, so a null or empty argument still goes into the map as
        // given.
        String[] keys = {"oldPassword", "newPassword"};
        String[] values = {oldPassword, newPassword};
        Map<String, String> params = buildParams(keys, values);
        OkHttpUtil.buildFormBody(params);
        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.passwordUrl, params,
                createResponseCallback());
    }
}
