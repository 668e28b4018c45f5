package com.garlanex.app.store.pay;

/**
 * Payment methods. Reordering changes ordinal(), so add new values at the end.
 */
public enum PayType {
    Balance,//余额
    Ali,//阿里
    Wechat //微信
}
