/*
 * Callback that receives the MusicListModel once a music list has loaded.
 */
package com.garlanex.app.util.request;

import com.garlanex.app.model.createproject.MusicListModel;

/**
 * 音乐列表加载完回调
 * 
 */
public interface MusicListCallback {
	public void onMusicListLoaded(MusicListModel data);
}
