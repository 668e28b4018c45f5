/*
 * Presenter for a project's share screen. It picks which title, description and cover image the
 * PosterShareView shows for a MyProjectModel, copies or QR-encodes the viewer link, and saves
 * edits back to the server. Saving with a new cover first uploads the bitmap, then posts the
 * hosted URL through the given handler and sends a Gson copy of the model to the repository in
 * uploadProject on an RxJava io thread. Saving a poster to the gallery asks for storage
 * permission, then downloads the full-size first image with an AsyncLoader that the progress
 * dialog can cancel. The view can be cleared by detachView while work is in flight, so callbacks
 * recheck it before use.
 */
package com.garlanex.app.store.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.postereditor.utils.AsyncLoader;
import com.garlanex.app.postereditor.utils.BitmapUtils;
import com.garlanex.app.presenter.createproject.ProjectEditPresenter;
import com.garlanex.app.store.view.PosterShareView;
import com.garlanex.app.ui.homepage.QRCodeActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.file.FileNameUtil;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ImageUpload;
import com.garlanex.app.util.network.ImageUploader;
import com.garlanex.app.util.share.ShareLoginView;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.util.MakaUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

/**
 * Besides its own flows, it receives share results as a ShareResultListener and forwards them to
 * the view.
 */
public class PosterSharePresenter implements ShareLoginView.ShareResultListener {

    private static final String TAG = "PosterSharePresenter";
    private Activity activity;
    private PosterShareView view;
    private ProgressDialog progressDialog;
    /**
     * The running gallery download, kept in a field so the dialog's cancel listener can reach it.
     */
    private AsyncLoader<File> posterDownloadTask;

    public PosterSharePresenter(Activity activity, PosterShareView view) {
        this.activity = activity;
        this.view = view;
    }

    //显示项目信息
    public void showProjectInfo(final MyProjectModel model, boolean isShowDes) {
        // Null or empty name and description become "", so the view never receives null. A missing
        // type is handled like "maka" and gets both fields: editable when isShowDes is true,
        // share-only otherwise. "poster" gets only the title, and any other type shows nothing.
        if (view != null && model != null) {
            String type = model.getType();
            String title = TextUtils.isEmpty(model.getName()) ? "" : model.getName();
            String des = TextUtils.isEmpty(model.getDescription()) ? "" : model.getDescription();
            if ("maka".equals(type) || TextUtils.isEmpty(type)) {
                if (isShowDes) {
                    view.showEditFields(title, des);
                } else {
                    view.showShareFields(title, des);
                }
            } else if ("poster".equals(type) || TextUtils.isEmpty(type)) {
                if (isShowDes) {
                    view.showTitleOnlyEdit(title);
                } else {
                    view.showTitleOnlyShare(title);
                }
            }
        }
    }

    //编辑按钮显示
    public void showEditButton(final MyProjectModel model) {
        if (view != null) {
            // Editable when the server flag is 1 or the template was bought ("1"). model must not
            // be null here, because it is used without a check.
            if (model.getEnable_edit() == 1 || "1".equals(model.getTemplateBought())) {
                view.showEditableState();
            } else {
                view.showReadOnlyState();
            }
        }
    }

    //加载封面图片
    public void loadCoverImage(MyProjectModel model) {
        if (view != null && model != null) {
            // Posters use their first page image as the cover, and every other type uses the
            // thumbnail.
            if ("poster".equals(model.getType())) {
                view.loadPosterImage(model.getFirstImage());
            } else {
                view.loadPosterImage(model.getThumb());
            }
        }
    }

    //复制分享连接
    public void copyShareLink(final MyProjectModel model) {
        if (model != null) {
            // The link is the viewer base URL followed by the project id, for example base +
            // "123".
            String shareLink = ApiUrls.viewerUrl + model.getId();
            KeyboardUtil.copyText(shareLink);
            ToastUtil.makeToast(com.garlanex.app.R.string.maka_copy_link_success);
            // The statistics key is chosen by the link's content. activity must be a
            // MakaCommonActivity, or this cast throws ClassCastException.
            if (shareLink.contains("http://www.app.example/home/download.html")) {
                ((MakaCommonActivity) activity).addUmengClickStatistics("ShareProject_Copy_ClickKey");
            } else {
                ((MakaCommonActivity) activity).addUmengClickStatistics("ShareMAKA_Copy_ClickKey");
            }
        }
    }

