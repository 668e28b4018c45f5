/*
 * Holds one poster's data and carries it three ways: the ORM annotations map it to the
 * t_editor_event table, the SerializedName annotations map JSON keys to fields, and Parcelable
 * moves it between Android components. The version number drives the derived file names.
 * getJsonUrl and getImageUrl build names from resPath, eventId and version and cache them;
 * incVersion clears that cache along with the upload and sync flags, while setVersion resets only
 * the flags. equals and hashCode use eventId alone, and getLocalId fixes a local primary key the
 * first time it is read. The nested UserFile records whether one file has been uploaded, and two
 * UserFiles match on filename alone.
 */
package com.garlanex.app.postereditor.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garlanex.app.model.homepage.store.TemplateModel;

/**
 * 海报信息
 */

@Table("t_editor_event")
public class PosterModel implements Parcelable {
    public static final String OBJECT_KEY = "project";

    private float price;
    /**
     * The ORM NotNull annotation marks this column as required. getResPathNoHost also returns null
     * while uid is null.
     */
    @NotNull
    private String uid;
    private String title;
    private String content;
    @SerializedName(value = "thumb")
    private String thumb;
    private int version;
    @Column("page_width")
    @SerializedName(value = "page_width")
    private int pageWidth;
    @Column("page_height")
    @SerializedName(value = "page_height")
    private int pageHeight;
    private int status;
    @Column("create_time")
    @SerializedName(value = "create_time")
    private String createTime;
    @Column("update_time")
    @SerializedName(value = "update_time")
    private String updateTime;
    /**
     * Serves as a cache: null means getJsonUrl builds the name on its next call. incVersion sets
     * it back to null.
     */
    @Column("json_url")
    @SerializedName(value = "json_url")
    private String jsonUrl;
    /**
     * Cached the same way as jsonUrl, but holds the ".jpg" name built by getImageUrl.
     */
    @Column("image_url")
    @SerializedName(value = "image_url")
    private String imageUrl;
    @SerializedName(value = "share_url")
    private String shareUrl;
    /**
     * Prefix for both derived names. incVersion sets it to null, so it must be set again before
     * the next getJsonUrl or getImageUrl; otherwise string concatenation writes the text "null" at
     * the start of the name.
     */
    @Column("res_path")
    @SerializedName(value = "res_path")
    private String resPath;
    /**
     * Stored under the column "localThumb", which is separate from the JSON "thumb" key that the
     * thumb field receives.
     */
    @Column("localThumb")
    @Expose(serialize = false, deserialize = false)
    private String localCoverImage;
    @Column("template_id")
    @SerializedName(value = "template_id")
    private String templateId;
    @Column("event_id")
    @SerializedName(value = "event_id")
    private String eventId;
    /**
     * The primary key is assigned by the app rather than the database, so it has to hold a value
     * before a save. getLocalId fills it when it is empty.
     */
    @Column("local_id")
    @PrimaryKey(AssignType.BY_MYSELF)
    @Expose(serialize = false, deserialize = false)
    private String mLocalId;
    @Expose(serialize = false, deserialize = false)
    private boolean synced;
    /**
     * setVersion clears this flag on a real version change, and incVersion always clears it.
     */
    @Column("res_uploaded")
    @Expose(serialize = false, deserialize = false)
    private boolean mResourceUploaded;
    @Column("bought")
    private boolean mBought;
    @Column("userName")
    @SerializedName(value = "nickname")
    private String userName;
    @Expose(serialize = false, deserialize = false)
    private String shareImage;
    @Expose(serialize = false, deserialize = false)
    private boolean needSave;

    /**
     * The ORM leaves this field out of the table, yet it still travels through the parcel, so an
     * object read back from the database has no template.
     */
    @Ignore
    @Expose(serialize = false, deserialize = false)
    private TemplateModel template;
    @Column("has_draft")
    @Expose(serialize = false, deserialize = false)
    private boolean hasDraft;
    private String mType;

    //是否可以限时租用
    @Column("enable_lease")
    @SerializedName(value = "enable_lease")
    private String mEnableLease;

    /**
     * Status value for a poster whose local deletion is in progress.
     */
    public static final int STATUS_LOCAL_DEL = -100;           // 本地删除中
    /**
     * Column and JSON key names that match the annotations above. They let callers build queries
     * or read JSON by name without repeating the literals.
     */
    public static final String THUMB = "thumb";
    public static final String LOCAL_ID = "local_id";
    public static final String EVENT_ID = "event_id";
    public static final String JSON_URL = "json_url";
    public static final String IMAGE_URL = "image_url";
    public static final String RES_PATH = "res_path";
    public static final String TEMPLATE_ID = "template_id";
    public static final String PAGE_WIDTH = "page_width";
    public static final String PAGE_HEIGHT = "page_height";
    public static final String STATUS = "status";
    public static final String CREATE_TIME = "create_time";
    public static final String UPDATE_TIME = "update_time";
    public static final String TITLE = "title";
    public static final String VERSION = "version";

