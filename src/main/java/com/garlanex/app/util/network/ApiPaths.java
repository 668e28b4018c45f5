/*
 * Relative request paths for the app's HTTP API, grouped by "app/" and "api/" prefixes and held as
 * interface constants, which are implicitly public static final. Paths containing %s are format
 * strings: String.format(USER_PATH_FORMAT, "42") gives "api/v1/users/42", and each %s must get one
 * argument. Several constants share identical values, so editing one leaves its twin unchanged. A
 * trailing slash marks paths to which a further segment can be appended directly; paths without it
 * need the slash added by the caller. Some constants carry fixed query strings, so extra
 * parameters must be joined with '&' rather than '?'.
 */
package com.garlanex.app.util.network;

/**
 * Api路径地址常量类
 */

public interface ApiPaths {

    /**
     * Ends in '/', so appending an id gives "app/formData/" followed by that id with no extra
     * separator.
     */
    String FORM_DATA_PATH = "app/formData/";
    String HIDE_FORM_PATH = "app/hideForm";
    String UMENG_NOTICE_PATH = "app/umengNotice";
    String BANNERS_V2_PATH = "app/v2/banners";
    String COPY_EVENT_PATH = "app/copyEvent/";
    String BING_SEARCH_KEY_PATH = "app/BingSearchKey";
    String RESET_PASSWORD_PATH = "app/user/resetPassword";
    String EVENTS2_PATH = "app/events2/";
    String HAS_NOTICE_PATH = "app/hasNotice";
    String NOTICE_PATH = "app/notice";
    String RECHARGE_PATH = "app/recharge";
    String PAY_CONFIGS_PATH = "api/v1/pay_configs";
    String PAY_BUY_TEMPLATE_PATH = "app/payBuyTemplate/";
    String UPDATE_TEMPLATE_PATH = "app/updateTemplate";
    String STORE_TAGS_PATH = "api/v1/store_tags";
    String TAG_CATEGORIES_PATH = "app/tagCategories/";
    String RECOMMENDED_TAGS_PATH = "api/v1/recommended_tags";
    String BUY_TEMPLATE_DETAILS_PATH = "app/buyTemplateDetails/";
    String STORE_TEMPLATES_PATH = "app/storeTemplates";
    String STORE_TEMPLATES_API_PATH = "api/v1/store_templates";
    String BUY_TEMPLATE_PATH = "app/buyTemplate/";
    String ORDERS_V4_PATH = "app/v4/orders";
    String RECHARGE_V4_PATH = "app/v4/recharge";
    String BUY_TEMPLATE_STATUS_PATH = "app/buyTemplate/status/";
    /**
     * Paging, ordering and category are fixed in the string here; different values need a separate
     * path or string rewriting.
     */
    String STORE_TEMPLATES_QUERY_PATH = "app/storeTemplates?perPage=3&pageNumber=0&order=hot&cateId=0";
    String EVENT_TEMPLATE_QUERY_PATH = "api/events?eventType=template";
    String USER_REGISTER_PATH = "app/user/register/";
    /**
     * One %s placeholder, filled by String.format with the user identifier's text.
     */
    String USER_TEMPLATES_PATH = "api/v1/users/%s/templates";
    String USER_ALL_EVENTS_PATH = "api/v1/users/%s/all_events";
    String USER_LEASE_TEMPLATES_PATH = "api/v1/users/%s/lease_templates";
    String FONTS_PATH = "api/v1/fonts";
    String CUSTOMER_VIPS_PATH = "api/v1/customer_vips";
    String USER_IMAGES_PATH = "api/v1/users/%s/images";
    /**
     * Same value as USER_LEASE_TEMPLATES_PATH; the two must be changed together to stay equal.
     */
    String USER_LEASE_TEMPLATES2_PATH = "api/v1/users/%s/lease_templates";
    String USER_FONT_ORDERS_PATH = "api/v1/users/%s/orders/fonts/";
    /**
     * Same value as CUSTOMER_VIPS_PATH.
     */
    String CUSTOMER_VIPS2_PATH = "api/v1/customer_vips";
    String PAYS_ALI_PATH = "api/v1/pays/%s/ali";
    String PAYS_WECHAT_PATH = "api/v1/pays/%s/wechat";
    /**
     * Two %s placeholders, filled in order: the first after "users/", the second after "pays/".
     */
    String USER_PAYS_BALANCE_PATH = "api/v1/users/%s/pays/%s/balance";
    String STORE_TEMPLATES_SLASH_PATH = "api/v1/store_templates/";
    /**
     * Same value as STORE_TEMPLATES_SLASH_PATH.
     */
    String STORE_TEMPLATES_SLASH2_PATH = "api/v1/store_templates/";
    String USER_TEMPLATE_SLOT_PATH = "api/v1/userTemplates/%s/template/";
    String USER_ORDER_TEMPLATES_PATH = "api/v1/users/%s/order_templates/";
    String USER_PATH_FORMAT = "api/v1/users/%s";
    String DESIGNER_PATH = "api/v1/designers/%s";
    String SHELF_PATH = "api/v1/shelves/%s";
    String DESIGNER_STATISTICS_PATH = "api/v1/designers/%s/statistics";
    /**
     * Two %s placeholders: the user segment first, then the recharge segment.
     */
    String USER_ORDER_RECHARGES_PATH = "api/v1/users/%s/order_recharges/%s";
    String USER_EVENTS_PATH = "api/v1/users/%s/events/";
    /**
     * Same value as USER_EVENTS_PATH.
     */
    String USER_EVENTS2_PATH = "api/v1/users/%s/events/";
    String USER_PUSH_CONFIGS_PATH = "api/v1/users/%s/push_configs";
    String USER_LEASE_AUTH_PATH = "api/v1/users/%s/lease_auth";
    String USER_MESSAGES_PATH = "api/v1/users/%s/messages";
    String RESOURCE_V4_PATH = "app/v4/resource";
    String OSS_STS_PATH = "api/ossSts2";
    String TEMPLATE_DATA_PATH = "api/v4/template/data/";
    String EVENT_DATA_PATH = "app/v4/event/data/";
    String EVENT_V4_PATH = "app/v4/event/";
    /**
     * Same value as EVENT_V4_PATH.
     */
    String EVENT_V4_ALT_PATH = "app/v4/event/";
    String STS_V4_PATH = "app/v4/sts";
    String RESOURCE_CONFIG_PATH = "app/v4/resource/config";
    String VERIFY_CODE_PATH = "app/verifycode/";
    String BIND_VERIFY_PATH = "app/user/bind_verify";
    String BIND_PHONE_PATH = "app/user/bind_phone";
    String PASSWORD_V4_PATH = "app/v4/user/password";
    String REGISTER_V4_PATH = "app/v4/user/register";
    String TOPIC_PATH = "app/topic";
    String STORE_RECOMMEND_SUBJECTS_PATH = "app/store/recommend_subjects";
    String RECOMMENDED_TEMPLATES_QUERY_PATH = "api/v1/recommended_templates?pageNumber=0&perPage=1";
    String SESSIONS_PATH = "api/v1/sessions";
    String USER_SESSIONS_PATH = "api/v1/users/%s/sessions";
    /**
     * The store segment is fixed at 1 here and in the topics and hot-keywords paths below.
     */
    String STORE_BANNERS_PATH = "api/v1/stores/1/banners";
    String STORE_TOPICS_PATH = "api/v1/stores/1/topics";
    String TEMPLATE_SETS_PATH = "api/v1/template_sets";
    String HOT_KEYWORDS_PATH = "api/v1/stores/1/hot_keywords";
    /**
     * Same value as STORE_TEMPLATES_API_PATH and STORE_TEMPLATES_API3_PATH.
     */
    String STORE_TEMPLATES_API2_PATH = "api/v1/store_templates";
    String RECOMMENDED_TEMPLATES_PATH = "api/v1/recommended_templates";
    /**
     * Same value as STORE_TAGS_PATH.
     */
    String STORE_TAGS_API_PATH = "api/v1/store_tags";
    String STORE_TEMPLATES_API3_PATH = "api/v1/store_templates";
    String USER_LOGIN_PATH = "app/user/login/";
    String FORMATS_PATH = "api/v1/formats";
    String THIRD_PARTY_LOGIN_PATH = "app/user/thirdPartyLogin";
    String USER_PASSWORD_PATH = "app/user/password/";
    String SPECIAL_CATEGORIES_PATH = "app/specialCategories/";
    String COMMON_CATEGORIES_PATH = "app/commonCategories/";
    String TEMPLATES_PATH = "app/templates/";
    String PUBLIC_EVENTS_PATH = "app/publicEvents/";
    String BANNERS_PATH = "app/banners/";
    String TEMPLATE_PATH = "app/template/";
    String USER_PATH = "app/user/";
    String SUGGESTION_PATH = "app/suggestion/";
    String PICTURE_INDEX_PATH = "app/pictureIndex2/";
    String PICTURES_PATH = "app/pictures/";
    String PICTURES_CATE_PATH = "app/pictures?cateId=61";
    /**
     * Unlike the other constants this is an absolute URL, so it must not be joined to a base
     * address.
     */
    String USER_AGREEMENT_URL = "http://www.app.example/home/UserAgreement.html";
    String EVENT_PATH = "app/event/";
    String STARTUP_EVENT_PATH = "app/startupEvent";
    String EVENTS_PATH = "app/events/";
    String MUSIC_CATEGORIES_PATH = "app/musicCategories/";
    String CLOUD_PICTURES_PATH = "app/cloudPictures";
    /**
     * Carries its own query string, so any further parameter needs '&'.
     */
    String CONFIG_ANDROID_PATH = "app/config?platform=android";
    String EVENT_TO_USER_PATH = "app/eventToUser";
    String DATASTORY_SNAPSHOT_PATH = "app/datastorySnapshot/";
    String FORMS_PATH = "app/forms/";
    String FORM_PATH = "app/form/";

}
