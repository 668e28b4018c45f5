/*
 * Declares what an editing screen must provide to ProjectEditPresenter: page json, template and
 * project ids and a cut image url. In return it receives parsed pages and project results, and it
 * shows the restore, failure and success prompts.
 */
package com.garlanex.app.presenter.createproject;

import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;

import java.util.List;

public interface EditProjectView {
	 String getPageInfo();
	 String getJumpType();
	 void setData(List<BasePageDataModel> datas);
	 void setMyProject(MyProjectModel project);
	 MyProjectModel getMyProjectModel();
     TemplateModel getTemplateModel();
	 String getTemplateId();
	 String getProjectId();
	 void createProjectSuccess(MyProjectModel model);
	 /**
	  * ProjectEditPresenter restores cached pages at once when this is true, and otherwise asks
	  * through toastIsHaveCacheInfo.
	  */
	 boolean isExceptionExit();
	 String getCutImageUrl();
	 void addOnePage(BasePageDataModel model);
	 void setExceptionProjectId(String projectId);
	 void setExceptionTemplateId(String templateId);
	 void toastIsHaveCacheInfo();
	 void toastCreateProjectFail();
	 void toastUpdateProjectFail();
	 void toastClearCacheFail();
	 void UpdateProjectSuccess(MyProjectModel model,int type);
	 ProjectEditPresenter getPresenterView();
}
