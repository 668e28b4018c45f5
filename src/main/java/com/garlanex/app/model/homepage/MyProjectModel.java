/*
 * Holds one of the user's project records as Gson parses it from JSON, and lets it travel between
 * Android components as a Parcelable. Most fields take their JSON key from @SerializedName, and
 * several also accept an alternate key. The unannotated fields are keyed by their own names under
 * Gson's default naming. The Parcel constructor must read values in exactly the order
 * writeToParcel writes them, because a parcel carries no field names. Most getters return fields
 * as stored, but getFirstImage and getThumb fall back to each other's image, and getViewerUrl
 * builds a link from the id when none is stored.
 */
package com.garlanex.app.model.homepage;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.network.ApiUrls;

import java.util.ArrayList;

/**
 * 我的作品的一条记录实体
 */
public class MyProjectModel implements Parcelable {

    /**
     * Record id; getViewerUrl appends it to a base address, so a null id produces a link ending in
     * the text "null".
     */
    @SerializedName(value = "id")
    private String mId;

    @SerializedName(value = "title")
    private String mName;

    @SerializedName(value = "content")
    private String mDescription;

    @SerializedName(value = "publishTime")
    private String mTime;

    @SerializedName(value = "formData")
    private String mFormSize;

    @SerializedName(value = "statData")
    private String mVisitSize;

    /**
     * Thumbnail image; getFirstImage returns this when the first image is null or empty.
     */
    @SerializedName(value = "thumb")
    private String mThumb;

    /**
     * Has no SerializedName, so under Gson's default naming it is read from a key spelled
     * "mPdata"; it is reached only through getPdata and setPdata.
     */
    private String mPdata;

    @SerializedName(value = "statUrl")
    private String mVisitUrl;

    @SerializedName(value = "formUrl")
    private String mFormUrl;

    /**
     * Filled from a key spelled "mPicUrls" under Gson's default naming, and parcelled as a string
     * list rather than a single string.
     */
    private ArrayList<String> mPicUrls;

    /**
     * Gson fills this from either "functionId" or "function_id"; the other annotations that list
     * an alternate work the same way.
     */
    @SerializedName(value = "functionId", alternate = "function_id")
    private String mFunctionId;

    @SerializedName(value = "industryId", alternate = "industry_id")
    private String mIndustryId;

    @SerializedName(value = "createTime")
    private String mCreateTime;

    @SerializedName(value = "updateTime")
    private String mUpdateTime;

    @SerializedName(value = "functionTag")
    private String mFunctionTag;

    @SerializedName(value = "industryTag")
    private String mIndustryTag;

    @SerializedName(value = "QRcodeImg")
    private String mQRcodeImg;

    /**
     * First image; getThumb returns this when the thumbnail is null or empty.
     */
    @SerializedName(value = "firstImg", alternate = "first_img")
    private String mFirstImage;

    @SerializedName(value = "template_id")
    private String mTemplateId;

    private String mMusicJson;

    /**
     * Kept as an int and parcelled with writeInt/readInt, so its place in the parcel order must
     * stay among the int reads and writes.
     */
    @SerializedName(value = "hasForm")
    private int mHasForm;

    @SerializedName(value = "category_id")
    private String mCategoryId;

    @SerializedName(value = "promote")
    private int mPromote;

    /**
     * Has no SerializedName; the two pairs isPcProject/setPcProject and
     * getIsPcProject/setIsPcProject all read or write this one int.
     */
    private int isPcProject;

    /**
     * Starts false and crosses the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean isNewGuide = false;

    @SerializedName(value = "formNum")
    private String formNum;

    private String formId;

    /**
     * Starts as an empty string rather than null, so a reader sees "" until JSON or setFormTitle
     * supplies a value.
     */
    private String formTitle = "";

    @SerializedName(value = "red")
    private String red; // 手机页小红点

    /**
     * Unlike most fields here, this is an int and travels through the parcel with
     * writeInt/readInt.
     */
    @SerializedName(value = "version")
    private int mVersion; // 版本号

    @SerializedName(value = "default_event_pid")
    private String mDefaultEventPid;

    @SerializedName(value = "status")
    private String mStatus;

    @SerializedName(value = "promotehot")
    private String mPromoteHot;

    @SerializedName(value = "promoterecom")
    private String mPromoteRecom;

    @SerializedName(value = "collection_count")
    private String mCollectionCount;// 被收藏数
    @SerializedName(value = "json_url")
    private String mJsonUrl;

    /**
     * Either "viewer_url" or "url" fills this; getViewerUrl treats a null value and an empty one
     * differently.
     */
    @SerializedName(value = "viewer_url", alternate = "url")
    private String viewerUrl;

    /**
     * The page size ints stay 0 when the JSON lacks "page_width" or "page_height".
     */
    @SerializedName(value = "page_width")
    private int mPageWidth;

