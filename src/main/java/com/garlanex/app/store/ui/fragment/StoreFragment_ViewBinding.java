/*
 * Connects a StoreFragment to its views. The constructor looks up the tab layout and the pager by
 * id into the target's fields, and gives the search bar a debounced click listener that forwards
 * to target.onClick. unbind clears those fields and the listener.
 */
package com.garlanex.app.store.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlanex.app.R;
import com.garlanex.app.view.createproject.view.MakaViewPager;

public class StoreFragment_ViewBinding<T extends StoreFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the search bar view so unbind can remove its listener.
   */
  private View view2131689849;

  @UiThread
  public StoreFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_store, "field 'mIndicator'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_store, "field 'mViewPager'", MakaViewPager.class);
    view = Utils.findRequiredView(source, R.id.rl_store_search, "method 'onClick'");
    view2131689849 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mIndicator = null;
    target.mViewPager = null;

    view2131689849.setOnClickListener(null);
    view2131689849 = null;

    this.target = null;
  }
}
