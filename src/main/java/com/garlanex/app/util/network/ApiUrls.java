/*
 * Keeps every server endpoint as a mutable static string, each built from one base address.
 * loadSystemConfig reads a saved server address into baseUrl and useReleaseHost. initUrls then
 * picks the host and rebuilds each endpoint from baseUrl. loadResConfigs needs baseUrl already
 * set: it fetches res_configs and hands the response's data object to applyHostConfig, which
 * replaces the image, JSON and font hosts. Endpoints containing %s are templates for
 * String.format, filled with the current user id through formatWithUid where there is a single
 * slot; until initUrls has run, every endpoint field is null.
 */
package com.garlanex.app.util.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.garlanex.app.model.SystemAppModel;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.data.PreferenceStore;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;

/**
 * 接口常量
 */
public class ApiUrls {

    public static final boolean DEBUG = false;

    public static final String EMPTY_PREFIX = "";

    /**
     * Fallback base address that initUrls uses when nothing was saved; isDefaultServer compares
     * baseUrl with it character for character, trailing slash included.
     */
    public static final String DEFAULT_HOST = "https://host.example/";

    public static final String EMPTY_SUFFIX = "";

    /**
     * Viewer address paired with DEFAULT_HOST; a saved baseUrl instead gets baseUrl + "k/" as its
     * viewer address.
     */
    public static final String VIEWER_HOST = "http://viewer.host.example/k/";

    public static final String userAgreementUrl = "http://www.host.example/home/UserAgreement.html";//用户同意书

    public static final String CAPTURE_SUFFIX = "_capture_";

    public static final String JPG_SUFFIX = ".jpg";//图片格式

    public static final String UPLOADED_MUSIC_FILE = "/data/uploadedMusic.json";//上传的音频数据的缓存

    /**
     * Copy of baseUrl taken at the end of initUrls; it does not follow later changes to baseUrl
     * until initUrls runs again.
     */
    public static String serverUrl;//服务器统一地址

    /**
     * Set by loadSystemConfig: false when the saved address is exactly "0", true for any other
     * non-empty value; an empty saved address leaves it as it is.
     */
    public static boolean useReleaseHost = true;

    public static String baseUrl;//接口前域名

    /**
     * Assigned only in initUrls, from EMPTY_SUFFIX, VIEWER_HOST or baseUrl + "k/", depending on
     * the branch taken.
     */
    public static String viewerUrl;//viewer前域名

    public static String uploadPictureUrl;//图片上传

    public static String registerUrl;//用户注册

    public static String loginUrl;//用户登录

    public static String thirdPartyLoginUrl;//第三方登录

    public static String passwordUrl;//找回密码

    public static String specialCategoriesUrl;

    public static String commonCategoriesUrl;

    public static String formatsUrl;

    public static String publicEventsUrl;

    public static String bannersUrl;//banners图

    public static String tagCategoriesUrl;//模板标签

    public static String storeTagsUrl;

    public static String templateUrl;

    public static String userUrl;

    public static String suggestionUrl;//个人反馈意见

    public static String pictureIndexUrl;

    public static String picturesUrl;

    public static String picturesByCategoryUrl;

    public static String eventUrl;//草稿

    public static String startupEventUrl;//启动草稿

    public static String events2Url;

    public static String musicCategoriesUrl;//音频分类

    public static String cloudPicturesUrl;

    public static String configUrl;

    /**
     * Starts empty and gets the same value as imageHost in applyHostConfig.
     */
    public static String imageHostPath = "";//图片前域名

    public static String datastorySnapshotUrl;

    public static String eventToUserUrl;

    public static String formsUrl;//全部收集表

    public static String hideFormUrl;

    public static String formUrl;//收集表

    public static String formDataUrl;

    public static String umengNoticeUrl;

    public static String bannersV2Url;

    public static String copyEventUrl;//copy草稿

    public static String bingSearchKeyUrl;//Bing搜索

    public static String resetPasswordUrl;//重置密码

    public static String hasNoticeUrl;//个人消息中心提示

    public static String noticeUrl;//个人消息中心列表

    public static String rechargeUrl;//个人充值

    public static String payConfigsUrl;

    public static String payBuyTemplateUrl;

    public static String updateTemplateUrl;

    public static String recommendedTagsUrl;

    public static String buyTemplateDetailsUrl;

    public static String storeTemplatesV2Url;

    public static String storeTemplatesUrl;

    public static String buyTemplateUrl;//付费模板

    public static String ordersUrl;//创建订单

