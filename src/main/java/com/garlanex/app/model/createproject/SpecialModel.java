/*
 * An item that keeps the raw JSON it was read from, alongside the base fields, a magic flag and a
 * picture id taken from the same object. Its writeJson writes nothing, and it does not call
 * super.writeJson either, so a page writing this item produces an empty object in its place. clone
 * copies the three extra fields onto the base clone.
 */
package com.garlanex.app.model.createproject;

import android.annotation.SuppressLint;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class SpecialModel extends BaseItemDataModel{
    private boolean ismagic;
    private String picid;
    private String mJson;

    public boolean ismagic() {
        return ismagic;
    }

    public void setIsmagic(boolean ismagic) {
        this.ismagic = ismagic;
    }

    public String getPicid() {
        return picid;
    }

    public void setPicid(String picid) {
        this.picid = picid;
    }


    @Override
    public void writeJson(JsonWriter jsonWriter) throws IOException {

    }

    @Override
    public SpecialModel clone() {
        SpecialModel specialModel
                = (SpecialModel) super.clone();
        specialModel.ismagic = ismagic;
        specialModel.picid = picid;
        specialModel.mJson = mJson;
        return specialModel;
    }

    public String getJson() {
        return mJson;
    }

    public void setJson(String json) {
        this.mJson = json;
    }

    @Override
    public void readJson(JSONObject jsonObject) {
        super.readJson(jsonObject);
        ismagic = jsonObject.optBoolean("ismagic");
        picid = jsonObject.optString("picid");
        // Stores the full source object, including the keys already parsed above and any keys this
        // class does not model.
        mJson = jsonObject.toString();
    }
}
