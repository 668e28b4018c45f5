/*
 * Carries out the actions offered in the share dialog for one of the user's projects. These are
 * copying the link, showing a QR code, opening the preview, report, editor or share settings,
 * saving the poster image to the gallery, and copying or deleting the project. Most actions either
 * open another screen or run one request. A request shows a progress dialog on the ShareDialogView
 * while it runs and dismisses the view when it is done. Copy and delete post a ProjectEntry on the
 * event bus after the server accepts them. dispose cancels the editor load and drops the view, and
 * the callbacks check the view for null before using it.
 */
package com.garlanex.app.store.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.garlanex.app.R;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.postereditor.mission.MyProjectDataMission;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.postereditor.ui.activity.PosterPreviewActivity;
import com.garlanex.app.postereditor.utils.AsyncLoader;
import com.garlanex.app.postereditor.utils.BitmapUtils;
import com.garlanex.app.store.holder.ProjectEntry;
import com.garlanex.app.store.ui.activity.PosterShareActivity;
import com.garlanex.app.store.view.ShareDialogView;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.ProjectReportActivity;
import com.garlanex.app.ui.homepage.QRCodeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.file.FileNameUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.share.ShareLoginView;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 作品列表  -  Dialog
 */
public class WorksDialogPresenter implements ShareLoginView.ShareResultListener {
    private static final String TAG = "WorksDialogPresenter";

    /**
     * Set to null by dispose; callbacks test it before use.
     */
    private ShareDialogView view;
    /**
     * Several methods cast this to an Activity or to the shared common activity type, so it must
     * be one of those or the cast throws.
     */
    private Context context;

    private MyProjectDataMission projectMission;
    private AsyncLoader<File> posterSaveTask;

    public WorksDialogPresenter(Context context, ShareDialogView view) {
        this.context = context;
        this.view = view;
    }

    public void copyLink(MyProjectModel data) {
        if (data != null) {
            String template = data.getViewerUrl();

            KeyboardUtil.copyToClipboard(template);
            ToastUtil.makeToast(R.string.maka_copy_link_success);
            if (view != null) view.dismiss();

            // Which of the two click statistics is recorded depends on whether the viewer URL
            // contains a fixed download-page address.
            if (template.contains("http://www.studio.example/home/download.html")) {
                ((MakaCommonActivity) context).addUmengClickStatistics("ShareProject_Copy_ClickKey");
            } else {
                ((MakaCommonActivity) context).addUmengClickStatistics("ShareMAKA_Copy_ClickKey");
            }
        }
    }

    public void showQrCode(MyProjectModel data) {
        String template = null;
        if (data != null)
            template = data.getViewerUrl();

        // A null project passes a null URL to the QR screen.
        QRCodeActivity.open((Activity) context, template);
        ((MakaCommonActivity) context).addUmengClickStatistics("ShareProject_QRCodeView_ClickKey");

        if (view != null) view.dismiss();
    }

    public void openProject(MyProjectModel projectModel) {
        // One project type opens the web project viewer; any other type opens the poster preview.
        if ("maka".equals(projectModel.getType())) {
            WebViewMyProjectActivity.open(context, projectModel, true);
        } else {
            PosterPreviewActivity.startFromMyProject(context, projectModel);
        }
        if (view != null) view.dismiss();
    }

