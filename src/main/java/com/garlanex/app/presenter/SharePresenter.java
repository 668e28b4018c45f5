/*
 * Passes share info to a ProjectCreator bound to this presenter, and reports the outcome of update
 * tasks to an optional UpdateCallback through the base presenter's parseData and onDataFailed
 * hooks.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.callback.request.ProjectCreator;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.view.ShareView;

public class SharePresenter extends BaseListPresenter
{
    public SharePresenter(MakaCommonActivity activity)
    {
        super(activity);

    }

    public void share(ShareView.Info info)
    {
        ProjectCreator project = new ProjectCreator(this);
        project.saveProjectFromShare(info);
    }

    /**
     * Null until setListener is called, and both hooks skip the callback while it is null.
     */
    private UpdateCallback listener = null;

    public void setListener(UpdateCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public Object parseData(Object object, DataTask task) {
        // The base handling runs first, and only then is the update result reported.
        super.parseData(object, task);
        //更新结果
        if (task.type == ProjectCreator.TYPE_UPDATE  && listener != null) {
            listener.onUpdateSuccess();
        }


        // Always returns null, whatever the task type.
        return null;

    }

    @Override
    public void onDataFailed(Object object, DataTask task) {
        super.onDataFailed(object, task);
        if(task.type == ProjectCreator.TYPE_UPDATE && listener != null)
        {
            listener.onUpdateFail();
        }
    }

    public void shareProject(MyProjectModel project)
    {
        // Stores the project under the key MyProjectModel through the base presenter's cache.
        writeCache(project, "MyProjectModel");
    }
}
