/*
 * Gson-mapped envelope for paged lists: code and message sit at the top level, and the nested
 * Result holds the items of type T with the paging numbers and the red, red_app and red_pc
 * strings.
 */
package com.garlanex.app.util.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务器返回的列表数据信封：列表在 data.dataList 中
 */
public class BaseListDataModel<T> {

    @SerializedName("code")
    private int mCode;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("data")
    private Result<T> mData;

    public int getmCode() {
        return mCode;
    }

    public void setmCode(int mCode) {
        this.mCode = mCode;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public Result<T> getmData() {
        return mData;
    }

    public void setmData(Result<T> mData) {
        this.mData = mData;
    }

    public static class Result<T> {

        @SerializedName("dataList")
        private List<T> dataList;

        /**
         * alternate lets Gson accept both camelCase and snake_case keys; if both appear, the last
         * one read wins.
         */
        @SerializedName(value = "pageNumber", alternate = {"page_number"})
        private int mPageNumber;

        @SerializedName(value = "perPage", alternate = {"per_page"})
        private int mPerPage;

        @SerializedName("total")
        private int total;

        /**
         * With no SerializedName, Gson's default naming matches these three fields by their own
         * names.
         */
        private String red;

        private String red_app;

        private String red_pc;

        /**
         * getData and setData work on the dataList field; the list is null when the key is absent
         * from the response.
         */
        public List<T> getData() {
            return dataList;
        }

        public void setData(List<T> dataList) {
            this.dataList = dataList;
        }

        public int getmPageNumber() {
            return mPageNumber;
        }

        public int getmPerPage() {
            return mPerPage;
        }

        public int getTotal() {
            return total;
        }

        public String getRed() {
            return red;
        }

        public String getRed_app() {
            return red_app;
        }

        public String getRed_pc() {
            return red_pc;
        }
    }
}
