/*
 * Wires a font-purchase screen's view fields and click handlers to an inflated layout, and later
 * undoes that wiring. The constructor looks up each required view by id in the source view, stores
 * it in the matching package-visible field of the target, and routes clicks on eight views to the
 * target's single onClick method. unbind runs at most once, after the constructor: it nulls those
 * fields, detaches each listener it added, and then drops the target so that a second call fails.
 */
package com.garlanex.app.store.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlanex.app.R;

/**
 * Keeps the target and one reference per clickable view, because unbind needs those same views
 * again to remove the listeners it attached.
 */
public class BuyFontActivity_ViewBinding<T extends BuyFontActivity> implements Unbinder {
  /**
   * Becomes null after unbind. unbind reads it first and throws IllegalStateException when it is
   * already null.
   */
  protected T target;

  private View memberView;

  private View commitView;

  private View contractView;

  private View personView;

  private View enterpriseView;

  private View balanceView;

  private View weChatView;

  private View aliView;

  /**
   * Runs on the UI thread. Each lookup throws an exception naming the quoted field or method when
   * its id is missing from the layout, so a layout lacking any of these ids cannot be bound.
   */
  @UiThread
  public BuyFontActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mBalanceButton = Utils.findRequiredViewAsType(source, R.id.rb_pay_balance, "field 'mBalanceButton'", RadioButton.class);
    target.mWeChatButton = Utils.findRequiredViewAsType(source, R.id.rb_pay_we_chat, "field 'mWeChatButton'", RadioButton.class);
    target.mAliButton = Utils.findRequiredViewAsType(source, R.id.rb_pay_ali, "field 'mAliButton'", RadioButton.class);
    target.mMemberButton = Utils.findRequiredViewAsType(source, R.id.rb_pay_member, "field 'mMemberButton'", RadioButton.class);
    // The member row is looked up once, cast for the mMemberLayout field and also given a click
    // handler, so the same view is both mMemberLayout and memberView.
    view = Utils.findRequiredView(source, R.id.ll_pay_member, "field 'mMemberLayout' and method 'onClick'");
    target.mMemberLayout = Utils.castView(view, R.id.ll_pay_member, "field 'mMemberLayout'", LinearLayout.class);
    memberView = view;
    // DebouncingOnClickListener drops a click that arrives while another is still being handled,
    // then passes the clicked view to target.onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mMemberLine = Utils.findRequiredView(source, R.id.v_pay_member_line, "field 'mMemberLine'");
    target.previewIv = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'previewIv'", ImageView.class);
    target.contract_checkbox = Utils.findRequiredViewAsType(source, R.id.contract_checkbox, "field 'contract_checkbox'", ImageView.class);
    target.fontName = Utils.findRequiredViewAsType(source, R.id.font_name, "field 'fontName'", TextView.class);
    target.BalanceText = Utils.findRequiredViewAsType(source, R.id.tv_pay_balance_text, "field 'BalanceText'", TextView.class);
    target.fontStyle = Utils.findRequiredViewAsType(source, R.id.font_style, "field 'fontStyle'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTotal'", TextView.class);
    target.total_price = Utils.findRequiredViewAsType(source, R.id.commit_price, "field 'total_price'", TextView.class);
    view = Utils.findRequiredView(source, R.id.commit, "field 'commitBtn' and method 'onClick'");
    target.commitBtn = Utils.castView(view, R.id.commit, "field 'commitBtn'", Button.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The contract link, the person and enterprise buttons and the three payment rows get no field
    // in the target. They are kept only in the private references so unbind can remove their
    // listeners.
    view = Utils.findRequiredView(source, R.id.contract, "method 'onClick'");
    contractView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.person_btn, "method 'onClick'");
    personView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.enterprise_btn, "method 'onClick'");
    enterpriseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pay_balance, "method 'onClick'");
    balanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pay_we_chat, "method 'onClick'");
    weChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pay_ali, "method 'onClick'");
    aliView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBalanceButton = null;
    target.mWeChatButton = null;
    target.mAliButton = null;
    target.mMemberButton = null;
    target.mMemberLayout = null;
    target.mMemberLine = null;
    target.previewIv = null;
    target.contract_checkbox = null;
    target.fontName = null;
    target.BalanceText = null;
    target.fontStyle = null;
    target.price = null;
    target.mTotal = null;
    target.total_price = null;
    target.commitBtn = null;

    // Setting each listener to null removes the anonymous handler, which holds the target, from
    // its view.
    memberView.setOnClickListener(null);
    memberView = null;
    commitView.setOnClickListener(null);
    commitView = null;
    contractView.setOnClickListener(null);
    contractView = null;
    personView.setOnClickListener(null);
    personView = null;
    enterpriseView.setOnClickListener(null);
    enterpriseView = null;
    balanceView.setOnClickListener(null);
    balanceView = null;
    weChatView.setOnClickListener(null);
    weChatView = null;
    aliView.setOnClickListener(null);
    aliView = null;

    // Cleared last, so any later unbind call hits the null check and throws.
    this.target = null;
  }
}
