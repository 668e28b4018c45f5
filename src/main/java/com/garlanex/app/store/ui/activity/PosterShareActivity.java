/*
 * Shows a project's save-and-share page, filled from the launch extras: the project, an origin
 * flag, a list position and an optional image URI. A PosterSharePresenter picks one of four
 * layouts: editable title and description, or title only, each with or without share buttons. A
 * SharePresenter sends content out, and both presenters report back through the PosterShareView
 * methods here to restyle views, load the cover, show a loading dialog and report results. Title
 * edits and image changes set contentModified, and when it is set, leaving the page posts a
 * ProjectEntry with the project and its position on the EventBus. onProjectSaved,
 * returnHomeAfterSave and onShareSuccess also open HomeActivity.
 */
package com.garlanex.app.store.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.anthonycr.grant.PermissionsManager;
import com.garlanex.app.R;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.presenter.createproject.ProjectEditPresenter;
import com.garlanex.app.store.holder.ProjectEntry;
import com.garlanex.app.store.presenter.PosterSharePresenter;
import com.garlanex.app.store.presenter.SharePresenter;
import com.garlanex.app.store.view.PosterShareView;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.AnalyticsUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.color.ColorUtils;
import com.garlanex.app.util.imagecache.ImageLoadCallbacks;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.view.MakaEditText;
import com.garlanex.app.view.createproject.view.MakaBgImage;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

public class PosterShareActivity extends MakaCommonActivity implements View.OnTouchListener,PosterShareView {
    private static final String TAG = "PosterShareActivity";
    /**
     * Extra keys written by the two start methods and read back in onCreate.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_FROM_SETTING = "fromSetting";
    public static final String KEY_POSITION = "position";
    public static final String KEY_IMAGE = "image";
    /**
     * Static, so it is shared by every instance; onNewIntent shows it as the cover when it is
     * non-null.
     */
    public static ToCutModel pendingCutModel;
    private PosterSharePresenter posterPresenter;
    private SharePresenter sharePresenter;

    private MyProjectModel project;
    private String projectType;
    private boolean fromSetting;
    private int position;
    /**
     * Set by any title change or by tapping change-image; only when it is true does onBackPressed
     * post the project to the EventBus.
     */
    private boolean contentModified;
    /**
     * Assigned only in showCutModel's load callback, so it stays null until a cut image has
     * loaded. It is passed as-is to the save and save-image presenter calls.
     */
    private Bitmap shareBitmap;
    /**
     * Null when the page was opened through startWithPosition, which puts no image extra.
     */
    private Uri imageUri;

    @BindView(R.id.tv_poster_save)
    TextView mSave;
    @BindView(R.id.tv_poster_title)
    TextView mTitle;
    @BindView(R.id.et_poster_title_edit)
    MakaEditText mEditTitle;
    @BindView(R.id.iv_poster_share_image)
    MakaBgImage mImageView;
    @BindView(R.id.tv_poster_share_des)
    TextView mDes;
    @BindView(R.id.et_poster_content_edit)
    EditText mEditContent;
    @BindView(R.id.tv_poster_content_characters)
    TextView mCharacters;
    @BindView(R.id.tv_poster_share_change_image)
    TextView mChangeImage;
    @BindView(R.id.rl_poster_share_edit_content_layout)
    RelativeLayout mEditContentLayout;
    @BindView(R.id.ll_poster_share_layout)
    LinearLayout mShareLayout;
    private LoadingDialog loadingDialog;
    /**
     * Built with the constructing thread's looper, which for an activity is the main thread, so
     * runnables posted here can touch views.
     */
    private Handler handler = new Handler();

