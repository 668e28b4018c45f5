/*
 * Binds MemberFragment's two title views and its pager from the layout, casting each view to its
 * declared type. Clicks on either title go to the fragment's onClick with the clicked view, and
 * onClick tells them apart by id. The title views are kept so unbind can remove their listeners;
 * unbind also nulls the fragment's fields and can run only once per binding.
 */
package com.garlanex.app.store.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlanex.app.R;
import com.garlanex.app.view.createproject.view.MakaViewPager;

public class MemberFragment_ViewBinding<T extends MemberFragment> implements Unbinder {
  protected T target;

  private View makaTitleView;

  private View posterTitleView;

  @UiThread
  public MemberFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each title is looked up once and serves as both the field value and the click source. The
    // lookup and the cast throw if the id is missing or the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_my_templates_h5, "field 'mTitleMaka' and method 'onClick'");
    target.mTitleMaka = Utils.castView(view, R.id.tv_my_templates_h5, "field 'mTitleMaka'", TextView.class);
    makaTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through so onClick can switch on its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_my_templates_poster, "field 'mTitlePoster' and method 'onClick'");
    target.mTitlePoster = Utils.castView(view, R.id.tv_my_templates_poster, "field 'mTitlePoster'", TextView.class);
    posterTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_my_templates_pager, "field 'mViewPager'", MakaViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleMaka = null;
    target.mTitlePoster = null;
    target.mViewPager = null;

    // Removing the listeners stops clicks from reaching a fragment whose view fields are already
    // null.
    makaTitleView.setOnClickListener(null);
    makaTitleView = null;
    posterTitleView.setOnClickListener(null);
    posterTitleView = null;

    this.target = null;
  }
}