    @SerializedName(value = "page_height")
    private int mPageHeight;
    @SerializedName(value = "type", alternate = "event_type")
    private String mType;

    @SerializedName(value = "uid")
    private String mUid;
    /**
     * These fields carry no SerializedName, so under Gson's default naming each maps to a JSON key
     * spelled exactly like the field.
     */
    private String author_id;
    private String e_version;
    private String create_time;
    private String app;
    private String template_category;
    private String collectionNumber;
    private String newFromNum;
    private String timePass;
    /**
     * Defaults to -1, which stays in place until JSON or setEnable_edit replaces it, and which
     * survives parcelling as an int.
     */
    private int enable_edit = -1; // 模板是否过期标记
    @SerializedName(value = "enable_lease")
    private String mEnableLease; // 该模板是否有可编辑授权

    @SerializedName(value = "corner")
    private String mCorner;

    @SerializedName(value = "is_buyed_template")
    private String mTemplateBought; // 新建作品时该模板是否付费购买过


    /**
     * Gson can build objects through this no-arg constructor, so the initializers for isNewGuide,
     * formTitle and enable_edit apply whenever the JSON lacks those keys.
     */
    public MyProjectModel() {
    }


    /**
     * Rebuilds an instance by reading each value in the same sequence writeToParcel wrote it.
     * Inserting, removing or reordering one read without the matching write moves every later
     * value into the wrong field.
     */
    protected MyProjectModel(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mDescription = in.readString();
        mTime = in.readString();
        mFormSize = in.readString();
        mVisitSize = in.readString();
        mThumb = in.readString();
        mVisitUrl = in.readString();
        mFormUrl = in.readString();
        // Reads back the list written by writeStringList; a list that was null when written comes
        // back as null.
        mPicUrls = in.createStringArrayList();
        mFunctionId = in.readString();
        mIndustryId = in.readString();

        mCreateTime = in.readString();
        mUpdateTime = in.readString();
        mFunctionTag = in.readString();
        mIndustryTag = in.readString();
        mQRcodeImg = in.readString();
        mFirstImage = in.readString();
        mTemplateId = in.readString();
        mMusicJson = in.readString();
        // The int reads sit between the string reads exactly as in writeToParcel; reading one of
        // them with readString would misalign every value after it.
        mHasForm = in.readInt();
        mCategoryId = in.readString();
        mPromote = in.readInt();
        isPcProject = in.readInt();
        // Any non-zero byte becomes true, which matches the 1/0 encoding that writeToParcel uses
        // for isNewGuide.
        isNewGuide = in.readByte() != 0;
        formNum = in.readString();
        formId = in.readString();
        formTitle = in.readString();
        red = in.readString();
        mVersion = in.readInt();
        mDefaultEventPid = in.readString();
        mStatus = in.readString();
        mPromoteHot = in.readString();
        mPromoteRecom = in.readString();
        mCollectionCount = in.readString();
        mJsonUrl = in.readString();
        viewerUrl = in.readString();
        mPageWidth = in.readInt();
        mPageHeight = in.readInt();
        mType = in.readString();
        mUid = in.readString();
        author_id = in.readString();
        e_version = in.readString();
        create_time = in.readString();
        app = in.readString();
        template_category = in.readString();
        collectionNumber = in.readString();
        newFromNum = in.readString();
        timePass = in.readString();
        // enable_edit round-trips as an int, so its -1 default is preserved across the parcel.
        enable_edit = in.readInt();
        mEnableLease = in.readString();
        mCorner = in.readString();
        mTemplateBought = in.readString();
    }

