/*
 * Edits picture elements through a bottom bar of link, opacity and crop buttons with an opacity
 * slider. When resetState is set, enter and setEditing launch the photo picker; otherwise they
 * slide in the bar after loading the selected element's opacity. Picker results (1001 for a new
 * picture, 1003 for a reset) resolve to a remote path and open ImageEditorActivity. That editor
 * returns 1002 for an add or 1004 for a crop, and remote images are downloaded first. An add
 * result builds a new pic element, and a crop result rewrites the selected element's size,
 * placement and crop data. opacityState mirrors the slider, ignoreEvents stops slider writes
 * during a reset, and downloadTask holds the one pending download.
 */
package com.garlanex.app.postereditor.editor.imageconfig;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.drawable.BarProgressDrawable;
import com.garlanex.app.common.platform.images.UserImageManager;
import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.ElementFactory;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.editor.EditorPanel;
import com.garlanex.app.postereditor.editor.PosterEditor;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.resource.PosterResources;
import com.garlanex.app.postereditor.resource.callback.LoadCallback;
import com.garlanex.app.postereditor.ui.activity.ImageEditorActivity;
import com.garlanex.app.postereditor.ui.activity.PhotoSelectActivity;
import com.garlanex.app.util.system.ViewInjector;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.postereditor.utils.CommonUtil;

import java.io.File;
import java.util.Locale;

public class ImageConfigPanel implements EditorPanel {
    /**
     * Slider-side copy of the selected element's opacity, refreshed by loadOpacityState and
     * recomputed on every progress change; it defaults to 1, fully opaque.
     */
    private static class OpacityState {
        String picId;
        float opacity = 1F;
    }

    private OpacityState opacityState;

    /**
     * Fields with ViewId are filled from the root view by ViewInjector.inject in the constructor,
     * so they cannot be used before it runs.
     */
    @ViewInjector.ViewId(id = R.id.image_config_link)
    private View linkButton;
    @ViewInjector.ViewId(id = R.id.image_config_opacity)
    private View opacityButton;
    @ViewInjector.ViewId(id = R.id.image_config_crop)
    private View cropButton;
    @ViewInjector.ViewId(id = R.id.image_config_opacity_layout)
    private View opacityLayout;
    @ViewInjector.ViewId(id = R.id.image_config_opacity_layout_indicator)
    private View opacityIndicator;
    @ViewInjector.ViewId(id = R.id.image_opacity_text)
    private TextView opacityText;
    @ViewInjector.ViewId(id = R.id.image_opacity_seekbar)
    private SeekBar opacitySeekBar;
    @ViewInjector.ViewId(id = R.id.image_config_layout_main)
    private View layoutMain;

    /**
     * May be absent from the layout; the constructor and showLinkEdit check it for null.
     */
    @ViewInjector.ViewId(id = R.id.image_config_link_edit)
    private View linkEditLayout;
    @ViewInjector.ViewId(id = R.id.btn_ok)
    private View okButton;

    private PosterEditor editor;
    private AsyncTask downloadTask;
    /**
     * Copied from resetState by enter and setEditing. While it is true, slider moves still update
     * opacityState and the label but are not written to the element.
     */
    private boolean ignoreEvents;
    private Activity activity;

    /**
     * Crop opens the cropper without changing button states. Link and opacity act as exclusive
     * toggles: every button is cleared and both sub-panels hide, then the clicked one flips. A
     * second tap on a selected button therefore just closes its panel.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cropButton) {
                openCropper();
            } else {
                // The old state is read before the buttons are cleared, because clearing would
                // overwrite it.
                boolean selected = v.isSelected();
                linkButton.setSelected(false);
                opacityButton.setSelected(false);
                cropButton.setSelected(false);

                hideOpacityPanel();
                hideLinkEdit();

                // toggle the clicked button's select state
                v.setSelected(!selected);
                if (opacityButton == v) { // tapped on opacity button
                    if (v.isSelected()) showOpacityPanel();
                } else if (linkButton == v) {
                    if (v.isSelected()) showLinkEdit();
                }
            }
        }
    };

    /**
     * opens the image editor to adjust the crop of the selected picture
     */
    private void openCropper() {
        Element selectedElement = editor.getSelectedElement();
        // With no selection, legacy mode fails loudly; otherwise the tap is ignored.
        if (selectedElement == null) {
            if(PosterConfig.legacyMode){
                throw new NullPointerException("no selected element");
            }
            return;
        }
        String picid = selectedElement.getAccessor().getString("picid");

        // The element's picid is expanded to a full URL. The cropper starts from the element's
        // existing crop rectangle, or an initial one, and returns under 1004.
        String url = PosterResources.toFullUrl(picid);
        RectF cropRect = ElementUtils.getOrInitCropRect(editor.getSelectedElement());
        if (!TextUtils.isEmpty(url)) {
            openImage(Uri.parse(url), picid, cropRect, 1004);
        } else {
            ToastUtil.makeToast("图片地址错误");
        }
    }

