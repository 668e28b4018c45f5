/*
 * Plain holder that groups a project's music, its list of pages and its list of forms. It has no
 * logic: the setters store the given references as they are, and a getter returns null for any
 * part never set.
 */
package com.garlanex.app.model.createproject.pdata;

import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.model.createproject.MusicModel;

import java.util.List;

public class JsonModel {

    private MusicModel music;

    private List<BasePageDataModel> json;

    private List<FormsModel> form;

    public MusicModel getMusic() {
        return music;
    }

    public List<FormsModel> getForm() {
        return form;
    }

    public void setForm(List<FormsModel> form) {
        this.form = form;
    }

    public void setMusic(MusicModel music) {
        this.music = music;
    }

    public List<BasePageDataModel> getJson() {
        return json;
    }

    public void setJson(List<BasePageDataModel> json) {
        this.json = json;
    }
}
