/*
 * Describes one page: background and effect settings, a lock flag, the owning project id and the
 * ordered list of items placed on it. Like the item model, it converts to and from a Parcel and
 * JSON. Item objects are built through ProjectEditPresenter: readJson passes each item's type to
 * createItemFromJson, and the Parcel constructor hands the content JSON string to parseItems. Page
 * fields are written to JSON even when empty, while each item decides for itself which of its
 * fields to write. clone gives the copy its own list holding a clone of each item.
 */
package com.garlanex.app.model.createproject;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.google.gson.Gson;
import com.garlanex.app.presenter.createproject.ProjectEditPresenter;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json 文件
 */
public class BasePageDataModel extends BaseDataModel implements Parcelable {
    /**
     * //特效
     */
    private String effect = "";
    /**
     * //背景图片
     */
    private String bgpic = "";
    /**
     * //背景图位置
     */
    private String bgpictop = "";
    /**
     * //背景图位左右
     */
    private String bgpicleft = "";
    /**
     * //背景高度
     */
    private String bgpicheight = "";
    /**
     * //背景宽度
     */
    private String bgpicwidth = "";
    /**
     * //缩放
     */
    private String bgscale = "";

    /**
     * //thumb
     */
    private String thumbnail = "";
    private String projectId = "";

    /**
     * //content
     */
    private List<BaseItemDataModel> content = null;
    /**
     * //Lock
     */
    private boolean lock;

    public BasePageDataModel() {

    }

    /**
     * Must read in the same order writeToParcel writes. The stored lock int is compared with 0 to
     * undo writeToParcel's inverted encoding, and the content list arrives as one JSON string that
     * parseItems turns back into item objects.
     */
    protected BasePageDataModel(Parcel in) {
        super(in);
        effect = in.readString();
        bgpic = in.readString();
        bgpictop = in.readString();
        bgpicleft = in.readString();
        bgpicheight = in.readString();
        bgpicwidth = in.readString();
        bgscale = in.readString();
        thumbnail = in.readString();
        lock = in.readInt() == 0;
        projectId = in.readString();
        content = ProjectEditPresenter.parseItems(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<BaseItemDataModel> getContent() {
        return content;
    }

    public void setContent(List<BaseItemDataModel> content) {
        this.content = content;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getBgpic() {
        return bgpic;
    }

    public void setBgpic(String bgpic) {
        this.bgpic = bgpic;
    }

    public String getBgpictop() {
        return bgpictop;
    }

    public void setBgpictop(String bgpictop) {
        this.bgpictop = bgpictop;
    }

    public String getBgpicleft() {
        return bgpicleft;
    }

    public void setBgpicleft(String bgpicleft) {
        this.bgpicleft = bgpicleft;
    }

    public String getBgpicheight() {
        return bgpicheight;
    }

    public void setBgpicheight(String bgpicheight) {
        this.bgpicheight = bgpicheight;
    }

    public String getBgpicwidth() {
        return bgpicwidth;
    }

    public void setBgpicwidth(String bgpicwidth) {
        this.bgpicwidth = bgpicwidth;
    }

    public String getBgscale() {
        return bgscale;
    }

    public void setBgscale(String bgscale) {
        this.bgscale = bgscale;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(effect);
        parcel.writeString(bgpic);
        parcel.writeString(bgpictop);
        parcel.writeString(bgpicleft);
        parcel.writeString(bgpicheight);
        parcel.writeString(bgpicwidth);
        parcel.writeString(bgscale);
        parcel.writeString(thumbnail);
        // true is stored as 0 and false as 1. The constructor's == 0 test reverses this, so both
        // sides must change together.
        parcel.writeInt(lock ? 0 : 1);
        parcel.writeString(projectId);
        // content travels as a JSON string, matching the Parcel constructor
        Gson gson = new Gson();
        // Gson writes a null list as the text null, and that text is what parseItems receives on
        // the reading side.
        parcel.writeString(gson.toJson(content));
    }


    public static final Parcelable.Creator<BasePageDataModel> CREATOR = new Parcelable.Creator<BasePageDataModel>() {

        @Override
        public BasePageDataModel createFromParcel(Parcel in) {
            return new BasePageDataModel(in);
        }

        @Override
        public BasePageDataModel[] newArray(int size) {
            return new BasePageDataModel[size];
        }
    };

    /**
     * Assigns every page field, then builds a new list in which non-null items are cloned and null
     * entries stay null at the same positions. content must be non-null here because size() is
     * called on it. A page that was never read from JSON and never given a list through setContent
     * still holds the default null.
     */
    @Override
    public BasePageDataModel clone() {
        BasePageDataModel basePageDataModel
                = (BasePageDataModel) super.clone();
        basePageDataModel.effect = effect;
        basePageDataModel.bgpic = bgpic;
        basePageDataModel.bgpictop = bgpictop;
        basePageDataModel.bgpicleft = bgpicleft;
        basePageDataModel.bgpicheight = bgpicheight;
        basePageDataModel.bgpicwidth = bgpicwidth;
        basePageDataModel.bgscale = bgscale;
        basePageDataModel.thumbnail = thumbnail;
        basePageDataModel.lock = lock;
        basePageDataModel.projectId = projectId;
        List<BaseItemDataModel> tempContent = new ArrayList();
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i) != null) {
                tempContent.add(content.get(i).clone());
            } else {
                tempContent.add(content.get(i));
            }
        }
        basePageDataModel.content = tempContent;
        return basePageDataModel;
    }

