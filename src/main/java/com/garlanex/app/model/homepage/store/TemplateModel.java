/*
 * Describes one store template, which Gson fills from JSON and which Android components pass to
 * each other as a Parcelable. Gson fills each annotated field from its key, or from an alternate
 * key when the JSON uses that one instead. The Parcel constructor and writeToParcel move the same
 * fields in one fixed order, and CREATOR rebuilds an instance from that stream. Most accessors
 * pass values straight through. getFirstImg builds its result from the first image and lct fields.
 * getTemplateId falls back from template_id to id.
 */
package com.garlanex.app.model.homepage.store;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garlanex.app.store.model.Font;

import java.util.List;

public class TemplateModel implements Parcelable {

    public static final String TYPE_MAKA = "maka";
    public static final String TYPE_POSTER = "poster";

    @SerializedName(value = "id")
    private String mId;

    @SerializedName(value = "title")
    private String mTitle;

    /**
     * Price and discount are read as floats, while real_price, sale_number and show_sales are kept
     * as strings.
     */
    @SerializedName(value = "price")
    private float mPrice;

    @SerializedName(value = "discount")
    private float mDisCount;

    @SerializedName(value = "author")
    private String mAuthor;

    /**
     * Gson reads this field from authorThumb or from designer_thumb, and always writes it back as
     * authorThumb. If both keys appear, the one Gson processes last wins. The same rule holds for
     * the other fields that have an alternate key.
     */
    @SerializedName(value = "authorThumb", alternate = "designer_thumb")
    private String mAuthorThumb;

    @SerializedName(value = "corner")
    private String mCorner;

    @SerializedName(value = "nickname", alternate = "designer_nickname")
    private String mNickName;

    /**
     * Holds the raw first image URL. getFirstImg returns it with the lct parameter added, while
     * getOssFirstImg returns the separate oss_first_img value.
     */
    @SerializedName(value = "firstImg", alternate = "previewImage")
    private String mFirstImg;

    @SerializedName(value = "QRcodeImg", alternate = "qr_code")
    private String mQRcodeImg;

    @SerializedName(value = "real_price")
    private String mRealPrice;

    @SerializedName(value = "sale_number", alternate = "sale_num")
    private String mSaleNumber;

    /**
     * The no-arg constructor sets this to true, so a JSON object without an update key still gives
     * true.
     */
    @SerializedName(value = "update")
    private boolean mUpdate;

    @SerializedName(value = "content")
    private String mContent;

    @SerializedName(value = "industry_tag")
    private String mIndustryTag;

    @SerializedName(value = "function_tag")
    private String mFunctionTag;

    @SerializedName(value = "thumb")
    private String mThumb;

    @SerializedName(value = "functionId")
    private int mFunctionId;

    @SerializedName(value = "industryId")
    private int mIndustryId;

    @SerializedName(value = "version")
    private int mVersion;

    @SerializedName(value = "json_url")
    private String mJsonUrl;

    @SerializedName(value = "pdata")
    private String mPdata;

    @SerializedName(value = "template_id")
    private String mTemplateId;

    /**
     * The list of image URLs under imgUrls. It is parceled with writeStringList and read back with
     * createStringArrayList.
     */
    @SerializedName(value = "imgUrls")
    private List<String> mThumbNails;

    @SerializedName(value = "designer_id")
    private String mDesignerId;

    private boolean mIsBuy = true;

    @SerializedName(value = "is_favourite")
    private int mFavourite;

    @SerializedName(value = "viewer_url")
    private String viewerUrl;

    @SerializedName(value = "show_sales")
    private String mShowSales;

    /**
     * getFirstImg appends this value to the first image URL as the lct query parameter.
     */
    @SerializedName(value = "lct")
    private String mLct;

    @SerializedName(value = "detail_page_uri")
    private String mDetailPageUrl;

    /**
     * Font elements are parceled with writeTypedArray and rebuilt through Font.CREATOR, so Font
     * has to be a Parcelable.
     */
    @SerializedName(value = "font")
    private Font[] mFonts;

    @SerializedName(value = "star")
    private String mStar;

    @SerializedName(value = "type")
    private String mType;

    @SerializedName(value = "vip_free")
    private boolean mVipFree;

    @SerializedName(value = "enable_lease")
    private String mEnableLease;

    @SerializedName(value = "oss_first_img")
    private String mOssFirstImg;

