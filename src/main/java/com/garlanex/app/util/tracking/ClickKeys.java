/*
 * Holds the analytics event keys for taps, and for some screen views, as public static final
 * String constants. They are grouped by screen in the order of the Chinese section comments. The
 * class has no methods and no state. Callers pass a constant to their logging call, and since each
 * value is a compile-time constant its text is copied into every caller that uses it. Most values
 * follow a Screen_Action_ClickKey pattern, but some do not, such as BingSearchClick,
 * EditorClickUndo and Page_Hot. pageCategoryFormat holds a %s placeholder that must be filled, for
 * example with String.format, before the key is sent.
 */
package com.garlanex.app.util.tracking;

/**
 * Several fields share one string value. projectCheckFormClick and projectCheckFormClickTwo both
 * hold Project_CheckForm_ClickKey. templateStoreCategoryClick and its Two and Three variants all
 * hold TemplateStore_Category_ClickKey. The two TemplateStore category user keys are equal, and
 * each templatePurchase key ending in Two equals its earlier namesake. Events sent under either
 * field of such a pair arrive as one event name, so a new distinct event needs a new string, not
 * only a new field. Changing a value renames the recorded event, and reports under the old text
 * will not line up with the new one. bingSearchErrorCodeView and theFormView end in _ViewKey
 * although they sit in this class.
 */
public class ClickKeys {

/******************************* 首个详情页（作品编辑页） ********************************/
    /**
     * 照片
     */
    public static final String projectPhonePicturesClick = "Project_PhonePictures_ClickKey";

    /**
     * 地图
     */
    public static final String projectMapPicturesClick = "Project_MapPictures_ClickKey";

    /**
     * 仅图片
     */
    public static final String projectOnlyPicturesClick = "Project_OnlyPictures_ClickKey";

    /**
     * 仅图片(背景)
     */
    public static final String projectBackgroundOnlyPictureClick = "ProjectBackground_OnlyPicture_ClickKey";

    /**
     * 地图(背景)
     */
    public static final String projectBackgroundMapPicturesClick = "ProjectBackground_MapPictures_ClickKey";

    /**
     * 查看表单
     */
    public static final String projectCheckFormClick = "Project_CheckForm_ClickKey";

    /**
     * 流量分析
     */
    public static final String projectTrafficClick = "Project_Traffic_ClickKey";

    /**
     * 微信朋友圈
     */
    public static final String shareMakaWxFriendsClick = "ShareMAKA_WXFriends_ClickKey";

    /**
     * 微信好友
     */
    public static final String shareMakaWeiXinClick = "ShareMAKA_WeiXin_ClickKey";

    /**
     * 微博
     */
    public static final String shareMakaWeiBoClick = "ShareMAKA_WeiBo_ClickKey";

    /**
     * QQ
     */
    public static final String shareMakaQqClick = "ShareMAKA_QQ_ClickKey";

    /**
     * QQ空间
     */
    public static final String shareMakaQqSpaceClick = "ShareMAKA_QQSpace_ClickKey";

    /**
     * 复制链接
     */
    public static final String shareMakaCopyClick = "ShareMAKA_Copy_ClickKey";

    /**
     * 预览
     */
    public static final String projectPreViewClick = "Project_PreView_ClickKey";

/**
 * 新手引导
 */

    /**
     * 创建(编辑器)
     */
    public static final String beginnerGuideCreateClick = "BeginnerGuide_Create_ClickKey";

    /**
     * 企业
     */
    public static final String beginnerGuideEnterpriseClick = "BeginnerGuide_Enterprise_ClickKey";

    /**
     * 个人
     */
    public static final String beginnerGuideIndividualClick = "BeginnerGuide_Individual_ClickKey";

    /**
     * 登录
     */
    public static final String beginnerGuideLoginClick = "BeginnerGuide_Login_ClickKey";

    /**
     * 预览
     */
    public static final String beginnerGuidePreviewClick = "BeginnerGuide_Preview_ClickKey";

