/*
 * Works out which of a poster's fonts must be downloaded and asks the editor host to show them.
 * loadTemplateFonts requests both the template font list and the member font list and waits for
 * both callbacks, while loadTaskFonts waits only for the member list. onLoadFinished then builds
 * the set of template fonts missing from the member list. downloadFonts scans the poster's own
 * fonts on an AsyncTask, loading fonts already on disk into the editor and queueing the rest, and
 * downloadFontFiles hands the queue to ResourceManager and reports the result to editorView.
 * release drops the view, cancels both missions and unsubscribes.
 */
package com.garlanex.app.postereditor.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.postereditor.core.ApiException;
import com.garlanex.app.postereditor.editor.EditorHost;
import com.garlanex.app.postereditor.editor.PosterEditor;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.mission.MemberFontMission;
import com.garlanex.app.postereditor.mission.TemplateFontsMission;
import com.garlanex.app.postereditor.mission.TemplatePayList;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.model.Poster;
import com.garlanex.app.postereditor.resource.ResourceManager;
import com.garlanex.app.store.model.Font;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UndownloadFontsPresenter {
    private static final String TAG = "UndownloadFontsPresenter";

    private EditorHost editorView;
    private PosterEditor editor;
    private Subscription subscription;
    private TemplateFontsMission templateFontsMission;
    private MemberFontMission memberFontMission;
    private List<Font> templateFonts = null;
    private List<Font> memberFonts = null;
    private Set<Font>  undownloaded;
    /**
     * 只有loadTaskFont时使用
     */
    private Poster loadTask;
    /**
     * 是否只等待会员字体列表
     */
    private boolean memberFontsLoaded;
    /**
     * Counts finished callbacks. onLoadFinished proceeds at 2, unless only the member list is
     * awaited, and then resets the count to 0.
     */
    private int loadCount = 0;
    /**
     * Set from the constructor's third argument, which FontLoadPresenter passes as its member
     * flag. It lets member fonts found on disk load without a download.
     */
    private boolean fromEditor;

    /**
     * Both callbacks count a completion even on error, so a failed list still lets onLoadFinished
     * run, with that list empty.
     */
    private final DataLoader.LoadCallback<TemplatePayList> memberCallback = new DataLoader.LoadCallback<TemplatePayList>() {
        @Override
        public void onLoadSuccess(TemplatePayList result) {
            loadCount++;
            memberFonts.clear();

            // When the result has no font list, the cleared list stays in place as the member
            // fonts.
            if (result != null && result.fonts != null) {
                memberFonts = result.fonts;
            }

            onLoadFinished();
        }

        @Override
        public void onLoadError(int code, String msg) {
            loadCount++;
            memberFonts.clear();
            onLoadFinished();

            // The error is reported to the crash service after onLoadFinished has run.
            CrashReport.postCatchedException(new ApiException(code, msg));
        }
    };

    private final DataLoader.LoadCallback<TemplatePayList> templateCallback = new DataLoader.LoadCallback<TemplatePayList>() {
        @Override
        public void onLoadSuccess(TemplatePayList result) {
            loadCount++;
            templateFonts.clear();

            if (result != null && result.fonts != null) {
                templateFonts = result.fonts;
            }

            onLoadFinished();
        }

        @Override
        public void onLoadError(int code, String msg) {
            loadCount++;
            templateFonts.clear();
            onLoadFinished();

            CrashReport.postCatchedException(new ApiException(code, msg));
        }
    };


    /**
     * The missions and empty lists are created here. The memberFontsLoaded field is set later by
     * the load method, not from this argument.
     */
    public UndownloadFontsPresenter(EditorHost editorView, PosterEditor fontEditor, boolean memberFontsLoaded) {
        this.editorView = editorView;
        this.editor = fontEditor;
        templateFontsMission = new TemplateFontsMission();
        templateFonts = new ArrayList<>();

        memberFontMission = new MemberFontMission();
        memberFonts = new ArrayList<>();
        this.fromEditor = memberFontsLoaded;
    }

    public void loadTemplateFonts(PosterModel task) {
        memberFontsLoaded = false;
        String templateId = task.getTemplateId();
        // With an empty template id no request is made, so no callback arrives and nothing is
        // downloaded.
        if (!TextUtils.isEmpty(templateId)) {
            templateFontsMission.setTemplateId(templateId);
            templateFontsMission.load(templateCallback);
            memberFontMission.load(memberCallback);
        }
    }

    public void loadTaskFonts(Poster template) {
        memberFontsLoaded = true;
        loadTask = template;

        // The template fonts are emptied, so onLoadFinished hands downloadFonts an empty set, and
        // the download list comes only from scanning the poster.
        templateFonts = new ArrayList<>();
        memberFontMission.load(memberCallback);
    }

    /**
     * 下载字体
     */
    private void downloadFonts(Poster akPosterData, final Set<Font> fonts) {
        new AsyncTask<Poster, Void, List<Font>>() {
            @Override
            protected List<Font> doInBackground(Poster... params) {
                // Runs off the main thread. fonts is the shared undownloaded set, and the scan
                // adds to it directly.
                List<Font> sourceFonts = ElementUtils.loadFontsSync(params[0]);
                Set<Font> fontsToDownload = fonts != null ? fonts : new HashSet<Font>();
                for (Font value : sourceFonts) {
                    // Fonts without an id are skipped entirely.
                    if (!TextUtils.isEmpty(value.getFontIdNo())) {
                        File file = ResourceManager.getFontFile(value);
                        // A font is loaded from disk only when its file exists and the font is
                        // owned (getOwn above 0) or is a member font while fromEditor is true. For
                        // example, a font that is neither owned nor a member font is queued even
                        // if its file is present.
                        if ((value.getOwn() > 0 ||
                                (memberFonts.contains(value) && fromEditor)) && file != null
                                && file.exists()) {
                            editor.getResource().loadFont(value);
                        } else {
                            fontsToDownload.add(value);
                        }
                    }
                }

                return new ArrayList<>(fontsToDownload);
            }

            @Override
            protected void onPostExecute(List<Font> fonts) {
                downloadFontFiles(fonts);
            }
        }.execute(akPosterData);
    }

    private void onLoadFinished() {//模板字体列表和会员字体列表都已返回，或只需会员字体列表时继续
        // Template loads return early until the second callback arrives, while task loads need
        // only one callback.
        if (!memberFontsLoaded && loadCount < 2) {
            return;
        }
        loadCount = 0;

        if (undownloaded == null) {
            undownloaded = new LinkedHashSet<>();
        }
        undownloaded.clear();
        // Adding both lists and then removing the member fonts leaves the template fonts that are
        // not member fonts: template {A,B} with member {B,C} gives {A}. LinkedHashSet keeps the
        // template order.
        undownloaded.addAll(templateFonts);
        undownloaded.addAll(memberFonts);
        undownloaded.removeAll(memberFonts);
        // Scans loadTask if loadTaskFonts set one, and otherwise the editor's project data.
        downloadFonts(loadTask != null ? loadTask: editor.getProjectData(), undownloaded);
    }


    private void downloadFontFiles(List<Font> fonts){
        // A null observable means there is nothing to subscribe to and no download prompt.
        Observable<List<Font>> observable = ResourceManager.getUndownloadedFonts(fonts);
        if (observable != null) {
            subscription = observable.subscribe(new Subscriber<List<Font>>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    CrashReport.postCatchedException(e);
                }

                @Override
                public void onNext(List<Font> fonts) {
                    // editorView is null after release, so emissions that arrive later are
                    // ignored.
                    if (editorView != null) {
                        editorView.showFontDownload(fonts);
                    }
                }
            });
        }
    }

    /**
     * The missions are nulled, so this presenter is not loaded again after release.
     * FontLoadPresenter builds a new one each time instead.
     */
    public void release() {
        editorView = null;

        if (templateFontsMission != null) {
            templateFontsMission.cancel();
            templateFontsMission = null;
        }
        if (memberFontMission != null) {
            memberFontMission.cancel();
            memberFontMission = null;
        }
        if (subscription != null)
            subscription.unsubscribe();
    }
}
