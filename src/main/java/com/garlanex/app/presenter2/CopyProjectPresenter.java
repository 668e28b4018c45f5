/*
 * Sends a copy request for one project through ResultRequest, with the value 1 and the callback
 * name "onCopyProject"; parseData returns an empty string whatever the response holds, so the
 * response body is not used.
 */
package com.garlanex.app.presenter2;

import com.garlanex.app.account.ResultRequest;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

public class CopyProjectPresenter extends BaseListPresenter {

    public CopyProjectPresenter(MakaCommonActivity act) {
        super(act);
    }

    @Override
    public Object parseData(Object result, DataTask task) {
        return "";
    }

    public void copyProject(String projectId) {
        ResultRequest request = new ResultRequest(this);
        request.submitResult(projectId, 1, "onCopyProject");
    }
}
