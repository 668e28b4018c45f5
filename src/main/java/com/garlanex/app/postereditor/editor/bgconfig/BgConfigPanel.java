/*
 * Sets a page's background picture. enter launches the photo picker under request 1011. A picked
 * remote URI is used as is; a local file URI is first passed to UserImageManager, whose returned
 * image url becomes the stored path. The picture then opens in ImageEditorActivity at the page's
 * aspect ratio under request 1012, and remote images are downloaded first behind the host's
 * loading dialog. The 1012 result is turned into a crop rectangle, mapped into page units and
 * written as background page attributes. downloadTask holds at most one pending download between
 * openImage, its callbacks, the dialog's cancel listener and release.
 */
package com.garlanex.app.postereditor.editor.bgconfig;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.garlanex.app.R;
import com.garlanex.app.common.platform.images.UserImageManager;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.editor.EditorPanel;
import com.garlanex.app.postereditor.editor.PosterEditor;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.editor.imageconfig.ImageConfigPanel;
import com.garlanex.app.postereditor.resource.callback.LoadCallback;
import com.garlanex.app.postereditor.ui.activity.ImageEditorActivity;
import com.garlanex.app.postereditor.ui.activity.PhotoSelectActivity;
import com.garlanex.app.util.toast.ToastUtil;

import java.io.File;

public class BgConfigPanel implements EditorPanel {
    public static final String TAG = "BgConfigView";
    private PosterEditor editor;
    /**
     * Set by openImage and cleared in both download callbacks, so later cancels act only on a
     * download still in flight.
     */
    private AsyncTask downloadTask;
    /**
     * Set by attach and cleared by release; enter and openImage both start activities from it, so
     * attach must run first.
     */
    private Activity activity;

    public BgConfigPanel(PosterEditor editor) {
        this.editor = editor;
    }

    @Override
    public void attach(Activity host) {
        this.activity = host;
    }

    @Override
    public void release() {
        // Cancels a pending download before dropping the activity that its success callback would
        // start the image editor from.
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
        // Picking a photo is the whole interaction, so enter only launches the picker and returns
        // false, meaning the panel is not shown immediately.
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        activity.startActivityForResult(intent, 1011);
        return false;
    }

    @Override
    public void exit() {

    }

    @Override
    public void setEditing(boolean resetState) {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public int getHeight() {
        // The panel inflates no layout of its own, so it reports zero height.
        return 0;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything not OK or without data is left unhandled and returns false.
        if (resultCode == Activity.RESULT_OK
                && data != null) {
            if (requestCode == 1011) {
                // The picker returns its choice in sourceUri. Schemes other than http, https and
                // file fall through, and the result is still reported as handled.
                Uri uri = data.getParcelableExtra("sourceUri");
                if (ImageConfigPanel.isRemoteUri(uri)) {
                    loadImage(uri, uri.toString());
                } else if ("file".equals(uri.getScheme())) {
                    UserImageManager.getInstance().addImageAsync(uri.getPath(), 0, new UserImageManager.ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            // A null image from UserImageManager ends the flow with no editor
                            // opened.
                            applyImage(((UserImageManager.UserImage) result));
                        }

                        public void applyImage(UserImageManager.UserImage image) {
                            if (image != null) {
                                loadImage(uri, image.url);
                            }
                        }
                    });
                }
                return true;
            } else if (requestCode == 1012) {
                // Result of the image editor opened by openImage.
                RectF imageRect = data.getParcelableExtra("imageRect");
                RectF cropRect = data.getParcelableExtra("cropRect");
                String remotePath =data.getStringExtra("remote_path");
                int imageWidth = data.getIntExtra("imageWidth", 0);
                int imageHeight = data.getIntExtra("imageHeight", 0);
                // The page size is needed to scale the crop from image pixels into page units.
                PropertyMap pageProperties = editor.getPage().getAccessor();
                float pageWidth = pageProperties.getFloatAt("size.width");
                float pageHeight = pageProperties.getFloatAt("size.height");

                Log.i(TAG, "imageRect" + imageRect);
                Log.i(TAG, "cropRect=" + cropRect);
                Log.i(TAG, "imageWidth" + imageWidth);
                Log.i(TAG, "imageHeight" + imageHeight);
                // Combines the image size, the crop frame size and the image's position inside
                // that frame into a crop rectangle over the source image. mapRectToFrame then maps
                // it from the image's size onto the page's width and height.
                RectF cropData2 = ElementUtils.computeCropRect(imageWidth, imageHeight, cropRect.width(), cropRect.height(), imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
                Log.i(TAG, "cropData=" + cropData2);
                RectF inRect = ElementUtils.mapRectToFrame(imageWidth, imageHeight,pageWidth,pageHeight,cropData2);
                Log.i(TAG, "inRect=" + inRect);
                // Index-matched with values below; the type is always "picture" and the stored
                // path is the editor's remote_path extra.
                String keys[] = {"bgpicleft", "bgpictop", "bgpicwidth", "bgpicheight", "bgpictype","bgpic"};
                Object values[] = {inRect.left, inRect.top, inRect.width(), inRect.height(), "picture",remotePath};
                editor.setPageAttributes(keys, values);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early when either page dimension is zero, which also avoids dividing by zero. For
     * example, a 600 by 900 page passes a ratio of 0.667.
     */
    private void loadImage(Uri uri, String remotePath) {
        //FIXME duplicate code with ImageConfigPanel
        PropertyMap pageProperties = editor.getPage().getAccessor();
        float pageWidth = pageProperties.getFloatAt("size.width");
        float pageHeight = pageProperties.getFloatAt("size.height");
        if(pageWidth==0||pageHeight==0){
            return;
        }
        float ratio = pageWidth / pageHeight;
        openImage(uri, remotePath,ratio, 1012);
    }
    /**
     * Remote URIs are downloaded before the editor opens, and any earlier download is cancelled
     * first. Local URIs open the editor directly. The remotePath travels with the request so that
     * the result carries the path to store.
     */
    public void openImage(Uri uri, String remotePath,float ratio, int requestCode) {
        if (ImageConfigPanel.isRemoteUri(uri)) {
            if(downloadTask!=null){
                downloadTask.cancel(true);
            }
            downloadTask=editor.getResource().downloadFile(uri.toString(), new LoadCallback<File>(){
                @Override
                public void onSuccess(File result) {
                    downloadTask=null;
                    editor.getView().hideLoadingDialog();
                    // A null file counts as a failed download and shows a toast; otherwise the
                    // editor opens on the local copy.
                    if (result == null) {
                        ToastUtil.showToast(R.string.text_image_donwload_failed);
                    } else {
                        ImageEditorActivity.startWithRatio(activity, Uri.fromFile(result), remotePath,ratio, requestCode);
                    }
                }

                @Override
                public void onError(String message, int statusCode) {
                    // On error the dialog is only hidden; no message is shown here.
                    downloadTask=null;
                    editor.getView().hideLoadingDialog();
                }
            });
            // Shown after the download has started; cancelling the dialog cancels whichever
            // download is then pending.
            editor.getView().showLoadingDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(downloadTask!=null){
                        downloadTask.cancel(true);
                    }
                }
            });
        }else{
            ImageEditorActivity.startWithRatio(activity, uri, remotePath, ratio,requestCode);
        }
    }
}
