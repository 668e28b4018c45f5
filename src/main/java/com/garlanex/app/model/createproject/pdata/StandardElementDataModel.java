/*
 * Adds the animation settings that standard elements share: an animation name, a speed, a version
 * number and a nested AnimationModel. A Parcel carries only the name and speed, written after the
 * superclass fields and read back in the same order. The version and the AnimationModel travel
 * only through JSON and clone. The image and shape models call each method here before handling
 * their own fields.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.garlanex.app.model.createproject.BaseItemDataModel;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 标准元素（普通文字/图片/shape） 的扩展属性
 */
public class StandardElementDataModel extends BaseItemDataModel{

    private String selectedAnimationShow; //所选动画名称
    private String selectedAnimationSpeed; //动画变速
    private int animationVersion; //动画版本
    private AnimationModel elementAnimations; //元素动画

    public StandardElementDataModel() {
    }

    public StandardElementDataModel(Parcel in) {
        super(in);
        selectedAnimationShow = in.readString();
        selectedAnimationSpeed = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(selectedAnimationShow);
        dest.writeString(selectedAnimationSpeed);
    }

    /**
     * Rebuilds a plain StandardElementDataModel; the image and shape subclasses declare their own
     * CREATOR to get their own type back.
     */
    public static final Parcelable.Creator<StandardElementDataModel> CREATOR = new Parcelable
            .Creator<StandardElementDataModel>() {
        public StandardElementDataModel createFromParcel(Parcel in) {
            return new StandardElementDataModel(in);
        }

        public StandardElementDataModel[] newArray(int size) {
            return new StandardElementDataModel[size];
        }
    };

    @Override
    public BaseItemDataModel clone() {
        // The AnimationModel is cloned, so the copy can change its animation without touching this
        // one; when it is null the copy's stays null.
        StandardElementDataModel model = (StandardElementDataModel) super.clone();
        if (elementAnimations != null) {
            model.elementAnimations = elementAnimations.clone();
        }
        model.selectedAnimationShow = selectedAnimationShow;
        model.selectedAnimationSpeed = selectedAnimationSpeed;
        model.animationVersion = animationVersion;
        return model;
    }

    public AnimationModel getAnimationModel() {
        return elementAnimations;
    }

    public void setAnimationModel(AnimationModel animationModel) {
        this.elementAnimations = animationModel;
    }

    public int getAnimationVersion() {
        return animationVersion;
    }

    public void setAnimationVersion(int animationVersion) {
        this.animationVersion = animationVersion;
    }

    public String getSelectedAnimationShow() {
        return selectedAnimationShow;
    }

    public void setSelectedAnimationShow(String selectedAnimationShow) {
        this.selectedAnimationShow = selectedAnimationShow;
    }

    public String getSelectedAnimationSpeed() {
        return selectedAnimationSpeed;
    }

    public void setSelectedAnimationSpeed(String selectedAnimationSpeed) {
        this.selectedAnimationSpeed = selectedAnimationSpeed;
    }

    @Override
    public void writeJson(JsonWriter jsonWriter) throws IOException {
        super.writeJson(jsonWriter);

        // Empty name or speed values are left out, while animationVersion is always written and is
        // 0 when never set.
        if (!TextUtils.isEmpty(selectedAnimationShow)) {
            jsonWriter.name("selectedAnimationShow").value(selectedAnimationShow);
        }
        if (!TextUtils.isEmpty(selectedAnimationSpeed)) {
            jsonWriter.name("selectedAnimationSpeed").value(selectedAnimationSpeed);
        }
        jsonWriter.name("animationVersion").value(animationVersion);
        if (elementAnimations != null) {
            // AnimationModel.writeJson is called between beginObject and endObject, so its fields
            // land inside this nested object.
            jsonWriter.name("elementAnimations");
            jsonWriter.beginObject();
            elementAnimations.writeJson(jsonWriter);
            jsonWriter.endObject();
        }
    }

    @Override
    public void readJson(JSONObject json) {
        super.readJson(json);

        JSONObject jsonObject = json.optJSONObject("elementAnimations");
        // The animation is parsed only when none is held yet, so a second readJson on the same
        // instance keeps the first animation.
        if (elementAnimations == null && jsonObject != null) {
            elementAnimations = new AnimationModel();
            elementAnimations.readJson(jsonObject);
        } else {
            // Runs when an animation is already held or the key is absent, and strips
            // elementAnimations from the caller's JSONObject.
            json.remove("elementAnimations");
        }
        // Missing keys give empty strings and version 0.
        selectedAnimationShow = json.optString("selectedAnimationShow");
        selectedAnimationSpeed = json.optString("selectedAnimationSpeed");
        animationVersion = json.optInt("animationVersion");
    }
}
