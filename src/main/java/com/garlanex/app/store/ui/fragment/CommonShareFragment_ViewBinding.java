/*
 * Looks up the share grid and the cancel button in the inflated layout and stores the grid in the
 * fragment's mGridView. Cancel clicks reach the fragment's onClick through a debounced listener,
 * and unbind undoes all of it but may run only once.
 */
package com.garlanex.app.store.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlanex.app.R;

public class CommonShareFragment_ViewBinding<T extends CommonShareFragment> implements Unbinder {
  protected T target;

  private View cancelView;

  @UiThread
  public CommonShareFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // These required lookups throw when the id is missing from the layout or the view has the
    // wrong type.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_share_list, "field 'mGridView'", GridView.class);
    view = Utils.findRequiredView(source, R.id.tv_share_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGridView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