    /**
     * Fixed file names for the cover and share images of a poster.
     */
    public static final String LOCAL_COVER_ID = "thumb_image.jpg";
    public static final String LOCAL_SHARE_IMAGE = "share_image.jpg";

    /**
     * Leaves every field at its default: strings and template null, version and sizes 0, price 0,
     * and all flags false.
     */
    public PosterModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read onto the wrong value.
     */
    protected PosterModel(Parcel in) {
        eventId = in.readString();
        templateId = in.readString();
        // The template is read with this class's loader. It may be null when no template was
        // written.
        template = in.readParcelable(PosterModel.class.getClassLoader());
        uid = in.readString();
        title = in.readString();
        content = in.readString();
        thumb = in.readString();
        version = in.readInt();
        price = in.readFloat();
        pageWidth = in.readInt();
        pageHeight = in.readInt();
        status = in.readInt();
        createTime = in.readString();
        updateTime = in.readString();
        jsonUrl = in.readString();
        imageUrl = in.readString();
        resPath = in.readString();
        localCoverImage = in.readString();
        shareImage = in.readString();
        mLocalId = in.readString();
        // Each boolean goes through the parcel as one byte, and any nonzero byte reads back as
        // true.
        needSave = in.readByte() != 0;
        synced = in.readByte() != 0;
        shareUrl = in.readString();
        mResourceUploaded = in.readByte() != 0;
        userName = in.readString();
        hasDraft = in.readByte() != 0;
        mBought = in.readByte() != 0;
        mType = in.readString();
        mEnableLease = in.readString();
    }

    /**
     * Android requires this public static field to rebuild the object from a parcel.
     * createFromParcel hands the parcel to the constructor, which reads it in writeToParcel order.
     */
    public static final Creator<PosterModel> CREATOR = new Creator<PosterModel>() {
        @Override
        public PosterModel createFromParcel(Parcel in) {
            return new PosterModel(in);
        }

        @Override
        public PosterModel[] newArray(int size) {
            // The array comes back filled with nulls for the framework to populate.
            return new PosterModel[size];
        }
    };

    public String getLocalCoverImage() {
        return localCoverImage;
    }

