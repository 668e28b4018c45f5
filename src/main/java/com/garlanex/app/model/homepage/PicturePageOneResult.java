/*
 * Holds the result of the first page request for picture templates as Gson maps it. It carries the
 * page number, the page size and two PictureModel lists, one for top-level categories and one for
 * second-level entries. Its getters and setters only store and return these values.
 */
package com.garlanex.app.model.homepage;

import com.google.gson.annotations.SerializedName;
import com.garlanex.app.model.createproject.PictureModel;

import java.util.List;

/***
 *  第一页请求后的对象
 *
 */
public class PicturePageOneResult {

    /**
     * The page number and per-page count stay 0 when the JSON lacks "pageNumber" or "perPage".
     */
    @SerializedName(value = "pageNumber")
    private int mPageNumber;

    @SerializedName(value = "perPage")
    private int mPerpage;

    /**
     * 图片模板一级分类管理
     */
    @SerializedName(value = "pictureCategories")
    private List<PictureModel> mPictureCategories;

    /***
     * 图片模板二级分类的所有数据管理
     */
    @SerializedName(value = "dataList")
    private List<PictureModel> mPictures;


    /***** 以下是get,set *****/

    public List<PictureModel> getPictureCategories() {
        // Returns the stored list itself, which is null when the response has no
        // "pictureCategories" key.
        return mPictureCategories;
    }

    public void setmPictureCategories(List<PictureModel> mPictureCategories) {
        this.mPictureCategories = mPictureCategories;
    }

    public List<PictureModel> getmPictures() {
        return mPictures;
    }

    public void setmPictures(List<PictureModel> mPictures) {
        this.mPictures = mPictures;
    }

    public int getmPerpage() {
        return mPerpage;
    }

    public void setmPerpage(int mPerpage) {
        this.mPerpage = mPerpage;
    }

    public int getmPageNumber() {
        return mPageNumber;
    }

    public void setmPageNumber(int mPageNumber) {
        this.mPageNumber = mPageNumber;
    }
}
