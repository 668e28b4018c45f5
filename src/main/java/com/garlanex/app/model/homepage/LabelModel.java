/*
 * Label keyed by id or alias, with an isAdd flag that has no SerializedName. equals and hashCode
 * pick the same key, the alias when present and the id otherwise, and removeAllItem strips a
 * leading "all" entry.
 */
package com.garlanex.app.model.homepage;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LabelModel {
    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    private boolean isAdd;

    @SerializedName("alias")
    private String mAlias;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String mAlias) {
        this.mAlias = mAlias;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A label with neither id nor alias equals nothing but itself.
        if (o == null || (mId == null && mAlias == null)) return false;
        if (o instanceof LabelModel) {
            LabelModel labelModel = (LabelModel) o;
            // When both aliases are empty, the ids decide and must be non-empty: ids "5" and "5"
            // match, but "" and "" do not. Otherwise the aliases decide, so a label with alias "a"
            // never equals one without an alias, even if their ids match.
            if (TextUtils.isEmpty(this.mAlias) && TextUtils.isEmpty(labelModel.getAlias())) {
                return TextUtils.equals(mId, labelModel.getId()) && !TextUtils.isEmpty(mId)
                        && !TextUtils.isEmpty(labelModel.getId());
            } else {
                return TextUtils.equals(mAlias, labelModel.getAlias());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the alias when non-empty, otherwise the id, and returns 0 when there is neither.
        if (mId == null && mAlias == null) {
            return 0;
        }
        if (!TextUtils.isEmpty(mAlias)) {
            return mAlias.hashCode();
        }
        return mId == null ? 0 : mId.hashCode();
    }

    /**
     * 只移除“全部”项（id 为 "0" 的首项），避免重复打开时删掉真实标签
     */
    public static void removeAllItem(List<LabelModel> labels) {
        // Only index 0 is checked, so an item with id "0" further down stays; a null or empty list
        // is left alone.
        if (labels != null && labels.size() > 0 && "0".equals(labels.get(0).getId())) {
            labels.remove(0);
        }
    }
}
