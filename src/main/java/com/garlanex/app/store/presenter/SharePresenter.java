/*
 * Shares projects to social platforms or to the system share sheet. Platforms are addressed either
 * by an index into shareMedias (0–4) or directly by SHARE_MEDIA, and index 5 means system share.
 * initShare must run first, because the install checks and share calls all go through shareAction.
 * Web projects ("maka") are shared as web pages; posters are shared as images. For WeChat and
 * system share, the image is first downloaded with AsyncLoader and saved to the gallery, and then
 * the local file is shared.
 */
package com.garlanex.app.store.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.postereditor.utils.AsyncLoader;
import com.garlanex.app.postereditor.utils.BitmapUtils;
import com.garlanex.app.store.view.ShareView;
import com.garlanex.app.util.file.FileNameUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.share.ShareLoginHelper;
import com.garlanex.app.util.share.ShareLoginView;
import com.garlanex.app.util.share.ShareUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

public class SharePresenter implements ShareLoginView.ShareResultListener{

    /**
     * Request code under which the system image-share chooser result returns to the Activity.
     */
    public static final int REQUEST_CODE = 100;


    /**
     * These values match the order of shareMedias. SYSTEM_SHARE_TYPE has no entry there and is
     * handled only by downloadAndShareImage.
     */
    public static final int WECHAT_TYPE = 0;
    public static final int WECHAT_CIRCLE_TYPE = 1;
    public static final int QQ_TYPE = 2;
    public static final int QZONE_TYPE = 3;
    public static final int SINA_TYPE = 4;
    public static final int SYSTEM_SHARE_TYPE = 5;


    private static final String TAG = "SharePresenter";
    private Context context;
    private ShareLoginView shareAction = null;
    private ShareView view;
    //图片下载任务
    private AsyncLoader<File> imageDownloadTask;

    private SHARE_MEDIA[] shareMedias = {
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.SINA,
    };




    public SharePresenter(Context context, ShareView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * context must be an Activity, or the cast throws. Afterwards this presenter receives share
     * results through the listener callbacks below.
     */
    public void initShare() {
        shareAction = new ShareLoginHelper((Activity) context);
        shareAction.onDestroy();
        shareAction.setShareListener(this);
    }

    //0 微信好友；1 微信朋友圈；2 qq; 3 qq空间; 4 新浪微博
    private boolean checkInstalled(int index) {
        // Qzone (3) also needs QQ installed, and WeChat Moments (1) needs WeChat. For 4, any
        // exception from the Sina check is reported to the crash reporter and treated as not
        // installed. Any other index passes.
        if (index == 2 || index == 3) {
            if (!shareAction.getShareApi().isInstall((Activity) context, SHARE_MEDIA.QQ)) {
                ToastUtil.makeToast(context.getString(R.string.text_no_install_qq));
                return false;
            }
        }
        if (index == 0 || index == 1) {
            if (!shareAction.getShareApi().isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
                ToastUtil.makeToast(context.getString(R.string.text_no_install_we_chat));
                return false;
            }
        }

        if (index == 4) {
            try {
                if (!shareAction.getShareApi().isInstall((Activity) context, SHARE_MEDIA.SINA)) {
                    ToastUtil.makeToast(context.getString(R.string.text_no_install_sina));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new RuntimeException("check sina is install error"));
                return false;
            }
        }

        return true;
    }

    /**
     * 检测相应的媒体是否已安装
     */
    private boolean checkInstalledMedia(SHARE_MEDIA shareMedia) {
        // The same rule as checkInstalled, but keyed by SHARE_MEDIA and without catching
        // exceptions. Any other medium passes.
        if (shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.QZONE) {
            if (!shareAction.getShareApi().isInstall((Activity) context, SHARE_MEDIA.QQ)) {
                ToastUtil.makeToast(context.getString(R.string.text_no_install_qq));
                return false;
            }
        }
        if (shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!shareAction.getShareApi().isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
                ToastUtil.makeToast(context.getString(R.string.text_no_install_we_chat));
                return false;
            }
        }

        if (shareMedia == SHARE_MEDIA.SINA) {
            if (!shareAction.getShareApi().isInstall((Activity) context, SHARE_MEDIA.SINA)) {
                ToastUtil.makeToast(context.getString(R.string.text_no_install_sina));
                return false;
            }
        }
        return true;
    }

