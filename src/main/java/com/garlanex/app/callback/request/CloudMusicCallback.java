/*
 * Receives the stages of a cloud music load: start, the list, failure.
 */
package com.garlanex.app.callback.request;

import com.garlanex.app.model.createproject.CloudMusic;

import java.util.List;

/**
 * 用户上传的音乐加载回调
 */
public interface CloudMusicCallback {

    void onLoading();

    void onLoaded(List<CloudMusic> list);

    void onFailed();
}
