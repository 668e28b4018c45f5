/*
 * Loads one project by id from the event URL and reports it through ProjectCallback: the parsed
 * MyProjectModel on success, or onProjectDataError when no result arrives.
 */
package com.garlanex.app.callback.request;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import java.lang.reflect.Type;

/**
 * 加载一个作品的完整数据（含 pdata），用于再次编辑
 */
public class ProjectLoader {

    private final ProjectCallback callback;

    public ProjectLoader(ProjectCallback callback) {
        this.callback = callback;
    }

    /**
     * One of the two methods is called for each answer the network callback delivers.
     */
    public interface ProjectCallback {
        void onProjectDataSuccess(MyProjectModel project);

        void onProjectDataError();
    }

    public void loadProject(String projectId) {
        Type type = new TypeToken<BaseDataModel<MyProjectModel>>() {
        }.getType();
        // The id is appended to eventUrl by plain concatenation, with no encoding, e.g. eventUrl +
        // "42".
        OkHttpUtil.getInstance().getJson(type, ApiUrls.eventUrl + projectId, new DataCallback<MyProjectModel>() {
            @Override
            public void onLoadSuccess(BaseDataModel<MyProjectModel> result) {
                // Only a null result counts as an error; a result with null data still goes to
                // onProjectDataSuccess.
                if (result != null) {
                    callback.onProjectDataSuccess(result.getData());
                } else {
                    callback.onProjectDataError();
                }
            }
        });
    }
}
