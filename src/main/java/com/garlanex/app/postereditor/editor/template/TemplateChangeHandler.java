/*
 * Editor panel that replaces the whole canvas with a template chosen in the store. enter shows a
 * confirmation dialog, and confirming opens StoreActivity with request code 1031. onActivityResult
 * takes the returned "Template" extra and passes it to loadTemplate. loadTemplate runs a
 * TemplatePayListMission for that template's id behind a cancellable loading dialog, and on
 * success hands the parsed page to editor.changeTemplate. attach must run before enter, because
 * the dialog and the store launch both use the stored activity. release cancels any running load
 * and closes the dialog.
 */
package com.garlanex.app.postereditor.editor.template;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garlanex.app.R;
import com.garlanex.app.common.dialog.CustomAlertDialog;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.editor.EditorPanel;
import com.garlanex.app.postereditor.editor.PosterEditor;
import com.garlanex.app.postereditor.model.ElementFactory;
import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.store.data.template.TemplatePayListMission;
import com.garlanex.app.store.ui.activity.StoreActivity;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.json.JsonObject;
import com.garlanex.app.util.toast.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class TemplateChangeHandler implements EditorPanel {

    /**
     * Set only by attach. The dialog and the store launch both use it, so it must be set before
     * enter is called.
     */
    private Activity activity;

    private PosterEditor editor;

    /**
     * The loader currently in flight. Each loadTemplate call replaces it, and release cancels and
     * detaches it.
     */
    private TemplatePayListMission templateLoader;

    private CustomAlertDialog dialog;

    /**
     * Built lazily on the first load and reused for every later load. Because it reads the
     * templateLoader field when it fires, it always detaches from the current loader.
     */
    private DataLoader.LoadCallback<TemplateModel> loadCallback;

    public TemplateChangeHandler(PosterEditor editor) {
        this.editor = editor;
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void release() {
        // Cancelling and detaching together keep a late result from touching the editor or its
        // loading dialog after the panel is released.
        if (templateLoader != null) {
            templateLoader.cancel();
            templateLoader.removeCallback(loadCallback);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setEditing(boolean editing) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public boolean enter(boolean fromUser) {
        // Closing the previous dialog first keeps repeated calls to enter from stacking several
        // dialogs.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new CustomAlertDialog(activity);
        dialog.setTitle("使用版式");
        dialog.setMessage("使用版式会覆盖你当前的画布，并且无法撤销，确定要使用吗？");
        dialog.setButton1(R.string.maka_cancel, null);
        dialog.setButton2(R.string.maka_ok, confirmListener);
        dialog.show();
        // Returns false in every case. The actual work continues later through the dialog buttons
        // and confirmListener.
        return false;
    }

    @Override
    public void exit() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    private final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The request code 1031 here must match the one checked in onActivityResult.
            StoreActivity.launchPoster(activity, "poster", true, 1031);
        }
    };

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying code 1031 returns true, including a cancel or missing data. The
        // request counts as handled even when no template is loaded.
        if (requestCode == 1031) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                TemplateModel templateModel = data.getParcelableExtra("Template");
                loadTemplate(templateModel);
                Log.i("PageFormatConfigView", "onActivityResult:templateModel=" + GsonUtils.getInstance().toJson(templateModel));
            }
            return true;
        }
        return false;
    }

    // 加载模版
    private void loadTemplate(TemplateModel templateModel) {
        // A previous load is cancelled and detached so that only the latest chosen template can
        // reach the shared callback.
        if (templateLoader != null) {
            templateLoader.cancel();
            templateLoader.removeCallback(loadCallback);
        }
        templateLoader = new TemplatePayListMission(templateModel.getId());
        if (loadCallback == null) {
            loadCallback = new DataLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(Object obj) {
                    applyTemplate((TemplateModel) obj);
                }

                public void applyTemplate(final TemplateModel templateModel) {
                    // The callback detaches and hides the loading dialog before parsing. That way
                    // the dialog also closes when parsing throws.
                    templateLoader.removeCallback(this);
                    editor.getView().hideLoadingDialog();
                    String json = templateModel.getPdata();
                    try {
                        JsonObject obj = new JsonObject(json);
                        // Only the first page of the "json" array is used. Parse or load failures
                        // are reported and shown as a toast, without reaching changeTemplate.
                        JsonObject page = obj.getJsonArray("json").getJsonObject(0);
                        Page page1 = ElementFactory.loadPage(page, editor.getScreenWidth());
                        editor.changeTemplate(page1, templateModel, 0);
                    } catch (Exception e) {
                        CrashReport.postCatchedException(e);
                        ToastUtil.showToastOnMainThread("更换版式失败！");
                    }
                }

                @Override
                public void onLoadError(int errorCode, String msg) {
                    templateLoader.removeCallback(this);
                    editor.getView().hideLoadingDialog();
                    ToastUtil.showToastOnMainThread("加载模版数据失败");
                }
            };
        }
        // Cancelling the loading dialog cancels the loader but leaves the callback registered.
        editor.getView().showLoadingDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (templateLoader != null) {
                    templateLoader.cancel();
                }
            }
        });
        // Loading starts only after the callback and the loading dialog are both in place.
        templateLoader.load(loadCallback);
    }
}
