/*
 * Holds the analytics keys recorded when screens are shown, as public static final String
 * constants with no methods or state. It complements the tap keys kept in ClickKeys.
 */
package com.garlanex.app.util.tracking;

/**
 * Most values end in _ViewKey, but the preview keys put ViewKey in the middle. pageNotify and
 * pagePreview use the Page_ prefix shared with the page constants in ClickKeys, so matching on the
 * _ViewKey suffix misses them.
 */
public class ViewKeys {

    /**
     * 音乐
     */
    public static final String musicViewKey = "MusicView_ViewKey";

    /**
     * 编辑器
     */
    public static final String editorViewKey = "EditorView_ViewKey";

    /**
     * 创建页-我的项目的界面数据
     */
    public static final String mineProjectViewKey = "MineProject_ViewKey";

    /**
     * 创建页-创建新项目的界面数据
     */
    public static final String createProjectViewKey = "CreateProject_ViewKey";

    /**
     * 预览页-我的项目
     */
    public static final String previewMyProjectViewKey = "Preview_ViewKey_My_Project";
    /**
     * 预览页-创建新项目
     */
    public static final String previewProjectViewKey = "Preview_ViewKey_Project";
    /**
     * 预览页-项目模板
     */
    public static final String previewProjectTemplateViewKey = "Preview_ViewKey_Project_Template";

    /**
     * 通用模板
     */
    public static final String generalTemplateViewKey = "GeneralTemplate_ViewKey";

    /**
     * 项目模板
     */
    public static final String projectTemplateViewKey = "ProjectTemplate_ViewKey";

    /**
     * 导航条新增页面
     */
    public static final String addViewKey = "AddView_ViewKey";

    /**
     * 导航条背景页
     */
    public static final String backgroundViewKey = "BackgroundView_ViewKey";

    /**
     * 我的作品分享
     */
    public static final String mineProjectShareViewKey = "MineProjectShare_ViewKey";

    /**
     * 欢迎界面的banner
     */
    public static final String bannerColumnViewKey = "BannerColumn_ViewKey";

    /**
     * 消息通知
     */
    public static final String pageNotify = "Page_Notify";

    /**
     * 预览界面
     */
    public static final String pagePreview = "Page_Preview";

}