    public void setLocalCoverImage(String localCoverImage) {
        this.localCoverImage = localCoverImage;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Only a real change of version resets the upload and sync flags. Setting the same value
     * leaves them alone. Unlike incVersion, this keeps resPath and the cached jsonUrl and
     * imageUrl.
     */
    public void setVersion(int version) {
        if (this.version != version) {
            this.version = version;
            setResourceUploaded(false);
            synced = false;
        }
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Built once from resPath, eventId and version, then cached. For example, resPath
     * "user/42/event/e1/", eventId "e1" and version 3 give "user/42/event/e1/e1_v3.json". Later
     * changes to those fields do not alter a cached value until incVersion clears it.
     */
    public String getJsonUrl() {
        if (jsonUrl == null) {
            // This runs only while the cache is null. A null eventId or resPath appears as the
            // text "null" in the built name.
            jsonUrl = getResPath() + getEventId() + "_v" + getVersion() + ".json";
        }
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    /**
     * Same rule as getJsonUrl but with ".jpg". For example, resPath "user/42/event/e1/", eventId
     * "e1" and version 3 give "user/42/event/e1/e1_v3.jpg".
     */
    public String getImageUrl() {
        if (imageUrl == null) {
            imageUrl = getResPath() + getEventId() + "_v" + getVersion() + ".jpg";
        }
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    /**
     * Returns null when eventId is null or empty, or when uid is null. For example, uid "42" and
     * eventId "e1" give "user/42/event/e1/".
     */
    @Nullable
    public String getResPathNoHost() {
        // An empty eventId counts as missing, but uid is checked only for null, so an empty uid
        // with eventId "e1" gives "user//event/e1/".
        return !TextUtils.isEmpty(eventId) && uid != null ? "user/" + uid + "/event/" + eventId + "/" :
                null;
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract the parcel constructor reads by. writeParcelable accepts
        // a null template and writes a marker that reads back as null.
        dest.writeString(eventId);
        dest.writeString(templateId);
        dest.writeParcelable(template, flags);
        dest.writeString(uid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(thumb);
        dest.writeInt(version);
        dest.writeFloat(price);
        dest.writeInt(pageWidth);
        dest.writeInt(pageHeight);
        dest.writeInt(status);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        // Writes the cached fields directly rather than through the getters, so an unbuilt name
        // stays null and is built after the object is unparcelled.
        dest.writeString(jsonUrl);
        dest.writeString(imageUrl);
        dest.writeString(resPath);
        dest.writeString(localCoverImage);
        dest.writeString(shareImage);
        dest.writeString(mLocalId);
        // Flags are written as 1 or 0 to match the nonzero test used when reading.
        dest.writeByte((byte) (needSave ? 1 : 0));
        dest.writeByte((byte) (synced ? 1 : 0));
        dest.writeString(shareUrl);
        dest.writeByte((byte) (mResourceUploaded ? 1 : 0));
        dest.writeString(userName);
        dest.writeByte((byte) (hasDraft ? 1 : 0));
        dest.writeByte((byte) (mBought ? 1 : 0));
        dest.writeString(mType);
        dest.writeString(mEnableLease);
    }

    /**
     * Identity is eventId alone, matching equals. Posters without an eventId all hash to 0.
     */
    @Override
    public int hashCode() {
        return eventId == null ? 0 : eventId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Returns early when both references point to the same object, before any field is
        // compared.
        if (this == obj) {
            return true;
        }

        // The instanceof check also returns false for null, and it accepts subclasses, which then
        // compare on eventId.
        if (!(obj instanceof PosterModel)) {
            return false;
        }

        PosterModel another = (PosterModel) obj;

        // TextUtils.equals treats two nulls as equal, so all posters without an eventId are equal
        // to each other, which is consistent with all of them hashing to 0.
        return TextUtils.equals(eventId, another.eventId);
    }

    /**
     * Falls back to eventId first, then to the current time in milliseconds, for example
     * "1700000000000". Whichever value is chosen is stored, so later calls return the same id even
     * after an eventId is set.
     */
    public String getLocalId() {
        if (mLocalId == null) {
            mLocalId = getEventId();
        }
        if (mLocalId == null) {
            mLocalId = System.currentTimeMillis() + "";
        }
        return mLocalId;
    }

    public void setLocalId(String localEventId) {
        this.mLocalId = localEventId;
    }

    /**
     * Clears resPath and the cached URLs so the next getJsonUrl and getImageUrl build names for
     * the new version. It also marks the poster as not uploaded and not synced, so the new version
     * has to be pushed again.
     */
    public void incVersion() {
        // Bumps the version in place, for example from 3 to 4. The next getJsonUrl then yields
        // ".._v4.json" once resPath has been set again.
        version++;
        resPath = null;
        imageUrl = null;
        jsonUrl = null;
        setResourceUploaded(false);
        synced = false;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isResourceUploaded() {
        return mResourceUploaded;
    }

    /**
     * A plain setter with no side effects. setVersion and incVersion call it with false to mark
     * the new version as not yet uploaded.
     */
    public void setResourceUploaded(boolean mResourceUploaded) {
        this.mResourceUploaded = mResourceUploaded;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isNeedSave() {
        return needSave;
    }

    public void setNeedSave(boolean needSave) {
        this.needSave = needSave;
    }

    public TemplateModel getTemplate() {
        return template;
    }

    public void setTemplate(TemplateModel template) {
        this.template = template;
    }

    public boolean isHasDraft() {
        return hasDraft;
    }

    public void setHasDraft(boolean hasDraft) {
        this.hasDraft = hasDraft;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isBought() {
        return mBought;
    }

    public void setBought(boolean mBought) {
        this.mBought = mBought;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnableLease() {
        return mEnableLease;
    }

    public void setEnableLease(String enableLease) {
        this.mEnableLease = enableLease;
    }

    /**
     * One file of a poster, keyed by its filename within the poster's eventId.
     */
    @Table("t_user_file")
    public static class UserFile {
        /**
         * The ORM uses filename as the primary key and the app assigns it, so two files with the
         * same name but different eventIds share one row key.
         */
        @PrimaryKey(AssignType.BY_MYSELF)
        private String filename;
        private String eventId;
        /**
         * These static key names are marked Ignore so the ORM does not treat them as columns. They
         * are kept exactly as spelled.
         */
        @Ignore
        public static String FILENAME = "filename";
        @Ignore
        public static String EVENT_ID = "eventId";
        @Ignore
        public static String UPLOAED = "uploaded";

        public UserFile() {
        }

        public UserFile(String filename, String eventId) {
            this.filename = filename;
            this.eventId = eventId;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        @Override
        public String toString() {
            // Joins eventId and filename with a slash. For example, eventId "e1" and filename
            // "a.png" give "e1/a.png".
            return eventId + "/" + filename;
        }

        /**
         * Hashes on filename only, in line with equals.
         */
        @Override
        public int hashCode() {
            return filename == null ? 0 : filename.hashCode();
        }

        /**
         * Matches another UserFile with the same filename regardless of eventId. A bare String is
         * matched against the filename too.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            // Comparing with a String needs a non-null filename on this side, because
            // filename.equals is called directly. The match holds in this direction only, since
            // String.equals never matches a UserFile.
            if (o instanceof String) return filename.equals(o);
            // TextUtils.equals allows a null filename on either side, and two null filenames
            // match.
            if (o instanceof UserFile) return TextUtils.equals(((UserFile) o).filename, filename);
            return false;
        }

        /**
         * Starts false and changes only through setUploaded. equals and hashCode ignore it, so the
         * same file with either flag value matches itself.
         */
        private boolean uploaded;

        public boolean isUploaded() {
            return uploaded;
        }

        public void setUploaded(boolean uploaded) {
            this.uploaded = uploaded;
        }
    }
}
