/*
 * Serves a template detail web page as a JavaScript bridge, turning taps in the page into
 * statistics records, presenter actions and activity launches. The host fills in template id,
 * type, lease flag and purchase state through the setters before the page calls in, because the
 * bridge methods read those fields at call time. Presenter actions are posted to mHandler, while
 * the purchase, detail and designer launches run directly on the bridge thread. mContext is cast
 * to Activity for each launch, so it has to be one.
 */
package com.garlanex.app.store.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.garlanex.app.designer.ui.DesignerHomeV3Activity;
import com.garlanex.app.store.presenter.TemplateActionPresenter;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.store.ui.activity.TemplateDetailActivity;
import com.garlanex.app.util.StatUtil;

import java.util.HashMap;
import java.util.Map;

public class TemplateDetailInterface {
    private String mTemplateId;
    private Context mContext;
    private String mType;
    private String mEnableLease;
    private boolean mIsBuy;
    private TemplateActionPresenter mPresenter;
    /**
     * Handler() with no arguments binds to the looper of the thread that builds this object, so
     * construction has to happen on a thread with a looper.
     */
    private Handler mHandler = new Handler();
    private String mSource;

    public TemplateDetailInterface(Context context, TemplateActionPresenter presenter, String source) {
        mContext = context;
        mPresenter = presenter;
        mSource = source;
    }

    public void setTemplateId(String templateId) {
        mTemplateId = templateId;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setEnableLease(String enableLease) {
        mEnableLease = enableLease;

    }

    public void setIsBuy(boolean isBuy) {
        mIsBuy = isBuy;
    }

    /**
     * 立即试用
     */
    @JavascriptInterface
    public void TrialModel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The try click is recorded with the current type and source before the presenter
                // is asked to collect.
                Map<String, String> map = new HashMap<>();
                map.put("类别", mType);
                map.put("来源", mSource);
                StatUtil.recordClickWithParams("NEW_STORE_TEMPLATE_DETAIL_TRY_CLICK", map);
                mPresenter.collect();
            }
        });
    }

    /**
     * 购买
     */
    @JavascriptInterface
    public void BuyModel() {
        Map<String, String> map = new HashMap<>();
        map.put("类别", mType);
        map.put("来源", mSource);
        StatUtil.recordClickWithParams(
                "NEW_STORE_TEMPLATE_DETAIL_BUY_CLICK", map);
        // mEnableLease is passed as the raw string the host set, and mTemplateId is still null if
        // setTemplateId was never called.
        BuyTemplateActivity.start((Activity)mContext, mTemplateId, mType, mEnableLease);
    }

    /**
     * VIP权益
     */
    @JavascriptInterface
    public void VipUsageModel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.checkMemberAuth(mType);
            }
        });
    }

    /**
     * 详情
     */
    @JavascriptInterface
    public void TemplateDetailModel(String templateId) {
        TemplateDetailActivity.start((Activity)mContext, templateId, mType, mSource);
        setTemplateOpenUmengEvent();

    }

    /**
     * 立即使用
     */
    @JavascriptInterface
    public void UseModel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.edit();
            }
        });
    }

    @JavascriptInterface
    public int IsBuy() {
        // The page script gets an int rather than a boolean: 1 when bought and 0 otherwise.
        return mIsBuy ? 1 : 0;
    }

    @JavascriptInterface
    public void DesignerModel(String designerId) {
        DesignerHomeV3Activity.start((Activity) mContext, designerId);
    }

    private void setTemplateOpenUmengEvent() {
        Map<String, String> map = new HashMap<>();
        map.put("类别", mType);
        map.put("来源", mSource);
        StatUtil.recordClickWithParams(
                "NEW_STORE_TEMPLATE_DETAIL_ACTIVE", map);
    }
}
