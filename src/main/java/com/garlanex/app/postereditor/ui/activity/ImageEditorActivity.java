/*
 * Shows a picked image in a crop editor and returns where the image sits relative to the chosen
 * crop. Callers open it through one of the two static starters, which put the source URI, a remote
 * path and either a crop ratio or a starting crop rect into the intent. initView reads those
 * extras and calls loadSource. loadSource fetches http URIs through the network loader and decodes
 * any other URI on a background task. Either way, the bitmap and its bounds go to the cutout
 * fragment, and the toolbar's done button collects the fragment's rects into the result intent.
 */
package com.garlanex.app.postereditor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.imagecrop.ImageCropUtil;
import com.garlanex.app.postereditor.ui.fragment.CutoutImageFragment;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.ImageLoadCallbacks;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;

public class ImageEditorActivity extends MakaCommonActivity{
    public static final String EXTRA_IMAGE_RECT = "imageRect";
    public static final String EXTRA_CROP_RECT = "cropRect";
    public static final String EXTRA_SOURCE_URI = "sourceUri";
    public static final String EXTRA_IMAGE_WIDTH = "imageWidth";
    public static final String EXTRA_IMAGE_HEIGHT = "imageHeight";
    public static final String EXTRA_REMOTE_PATH = "remote_path";
    public static final String EXTRA_CROP_RATIO = "cropRatio";
    private static final String TAG = "ImageEditorActivity";
    private StoreToolBar toolBar;
    /**
     * Width of one of three columns across the screen after 1dp is taken off, e.g. (1080 - 3) / 3
     * = 359 on a 1080px screen with 3px per dp.
     */
    private int thumbSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(1.0F)) / 3;
    private CutoutImageFragment cutoutFragment;
    private Uri sourceUri;
    /**
     * Stays null unless the starter supplied one; the fragment then receives null as its initial
     * crop.
     */
    private RectF cropRect = null;
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Holds -1 when the intent carries no ratio, so the ratio branches below run only for a
     * positive value.
     */
    private float cropRatio;

    private AlertDialog errorDialog;

    /**
     * Stores the ratio only when it is positive, so 0 or a negative value makes the editor fall
     * back to the crop-rect path. A requestCode of 0 starts the editor without expecting a result.
     */
    public static void startWithRatio(Activity activity, Uri image, String remotePath, float cropRatio, int requestCode) {
        Intent intent = new Intent(activity, ImageEditorActivity.class);
        intent.putExtra(EXTRA_REMOTE_PATH, remotePath);
        intent.putExtra(EXTRA_SOURCE_URI, image);
        if( cropRatio > 0) {
            intent.putExtra(EXTRA_CROP_RATIO, cropRatio);
        }
        if( requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        }else{
            activity.startActivity(intent);
        }
    }

    /**
     * Same as startWithRatio, but seeds the editor with a starting crop rect; a null rect is left
     * out of the intent.
     */
    public static void startWithCropRect(Activity activity, Uri image, String remotePath, RectF cropRect, int requestCode) {
        Intent intent = new Intent(activity, ImageEditorActivity.class);
        intent.putExtra(EXTRA_REMOTE_PATH, remotePath);
        intent.putExtra(EXTRA_SOURCE_URI, image);
        if( cropRect != null) {
            intent.putExtra(EXTRA_CROP_RECT, cropRect);
        }
        if( requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        }else{
            activity.startActivity(intent);
        }
    }


    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_image_editor);
    }

    @Override
    protected void initView() {
        toolBar = (StoreToolBar)findViewById(R.id.tb_tool_bar);
        toolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView centerTitle, ImageView centerLogo, TextView rightTitle) {
                centerTitle.setText(R.string.text_edit_image);
                centerTitle.setTextColor(getResources().getColor(R.color.maka_edit_page_normal));
                centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                rightTitle.setText(R.string.text_edit_done);
                rightTitle.setTextColor(getResources().getColor(R.color.maka_font_color_black_blue));
                rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rightTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                return  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.makeToast(R.string.text_edit_done);
                        finishWithResult();
                    }
                };
            }
        });

        // Without extras, sourceUri stays null and loadSource shows the error dialog instead of
        // loading.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            sourceUri = data.getParcelable(EXTRA_SOURCE_URI);
            cropRect = data.getParcelable(EXTRA_CROP_RECT);
            cropRatio = data.getFloat(EXTRA_CROP_RATIO, -1);
        }

        // The fragment is looked up from the layout, so it must already exist when the load
        // callbacks use it.
        cutoutFragment = (CutoutImageFragment)getSupportFragmentManager().findFragmentById(R.id.frag_cutout_image);
        loadSource(sourceUri);
    }

    private void loadSource(final Uri source) {
        if (source == null) {
            showErrorDialog("Uri is null");
            return ;
        }
        // Any URI whose string form begins with "http" goes to the network loader; everything
        // else, such as content or file URIs, is decoded locally.
        if (source.toString().startsWith("http")) {
            viewWidth = ScreenUtils.getScreenWidth();
            // The height handed to the loader is the screen height minus dpToPx of the status bar
            // height plus 214.
            viewHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(ScreenUtils.getStatusBarHeight(getResources()) + 214);

            final NetworkImageLoader imageLoader = new NetworkImageLoader();
            Logger.log(TAG, "url = " + source.toString());
            imageLoader.loadImageWithCallback(source.toString(), viewWidth, viewHeight, new ImageLoadCallbacks.ImageLoadListener() {
                @Override
                public void onLoadImageOver(Bitmap bitmap) {
                    // A positive ratio wins over a crop rect. The image rect spans the whole
                    // bitmap, and the result reports the bitmap's size as the image size.
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                    if( cropRatio > 0){
                        cutoutFragment.setCropAspectRatio(source, bitmap, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 0, cropRatio);
                    }else {
                        cutoutFragment.setCropRectData(source, bitmap, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 0, cropRect);
                    }
                }
            });
        } else {
            new LoadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
        }
    }

    /**
     * Decodes a local URI off the UI thread and hands the result to the fragment. Its fields are
     * set when the task is constructed in loadSource, on the calling thread, before doInBackground
     * runs.
     */
    private class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> {

        int maxSize = getScreenMaxSide();
        Context appContext = getApplicationContext();
        Rect bounds = new Rect();
        int inSampleSize = 0;

        @Override
        protected Bitmap doInBackground(Uri... uris) {
            return decodeBitmap(uris);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected Bitmap decodeBitmap(Uri... uris) {
            // bounds is passed into the crop utility, and showBitmap later reads the image size
            // from it; if the call leaves it untouched, the reported size is 0 x 0.
            return ImageCropUtil.cropImage(uris[0], appContext, maxSize, bounds, false);
        }

        protected void showBitmap(Bitmap bitmap) {
            // A failed decode closes the editor with a toast, so no result is set.
            if( bitmap == null ){
                ToastUtil.makeToast(getString(R.string.text_get_image_fail));
                finish();
                return;
            }
            imageWidth = bounds.width();
            imageHeight = bounds.height();
            if( cropRatio > 0){
                cutoutFragment.setCropAspectRatio(sourceUri, bitmap, new RectF(bounds), 0, cropRatio);
            }else {
                cutoutFragment.setCropRectData(sourceUri, bitmap, new RectF(bounds), 0, cropRect);
            }
        }
    }

    /**
     * Returns the longer side of the default display, e.g. 1920 for a 1080 x 1920 screen, to cap
     * the decoded bitmap size.
     */
    private int getScreenMaxSide() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return Math.max(metrics.heightPixels, metrics.widthPixels);
    }

    private void showErrorDialog(String message) {
        if (errorDialog == null) {
            // The first call builds and shows the dialog; the lines below then dismiss it, set the
            // message and show it again, so later calls reuse the same dialog with the new text.
            errorDialog = new AlertDialog.Builder(ImageEditorActivity.this).setMessage(message).show();
        }
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.dismiss();
        errorDialog.setMessage(message);
        errorDialog.show();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Reads the fragment's current rects, so it only makes sense after a bitmap has been set.
     */
    private void finishWithResult() {
        RectF imageRect = cutoutFragment.getImageRect();
        RectF cropRect = cutoutFragment.getCropRectInScreen();
        // Shifts the image rect into the crop rect's coordinates. For example, an image at (20,
        // 100) with the crop at (50, 150) becomes (-30, -50).
        imageRect.offset(-cropRect.left, -cropRect.top);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGE_RECT, imageRect);
        intent.putExtra(EXTRA_CROP_RECT, cropRect);
        intent.putExtra(EXTRA_SOURCE_URI, sourceUri);
        intent.putExtra(EXTRA_IMAGE_WIDTH, imageWidth);
        intent.putExtra(EXTRA_IMAGE_HEIGHT, imageHeight);
        // The remote path is echoed back unchanged from the launching intent.
        intent.putExtra(EXTRA_REMOTE_PATH, getIntent().getStringExtra(EXTRA_REMOTE_PATH));
        setResult(RESULT_OK, intent);
        finish();
    }

}
