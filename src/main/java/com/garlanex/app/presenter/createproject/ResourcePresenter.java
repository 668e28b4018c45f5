/*
 * Uploads an image resource for the signed-in user through ImageUploader and leaves the base
 * class's loading progress display switched off.
 */
package com.garlanex.app.presenter.createproject;

import com.garlanex.app.callback.request.ImageUploader;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;

public class ResourcePresenter extends BaseListPresenter {
	public ResourcePresenter(MakaCommonActivity context) {
		super(context);
	}
	
	public void loadResource(String key,int sseid) {
		// Does nothing when no user is logged in.
		if(UserSession.isLoggedIn()) new ImageUploader(this).uploadImage(key,sseid);
	}

	@Override
	public void showLoadingProgress(DataTask dataTask) {
		// Not Implemented
	}
}