    /**
     * 制作
     */
    public static final String beginnerGuideProduceClick = "BeginnerGuide_Produce_ClickKey";

    /**
     * 分享
     */
    public static final String beginnerGuideShareClick = "BeginnerGuide_Share_ClickKey";

    /**
     * 朋友圈
     */
    public static final String beginnerGuideShareToMomentClick = "BeginnerGuide_ShareToMoment_ClickKey";

    /**
     * QQ
     */
    public static final String beginnerGuideShareToQqClick = "BeginnerGuide_ShareToQQ_ClickKey";
    /**
     * 微信
     */
    public static final String beginnerGuideShareToWechatClick = "BeginnerGuide_ShareToWechat_ClickKey";

    /**
     * 跳过引导
     */
    public static final String beginnerGuideSkipGuideClick = "BeginnerGuide_SkipGuide_ClickKey";

    /**
     * QQ空间
     */
    public static final String beginnerGuideShareToQZoneClick = "BeginnerGuide_ShareToQZone_ClickKey";


    /**
     * 创建页
     */
    public static final String mineProjectClick = "MineProject_ClickKey";
    /**
     * This key and the next three have no Javadoc of their own and fall under the create-page
     * heading with mineProjectClick. Taps on the hot list use the HotProject prefix and taps on
     * the user's own list use MineProject, so a report comparing the two lists has to query both
     * prefixes.
     */
    public static final String hotProjectClick = "HotProject_ClickKey";
    /**
     * The value joins the hot-list prefix directly to Share with no underscore, the same shape as
     * MineProjectShare_ClickKey on the next line. Both keys can therefore be matched by one
     * pattern ending in ProjectShare_ClickKey.
     */
    public static final String hotProjectShareClick = "HotProjectShare_ClickKey";
    /**
     * The MineProjectShare prefix is shared with ViewKeys.mineProjectShareViewKey, whose value is
     * MineProjectShare_ViewKey. Only the _ClickKey versus _ViewKey suffix separates the tap event
     * from the screen-view event.
     */
    public static final String mineProjectShareClick = "MineProjectShare_ClickKey";
    /**
     * The value differs from the previous key only by the inserted _Press segment, so it is
     * recorded as a separate event. Code that needs to count both must send or query both strings.
     */
    public static final String mineProjectSharePressClick = "MineProjectShare_Press_ClickKey";

    /**
     * 分享页
     */

    public static final String shareProjectWxFriendsClick = "ShareProject_WXFriends_ClickKey";

    /**
     * The share-page group repeats the channel keys of the first detail-page group but uses the
     * ShareProject prefix. The same channel tapped on the two screens therefore produces two
     * different event names. As the earlier group's comments show, WXFriends marks the
     * friends-circle share and WeiXin the share to a single friend.
     */
    public static final String shareProjectWeiXinClick = "ShareProject_WeiXin_ClickKey";

    /**
     * The share keys spell this channel WeiBo, but the login button for the same channel is
     * recorded as Login_Sina_ClickKey. Share and login events for one channel thus have no common
     * segment to match on.
     */
    public static final String shareProjectWeiBoClick = "ShareProject_WeiBo_ClickKey";

    /**
     * Matching on the text QQ also catches the QQSpace keys. A filter for this channel alone needs
     * the full _QQ_ClickKey ending.
     */
    public static final String shareProjectQqClick = "ShareProject_QQ_ClickKey";

    /**
     * Both share groups spell QQ space as QQSpace, but the guide uses
     * BeginnerGuide_ShareToQZone_ClickKey. One channel therefore appears under two spellings
     * across screens.
     */
    public static final String shareProjectQqSpaceClick = "ShareProject_QQSpace_ClickKey";

    /**
     * 查看二维码
     */
    public static final String shareProjectQrCodeViewClick = "ShareProject_QRCodeView_ClickKey";

