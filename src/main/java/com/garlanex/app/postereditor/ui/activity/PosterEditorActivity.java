/*
 * Hosts the poster editor screen, which wires a PosterEditor controller to a set of edit panels, a
 * tab bar, a scroll view and the save flow. The poster model comes from the launching intent, or
 * from saved state when the activity is recreated. Tab taps and element selections both go through
 * selectTab, which keeps at most one panel active and moves the tab bar out of the way while a
 * panel shows. Lifecycle calls, saved state and activity results are passed on to every panel.
 * Saving goes through PosterSavePresenter, which reports back through the SaveView callbacks here
 * and can lead to the buy, login or preview screens.
 */
package com.garlanex.app.postereditor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.dialog.CustomAlertDialog;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.login.LoginActivity;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.postereditor.core.DatabaseHolder;
import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.editor.EditorControllerImpl;
import com.garlanex.app.postereditor.editor.EditorHost;
import com.garlanex.app.postereditor.editor.EditorPanel;
import com.garlanex.app.postereditor.editor.PosterEditor;
import com.garlanex.app.postereditor.editor.base.EditToolbar;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.editor.base.ExpandableViewGroup;
import com.garlanex.app.postereditor.editor.bgconfig.BgConfigPanel;
import com.garlanex.app.postereditor.editor.imageconfig.ImageConfigPanel;
import com.garlanex.app.postereditor.editor.template.TemplateChangeHandler;
import com.garlanex.app.postereditor.editor.text.TextEditPanel;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.presenter.PosterSavePresenter;
import com.garlanex.app.postereditor.presenter.UndownloadFontsPresenter;
import com.garlanex.app.postereditor.resource.PosterResources;
import com.garlanex.app.postereditor.resource.ResourceManager;
import com.garlanex.app.postereditor.ui.fragment.TypefaceDownloadFragment;
import com.garlanex.app.postereditor.utils.BackgroundWorker;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.HttpUtil;
import com.garlanex.app.util.system.ViewInjector;
import com.garlanex.app.util.toast.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterEditorActivity extends MakaCommonActivity implements PosterSavePresenter.SaveView, EditorHost {

    /**
     * Tab keys that reportTabClick recognises; any other key still selects a panel but records no
     * statistic.
     */
    private static final String TAG_TEMPLATE = "template";
    private static final String TAG_BG = "bg";
    private static final String TAG_PIC = "pic";
    private static final String TAG_PTEXT = "ptext";
    public static final String FONTS_KEY = "fonts";
    @ViewInjector.ViewId(R.id.title_bar_layout)
    private ViewGroup titleBarLayout;
    @ViewInjector.ViewId(R.id.tab_bar_layout)
    private ViewGroup tabBarLayout;
    @ViewInjector.ViewId(R.id.render_layout)
    private ViewGroup renderLayout;
    @ViewInjector.ViewId(R.id.scrollView)
    private NestedScrollView scrollView;
    @ViewInjector.ViewId(R.id.title)
    private TextView titleView;
    @ViewInjector.ViewId(R.id.editor_edit_item_group)
    private ExpandableViewGroup editItemGroup;

    private PosterEditor editor;
    /**
     * Panels keyed by the string resource tags registered in initPanels; selectTab looks them up
     * with the tab view's tag or the selected element's type.
     */
    private Map<String, EditorPanel> panels;
    /**
     * The single panel currently entered, or null when the tab bar is showing.
     */
    private EditorPanel activePanel;
    private PosterSavePresenter savePresenter;
    private LoadingDialog loadingDialog;
    /**
     * Bottom padding of the scroll view as laid out, captured in onContentChanged so
     * setBottomPadding(-1) can put it back.
     */
    private int contentPaddingBottom;
    private EditToolbar toolbar;
    /**
     * At most one font download dialog is kept; showFontDownload dismisses the old one before
     * creating another.
     */
    private TypefaceDownloadFragment typefaceFragment;
    private Bundle savedState;
    /**
     * Forwards editor events to the toolbar; the toolbar may still be null while the editor is
     * being set up in initData.
     */
    private final PosterEditor.EditorListener editorListener = new PosterEditor.EditorListener() {
        @Override
        public void onPageSelected(Page page) {
        }

        @Override
        public void onElementSelected(Element element) {
            if (toolbar != null) {
                toolbar.toggleGroup();
            }
        }

        @Override
        public void onStackChanged(boolean canRedo, boolean canUndo) {
            if (toolbar != null) {
                toolbar.setUndoRedoEnabled(canRedo, canUndo);
            }
        }

        public void onSelectionCleared() {
        }
    };
    /**
     * The tab views' tags are panel keys, so a tap selects that panel as if the user chose it from
     * the tab bar.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof String)
                selectTab((String) tag, true);
        }
    };
    private UndownloadFontsPresenter undownloadFontsPresenter;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_poster_editor);
        // Views injected in onContentChanged, including editItemGroup and titleView, must already
        // be set before initData reads them.
        savedState = savedInstanceState;
        initData(savedInstanceState);
    }

    @Override
    public boolean onExceptions() {
        return true;
    }

    /**
     * Creates the editor controller, settles on a poster model and opens it, then shows its title.
     */
    private void initData(Bundle savedInstanceState) {
        editor = new EditorControllerImpl(this, this);
        editor.addPageListener(editorListener);
        Intent intent = getIntent();
        PosterModel posterModel = intent.getParcelableExtra("model");
        // On recreation the intent model wins; only when it is absent is the copy written by
        // onSaveInstanceState under the same "model" key used, and that copy is flagged as having
        // a draft.
        if (savedInstanceState != null) {
            Log.w("MakaCommonActivity", "initData: todo restore");
            if (posterModel == null) {
                posterModel = savedInstanceState.getParcelable("model");
                if (posterModel == null) {
                    // With neither source the screen closes and the missing model is reported as a
                    // caught exception instead of crashing.
                    finish();
                    CrashReport.postCatchedException(new RuntimeException("PosterModel is null"));
                    return;
                }
                posterModel.setHasDraft(true);
            }
            Log.i("MakaCommonActivity", "initData: has savedInstanceState:");
        }

        panels = new HashMap<>();
        toolbar = new EditToolbar(editor, editItemGroup);
        editor.open(posterModel);
        setTitleText(posterModel.getTitle());
    }

    private void bindPoster(PosterModel posterModel) {
    }

    private void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Builds the four panels, attaches each to this host and registers it under its resource tag.
     * Running again replaces earlier entries under the same keys.
     */
    private void initPanels() {
        TextEditPanel textPanel = new TextEditPanel(findViewById(R.id.text_editor_layout),
                editor);
        textPanel.attach(this);
        String key = getString(R.string.tag_poster_editor_text);
        panels.put(key, textPanel);
        ImageConfigPanel imagePanel = new ImageConfigPanel(findViewById(R.id.editor_container), editor);
        imagePanel.attach(this);
        key = getString(R.string.tag_poster_editor_image);
        panels.put(key, imagePanel);
        BgConfigPanel bgPanel = new BgConfigPanel(editor);
        bgPanel.attach(this);
        key = getString(R.string.tag_poster_editor_bg);
        panels.put(key, bgPanel);
        TemplateChangeHandler templatePanel = new TemplateChangeHandler(editor);
        templatePanel.attach(this);
        key = getString(R.string.tag_poster_editor_template);
        panels.put(key, templatePanel);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: panels release first, then any running save is cancelled, then the
        // editor is closed and nulled so late callbacks can check for it.
        if (panels != null) {
            for (EditorPanel panel : panels.values()) {
                panel.release();
            }
        }
        if (savePresenter != null) {
            savePresenter.cancel();
        }
        if (editor != null) {
            editor.close();
            editor = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (panels != null) {
            for (EditorPanel panel : panels.values()) {
                panel.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        if (panels != null) {
            for (EditorPanel panel : panels.values()) {
                panel.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editor != null) {
            // Stores the live poster so initData can restore it when the intent carries no model.
            outState.putParcelable("model", editor.getPoster());
        }
        if (panels != null) {
            for (EditorPanel panel : panels.values()) {
                panel.saveState(outState);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A panel that consumes the result stops further handling
        if (panels != null) {
            for (EditorPanel panel : panels.values()) {
                if (panel.onActivityResult(requestCode, resultCode, data))
                    return;
            }
        }
        // Codes handled after no panel consumed the result: 2000 follows the buy dialog shown from
        // a save error, 3000 carries a new title, 3001 returns from login started by onSaveClick.
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_OK) {
                    // After a purchase the bought flag comes from the result and the save that
                    // failed earlier is run again.
                    editor.getPoster().setBought(data.getBooleanExtra("bought", false));
                    if (savePresenter == null)
                        savePresenter = new PosterSavePresenter(editor, this);
                    savePresenter.save();
                }
                break;
            // This code marks the poster bought only when the buy screen reports success.
            case 2001:
                if (resultCode == RESULT_OK)
                    editor.getPoster().setBought(true);
                break;
            case 3000:
                if (resultCode == RESULT_OK) {
                    String title = data.getStringExtra("title");
                    if (title != null)
                        setTitleText(title);
                }
                break;
            case 3001:
                // Saving resumes only if the login actually produced a current user id.
                if (resultCode == RESULT_OK && UserSession.getCurrentUid() != null) {
                    if (savePresenter == null)
                        savePresenter = new PosterSavePresenter(editor, this);
                    savePresenter.save();
                }
                break;
        }
    }

    /**
     * Runs when the content view is set: injects the annotated view fields, records the scroll
     * view's original bottom padding and attaches the tab listener to every child of the tab
     * container.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ViewInjector.inject(this, getWindow().getDecorView());
        contentPaddingBottom = scrollView.getPaddingBottom();
        ViewGroup tabContainer = (ViewGroup) tabBarLayout.findViewById(R.id.editor_tab_container);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setOnClickListener(tabClickListener);
        }
    }

    /**
     * Packs the poster under "model", the key initData reads, plus the entry point under "from".
     */
    private static Intent createIntent(Activity activity, PosterModel posterModel, String from) {
        Intent intent = new Intent(activity, PosterEditorActivity.class);
        intent.putExtra("model", posterModel);
        intent.putExtra("from", from);
        return intent;
    }

    /**
     * Back is consumed in steps: first a selected element is deselected, then an open panel is
     * closed; only when neither applies does it return false.
     */
    private boolean handleBack() {
        if (editor.getSelectedElement() != null) {
            editor.clearSelection();
        } else if (activePanel != null) {
            hideEditPanel();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            // Unsaved changes trigger the save prompt; otherwise the editing id is cleared before
            // leaving.
            if (editor.isModified()) {
                showSaveDialog();
            } else {
                PosterRepository.clearEditingId();
                super.onBackPressed();
            }
        }
    }

    /**
     * Saving goes through saveAndOpen on the presenter, while declining calls onSaveOpenEditor,
     * which leaves without saving.
     */
    private void showSaveDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(R.string.maka_toast);
        dialog.setMessage(R.string.maka_save_tip);
        dialog.setPositiveButton(R.string.maka_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordSaveClick();
                if (savePresenter == null)
                    savePresenter = new PosterSavePresenter(editor, PosterEditorActivity.this);
                savePresenter.saveAndOpen();
            }
        });
        dialog.setNegativeButton(R.string.maka_no_save_, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSaveOpenEditor();
            }
        });
        dialog.show();
    }

    @Override
    public void onSaveOpenEditor() {
        PosterRepository.clearEditingId();
        editor.close();
        finish();
    }

    @Override
    public void onElementSelected(Element element) {
        // The element type doubles as the panel key, so selecting a text element opens the panel
        // registered under the text tag, with inTab false.
        selectTab(element.getType(), false);
        if (activePanel != null) {
            activePanel.reset();
        }
    }

    @Override
    public void attachRender(View view) {
        renderLayout.removeAllViews();
        renderLayout.addView(view, 0);
        initPanels();
    }

    @Override
    public void selectTab(String key, boolean inTab) {
        reportTabClick(key);
        EditorPanel panel = panels.get(key);
        if (panel == null) {
            hideEditPanel();
        } else if (activePanel == panel) {
            activePanel.setEditing(inTab);
        } else {
            if (activePanel != null)
                activePanel.exit();
            activePanel = panel;
            if (activePanel.enter(inTab))
                showEditPanel();
            else
                activePanel = null;
        }
    }

    private void reportTabClick(String key) {
        Map<String, String> map = new HashMap<>();
        // Each event carries the same fixed location parameter; the picture event adds a source
        // parameter.
        map.put("位置", "海报");
        if (TAG_TEMPLATE.equals(key)) {
            StatUtil.recordClickWithParams("NEW_EDITOR_TEMPLATE_CLICK", map);
        } else if (TAG_BG.equals(key)) {
            StatUtil.recordClickWithParams("NEW_EDITOR_BACKGROUND_CLICK", map);
        } else if (TAG_PIC.equals(key)) {
            map.put("来源", "图片");
            StatUtil.recordClickWithParams("NEW_EDITOR_IMAGES_CLICK", map);
        } else if (TAG_PTEXT.equals(key)) {
            StatUtil.recordClickWithParams("NEW_EDITOR_TEXT_CLICK", map);
        }
    }

    private void showEditPanel() {
        if (activePanel != null) {
            // Pads the scroll content by the panel's height so the poster can scroll above the
            // panel, then slides the tab bar down by its own height.
            setBottomPadding(activePanel.getHeight());
        }
        tabBarLayout.animate().translationY(tabBarLayout.getHeight()).setDuration(300).start();
    }

    @Override
    public void hideEditPanel() {
        if (activePanel != null)
            activePanel.exit();
        activePanel = null;
        // Undoes showEditPanel: the tab bar slides back and the padding returns to its original
        // value.
        tabBarLayout.animate().translationY(0).setDuration(240).start();
        setBottomPadding(-1);
    }

    @Override
    public void onEditorIdle() {

    }

    @Override
    public void nudgeScroll() {
        scrollView.smoothScrollBy(0, 0);
        scrollView.smoothScrollBy(0, 0);
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void dismissEditPanel() {
        handleBack();
    }

    @Override
    public int getVisibleHeight() {
        // Height left for the poster inside the scroll view; for example a 1000 px view with 300
        // px bottom and 0 px top padding gives 700.
        return scrollView.getHeight() - scrollView.getPaddingBottom() - scrollView.getPaddingTop();
    }

    @Override
    public int getTopInset() {
        return 0;
    }

    @Override
    public int getBottomInset() {
        return 0;
    }

    @Override
    public int getScrollOffset() {
        return scrollView.getScrollY();
    }

    @Override
    public void scrollTo(int offset, boolean smooth) {
        if (smooth)
            scrollView.smoothScrollTo(0, offset);
        else
            scrollView.scrollTo(0, offset);
    }

    @Override
    public void setBottomPadding(int px) {
        // A negative value restores the original bottom padding
        if (px < 0)
            px = contentPaddingBottom;
        // A result of zero is never applied. If the original padding was zero, restoring leaves
        // the panel's padding in place.
        if (px > 0)
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                    scrollView.getPaddingRight(), px);
    }

    @Override
    public void showLoadingDialog(DialogInterface.OnCancelListener cancelListener) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The dialog can be cancelled only when a cancel listener is given; the same dialog
        // instance is reused across calls.
        loadingDialog.setCancelable(cancelListener != null);
        loadingDialog.setOnCancelListener(cancelListener);
        loadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void showFontDownload(List<Font> fonts) {
        // An empty list shows nothing.
        if (fonts.size() == 0) return;
        if (typefaceFragment != null) {
            typefaceFragment.dismiss();
        }
        typefaceFragment = TypefaceDownloadFragment.newInstance(fonts);
        typefaceFragment.setPurchaseListener(new TypefaceDownloadFragment.FontPurchaseListener() {
            @Override
            public void onFontPurchased(Font font) {
                // A purchased font whose file exists locally is removed from the pending list and
                // loaded into the editor right away.
                if (ResourceManager.getFontFile(font) != null && editor != null) {
                    typefaceFragment.getRemainingFonts().remove(font);
                    editor.getResource().loadFont(font);
                }
            }
        });
        // On closing, the remaining fonts are passed to a background task that filters them
        // against the project data. The result is loaded on the main thread, the poster is marked
        // modified and the text panel's font list is reloaded from its first page.
        typefaceFragment.setResultListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.getTaskHelper().execute("removeUnDownloadTextFonts", new BackgroundWorker.NoOpCallback<List<Font>, List<Font>>() {
                    @Override
                    public List<Font> doInBackground(List<Font>... params) throws Exception {
                        List<Font> fontList = params[0];
                        return ElementUtils.filterFontList(editor.getProjectData(), fontList);
                    }

                    @Override
                    public void onResult(@Nullable List<Font> result) {
                        editor.setModified(true);
                        if (result != null && result.size() > 0) {
                            for (Font font : result) {
                                if (editor != null) {
                                    editor.getResource().loadFont(font);
                                }
                            }
                        }
                        String key = getString(R.string.tag_poster_editor_text);
                        ((TextEditPanel) panels.get(key)).loadFontPage(0);
                    }

                }, new List[]{typefaceFragment.getRemainingFonts()});
            }
        });
        typefaceFragment.show(getSupportFragmentManager(), "posterEditor_typeface_download");
    }

    public void onBackClick(View v) {
        Map<String, String> map = new HashMap<>();
        map.put("位置", "海报");
        StatUtil.recordClickWithParams("NEW_EDITOR_BACK_CLICK", map);
        onBackPressed();
    }

    public void onSaveClick(View v) {
        recordSaveClick();
        // Without a session, login is started with 3001, and onActivityResult saves once it
        // returns with a user.
        if (UserSession.getInstance() == null) {
            LoginActivity.startForResult(this, 3001);
        } else {
            if (savePresenter == null)
                savePresenter = new PosterSavePresenter(editor, this);
            savePresenter.save();
        }
    }

    private void recordSaveClick() {
        Map<String, String> map = new HashMap<>();
        map.put("位置", "海报");
        StatUtil.recordClickWithParams("NEW_EDITOR_SAVE_CLICK", map);
    }

    @Override
    public void showLoading() {
        // Cancelling the loading dialog also cancels the save in progress.
        showLoadingDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (savePresenter != null)
                    savePresenter.cancel();
            }
        });
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void showError(String templateId) {
        showBuyDialog(templateId, 2000);
    }

    private void showBuyDialog(final String templateId, final int requestCode) {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(R.string.maka_buy_tip);
        dialog.setMessage(R.string.maka_template_buy_msg);
        dialog.setPositiveButton(R.string.maka_buy_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PosterEditorActivity.this, BuyTemplateActivity.class);
                intent.putExtra("id", templateId);
                intent.putExtra("type", "poster");
                intent.putExtra("fromEditor", true);
                startActivityForResult(intent, requestCode);
            }
        });
        dialog.setNegativeButton(R.string.maka_use_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing to keep editing drops the pending save.
                if (savePresenter != null)
                    savePresenter.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onSaveSuccess() {
        // After a successful save the editing id is cleared and the preview screen opens with the
        // saved poster.
        PosterRepository.clearEditingId();
        recordPreviewClick();
        PosterPreviewActivity.startFromPoster(this, editor.getPoster());
    }

    private void recordPreviewClick() {
        Map<String, String> map = new HashMap<>();
        map.put("来源", "海报");
        StatUtil.recordClickWithParams("NEW_EDITOR_PREVIEW_ACTIVE", map);
    }

    public static void startFromTemplate(Activity activity, TemplateModel templateModel) {
        // Creates a new poster for the current user from the template and writes the template's
        // page data to its local resources before the editor opens. Any exception is printed and
        // the editor is not started.
        PosterModel posterModel = PosterRepository.getInstance().createPoster(UserSession
                .getCurrentUid(), templateModel.getType(), templateModel);
        try {
            PosterResources resources = new PosterResources(activity, posterModel);
            resources.saveDataJson(templateModel.getPdata());
            resources.clear();
            Intent intent = createIntent(activity, posterModel, "template");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFromMyProject(Activity activity, MyProjectModel myProjectModel) {
        PosterModel posterModel = PosterRepository.toPosterModel(myProjectModel);
        // The project must convert to a model with both an event id and a user id; otherwise only
        // an error toast is shown.
        if (posterModel == null || posterModel.getEventId() == null || posterModel.getUid() == null)
            ToastUtil.showToast(R.string.maka_data_error);
        else
            startFromPoster(activity, posterModel, "my_project");
    }

    public static void startFromPoster(Activity activity, PosterModel posterModel, String from) {
        activity.startActivity(createIntent(activity, posterModel, from));
    }

    /**
     * Opens a fixed debug poster, downloading its data first if it is not stored locally yet.
     */
    public static void openDebugPoster(final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        // The debug poster is looked up by its fixed local id, so the download happens only the
        // first time.
        PosterModel posterModel = DatabaseHolder.getDatabase().queryById("debug04", PosterModel.class);
        if (posterModel == null) {
            progressDialog.show();
            final PosterModel debugPoster = PosterRepository.getInstance().createPoster(UserSession
                    .getCurrentUid(), "poster", null);
            debugPoster.setLocalId("debug04");
            debugPoster.setJsonUrl(ApiUrls.baseUrl + "json/" +
                    "T_DEBUG_v7.json");
            // The record is stored before its JSON is fetched, so later calls open it directly
            // even if the download fails.
            DatabaseHolder.getDatabase().save(debugPoster);
            new AsyncTask<PosterModel, Void, String>() {
                @Override
                protected String doInBackground(PosterModel... params) {
                    String jsonUrl = params[0].getJsonUrl();
                    String json = null;
                    try {
                        // Download errors are printed and leave the result null.
                        json = HttpUtil.get(jsonUrl, 30);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return json;
                }

                @Override
                protected void onPostExecute(String s) {
                    onJsonLoaded(s);
                }

                protected void onJsonLoaded(String s) {
                    progressDialog.dismiss();
                    try {
                        PosterResources resources = new PosterResources(activity, debugPoster);
                        resources.saveDataJson(s);
                        resources.clear();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = createIntent(activity, debugPoster, null);
                    // Either branch opens the editor for a result under request code 101; the new
                    // poster opens once the JSON step completes.
                    activity.startActivityForResult(intent, 101);
                }
            }.execute(debugPoster);

        } else {
            Intent intent = createIntent(activity, posterModel, null);
            activity.startActivityForResult(intent, 101);
        }

    }
}
