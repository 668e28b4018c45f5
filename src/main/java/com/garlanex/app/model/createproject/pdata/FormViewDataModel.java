/*
 * Holds a form's settings (success message, id, button name, color and form id) plus a list of
 * FormModel entries, on top of BaseItemDataModel. The fields go through a Parcel and to and from
 * JSON, with the list written as a JSON array holding one object per entry. clone builds a new
 * list of cloned entries, so the copy never shares the list object itself.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.umeng.socialize.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormViewDataModel extends BaseItemDataModel implements Parcelable{

    private String sucmsg="";
    private String id="" ;
    private String btn_name = "" ;
    private String formcolor = "";
    private String formid = "" ;
    /**
     * May be null until it is set or read; readJson replaces it with a new list, and clone gives
     * the copy a non-null list.
     */
    private List<FormModel> qlist;

    public FormViewDataModel(){

    }

    protected FormViewDataModel(Parcel in) {
        super(in);
        sucmsg = in.readString();
        id = in.readString() ;
        // The list is read between id and btn_name, matching writeToParcel. A fresh list is
        // created first because readList fills an existing list.
        qlist = new ArrayList<>();
        in.readList(qlist,CREATOR.getClass().getClassLoader());
        btn_name = in.readString() ;
        formcolor = in.readString() ;
        formid = in.readString() ;
    }

    public static final Creator<FormViewDataModel> CREATOR = new Creator<FormViewDataModel>() {
        @Override
        public FormViewDataModel createFromParcel(Parcel in) {
            return new FormViewDataModel(in);
        }

        @Override
        public FormViewDataModel[] newArray(int size) {
            return new FormViewDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFormid(){
        return formid ;
    }

    public void setFormid(String formid){
        this.formid = formid ;
    }

    public String getSucmsg() {
        return sucmsg;
    }

    public void setSucmsg(String sucmsg) {
        this.sucmsg = sucmsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<FormModel> getQlist() {
        return qlist;
    }

    public void setQlist(List<FormModel> qlist) {
        this.qlist = qlist;
    }

    public String getBtn_name(){
        return btn_name ;
    }

    public void setBtn_name(String btn_name){
        this.btn_name = btn_name ;
    }

    public String getFormcolor(){
        return formcolor ;
    }

    public void setFormcolor(String formcolor){
        this.formcolor = formcolor ;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sucmsg);
        dest.writeString(id);
        dest.writeList(qlist);
        dest.writeString(btn_name) ;
        dest.writeString(formcolor) ;
        dest.writeString(formid);
    }

    @Override
    public FormViewDataModel clone()  {
        Log.i("FormViewDataModel","--clone-->" + this);
        FormViewDataModel model = (FormViewDataModel) super.clone();
        model.sucmsg = sucmsg;
        model.id =  id;
        model.btn_name = btn_name;
        model.formcolor = formcolor ;
        model.formid = formid;
        // A null qlist becomes an empty list in the copy; for example, cloning a model that has no
        // list yields a qlist of size 0.
        List<FormModel> newList = new ArrayList<>();
        if(qlist != null){
            for(int i=0;i<qlist.size();i++){
                newList.add(qlist.get(i).clone());
            }
        }

        model.qlist = newList;
        return model;
    }

    @Override
    public void readJson(JSONObject object) {
        super.readJson(object);
        sucmsg = object.optString("sucmsg");
        id = object.optString("id") ;
        btn_name = object.optString("btn_name") ;
        formcolor = object.optString("formcolor") ;
        formid = object.optString("formid") ;
        // The old list is dropped before reading, so entries never pile up across calls.
        // Non-object elements are skipped, so an array of three where one is a string gives two
        // entries.
        qlist = new ArrayList<>();
        JSONArray array = object.optJSONArray("qlist");
        if(array != null){
            for(int i=0;i<array.length();i++){
                JSONObject itemJson = array.optJSONObject(i);
                if(itemJson == null)
                    continue;
                FormModel formModel = new FormModel();
                formModel.readJson(itemJson);
                qlist.add(formModel);
            }
        }else{
            // If qlist is missing or is not an array, the list stays empty and the whole object is
            // logged.
            Log.e("FormViewDataModel","readJson: qlist is empty" + object);
        }
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        super.writeJson(writer);
        writer.name("sucmsg").value(sucmsg);
        writer.name("id").value( id );
        writer.name("btn_name").value(btn_name) ;
        writer.name("formcolor").value(formcolor) ;
        writer.name("formid").value(formid) ;
        // A null list writes no qlist key and an empty list writes an empty array, so readJson on
        // the output gives an empty list in both cases.
        if(qlist!= null){
            writer.name("qlist");
            writer.beginArray();
            for(int i=0;i<qlist.size();i++){
                writer.beginObject();
                qlist.get(i).writeJson(writer);
                writer.endObject();
            }
            writer.endArray();
        }
    }



}