    /**
     * 下载二维码
     */
    public static final String shareProjectQrCodeDownClick = "ShareProject_QRCodeDown_ClickKey";

    /**
     * 复制链接
     */
    public static final String shareProjectCopyClick = "ShareProject_Copy_ClickKey";

/**
 * 评分
 */
    /**
     * 评分页类型1
     */

    /**
     * 点击评分
     */
    public static final String scoreTypeOneClickScoreClick = "ScoreTypeOne_ClickScore_ClickKey";

    /**
     * 点击你逛逛
     */
    public static final String scoreTypeOneClickIgnoreClick = "ScoreTypeOne_ClickIgnore_ClickKey";

    /**
     * 评分页类型2
     */

    /**
     * 点击评分
     */
    public static final String scoreTypeTwoClickScoreClick = "ScoreTypeTwo_ClickScore_ClickKey";

    /**
     * 点击你逛逛
     */
    public static final String scoreTypeTwoClickIgnoreClick = "ScoreTypeTwo_ClickIgnore_ClickKey";

    /**
     * maka市场
     */
    public static final String scoreTypeMakaClick = "ScoreTypeMAKA_ClickKey";

/**
 * 编辑页
 */

    /**
     * 编辑页详情页
     */

    /**
     * 创建按钮
     */
    public static final String projectListEditorClick = "ProjectList_Editor_ClickKey";
    /**
     * 预览页
     */
    public static final String projectPreviewEditorClick = "ProjectPreview_Editor_ClickKey";

    /**
     * 项目模板
     */
    public static final String projectProjectTemplateClick = "ProjectProject_Template_ClickKey";

    /**
     * 通用模板
     */
    public static final String projectCommonTemplateClick = "ProjectCommon_Template_ClickKey";

    /**
     * 新增视图
     */
    public static final String projectAddViewClick = "Project_AddView_ClickKey";
    /**
     * 导航条新增页面
     */
    public static final String projectTrailingAddViewClick = "ProjectTrailing_AddView_ClickKey";

    /**
     * 裁剪
     */
    public static final String projectCuttingPicturesClick = "Project_CuttingPictures_ClickKey";

    /**
     * 云图片
     */
    public static final String projectCloudPicturesClick = "Project_CloudPictures_ClickKey";

    /**
     * 放弃项目
     */
    public static final String beginnerGuideAbandonProjectClick = "BeginnerGuide_AbandonProject_ClickKey";

    /**
     * 复制
     */
    public static final String projectSettingCopyClick = "ProjectSetting_Copy_ClickKey";

    /**
     * 删除
     */
    public static final String projectSettingDeleteClick = "ProjectSetting_Delete_ClickKey";

    /**
     * 进入页面
     */
    public static final String projectSettingEnterClick = "ProjectSetting_Enter_ClickKey";

    /**
     * 编辑修改
     */
    public static final String projectSettingModifyClick = "ProjectSetting_Modify_ClickKey";

    /**
     * 预览页面
     */
    public static final String projectSettingPreviewClick = "ProjectSetting_Preview_ClickKey";

    /**
     * 表单信息
     */

    /**
     * 删除表单
     */
    public static final String formDeleteClick = "Form_Delete_ClickKey";

    /**
     * 编辑器拍摄
     */

    /**
     * 相册
     */
    public static final String editorAlbumClick = "Editor_Album_ClickKey";

    /**
     * 拍照
     */
    public static final String editorPhotoClick = "Editor_Photo_ClickKey";

    /**
     * 新手引导
     */

    /**
     * 设置里面新手引导项点击
     */
    public static final String settingBeginnerGuideClick = "Setting_BeginnerGuide_ClickKey";

    /**
     * 继续制作
     */
    public static final String beginnerGuideContinueClick = "BeginnerGuide_Continue_ClickKey";

    /**
     * 任意界面
     */
    public static final String beginnerGuideAnyWhereClick = "BeginnerGuide_AnyWhere_ClickKey";

