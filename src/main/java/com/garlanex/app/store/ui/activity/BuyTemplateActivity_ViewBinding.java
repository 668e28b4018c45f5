/*
 * Binds a template-purchase screen to its layout. The constructor finds each required view by id,
 * stores it in the matching field of BuyTemplateActivity, and sends clicks on six views (the
 * member, Ali, WeChat and balance rows, the contract link and the commit button) to the activity's
 * onClick. unbind reverses this once: it nulls the fields, removes those six listeners and clears
 * the target, so a repeated call throws.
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
 * The private view references exist only so unbind can reach each view that received a listener.
 * Two of them are also stored in the activity's fields.
 */
public class BuyTemplateActivity_ViewBinding<T extends BuyTemplateActivity> implements Unbinder {
  /**
   * Null once unbind has run. unbind checks it first to refuse a second call.
   */
  protected T target;

  private View memberView;

  private View commitView;

  private View contractView;

  private View balanceView;

  private View weChatView;

  private View aliView;

  /**
   * Runs on the UI thread. A missing or wrongly typed view makes the lookup throw an exception
   * that names the quoted field, so the activity never receives a partial binding.
   */
  @UiThread
  public BuyTemplateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mBalanceButton = Utils.findRequiredViewAsType(source, R.id.rb_pay_balance, "field 'mBalanceButton'", RadioButton.class);
    target.mWeChatButton = Utils.findRequiredViewAsType(source, R.id.rb_pay_we_chat, "field 'mWeChatButton'", RadioButton.class);
    target.mAliButton = Utils.findRequiredViewAsType(source, R.id.rb_pay_ali, "field 'mAliButton'", RadioButton.class);
    target.mMemberButton = Utils.findRequiredViewAsType(source, R.id.rb_pay_member, "field 'mMemberButton'", RadioButton.class);
    // A single lookup serves both the mMemberLayout field and the click handler, so memberView and
    // mMemberLayout are the same LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_pay_member, "field 'mMemberLayout' and method 'onClick'");
    target.mMemberLayout = Utils.castView(view, R.id.ll_pay_member, "field 'mMemberLayout'", LinearLayout.class);
    memberView = view;
    // DebouncingOnClickListener drops a click that arrives while another is still being handled,
    // then hands the view to onClick, which branches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mMemberLine = Utils.findRequiredView(source, R.id.v_pay_member_line, "field 'mMemberLine'");
    target.previewIv = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'previewIv'", ImageView.class);
    target.contract_checkbox = Utils.findRequiredViewAsType(source, R.id.contract_checkbox, "field 'contract_checkbox'", ImageView.class);
    target.templateName = Utils.findRequiredViewAsType(source, R.id.template_name, "field 'templateName'", TextView.class);
    target.BalanceText = Utils.findRequiredViewAsType(source, R.id.tv_pay_balance_text, "field 'BalanceText'", TextView.class);
    target.templateStyle = Utils.findRequiredViewAsType(source, R.id.template_style, "field 'templateStyle'", TextView.class);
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
    // The contract link and the three payment rows have no field in the activity. They are kept
    // here only so their listeners can be removed later.
    view = Utils.findRequiredView(source, R.id.contract, "method 'onClick'");
    contractView = view;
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
    target.templateName = null;
    target.BalanceText = null;
    target.templateStyle = null;
    target.price = null;
    target.mTotal = null;
    target.total_price = null;
    target.commitBtn = null;

    // Removing each listener drops the anonymous handler, which holds the activity, from its view.
    memberView.setOnClickListener(null);
    memberView = null;
    commitView.setOnClickListener(null);
    commitView = null;
    contractView.setOnClickListener(null);
    contractView = null;
    balanceView.setOnClickListener(null);
    balanceView = null;
    weChatView.setOnClickListener(null);
    weChatView = null;
    aliView.setOnClickListener(null);
    aliView = null;

    // Cleared last, so a later unbind hits the null check and throws IllegalStateException.
    this.target = null;
  }
}
