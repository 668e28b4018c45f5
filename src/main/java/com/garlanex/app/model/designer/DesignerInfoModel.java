/*
 * Designer profile from the server, mapped by Gson and passed between Android components as a
 * Parcelable together with its template list. Four JSON keys use snake_case and are renamed
 * through SerializedName; the rest match the field names. The Parcel constructor and writeToParcel
 * must keep the same order: eleven scalar values followed by the typed template list.
 */
package com.garlanex.app.model.designer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garlanex.app.model.homepage.store.TemplateModel;

import java.util.List;

/**
 * Gson-mapped designer homepage entry. favourite is 1 when the user follows the designer, 0 when
 * not, and negative when following is not possible.
 */
public class DesignerInfoModel implements Parcelable {

    private String id;

    private String nickname;

    private String description;

    private String thumb;

    private String province;

    private String city;

    /**
     * Read and written as an int in the Parcel, between city and followCount; Gson leaves it 0
     * when the key is missing.
     */
    private int favourite;

    /**
     * Counts arrive as strings and are kept unparsed.
     */
    @SerializedName("follow_count")
    private String followCount;

    @SerializedName("template_num")
    private String templateNum;

    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("qr_code")
    private String qrCode;

    /**
     * Gson fills this from a key named templates; it stays null when that key is absent.
     */
    private List<TemplateModel> templates;

    public DesignerInfoModel() {
    }

    /**
     * The order must match writeToParcel exactly. createTypedArrayList rebuilds each TemplateModel
     * through its CREATOR and returns null when a null list was written.
     */
    protected DesignerInfoModel(Parcel in) {
        id = in.readString();
        nickname = in.readString();
        description = in.readString();
        thumb = in.readString();
        province = in.readString();
        city = in.readString();
        favourite = in.readInt();
        followCount = in.readString();
        templateNum = in.readString();
        shareUrl = in.readString();
        qrCode = in.readString();
        templates = in.createTypedArrayList(TemplateModel.CREATOR);
    }

    public static final Creator<DesignerInfoModel> CREATOR = new Creator<DesignerInfoModel>() {
        @Override
        public DesignerInfoModel createFromParcel(Parcel in) {
            return new DesignerInfoModel(in);
        }

        @Override
        public DesignerInfoModel[] newArray(int size) {
            return new DesignerInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(description);
        dest.writeString(thumb);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeInt(favourite);
        dest.writeString(followCount);
        dest.writeString(templateNum);
        dest.writeString(shareUrl);
        dest.writeString(qrCode);
        // Written last, so the reader's createTypedArrayList call must also come last;
        // TemplateModel must itself be Parcelable.
        dest.writeTypedList(templates);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * description, province, city and the counts have no setters, so they are filled only by Gson
     * or a Parcel.
     */
    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public String getFollowCount() {
        return followCount;
    }

    public String getTemplateNum() {
        return templateNum;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getQrCode() {
        return qrCode;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<TemplateModel> getTemplates() {
        return templates;
    }
}