    /**
     * 登录页
     */

    /**
     * 微信登录
     */
    public static final String loginWechatClick = "Login_Wechat_ClickKey";

    /**
     * 微博登录
     */
    public static final String loginSinaClick = "Login_Sina_ClickKey";

    /**
     * QQ登录
     */
    public static final String loginQqClick = "Login_QQ_ClickKey";

    /**
     * 必应搜索错误码的页面
     */
    public static final String bingSearchErrorCodeView = "BingSearchErrorCode_ViewKey";

    /**
     * 必应搜索点击事件
     */
    public static final String bingSearchClick = "BingSearchClick";

    /**
     * 编辑器中的撤销
     */
    public static final String editorClickUndo = "EditorClickUndo";

    /**
     * 编辑器中用户触发的撤销
     */
    public static final String editorClickUserUndo = "EditorClickUserUndo";
    /**
     * 编辑器中的恢复
     */
    public static final String editorClickRedo = "EditorClickRedo";

    /**
     * 编辑器中用户触发的恢复
     */
    public static final String editorClickUserRedo = "EditorClickUserRedo";

    /***********************模板相关*************************/
    /**
     * 发布页点击立即购买
     */
    public static final String templatePurchasePreviewClick = "TemplatePurchase_Preview_ClickKey";

    /**
     * 发布页点击分享
     */
    public static final String templatePurchasePreviewShareClick = "TemplatePurchase_PreviewShare_ClickKey";

    /**
     * 编辑器内点击弹窗模板
     */
    public static final String templatePurchaseEditorAlertClick = "TemplatePurchase_EditorAlert_ClickKey";

    /**
     * 编辑器内点击末页模板
     */
    public static final String templatePurchaseEditorLastPageClick = "TemplatePurchase_EditorLastPage_ClickKey";

    /**
     * 商城新增的类型点击
     */
    public static final String templateStoreCategoryClickTwo = "TemplateStore_Category_ClickKey";

    /**
     * 商城新增的类型点击登录
     */
    public static final String templateStoreCategoryUserClick = "TemplateStore_Category_User_ClickKey";

    /**
     * 商城新增的类型点击
     */
    public static final String templateStoreCategoryClick = "TemplateStore_Category_ClickKey";

    /**
     * 商城新增的类型点击登录
     */
    public static final String templateStoreCategoryUserClickTwo = "TemplateStore_Category_User_ClickKey";

    /**
     * 商城新增的免费点击
     */
    public static final String templateStoreFreeClick = "TemplateStore_Free_ClickKey";

    /**
     * 商城新增的免费点击
     */
    public static final String templateStoreFreeUserClick = "TemplateStore_Free_User_ClickKey";

    /**
     * 新增的消息通知
     */
    public static final String mineNoticeUserClick = "Mine_Notice_User_ClickKey";

    /**
     * 修改资料 完善资料
     */
    public static final String profileUpdateClick = "Profile_Update_ClickKey";

    /**
     * 修改资料 点击头像
     */
    public static final String profileUpdateUserClick = "Profile_Update_User_ClickKey";

    /**
     * 点击注册
     */
    public static final String registerClick = "Register_ClickKey";

    /**
     * 点击登录账号
     */
    public static final String loginAccountClick = "Login_Account_ClickKey";

    /**
     * 点击登录忘记密码
     */
    public static final String loginForgetPasswordClick = "Login_Forget_Password_ClickKey";

    /**
     * 点击发现类型
     */
    public static final String recommendClassifyClick = "Recommend_Classify_ClickKey";

    /**
     * 点击发现热门排行榜
     */
    public static final String recommendRankingClick = "Recommend_Ranking_ClickKey";

    /**
     * 点击发现专题
     */
    public static final String recommendSubjectClick = "Recommend_Subject_ClickKey";

    /**
     * 点击发现最热界面
     */
    public static final String pageHot = "Page_Hot";

