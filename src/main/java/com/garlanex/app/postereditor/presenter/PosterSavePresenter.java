/*
 * Saves the poster being edited after making sure the user may use its template. A free poster
 * (price 0) saves at once. For a priced poster, a lease flag of "1" triggers a membership check,
 * and any other flag triggers a purchase check on the template id; a member with poster rights or
 * a confirmed purchase then reaches startSaveTask. The save runs through
 * PosterEditor.saveAndPublish, and SaveView is told about loading, errors and success. detach
 * clears editor and view, after which every callback returns early.
 */
package com.garlanex.app.postereditor.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.postereditor.editor.PosterEditor;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.utils.BackgroundWorker;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.BooleanMission;
import com.garlanex.app.store.data.MemberAuthMission;
import com.garlanex.app.store.holder.ProjectEntry;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.toast.ToastUtil;

public class PosterSavePresenter implements BaseDataMission.DataCallback<Boolean>,
        MemberAuthMission.AuthCallback {

    /**
     * An error code from the save task that also makes the view show the template error, in
     * addition to the toast.
     */
    public static final int ENABLE_NOT_FOUND_CODE = 40000;
    private SaveView view;

    /**
     * Set by cancel and reset at the start of each save attempt. It is checked before saving
     * starts and again before a result is reported.
     */
    private boolean cancelled;

    private PosterEditor editor;


    private MemberAuthMission authTask;
    private BooleanMission priceTask;
    private BackgroundWorker.TaskRunnable<Object, Boolean> fontLoadTask;
    /**
     * Decides between onSaveOpenEditor and onSaveSuccess once a save succeeds.
     */
    private boolean openEditor;
    private static final String ENABLED_VALUE = "1";

    public PosterSavePresenter(PosterEditor editor, SaveView view) {
        this.editor = editor;
        this.view = view;
    }

    public void save() {
        // Nothing happens after detach.
        if (editor == null || view == null) {
            return;
        }
        openEditor = false;
        savePoster();
    }

    private void savePoster() {
        PosterModel poster = editor.getPoster();
        // A poster with no owner uid is given the current session uid before saving.
        if (TextUtils.isEmpty(poster.getUid()))
            poster.setUid(UserSession.getCurrentUid());//设置用户uid
        cancelled = false;

        float price = poster.getPrice();

        // The comparison is exact, so only a price of exactly 0 skips the permission checks.
        if (price == 0) {
            startSaveTask();
        } else {
            // Loading is shown here for the checks, and startSaveTask shows it again.
            view.showLoading();
            String enable = poster.getEnableLease();
            boolean canDirt = ENABLED_VALUE.equals(enable);
            if (canDirt) {
                startAuthCheck();
            } else {
                checkPurchased(poster.getTemplateId());
            }
        }
    }

    /**
     * Same flow as save, but success opens the editor through onSaveOpenEditor.
     */
    public void saveAndOpen() {
        openEditor = true;
        savePoster();
    }

    private void startAuthCheck() {
        // Created once and reused for later checks.
        if (authTask == null) {
            authTask = new MemberAuthMission(this);
        }
        authTask.loadAuth();
    }

    @Override
    public void loadAuthSuccess(AuthModel model) {
        if (editor == null || view == null) return;

        String enablePouster = model.getEnablePoster();
        // A member whose enablePoster is "1" saves without a purchase check. Any other value falls
        // back to checking the template purchase.
        if (ENABLED_VALUE.equals(enablePouster)) {
            startSaveTask();
        } else {
            PosterModel poster = editor.getPoster();
            if (poster != null) {
                checkPurchased(poster.getTemplateId());
            }
        }
    }

    @Override
    public void loadAuthFailed() {
        if (view != null) {
            view.hideLoading();
        }
        // Loading is hidden and the save stops, so the user must start it again.
        ToastUtil.showToast(R.string.maka_exception_network);
    }

    private void checkPurchased(String templateId) {
        // An empty template id counts as purchased and goes straight to saving.
        if (TextUtils.isEmpty(templateId)) {
            onDataLoaded(true);
            return;
        }
        // A cancelled price mission is replaced with a new one, because cancel may have stopped
        // the previous one.
        if (priceTask == null || priceTask.isCancelled()) {
            priceTask = new BooleanMission(this);
        }
        priceTask.loadWithSuffix(templateId);
    }

    @Override
    public void onDataLoaded(Boolean purchaseResult) {
        if (editor == null || view == null) {
            return;
        }
        // A null result shows a network error toast and stops the save.
        if (purchaseResult == null) {//后台的判断为null的情况，
            ToastUtil.showToast(R.string.maka_exception_network);
            return;
        }
        // The purchase outcome is stored on the poster through setBought before the code either
        // saves or shows the template error.
        if (purchaseResult) {
            editor.getPoster().setBought(true);
            startSaveTask();
        } else {
            editor.getPoster().setBought(false);
            view.hideLoading();
            view.showError(editor.getPoster().getTemplateId());
        }
    }


    @Override
    public void onLoadFailed(String tip) {
        if (editor == null || view == null) {
            return;
        }
        view.hideLoading();
        ToastUtil.showToastOnMainThread(tip);
    }

    /**
     * A pending auth result still arrives, but any path into startSaveTask then returns because
     * cancelled is true.
     */
    public void cancel() {
        cancelled = true;
        if (priceTask != null)
            priceTask.cancel();
        if (fontLoadTask != null)
            fontLoadTask.cancel();
    }

    private void startSaveTask() {
        if (cancelled || editor == null || view == null) {
            return;
        }
        view.showLoading();

        // The returned runnable is kept so that cancel can stop the save.
        fontLoadTask = editor.saveAndPublish(new BackgroundWorker.BackgroundTask<String, Boolean>() {
            // These fields are filled on the background thread and read in onResult.
            String errorMessage;
            int errorCode;
            MyProjectModel project;

            @Override
            public Boolean doInBackground(String... params) {
                if (editor == null || view == null) {
                    return false;
                }
                // An unmodified poster reports success without sending a request, which leaves
                // project null for the success event.
                if (!editor.isModified()) {
                    return true;
                }
                // The task runs synchronously on the background thread. The modified flag is
                // cleared only on success, so after a failure the next save sends the poster
                // again.
                PosterRepository.SaveTask task = PosterRepository.getInstance().newSaveTask(editor.getPoster(), null);

                boolean result = task.execute();
                if (result) {
                    editor.setModified(false);
                }
                errorMessage = task.getErrorMessage();
                errorCode = task.getErrorCode();
                this.project = task.getProject();
                return result;
            }

            @Override
            public void onResult(@Nullable Boolean result) {
                if (editor == null || view == null) {
                    return;
                }
                // Loading is hidden even after a cancel, before the cancelled check returns.
                view.hideLoading();

                if (cancelled) return;
                if (result == null || !result) {
                    // A failure with a message toasts that message, and code 40000 also shows the
                    // template error. A failure without a message shows an empty toast.
                    if (errorMessage != null) {
                        ToastUtil.showToastOnMainThread(errorMessage);

                        if (errorCode == ENABLE_NOT_FOUND_CODE) {
                            view.showError(editor.getPoster().getTemplateId());
                        }
                    } else {
                        ToastUtil.showToastOnMainThread("");
                    }
                } else {
                    // Success is broadcast on the EventBus as a ProjectEntry of type "poster"
                    // before the view callback runs.
                    EventBus.getInstance().post(new ProjectEntry(project, 0, "poster"));
                    if (openEditor) {
                        view.onSaveOpenEditor();
                    } else {
                        view.onSaveSuccess();
                    }
                }
            }

            @Override
            public void onCancel() {
                if (editor == null || view == null) {
                    return;
                }
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                if (editor == null || view == null) {
                    return;
                }
                view.hideLoading();
                // Any exception from the background save ends in this fixed error toast.
                ToastUtil.showToastOnMainThread("保存出错，请重试");
            }
        });
    }

    /**
     * After this, every callback and every save step sees null and returns without touching the
     * view.
     */
    public void detach() {
        editor = null;
        view = null;
    }

    /**
     * Every call in this class passes the poster's template id to showError.
     */
    public interface SaveView {
        void showError(String tip);

        void showLoading();
        void hideLoading();
        void onSaveSuccess();
        void onSaveOpenEditor();
    }
}
