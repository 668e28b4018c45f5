/*
 * Gson target for one page of the music library answer, holding only the parsed list of MusicModel
 * entries under the key dataList.
 */
package com.garlanex.app.model.createproject;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 音乐库分页列表（服务器返回的data）
 */
public class MusicListModel {
    @SerializedName("dataList")
    private List<MusicModel> mDataList;

    public List<MusicModel> getDataList() {
        return mDataList;
    }

    public void setDataList(List<MusicModel> dataList) {
        this.mDataList = dataList;
    }
}
