/*
 * Connects RechargeActivity's annotated fields and its commit click to the inflated layout: the
 * constructor looks up each required view by id, casts it to the field's type and stores it in the
 * target, and unbind later clears every one of those references. The constructor must run before
 * the activity reads its views, and unbind may run only once per binding.
 */
package com.garlanex.app.ui.own;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlanex.app.R;
import com.garlanex.app.store.ui.view.MakaRadio;
import com.garlanex.app.store.ui.view.StoreToolBar;

public class RechargeActivity_ViewBinding<T extends RechargeActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove the listener attached to it.
     */
    private View view2131689654;

    @UiThread
    public RechargeActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mRechargeWeChat = Utils.findRequiredViewAsType(source, R.id.ll_recharge_we_chat, "field 'mRechargeWeChat'", LinearLayout.class);
        target.mRechargeAli = Utils.findRequiredViewAsType(source, R.id.ll_recharge_ali, "field 'mRechargeAli'", LinearLayout.class);
        target.mStoreToolBar = Utils.findRequiredViewAsType(source, R.id.store_toolbar, "field 'mStoreToolBar'", StoreToolBar.class);
        target.price_group = Utils.findRequiredViewAsType(source, R.id.price_group, "field 'price_group'", LinearLayout.class);
        target.mPriceTv = Utils.findRequiredViewAsType(source, R.id.commit_price, "field 'mPriceTv'", TextView.class);
        view2131689654 = Utils.findRequiredView(source, R.id.commit, "method 'recharge'");
        // Debounced clicks on the commit view call recharge().
        view2131689654.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.recharge();
            }
        });
        // The list order, Alipay then WeChat, sets the 0 and 1 indexes that RechargeActivity
        // relies on.
        target.mMakaRadioList = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.alipay_checkbox, "field 'mMakaRadioList'", MakaRadio.class), Utils.findRequiredViewAsType(source, R.id.weichat_checkbox, "field 'mMakaRadioList'", MakaRadio.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mRechargeWeChat = null;
        target.mRechargeAli = null;
        target.mStoreToolBar = null;
        target.price_group = null;
        target.mPriceTv = null;
        target.mMakaRadioList = null;

        view2131689654.setOnClickListener(null);
        view2131689654 = null;

        this.target = null;
    }
}