    public static String rechargeV4Url;

    public static String buyTemplateStatusUrl;

    public static String storeTemplatesHotUrl;//首页热门tab

    public static String eventTemplatesUrl;

    public static String resourceUrl;

    public static String stsUrl;

    public static String templateDataUrl;

    public static String eventDataUrl;

    public static String eventV4Url;

    public static String eventV4UrlAlt;

    public static String resourceConfigUrl;

    public static String verifyCodeUrl;

    public static String bindVerifyUrl;

    public static String bindPhoneUrl;

    public static String passwordV4Url;

    public static String registerV4Url;

    public static String topicUrl;

    public static String recommendSubjectsUrl;

    public static String recommendSubjectTemplatesUrl;

    public static String redListUrl;

    public static String hotKeywordsUrl;

    public static String recommendedTemplatesUrl;

    public static String sessionsUrl;

    public static String userSessionsUrl;

    public static String storeBannersUrl;

    public static String storeTopicsUrl;

    public static String templateSetsUrl;

    public static String hotKeywordsUrlAlt;

    public static String storeTemplatesApiUrl;

    public static String recommendedTemplatesApiUrl;

    public static String storeTagsApiUrl;

    public static String storeTemplatesApiUrlAlt;

    public static String userTemplatesUrl;

    public static String userAllEventsUrl;

    public static String userLeaseTemplatesUrl;

    public static String fontsUrl;

    public static String customerVipsUrl;

    public static String userImagesUrl;

    public static String userLeaseTemplatesUrlAlt;

    public static String userFontOrdersUrl;

    public static String customerVipsUrlAlt;

    public static String aliPayUrl;

    public static String balancePayUrl;

    public static String wechatPayUrl;

    public static String storeTemplateDetailsUrl;

    public static String storeTemplateDetailsUrlAlt;

    public static String userTemplateUrl;

    public static String userOrderTemplatesUrl;

    public static String userUrlById;

    public static String designerUrl;

    public static String shelfUrl;

    public static String designerStatisticsUrl;

    public static String orderRechargesUrl;

    public static String userEventsUrl;

    public static String userEventsUrlAlt;

    public static String pushConfigsUrl;

    public static String leaseAuthUrl;

    public static String userMessagesUrl;


    // 各种host地址配置
    public static String fontHost = "http://font.host.example";
    /**
     * Only applyHostConfig changes it, and it gives this field the same value as fontHost, so
     * after a res_configs response the two no longer differ.
     */
    public static String testFontHost = "http://test.font.host.example";
    /**
     * Resource host taken by the default and saved-address branches of initUrls; applyHostConfig
     * replaces it with the JSON host so that a later initUrls keeps the fetched value.
     */
    private static String resourceHostBase = "http://res.host.example/";
    /**
     * Empty until applyHostConfig stores the JSON host with a trailing slash; the prefix branch of
     * initUrls reads it.
     */
    private static String jsonHostBase = "";
    /**
     * Default image host, replaced by applyHostConfig, which also copies the new value into
     * imageHostPath.
     */
    public static String imageHost = "http://img1.host.example/";
    /**
     * Null until initUrls or applyHostConfig sets it; both may run, and whichever runs last
     * decides the value.
     */
    public static String resourceHost;


    /**
     * 设置URL前缀
     */
    public static void applyHostConfig(JSONObject hostConfig) {
        // optString yields "" for a missing key, so a missing host ends up as just "/" once the
        // slash below is appended.
        String imageHost = hostConfig.optString("imageHost");
        String jsonHost = hostConfig.optString("jsonHost");
        String fontHost = hostConfig.optString("fontHost");

        jsonHostBase = jsonHost + "/";
        // After this, jsonHostBase and resourceHostBase hold the same value, so whichever branch a
        // later initUrls takes, resourceHost keeps the fetched host.
        resourceHostBase = jsonHostBase;
        resourceHost = jsonHostBase;
        // The ApiUrls qualifier is needed because the locals above shadow the static fontHost and
        // imageHost; the chained assignment gives both font fields the same value.
        ApiUrls.testFontHost = ApiUrls.fontHost = fontHost + "/";
        imageHostPath = ApiUrls.imageHost = imageHost + "/";
    }