    /**
     * Gson uses this constructor when deserializing, so these two defaults hold for every key the
     * JSON leaves out.
     */
    public TemplateModel() {
        mUpdate = true;
        mIsBuy = true;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If a field is added,
     * removed or moved on one side, the other side must change at the same position. Otherwise
     * every later read picks up the bytes of a different field.
     */
    protected TemplateModel(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mPrice = in.readFloat();
        mDisCount = in.readFloat();
        mAuthor = in.readString();
        mAuthorThumb = in.readString();
        mCorner = in.readString();
        mNickName = in.readString();
        mFirstImg = in.readString();
        mQRcodeImg = in.readString();
        mRealPrice = in.readString();
        mSaleNumber = in.readString();
        // Each boolean travels as a byte of 1 or 0, and any non-zero byte reads back as true.
        mUpdate = in.readByte() != 0;
        mContent = in.readString();
        mIndustryTag = in.readString();
        mFunctionTag = in.readString();
        mThumb = in.readString();
        mFunctionId = in.readInt();
        mIndustryId = in.readInt();
        mVersion = in.readInt();
        mJsonUrl = in.readString();
        mPdata = in.readString();
        mTemplateId = in.readString();
        // Pairs with writeStringList: a null list is written as a length of -1 and comes back as
        // null.
        mThumbNails = in.createStringArrayList();
        mDesignerId = in.readString();
        mFavourite = in.readInt();
        viewerUrl = in.readString();
        mIsBuy = in.readByte() != 0;
        mShowSales = in.readString();
        mLct = in.readString();
        mDetailPageUrl = in.readString();
        // Font.CREATOR rebuilds each element that writeTypedArray wrote after the array length.
        mFonts = in.createTypedArray(Font.CREATOR);
        mStar = in.readString();
        mType = in.readString();
        mVipFree = in.readByte() != 0;
        mEnableLease = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeFloat(mPrice);
        dest.writeFloat(mDisCount);
        dest.writeString(mAuthor);
        dest.writeString(mAuthorThumb);
        dest.writeString(mCorner);
        dest.writeString(mNickName);
        dest.writeString(mFirstImg);
        dest.writeString(mQRcodeImg);
        dest.writeString(mRealPrice);
        dest.writeString(mSaleNumber);
        dest.writeByte((byte) (mUpdate ? 1 : 0));
        dest.writeString(mContent);
        dest.writeString(mIndustryTag);
        dest.writeString(mFunctionTag);
        dest.writeString(mThumb);
        dest.writeInt(mFunctionId);
        dest.writeInt(mIndustryId);
        dest.writeInt(mVersion);
        dest.writeString(mJsonUrl);
        dest.writeString(mPdata);
        dest.writeString(mTemplateId);
        dest.writeStringList(mThumbNails);
        dest.writeString(mDesignerId);
        dest.writeInt(mFavourite);
        dest.writeString(viewerUrl);
        dest.writeByte((byte) (mIsBuy ? 1 : 0));
        dest.writeString(mShowSales);
        dest.writeString(mLct);
        dest.writeString(mDetailPageUrl);
        // The caller's flags are passed on, so each Font's own writeToParcel gets the same flags.
        dest.writeTypedArray(mFonts, flags);
        dest.writeString(mStar);
        dest.writeString(mType);
        dest.writeByte((byte) (mVipFree ? 1 : 0));
        dest.writeString(mEnableLease);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the parceled values carry file descriptors.
        return 0;
    }

    /**
     * isBuy and ismIsBuy both read mIsBuy, and setBuy and setIsBuy both write it, so the two pairs
     * behave the same.
     */
    public boolean isBuy() {
        return mIsBuy;
    }

    public void setBuy(boolean buy) {
        mIsBuy = buy;
    }

    public String getDesignerId() {
        return mDesignerId;
    }

    public void setDesignerId(String designerId) {
        mDesignerId = designerId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public float getDisCount() {
        return mDisCount;
    }

    public void setDisCount(float disCount) {
        mDisCount = disCount;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getAuthorThumb() {
        return mAuthorThumb;
    }

    public void setAuthorThumb(String authorThumb) {
        mAuthorThumb = authorThumb;
    }

    public String getCorner() {
        return mCorner;
    }

    public void setCorner(String corner) {
        mCorner = corner;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    /**
     * Adds the lct value as a query parameter. For example, with lct "5", "a.jpg" becomes
     * "a.jpg?lct=5" and "a.jpg?w=1" becomes "a.jpg?w=1&lct=5". The stored mFirstImg is never
     * changed.
     */
    public String getFirstImg() {
        // A null or empty URL is returned as it is, with no parameter added.
        if (!TextUtils.isEmpty(mFirstImg)) {
            String tempFirstImg = mFirstImg;
            // Uses "?" to start a query when the URL has none yet, and "&" to join one that
            // already exists.
            if (!mFirstImg.contains("?")) {
                tempFirstImg += "?";
            } else {
                tempFirstImg += "&";
            }
            tempFirstImg += "lct=" + mLct;
            return tempFirstImg;
        }
        return mFirstImg;
    }

    public void setFirstImg(String firstImg) {
        mFirstImg = firstImg;
    }

    public String getQRcodeImg() {
        return mQRcodeImg;
    }

    public void setQRcodeImg(String QRcodeImg) {
        mQRcodeImg = QRcodeImg;
    }

    public String getRealPrice() {
        return mRealPrice;
    }

    public void setRealPrice(String realPrice) {
        mRealPrice = realPrice;
    }

    public boolean isUpdate() {
        return mUpdate;
    }

    public void setUpdate(boolean update) {
        mUpdate = update;
    }

    public String getSaleNumber() {
        return mSaleNumber;
    }

    public void setSaleNumber(String saleNumber) {
        mSaleNumber = saleNumber;
    }

    public String getIndustryTag() {
        return mIndustryTag;
    }

    public void setIndustryTag(String industryTag) {
        mIndustryTag = industryTag;
    }

    public String getFunctionTag() {
        return mFunctionTag;
    }

    public void setFunctionTag(String functionTag) {
        mFunctionTag = functionTag;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String thumb) {
        mThumb = thumb;
    }

    public int getFunctionId() {
        return mFunctionId;
    }

    public void setFunctionId(int functionId) {
        mFunctionId = functionId;
    }

    public int getIndustryId() {
        return mIndustryId;
    }

    public void setIndustryId(int industryId) {
        mIndustryId = industryId;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getJsonUrl() {
        return mJsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        mJsonUrl = jsonUrl;
    }

    public String getPdata() {
        return mPdata;
    }

    public void setPdata(String pdata) {
        mPdata = pdata;
    }

    /**
     * Falls back to the id when template_id was not set. Only null triggers the fallback, so an
     * empty template_id is returned as an empty string.
     */
    public String getTemplateId() {
        return mTemplateId == null ? mId : mTemplateId;
    }

    public void setTemplateId(String templateId) {
        mTemplateId = templateId;
    }

    /**
     * Returns the stored list itself, so the caller's changes to it show up in this model.
     */
    public List<String> getThumbNails() {
        return mThumbNails;
    }

    public void setThumbNails(List<String> thumbNails) {
        mThumbNails = thumbNails;
    }

    public boolean ismIsBuy() {
        return mIsBuy;
    }

    public void setIsBuy(boolean isBuy) {
        mIsBuy = isBuy;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        this.viewerUrl = viewerUrl;
    }

    public int getFavourite() {
        return mFavourite;
    }

    public void setFavourite(int favourite) {
        mFavourite = favourite;
    }

    public String getShowSales() {
        return mShowSales;
    }

    public void setShowSales(String showSales) {
        mShowSales = showSales;
    }

    public String getLct() {
        return mLct;
    }

    public void setLct(String lct) {
        mLct = lct;
    }

    /**
     * Android needs CREATOR to unparcel this type. createFromParcel hands off to the protected
     * Parcel constructor, and newArray makes an array of the requested size filled with nulls.
     */
    public static final Creator<TemplateModel> CREATOR = new Creator<TemplateModel>() {
        @Override
        public TemplateModel createFromParcel(Parcel in) {
            return new TemplateModel(in);
        }

        @Override
        public TemplateModel[] newArray(int size) {
            return new TemplateModel[size];
        }
    };

    public String getStar() {
        return mStar;
    }

    public void setStar(String star) {
        mStar = star;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public boolean isVipFree() {
        return mVipFree;
    }

    public void setVipFree(boolean vipFree) {
        mVipFree = vipFree;
    }

    public String getDetailPageUrl() {
        return mDetailPageUrl;
    }

    public void setDetailPageUrl(String detailPageUrl) {
        mDetailPageUrl = detailPageUrl;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Font[] getFonts() {
        return mFonts;
    }

    public void setFonts(Font[] fonts) {
        mFonts = fonts;
    }

    public String getEnableLease() {
        return mEnableLease;
    }

    public void setEnableLease(String enableLease) {
        mEnableLease = enableLease;
    }

    public String getOssFirstImg() {
        return mOssFirstImg;
    }

    public void setOssFirstImg(String ossFirstImg) {
        mOssFirstImg = ossFirstImg;
    }

}
