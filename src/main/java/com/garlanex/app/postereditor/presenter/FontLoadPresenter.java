/*
 * Checks the user's membership, then starts loading the poster's fonts that are not yet on the
 * device. start fires a MemberAuthMission. On success, the enableFont flag decides member status,
 * and a fresh UndownloadFontsPresenter is built with that status and the views passed to setViews,
 * so setViews must be called before the auth result arrives. stop releases the font presenter and
 * cancels the auth request.
 */
package com.garlanex.app.postereditor.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.editor.EditorControllerImpl;
import com.garlanex.app.postereditor.editor.EditorHost;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.model.Poster;
import com.garlanex.app.store.data.MemberAuthMission;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.util.toast.ToastUtil;

public class FontLoadPresenter implements MemberAuthMission.AuthCallback {
    private final PosterModel poster;
    private EditorHost editorView;
    private Context context;
    private final Poster templateModel;
    private final PosterModel template;
    private final boolean fromEditor;
    private EditorControllerImpl fontEditor;
    private MemberAuthMission authTask;
    private UndownloadFontsPresenter fontPresenter;
    /**
     * Server value that marks a feature as enabled for the user.
     */
    public static final String ENABLED_VALUE = "1";

    public FontLoadPresenter(Context context, PosterModel poster, Poster template, PosterModel holderTemplate,
                             boolean fromEditor) {
        this.context = context;
        this.templateModel = template;
        this.poster = poster;
        this.template = holderTemplate;
        this.fromEditor = fromEditor;
    }

    public void setViews(EditorHost editorView, EditorControllerImpl fontEditor) {
        this.editorView = editorView;
        this.fontEditor = fontEditor;
    }

    public void start() {
        // The auth mission is created once and reused. Cancelling it first drops any request still
        // in flight, so only the latest call reports back.
        if (authTask == null) {
            authTask = new MemberAuthMission(this);
        }
        authTask.cancel();
        authTask.loadAuth();
    }

    @Override
    public void loadAuthSuccess(AuthModel model) {
        boolean isMember = ENABLED_VALUE.equals(model.getEnableFont());
        startFontLoad(templateModel, poster, fromEditor, isMember);
    }

    @Override
    public void loadAuthFailed() {
        // An auth failure only shows a network error toast, and no font loading starts.
        ToastUtil.makeToast(context.getString(R.string.maka_exception_network));
    }


    /**
     * 加载未下载字体文件
     */
    private void startFontLoad(@Nullable Poster templateModel, PosterModel poster, boolean fromEditor, boolean isMember) {
        // The previous font presenter is released so that a repeated start does not leave its
        // requests or its subscription running.
        if (fontPresenter != null) {
            fontPresenter.release();
        }
        fontPresenter = new UndownloadFontsPresenter(editorView, fontEditor, isMember);

        // A poster with no event id, or one opened from the editor, loads fonts by its own
        // template id. Otherwise the fonts come from templateModel, which the parameter annotation
        // allows to be null.
        if (poster.getEventId() == null || fromEditor) {
            fontPresenter.loadTemplateFonts(poster);
        } else {
            fontPresenter.loadTaskFonts(templateModel);
        }
    }

    /**
     * The null checks let this run even when start was never called.
     */
    public void stop() {
        if (fontPresenter != null) {
            fontPresenter.release();
        }
        if (authTask != null)
            authTask.cancel();
    }
}