    /**
     * Needs baseUrl set, so call it after initUrls; otherwise the request goes to
     * "nullapi/v1/res_configs". Hosts are applied only when the response carries a data object.
     */
    public static void loadResConfigs() {
        OkHttpUtil.getInstance().getSearch(baseUrl + "api/v1/res_configs", new StringCallback() {

            @Override
            public void onLoadSuccess(String result) {
                try {
                    JSONObject obj2 = new JSONObject(result);
                    JSONObject hostObj = obj2.optJSONObject("data");
                    // optJSONObject returns null when data is absent or is not an object; the
                    // response is then ignored and the default or earlier hosts stay.
                    if (hostObj != null) {
                        applyHostConfig(hostObj);
                    }
                } catch (Throwable e) {
                    // Any parse error, including a body that is not JSON, is sent to the crash
                    // reporter without rethrowing, so host settings stay as they were.
                    CrashReport.postCatchedException(new Exception("获取res_configs失败",
                            e));
                }
            }
        });
    }

    /**
     * Rebuilds every endpoint from baseUrl each time it runs, so calling it again after baseUrl
     * changes refreshes them all. A baseUrl already set by loadSystemConfig is kept; otherwise
     * DEFAULT_HOST is used.
     */
    public static void initUrls() {
        if (baseUrl == null) {
            // The test host (the debug switch's "1") is not in this build: EMPTY_PREFIX is empty,
            // so that choice keeps the default host rather than an empty baseUrl.
            if (useReleaseHost && EMPTY_PREFIX.length() > 0) {
                baseUrl = EMPTY_PREFIX;
                viewerUrl = EMPTY_SUFFIX;
                resourceHost = jsonHostBase;
            } else {
                baseUrl = DEFAULT_HOST;
                viewerUrl = VIEWER_HOST;
                resourceHost = resourceHostBase;
            }
        } else {
            viewerUrl = baseUrl + "k/";
            resourceHost = resourceHostBase;
        }
        serverUrl = baseUrl;

        // Fixed upload address that does not depend on baseUrl, so it stays the same when a saved
        // server address is in use.
        uploadPictureUrl = "http://img.host.example/www/app/gfile/public/index.php/picture/upload_compressed/";

        registerUrl = baseUrl + "app/user/register/";

        loginUrl = baseUrl + "app/user/login/";

        startupEventUrl = baseUrl + "app/startupEvent";

        passwordUrl = baseUrl + "app/user/password/";

        specialCategoriesUrl = baseUrl + "app/specialCategories/";

        commonCategoriesUrl = baseUrl + "app/commonCategories/";

        formatsUrl = baseUrl + "api/v1/formats";

        publicEventsUrl = baseUrl + "app/publicEvents/";

        bannersUrl = baseUrl + "app/banners/";

        tagCategoriesUrl = baseUrl + "app/tagCategories/";

        storeTagsUrl = baseUrl + "api/v1/store_tags";

        templateUrl = baseUrl + "app/template/";

        userUrl = baseUrl + "app/user/";

        suggestionUrl = baseUrl + "app/suggestion/";

        pictureIndexUrl = baseUrl + "app/pictureIndex2/";

        picturesUrl = baseUrl + "app/pictures/";

        // The category filter is already in the query string, so any extra parameter must be
        // appended with "&", not "?".
        picturesByCategoryUrl = baseUrl + "app/pictures?cateId=61";

        eventUrl = baseUrl + "app/event/";

        events2Url = baseUrl + "app/events2/";

        musicCategoriesUrl = baseUrl + "app/musicCategories/";

        cloudPicturesUrl = baseUrl + "app/cloudPictures";

        configUrl = baseUrl + "app/config?platform=android";

        datastorySnapshotUrl = baseUrl + "app/datastorySnapshot/";

        thirdPartyLoginUrl = baseUrl + "app/user/thirdPartyLogin";

        formsUrl = baseUrl + "app/forms/";

        formDataUrl = baseUrl + "app/formData/";

        hideFormUrl = baseUrl + "app/hideForm";

        umengNoticeUrl = baseUrl + "app/umengNotice";

        bannersV2Url = baseUrl + "app/v2/banners";

        copyEventUrl = baseUrl + "app/copyEvent/";

        formUrl = baseUrl + "app/form/";

        bingSearchKeyUrl = baseUrl + "app/BingSearchKey";

        eventToUserUrl = baseUrl + "app/eventToUser";

        resetPasswordUrl = baseUrl + "app/user/resetPassword";

        hasNoticeUrl = baseUrl + "app/hasNotice";

        noticeUrl = baseUrl + "app/notice";

        rechargeUrl = baseUrl + "app/recharge";


        payConfigsUrl = baseUrl + "api/v1/pay_configs";

        payBuyTemplateUrl = baseUrl + "app/payBuyTemplate/";

        updateTemplateUrl = baseUrl + "app/updateTemplate";

        recommendedTagsUrl = baseUrl + "api/v1/recommended_tags";

        buyTemplateDetailsUrl = baseUrl + "app/buyTemplateDetails/";

        storeTemplatesV2Url = baseUrl + "api/v1/store_templates";

        storeTemplatesUrl = baseUrl + "app/storeTemplates";

        buyTemplateUrl = baseUrl + "app/buyTemplate/";

        ordersUrl = baseUrl + "app/v4/orders";

        rechargeV4Url = baseUrl + "app/v4/recharge";

        buyTemplateStatusUrl = baseUrl + "app/buyTemplate/status/";

        // Paging, order and category are fixed in the query string; a different page or order
        // needs an address built elsewhere.
        storeTemplatesHotUrl = baseUrl + "app/storeTemplates?perPage=3&pageNumber=0&order=hot&cateId=0";

        eventTemplatesUrl = baseUrl + "api/events?eventType=template";

        resourceUrl = baseUrl + "app/v4/resource";

        stsUrl = baseUrl + "app/v4/sts";

        templateDataUrl = baseUrl + "api/v4/template/data/";

        eventDataUrl = baseUrl + "app/v4/event/data/";

        eventV4Url = baseUrl + "app/v4/event/";

        // Holds the same string as eventV4Url, but as a separate field: changing one path here
        // does not change the other.
        eventV4UrlAlt = baseUrl + "app/v4/event/";

        resourceConfigUrl = baseUrl + "app/v4/resource/config";

        verifyCodeUrl = baseUrl + "app/verifycode/";

        bindVerifyUrl = baseUrl + "app/user/bind_verify";

        bindPhoneUrl = baseUrl + "app/user/bind_phone";

        passwordV4Url = baseUrl + "app/v4/user/password";

        registerV4Url = baseUrl + "app/v4/user/register";

        topicUrl = baseUrl + "app/topic";

        recommendSubjectsUrl = baseUrl + "app/store/recommend_subjects";

        recommendSubjectTemplatesUrl = baseUrl + "app/store/recommend_subject_templates";

        redListUrl = baseUrl + "app/event/redList";

        hotKeywordsUrl = baseUrl + "api/v1/stores/1/hot_keywords";

        recommendedTemplatesUrl = baseUrl + "api/v1/recommended_templates?pageNumber=0&perPage=1";

        sessionsUrl = baseUrl + "api/v1/sessions";

        // From here on, %s marks a slot for String.format, usually filled with the user id through
        // formatWithUid; e.g. uid "123" gives baseUrl + "api/v1/users/123/sessions".
        userSessionsUrl = baseUrl + "api/v1/users/%s/sessions";

        storeBannersUrl = baseUrl + "api/v1/stores/1/banners";

        storeTopicsUrl = baseUrl + "api/v1/stores/1/topics";

        templateSetsUrl = baseUrl + "api/v1/template_sets";

        // Same string as hotKeywordsUrl, just as storeTemplatesApiUrl and its Alt match
        // storeTemplatesV2Url; each is a separate field, so a path change has to be made in all of
        // them.
        hotKeywordsUrlAlt = baseUrl + "api/v1/stores/1/hot_keywords";

        storeTemplatesApiUrl = baseUrl + "api/v1/store_templates";

        recommendedTemplatesApiUrl = baseUrl + "api/v1/recommended_templates";

        storeTagsApiUrl = baseUrl + "api/v1/store_tags";

        storeTemplatesApiUrlAlt = baseUrl + "api/v1/store_templates";

        userTemplatesUrl = baseUrl + "api/v1/users/%s/templates";

        userAllEventsUrl = baseUrl + "api/v1/users/%s/all_events";

        userLeaseTemplatesUrl = baseUrl + "api/v1/users/%s/lease_templates";

        fontsUrl = baseUrl + "api/v1/fonts";

        customerVipsUrl = baseUrl + "api/v1/customer_vips";

        userImagesUrl = baseUrl + "api/v1/users/%s/images";

        userLeaseTemplatesUrlAlt = baseUrl + "api/v1/users/%s/lease_templates";

        userFontOrdersUrl = baseUrl + "api/v1/users/%s/orders/fonts/";
        userOrderTemplatesUrl = baseUrl + "api/v1/users/%s/order_templates/";
        customerVipsUrlAlt = baseUrl + "api/v1/customer_vips";

        aliPayUrl = baseUrl + "api/v1/pays/%s/ali";

        wechatPayUrl = baseUrl + "api/v1/pays/%s/wechat";

        // Two %s slots: String.format needs both values, and formatWithUid passes only one, so it
        // does not fit this template or orderRechargesUrl below.
        balancePayUrl = baseUrl + "api/v1/users/%s/pays/%s/balance";

        // Ends in a slash so that an id segment can be appended directly.
        storeTemplateDetailsUrl = baseUrl + "api/v1/store_templates/";

        storeTemplateDetailsUrlAlt = baseUrl + "api/v1/store_templates/";

        // The slot sits between userTemplates and template, so the value is inserted mid-path
        // rather than appended.
        userTemplateUrl = baseUrl + "api/v1/userTemplates/%s/template/";

        userUrlById = baseUrl + "api/v1/users/%s";

        designerUrl = baseUrl + "api/v1/designers/%s";

        shelfUrl = baseUrl + "api/v1/shelves/%s";

        designerStatisticsUrl = baseUrl + "api/v1/designers/%s/statistics";

        orderRechargesUrl = baseUrl + "api/v1/users/%s/order_recharges/%s";

        userEventsUrl = baseUrl + "api/v1/users/%s/events/";

        userEventsUrlAlt = baseUrl + "api/v1/users/%s/events/";

        pushConfigsUrl = baseUrl + "api/v1/users/%s/push_configs";

        leaseAuthUrl = baseUrl + "api/v1/users/%s/lease_auth";

        userMessagesUrl = baseUrl + "api/v1/users/%s/messages";

    }

