/*
 * Looks up six views of DesignerHomeV3Activity's layout by id, stores them in its fields, and
 * clears those fields again on unbind. The header text and image views are not among them; the
 * activity finds those itself.
 */
package com.garlanex.app.designer.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlanex.app.R;
import com.garlanex.app.store.ui.view.recyclerview.LoadRecyclerView;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

public class DesignerHomeV3Activity_ViewBinding<T extends DesignerHomeV3Activity> implements Unbinder {
  protected T target;

  @UiThread
  public DesignerHomeV3Activity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required. A missing id, or a view of another class, fails here with an error
    // naming the field instead of leaving a null to surface later.
    target.mMakaSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mMakaSwipeRefreshLayout'", MakaSwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_post_store, "field 'mRecyclerView'", LoadRecyclerView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back, "field 'backBtn'", FrameLayout.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share, "field 'shareBtn'", ImageView.class);
    target.mMainTitleLayout = Utils.findRequiredViewAsType(source, R.id.mainTitleLayout, "field 'mMainTitleLayout'", FrameLayout.class);
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMakaSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.backBtn = null;
    target.shareBtn = null;
    target.mMainTitleLayout = null;
    target.titleName = null;

    // Dropping the target reference is what lets a repeated unbind be detected.
    this.target = null;
  }
}
