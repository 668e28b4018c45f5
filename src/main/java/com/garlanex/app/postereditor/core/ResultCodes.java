/*
 * Shared integer codes naming which kind of operation a result or error belongs to; each group
 * starts a fresh range, so no two codes are equal, and CODE_VERSION at 88 sits below every range.
 */
package com.garlanex.app.postereditor.core;

public interface ResultCodes {

    //本地数据CURD，从1001开始
    int CODE_LOAD = 1001;
    int CODE_SAVE = 1002;
    int CODE_DELETE = 1003;
    int CODE_UPDATE = 1004;

    //OSS上传下载，从1011开始
    int CODE_UPLOAD = 1011;
    int CODE_DOWNLOAD = 1012;

    //分享，从1021开始
    int CODE_SHARE = 1021;

    //导出，从1031开始
    int CODE_EXPORT = 1031;

    //云端数据同步，从1101开始
    int CODE_SYNC = 1101;

    //模板相关，从 2000 开始
    int CODE_EVENTS = 2000;
    int CODE_EVENT_ITEM = 2001;

    //配置文件，从3000开始
    int CODE_CONFIG = 3000;
    int CODE_CONFIG_ITEM = 3001;

    //数据统计，从4000开始
    int CODE_STATS = 4000;
    //版本更新
    int CODE_VERSION = 88;

    //权限
    int CODE_LIMIT = 5000;
}
