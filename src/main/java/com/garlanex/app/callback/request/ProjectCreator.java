package com.garlanex.app.callback.request;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.presenter.createproject.ProjectManager;
import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.ShareView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 新建与更新作品；结果以 MyProjectModel 交给 presenter，任务类型为 TYPE_CREATE / TYPE_UPDATE
 */
public class ProjectCreator extends DataLoader {

    public static final int TYPE_CREATE = 10;
    public static final int TYPE_UPDATE = 11;

    private final Type modelType = new TypeToken<BaseDataModel<MyProjectModel>>() {
    }.getType();

    public ProjectCreator(BaseListPresenter presenter) {
        this.dataListener = presenter;
    }

    /**
     * Creates the project from its pdata; path is the cover image, state the project status.
     */
    public void saveProjectWithImage(int state, String title, String jsonData, String path) {
        final DataTask task = DataTask.create(TYPE_CREATE, "");
        dataListener.onTaskRequested(task);
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("status", state + "");
        if (!StringUtil.isEmpty(path)) {
            params.put("first_img", path);
        }
        new ProjectManager(new ProjectManager.OnProjectChangeListener() {
            @Override
            public void onCreateSuccess(MyProjectModel project) {
                dataListener.onDataResult(new BaseDataModel<>(project), task);
            }

            @Override
            public void onCreateError() {
                dataListener.onDataFailed(null, task);
            }

            @Override
            public void onUpdateSuccess(MyProjectModel project) {
                dataListener.onDataResult(new BaseDataModel<>(project), task);
            }

            @Override
            public void onUpdateError() {
                dataListener.onDataFailed(null, task);
            }
        }).createProject(jsonData, params);
    }

    public void submitProject(String projectId, Map<String, String> params) {
        DataTask task = DataTask.create(TYPE_UPDATE, "");
        dataListener.onTaskRequested(task);
        ResponseCallback callback = createResponseCallback();
        callback.setModel(task);
        OkHttpUtil.getInstance().putSignedJson(modelType,
                PosterRepository.buildEventUrl(projectId, UserSession.getCurrentUid()), params, callback);
    }

    /**
     * Saves what the share screen edits: title, description, cover, function, industry and
     * whether the project is public.
     */
    public void saveProjectFromShare(ShareView.Info info) {
        Map<String, String> params = new HashMap<>();
        params.put("title", info.title);
        params.put("content", info.text);
        params.put("thumb", info.imageUrl);
        params.put("function_id", info.funtionId);
        params.put("industry_id", info.industryId);
        params.put("promote", info.isOpen + "");
        submitProject(info.projectid, params);
    }
}
