/*
 * Looks up the five views that CommonWebViewActivity declares, and wires clicks on its share and
 * back containers to onViewClicked. The two clickable views are kept in fields so unbind can
 * detach their listeners. unbind then sets every bound field and the target to null, and a second
 * call throws.
 */
package com.garlanex.app.store.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlanex.app.R;

public class CommonWebViewActivity_ViewBinding<T extends CommonWebViewActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener; the same view is also assigned to the target's
   * mShare.
   */
  private View shareView;

  private View backView;

  @UiThread
  public CommonWebViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.rl_common_title_background, "field 'mToolBar'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mBackImage = Utils.findRequiredViewAsType(source, R.id.iv_common_back, "field 'mBackImage'", ImageView.class);
    View view;
    // Found once as a plain view because it serves as both a field and a click target; castView
    // then checks that it is a FrameLayout.
    view = Utils.findRequiredView(source, R.id.fl_common_share, "field 'mShare' and method 'onViewClicked'");
    target.mShare = Utils.castView(view, R.id.fl_common_share, "field 'mShare'", FrameLayout.class);
    shareView = view;
    // The debouncing listener ignores further clicks until its posted re-enable runs, so a quick
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_common_progress, "field 'mProgressBar'", ProgressBar.class);
    // The back container has no field on the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.fl_common_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolBar = null;
    target.mTitle = null;
    target.mBackImage = null;
    target.mShare = null;
    target.mProgressBar = null;

    shareView.setOnClickListener(null);
    shareView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
