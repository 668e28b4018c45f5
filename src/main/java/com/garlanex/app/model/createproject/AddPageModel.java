package com.garlanex.app.model.createproject;

/**
 * 添加页面列表中的一项（页面数据由DesignNormalAdapter直接显示）
 */
public class AddPageModel {
}
