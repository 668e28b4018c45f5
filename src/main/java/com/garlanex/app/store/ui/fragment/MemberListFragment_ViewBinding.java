/*
 * Connects MemberListFragment's annotated view fields and click handler to an inflated view
 * hierarchy. The constructor looks up each id in source, checks its type, assigns it to the target
 * and routes clicks on the delete and jump views to target.onClick through debouncing listeners.
 * unbind undoes all of this by nulling the fields and clearing those listeners, and can run only
 * once per binding.
 */
package com.garlanex.app.store.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlanex.app.R;

public class MemberListFragment_ViewBinding<T extends MemberListFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is also how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from the delete view.
   */
  private View viewTemplateDelete;

  private View viewTemplateJump;

  /**
   * Each required lookup throws IllegalStateException when the id is missing or the view has the
   * wrong type, and the quoted description names the field in that message.
   */
  @UiThread
  public MemberListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_templates_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.cv_templates_card, "field 'mCardView'", CardView.class);
    target.mLoadMoreProgressBar = Utils.findRequiredViewAsType(source, R.id.bucket_progressBar, "field 'mLoadMoreProgressBar'", ProgressBar.class);
    target.mLoadingTextView = Utils.findRequiredViewAsType(source, R.id.more_tips, "field 'mLoadingTextView'", TextView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLoadingLayout'", LinearLayout.class);
    target.mTipsText = Utils.findRequiredViewAsType(source, R.id.tv_template_no_text, "field 'mTipsText'", TextView.class);
    // The jump view is looked up once and then used both for the mNoDataButton field and for its
    // click listener.
    view = Utils.findRequiredView(source, R.id.tv_template_jump, "field 'mNoDataButton' and method 'onClick'");
    target.mNoDataButton = Utils.castView(view, R.id.tv_template_jump, "field 'mNoDataButton'", TextView.class);
    viewTemplateJump = view;
    // DebouncingOnClickListener drops clicks that arrive before an earlier click has been handled,
    // so a quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNoDataLayout = Utils.findRequiredViewAsType(source, R.id.ll_template_no_data, "field 'mNoDataLayout'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.sv_templates_scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.templates_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mDeleteLayout = Utils.findRequiredViewAsType(source, R.id.rl_template_delete_layout, "field 'mDeleteLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_template_delete, "field 'mDelete' and method 'onClick'");
    target.mDelete = Utils.castView(view, R.id.tv_template_delete, "field 'mDelete'", TextView.class);
    viewTemplateDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mChooseNum = Utils.findRequiredViewAsType(source, R.id.tv_template_choose_num, "field 'mChooseNum'", TextView.class);
  }

  /**
   * Calling this a second time throws IllegalStateException because target is already null.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mCardView = null;
    target.mLoadMoreProgressBar = null;
    target.mLoadingTextView = null;
    target.mLoadingLayout = null;
    target.mTipsText = null;
    target.mNoDataButton = null;
    target.mNoDataLayout = null;
    target.mScrollView = null;
    target.mRefreshLayout = null;
    target.mDeleteLayout = null;
    target.mDelete = null;
    target.mChooseNum = null;

    // Removing the listeners stops the views from keeping a reference to the fragment through
    // their anonymous click handlers.
    viewTemplateJump.setOnClickListener(null);
    viewTemplateJump = null;
    viewTemplateDelete.setOnClickListener(null);
    viewTemplateDelete = null;

    this.target = null;
  }
}