    //显示二维码
    public void showQRCode(MyProjectModel mModel) {
        // With no model, url stays null, yet QRCodeActivity is still opened and the click is still
        // recorded.
        String url = null;
        if (mModel != null) {
            url = ApiUrls.viewerUrl + mModel.getId();
        }

        QRCodeActivity.open(activity, url);
        ((MakaCommonActivity) activity).addUmengClickStatistics("ShareProject_QRCodeView_ClickKey");
    }

    //存模板
    public void saveAsTemplate(final MyProjectModel model) {
        // Runs only when editing is enabled (any nonzero flag), and sends only the title as
        // params. The blocking putEvent call runs on the io scheduler, and the results are
        // delivered on the main thread.
        if (model.getEnable_edit() != 0) {
            Observable.create(new Observable.OnSubscribe<BaseDataModel>() {
                @Override
                public void call(Subscriber<? super BaseDataModel> subscriber) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    //标题
                    params.put("title", model.getName());
                    try {
                        subscriber.onNext(PosterRepository.getInstance().putEvent(model, params));
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseDataModel>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.showToast(R.string.maka_exception_network);
                }

                @Override
                public void onNext(BaseDataModel baseDataModel) {
                    handleResponse(baseDataModel);
                }

                // A code of 200 shows the saved toast and sends the view home. Any other code
                // shows the server's own message, and a null response shows the generic failure
                // toast.
                private void handleResponse(BaseDataModel baseDataModel) {
                    if (baseDataModel == null) {
                        ToastUtil.showToast(R.string.maka_save_fail);
                    } else {
                        if (baseDataModel.getmCode() != 200) {
                            ToastUtil.showToastOnMainThread(baseDataModel.getmMessage());
                        } else {
                            ToastUtil.makeToast(R.string.maka_save_success);
                            if (view != null) {
                                view.returnHomeAfterSave();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 保存项目
     * @param image 封面图片
     * @param model 项目
     * @param title 标题
     * @param description 描述
     * @param hander 主线程handler
     */
    public void saveProjectWithImage(final Bitmap image, MyProjectModel model,
                                     final String title, final String description, final Handler hander) {
        // Needs an attached view and editing enabled; otherwise it returns without showing a
        // dialog.
        if (view != null) {
            if (model.getEnable_edit() != 0) {
                String type = TextUtils.isEmpty(model.getType()) ? "maka" : model.getType();
                if ("maka".equals(type)) {
                }
                // The dialog shown here is hidden by the upload callbacks, or by uploadProject
                // when there is no image.
                view.showDialog(null);
                // The caller's model is changed in place with the new title and description before
                // it is copied.
                model.setName(title);
                model.setDescription(description);
                final MyProjectModel myProjectModel = model;
                // Serializing and then parsing with Gson builds a separate object, so setting the
                // thumb below changes only the copy, not the caller's model.
                String responesJson = GsonUtils.getGson().toJson(myProjectModel);
                final MyProjectModel copy = GsonUtils.getGson().fromJson(responesJson, MyProjectModel.class);
                if (image != null) {
                    // Each upload callback posts its work through hander, which is documented as
                    // the main-thread handler, before it touches the view.
                    ImageUploader.getOssClient().uploadBitmap("you", image, new ImageUpload.UploadListener() {
                        @Override
                        public void onUpLoadOver(final String result, int progress, int current, int row) {
                            hander.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        // The dialog is hidden before uploadProject runs, and
                                        // uploadProject does not show it again.
                                        view.hideDialog();
                                    }
                                    // The upload result is turned into a full image URL by
                                    // MakaUtil.getImageUrl and becomes the copy's thumb.
                                    copy.setThumb(MakaUtil.getImageUrl(result));
                                    uploadProject(copy);
                                }
                            });
                        }

                        @Override
                        public void onUploadError() {
                            hander.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        view.hideDialog();
                                    }
                                    ToastUtil.makeToast(R.string.maka_upLoadImage_fails);
                                }
                            });
                        }

                        @Override
                        public void onKeyError() {
                            hander.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        view.hideDialog();
                                    }
                                    ToastUtil.makeToast(R.string.maka_upLoadImage_fails);
                                }
                            });
                        }

                        @Override
                        public void onDataError() {
                            hander.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        view.hideDialog();
                                    }
                                    ToastUtil.makeToast(R.string.maka_upLoadImage_fails);
                                }
                            });
                        }
                    });
                } else {
                    // With no new image, the copy keeps its existing thumb.
                    uploadProject(copy);
                }
            }
        }
    }

    /**
     * Sends the model together with its title, description, industry, function and thumb as params
     * to putEvent.
     */
    private void uploadProject(final MyProjectModel model) {
        final Map<String, String> params = new HashMap<String, String>();
        //标题
        params.put("title", model.getName());
        //解释内容
        params.put("content", model.getDescription());
        //行业
        params.put("industry_id", model.getIndustryId());
        //功能
        params.put("function_id", model.getFunctionId());
        //缩略图url
        params.put("thumb", model.getThumb());
        params.put("promote", "1");
        Observable.create(new Observable.OnSubscribe<BaseDataModel>() {
            @Override
            public void call(Subscriber<? super BaseDataModel> subscriber) {
                try {
                    subscriber.onNext(PosterRepository.getInstance().putEvent(model, params));
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseDataModel>() {
            @Override
            public void onCompleted() {
                if (view != null) {
                    view.hideDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(R.string.maka_exception_network);
                if (view != null) {
                    view.hideDialog();
                }
            }

            @Override
            public void onNext(BaseDataModel baseDataModel) {
                handleResponse(baseDataModel);
            }

            private void handleResponse(BaseDataModel baseDataModel) {
                if (baseDataModel == null) {
                    ToastUtil.showToast(R.string.maka_save_fail);
                } else {
                    if (baseDataModel.getmCode() != 200) {
                        ToastUtil.showToastOnMainThread(baseDataModel.getmMessage());
                    } else {
                        // On 200, the exception cache in ProjectEditPresenter is cleared before
                        // the view is told. onProjectSaved receives the copy, which holds any new
                        // thumb.
                        ProjectEditPresenter.clearExceptionCache();
                        ToastUtil.makeToast(R.string.maka_save_success);
                        if (view != null) {
                            view.onProjectSaved(model);
                        }
                    }
                }
            }
        });
    }

    /**
     * Works only with an attached view. The download is started from inside the permission-result
     * callback.
     */
    public void savePosterImage(final Bitmap mPosterImage, final MyProjectModel model) {
        if (view != null) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            Logger.log(TAG, "permission granted, begin save image");
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(activity);
                            }
                            downloadPosterImage(model);
                        }

                        @Override
                        public void onDenied(String permission) {
                            Logger.log(TAG, "permission denied");
                            downloadPosterImage(model);
                        }
                    });
        }
    }

    private void downloadPosterImage(MyProjectModel model) {
        // When resizeImageUrl returns null, nothing is downloaded and no dialog or toast appears.
        String thumb = ImageUrls.resizeImageUrl(model.getFirstImage(), -1);
        if (thumb != null) {
            //开启异步下载
            posterDownloadTask = new AsyncLoader<File>(thumb) {
                @Override
                protected File processFile(File file, int pos) {
                    // The downloaded file is passed to saveToGallery, and the gallery copy it
                    // returns (or null) is what processFile returns.
                    return saveToGallery(file, pos);
                }

                @Override
                protected File getTargetFile(String url, int pos) {
                    // Downloads are stored in the poster storage "image" directory, under a name
                    // generated from the URL.
                    return new File(PosterStorage.getInstance().getSubDir("image"),
                            FileNameUtil.generateName(url));
                }

                protected File saveToGallery(File file, int index) {
                    File tagFile = null;
                    try {
                        // Any exception is printed and swallowed, which leaves tagFile null, so
                        // onResult later shows the failure toast.
                        tagFile = BitmapUtils.saveFileToGallery(activity, file, "Posters");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return tagFile;
                }

                @Override
                protected void onResult(HashMap<String, File> result) {
                    super.onResult(result);
                    if (view != null) {
                        view.hideDialog();
                        // Success needs a non-null file stored under this loader's own key; any
                        // other outcome falls through to the failure toast. Nothing at all is
                        // shown once the view has been detached.
                        if (result != null && result.size() > 0) {
                            File tagFile = result.get(getKey());
                            if (tagFile != null) {
                                // The toast reads the "saved" string resource followed by the
                                // gallery file's absolute path.
                                String path = activity.getString(R.string.text_poster_image_saved) + tagFile.getAbsolutePath();
                                ToastUtil.makeToast(path);
                                return;
                            }
                        }
                        ToastUtil.showToast(R.string.maka_save_fail);
                    }
                }
            };
            posterDownloadTask.execute();
            //接受后台取消
            view.showDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (posterDownloadTask != null)
                        posterDownloadTask.cancel(true);
                }
            });
        }
    }

    //解绑
    public void detachView() {
        // Pending callbacks check view for null, so after this call they finish without touching
        // the screen.
        view = null;
    }

    @Override
    public void onShareSuccess() {
        if (view != null) {
            view.onShareSuccess();
        }
    }

    @Override
    public void onShareFail() {
        if (view != null) {
            view.onShareFail();
        }
    }
}
