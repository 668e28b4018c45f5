/*
 * Groups up to three animation phases, in, on and out, each an AnimationItemModel or null when
 * absent. writeJson nests each present phase as an object under its own key after the parent's
 * fields. readJson rebuilds a phase only when its key holds an object, which keeps the two methods
 * symmetric. clone calls clone on each non-null phase for the copy.
 */
package com.garlanex.app.model.createproject.pdata;

import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class AnimationModel extends JSONDataModel {
    /**
     * A null phase means the phase is not set; clone and writeJson check for null before touching
     * one.
     */
    private AnimationItemModel animation_in;
    private AnimationItemModel animation_on;
    private AnimationItemModel animation_out;

    public AnimationItemModel getAnimation_in() {
        return animation_in;
    }

    public void setAnimation_in(AnimationItemModel animation_in) {
        this.animation_in = animation_in;
    }

    public AnimationItemModel getAnimation_on() {
        return animation_on;
    }

    public void setAnimation_on(AnimationItemModel animation_on) {
        this.animation_on = animation_on;
    }

    public AnimationItemModel getAnimation_out() {
        return animation_out;
    }

    public void setAnimation_out(AnimationItemModel animation_out) {
        this.animation_out = animation_out;
    }

    @Override
    protected AnimationModel clone() {
        AnimationModel model = (AnimationModel)super.clone();
        if(model == null)
            return null;
        // Only non-null phases get a clone call; a null phase gets no call.
        if(animation_in != null)
            model.animation_in = animation_in.clone();
        if(animation_on != null)
            model.animation_on = animation_on.clone();
        if(animation_out != null)
            model.animation_out = animation_out.clone();
        return model;
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        super.writeJson(writer);
        if(animation_in != null){
            writer.name("animation_in");
            // beginObject and endObject put the phase's keys inside a nested object rather than
            // flat in this one, so the caller must already have an object open.
            writer.beginObject();
            animation_in.writeJson(writer);
            writer.endObject();
        }
        if(animation_on != null){
            writer.name("animation_on");
            writer.beginObject();
            animation_on.writeJson(writer);
            writer.endObject();
        }
        if(animation_out != null){
            writer.name("animation_out");
            writer.beginObject();
            animation_out.writeJson(writer);
            writer.endObject();
        }
    }

    @Override
    public void readJson(JSONObject object) {
        super.readJson(object);
        // The null check comes after the parent's readJson, so the parent still sees a null object
        // before this method returns.
        if(object==null)
            return;
        JSONObject animatin_in_json =   object.optJSONObject("animation_in");
        JSONObject animation_out_json = object.optJSONObject("animation_out");
        JSONObject animation_on_json =  object.optJSONObject("animation_on");
        // A key that is absent or not an object leaves the field as it was. For example, JSON with
        // only animation_in replaces in and keeps any earlier on and out.
        if(animatin_in_json != null){
            animation_in = new AnimationItemModel();
            animation_in.readJson(animatin_in_json);
        }
        if(animation_on_json != null){
            animation_on = new AnimationItemModel();
            animation_on.readJson(animation_on_json);
        }
        if(animation_out_json != null){
            animation_out = new AnimationItemModel();
            animation_out.readJson(animation_out_json);
        }
    }
}