    /**
     * 点击发现最新界面
     */
    public static final String pageNew = "Page_New";

    /**
     * 点击发现最免费界面
     */
    public static final String pageFree = "Page_Free";

    /**
     * 点击我的消息通知
     */
    public static final String profileNotifyClick = "Profile_Notify_ClickKey";

    /**
     * 点击我的设置
     */
    public static final String profileSettingClick = "Profile_Setting_ClickKey";

    /**
     * 点击我的账户
     */
    public static final String profileAccountClick = "Profile_Account_ClickKey";

    /**
     * 点击我的充值
     */
    public static final String profileRechargeClick = "Profile_Recharge_ClickKey";

    /**
     * 点击我的账单
     */
    public static final String profileBillClick = "Profile_Bill_ClickKey";

    /**
     * 点击我的购买历史
     */
    public static final String profileBillBuyHistoryClick = "Profile_Bill_BuyHistory_ClickKey";

    /**
     * 点击我的充值历史
     */
    public static final String profileBillRechargeHistoryClick = "Profile_Bill_RechargeHistory_ClickKey";

    /**
     * 点击我的意见反馈
     */
    public static final String profileFeedbackClick = "Profile_feedback_ClickKey";

    /**
     * 点击我的信息
     */
    public static final String profileInfoClick = "Profile_Info_ClickKey";

    /**
     * 点击制作页
     */
    public static final String editorPageClick = "Editor_Page_ClickKey";

    /**
     * 制作页点击背景
     */
    public static final String editorBgClick = "Editor_Bg_ClickKey";

    /**
     * 制作页点击加号
     */
    public static final String editorAddClick = "Editor_Add_ClickKey";

    /**
     * 制作页点击加号添加文字
     */
    public static final String editorAddTextClick = "Editor_AddText_ClickKey";

    /**
     * 制作页文字点击删除
     */
    public static final String editorDeleteTextClick = "Editor_DeleteText_ClickKey";

    /**
     * 制作页点击文字内容
     */
    public static final String editorTextContentClick = "Editor_TextContent_ClickKey";

    /**
     * 制作页点击文字样式
     */
    public static final String editorTextStyleClick = "Editor_TextStyle_ClickKey";

    /**
     * 制作页点击加号添加图片
     */
    public static final String editorAddPicClick = "Editor_AddPic_ClickKey";

    /**
     * 制作页图片点击删除
     */
    public static final String editorDeletePicClick = "Editor_DeletePic_ClickKey";

    /**
     * 制作页图片点击替换
     */
    public static final String editorChangePicClick = "Editor_ChangePic_ClickKey";

    /**
     * 制作页图片点击裁剪
     */
    public static final String editorCropPicClick = "Editor_CropPic_ClickKey";

    /**
     * 制作页加号添加按钮
     */
    public static final String editorAddBtnClick = "Editor_AddBtn_ClickKey";

    /**
     * 制作页点击音乐
     */
    public static final String editorMusicClick = "Editor_Music_ClickKey";

    /**
     * 制作页添加页面
     */
    public static final String editorAddPageClick = "Editor_AddPage_ClickKey";

    /**
     * 制作页音乐如何上传
     */
    public static final String editorHowUploadMusicClick = "Editor_HowUploadMusic_ClickKey";

    /**
     * 制作页预览
     */
    public static final String editorPreviewClick = "Editor_Preview_ClickKey";

    /**
     * 制作页免费试用
     */
    public static final String editorTryClick = "Editor_Try_ClickKey";

    /**
     * 模板购买
     */
    public static final String templateBuyClick = "Template_Buy_ClickKey";

    /**
     * 用户中心
     */
    public static final String userCenterClick = "User_Center_ClickKey";

    /**
     * 点击我的作品界面
     */
    public static final String pageMyProject = "Page_MyProject";

    /**
     * 点击我的模板界面
     */
    public static final String pageMyTemplate = "Page_MyTemplate";

