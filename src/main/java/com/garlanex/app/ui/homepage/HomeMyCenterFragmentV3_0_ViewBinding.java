/*
 * Wires the fragment's views to its fields and to its click handler. The constructor looks up each
 * required view by id in the inflated root, assigns three fields, and attaches a debouncing click
 * listener to fourteen views that all forward to target.onClick. Each view that gets a listener is
 * also kept in a field so unbind can detach it. unbind clears the fields, the listeners and the
 * target, and it may be called only once.
 */
package com.garlanex.app.ui.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlanex.app.R;

/**
 * Generic in T so that a subclass of the fragment can be bound with the same wiring.
 */
public class HomeMyCenterFragmentV3_0_ViewBinding<T extends HomeMyCenterFragmentV3_0> implements Unbinder {
    /**
     * Becomes null after unbind; unbind checks it to reject a second call.
     */
    protected T target;

    /**
     * These view fields are kept only so unbind can remove their listeners and drop the
     * references.
     */
    private View viewAvatar;

    private View viewSetting;

    private View viewMakaNotice;

    private View viewEncourageLayout;

    private View viewMineTemplateLayout;

    private View viewMineWalletLayout;

    private View viewVipLayout;

    private View viewWelfareLayout;

    private View viewShareLayout;

    private View viewAdviceLayout;

    private View viewVipCardLayout;

    private View viewDesignerLayout;

    private View viewSettingLayout;

    private View viewTestLayout;

    /**
     * Must run on the UI thread. findRequiredView throws if an id is missing from the layout, and
     * its message quotes the description string passed in.
     */
    @UiThread
    public HomeMyCenterFragmentV3_0_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The avatar is both a field and a click source, so it is looked up once, cast to
        // ImageView and then given a listener.
        view = Utils.findRequiredView(source, R.id.avatar, "field 'mAvatar' and method 'onClick'");
        target.mAvatar = Utils.castView(view, R.id.avatar, "field 'mAvatar'", ImageView.class);
        viewAvatar = view;
        // The debouncing listener filters rapid repeated clicks before forwarding the clicked
        // view, whose id onClick switches on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Kept as a plain View, so no cast is needed, and it gets no listener.
        target.mViewNoticeRedDot = Utils.findRequiredView(source, R.id.notice_red_dot, "field 'mViewNoticeRedDot'");
        // Looks up the view and casts it to TextView in one step, throwing if the view is of
        // another type.
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        // From here on, each view is found only for its click, so it gets no field on the target.
        view = Utils.findRequiredView(source, R.id.setting, "method 'onClick'");
        viewSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.maka_notice, "method 'onClick'");
        viewMakaNotice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.encourage_layout, "method 'onClick'");
        viewEncourageLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_template_layout, "method 'onClick'");
        viewMineTemplateLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_wallet_layout, "method 'onClick'");
        viewMineWalletLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.vip_layout, "method 'onClick'");
        viewVipLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.welfare_layout, "method 'onClick'");
        viewWelfareLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_layout, "method 'onClick'");
        viewShareLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.advice_layout, "method 'onClick'");
        viewAdviceLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.vip_card_layout, "method 'onClick'");
        viewVipCardLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.designer_layout, "method 'onClick'");
        viewDesignerLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_layout, "method 'onClick'");
        viewSettingLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.test_layout, "method 'onClick'");
        viewTestLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the target's fields first makes later view access in the fragment hit its null
        // checks instead of a detached view.
        target.mAvatar = null;
        target.mViewNoticeRedDot = null;
        target.mName = null;

        // Removing each listener drops the anonymous listener's reference to the fragment, so the
        // views no longer keep it reachable.
        viewAvatar.setOnClickListener(null);
        viewAvatar = null;
        viewSetting.setOnClickListener(null);
        viewSetting = null;
        viewMakaNotice.setOnClickListener(null);
        viewMakaNotice = null;
        viewEncourageLayout.setOnClickListener(null);
        viewEncourageLayout = null;
        viewMineTemplateLayout.setOnClickListener(null);
        viewMineTemplateLayout = null;
        viewMineWalletLayout.setOnClickListener(null);
        viewMineWalletLayout = null;
        viewVipLayout.setOnClickListener(null);
        viewVipLayout = null;
        viewWelfareLayout.setOnClickListener(null);
        viewWelfareLayout = null;
        viewShareLayout.setOnClickListener(null);
        viewShareLayout = null;
        viewAdviceLayout.setOnClickListener(null);
        viewAdviceLayout = null;
        viewVipCardLayout.setOnClickListener(null);
        viewVipCardLayout = null;
        viewDesignerLayout.setOnClickListener(null);
        viewDesignerLayout = null;
        viewSettingLayout.setOnClickListener(null);
        viewSettingLayout = null;
        viewTestLayout.setOnClickListener(null);
        viewTestLayout = null;

        // The target is cleared last because it is the marker checked at the top of this method.
        this.target = null;
    }
}