    /**
     * Needs initUrls first: topicId 42 gives baseUrl + "app/topic/42", while before initUrls the
     * result is "null/42".
     */
    public static String topicDetailUrl(long topicId) {
        return topicUrl + "/" + topicId;
    }

    /**
     * Returns null when there is no session instance or no user detail, so callers must check
     * before sending a request. With uid "123", userImagesUrl becomes baseUrl +
     * "api/v1/users/123/images". Only one argument is passed, so templates with two %s slots make
     * String.format throw.
     */
    public static String formatWithUid(String s) {

        String realUrl = null;

        UserSession instance = UserSession.getInstance();
        if (instance != null) {

            UserDetailModel userDetailModel = instance.getUserDetail();

            if (userDetailModel != null) {
                realUrl = String.format(s, userDetailModel.getmUid());
            }
        }
        return realUrl;
    }

    /**
     * Returns null when no user detail is loaded.
     */
    public static String getCurrentUid() {
        String uid = null;
        UserDetailModel userDetail = UserSession.getInstance().getUserDetail();
        if (userDetail != null) {
            uid = userDetail.getmUid();
        }
        return uid;
    }

    /**
     * 读取保存的服务地址配置
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void loadSystemConfig(Context context) {
        // Reads the SystemAppModel stored under "system_APP"; if reflection fails, the method
        // returns with baseUrl and useReleaseHost unchanged. Call it before initUrls, which keeps
        // a baseUrl that is already set.
        PreferenceStore store;
        SystemAppModel model;
        store = new PreferenceStore(context);
        try {
            model = (SystemAppModel) store.read(SystemAppModel.class, "system_APP");
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return;
        }
        if (model.getIPAddress().length() != 0) {
            if (model.getIPAddress().length() > 1) {
                ApiUrls.baseUrl = model.getIPAddress();
            }
            if (model.getIPAddress().equals("0")) {
                ApiUrls.useReleaseHost = false;
            } else {
                ApiUrls.useReleaseHost = true;
            }
        }

    }

    /**
     * 保存服务地址
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean saveServerAddress(Context context, String str) {
        // Only persists the address; baseUrl and the endpoints change once loadSystemConfig and
        // initUrls run again. Returns false, writing nothing, when the stored model cannot be
        // read.
        PreferenceStore store = new PreferenceStore(context);
        SystemAppModel model = null;
        try {
            model = (SystemAppModel) store.read(SystemAppModel.class, "system_APP");
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }


        if (model == null) {
            return false;
        }

        // Storing "0" makes the next loadSystemConfig set useReleaseHost to false without touching
        // baseUrl.
        model.setIPAddress(str);
        store.write(model, "system_APP", 0);
        return true;
    }

    /**
     * 是否是默认的服务器地址
     */
    public static boolean isDefaultServer() {
        return baseUrl.equals(DEFAULT_HOST);
    }
}
