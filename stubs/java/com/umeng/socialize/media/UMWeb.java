// Stand-in for UMeng share's web page media: a link with title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    private final String mUrl;
    private String mTitle;
    private String mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public String toShareText() {
        StringBuilder text = new StringBuilder();
        if (mTitle != null && mTitle.length() > 0) {
            text.append(mTitle).append('\n');
        }
        if (mDescription != null && mDescription.length() > 0) {
            text.append(mDescription).append('\n');
        }
        if (mUrl != null) {
            text.append(mUrl);
        }
        return text.toString();
    }
}
