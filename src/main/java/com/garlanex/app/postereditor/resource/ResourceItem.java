/*
 * Describes one downloadable editor resource, such as a sticker, photo frame, font, shape, brush,
 * background or card. LiteOrm annotations store it in table t_resource, and Gson names map its
 * JSON keys. Per-resource settings live in the styles map, which the typed getters read through
 * CommonUtil. The color from that map is parsed on first use and cached until a style setter
 * clears the cache. Equality and hashing go by resId, or by the source array when both resIds are
 * empty. Download status and progress ride along, and each progress value is pushed to an optional
 * listener.
 */
package com.garlanex.app.postereditor.resource;

import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.MapCollection;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.google.gson.annotations.SerializedName;
import com.garlanex.app.postereditor.utils.ColorParser;
import com.garlanex.app.postereditor.utils.CommonUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

@Table("t_resource")
public class ResourceItem implements Serializable {

    /**
     * Frame orientation values.
     */
    public final static String FRAME_VER = "vertical";
    public final static String FRAME_HOR = "horizontal";
    public final static String FRAME_SQR = "square";

    //MAIN TYPE
    public static final String TYPE_PASTER = "stick";
    public static final String TYPE_FRAME = "photoframe";
    public static final String TYPE_FONT = "font";
    public static final String TYPE_SHAPE = "shape";
    public static final String TYPE_BRUSH = "brush";
    public static final String TYPE_BG = "background";
    public static final String TYPE_CARD = "card";
    //FONT SPEC TYPE
    public static final String FONT_NORMAL = "normal";

    /**
     * Download status codes held in status. ResourceManager also writes STATUS_DOWNLOADED or
     * STATUS_ERROR to Font objects when a download ends.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_ERROR = -1;

    /**
     * Keys into the styles map. getColor reads STYLE_COLOR, and getFontName reads STYLE_FONT_NAME
     * with "font_name" as its fallback.
     */
    public static final String STYLE_WIDTH = "width";
    public static final String STYLE_HEIGHT = "height";
    public static final String STYLE_COLOR = "color";
    public static final String STYLE_FONT_NAME = "fontName";
    public static final String STYLE_BG_MODE = "bg_mode";

    public static final String UNKNOWN = "unknown";

    /**
     * 本地数据库id,用于区分资源数据
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("id")
    private String id;

    /**
     * Stored as a database column, but transient, so Java serialization skips it, and Gson skips
     * transient fields by default.
     */
    @Column("who")
    private transient String who;

    /**
     * 类型
     */
    private String type;

    /**
     * 子类型
     */
    @Column("sub_type")
    @SerializedName("sub_type")
    private String subType;

    /**
     * 分类ID
     */
    @Column("cate_id")
    @SerializedName("cate_id")
    private int cateId;

    /**
     * 分类名称
     */
    @Column("cate_name")
    @SerializedName("cate_name")
    private String cateName;

    /**
     * 名称
     */
    private String name;

    /**
     * 价格
     */
    @SerializedName("price")
    private float price;

    /**
     * 是否购买过
     */
    @SerializedName("buyed")
    private int buyed;

    /**
     * 资源id,用于区分资源数据
     */
    @SerializedName("res_id")
    private String resId;


    /**
     * 预览
     */
    @SerializedName("preview")
    private String preview;


    /**
     * 资源地址,多张资源
     */
    private String[] source;

    @Column("styles")
    @MapCollection(HashMap.class)
    private HashMap<String, Object> styles;

    /**
     * Persisted as _sort, but transient, so it is left out of Java serialization and Gson output.
     */
    @Column("_sort")
    private transient int sort;

    /**
     * @description:下载状态
     */
    private int status;


    @Ignore
    private transient float downloadProgress;
    /**
     * Called synchronously from setDownloadProgress with every new progress value.
     */
    private DownloadProgressListener mOnDownloadProgressListener;

    /**
     * Holds 0 until getColor parses the color. A color that parses to 0 is therefore parsed again
     * on every call.
     */
    @Ignore
    private transient int colorCache;

    @Ignore
    private transient Object tag;

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getBuyed() {
        return buyed;
    }

    public void setBuyed(int buyed) {
        this.buyed = buyed;
    }

    public String[] getSource() {
        return source;
    }

    public void setSource(String[] source) {
        this.source = source;
    }


    /**
     * Returns null instead of throwing when the index is out of range. For example, with two
     * sources, i = 2 or i = -1 gives null.
     */
    public String getSourceAt(int i) {
        return source == null || i < 0 || i >= source.length ? null : source[i];
    }


