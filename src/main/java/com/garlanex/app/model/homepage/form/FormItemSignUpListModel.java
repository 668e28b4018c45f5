package com.garlanex.app.model.homepage.form;

import java.util.ArrayList;
import java.util.List;

/**
 * One sign-up entry of a form: its answers f1..fN in order, the time and the tag ("star" when
 * starred).
 */
public class FormItemSignUpListModel {
    private String mId;
    private String mFormId;
    private String mTag;
    private String mTime;
    private List<String> mUserInfo = new ArrayList<String>();

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getForm_id() {
        return mFormId;
    }

    public void setForm_id(String formId) {
        this.mFormId = formId;
    }

    public boolean isTag() {
        return "star".equals(mTag);
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public List<String> getUserInfo() {
        return mUserInfo;
    }
}
