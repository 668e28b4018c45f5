/*
 * Lets the user choose a mask shape for an image shown in a crop view, with a horizontal strip of
 * shape thumbnails below it. The view is inflated once and reused. Setup sizes the thumbnails from
 * the strip's layout height, then reads the shape list on an I/O thread and publishes it to the
 * adapter on the main thread. Tapping a shape sets the crop view's mask path and forces a square
 * crop. Callers give the crop view an image through applyCrop and read back the cropped bitmap,
 * the mask bitmap and the chosen shape through the public getters.
 */
package com.garlanex.app.postereditor.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.common.imagecrop.CropView;
import com.garlanex.app.postereditor.resource.ResourceManager;
import com.garlanex.app.postereditor.resource.model.MaskData;
import com.garlanex.app.postereditor.ui.adapter.MaskShapeAdapter;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.system.ScreenUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * TODO 图片加边框
 */

public class ShapeImageFragment extends BaseFragment {
    private static final String TAG = "ShapeImageFragment";

    private View rootView;
    private CropView cropView;
    private RecyclerView shapeListView;

    private MaskShapeAdapter adapter;
    private List<MaskData> shapes;
    private String selectedShape;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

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
        shapeListView = (RecyclerView) rootView.findViewById(R.id.rv_shape_list);

        initShapeList();
    }

    private void initShapeList() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) shapeListView.getLayoutParams();
        // Thumbnail side length is the strip's declared layout height minus its vertical padding
        // and margins, e.g. 100 px height with 10 px padding top and bottom and no margins gives
        // 80 px square items; the value comes from the layout params because the view has not been
        // measured yet.
        final int height = lp.height - shapeListView.getPaddingTop() - shapeListView.getPaddingBottom() - lp.bottomMargin - lp.topMargin;

        if (shapes == null) {
            shapes = new ArrayList<>();
        }

        if (adapter == null) {
            adapter = new MaskShapeAdapter(getContext(), shapes, height, height);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            shapeListView.setLayoutManager(layoutManager);
            shapeListView.setAdapter(adapter);

            // Each thumbnail gets 15 dp of space on its right side only.
            final int margin = ScreenUtils.dpToPx(15.0F);
            shapeListView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(0, 0, margin, 0);
                }
            });

            adapter.setOnMaskClickListener(new MaskShapeAdapter.OnMaskClickListener() {
                @Override
                public void onMaskClick(MaskData maskData) {
                    selectShape(maskData);
                }
            });
        }

        loadShapes();
    }

    /**
     * 加载形状列表
     */
    private void loadShapes() {
        Observable.create(new Observable.OnSubscribe<List<MaskData>>() {
            @Override
            public void call(Subscriber<? super List<MaskData>> subscriber) {
                // Runs on an I/O thread; the result is switched to the main thread before the
                // adapter is touched.
                List<MaskData> shapes = ResourceManager.getMaskShapeList(getContext());

                subscriber.onNext(shapes);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MaskData>>() {
                    @Override
                    public void call(List<MaskData> maskData) {
                        onShapesLoaded(maskData);
                    }

                    public void onShapesLoaded(List<MaskData> loaded) {
                        // Cleared and refilled in place because the adapter holds this same list
                        // object.
                        shapes.clear();
                        shapes.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load is only logged, and the strip keeps whatever it showed
                        // before.
                        Log.e(TAG, "load mask shapes failed", throwable);
                    }
                });

    }

    public void applyCrop(Uri imageUri, Bitmap originImage, RectF cropRect, int degree) {
        cropView.setImage(originImage, cropRect, degree);
    }

    public Bitmap getCropBitmap(int degree) {
        return cropView.getCroppedBitmap(degree);
    }

    public Bitmap getMaskBitmap() {
        return cropView.getOutMaskImage();
    }

    public void selectShape(MaskData data) {
        // The preview URL is what getSelectedShapeId returns later.
        selectedShape = data.getPreviewUrl();
        cropView.setMaskPath(data.getPath());
        // A ratio of 1 makes the crop area square to fit the mask.
        cropView.setCropRatio(1f);
    }

    public CropView getCropView() {
        return cropView;
    }

    public String getSelectedShapeId() {
        // Null until a shape has been tapped.
        return selectedShape;
    }
}