    public HashMap<String, Object> getStyles() {
        return styles;
    }

    public void setStyles(HashMap<String, Object> styles) {
        this.styles = styles;
        // The styles may carry a different color, so the cached color is dropped.
        colorCache = 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }


    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * 获取String类型的样式
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public String getStrStyle(String key, String defaultValue) {
        // With no styles map the default comes back directly; otherwise CommonUtil looks up the
        // key and applies the same default.
        String value = null;
        if (styles == null) {
            return defaultValue;
        } else {
            value = CommonUtil.getString(styles, key, defaultValue);
        }
        return value;
    }

    /**
     * 获取Integer类型的样式
     *
     * @param key
     * @param def
     * @return
     */
    public int getIntStyle(String key, int def) {
        // Stays def when there is no styles map; otherwise CommonUtil converts the stored value.
        int value = def;
        if (styles != null) {
            value = CommonUtil.getInt(styles, key, def);
        }
        return value;
    }


    /**
     * 获取Float类型的样式
     */
    public double getFloatStyle(String key, double def) {
        double value = def;
        if (styles != null) {
            value = CommonUtil.getDouble(styles, key, def);
        }
        return value;
    }

    @Override
    public int hashCode() {
        // Only resId is hashed, so every item without a resId hashes to 0. This stays consistent
        // with equals, which compares sources only when both resIds are empty.
        return resId == null ? 0 : resId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o != null) {
            if (this == o) {
                flag = true;
            } else if (o instanceof ResourceItem) {
                ResourceItem item = (ResourceItem) o;
                // If either side has a non-empty resId, the two match only when the resIds are
                // equal; for example, "12" against null is false. Only when both are empty does
                // the source array decide, compared element by element.
                if (!TextUtils.isEmpty(resId) || !TextUtils.isEmpty(item.resId)) {
                    flag = TextUtils.equals(resId, item.resId);
                } else if (source != null) {
                    flag = Arrays.equals(source, item.getSource());
                }
            }
        }
        return flag;
    }

    public ResourceItem() {
    }

    /**
     * Copies catalog fields only: id, who, type, name, status, sort, tag and the listener stay
     * unset. The source array and styles map get new containers, but the style values themselves
     * are shared.
     */
    public ResourceItem(ResourceItem item) {
        this.resId = item.resId;
        this.subType = item.subType;
        this.cateId = item.cateId;
        this.cateName = item.cateName;
        this.price = item.price;
        this.buyed = item.buyed;
        this.preview = item.preview;
        if (item.source != null) {
            this.source = Arrays.copyOf(item.source, item.source.length);
        }
        if (item.styles != null) {
            this.styles = new HashMap<>(item.styles);
        }
    }

    /**
     * Creates the styles map on first use, then stores the value and clears the cached color.
     */
    public void setStyle(String name, Object style) {
        if (styles == null) {
            styles = new HashMap<>();
        }
        styles.put(name, style);

        colorCache = 0;
    }


    public int getStatus() {
        return status;
    }


    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * 是否是空框
     *
     * @return
     */

    public boolean isEmptyFrame() {
        // resIds "0", "1" and "2" mark the blank frame choices.
        return "0".equals(resId) || "1".equals(resId) || "2".equals(resId);
    }


    /**
     * Parses the "color" style once and caches it. A missing key passes "" to ColorParser with a
     * fallback of 0.
     */
    public int getColor() {
        if (colorCache == 0) {
            String color = getStrStyle(STYLE_COLOR, "");
            colorCache = ColorParser.parseColor(color, 0);
        }
        return colorCache;
    }

    public String getFontName() {
        // Prefers the "fontName" key, then "font_name", then null. The fallback lookup runs even
        // when "fontName" is present.
        return getStrStyle(STYLE_FONT_NAME, getStrStyle("font_name", null));
    }


    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public float getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(float downloadProgress) {
        // The listener runs on whatever thread reports the progress.
        this.downloadProgress = downloadProgress;
        if (mOnDownloadProgressListener != null) {
            mOnDownloadProgressListener.onProgress(this, downloadProgress);
        }
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }


    public DownloadProgressListener getOnDownloadProgressListener() {
        return mOnDownloadProgressListener;
    }

    public void setOnDownloadProgressListener(DownloadProgressListener onDownloadProgressListener) {
        this.mOnDownloadProgressListener = onDownloadProgressListener;
    }

    public interface DownloadProgressListener {
        void onProgress(ResourceItem item, float progress);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }
}
