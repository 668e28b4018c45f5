/*
 * Defines the attribute names that an element's JSON data may hold, grouped by picture, shape and
 * text use, and shared by loading, scaling and attribute filtering.
 */
package com.garlanex.app.postereditor.model;

/**
 * Every String constant here joins Element.supportedKeys, so a key added here passes
 * Element.isAttributeAllowed.
 */
public interface ElementKeys {

    /* 图片物料 */
    String intOp = "intop";
    String picId = "picid";
    String orgHeight = "orgHeight";
    String orgWidth = "orgWidth";
    String inWidth = "inw";
    String inHeight = "inh";
    String cropData = "cropData";
    /**
     * The crop sub-keys are dotted paths built from cropData, such as "cropData.left". They are
     * still compile-time constants, so they join supportedKeys.
     */
    String cropDataLeft = cropData + ".left";  //裁剪左偏移
    String cropDataTop = cropData+ ".top";    //裁剪上偏移
    String cropDataWidth = cropData + ".width"; //裁剪给出的宽度
    String cropDataHeight = cropData + ".height"; //裁剪给出的高度

    /* 形状物料 */
    String svgDom = "svgDom";
    String colorScheme = "colorScheme";
    String flip = "flip";

    String picture = "picture";
    String texture = "texture";
    String measureTextRatio = "measureTextRatio";


    String keyType = "type";
    String keyId = "id";
    String keyTop = "top";
    String keyLeft = "left";
    /**
     * Width and height use the short names "w" and "h"; Element.applyScale scales these together
     * with left, top and ftsize.
     */
    String keyHeight = "h";
    String keyWidth = "w";
    String keyOpacity = "opacity";
    String keyRotate = "rotate";
    /**
     * The same value as Element's index key.
     */
    String keyIndex = "index";

    String keyTextAlign = "textalign";
    String keyFontSize = "ftsize";
    String keyLineHeight = "lineheight";
    String keyFontTag = "fontTag";
    String keyFontColor = "ftcolor";
    String keyFontUrl = "fontUrl";
    /**
     * keyConA and keyConB share "con", as keyFontSizeAlt and keyFontColorAlt share their main
     * keys' values.
     */
    String keyConA = "con";
    String keyConB = "con";

    String keyFontSizeAlt = "ftsize";
    String keyFontColorAlt = "ftcolor";
    String keyShadowColor = "shadowColor";
    String keyTemplateOriginFont = "templateOriginFont";
    String keyElementAnimations = "elementAnimations";
    String keyLetterSpacing = "letterSpacing";

    String keyBoxShadow = "boxshadow";
    String keyBorderRadius = "borderradius";

    String keyInLeft = "inleft";

}