    /**
     * Writes values in the fixed order that the Parcel constructor reads them. A new parcelled
     * field needs an entry at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mTime);
        dest.writeString(mFormSize);
        dest.writeString(mVisitSize);
        dest.writeString(mThumb);
        dest.writeString(mVisitUrl);
        dest.writeString(mFormUrl);
        dest.writeStringList(mPicUrls);
        dest.writeString(mFunctionId);
        dest.writeString(mIndustryId);

        dest.writeString(mCreateTime);
        dest.writeString(mUpdateTime);
        dest.writeString(mFunctionTag);
        dest.writeString(mIndustryTag);
        dest.writeString(mQRcodeImg);
        dest.writeString(mFirstImage);
        dest.writeString(mTemplateId);
        dest.writeString(mMusicJson);
        dest.writeInt(mHasForm);
        dest.writeString(mCategoryId);
        dest.writeInt(mPromote);
        dest.writeInt(isPcProject);
        // A boolean is written as byte 1 or 0, because the reader turns it back into a boolean
        // with a != 0 test.
        dest.writeByte((byte) (isNewGuide ? 1 : 0));
        dest.writeString(formNum);
        dest.writeString(formId);
        dest.writeString(formTitle);
        dest.writeString(red);
        dest.writeInt(mVersion);
        dest.writeString(mDefaultEventPid);
        dest.writeString(mStatus);
        dest.writeString(mPromoteHot);
        dest.writeString(mPromoteRecom);
        dest.writeString(mCollectionCount);
        dest.writeString(mJsonUrl);
        dest.writeString(viewerUrl);
        dest.writeInt(mPageWidth);
        dest.writeInt(mPageHeight);
        dest.writeString(mType);
        dest.writeString(mUid);
        dest.writeString(author_id);
        dest.writeString(e_version);
        dest.writeString(create_time);
        dest.writeString(app);
        dest.writeString(template_category);
        dest.writeString(collectionNumber);
        dest.writeString(newFromNum);
        dest.writeString(timePass);
        dest.writeInt(enable_edit);
        dest.writeString(mEnableLease);
        dest.writeString(mCorner);
        dest.writeString(mTemplateBought);
    }

    /**
     * Returns 0 because the parcel holds only strings, ints and one byte, and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a parcel;
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<MyProjectModel> CREATOR = new Creator<MyProjectModel>() {
        @Override
        public MyProjectModel createFromParcel(Parcel in) {
            return new MyProjectModel(in);
        }

        @Override
        public MyProjectModel[] newArray(int size) {
            // Allocates an array of the requested size with every slot null.
            return new MyProjectModel[size];
        }
    };

    public int getPageWidth() {
        return mPageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.mPageWidth = pageWidth;
    }

    public int getPageHeight() {
        return mPageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.mPageHeight = pageHeight;
    }

    public String getRed() {
        return red;
    }

    public void setRed(String red) {
        this.red = red;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormNum() {
        return formNum;
    }

    public void setFormNum(String formNum) {
        this.formNum = formNum;
    }

    public boolean isNewGuide() {
        return isNewGuide;
    }

    public void setIsNewGuide(boolean newGuide) {
        isNewGuide = newGuide;
    }

    public String getQRcodeImg() {
        return mQRcodeImg;
    }

    public void setQRcodeImg(String QRcodeImg) {
        mQRcodeImg = QRcodeImg;
    }

    public String getFirstImage() {
        // TextUtils.isEmpty treats null and "" alike. For example, with firstImage "" and thumb
        // "t.jpg" this returns "t.jpg", and when both are empty it returns the thumbnail value
        // unchanged.
        return TextUtils.isEmpty(mFirstImage) ? mThumb : mFirstImage;
    }

    public void setFirstImage(String firstImage) {
        mFirstImage = firstImage;
    }

    public String getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(String templateId) {
        mTemplateId = templateId;
    }

    public String getFunctionId() {
        return mFunctionId;
    }

    public void setFunctionId(String functionId) {
        mFunctionId = functionId;
    }

    public String getIndustryId() {
        return mIndustryId;
    }

    public void setIndustryId(String industryId) {
        mIndustryId = industryId;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public String getFunctionTag() {
        return mFunctionTag;
    }

    public void setFunctionTag(String functionTag) {
        mFunctionTag = functionTag;
    }

    public String getIndustryTag() {
        return mIndustryTag;
    }

    public void setIndustryTag(String industryTag) {
        mIndustryTag = industryTag;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getmTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmFormSize() {
        return mFormSize;
    }

    public void setmFormSize(String mFormSize) {
        this.mFormSize = mFormSize;
    }

    public String getmVisitSize() {
        return mVisitSize;
    }

    public void setmVisitSize(String mVisitSize) {
        this.mVisitSize = mVisitSize;
    }

    public String getThumb() {
        // Prefers the thumbnail and then the first image. If both are null or empty it returns
        // mThumb itself, which can be null or "". For example, thumb null and firstImage "a.png"
        // gives "a.png".
        if (!TextUtils.isEmpty(mThumb)) {
            return mThumb;
        } else if (!TextUtils.isEmpty(mFirstImage)) {
            return mFirstImage;
        }
        return mThumb;
    }

    public void setThumb(String thumb) {
        this.mThumb = thumb;
    }

    public String getPdata() {
        return mPdata;
    }

    public void setPdata(String mPdata) {
        this.mPdata = mPdata;
    }

    public String getmVisitUrl() {
        return mVisitUrl;
    }

    public void setmVisitUrl(String mVisitUrl) {
        this.mVisitUrl = mVisitUrl;
    }

    public String getFormUrl() {
        return mFormUrl;
    }

    public void setmFormUrl(String mFormUrl) {
        this.mFormUrl = mFormUrl;
    }

    public ArrayList<String> getmPicUrls() {
        // Returns the stored list itself, so changes the caller makes to it show up in this
        // object.
        return mPicUrls;
    }

    public void setPicUrls(ArrayList<String> mPicUrls) {
        // Keeps the caller's list reference without copying it.
        this.mPicUrls = mPicUrls;
    }

    public String getMusicJson() {
        return mMusicJson;
    }

    public void setMusicJson(String musicJson) {
        this.mMusicJson = musicJson;
    }

    public int getHasForm() {
        return mHasForm;
    }

    public void setHasForm(int mHasForm) {
        this.mHasForm = mHasForm;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    /**
     * Returns the same int as getIsPcProject.
     */
    public int isPcProject() {
        return isPcProject;
    }

