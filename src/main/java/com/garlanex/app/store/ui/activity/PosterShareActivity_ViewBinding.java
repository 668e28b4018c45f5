/*
 * Wires the poster-share screen's views to fields of a PosterShareActivity and sends every tap on
 * its buttons, edit fields and share rows to the activity's single onViewClicked handler. The
 * constructor looks up each view by id in the given root, stores typed references into the
 * target's fields, and attaches a debouncing click listener where a handler is needed. Views that
 * have listeners are also kept in this binding's own fields, so unbind can later detach those
 * listeners and drop every reference, including views the activity has no field for. The
 * constructor must run before any use of the activity's view fields, and unbind may be called only
 * once.
 */
package com.garlanex.app.store.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlanex.app.R;
import com.garlanex.app.util.view.MakaEditText;
import com.garlanex.app.view.createproject.view.MakaBgImage;

/**
 * T is the activity, or a subclass of it, whose view fields get filled in; being generic lets a
 * subclass reuse the binding.
 */
public class PosterShareActivity_ViewBinding<T extends PosterShareActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null and uses that to refuse a
   * second call.
   */
  protected T target;

  /**
   * This field and the other private View fields exist only so unbind can remove the listener set
   * on each clicked view.
   */
  private View saveView;

  private View changeImageView;

  private View editTitleView;

  private View editContentView;

  private View finishView;

  private View saveImageView;

  private View shareFriendCircleView;

  private View shareWechatView;

  private View shareQqZoneView;

  private View posterShareView;

  private View shareMakaFriendCircleView;

  private View shareMakaWeChatView;

  private View shareMakaQqZoneView;

  private View shareMakaQqView;

  private View shareQqView;

  private View shareWeiboView;

  private View shareOtherView;

  private View shareMakaWeiboView;

  private View copyLinkView;

  private View qrCodeView;

  /**
   * Every lookup uses Utils.findRequiredView or findRequiredViewAsType, which throw if the layout
   * lacks the id or the view has another type. A layout change that drops or retypes any of these
   * ids therefore fails here, when the screen is built, rather than later on a click. The quoted
   * description string only fills that error message.
   */
  @UiThread
  public PosterShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is found once with findRequiredView, then
    // cast to its field type, so one lookup serves both uses.
    view = Utils.findRequiredView(source, R.id.tv_poster_save, "field 'mSave' and method 'onViewClicked'");
    target.mSave = Utils.castView(view, R.id.tv_poster_save, "field 'mSave'", TextView.class);
    saveView = view;
    // Every listener here forwards the clicked view to target.onViewClicked, so that method must
    // tell the buttons apart by the clicked view's id. The debouncing base class suppresses rapid
    // repeated taps, so one quick double tap does not run a save or share twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views with no click handler are found and cast in one call and are not kept in this binding,
    // because unbind only needs to null the target's field.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_poster_share_image, "field 'mImageView'", MakaBgImage.class);
    view = Utils.findRequiredView(source, R.id.tv_poster_share_change_image, "field 'mChangeImage' and method 'onViewClicked'");
    target.mChangeImage = Utils.castView(view, R.id.tv_poster_share_change_image, "field 'mChangeImage'", TextView.class);
    changeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mCharacters = Utils.findRequiredViewAsType(source, R.id.tv_poster_content_characters, "field 'mCharacters'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_poster_title, "field 'mTitle'", TextView.class);
    // The title edit field gets a click listener as well as a field, so taps on it also go to
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.et_poster_title_edit, "field 'mEditTitle' and method 'onViewClicked'");
    target.mEditTitle = Utils.castView(view, R.id.et_poster_title_edit, "field 'mEditTitle'", MakaEditText.class);
    editTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mDes = Utils.findRequiredViewAsType(source, R.id.tv_poster_share_des, "field 'mDes'", TextView.class);
    target.mEditContentLayout = Utils.findRequiredViewAsType(source, R.id.rl_poster_share_edit_content_layout, "field 'mEditContentLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.et_poster_content_edit, "field 'mEditContent' and method 'onViewClicked'");
    target.mEditContent = Utils.castView(view, R.id.et_poster_content_edit, "field 'mEditContent'", EditText.class);
    editContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.ll_poster_share_layout, "field 'mShareLayout'", LinearLayout.class);
    // From here on the clickable rows have no field in the activity; the local reference to each
    // is the only way to reach it again in unbind.
    view = Utils.findRequiredView(source, R.id.fl_poster_share_finish, "method 'onViewClicked'");
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_save_image, "method 'onViewClicked'");
    saveImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_friend_circle, "method 'onViewClicked'");
    shareFriendCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_wechat, "method 'onViewClicked'");
    shareWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_qq_zone, "method 'onViewClicked'");
    shareQqZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_poster_share, "method 'onViewClicked'");
    posterShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_maka_friend_circle, "method 'onViewClicked'");
    shareMakaFriendCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_maka_we_chat, "method 'onViewClicked'");
    shareMakaWeChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_maka_qq_zone, "method 'onViewClicked'");
    shareMakaQqZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_maka_qq, "method 'onViewClicked'");
    shareMakaQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_qq, "method 'onViewClicked'");
    shareQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_weibo, "method 'onViewClicked'");
    shareWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_other, "method 'onViewClicked'");
    shareOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_maka_weibo, "method 'onViewClicked'");
    shareMakaWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The copy-link and QR-code rows are bound exactly like the share rows, so adding another row
    // means one more private field here, a lookup and listener block, and a matching pair of lines
    // in unbind.
    view = Utils.findRequiredView(source, R.id.ll_maka_copy_link, "method 'onViewClicked'");
    copyLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_maka_qr_code, "method 'onViewClicked'");
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Undoes the constructor: it clears the target's fields first, then detaches and forgets each
   * stored click view, and finally drops the target.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields stops them holding views after the binding is released; code
    // that reads these fields after unbind sees null.
    target.mSave = null;
    target.mImageView = null;
    target.mChangeImage = null;
    target.mCharacters = null;
    target.mTitle = null;
    target.mEditTitle = null;
    target.mDes = null;
    target.mEditContentLayout = null;
    target.mEditContent = null;
    target.mShareLayout = null;

    // Removing each listener breaks the link from the view back to the activity through the
    // anonymous listener, which holds target.
    saveView.setOnClickListener(null);
    saveView = null;
    changeImageView.setOnClickListener(null);
    changeImageView = null;
    editTitleView.setOnClickListener(null);
    editTitleView = null;
    editContentView.setOnClickListener(null);
    editContentView = null;
    finishView.setOnClickListener(null);
    finishView = null;
    saveImageView.setOnClickListener(null);
    saveImageView = null;
    shareFriendCircleView.setOnClickListener(null);
    shareFriendCircleView = null;
    shareWechatView.setOnClickListener(null);
    shareWechatView = null;
    shareQqZoneView.setOnClickListener(null);
    shareQqZoneView = null;
    posterShareView.setOnClickListener(null);
    posterShareView = null;
    shareMakaFriendCircleView.setOnClickListener(null);
    shareMakaFriendCircleView = null;
    shareMakaWeChatView.setOnClickListener(null);
    shareMakaWeChatView = null;
    shareMakaQqZoneView.setOnClickListener(null);
    shareMakaQqZoneView = null;
    shareMakaQqView.setOnClickListener(null);
    shareMakaQqView = null;
    shareQqView.setOnClickListener(null);
    shareQqView = null;
    shareWeiboView.setOnClickListener(null);
    shareWeiboView = null;
    shareOtherView.setOnClickListener(null);
    shareOtherView = null;
    shareMakaWeiboView.setOnClickListener(null);
    shareMakaWeiboView = null;
    copyLinkView.setOnClickListener(null);
    copyLinkView = null;
    qrCodeView.setOnClickListener(null);
    qrCodeView = null;

    // Clearing target last marks the binding as spent, so the check above rejects any further
    // call.
    this.target = null;
  }
}