    /**
     * Scalar fields are replaced, with optString giving "" and optBoolean giving false for missing
     * keys. Items are appended to the existing content list, so calling this again on the same
     * object adds the new items after those already there. A missing or non-array content key
     * leaves the list empty but non-null.
     */
    @Override
    public void readJson(JSONObject jsonObject) {
        super.readJson(jsonObject);
        effect = jsonObject.optString("effect");
        bgpic = jsonObject.optString("bgpic");
        bgpictop = jsonObject.optString("bgpictop");
        bgpicleft = jsonObject.optString("bgpicleft");
        bgpicheight = jsonObject.optString("bgpicheight");
        bgpicwidth = jsonObject.optString("bgpicwidth");
        bgscale = jsonObject.optString("bgscale");
        thumbnail = jsonObject.optString("thumbnail");
        projectId = jsonObject.optString("projectId");
        lock = jsonObject.optBoolean("lock");
        if (content == null) {
            content = new ArrayList<>();
        }
        JSONArray jsonArray = jsonObject.optJSONArray("content");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                // Array entries that are not objects are skipped. Each object's own type string is
                // passed to createItemFromJson, and the third argument is always 0 here.
                if (jsonObject2 != null) {
                    content.add(ProjectEditPresenter.createItemFromJson(jsonObject2.optString("type"), jsonObject2, 0));
                }
            }
        }
    }

    /**
     * Unlike the item model, every page field is written even when empty, so readJson finds the
     * same keys when the output is read back. content is left out when null and written as [] when
     * empty. Null items inside it are skipped, so the array can be shorter than the list.
     */
    @Override
    public void writeJson(JsonWriter jsonWriter) throws IOException {
        super.writeJson(jsonWriter);
        jsonWriter.name("effect").value(effect);
        jsonWriter.name("bgpic").value(bgpic);
        jsonWriter.name("bgpictop").value(bgpictop);
        jsonWriter.name("bgpicleft").value(bgpicleft);
        jsonWriter.name("bgpicheight").value(bgpicheight);
        jsonWriter.name("bgpicwidth").value(bgpicwidth);
        jsonWriter.name("bgscale").value(bgscale);
        jsonWriter.name("thumbnail").value(thumbnail);
        jsonWriter.name("projectId").value(projectId);
        jsonWriter.name("lock").value(lock);
        if (content != null) {
            jsonWriter.name("content");
            jsonWriter.beginArray();
            for (int i = 0; i < content.size(); i++) {
                BaseItemDataModel itemDataModel = content.get(i);
                if (itemDataModel != null) {
                    // Items write only their fields, so the braces around each one are added here.
                    jsonWriter.beginObject();
                    itemDataModel.writeJson(jsonWriter);
                    jsonWriter.endObject();
                }
            }
            jsonWriter.endArray();
        }
    }
}