    /**
     * Puts no image extra, so imageUri reads back as null.
     */
    public static void startWithPosition(Activity activity, MyProjectModel project,
                                         boolean fromSetting, int position) {
        Intent intent = new Intent(activity, PosterShareActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_DATA, project);
        extras.putBoolean(KEY_FROM_SETTING, fromSetting);
        extras.putInt(KEY_POSITION, position);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Puts no position extra, so position reads back as 0 from getInt.
     */
    public static void startWithImage(Activity activity, MyProjectModel project,
                                      boolean fromSetting, Uri imageUri) {
        Intent intent = new Intent(activity, PosterShareActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_DATA, project);
        extras.putBoolean(KEY_FROM_SETTING, fromSetting);
        extras.putParcelable(KEY_IMAGE, imageUri);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras every field keeps its default: project and projectType null, fromSetting
        // false, position 0.
        if (extras != null) {
            project = extras.getParcelable(KEY_DATA);
            // With no parcelled project the type falls back to "maka", which the analytics code
            // treats as non-poster.
            projectType = project == null ? "maka" : project.getType();
            fromSetting = extras.getBoolean(KEY_FROM_SETTING);
            position = extras.getInt(KEY_POSITION);
            imageUri = extras.getParcelable(KEY_IMAGE);
        }
        // The extras are read before the base class's layout-taking onCreate is entered, so the
        // fields already hold their values. SuppressLint silences the lint check that expects
        // super.onCreate(Bundle).
        super.onCreate(savedInstanceState, R.layout.activity_poster_share);
    }

    @Override
    protected void initView() {
        // Fires on any title change, including the setText calls in the show methods, so
        // contentModified is true once one of them has run.
        mEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contentModified = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The filter caps input at 140 characters, so the length check in the watcher below always
        // passes. Typing 37 characters, for example, shows "37/140".
        mEditContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140)});
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length <= 140) {
                    mCharacters.setText(length + "/" + 140);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // onTouch lets this box scroll its own text inside a scrolling parent.
        mEditContent.setOnTouchListener(this);
    }

    @Override
    protected void initData() {
        // Both presenters are created here and are used later by onStop, onDestroy and the click
        // handler.
        posterPresenter = new PosterSharePresenter(this, this);
        sharePresenter = new SharePresenter(this, this);
        posterPresenter.showEditButton(project);
        posterPresenter.showProjectInfo(project, fromSetting);
        posterPresenter.loadCoverImage(project);
        sharePresenter.initShare();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Posting defers showCutModel until the current main-thread message has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingCutModel != null) {
                    ToCutModel cutModel = pendingCutModel;
                    showCutModel(cutModel);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only when the page is finishing.
        sharePresenter.release();
    }

    /**
     * A placeholder drawable is shown first, then MakaBgImage loads the cut model. The loaded
     * bitmap becomes shareBitmap for saving.
     */
    private void showCutModel(ToCutModel cutModel) {
        if (mImageView != null) {
            mImageView.setImageResource(R.drawable.maka_image_color_rect);
        }
        mImageView.setImageView(cutModel, new ImageLoadCallbacks.ImageLoadListener() {
            @Override
            public void onLoadImageOver(Bitmap bitmap) {
                shareBitmap = bitmap;
            }
        });
    }

    /**
     * Teal save text that is clickable, with black, enabled title and description fields.
     * showReadOnlyState below undoes each of these settings.
     */
    @Override
    public void showEditableState() {
        int black = getResources().getColor(R.color.black);
        mSave.setTextColor(0xFF18CCC0);
        mSave.setClickable(true);
        mTitle.setTextColor(black);
        mEditTitle.setTextColor(black);
        mEditTitle.setEnabled(true);
        mDes.setTextColor(black);
        mEditContent.setTextColor(black);
        mEditContent.setEnabled(true);
    }

    @Override
    public void showReadOnlyState() {
        int gray = getResources().getColor(R.color.gray);
        mSave.setTextColor(gray);
        mSave.setClickable(false);
        mTitle.setTextColor(gray);
        mEditTitle.setTextColor(gray);
        mEditTitle.setEnabled(false);
        mDes.setTextColor(gray);
        mEditContent.setTextColor(gray);
        mEditContent.setEnabled(false);
    }

    /**
     * Edit-only layout: square 130dp cover, change-image and description rows shown, share buttons
     * hidden. Each field's cursor is placed at the end of its text.
     */
    @Override
    public void showEditFields(String oldTitle, String oldDescription) {
        mSave.setText(getResources().getString(R.string.text_edit_done));
        mImageView.getLayoutParams().height = ScreenUtils.dpToPx(130.0F);
        mImageView.getLayoutParams().width = ScreenUtils.dpToPx(130.0F);
        mChangeImage.setVisibility(View.VISIBLE);
        mEditContentLayout.setVisibility(View.VISIBLE);
        mShareLayout.setVisibility(View.GONE);
        mEditTitle.setText(oldTitle);
        mEditTitle.setSelection(mEditTitle.length());
        mEditContent.setText(oldDescription);
        mEditContent.setSelection(mEditContent.length());
    }

    /**
     * Same as showEditFields, but the share block stays visible with its link-sharing button
     * groups.
     */
    @Override
    public void showShareFields(String oldTitle, String oldDescription) {
        mSave.setText(getResources().getString(R.string.text_only_save));
        mImageView.getLayoutParams().height = ScreenUtils.dpToPx(130.0F);
        mImageView.getLayoutParams().width = ScreenUtils.dpToPx(130.0F);
        mChangeImage.setVisibility(View.VISIBLE);
        mEditContentLayout.setVisibility(View.VISIBLE);
        mShareLayout.setVisibility(View.VISIBLE);
        mEditTitle.setText(oldTitle);
        mEditTitle.setSelection(mEditTitle.length());
        mEditContent.setText(oldDescription);
        mEditContent.setSelection(mEditContent.length());
        // Swaps two pairs of share groups: the link-share pair is shown and the image-share pair
        // hidden. showTitleOnlyShare flips the same four views the other way.
        findViewById(R.id.ll_poster_share).setVisibility(View.GONE);
        findViewById(R.id.ll_view_poster_share_maka).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_view_poster_share_second).setVisibility(View.GONE);
        findViewById(R.id.ll_view_poster_share_maka_second).setVisibility(View.VISIBLE);
        adjustShareLayout();
    }

    /**
     * Title-only layout: an 80x135dp cover with no description or change-image row. title must be
     * non-null because its length is read directly.
     */
    @Override
    public void showTitleOnlyEdit(String title) {
        mSave.setText(getResources().getString(R.string.text_edit_done));
        mImageView.getLayoutParams().width = ScreenUtils.dpToPx(80.0F);
        mImageView.getLayoutParams().height = ScreenUtils.dpToPx(135.0F);
        mChangeImage.setVisibility(View.GONE);
        mEditContentLayout.setVisibility(View.GONE);
        mShareLayout.setVisibility(View.GONE);
        mEditTitle.setText(title);
        mEditTitle.setSelection(title.length());
    }

    @Override
    public void showTitleOnlyShare(String title) {
        mSave.setText(getResources().getString(R.string.text_only_save));
        mImageView.getLayoutParams().width = ScreenUtils.dpToPx(80.0F);
        mImageView.getLayoutParams().height = ScreenUtils.dpToPx(135.0F);
        mChangeImage.setVisibility(View.GONE);
        mEditContentLayout.setVisibility(View.GONE);
        mShareLayout.setVisibility(View.VISIBLE);
        mEditTitle.setText(title);
        mEditTitle.setSelection(title.length());
        // Shows the image-share groups, whose click cases share project.getFirstImage(), and hides
        // the link-share groups.
        findViewById(R.id.ll_poster_share).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_view_poster_share_maka).setVisibility(View.GONE);
        findViewById(R.id.ll_view_poster_share_second).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_view_poster_share_maka_second).setVisibility(View.GONE);
        adjustShareLayout();
    }

    /**
     * Pushes the share block to the bottom edge when it ends above it. Posting waits for layout,
     * so the position and height are measured values. For example, top 1200px, height 300px and
     * screen 1920px give y 1500 and a top margin of 420. A block already reaching the bottom is
     * left unchanged.
     */
    private void adjustShareLayout() {
        mShareLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mShareLayout.getLocationOnScreen(location);
                int height = mShareLayout.getHeight();
                int screenHeight = ScreenUtils.getScreenHeight();
                int y = location[1] + height;
                if (y < screenHeight) {
                    // There is space left below: move the layout down to the bottom of the screen.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These fresh params replace the old ones, so any other margins or weight
                    // previously set on the share block are dropped.
                    layoutParams.topMargin = screenHeight - y;
                    mShareLayout.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    public void loadPosterImage(String imageUrl) {
        // A random background colour fills the view until the resized image arrives.
        mImageView.setBackgroundColor(ColorUtils.randomColor());
        ImageLoaders.getActivityLoader(this).load(
                ImageUrls.resizeImageUrl(imageUrl,
                        -1), mImageView);
    }

    @Override
    public void onProjectSaved(MyProjectModel project) {
        // The presenter may report a null project; in that case the current one is kept.
        if (project != null) {
            this.project = project;
        }
        // This class's onBackPressed runs first, posting the project if it was modified, before
        // the home page is opened.
        onBackPressed();
        HomeActivity.open(this, 2);
    }

    @Override
    public void returnHomeAfterSave() {
        onBackPressed();
        HomeActivity.open(this, 2);
    }

    @Override
    public void showDialog(DialogInterface.OnCancelListener listener) {
        // One dialog is reused across calls. It can be cancelled only when a cancel listener is
        // given, and that listener is then attached.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCancelable(listener != null);
        loadingDialog.setOnCancelListener(listener);
        loadingDialog.show();
    }

    @Override
    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @OnClick({2131689821, 2131689824, 2131689813, 2131689814, 2131689817, 2131690576, 2131690565, 2131690566,
            2131690567, 2131690564, 2131690570, 2131690571, 2131690572, 2131690573, 2131690568, 2131690575, 2131690577,
            2131690579, 2131690580, 2131690581})
    public void onViewClicked(View view) {
        // The trimmed title is stored into project before the switch, so every click, including
        // the close button, renames it. A null project fails here.
        String title = mEditTitle.getText().toString().trim();
        String description = mEditContent.getText().toString().trim();
        project.setName(title);
        switch (view.getId()) {
            case R.id.fl_poster_share_finish:
                onBackPressed();
                break;
            case R.id.tv_poster_save:
                // Poster-type projects are saved as templates. Other types are saved with
                // shareBitmap and the trimmed title and description, plus the handler for posting
                // back to the main thread.
                if ("poster"
                        .equals(project.getType())) {
                    posterPresenter.saveAsTemplate(project);
                } else {
                    posterPresenter.saveProjectWithImage(shareBitmap,
                            project, mEditTitle.getText().toString().trim(),
                            mEditContent.getText().toString().trim(), handler);
                }
                Map<String, String> params = new HashMap<>();
                // The source label comes from projectType, captured at launch, while the branch
                // above tests the current project.getType().
                params.put("来源", "poster".equals(projectType) ? "海报" : "H5");
                AnalyticsUtil.recordClickWithParams("NEW_EDITOR_PREVIEW_SHARE_PAGE_SAVE_CLICK", params);
                break;
            case R.id.tv_poster_share_change_image:
                // Set before the picker opens, so going back posts the project even if no picture
                // is chosen.
                contentModified = true;
                SelectPictureActivity.open(this, 0, true, 4,
                        ScreenUtils.dpToPx(75.0F), ScreenUtils.dpToPx(75.0F));
                Map<String, String> params2 = new HashMap<>();
                params2.put("来源", "H5");
                AnalyticsUtil.recordClickWithParams("NEW_EDITOR_PREVIEW_SHARE_PAGE_IMAGE_CLICK", params2);
                break;
            case R.id.et_poster_title_edit:
                Map<String, String> params3 = new HashMap<>();
                params3.put("来源", "poster".equals(projectType) ? "海报" : "H5");
                AnalyticsUtil.recordClickWithParams("NEW_EDITOR_PREVIEW_SHARE_PAGE_TITLE_CLICK", params3);
                break;
            case R.id.et_poster_content_edit:
                Map<String, String> params4 = new HashMap<>();
                params4.put("来源", "H5");
                AnalyticsUtil.recordClickWithParams("NEW_EDITOR_PREVIEW_SHARE_PAGE_DESCRIPTION_CLICK", params4);
                break;
            // Image-share cases send the title and project.getFirstImage(). Each media index from
            // 0 to 4 is always paired with the same category label here and in the link-share
            // cases.
            case R.id.ll_share_friend_circle:
                reportShareCategory("微信朋友圈");
                sharePresenter.shareImageByType(1, title, project.getFirstImage());
                break;
            case R.id.ll_share_wechat:
                reportShareCategory("微信好友");
                sharePresenter.shareImageByType(0, title, project.getFirstImage());
                break;
            case R.id.ll_share_qq_zone:
                reportShareCategory("QQ空间");
                sharePresenter.shareImageByType(3, title, project.getFirstImage());
                break;
            case R.id.ll_share_qq:
                reportShareCategory("QQ好友");
                sharePresenter.shareImageByType(2, title, project.getFirstImage());
                break;
            // Link-share cases send the viewer URL, title, description and thumbnail instead of an
            // image.
            case R.id.ll_share_maka_friend_circle:
                reportShareCategory("微信朋友圈");
                sharePresenter.shareToMediaIndex(1, project.getViewerUrl(), title, description, project.getThumb());
                break;
            case R.id.ll_share_maka_we_chat:
                reportShareCategory("微信好友");
                sharePresenter.shareToMediaIndex(0, project.getViewerUrl(), title, description, project.getThumb());
                break;
            case R.id.ll_share_maka_qq_zone:
                reportShareCategory("QQ空间");
                sharePresenter.shareToMediaIndex(3, project.getViewerUrl(), title, description, project.getThumb());
                break;
            case R.id.ll_share_maka_qq:
                reportShareCategory("QQ好友");
                sharePresenter.shareToMediaIndex(2, project.getViewerUrl(), title, description, project.getThumb());
                break;
            case R.id.ll_share_weibo:
                reportShareCategory("微博");
                sharePresenter.shareImageByType(4, title, project.getFirstImage());
                break;
            case R.id.ll_save_image:
                reportShareCategory("保存图片");
                // May pass a null bitmap if no cut image has loaded yet.
                posterPresenter.savePosterImage(shareBitmap, project);
                break;
            case R.id.ll_share_other:
                reportShareCategory("其他");
                // The "other" category hands the title and the whole project to shareLink.
                sharePresenter.shareLink(title, project);
                break;
            case R.id.ll_share_maka_weibo:
                reportShareCategory("微博");
                sharePresenter.shareToMediaIndex(4, project.getViewerUrl(), title, description, project.getThumb());
                break;
            case R.id.ll_maka_copy_link:
                posterPresenter.copyShareLink(project);
                break;
            case R.id.ll_maka_qr_code:
                posterPresenter.showQRCode(project);
                break;
            default:
                break;
        }
    }

    /**
     * Every share button logs the same click event; only its category value differs.
     */
    private void reportShareCategory(String category) {
        Map<String, String> params4 = new HashMap<>();
        params4.put("类别", category);
        AnalyticsUtil.recordClickWithParams("NEW_EDITOR_PREVIEW_SHARE_PAGE_SHARE_CLICK", params4);
    }

    /**
     * While the description box can scroll, the parent is asked not to steal the gesture until
     * ACTION_UP. Returning false still lets the EditText handle the event itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.et_poster_content_edit) {
            if (isEditTextScrollable(mEditContent)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    /**
     * Scroll range is the text layout height minus the visible content height. For example, a
     * 500px layout in a 300px box with 10px top and bottom padding gives 220, so scrollY 0 passes
     * because 0 < 219. Text shorter than the box gives a negative range; then only scrollY above 0
     * would return true. A range of exactly 0 returns false.
     */
    private boolean isEditTextScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText
                .getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollRange - 1);
    }

    /**
     * Non-poster projects clear ProjectEditPresenter's exception cache. The home page then opens
     * and the project is posted with its list position so listeners can update that entry.
     */
    @Override
    public void onShareSuccess() {
        Logger.d(TAG, "Poster Share Success");
        if (!"poster".equals(project.getType())) {
            ProjectEditPresenter.clearExceptionCache();
        }
        HomeActivity.open(this, 2);
        EventBus.getInstance().post(new ProjectEntry(project, position, project.getType()));
    }

    @Override
    public void onShareFail() {
        Logger.d(TAG, "Poster Share Fail");
    }

    /**
     * Re-reads the title so the posted project carries the latest edit. Both keyboards are hidden
     * before the base handling runs.
     */
    @Override
    public void onBackPressed() {
        if (contentModified) {
            project.setName(mEditTitle.getText().toString().trim());
            EventBus.getInstance().post(new ProjectEntry(project, position, project.getType()));
        }
        KeyboardUtil.hideKeyboard(mEditTitle);
        KeyboardUtil.hideKeyboard(mEditContent);
        super.onBackPressed();
    }

    /**
     * Relies on initData having created both presenters.
     */
    @Override
    protected void onDestroy() {
        posterPresenter.detachView();
        sharePresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void dispatchException() {

    }

    /**
     * Forwards results to PermissionsManager so permission requests made through that library
     * receive them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Forwards results to UMShareAPI so shares started through it can finish and report back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