    /**
     * 分享到各个平台
     * @param position 平台索引
     * @param model 分享的项目
     */
    public void shareProject(final int position, final MyProjectModel model) {
        // After permission, "maka" projects are shared as a web page and "poster" projects as an
        // image; any other type does nothing. position follows the index scheme of shareMedias.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity)context, new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        if ("maka".equals(model.getType())) {
                            //项目分享
                            shareToMediaIndex(position,model.getViewerUrl(), model.getName(), model.getDescription(), model.getThumb());
                        } else if ("poster".equals(model.getType())) {
                            //海报分享
                            shareImageByType(position, model.getName(), model.getFirstImage());
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.makeToast("分享失败");
                    }
                });
    }

    /**
     * 根据分享平台分享网页
     * @param shareMedia
     * @param url
     * @param title
     * @param description
     * @param image
     */
    public void shareToMedia(final SHARE_MEDIA shareMedia, final String url, final String title,
                             final String description, final String image) {
        // The install check runs first, so no permission prompt appears when the target app is
        // missing.
        if (checkInstalledMedia(shareMedia)) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity)context, new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            // shareWebPage takes the description before the title, the reverse of
                            // this method's parameters.
                            shareAction.shareWebPage(shareMedia, url, description, title, image);
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.makeToast("分享失败");
                        }
                    });
        }
    }

    public void shareToMediaIndex(final int index,final String url, final String title,
                                  final String description, final String image ){
        if (checkInstalled(index)) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity)context, new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            try {
                                // Any exception from the share call, including an index outside
                                // shareMedias, is reported to the crash reporter instead of being
                                // thrown.
                                shareAction.shareWebPage(shareMedias[index], url, description, title, image);
                            } catch (Exception e) {
                                CrashReport.postCatchedException(new RuntimeException("share project error"));
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.makeToast("分享失败");
                        }
                    });
        }
    }

    public void shareImageByType(final int index, final String title, final String imageUrl ){
        if (checkInstalled(index)) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity)context, new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            //海报分享
                            String thumb = ImageUrls.resizeImageUrl(imageUrl, -1);

                            //微信平台先下载保存到相册，再通过SDK分享
                            if (index == WECHAT_TYPE || index == WECHAT_CIRCLE_TYPE) {
                                downloadAndShareImage(index, title, thumb);
                            } else {
                                // QQ, Qzone and Sina receive the resized image URL directly
                                // through the share SDK, with no local download.
                                shareAction.shareImage(shareMedias[index], title, thumb);
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.makeToast("分享失败");
                        }
                    });
        }
    }

    public void shareLink(String title,MyProjectModel model) {
        // Projects open a plain-text ACTION_SEND chooser with the viewer URL. Posters go through
        // the download path as SYSTEM_SHARE_TYPE. Any other type does nothing.
        if ("maka".equals(model.getType())) {
            //项目分享
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, model.getViewerUrl());
            intent.setType("text/plain");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.text_share_to)));
        } else if ("poster".equals(model.getType())) {
            downloadAndShareImage(SYSTEM_SHARE_TYPE,title,ImageUrls.resizeImageUrl(model.getFirstImage(), -1));
        }
    }

    /**
     * 下载图片后分享到微信或系统分享
     */
    private void downloadAndShareImage(final int index, final String title, String imageUrl) {
        // A null or empty URL is logged and reported with a toast, and no download starts.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageDownloadTask = new AsyncLoader<File>(imageUrl) {
                @Override
                protected File processFile(File file, int pos) {
                    return saveToGallery(file, pos);
                }

                @Override
                protected File getTargetFile(String url, int pos) {
                    return new File(PosterStorage.getInstance().getSubDir("image"),
                            FileNameUtil.generateName(url));
                }

                protected File saveToGallery(File file, int index) {
                    File tagFile = null;
                    try {
                        tagFile = BitmapUtils.saveFileToGallery(context, file, "Posters");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return tagFile;
                }

                @Override
                protected void onResult(HashMap<String, File> result) {
                    super.onResult(result);
                    if (result != null && result.size() > 0) {
                        // getKey selects this loader's own file; null means the download or the
                        // gallery save failed.
                        File file = result.get(getKey());
                        if (view != null) {
                            view.hideDialog();
                        }
                        if (file != null) {
                            // The boolean from ShareUtil is only logged. The last argument is
                            // false for WeChat friends and true for Moments.
                            if (index == WECHAT_TYPE) {
                                //微信好友分享
                                boolean isFriend = ShareUtil.shareWeixinImage(context, file, "", false);
                                Logger.log("DownloadAsyncTask", "share to weChat use sdk result : " + isFriend);
                            } else if (index == WECHAT_CIRCLE_TYPE) {
                                //微信朋友圈分享
                                boolean isCircle = ShareUtil.shareWeixinImage(context, file, "", true);
                                Logger.log("DownloadAsyncTask", "share to friend circle use sdk result : " + isCircle);
                            } else if (index == SYSTEM_SHARE_TYPE) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                                // The file is shared as a content Uri (a file Uri leaving the app
                                // throws from API 24). The chooser result comes back to the
                                // Activity under REQUEST_CODE.
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
                                // Lets the app that receives the chooser's intent read the content
                                // Uri, which the FileProvider authority (package name +
                                // ".fileprovider") resolves.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                ((Activity) context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.text_share_to)), REQUEST_CODE);
                            }
                        } else {
                            ToastUtil.makeToast("分享失败");
                        }

                    }
                }
            };
            //接受后台取消
            view.showDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (imageDownloadTask != null)
                        imageDownloadTask.cancel(true);
                }
            });
            // Starts only after the dialog is shown. view is used above without a null check, so
            // it must be attached when this method runs.
            imageDownloadTask.execute();
        } else {
            Logger.log(TAG, "share image url is empty");
            ToastUtil.makeToast(context.getString(R.string.text_get_share_image_error));
        }
    }

    /**
     * Closes any share loading indicator; view and shareAction are left in place.
     */
    public void release() {
        if (shareAction != null) {
            shareAction.dismissLoading();
        }
    }

    @Override
    public void onShareSuccess() {
        Logger.log(TAG, "Share Success");
        if (shareAction != null) {
            shareAction.dismissLoading();
        }

        if (view != null) {
            view.onShareSuccess();
        }
    }

    @Override
    public void onShareFail() {
        Logger.log(TAG, "Share Fail");
        if (shareAction != null) {
            shareAction.dismissLoading();
        }

        if (view != null) {
            view.onShareFail();
        }
    }

    //解绑
    public void detachView() {
        // Later download and share callbacks check view for null, so they finish without touching
        // the screen.
        view = null;
    }

}
