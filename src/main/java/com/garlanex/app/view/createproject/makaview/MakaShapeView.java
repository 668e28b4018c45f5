/*
 * An image item that renders a vector shape. The SVG text comes either inline from the data model,
 * with optional colour-scheme substitution, or from a named file loaded through SvgDataManager.
 * Both paths hand a runnable to rebuildSvg. On one scheduler shared by all instances, rebuildSvg
 * fills svgData, parses it at the view's current size with a flat-colour filter from the shape
 * colour, and posts the drawable to mImageView on the main thread. onSizeChanged rebuilds from the
 * last svgData so the picture follows the view's size.
 */
package com.garlanex.app.view.createproject.makaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;
import com.garlanex.app.model.createproject.pdata.ShapeViewDataModel;
import com.garlanex.app.util.io.BitmapRecycler;
import com.garlanex.app.util.myproject.ImageCache;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.svg.SvgBuilder;
import com.garlanex.app.util.svg.SvgDataManager;
import com.garlanex.app.util.svg.SvgException;
import com.garlanex.app.util.svg.SvgLoader;
import com.garlanex.app.util.svg.SvgPicture;
import com.garlanex.app.view.createproject.util.MakaUtil;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.Executors;

public class MakaShapeView extends MakaImageView{
    private SvgBuilder mSVGBuilder;
    /**
     * Static and single-threaded, so builds from every shape view run one at a time in submission
     * order, and every write of svgData by a runnable happens on this same thread.
     */
    private static final Scheduler SVG_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor());

    public MakaShapeView(Context context) {
        super(context);
    }

    public MakaShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Key built from shape, w, h, border radius and shape colour. It is computed only while empty,
     * so the first setData with an item model fixes it.
     */
    private String name = "";
    @Override
    public void setData(BaseDataModel itemModel) {
        super.setData(itemModel);
        if (itemModel instanceof BaseItemDataModel) {
            ShapeViewDataModel shapeViewDataModel = mPresenterMakaView.getShapeDataModel();
            String shapeName = shapeViewDataModel.getShape();
            // A null, empty, "null" or "0" shape name falls back to "1.svg", and the fallback is
            // written back to the model so later reads see it.
            if (shapeName == null || shapeName.equals("null") || shapeName.equals("0") || shapeName.length() == 0) {
                shapeName = "1.svg";
                shapeViewDataModel.setShape(shapeName);
            }
            if (name == null || name.length() == 0) {
                name = shapeViewDataModel.getShape() + shapeViewDataModel.getW() + shapeViewDataModel.getH() + shapeViewDataModel.getBorderradius() + shapeViewDataModel.getShapecolor();
            }
        }
    }

    @Override
    public void setImage() {
        // The item data model must be a ShapeViewDataModel, or the cast throws ClassCastException.
        ShapeViewDataModel baseDataModel = (ShapeViewDataModel) mPresenterMakaView.getItemDataModel();
        setImageBitmap(baseDataModel);
    }

    private void setImageBitmap(ShapeViewDataModel dataModel) {
        ImageCache imageCacheManager = mActivity.getImageCacheManager();
        // A non-empty inline SVG document takes priority over the shape file name. Its
        // colour-scheme replacement runs inside the background task, not on the caller's thread.
        if (!TextUtils.isEmpty(dataModel.getSvgDom())) {
            rebuildSvg(new Runnable() {
                @Override
                public void run() {
                    svgData = dataModel.getSvgDom();
                    if (dataModel.getColorScheme() != null) {
                        svgData = SvgDataManager.getInstance().replaceColors(svgData, dataModel.getColorScheme());
                    }
                }
            });

        } else {
            setBitmap(imageCacheManager, dataModel.getShape(), dataModel.getShapecolor(), dataModel.getColorScheme());
        }
    }


    private void setBitmap(ImageCache imageCache, String fileName, String color, Map<String, String> colorNew) {
        // Recorded before the asynchronous load starts, whether or not that load later succeeds.
        mFileName = fileName;
      SvgDataManager.getInstance().load(fileName, new SvgLoader.LoadCallback() {
          @Override
          public void loadSuccess(final String data) {
              // Each successful load queues its own rebuild, so loads that finish in quick
              // succession apply in the order their callbacks arrive.
              rebuildSvg(new Runnable() {
                  @Override
                  public void run() {

                      if (colorNew != null) {
                          svgData = SvgDataManager.getInstance().replaceColors(data, colorNew);
                      } else {
                          svgData = data;
                      }
                  }
              });
          }

          @Override
          public void loadError(String message) {

          }
      });
    }

    private String mFileName;
    /**
     * Last SVG text to render; only the runnables passed to rebuildSvg write it, and onSizeChanged
     * reuses it unchanged.
     */
    private String svgData;

    /**
     * Each call queues a build on a single background thread, run in call order, and delivers the result on the main
     * thread. A null drawable (no data, or a failed parse) leaves the current image in place, and
     * onError does nothing, so a failure does too.
     */
    private void rebuildSvg(final Runnable runnable) {
        Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                if (runnable != null) {
                    // The runnable runs on the background thread just before buildSvg, so svgData is
                    // assigned inside the same background task that reads it.
                    runnable.run();
                }
                // getWidth and getHeight are read here on the background thread, so the size used is
                // whatever it is when the task runs.
                Drawable drawable = buildSvg();
                subscriber.onNext(drawable);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(SVG_SCHEDULER)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Drawable>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError( Throwable e) {

            }

            @Override
            public void onNext(Drawable drawable) {
                if (drawable != null) {
                    mImageView.setImageDrawable(drawable);
                }
            }
        });

    }

    /**
     * Returns null when svgData is empty, when build yields null, or after a logged SvgException;
     * rebuildSvg then keeps the old image.
     */
    private Drawable buildSvg() {
        PictureDrawable pictureDrawable = null;
        if (svgData != null && svgData.length() != 0) {
            try {
                String color = mPresenterMakaView.getShapeDataModel().getShapecolor();
                mSVGBuilder = new SvgBuilder().parse(svgData);
                if (!StringUtil.isEmpty(color)) {
                    // Each matrix row has zero input weights and the colour component as its
                    // offset, so every drawn pixel's R, G, B and A become the components of b
                    // regardless of the SVG's own colours.
                    float[] b = MakaUtil.getColorRGBA(color);
                    float[] array = {0, 0, 0, 0, b[0], 0, 0, 0, 0, b[1], 0, 0, 0, 0, b[2], 0, 0, 0, 0, b[3]};
                    float[] array1 = {0, 0, 0, 0, b[0], 0, 0, 0, 0, b[1], 0, 0, 0, 0, b[2], 0, 0, 0, 0, b[3]};
                    mSVGBuilder.setFillFilter(new ColorMatrixColorFilter(array1));
                    mSVGBuilder.setStrokeFilter(new ColorMatrixColorFilter(array));
                }
                // The view's size at the time the task runs; onSizeChanged queues another build
                // once the real size is known.
                mSVGBuilder.setSize(getWidth(), getHeight());
                SvgPicture svg = mSVGBuilder.build();
                if (svg == null) {
                    return pictureDrawable;
                }
                pictureDrawable = svg.getDrawable();
            } catch (SvgException e) {
                Log.e("MakaImageView", "error buildSvg:", e);
            }
        }
        return pictureDrawable;
    }


    //图片圆角处理
    private Bitmap dealBitmap(BaseItemDataModel itemDataModel, Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap tmp = null;
            float radius = (float) MakaUtil.getWebToNativeSize(itemDataModel.getBorderradius());
            // Only a positive radius rounds the bitmap, and in that case the input is recycled;
            // otherwise the input bitmap is returned unchanged.
            if (radius > 0) {
                tmp = BitmapRecycler.roundBitmap(bitmap, radius);
                BitmapRecycler.recycle(bitmap);
            }
            if (tmp != null) {
                bitmap = tmp;
            }
        }
        return bitmap;
    }

    /**
     * A null runnable keeps svgData as it is, so the same picture is rebuilt at the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildSvg(null);
    }



    @Override
    public int getType() {
        return -1;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
