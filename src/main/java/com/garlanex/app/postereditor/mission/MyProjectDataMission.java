/*
 * Loads a project for a uid and event id in two requests. The RemoteDataLoader request returns a
 * MyProjectModel, and then the model's JSON url is fetched so that its data.pdata object can be
 * stored on the model as a string. Success is dispatched only after pdata is set. loadData skips
 * whichever requests an already held model makes unnecessary.
 */
package com.garlanex.app.postereditor.mission;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.common.loader.RemoteDataLoader;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.model.BaseDataModel;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProjectDataMission extends RemoteDataLoader<MyProjectModel> {



    private String mUrl;


    private String mUid;

    private String mEventId;


    public MyProjectDataMission(String uid,String eventId) {
        mUid = uid;
        mEventId = eventId;
        mUrl = PosterRepository.buildEventUrl(mEventId,mUid);
    }



    @Override protected String getUrl() {
        return mUrl;
    }

    @Override
    protected void loadData() {
        // With no model, both requests run. With a model but an empty pdata, only the JSON request
        // runs. With both present, the held model goes straight to success.
        if (getData() == null) {
            super.loadData();
        } else if (TextUtils.isEmpty(getData().getPdata())) {
            loadJsonData(getData());
        } else {
            dispatchSuccessCallback(getData());
        }
    }

    @Override protected Type getDataType() {

        return new TypeToken<BaseDataModel<MyProjectModel>>(){}.getType();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void notifyDataLoaded(BaseDataModel<MyProjectModel> data) {
        // This does not call super, so the JSON request takes the place of the base success path.
        // A null envelope or null data dispatches nothing from here.
        if (data != null && data.getData() != null) {
            loadJsonData(data.getData());
        }
    }

    private void loadJsonData(final MyProjectModel data) {
        // The model passed in is changed in place by setPdata before it is dispatched. Only the
        // success callback is overridden.
        OkHttpUtil.getInstance().getString(data.getJsonUrl(), new StringCallback() {
            @Override
            public void onLoadSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    // getJSONObject throws if data or pdata is missing, and that lands in the
                    // catch below.
                    object = object.getJSONObject("data").getJSONObject("pdata");
                    data.setPdata(object.toString());
                    dispatchSuccessCallback(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure goes to the crash report and to the callers as an error.
                    CrashReport.postCatchedException(new JSONException("parse result error in MyProjectDataMission"));
                    dispatchErrorCallback(0, null);
                }
            }
        });
    }
}
