/*
 * Gson target for home page red-dot flags: a user-level int and a nested NoticeRed object for
 * messages.
 */
package com.garlanex.app.model.homepage;

import com.google.gson.annotations.SerializedName;

public class HomeNotice {
    //用户是否有红点
    @SerializedName("userRed")
    private int mUserRed;
    //消息是否有红点
    @SerializedName("noticeRed")
    private NoticeRed mNoticeRed;

    public int getUserRed() {
        return mUserRed;
    }

    public void setUserRed(int mUserRed) {
        this.mUserRed = mUserRed;
    }

    public NoticeRed getNoticeRed() {
        return mNoticeRed;
    }

    public void setNoticeRed(NoticeRed mNoticeRed) {
        this.mNoticeRed = mNoticeRed;
    }

    /**
     * Nested JSON object under noticeRed, with its own id and an int status. The object is null
     * when the key is missing, so callers of getNoticeRed must check for null.
     */
    public static class NoticeRed {
        @SerializedName("id")
        private String mId;
        @SerializedName("status")
        private int mStatus;

        public String getId() {
            return mId;
        }

        public void setId(String mId) {
            this.mId = mId;
        }

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int mStatus) {
            this.mStatus = mStatus;
        }
    }
}
