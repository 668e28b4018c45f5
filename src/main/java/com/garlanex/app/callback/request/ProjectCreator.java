package com.garlanex.app.callback.request;

import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.presenter.createproject.ProjectManager;
import com.garlanex.app.util.loader.DataLoader;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.ShareView;

import java.util.HashMap;
import java.util.Map;

/**
 * 新建与更新作品；结果以 MyProjectModel 交给 presenter，任务类型为 TYPE_CREATE / TYPE_UPDATE
 */
public class ProjectCreator extends DataLoader {

    public static final int TYPE_CREATE = 10;
    public static final int TYPE_UPDATE = 11;

    public ProjectCreator(BaseListPresenter presenter) {
        this.dataListener = presenter;
    }

    /**
     * Saves an existing project: its pdata is uploaded as version (the editor's next one) and the
     * event updated; path is the cover image (page 1).
     */
    public void saveProjectWithImage(int version, String projectId, String jsonData, String path) {
        Map<String, String> params = new HashMap<>();
        if (!StringUtil.isEmpty(path)) {
            params.put("first_img", path);
        }
        new ProjectManager(listener(DataTask.create(TYPE_UPDATE, ""))).updateProject(projectId, version - 1, jsonData, params);
    }

    /**
     * Creates a project from its pdata with the template's params (title, content, ids, thumb, first_img).
     */
    public void submitProject(String jsonData, Map<String, String> params) {
        new ProjectManager(listener(DataTask.create(TYPE_CREATE, ""))).createProject(jsonData, params);
    }

    private ProjectManager.OnProjectChangeListener listener(final DataTask task) {
        dataListener.onTaskRequested(task);
        return new ProjectManager.OnProjectChangeListener() {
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
        };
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
        new ProjectManager(listener(DataTask.create(TYPE_UPDATE, ""))).updateProject(info.projectid, 0, "", params);
    }
}