    /**
     * Writes the same field as setIsPcProject.
     */
    public void setPcProject(int pcProject) {
        isPcProject = pcProject;
    }

    public int getPromote() {
        return mPromote;
    }

    public void setPromote(int isPromote) {
        this.mPromote = isPromote;
    }

    public int getIsPcProject() {
        return isPcProject;
    }

    public void setIsPcProject(int isPcProject) {
        this.isPcProject = isPcProject;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setmVersion(int version) {
        mVersion = version;
    }

    public String getmDefaultEventPid() {
        return mDefaultEventPid;
    }

    public void setmDefaultEventPid(String mDefaultEventPid) {
        this.mDefaultEventPid = mDefaultEventPid;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmPromoteHot() {
        return mPromoteHot;
    }

    public void setmPromoteHot(String mPromoteHot) {
        this.mPromoteHot = mPromoteHot;
    }

    public String getmPromoteRecom() {
        return mPromoteRecom;
    }

    public void setmPromoteRecom(String mPromoteRecom) {
        this.mPromoteRecom = mPromoteRecom;
    }

    public String getmCollectionCount() {
        return mCollectionCount;
    }

    public void setmCollectionCount(String mCollectionCount) {
        this.mCollectionCount = mCollectionCount;
    }

    public String getJsonUrl() {
        return mJsonUrl;
    }

    public void setmJsonUrl(String mJsonUrl) {
        this.mJsonUrl = mJsonUrl;
    }

    public String getViewerUrl() {
        // Handles three cases. When the stored link is null, it returns ApiUrls.viewerUrl plus the
        // id without storing anything, so each call rebuilds it; for id "42" that gives
        // ApiUrls.viewerUrl + "42". When the link is empty but not null and a UserSession exists,
        // it builds the link from a uid-formatted host template plus the id and caches it in
        // viewerUrl. Otherwise, including an empty link with no session, it returns the stored
        // value unchanged.
        if (viewerUrl == null) {
            // no stored url: build one without caching it
            return ApiUrls.viewerUrl + getId();
        } else if (TextUtils.isEmpty(viewerUrl) && UserSession.getInstance() != null) {
            // ApiUrls.useReleaseHost picks which of the two templates is passed to
            // ApiUrls.formatWithUid. The result is stored, so later calls keep this choice until
            // setViewerUrl replaces it.
            if (ApiUrls.useReleaseHost) {
                viewerUrl = ApiUrls.formatWithUid("http://u%s.testviewer.project-site.example/k/") + getId();
            } else {
                viewerUrl = ApiUrls.formatWithUid("http://u%s.viewer.project-site.example/k/") + getId();
            }
        }
        return viewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        // Setting null brings back the uncached fallback in getViewerUrl, and setting "" lets the
        // next read build and cache a new link.
        this.viewerUrl = viewerUrl;

    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String mUid) {
        this.mUid = mUid;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getE_version() {
        return e_version;
    }

    public void setE_version(String e_version) {
        this.e_version = e_version;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getTemplate_category() {
        return template_category;
    }

    public void setTemplate_category(String template_category) {
        this.template_category = template_category;
    }

    public String getCollectionNumber() {
        return collectionNumber;
    }

    public void setCollectionNumber(String collectionNumber) {
        this.collectionNumber = collectionNumber;
    }

    public String getNewFromNum() {
        return newFromNum;
    }

    public void setNewFromNum(String newFromNum) {
        this.newFromNum = newFromNum;
    }

    public String getTimePass() {
        return timePass;
    }

    public void setTimePass(String timePass) {
        this.timePass = timePass;
    }

    public int getEnable_edit() {
        return enable_edit;
    }

    public void setEnable_edit(int enable_edit) {
        this.enable_edit = enable_edit;
    }

    public String getEnableLease() {
        return mEnableLease;
    }

    public void setEnableLease(String enableLease) {
        mEnableLease = enableLease;
    }

    public String getCorner() {
        return mCorner;
    }

    public void setCorner(String corner) {
        mCorner = corner;
    }

    public String getTemplateBought() {
        return mTemplateBought;
    }

    public void setTemplateBought(String templateBought) {
        mTemplateBought = templateBought;
    }
}
