/*
 * Relative paths of in-app web pages, joined to the API base URL by buildUrl.
 */
package com.garlanex.app.common.webview;

import com.garlanex.app.util.network.ApiUrls;

/**
 * webview 访问路径
 */

public class WebViewUrl {
    public static final String URL_USER_MEMBER = "appfs/member/center";// 会员中心
    public static final String URL_USER_CENTER = "appfs/task/center";// 任务中心


    /**
     * Already carries a query string, so further parameters must be appended with & rather than ?.
     */
    public static final String URL_BUY_MEMBER = "appfs/member/buy?isandroid=true";// 购买vip页面
    public static final String URL_BUY_MEMBER_SUCCESS = "appfs/member/success";// 购买vip成功页面

    public static final String URL_CONVERT_MEMBER = "appfs/convert/vip";
    public static final String URL_TASK_SHARE  = "appfs/task/share";// 任务分享
    public static String buildUrl(String uri) {
        // Plain concatenation with no separator added, so the form of ApiUrls.baseUrl decides the
        // joined URL.
        return ApiUrls.baseUrl + uri;
    }
}