    /**
     * The slider measures transparency, so the mapping is inverted and truncated. With a max of
     * 100, opacity 0.755 gives (int) 24.5 = 24, and toOpacityValue(24) gives 0.76.
     */
    private int toProgress(float opacity) {
        return (int) (opacitySeekBar.getMax() * (1 - opacity));
    }

    private float toOpacityValue(float progress) {
        // progress is a float, so this division keeps fractions.
        return 1F - (progress / opacitySeekBar.getMax());
    }

    public ImageConfigPanel(View root, PosterEditor editor) {
        this.editor = editor;
        this.opacityState = new OpacityState();
        ViewInjector.inject(this, root);
        // Starts hidden; enter or setEditing slides it in.
        layoutMain.setVisibility(View.INVISIBLE);
        opacityLayout.setVisibility(View.INVISIBLE);
        if (linkEditLayout != null) {
            linkEditLayout.setVisibility(View.INVISIBLE);
        }

        linkButton.setOnClickListener(clickListener);
        opacityButton.setOnClickListener(clickListener);
        cropButton.setOnClickListener(clickListener);

        // OK hands closing back to the host rather than calling exit here.
        okButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageConfigPanel.this.editor.getView().dismissEditPanel();
            }
        });
        final BarProgressDrawable background = new BarProgressDrawable(root.getContext());
        background.setProgressColor(0xFF18CCC0);
        background.setBackgroundColor(0xFFDADADA);
        final int progressHeight = CommonUtil.dpToPx(2);
        background.setProgressHeight(progressHeight);
        background.setBackgroundHeight(progressHeight);
        opacitySeekBar.setProgressDrawable(background);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic setProgress calls too, so opacityState always follows the
                // slider. Only user moves outside a reset write through, and onStopTrackingTouch
                // writes the final value once more.
                updateOpacityLabel();
                opacityState.opacity = toOpacityValue((progress));
                if (ignoreEvents) return;
                if (fromUser) {
                    ImageConfigPanel.this.editor.setAttribute("opacity", opacityState.opacity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (ignoreEvents) return;
                ImageConfigPanel.this.editor.setAttribute("opacity", opacityState.opacity);
            }
        });
    }

    private void showLinkEdit() {
        if (linkEditLayout == null)return;
        // Starts one measured height below its resting place, then slides up over 300 ms.
        linkEditLayout.setTranslationY(linkEditLayout.getMeasuredHeight());
        linkEditLayout.setVisibility(View.VISIBLE);
        linkEditLayout.animate().setDuration(300).translationY(0).start();
    }

    private void showOpacityPanel() {
        opacityLayout.setTranslationY(opacityLayout.getMeasuredHeight());
        // Centres the indicator under the opacity button using integer halves. For example, a
        // button at left 200 with width 80 and an indicator 20 wide gives 200 + 40 - 10 = 230.
        opacityIndicator.setTranslationX(opacityButton.getMeasuredWidth() / 2 + opacityButton.getLeft() - opacityIndicator.getMeasuredWidth() / 2);
        updateOpacityLabel();
        opacityLayout.setVisibility(View.VISIBLE);
        opacityLayout.animate().translationY(0).setDuration(300).start();
    }

    private void updateOpacityLabel() {
        // Keeps the label centred over the thumb. With progress 50 of 100, width 300 and padding
        // 10 on each side, the usable width is 280, the thumb sits 140 past left plus 10, and half
        // the text width is subtracted. The label shows the raw progress value with a percent
        // sign.
        float progressFraction = ((float) opacitySeekBar.getProgress()) / opacitySeekBar.getMax();
        int availW = opacitySeekBar.getMeasuredWidth() - opacitySeekBar.getPaddingLeft() - opacitySeekBar.getPaddingRight();
        int textX = opacitySeekBar.getLeft() + opacitySeekBar.getPaddingLeft();
        opacityText.setTranslationX(progressFraction * availW + textX - opacityText.getMeasuredWidth() / 2);
        opacityText.setText(String.format(Locale.ENGLISH, "%d%%", opacitySeekBar.getProgress()));
    }

    @Override
    public void attach(Activity host) {
        this.activity = host;
    }

    @Override
    public void release() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        activity = null;
    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public boolean enter(boolean resetState) {
        // With resetState, a new picture is being chosen: the picker opens under 1001 and false
        // keeps the panel hidden. Otherwise the bar slides in and the host reserves bottom padding
        // equal to the bar's current laid-out height.
        this.ignoreEvents = resetState;
        loadOpacityState();
        boolean showPanel = true;
        if (resetState) {
            startPhotoPicker(1001);
            showPanel = false;
        } else {
            showMainLayout();
            editor.getView().setBottomPadding(getHeight());
        }
        return showPanel;
    }

    private void showMainLayout() {
        // Cancels a running exit animation first; a cancelled ViewPropertyAnimator does not run
        // its end action, so the bar is not set GONE right after being shown.
        layoutMain.animate().cancel();
        layoutMain.setTranslationY(layoutMain.getMeasuredHeight());
        layoutMain.animate().translationY(0)
                .setDuration(300)
                .start();
        layoutMain.setVisibility(View.VISIBLE);
    }

    private void loadOpacityState() {
        Element element = editor.getSelectedElement();
        if (element != null) {
            // With no selection, opacity falls back to 1 and picId keeps its previous value.
            opacityState.opacity = element.getAccessor().getFloat("opacity", 1f);
            opacityState.picId = element.getAccessor().getString("picid");
        } else {
            opacityState.opacity = 1;
        }
        // When the progress actually changes, onProgressChanged recomputes opacityState from the
        // truncated progress, so the stored value can shift slightly, as in the 0.755 example.
        opacitySeekBar.setProgress(toProgress(opacityState.opacity));
        updateOpacityLabel();
    }

    @Override
    public void exit() {
        // Closes both sub-panels, stops any slide-in, then slides the bar down and sets it GONE
        // once the animation finishes.
        hideOpacityPanel();
        hideLinkEdit();
        layoutMain.animate().cancel();

        layoutMain
                .animate()
                .translationY(layoutMain.getMeasuredHeight())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        layoutMain.setVisibility(View.GONE);
                    }
                })
                .setDuration(300)
                .start();
    }

    private void hideLinkEdit() {
        // Besides sliding the link editor down over 200 ms, this clears the link button so the
        // toggle state matches.
        linkButton.setSelected(false);
        linkEditLayout
                .animate()
                .translationY(linkEditLayout.getMeasuredHeight())
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        linkEditLayout.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    private void hideOpacityPanel() {
        // Clears the opacity button so the next tap on it reopens the panel.
        opacityButton.setSelected(false);
        opacityLayout.animate()
                .translationY(opacityLayout.getMeasuredHeight())
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        opacityLayout.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    @Override
    public void setEditing(boolean resetState) {
        // Same branching as enter, but it neither touches bottom padding nor reports whether to
        // show the panel.
        this.ignoreEvents = resetState;
        loadOpacityState();
        if (resetState) {
            startPhotoPicker(1001);
        } else {
            showMainLayout();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public View getLayoutMain() {
        return layoutMain;
    }

    @Override
    public int getHeight() {
        // Reads the laid-out height, which stays zero until layoutMain has been through layout.
        return getLayoutMain().getHeight();
    }

    @Override
    public void reset() {
        // Reset picks a replacement picture under 1003, which later reuses the selected element's
        // crop rectangle.
        startPhotoPicker(1003);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are left unhandled.
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        switch (requestCode) {
            case 1001: // pick a new picture
            case 1003: { // reset
                // Remote URIs are used as the stored path; local file URIs go through
                // UserImageManager and use its returned url. Other schemes do nothing but still
                // return true.
                Uri uri = data.getParcelableExtra("sourceUri");
                if (isRemoteUri(uri)) {
                    handlePickResult(requestCode, uri, uri.toString());
                } else if ("file".equals(uri.getScheme())) {
                    UserImageManager.getInstance().addImageAsync(uri.getPath(), 0, new UserImageManager.ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            applyImage(((UserImageManager.UserImage) result));
                        }

                        public void applyImage(UserImageManager.UserImage image) {
                            if (image != null) {
                                // requestCode is captured here, so the 1001 and 1003 paths stay
                                // distinct after the asynchronous callback.
                                handlePickResult(requestCode, uri, image.url);
                            }
                        }
                    });
                }
                return true;
            }
            case 1002://add
            case 1004: { // crop
                RectF imageRect = data.getParcelableExtra("imageRect");
                RectF cropRect = data.getParcelableExtra("cropRect");
                // The editor's remote_path is converted to the URL path form before it is stored
                // in picid.
                String remotePath = PosterResources.toUrlPath(data.getStringExtra("remote_path"));
                int imageWidth = data.getIntExtra("imageWidth", 0);
                int imageHeight = data.getIntExtra("imageHeight", 0);


                if (requestCode == 1002) { // add
                    // A new element takes its size from the crop frame. imageRect, the image's
                    // placement inside that frame, becomes inleft, intop, inw and inh.
                    float elementWidth = cropRect.width();
                    float elementHeight = cropRect.height();
                    RectF cropData2 = ElementUtils.computeCropRect(imageWidth, imageHeight, cropRect.width(), cropRect.height(), imageRect.left, imageRect.top, imageRect.width(), imageRect.height());

                    Element element = ElementFactory.createElementOfType("pic");
                    element.setAttribute("picid", remotePath );
                    element.setAttribute("inleft", imageRect.left );
                    element.setAttribute("intop", imageRect.top );
                    element.setAttribute("inw", imageRect.width() );
                    element.setAttribute("inh", imageRect.height() );

                    element.setAttribute("orgWidth", imageWidth );
                    element.setAttribute("orgHeight", imageHeight );

                    element.setAttribute("w", elementWidth );
                    element.setAttribute("h", elementHeight);

                    element.setAttribute("cropData.left", cropData2.left);
                    element.setAttribute("cropData.top", cropData2.top);
                    element.setAttribute("cropData.width", cropData2.width());
                    element.setAttribute("cropData.height", cropData2.height());

                    editor.addElement(element);
                } else {  // crop
                    PropertyMap properties = this.editor.getSelectedElement().getAccessor();

                    // keep the element's width; when the aspect ratio changed, derive the height from the crop rect
                    float nw = properties.getFloat("w", cropRect.width());
                    float nh = properties.getFloat("h", cropRect.height());
                    // The width is kept. If the aspect ratio changed, the height follows the crop
                    // frame: a 200 by 100 element cropped to 300 by 300 becomes 200 by 300 * 200 /
                    // 300 = 200. Ratios within 1e-5 keep the old height.
                    float ratio = nw / nh;
                    float ratio1 = cropRect.width() / cropRect.height();
                    if(Math.abs(ratio - ratio1) > 1.0E-5){
                        nh = (cropRect.height() * nw) / cropRect.width();
                    }
                    RectF cropData2 = ElementUtils.computeCropRect(imageWidth, imageHeight, cropRect.width(), cropRect.height(), imageRect.left, imageRect.top, imageRect.width(), imageRect.height());

                    // Index-matched with values and applied in a single setAttributes call.
                    String keys[] = {"w", "h", "inleft", "intop", "inw", "inh","orgWidth","orgHeight","cropData.left", "cropData.top", "cropData.width", "cropData.height","picid"};
                    Object values[] = {nw, nh, imageRect.left, imageRect.top, imageRect.width(), imageRect.height(), imageWidth, imageHeight, cropData2.left, cropData2.top, cropData2.width(), cropData2.height(),remotePath};
                    this.editor.setAttributes(keys, values);
                }
                return true;
            }
        }
        // Request codes this panel did not start are left unhandled.
        return false;
    }

    /**
     * A reset reuses the selected element's crop rectangle and comes back as a crop (1004). A new
     * picture starts with no crop rectangle and comes back as an add (1002).
     */
    private void handlePickResult(int requestCode, Uri uri, String remotePath) {
        if (requestCode == 1003) {
            RectF cropRect = ElementUtils.getOrInitCropRect(editor.getSelectedElement());
            openImage(uri, remotePath, cropRect, 1004);
        } else {
            openImage(uri, remotePath, null, 1002);
        }
    }

    /**
     * Only http and https count as remote. BgConfigPanel uses this too, and a null URI would fail
     * on getScheme.
     */
    public static boolean isRemoteUri(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }


    public void startPhotoPicker(int requestCode) {
        // Needs attach to have run, since it starts the picker from the stored activity.
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    public void openImage(Uri uri, String remotePath, RectF cropRect, int requestCode) {
        // Remote images are downloaded first, cancelling any earlier download, and the local copy
        // opens with the original remotePath. Unlike the background panel, an error here also
        // shows its message as a toast.
        if (isRemoteUri(uri)) {
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
            this.downloadTask = editor.getResource().downloadFile(uri.toString(), new LoadCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    downloadTask = null;
                    editor.getView().hideLoadingDialog();
                    if (result == null) {
                        ToastUtil.showToast(R.string.text_image_donwload_failed);
                    } else {
                        ImageEditorActivity.startWithCropRect(activity, Uri.fromFile(result), remotePath, cropRect, requestCode);
                    }
                }

                @Override
                public void onError(String message, int statusCode) {
                    downloadTask = null;
                    editor.getView().hideLoadingDialog();
                    ToastUtil.showToast(message);
                }
            });
            this.editor.getView().showLoadingDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                    }
                }
            });
        } else {
            ImageEditorActivity.startWithCropRect(activity, uri,remotePath, cropRect,requestCode);
        }
    }
}