    /**
     * 打开H5/Poster编辑页面
     */
    public void openEditor(final String type, MyProjectModel projectModel) {
        // Cancels a load left from an earlier call before a new one starts.
        if (projectMission != null) {
            projectMission.cancel();
        }

        // view is used here without a null check, so this must not be called after dispose.
        // Cancelling the progress dialog cancels the load.
        view.showDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (projectMission != null) {
                    projectMission.cancel();
                }
            }
        });

        projectMission = new MyProjectDataMission(UserSession.getCurrentUid(), projectModel.getId());
        projectMission.load(new DataLoader.LoadCallback<MyProjectModel>() {
            @Override
            public void onLoadSuccess(MyProjectModel data) {
                onProjectLoaded(data);
            }

            /**
             * 数据回调
             */
            public void onProjectLoaded(MyProjectModel project) {
                if (view != null) {
                    view.hideDialog();
                    view.dismiss();
                }
                if (project != null) {
                    // 判断会员权益授权
                    project.setEnableLease("vip".equals(project.getCorner()) ? "1" : "0");

                    // The type argument, not the loaded project, picks between the poster editor
                    // and the other editor.
                    if ("poster".equals(type)) {
                        PosterEditorActivity.startFromMyProject((Activity) context, project);
                    } else {
                        EditProjectActivity.open((Activity) context, project);
                    }
                } else {
                    ToastUtil.showToast(R.string.maka_get_pdata_fail);
                }
            }

            @Override
            public void onLoadError(int code, String error) {
                // On error only the progress dialog is hidden, and the share dialog stays open.
                if (view != null) {
                    view.hideDialog();
                }
                ToastUtil.showToast(R.string.maka_data_error);
            }
        });

    }

    public void sharePosterImage(MyProjectModel projectModel) {
        String imageUrl = projectModel.getFirstImage();
        imageUrl = ImageUrls.resizeImageUrl(imageUrl, -1);
        // A null URL from the resize skips saving and shows the failure toast.
        if (imageUrl != null) {
            Logger.log(TAG, "Poster Thumb Url : " + imageUrl);
            posterSaveTask = new AsyncLoader<File>(imageUrl) {
                @Override
                protected File processFile(File data, int index) {
                    // The returned file is what onResult finds under the URL. A failed save
                    // returns null and leads to the failure toast.
                    return saveToGallery(data, index);
                }

                @Override
                protected File getTargetFile(String url, int index) {
                    // Downloads go into the image folder of poster storage under a name taken from
                    // the URL.
                    return new File(PosterStorage.getInstance().getSubDir("image"), FileNameUtil.getFileName(url));
                }

                /**
                 * 保存到相册
                 */
                protected File saveToGallery(File image, int index) {
                    File result = null;
                    try {
                        // Any exception while saving is printed and leaves the result null.
                        result = BitmapUtils.saveFileToGallery(context, image, "STUDIO");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onResult(HashMap<String, File> results) {
                    super.onResult(results);
                    if (view != null) {
                        view.hideDialog();
                        // A null or empty result map shows no toast. Otherwise the file stored
                        // under this loader's key decides between the saved-path toast and the
                        // failure toast.
                        if (results != null && results.size() > 0) {
                            File result = results.get(getKey());
                            if (result != null)
                                ToastUtil.makeToast(context.getString(R.string.text_poster_image_saved) + result.getAbsolutePath());
                            else
                                ToastUtil.makeToast("分享失败");
                        }
                    }
                }
            };
            posterSaveTask.execute();
            // The progress dialog opens after the task starts, and cancelling the dialog stops the
            // save task.
            view.showDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (posterSaveTask != null)
                        posterSaveTask.cancel(true);
                }
            });
        } else {
            Logger.log(TAG, "poster thumb is empty");
            ToastUtil.makeToast(context.getString(R.string.text_share_image_fail));
        }

    }

    public void reportIfMaka(String type, MyProjectModel projectModel) {
        // The report opens for only one project type, but the view is dismissed for every type.
        if ("maka".equals(type)) {
            openReport(projectModel);
        }

        if (view != null)
            view.dismiss();


    }

    private void openReport(MyProjectModel projectModel) {
        ((MakaCommonActivity) context).addUmengClickStatistics("Project_CheckForm_ClickKey");

        ProjectReportActivity.open(context, projectModel);
    }


    public void openShareSettings(MyProjectModel projectModel, int position) {
        ((MakaCommonActivity) context).addUmengClickStatistics("ProjectSetting_Enter_ClickKey");

        PosterShareActivity.startWithPosition((Activity) context, projectModel, true, position);
        if (view != null) view.dismiss();
    }

    /**
     * 复制项目
     */
    public void copyProject(final MyProjectModel projectModel, final String id, final int position) {
        // Nothing happens when the view is gone, so copying needs a live dialog.
        if (view != null) {
            view.showDialog(null);

            StatUtil.recordClick("Project_Copy_ClickKey");
            OkHttpUtil.buildAuthFormBody((Map) null);

            // The copy request goes to the user events URL with the current uid filled in and the
            // project id appended.
            String copyUrl = ApiUrls.formatWithUid(ApiUrls.userEventsUrl);
            copyUrl += projectModel.getId();
            OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, copyUrl, new HashMap<String, String>(), new DataCallback<BaseDataModel>() {
                @Override
                public void onLoadSuccess(BaseDataModel result) {
                    // A null result counts as failure. A success posts a ProjectEntry with the
                    // project, its list position and id to subscribers of the event bus.
                    if (result != null) {
                        EventBus.getInstance().post(new ProjectEntry(projectModel, position, id));
                        ToastUtil.showToastOnMainThread("复制项目成功");
                    } else {
                        ToastUtil.showToastOnMainThread("复制项目失败");
                    }

                    if (view != null) {
                        view.hideDialog();
                        view.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 删除项目确定窗口
     */
    public void deleteProject(final MyProjectModel projectModel, final String id, final int position) {
        // Only asks for confirmation; requestDelete sends the request itself.
        RemindDialog dialog = new RemindDialog(
                context,
                new String[]{context.getString(R.string.maka_delete), context.getString(R.string.maka_cancel)},
                "",
                context.getString(R.string.maka_delete_project),

                new RemindDialog.OnRemindItemClickListener() {
                    @Override
                    public void onRemindItemClick(int which, int status) {
                        // Button index 0 is delete and index 1 is cancel, so only index 0 sends
                        // the request.
                        if (which == 0) {
                            requestDelete(projectModel, id, position);
                            ((MakaCommonActivity) context).addUmengClickStatistics("ProjectSetting_Delete_ClickKey");
                        }
                    }
                });
        dialog.show();

        // This click is recorded when the dialog opens, whether or not the user confirms.
        StatUtil.recordClick("Project_Delete_ClickKey");
    }

    /**
     * 删除项目
     */
    private void requestDelete(final MyProjectModel projectModel, final String id, final int position) {
        if (view != null) {
            view.showDialog(null);

            OkHttpUtil.buildAuthFormBody((Map) null);

            // Uses the alternate user events URL with the project id appended, sent as a DELETE
            // request.
            String deletedUrl = ApiUrls.formatWithUid(ApiUrls.userEventsUrlAlt);
            deletedUrl += projectModel.getId();
            OkHttpUtil.getInstance().deleteSignedJson(BaseDataModel.class, deletedUrl, new HashMap<String, String>(), new DataCallback<BaseDataModel>() {
                @Override
                public void onLoadSuccess(BaseDataModel result) {
                    ((MakaCommonActivity) context).closeProgressDialog();
                    // A non-null result posts the same ProjectEntry event as copying and shows a
                    // success toast; a null result shows the failure toast.
                    if (result != null) {
                        EventBus.getInstance().post(new ProjectEntry(projectModel, position, id));
                        ToastUtil.showToastOnMainThread(context.getString(R.string.text_delete_success));
                    } else {
                        ToastUtil.showToast(R.string.maka_delete_project_fail);
                    }

                    if (view != null) {
                        view.hideDialog();
                        view.dismiss();
                    }
                }

            });
        }

    }

    @Override
    public void onShareSuccess() {
        Logger.log(TAG, "share success");
    }

    @Override
    public void onShareFail() {
        Logger.log(TAG, "share fail");
    }

    /**
     * Callbacks that arrive later find the view null and leave the UI alone.
     */
    public void dispose() {
        if (projectMission != null) {
            projectMission.cancel();
        }
        view = null;
    }

}
