/*
 * Stores an image element's string properties and an editable flag on top of the animation fields
 * of StandardElementDataModel. Values move through a Parcel, through JSON and through clone, and
 * each path calls the superclass first. Writing JSON keeps only non-empty strings, while reading
 * turns missing keys into empty strings, so an empty value comes back empty after a round trip.
 */
package com.garlanex.app.model.createproject.pdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.umeng.socialize.utils.Log;

import java.io.IOException;

import org.json.JSONObject;

public class ImageViewDataModel extends StandardElementDataModel implements Parcelable {
	/**
	 * Every string starts empty rather than null, so writeJson's emptiness checks leave out all
	 * fields of a fresh model.
	 */
	private String                con                = "";
	private String                picid              = "";
	private String                inleft             = "";
	private String                styleopacity       = "";
	private String                stylecolor         = "";
	private String                inh                = "";
	private String                inw                = "";
	private String                shape              = "";
	private String                intop              = "";
	private String                pic_type           = "";
	/**
	 * This value is written to the parcel, so it is kept when the object goes through a
	 * Parcel.
	 */
	private String                w_h_default        = ""; //图片默认w/h
	/**
	 * Goes through the parcel inverted: true is written as 0 and false as 1.
	 */
	private boolean               editable;

	public ImageViewDataModel() {

	}

	/**
	 * Reads must follow the same order as writeToParcel: the superclass fields first, then the eleven
	 * strings, then the editable flag.
	 */
	protected ImageViewDataModel(Parcel in) {
		super(in);
		con = in.readString();
		picid = in.readString();
		inleft = in.readString();
		styleopacity = in.readString();
		stylecolor = in.readString();
		inh = in.readString();
		inw = in.readString();
		shape = in.readString();
		intop = in.readString();
		pic_type = in.readString();
		w_h_default = in.readString();
		// Reverses the inverted encoding: true was written as 0, and 0 == 0 reads back as true;
		// any other int reads as false.
		editable = (in.readInt() == 0);
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(con);
		dest.writeString(picid);
		dest.writeString(inleft);
		dest.writeString(styleopacity);
		dest.writeString(stylecolor);
		dest.writeString(inh);
		dest.writeString(inw);
		dest.writeString(shape);
		dest.writeString(intop);
		dest.writeString(pic_type);
		dest.writeString(w_h_default);
		dest.writeInt(editable ? 0 : 1);
	}

	@Override
	public ImageViewDataModel clone() {
		Log.i("ImageViewDataModel", "--------> image clone");
		// super.clone keeps the runtime class, so this cast holds; the strings are immutable, so
		// sharing them with the copy is enough.
		ImageViewDataModel model = (ImageViewDataModel) super.clone();
		model.con = con;
		model.picid = picid;
		model.inleft = inleft;
		model.styleopacity = styleopacity;
		model.stylecolor = stylecolor;
		model.inh = inh;
		model.inw = inw;
		model.shape = shape;
		model.intop = intop;
		model.pic_type = pic_type;
		model.editable = editable;
		model.w_h_default = w_h_default;
		return model;
	}

	public String getW_h_default() {
		return w_h_default;
	}

	public void setW_h_default(String w_h_default) {
		this.w_h_default = w_h_default;
	}

	public String getPic_type() {
		return pic_type;
	}

	public void setPic_type(String pic_type) {
		this.pic_type = pic_type;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getPicid() {
		return picid;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public String getInleft() {
		return inleft;
	}

	public void setInleft(String inleft) {
		this.inleft = inleft;
	}

	public String getStyleopacity() {
		return styleopacity;
	}

	public void setStyleopacity(String styleopacity) {
		this.styleopacity = styleopacity;
	}

	public String getStylecolor() {
		return stylecolor;
	}

	public void setStylecolor(String stylecolor) {
		this.stylecolor = stylecolor;
	}

	public String getInh() {
		return inh;
	}

	public void setInh(String inh) {
		this.inh = inh;
	}

	public String getInw() {
		return inw;
	}

	public void setInw(String inw) {
		this.inw = inw;
	}

	public String getShape() {
		return shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public String getIntop() {
		return intop;
	}

	public void setIntop(String intop) {
		this.intop = intop;
	}

	/**
	 * Lets Android rebuild this type from a Parcel through the protected constructor, which reads
	 * fields in writeToParcel's order.
	 */
	public static final Parcelable.Creator<ImageViewDataModel> CREATOR       = new Parcelable.Creator<ImageViewDataModel>
			() {
		@Override
		public ImageViewDataModel createFromParcel(Parcel source) {
			return new ImageViewDataModel(source);
		}

		@Override
		public ImageViewDataModel[] newArray(int size) {
			return new ImageViewDataModel[size];
		}
	};


	@Override
	public void writeJson(JsonWriter jsonWriter) throws IOException {
		super.writeJson(jsonWriter);
		//图片建议写有值的
		if (!TextUtils.isEmpty(con)) {
			jsonWriter.name("con").value(con);
		}
		if (!TextUtils.isEmpty(picid)) {
			jsonWriter.name("picid").value(picid);
		}
		if (!TextUtils.isEmpty(inleft)) {
			jsonWriter.name("inleft").value(inleft);
		}
		if (!TextUtils.isEmpty(inh)) {
			jsonWriter.name("inh").value(inh);
		}
		if (!TextUtils.isEmpty(inw)) {
			jsonWriter.name("inw").value(inw);
		}
		if (!TextUtils.isEmpty(intop)) {
			jsonWriter.name("intop").value(intop);
		}
		if (!TextUtils.isEmpty(stylecolor)) {
			jsonWriter.name("stylecolor").value(stylecolor);
		}
		if (!TextUtils.isEmpty(styleopacity)) {
			jsonWriter.name("styleopacity").value(styleopacity);
		}
		if (!TextUtils.isEmpty(shape)) {
			jsonWriter.name("shape").value(shape);
		}
		if (!TextUtils.isEmpty(pic_type)) {
			jsonWriter.name("pic_type").value(pic_type);
		}
		if (!TextUtils.isEmpty(w_h_default)) {
			jsonWriter.name("w_h_default").value(w_h_default);
		}

		// editable is always written, even when false.
		jsonWriter.name("editable").value(editable);

	}

	@Override
	public void readJson(JSONObject json) {
		super.readJson(json);
		con = json.optString("con");
		picid = json.optString("picid");
		inleft = json.optString("inleft");
		intop = json.optString("intop");
		inh = json.optString("inh");
		inw = json.optString("inw");
		styleopacity = json.optString("styleopacity");
		stylecolor = json.optString("stylecolor");
		shape = json.optString("shape");
		pic_type = json.optString("pic_type");
		w_h_default = json.optString("w_h_default");
		// optBoolean gives false when the key is missing or cannot be read as a boolean.
		editable = json.optBoolean("editable");
		// Removes cropData from the caller's JSONObject, so that object no longer holds the key
		// after this call.
		json.remove("cropData");


	}



}
