/*
 * Pages through the images in one folder of the signed-in user. fetchPage builds the user's image
 * URL from the server base and the session uid. It adds folder_id to the shared params, which
 * already hold per_page and page_number, and sends the list response to handleResult. reset also
 * cancels any request in flight.
 */
package com.garlanex.app.common.loader;

import com.garlanex.app.common.platform.images.UserImageManager;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;

import okhttp3.Call;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

public class UserImageListLoader extends PagedDataLoader<UserImageManager.UserImage> {
	private Call call;
	private long folderId;

	public UserImageListLoader(long folderId) {
		this.folderId = folderId;
	}

	@Override
	protected void fetchPage(final int page) {
		// The anonymous TypeToken subclass captures the full generic type so the list model can be
		// parsed.
		final Type type = new com.google.gson.reflect.TypeToken<BaseListDataModel<UserImageManager.UserImage>>() {}.getType();

		UserSession session = UserSession.getInstance();
		// Without a session, onError returns state to 0 and reports code 0 to the callback.
		if(session == null) {
			onError("未登录", 0);
			return;
		}
		String url = String.format(Locale.ENGLISH, "%sapi/v1/users/%s/images", ApiUrls.serverUrl, session.getUid());

		Map<String, String> params = getParams();
		// Because this goes into the shared map, folder_id is also sent with every later page.
		params.put("folder_id", String.valueOf(folderId));
		String realUrl = OkHttpUtil.buildTimestampedUrl(url, params);
		call = OkHttpUtil.getInstance().getList(type, realUrl, new ListCallback<UserImageManager.UserImage>() {
			@Override
			public void onLoadSuccess(BaseListDataModel.Result<UserImageManager.UserImage> result) {
				handleResult(result);
			}
		});
	}

	@Override
	public void reset() {
		// load() calls reset before fetching page 0, so starting over cancels the previous page
		// request.
		super.reset();
		if(call != null)
			call.cancel();
	}
}
