/*
 * Hosts a crop view with a ucrop OverlayView drawn over it as a white, fixed-ratio frame, and a
 * row of aspect-ratio buttons below. The host passes an image and crop rectangle through
 * setCropRectData or setCropAspectRatio once the view exists, and then reads the result through
 * getCroppedBitmap and the rectangle getters. Every ratio change is applied to both the crop view
 * and the overlay so that the drawn frame matches the crop.
 */
package com.garlanex.app.postereditor.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.imagecrop.CropView;
import com.garlanex.app.postereditor.resource.model.CutoutRatioData;
import com.yalantis.ucrop.view.OverlayView;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CutoutImageFragment extends BaseFragment {

    private static final String TAG = "CutoutImageFragment";

    private View rootView;

    private CropView cropView;
    private OverlayView overlayView;
    private View scrollView;
    private List<View> ratioTexts = new ArrayList<>();
    private List<View> ratioFrames = new ArrayList<>();
    private List<CutoutRatioData> ratioData;

    /**
     * Read from the arguments in onCreate.
     */
    private float defaultWidth, defaultHeight;
    /**
     * 裁剪图目标URI
     */
    private Uri destUri;

    public static CutoutImageFragment newInstance(float defaultWidth, float defaultHeight, Uri destUri) {
        CutoutImageFragment fragment = new CutoutImageFragment();
        Bundle args = new Bundle();
        args.putFloat("defWidth", defaultWidth);
        args.putFloat("defHeight", defaultHeight);
        args.putParcelable("destUri", destUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            defaultWidth = args.getFloat("defWidth");
            defaultHeight = args.getFloat("defHeight");
            destUri = args.getParcelable("destUri");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in the fragment; on a later call it is detached from its old
        // parent with removeParent before it is returned again.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.view_edit_image, null);
            initViews();
        } else {
            removeParent(rootView);
        }
        return rootView;
    }

    private void initViews() {
        cropView = (CropView) rootView.findViewById(R.id.crop_view);
        overlayView = (OverlayView) rootView.findViewById(R.id.overlay_view);
        scrollView = rootView.findViewById(R.id.horizontal_scroll_view);

        setupCropView();
        setupRatioList();
    }

    private void setupCropView() {
        // area is not freely resizable
        overlayView.setFreestyleCropEnabled(false);

        // area is out of overlay part color
        overlayView.setDimmedColor(getResources().getColor(R.color.ucrop_color_default_dimmed));

        // rectangle area
        overlayView.setCircleDimmedLayer(false);

        // draw the crop area
        overlayView.setShowCropFrame(true);

        // the crop's color
        overlayView.setCropFrameColor(Color.WHITE);

        // the crop's stroke width
        overlayView.setCropFrameStrokeWidth(ScreenUtils.dpToPx(1));

        // don't draw the grid
        overlayView.setShowCropGrid(false);
    }

    /**
     * Builds the ratio list once. The entries are matched to the children of ll_ratio_text_layout
     * by index, so the i-th child uses ratioData.get(i), and the layout order must follow this
     * list. The first entry holds the default label and -1 as its width.
     */
    private void setupRatioList() {
        if (ratioData == null) {
            ratioData = new ArrayList<>();
            ratioData.add(new CutoutRatioData(getResources().getString(R.string
                    .text_cutout_default), -1, 1, true));
            ratioData.add(new CutoutRatioData(null, 1, 1, false));
            ratioData.add(new CutoutRatioData(null, 2, 3, false));
            ratioData.add(new CutoutRatioData(null, 3, 2, false));
            ratioData.add(new CutoutRatioData(null, 3, 4, false));
            ratioData.add(new CutoutRatioData(null, 4, 3, false));
            ratioData.add(new CutoutRatioData(null, 16, 9, false));
        }

        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_ratio_text_layout);
        // Each child must be a FrameLayout whose first child is the TextView that shows the
        // selected state.
        for (int i = 0; i < ll.getChildCount(); i++) {
            FrameLayout frameLayout = (FrameLayout) ll.getChildAt(i);
            ratioFrames.add(frameLayout);
            TextView frameText = (TextView) frameLayout.getChildAt(0);
            ratioTexts.add(frameText);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text inside the clicked frame is marked selected. Its ratio is set on
                // the crop view, and the overlay then takes the ratio back from the crop view so
                // the two agree.
                for (int i = 0; i < ratioTexts.size(); i++) {
                    ratioTexts.get(i).setSelected(((FrameLayout) v).getChildAt(0) == ratioTexts
                            .get(i));
                    if (ratioTexts.get(i).isSelected()) {
                        CutoutRatioData data = ratioData.get(i);
                        cropView.setCropRatio(data.getWidth() / data.getHeight());
                        overlayView.setTargetAspectRatio(cropView.getCropRatio());
                    }
                }
            }
        };

        for (View frame : ratioFrames) {
            frame.setOnClickListener(onClickListener);
        }
    }

    /**
     * crop with default image crop rectangle and selected specific ratio.
     */
    public void setCropRectData(Uri sourceUri, Bitmap image, RectF cropRect, int rotation, RectF
            defaultCropRect) {
        // When defaultCropRect is given, its width divided by its height sets the ratio, so (0, 0,
        // 300, 200) gives 1.5, and the crop view also keeps that rectangle. Otherwise the ratio
        // comes from cropRect.
        cropView.setImage(image, cropRect, rotation);
        if (defaultCropRect != null) {
            float aspectRatio = (defaultCropRect.right - defaultCropRect.left) / (defaultCropRect
                    .bottom - defaultCropRect.top);
            overlayView.setTargetAspectRatio(aspectRatio);
            cropView.setCropRatio(aspectRatio);
            cropView.setDefaultCropRect(defaultCropRect);
        } else {
            overlayView.setTargetAspectRatio(cropRect.width() / cropRect.height());
            cropView.setCropRatio(cropRect.width() / cropRect.height());
        }
    }

    public void setCropAspectRatio(Uri sourceUri, Bitmap image, RectF cropRect, int rotation, final
    float aspectRatio) {
        // A positive aspectRatio locks the crop to that ratio and hides the ratio picker. Zero or
        // a negative value starts from cropRect's own ratio and shows the picker so the user can
        // choose another.
        cropView.setImage(image, cropRect, rotation);
        if (aspectRatio > 0) {
            scrollView.setVisibility(View.GONE);
            overlayView.setTargetAspectRatio(aspectRatio);
            cropView.setCropRatio(aspectRatio);
        } else {
            overlayView.setTargetAspectRatio(cropRect.width() / cropRect.height());
            cropView.setCropRatio(cropRect.width() / cropRect.height());
            scrollView.setVisibility(View.VISIBLE);
        }
        // The overlay is laid out again 100 ms after the ratio change instead of immediately.
        overlayView.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayView.requestLayout();
            }
        }, 100);
    }

    /**
     * get cropped original bitmap
     */
    public Bitmap getCroppedBitmap(int quality) {
        // The quality value is passed through to the crop view unchanged.
        return cropView.getCroppedBitmap(quality);
    }

    public RectF getImageRect() {
        return cropView.getImageDisplayRect();
    }

    public RectF getCropRectInScreen() {
        return cropView.getCropInScreen();
    }

}
