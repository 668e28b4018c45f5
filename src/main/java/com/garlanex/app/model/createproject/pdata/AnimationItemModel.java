/*
 * Holds the speed, show and delay strings of one animation phase and adds them to the parent's
 * JSON handling, both when writing to a JsonWriter stream and when reading from a JSONObject;
 * clone sets them on the parent's copy.
 */
package com.garlanex.app.model.createproject.pdata;

import android.text.TextUtils;
import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class AnimationItemModel extends JSONDataModel {
    /**
     * Empty string means unset here: writeJson omits any key whose value is empty.
     */
    private String speed="";
    private String show="";
    private String delay="";

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    @Override
    protected AnimationItemModel clone() {
        AnimationItemModel itemModel = (AnimationItemModel)super.clone();
        // A null result from the parent's clone is passed straight back rather than filled in.
        if(itemModel == null)
            return null;
        itemModel.speed = speed;
        itemModel.show = show;
        itemModel.delay = delay;
        return itemModel;
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        super.writeJson(writer);
        if(!TextUtils.isEmpty(speed))
            writer.name("speed").value(speed);
        if(!TextUtils.isEmpty(show))
            writer.name("show").value(show);
        if(!TextUtils.isEmpty(delay))
            writer.name("delay").value(delay);
    }

    @Override
    public void readJson(JSONObject object) {
        super.readJson(object);
        // optString gives an empty string for an absent key, so a key omitted on write comes back
        // as unset.
        speed = object.optString("speed");
        show = object.optString("show");
        delay = object.optString("delay");
    }
}