    /**
     * 点击我项目设置界面
     */
    public static final String pageProjectSetting = "Page_ProjectSetting";

    /**
     * 我的作品点击查看数据
     */
    public static final String pageLookData = "Page_LookData";

    /**
     * 点击进入数据
     */
    public static final String projectLookDataClick = "Project_LookData_ClickKey";

    /**
     * 点击查看表单
     */
    public static final String projectCheckFormClickTwo = "Project_CheckForm_ClickKey";

    /**
     * 点击修改标题
     */
    public static final String projectModifyTitleClick = "Project_ModifyTitle_ClickKey";

    /**
     * 点击修改描述
     */
    public static final String projectModifyDescClick = "Project_ModifyDesc_ClickKey";

    /**
     * 点击选择用途
     */
    public static final String projectSelectFuncClick = "Project_SelectFunc_ClickKey";

    /**
     * 点击选择行业
     */
    public static final String projectSelectIndustryClick = "Project_SelectIndustry_ClickKey";

    /**
     * 点击更换封面
     */
    public static final String projectChangeThumbClick = "Project_ChangeThumb_ClickKey";

    /**
     * 点击允许有好推荐
     */
    public static final String projectAllowRecomClick = "Project_AllowRecom_ClickKey";

    /**
     * 点击删除
     */
    public static final String projectDeleteClick = "Project_Delete_ClickKey";

    /**
     * 点击复制
     */
    public static final String projectCopyClick = "Project_Copy_ClickKey";

    /**
     * 点击编辑
     */
    public static final String projectEditClick = "Project_Edit_ClickKey";

    /**
     * 点击分享
     */
    public static final String projectShareClick = "Project_Share_ClickKey";

    /**
     * 点击添加按钮
     */
    public static final String clickAddButtonClick = "Click_AddButton_ClickKey";

    /**
     * 接单创作
     */
    public static final String freelanceCreationClick = "Freelance_Creation_ClickKey";

    /**
     * 点击添加按钮模板
     */
    public static final String clickAddButtonTemplateClick = "Click_AddButton_Template_ClickKey";

    /**
     * 点击添加按钮商店
     */
    public static final String clickAddButtonStoreClick = "Click_AddButton_Store_ClickKey";

    /**
     * 专题页面
     */
    public static final String pageSubject = "Page_Subject";

    /**
     * 各种类型界面
     */
    public static final String pageCategoryFormat = "Page_Category_%s";

    /**
     * 商城新增的类型点击
     */
    public static final String templateStoreCategoryClickThree = "TemplateStore_Category_ClickKey";

    /**
     * 横幅的点击
     */
    public static final String bannerClick = "Banner_ClickKey";

    /**
     * 首页通过横幅点击进入的界面
     */
    public static final String pageFromBanner = "Page_FromBanner";

    /**
     * 点击推荐tab界面
     */
    public static final String pageRecommend = "Page_Recommend";

    /**
     * 推荐tab界面置顶点击
     */
    public static final String recommendTopClick = "Recommend_Top_ClickKey";

    /**
     * 表单视图
     */
    public static final String theFormView = "TheForm_ViewKey";

    /**
     * 编辑器内点击弹窗模板
     */
    public static final String templatePurchaseEditorAlertClickTwo = "TemplatePurchase_EditorAlert_ClickKey";

    /**
     * 编辑器内点击末页模板
     */
    public static final String templatePurchaseEditorLastPageClickTwo = "TemplatePurchase_EditorLastPage_ClickKey";

    /**
     * 发布页点击分享
     */
    public static final String templatePurchasePreviewShareClickTwo = "TemplatePurchase_PreviewShare_ClickKey";

    /**
     * 发布页点击立即购买
     */
    public static final String templatePurchasePreviewClickTwo = "TemplatePurchase_Preview_ClickKey";



    /**
     * 点击更新
     */
    public static final String alertUpdateClick = "Alert_Update_ClickKey";

}
