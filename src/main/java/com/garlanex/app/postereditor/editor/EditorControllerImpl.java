/*
 * Runs one poster editing session. It loads a poster's JSON on a background worker, normalizes it
 * into a Poster model, builds a ProjectRender for it, and then handles selection, attribute edits,
 * layer order, page edits and template swaps. Each edit changes the model first and then passes
 * through applyChange, which records a Command in the CommandHistory, marks the session modified
 * and schedules a save of the re-exported JSON. A single ElementTransformFrame overlay is moved
 * into the current PageRender, and its gesture listeners write back into the selected element.
 * Selection and editing calls depend on projectRender, pageRender and transformFrame, so they need
 * a finished open; close tears the session down.
 */
package com.garlanex.app.postereditor.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.postereditor.change.AttributeChange;
import com.garlanex.app.postereditor.change.AttributesChange;
import com.garlanex.app.postereditor.change.ChangeTarget;
import com.garlanex.app.postereditor.change.LayerOrderChange;
import com.garlanex.app.postereditor.change.PosterTemplateChange;
import com.garlanex.app.postereditor.change.ToggleChange;
import com.garlanex.app.postereditor.change.VisibilityChange;
import com.garlanex.app.postereditor.core.DatabaseHolder;
import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.postereditor.model.DataNode;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.ElementFactory;
import com.garlanex.app.postereditor.model.GroupElement;
import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.model.Poster;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.editor.base.ElementTransformFrame;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.editor.base.RenderTouchListener;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.presenter.FontLoadPresenter;
import com.garlanex.app.postereditor.presenter.UndownloadFontsPresenter;
import com.garlanex.app.postereditor.render.ElementRender;
import com.garlanex.app.postereditor.render.PageRender;
import com.garlanex.app.postereditor.render.ProjectRender;
import com.garlanex.app.postereditor.resource.PosterResources;
import com.garlanex.app.postereditor.utils.BackgroundWorker;
import com.garlanex.app.postereditor.utils.BackgroundWorker.BackgroundTask;
import com.garlanex.app.postereditor.utils.BackgroundWorker.TaskRunnable;
import com.garlanex.app.postereditor.utils.command.Command;
import com.garlanex.app.postereditor.utils.command.CommandHistory;
import com.garlanex.app.util.AppConfig;
import com.garlanex.app.util.json.JsonArray;
import com.garlanex.app.util.json.JsonException;
import com.garlanex.app.util.json.JsonObject;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.view.createproject.util.MakaUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as the listener of its own CommandHistory, so changes to the undo and redo
 * counts and replayed commands come back here to update listeners, reselect the affected element
 * and save.
 */
public class EditorControllerImpl implements PosterEditor, CommandHistory.HistoryListener {

    private static final String TAG = "EditorControllerImpl";
    /**
     * Key under the envelope's "data" object that holds the exported poster; parseProject also
     * reads it when it normalizes older JSON shapes.
     */
    public static final String DATA_KEY = "pdata";
    private Context context;
    private EditorHost view;
    /**
     * Page currently being edited; selectPage sets it, and element and page edits act on it.
     */
    private Page pageData;
    private ProjectRender projectRender;
    private PageRender pageRender;
    private ElementRender selectedRender;
    private CommandHistory history;
    private ElementTransformFrame transformFrame;
    private int screenWidth;
    private PosterResources posterResource;
    /**
     * Parsed editable model; poster, below, holds the stored record's metadata (ids, template,
     * price, lease flag, cover images).
     */
    private Poster projectData;
    /**
     * Set on the worker thread by loadPoster and read afterwards on the UI side by save, template
     * and picture handling.
     */
    private PosterModel poster;
    /**
     * False while createProjectRender rebuilds the view, so page-added and picid callbacks do
     * nothing until the first page is selected and the history is cleared.
     */
    private boolean ready;
    private Bitmap horScaleIcon;
    private Bitmap rotateIcon;
    private Bitmap scaleRotateIcon;
    private Bitmap extraIcon;
    /**
     * Envelope object ({code, data}) kept from parsing; toJsonString writes the fresh export into
     * it, so keys it does not touch are preserved in the saved JSON.
     */
    private JsonObject rootJson;
    private FontLoadPresenter pageLoader;
    private UndownloadFontsPresenter dataSaver;
    /**
     * Single listener set by setPageListener; it is notified before every entry in listeners.
     */
    private PosterEditor.EditorListener pageListener;
    private List<EditorListener> listeners;
    private Element selectedElement;
    private BackgroundWorker taskHelper;
    /**
     * Last debounced save handed to the worker; scheduleSave cancels it before queuing the next
     * one.
     */
    private TaskRunnable<String, Boolean> saveTask;
    /**
     * Set by every recorded or replayed change and by open for drafts; cleared only by a
     * successful saveAndPublish or by setModified.
     */
    private boolean modified;
    private Bundle extras;

    /**
     * Screen width is captured once and becomes the target width for loading the poster and for
     * the default page size.
     */
    public EditorControllerImpl(Context context, EditorHost view) {
        this.context = context;
        setView(view);
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        taskHelper = new BackgroundWorker("poster-EditorController");
        this.history = new CommandHistory();
        this.history.setListener(this);
        this.listeners = new ArrayList<>();
    }

    /**
     * Serializes the session by exporting projectData into rootJson.data.pdata, scaled back from
     * the on-screen page width to the poster's stored page width. Returns null before anything has
     * been parsed or when the export throws. For example, a page 1440 wide with a stored width of
     * 720 gives ratio 2 and export scale 0.5; a ratio of zero falls back to scale 1.
     */
    public String toJsonString() {
        if (this.rootJson == null) return null;
        JsonObject dJson = rootJson.optJsonObject("data");
        try {
            if (dJson == null) {
                rootJson.put("data", dJson = new JsonObject());
            }
            // 页宽未知时按720计算
            int jsWidth = poster.getPageWidth();
            // A stored width of zero would make the ratio divide by zero, so 720 is used instead.
            if (jsWidth == 0) {
                jsWidth = 720;
            }
            // The ratio is on-screen size over stored size, so exporting at its inverse converts
            // coordinates back into stored units.
            float ratio = pageData.getWidth() / jsWidth;
            float scale = ratio == 0 ? 1 : 1 / ratio;
            dJson.put(DATA_KEY, this.projectData.exportAt(scale));
        } catch (JsonException e) {
            e.printStackTrace();
            return null;
        }
        return rootJson.toString();
    }

    /**
     * Worker-thread half of scheduleSave: writes the JSON to the draft file, and reports false for
     * null JSON or an IOException rather than throwing.
     */
    private boolean saveDraftFile(String json) {
        boolean result = false;
        if (json != null) {
            try {
                posterResource.saveDraftJson(json);
                result = true;
            } catch (IOException e) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * 保存json
     */
    private boolean saveDraft() {
        // Writes the current export to the regular data file, not the draft file. saveSnapshot
        // depends on it, and it returns false when serialization yields null or the write fails.
        boolean result = false;
        try {
            String json = toJsonString();
            if (json != null) {
                posterResource.saveDataJson(json);
                result = true;
            }
        } catch (IOException e) {
            // do nothing
        }
        return result;
    }

    /**
     * Shows a loading dialog, marks this poster as the one being edited, and parses it on the
     * worker. Only onResult builds and attaches the view; a cancel or an error just hides the
     * dialog and leaves the editor without a render.
     */
    @Override
    public void open(final PosterModel poster) {
        view.showLoadingDialog((DialogInterface.OnCancelListener) null);
        PosterRepository.setEditingId(poster.getLocalId());
        // A poster without an event id, or one that still had a pending draft, counts as unsaved
        // from the start.
        modified = poster.getEventId() == null || poster.isHasDraft();

        taskHelper.execute(new BackgroundTask<PosterModel, Poster>() {

            @Override
            public Poster doInBackground(PosterModel... args) throws Exception {
                return loadPoster(args[0]);
            }

            // Runs on the result side of the worker. It starts the font loader and builds the
            // render even if result is null; in that case createProjectRender returns null and
            // that null is what gets attached.
            @Override
            public void onResult(@Nullable Poster result) {
                startPageLoader(result, poster, false);
                ProjectRender render = createProjectRender(result);
                view.attachRender(render);
                view.hideLoadingDialog();
            }

            @Override
            public void onCancel() {
                view.hideLoadingDialog();
            }

            @Override
            public void onError(Throwable error) {
                view.hideLoadingDialog();
            }
        }, poster);
    }

    /**
     * Stops any previous loader before creating a new one, so only one FontLoadPresenter is active
     * at a time. open passes false for the flag and changeTemplate passes true.
     */
    private void startPageLoader(@Nullable Poster result, PosterModel poster, boolean pageListener) {
        if (this.pageLoader != null) {
            this.pageLoader.stop();
        }
        this.pageLoader = new FontLoadPresenter(this.context, this.poster,
                result, poster, pageListener);
        this.pageLoader.setViews(view, this);
        this.pageLoader.start();
    }

    /**
     * Runs on the worker thread. It prefers the draft JSON when the model says one exists, then
     * the regular data JSON, then an empty object, and wraps any failure in EditorException.
     */
    private Poster loadPoster(PosterModel posterModel) throws EditorException {
        this.poster = posterModel;
        String json = null;
        try {
            this.posterResource = new PosterResources(context, posterModel);
            // 先尝试拿草稿文件
            if (posterModel.isHasDraft()) {
                json = this.posterResource.getDraftJson();
            }
            // 再尝试拿正常文件
            if (TextUtils.isEmpty(json)) {
                json = this.posterResource.getDataJson();
            }
            if (TextUtils.isEmpty(json)) {
                json = "{}";
            }
            // The draft flag is cleared and saved before parsing, so a later open reads the draft
            // only if something sets the flag again.
            posterModel.setHasDraft(false);
            DatabaseHolder.getDatabase().save(posterModel);
            this.projectData = parseProject(posterModel, json);

            return projectData;
        } catch (Throwable tr) {
            throw new EditorException("打开作品失败", tr);
        }
    }

    /**
     * Normalizes three stored shapes into the envelope {code: 200, data: {pdata: ...}}. In every
     * case dJson is the object that holds the "json" page array, or null when none of the shapes
     * match. When the model ends up with no pages, a single 9:16 page at screen width is added;
     * for example, a 1080 px screen gives a 1080x1920 page.
     */
    private Poster parseProject(PosterModel posterModel, String json) throws JsonException {
        this.rootJson = new JsonObject(json);
        JsonObject dJson = null;
        JsonObject dataJson = this.rootJson.optJsonObject("data");
        // Shape one is already an envelope, so its data is used as it is and rootJson is kept.
        if (dataJson != null && this.rootJson.has("code")) {
            // 作品json格式有code和data属性
            // 取 json.data
            dJson = this.fixPageSizes(posterModel, dataJson);
        } else if (this.rootJson.has("pdata")) {
            // 修复一些可能丢失的页尺寸信息
            dJson = this.fixPageSizes(posterModel, this.rootJson);
            // Shape two is a bare data object holding pdata, so it is wrapped under a new
            // envelope's "data".
            JsonObject root = rootJson;
            this.rootJson = new JsonObject();
            this.rootJson.put("data", root);
        } else if (this.rootJson.has("json")) {
            // Shape three is the bare pdata object itself (it has "json"), so it is wrapped twice,
            // as pdata inside data.
            JsonObject pdata = new JsonObject();
            pdata.put(DATA_KEY, this.rootJson);
            this.rootJson = new JsonObject();
            this.rootJson.put("data", pdata);
            dJson = this.fixPageSizes(posterModel, pdata);
        } else {
            // Unknown shape: the envelope only gets an empty data object, and the poster is built
            // from a null dJson.
            try {
                this.rootJson.putOpt("data", new JsonObject());
            } catch (JsonException e) {
                // do nothing
            }
        }
        // Every normalized envelope carries code 200, so the next load takes the first branch.
        this.rootJson.put("code", 200);
        Poster p = ElementFactory.loadPoster(dJson, screenWidth);
        p.setType(posterModel.getType());
        if (p.getPageCount() == 0) {
            p.addPage(ElementFactory.createPage(screenWidth, (int) (screenWidth * (16f / 9))));
        }
        return p;
    }

    /**
     * Makes sure every entry in pdata.json has a usable size, using the poster model's page width
     * and height for missing or zero values. Pages are changed in place, so the fixed sizes also
     * end up in rootJson and in later saves.
     */
    @NonNull
    private JsonObject fixPageSizes(PosterModel posterModel, JsonObject json) throws JsonException {
        JsonObject pdata = json.optJsonObject(DATA_KEY);
        JsonArray pages = pdata.optJsonArray("json");
        if (pages != null) {
            for (int i = 0; i < pages.length(); i++) {
                JsonObject page = pages.optJsonObject(i);
                JsonObject size = page.optJsonObject("size");
                if (size == null) {
                     page.put("size", size = new JsonObject());
                }
                double w = size.optDouble("width", 0d);
                double h = size.optDouble("height", 0d);
                // A single zero dimension replaces both; for example {width: 0, height: 1280}
                // becomes the model's full width and height.
                if (w == 0 || h == 0) {
                    size.put("width", posterModel.getPageWidth());
                    size.put("height", posterModel.getPageHeight());
                }
            }
        }
        return pdata;
    }

    /**
     * Replaces any previous render with a new one bound to the given poster. The old view is
     * detached and its data, files and touch listener are cleared so it no longer holds the model.
     * A null poster returns null and changes nothing.
     */
    private ProjectRender createProjectRender(Poster poster) {
        if (poster == null) return null;
        this.projectData = poster;
        // Unhooking the old render before building the new one keeps two renders from sharing the
        // same poster and touch listener.
        if (this.projectRender != null) {
            View parent = (View) this.projectRender.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(this.projectRender);
            }
            this.projectRender.setProjectFiles(null);
            this.projectRender.setOnDispatchTouchListener(null);
            this.projectRender.setData(null);
            this.projectRender = null;
        }
        // ready stays false while listeners are wired, so projectListener and picListener ignore
        // events caused by the build itself.
        this.ready = false;

        ensureTransformFrame();
        ProjectRender render = new ProjectRender(context);
        render.setProjectFiles(posterResource);
        render.setData(poster);
        render.setOnDispatchTouchListener(new RenderTouchListener(context, this));
        poster.addListener(this.projectListener);
        this.projectRender = render;
        // Selecting the first page needs projectRender assigned and the transform frame created,
        // which is why this comes after both.
        selectPage(poster.getPage(0));
        // Clearing the history here means the freshly loaded state cannot be undone into a
        // previous poster.
        if (history != null) {
            history.clear();
        }
        this.ready = true;
        return render;
    }

    /**
     * Stops the loader, releases the saver, releases the editing id and shuts the worker down
     * before dropping the model. It also clears the context, so the controller cannot be reused
     * after this.
     */
    @Override
    public void close() {
        if (this.pageLoader != null) {
            this.pageLoader.stop();
            this.pageLoader = null;
        }
        if (this.dataSaver != null) {
            this.dataSaver.release();
            this.dataSaver = null;
        }
        PosterRepository.clearEditingId();
        this.taskHelper.shutdown();
        if (this.projectRender != null) {
            this.projectRender.setData(null);
        }
        this.projectRender = null;
        if (this.projectData != null) {
            this.projectData.clearPages();
        }
        this.projectData = null;
        this.selectedElement = null;
        this.context = null;
    }

    /**
     * An element without an index is placed above the current highest index, so it is drawn on
     * top. The add is recorded as a VisibilityChange and the element becomes the selection.
     */
    @Override
    public void addElement(Element el) {
        if (this.hasPage()) {
            if (el.getIndex() < 0) {
                el.setIndex(pageData.getMaxIndex() + 1);
            }
            this.pageData.addChild(el);
            this.applyChange(new VisibilityChange(true, el.getIndex(), el,
                    this.pageData));
            selectElement(el);
        }
    }

    /**
     * Records the removal as a VisibilityChange that keeps the element's index, so undo can put it
     * back in the same layer. The selection is cleared only if the removed element was selected.
     */
    @Override
    public void removeElement(Element element) {
        if (this.hasPage()) {
            this.pageData.removeChild(element);
            this.applyChange(new VisibilityChange(false, element
                    .getIndex(), element, this.pageData));
            if (this.selectedElement == element) {
                this.clearSelection();
            }
        }
    }

    /**
     * 检查是否有页面在编辑
     */
    private boolean hasPage() {
        // Logs a NullPointerException only to get a stack trace in debug output; callers get false
        // and quietly skip the operation.
        if (this.pageData == null) {
            Logger.debug(TAG,
                    "checkPage", new NullPointerException(
                            "mPageData is null"));
            return false;
        }
        return true;
    }

    private void selectRender(ElementRender render) {
        if (render == null) {
            selectElement((Element)null);
            return;
        }
        selectElement((Element)render.getData());
    }

    /**
     * Selecting the element that is already selected only resyncs the frame. A different element
     * has the attribute listener moved to it, the frame styled for its type and put on top in the
     * current page render, and the host tab, the page listener and the other listeners notified in
     * that order. Finally the element is scrolled into view.
     */
    @Override
    public void selectElement(Element element) {
        // The previous render's shadow is refreshed before anything changes, so it no longer looks
        // selected.
        if (this.selectedRender != null) {
            this.selectedRender.refreshShadow();
        }
        if (element == null) {
            // 清空选择
            clearSelection();
            return;
        }
        // Resetting the frame's gesture state first keeps a half-finished gesture from carrying
        // over to the new selection.
        this.transformFrame.resetState();
        if (this.selectedElement == element) {
            // 重新选?
            this.transformFrame.setElement(element);
        } else {
            // The old element's attribute listener must be removed, or frame resyncs would keep
            // firing for an element that is no longer selected.
            if (this.selectedElement != null) {
                // 先注销侦听?
                this.transformFrame.clearElement();
                this.selectedElement.removeListener(this.attributeListener);
            }
            this.selectedElement = element;
            this.selectedRender = this.pageRender.findElementRender(element);
            this.selectedRender.refreshShadow();
            configureFrame(element.getType());

            PageRender pageView = this.pageRender;

            // The frame can only sit in one parent, so it is detached from the previous page
            // render before being added to this one.
            if (this.transformFrame.getParent() != pageView) {
                View parent = (View) this.transformFrame
                        .getParent();
                if (parent != null) {
                    ((ViewGroup)parent)
                            .removeView(this.transformFrame);
                }
                pageView.addView(this.transformFrame);
            }
            this.transformFrame.bringToFront();
            this.transformFrame.setElement(this.selectedElement);
            if (view != null) {
                view.selectTab(selectedElement.getType(), false);
            }
            element.addListener(this.attributeListener);
            if (pageListener != null) {
                pageListener.onElementSelected(selectedElement);
            }
            for (EditorListener listener : listeners) {
                listener.onElementSelected(selectedElement);
            }
            // Scrolls with no extra offset; scrollToSelected lets callers pass one.
            scrollToRender(selectedRender, 0);
        }
    }

    /**
     * Removes the frame from its parent and notifies listeners with null. selectedRender is left
     * as it is, which is why selectElement refreshes it on the next selection.
     */
    @Override
    public void clearSelection() {
        if (transformFrame != null) {
            transformFrame.clearElement();
            // 从布局中移除边框
            ViewGroup parent = (ViewGroup) this.transformFrame.getParent();
            if (parent != null) {
                parent.removeView(this.transformFrame);
            }
        }
        selectedElement = null;
        if (pageListener != null) {
            // 通知页面
            pageListener.onElementSelected(null);
        }
        for (EditorListener listener : listeners) {
            listener.onElementSelected(selectedElement);
        }
        view.hideEditPanel();
    }

    @Override
    public Element getSelectedElement() {
        return selectedElement;
    }

    /**
     * Clears the selection first so the frame and listeners let go of elements on the old page.
     * The old page loses its click handlers and the new page gets the element and blank-area
     * handlers. The frame is moved into the new page render, then listeners are told about the
     * page.
     */
    @Override
    public void selectPage(Page page) {
        clearSelection();
        if (pageRender != null) { // 禁用上一页的高亮显示和点击监听
            pageRender.setActivated(false);
            pageRender.setOnElementClickListener(null);
        }
        pageData = page;
        pageRender = projectRender.findPageRender(page);
        pageRender.setOnElementClickListener(renderClickListener);
        pageRender.getInnerView().setOnClickListener(innerClickListener);
        PageRender pageView = this.pageRender;
        // Unlike selectElement, this always re-adds the frame, even when it already sits in this
        // page render.
        ViewParent frameParent = this.transformFrame.getParent();
        if (frameParent instanceof ViewGroup) {
            ((ViewGroup) frameParent).removeView(transformFrame);
        }
        pageView.addView(this.transformFrame);
        if (this.pageListener != null) {
            this.pageListener.onPageSelected(page);
        }
        for (EditorListener listener : listeners) {
            listener.onPageSelected(page);
        }
    }

    @Override
    public Page getPage() {
        return this.pageData;
    }

    /**
     * Reads the raw old value before writing, so the recorded change can restore exactly what was
     * stored.
     */
    @Override
    public void setAttribute(String name, Object value) {
        if (this.hasElement()) {
            this.updateAttribute(name, value, selectedElement.getAccessor().getRaw(name));
        }
    }

    /**
     * Callers supply oldValue themselves, for cases where the element's current value is no longer
     * the one an undo should return to.
     */
    @Override
    public void updateAttribute(String name, Object value, Object oldValue) {
        if (this.hasElement() && this.selectedElement != null) {
            this.selectedElement.setAttribute(name, value);
            this.applyChange(new AttributeChange(this.selectedElement, name,
                    oldValue, value));
        }
    }

    /**
     * Only the names and values lengths are compared; oldValues is taken as given. The gesture
     * listener passes the values it captured at gesture start, because the element was already
     * changed live during the drag.
     */
    @Override
    public void updateAttributes(String name[], Object value[] ,Object oldValues[]) {
        if (this.hasElement()) {
            if (name.length != value.length) {
                throw new IllegalArgumentException("name.length!=value.length");
            }
            if (this.selectedElement != null) {
                for (int i = 0; i < name.length; i++) {
                    this.selectedElement.setAttribute(name[i], value[i]);
                }
                this.applyChange(new AttributesChange(this.selectedElement,
                        name, oldValues, value));
            }
        }
    }

    /**
     * Uses the values returned by each setAttribute as the old values, so all the writes become
     * one undoable AttributesChange.
     */
    @Override
    public void setAttributes(String[] names, Object[] values) {
        if (this.hasElement()) {
            if (names.length != values.length) {
                throw new IllegalArgumentException("name.length!=value.length");
            }
            if (this.selectedElement != null) {
                Object[] oldValues = new Object[values.length];
                for (int i = 0; i < names.length; i++) {
                    Object oldValue = this.selectedElement.setAttribute(names[i], values[i]);
                    oldValues[i] = oldValue;
                }
                this.applyChange(new AttributesChange(this.selectedElement,
                        names, oldValues, values));
            }
        }
    }

    /**
     * Acts on the current page without a hasPage check and always records a change, even when no
     * value actually differs.
     */
    @Override
    public void setPageAttributes(String[] names, Object[] values) {
        Object[] oldValues = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            Object value = values[i];
            Object oldValue = pageData.setAttribute(names[i], value);
            oldValues[i] = oldValue;
        }
        Logger.debug(TAG, "setPageAttributes:names="
                + Arrays.toString(names) + ", values="
                + Arrays.toString(values)
        );
        this.applyChange(new AttributesChange(this.pageData,
                names, oldValues, values));
    }

    /**
     * 检查选中元素
     */
    private boolean hasElement() {
        // Like hasPage: debug log with a stack trace, and callers silently do nothing when nothing
        // is selected.
        if (this.selectedElement == null) {
            Logger.debug(TAG,
                    "checkElement", new NullPointerException(
                            "mSelectedElement is null"));
            return false;
        }
        return true;
    }

    /**
     * Moves the selected element to the page's highest index; moveElementTo shifts the elements in
     * between down by one.
     */
    @Override
    public void bringElementToFront() {
        if (this.hasPage()) {
            int targetIndex = this.pageData.getMaxIndex();
            this.moveElementTo(targetIndex);
        }
    }

    /**
     * Index 0 is the bottom layer; the elements below the selected one each move up by one.
     */
    @Override
    public void sendElementToBack() {
        if (this.hasPage()) {
            int targetIndex = 0;
            this.moveElementTo(targetIndex);
        }
    }

    /**
     * The page is added to the model first, then recorded as a ToggleChange so undo can remove it
     * again.
     */
    @Override
    public void addPage(Page page) {
        this.projectData.addPage(page);
        this.applyChange(new ToggleChange(this.projectData, page, true));
    }

    @Override
    public void removePage(Page page) {
        this.projectData.removePage(page);
        this.applyChange(new ToggleChange(this.projectData, page, false));
    }

    /**
     * Swaps a page for a template page and records the template id, price and lease flag before
     * and after, together with both pages, as one PosterTemplateChange, so a single undo restores
     * all of them. The font loader is then restarted with the flag set for the new content.
     */
    @Override
    public void changeTemplate(Page newPage, TemplateModel templateModel, int position) {
        Page oldPage = null;
        // 位置小于0时替换当前页
        oldPage = position >= 0 ? this.projectData.getPage(position) : pageData;
        // If there is no page at the given position, nothing is removed and the new page is only
        // added.
        if (oldPage != null) {
            this.projectData.removePage(oldPage);
        }
        this.projectData.addPage(newPage);

        // Each old value is read from the poster model before its setter runs, so the recorded
        // change holds the real previous values.
        String oldTemplateId = null, newTemplateId = templateModel.getId();
        oldTemplateId = this.poster.getTemplateId();
        this.poster.setTemplateId(newTemplateId);

        float oldPrice = 0, newPrice = templateModel.getPrice();
        oldPrice = this.poster.getPrice();
        this.poster.setPrice(newPrice);

        String oldR = null, newR = templateModel.getEnableLease();
        oldR = this.poster.getEnableLease();
        this.poster.setEnableLease(newR);
        this.applyChange(new PosterTemplateChange(this.poster, oldTemplateId,
                this.poster.getTemplateId(), oldPrice, newPrice, oldR,
                this.poster.getEnableLease(), this.projectData, oldPage,
                newPage));

        startPageLoader(projectData, poster, true);
    }

    /**
     * Every edit passes through here. modified is set even without a history, but the record, the
     * scheduled save and the garbage-collection request happen only when a history exists.
     */
    private void applyChange(Command cmd) {
        this.modified = true;
        if (this.history != null) {
            this.history.record(cmd);
            scheduleSave();
            // Requests a collection after each recorded edit; the JVM may ignore the request.
            System.gc();
        }
    }

    /**
     * Only delegates to the history; this method does not reselect anything or save, and any
     * follow-up is left to the HistoryListener callbacks.
     */
    @Override
    public void undo() {
        if (this.history != null) {
            this.history.undo();
        }
    }

    @Override
    public void redo() {
        if (this.history != null) {
            this.history.redo();
        }
    }

    /**
     * With no history, undo is reported as unavailable instead of failing.
     */
    @Override
    public boolean canUndo() {
        if (this.history != null) {
            return this.history.canUndo();
        }
        return false;
    }

    @Override
    public boolean canRedo() {
        if (this.history != null) {
            return this.history.canRedo();
        }
        return false;
    }

    @Override
    public EditorHost getView() {
        return view;
    }

    public void setView(EditorHost view) {
        this.view = view;
    }

    @Override
    public void scrollToSelected(int yOffset) {
        scrollToRender(this.selectedRender, yOffset);
    }

    /**
     * Scrolls just enough to bring a render into the visible window, where the window starts at
     * the scroll offset plus yOffset. A render whose top is above the window is scrolled to its
     * top plus yOffset. One whose bottom is below is scrolled so its bottom meets the window's
     * lower edge, unless that would hide its top. For example, with a visible height of 800,
     * scroll 0 and a rect from 700 to 1000, the target is 200; a rect from 100 to 1500 scrolls to
     * 100 instead.
     */
    public void scrollToRender(ElementRender render, int yOffset) {
        if (render == null) return;
        Rect rect = render.getHitRect();
        // cy0 and cy1 are the render's top and bottom in scroll coordinates; total is the top edge
        // of the window.
        int cy0 = rect.top, cy1 = rect.bottom, total = view.getScrollOffset() + yOffset;
        if (cy0 < total) {
            view.scrollTo(cy0 + yOffset, true);
        } else if (cy1 > total + view.getVisibleHeight()) {
            // minTop is the scroll position that puts the render's bottom exactly at the bottom of
            // the window.
            int minTop = cy1 - this.view.getVisibleHeight();
            if (cy0 >= minTop) {
                cy0 = minTop;
            }
            this.view.scrollTo(cy0, true);
        }
    }

    /**
     * Looks the render up in the current page only, so elements on other pages are not scrolled
     * to.
     */
    public void scrollToElement(Element element, int yOffset) {
        if (element != null && this.hasPage()) {
            ElementRender render = this.pageRender.findElementRender(element);
            scrollToRender(render, yOffset);
        }
    }

    /**
     * Y方向的真实像素坐标
     */
    @Override
    public int toPageY(int y) {
        // Converts a y position within the visible area into page coordinates by adding the
        // current scroll offset.
        return this.view.getScrollOffset() + y;
    }

    @Override
    public int getScreenWidth() {
        return this.screenWidth;
    }

    @Override
    public ElementTransformFrame getTransformFrame() {
        return transformFrame;
    }

    @Override
    public ElementRender getSelectedRender() {
        return this.selectedRender;
    }

    /**
     * Converts the counts into flags. Note the order: listeners receive whether redo is possible
     * first and whether undo is possible second.
     */
    @Override
    public void onStackChanged(int undoC, int redoC) {
        if (this.pageListener != null) {
            this.pageListener.onStackChanged(redoC > 0, undoC > 0);
        }
        for (EditorListener listener : listeners) {
            listener.onStackChanged(redoC > 0, undoC > 0);
        }
    }

    /**
     * Called back for a replayed command. When its target is an element, that element is selected
     * if its render is clickable; otherwise the selection is cleared and the view still scrolls to
     * the render. A save is scheduled in every case.
     */
    @Override
    public void onHistoryChanged(Command cmd, boolean justMakeDirty) {
        this.modified = true;
        if (cmd instanceof ChangeTarget) {
            DataNode target = ((ChangeTarget)cmd).getTarget();
            if (target instanceof Element) {
                Element el = (Element) target;
                ElementRender render = this.pageRender.findElementRender(el);
                // The render is looked up on the current page only, so a target on another page
                // finds no render and the selection is cleared.
                if (render != null && render.isClickable()) {
                    selectRender(render);
                } else {
                    selectRender((ElementRender) null);
                }
                scrollToRender(render, 0);
            }
        }
        scheduleSave();
    }

    /**
     * Debounced save: a pending task is cancelled before a new one is queued, so a quick run of
     * edits ends up writing only the latest snapshot if the earlier tasks have not started yet.
     */
    private void scheduleSave() {
        if (this.saveTask != null) {
            this.saveTask.cancel();
        }
        // The JSON is built on the calling thread when the save is scheduled, so the worker writes
        // the model as it was at this moment, not when the task runs.
        String json = this.toJsonString();
        this.saveTask = this.taskHelper.execute(this.saveCallback,
                200L, json);
    }

    /**
     * Tracks the picture children of each page. Added pictures get picListener so image swaps are
     * recorded; removed ones lose it, and their user file is deleted when the picid contains the
     * poster's event id.
     */
    private final GroupElement.ChildListener pageElementListener = new GroupElement.ChildListener() {

        @Override
        public void onChildMoved(Element element, int index) {

        }

        @Override
        public void onChildAdded(Element element) {
            if ("pic".equals(element.getType())) {
                element.addListener(
                        EditorControllerImpl.this.picListener);
            }
        }

        @Override
        public void onChildRemoved(Element element) {
            if ("pic".equals(element.getType())) {
                element.removeListener(
                        EditorControllerImpl.this.picListener);
                String picid = element.getAccessor().getString("picid");
                if (EditorControllerImpl.this.poster.getEventId() != null && picid
                        .contains(EditorControllerImpl.this.poster
                                .getEventId())) {
                    PosterResources.deleteUserFile(MakaUtil.getPicId(picid));
                }
            }
        }

    };

    /**
     * Turns a drag on the scale-and-rotate handle into live attribute writes and then one undoable
     * change. The first callback of a gesture records the original rotate, left, top, w and h, and
     * the starting rect. Each move writes a rect scaled from that start, so scaling does not build
     * up across callbacks. Release commits all five keys with the recorded originals and resets
     * the state for the next gesture.
     */
    private ElementTransformFrame.OnScaleAndRotateListener
            scaleRotateListener = new ElementTransformFrame.OnScaleAndRotateListener() {

        // Order must match both the initialValues array and the committed values array, since
        // updateAttributes pairs them by position.
        final String[] propertyKeys = new String[] {
                "rotate",
                "left",
                "top",
                "w",
                "h"
        };

        // Null between gestures; a non-null value means a gesture is in progress.
        Object[] initialValues;
        RectF frameRect = new RectF();
        RectF outRect = new RectF();

        @Override
        public void onScaleAndRotate(ElementTransformFrame frame,
                                     float scale, float rotation,
                                     boolean tapUpOrCancel) {
            ElementRender render = selectedRender;
            if (render == null) return;
            if (!render.isShadowPending()) {
                render.markShadowPending();
            }
            // 缩放和旋转
            final DataNode data = selectedElement;
            if (data == null) return;
            float left = data.getAccessor().getFloatValue("left");
            float top = data.getAccessor().getFloatValue("top");
            float width = data.getAccessor().getFloatValue("w");
            float height = data.getAccessor().getFloatValue("h");
            // 手势开始时记录初始值，结束时释放
            if (initialValues == null) {
                // Captured once per gesture, because by the next callback the element already
                // holds scaled values.
                initialValues = new Object[] {
                        data.getAccessor().getFloat("rotate", 0f),
                        left, top, width, height
                };
            }
            // The start rect is in left, top, right, bottom form; for example left 100, top 50, w
            // 200, h 80 gives (100, 50, 300, 130).
            if (frameRect.isEmpty()) {
                frameRect.set(left, top, width + left, height + top);
            }
            if (tapUpOrCancel) {
                // The shadow is refreshed when the gesture ends, not while it runs, which
                // markShadowPending holds off during the drag.
                render.refreshShadow();
                // 5个属性同时变化作为一个undo命令
                updateAttributes(propertyKeys, new Object[] {
                        data.getAccessor().getFloatValue("rotate"),
                        outRect.left,
                        outRect.top,
                        outRect.width(),
                        outRect.height()
                }, initialValues);

                // Clearing both resets the gesture, so the next drag captures fresh originals.
                initialValues = null;
                frameRect.setEmpty();
            } else {
                // Writes go straight to the element without recording, so intermediate frames
                // never reach the undo history.
                ElementUtils.scaleRectAroundCenter(frameRect, scale, outRect);
                data.setAttribute("rotate", rotation);
                data.setAttribute("left", outRect.left);
                data.setAttribute("top", outRect.top);
                data.setAttribute("w", outRect.width());
                data.setAttribute("h", outRect.height());
            }
        }

    };

    /**
     * Resizes a text block horizontally around a fixed center. During the drag only the render is
     * laid out; the element's data is written once, on release. Because of that, setAttributes
     * picks up the pre-drag values as old values. For example, target left 100, width 200 and
     * scale 1.5 give center 200, width 300 and left 50.
     */
    private ElementTransformFrame.OnHorizonScaleListener
            horScaleListener = new ElementTransformFrame.OnHorizonScaleListener() {

        @Override
        public void onHorizonScale(ElementTransformFrame frame,
                                   float scale, boolean tapUpOrCancel) {
            // 横向缩放调整文字块
            if (selectedRender != null) {
                // The half width uses an integer shift, so odd widths round down by half a pixel.
                float centerX = transformFrame
                        .getTargetLeft()
                        + (transformFrame.getTargetWidth() >> 1);
                float width = transformFrame
                        .getTargetWidth() * scale;
                int left = (int) (centerX - width / 2f);

                Logger.verbose(TAG, "$.onHorizonScale:scale=" + scale);

                selectedRender.setLayoutLeft(left);
                selectedRender.setWidth((int) width);

                selectedRender.setRotate(transformFrame.getRotation());

                // Height is read back after the width change, since text wrapping at the new width
                // can change it, and the frame is resized to match.
                int height = selectedRender.getHeight();
                transformFrame.setTargetHeight(height);
                selectedRender.setScale(transformFrame.getTargetScale());

                // Only release commits, so one drag makes one AttributesChange with left, w and h.
                if (tapUpOrCancel) {
                    setAttributes(new String[]{"left", "w",
                                    "h"},
                            new Object[]{left, width, height});
                }
            }
        }

    };

    /**
     * Passes a double tap on the frame to the host as a selection of the current element. With
     * nothing selected it throws only in legacy mode and is ignored otherwise.
     */
    private ElementTransformFrame.OnDoubleClickListener
            doubleClickListener = new ElementTransformFrame.OnDoubleClickListener() {

        @Override
        public void onDoubleClick(ElementTransformFrame frame) {
            // 双击手势
            Element el = getSelectedElement();
            if (el == null) {
                if (PosterConfig.legacyMode) throw new NullPointerException();
                return;
            }
            getView().onElementSelected(el);
        }

    };

    /**
     * Maps corner taps on the frame to actions: 1 removes the element, 2 brings it to the front,
     * and 4 toggles flip for "pic" elements only. Each goes through the recorded editing methods,
     * so all of them can be undone; any other position is ignored.
     */
    private ElementTransformFrame.OnCornerTapListener
            cornerTapListener = new ElementTransformFrame.OnCornerTapListener() {

        @Override
        public void onCornerTap(ElementTransformFrame frame, int position) {
            if (EditorControllerImpl.this.selectedElement != null) {
                Element el = EditorControllerImpl.this.selectedElement;
                // 移除按钮
                if (position == 1) {
                    EditorControllerImpl.this.removeElement(el);
                } else if (position == 2) {
                    // 置前按钮
                    EditorControllerImpl.this.bringElementToFront();
                } else if (position == 4
                        && "pic".equals(el.getType())) {
                    // Reads the current flip with false as default, so the first tap turns
                    // flipping on.
                    boolean flip = el.getAccessor().getBoolean("flip", false);
                    EditorControllerImpl.this.setAttribute("flip",
                            !flip);
                }
            }
        }

    };

    /**
     * Set on each page's inner view, so a tap on empty page area clears the selection.
     */
    private View.OnClickListener innerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 空白处点击
            if (EditorControllerImpl.this.selectedElement != null) {
                // 原本是有选择元素的，清空选择
                EditorControllerImpl.this.clearSelection();
            }
        }

    };

    /**
     * Background part of scheduleSave; args[0] is the JSON captured when the save was scheduled.
     */
    private BackgroundTask<String, Boolean>
            saveCallback = new BackgroundWorker.NoOpCallback<String, Boolean>() {

        @Override
        public Boolean doInBackground(String... args) {
            return saveDraftFile(args[0]);
        }

    };

    /**
     * Set on the current page render: a tapped element render selects the element it draws; clicks
     * on other views are ignored.
     */
    private final View.OnClickListener renderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v instanceof ElementRender) {
                ElementRender render = (ElementRender) v;
                DataNode node = render.getData();
                EditorControllerImpl.this.selectElement((Element)node);
            }
        }

    };

    /**
     * Keeps page child listeners in step with the poster's pages. After loading, a newly added
     * page is selected and gets the blank-area click handler.
     */
    private final Poster.PosterListener projectListener = new Poster.PosterListener() {

        @Override
        public void onPageAdded(Page page, int index) {
            // Attached before the ready check, so pages added during a rebuild still get their
            // picture tracking.
            page.addListener(EditorControllerImpl.this.pageElementListener,
                    false);
            // During createProjectRender ready is false, so page additions there do not change the
            // selection.
            if (EditorControllerImpl.this.ready) {
                EditorControllerImpl.this.selectPage(page);
                PageRender render = EditorControllerImpl.this.projectRender
                        .findPageRender(page);
                if (render != null) { // 设置点击监听
                    render.getInnerView().setOnClickListener(
                            EditorControllerImpl.this.innerClickListener);
                }
            }
        }

        @Override
        public void onPageRemoved(Page page) {
            page.removeListener(EditorControllerImpl.this.pageElementListener);
        }

    };

    /**
     * Keeps the transform frame in step with the selected element when its attributes change, for
     * example through undo or panel edits. Changes on threads other than the app's init thread are
     * skipped, so the frame view is only touched from that thread.
     */
    private DataNode.ChangeListener attributeListener = new DataNode.ChangeListener() {

        @Override
        public void onAttributeChanged(PropertyMap data, String key, Object value, Object oldValue) {
            if (EditorControllerImpl.this.transformFrame == null ||
                    EditorControllerImpl.this.selectedElement == null)
                return;
            if (Thread.currentThread() == AppConfig.getInstance().getInitThread()) {
                Logger.verbose(TAG, "current data onAttributeChanged:" + key + ":"
                        + oldValue + "=>" + value);
                EditorControllerImpl.this.transformFrame
                        .setElement(EditorControllerImpl.this.selectedElement);
            }
        }
    };

    /**
     * Records picture swaps for the selected poster's files. A new picid is registered against the
     * poster's local id unless the poster has no event id, or the id contains "/" but not the
     * event id. A replaced old picid has its user file deleted whenever it differs from the new
     * value.
     */
    private DataNode.ChangeListener picListener = new DataNode.ChangeListener() {

        @Override
        public void onAttributeChanged(PropertyMap data, String key, Object value, Object oldValue) {
            if ("picid".equals(key) && ready) {
                if (value != null) {
                    String picid = (String) value;
                    Logger.debug(TAG,
                            "image pic changed:" + picid);
                    // A picid with "/" that belongs to another event is skipped; picids without
                    // "/" are always recorded when the poster has an event id.
                    if (poster.getEventId() == null
                            || picid.contains("/") && !picid.contains(poster.getEventId())) {
                        return;
                    }
                    // new
                    String picpath = MakaUtil.getPicId(picid);
                    Logger.debug(TAG, "image pic changed, add record:"
                            + picpath);
                    // A failed record is only logged; the attribute change itself stands.
                    if (!posterResource.addRecord(picpath,poster.getLocalId())) {
                        Logger.error(TAG, "image pic change: add record failed");
                    }
                }
                // old
                if (oldValue != null && !oldValue.equals(value)) {
                    // This deletion is not limited by the event-id check above, so any differing
                    // old picid is removed.
                    PosterResources.deleteUserFile(MakaUtil.getPicId((String) oldValue));
                    Logger.debug(TAG,
                            "image pic changed: remove old record:" + oldValue);
                }
            }
        }
    };

    /**
     * Creates the frame once per controller and wires all gesture listeners to it. It starts
     * hidden, and later calls reuse it.
     */
    private void ensureTransformFrame() {
        // 创建边框的实例
        if (this.transformFrame == null) {
            this.transformFrame = new ElementTransformFrame(context);
            this.transformFrame.setVisibility(View.GONE);
            this.transformFrame
                    .setOnScaleAndRotateListener(this.scaleRotateListener);
            this.transformFrame
                    .setOnHorizonScaleListener(this.horScaleListener);
            this.transformFrame
                    .setOnCornerTapListener(this.cornerTapListener);
            this.transformFrame
                    .setOnDoubleClickListener(this.doubleClickListener);
            // 将边框上的单击转发给页面
            this.transformFrame.setOnClickListener(new View.OnClickListener() {

                // A plain tap on the frame must still reach elements underneath, so it is replayed
                // on the page as a synthetic tap at the last touch point.
                @Override
                public void onClick(View v) {
                    float x = transformFrame.getLastMotionX(),
                        y = transformFrame.getLastMotionY();
                    synthesizeTapToPageRender(x, y);
                }

            });
            // 边框的图片设置：移除、置顶
            this.transformFrame.setLeftTopImage(BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.ic_poster_editor_el_delete));
            this.transformFrame.setRightTopImage(BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.ic_poster_editor_up));
        }
    }

    /**
     * 合成一个事件抛给页面反馈
     */
    private void synthesizeTapToPageRender(float x, float y) {
        // 换算成页面内部视图的坐标后分发
        int[] loc = new int[2];
        // The inner view's screen position is used to shift the frame's touch point into the inner
        // view's coordinates.
        pageRender.getInnerView().getLocationOnScreen(loc);

        // The same event object is dispatched as down and then up, which is enough for the inner
        // view and the element renders to treat it as a click.
        MotionEvent e = MotionEvent.obtain(System.nanoTime(),
                System.nanoTime(), MotionEvent.ACTION_DOWN, x, y, 0);
        e.offsetLocation(-loc[0], -loc[1]);
        pageRender.getInnerView().dispatchTouchEvent(e);
        e.setAction(MotionEvent.ACTION_UP);
        pageRender.getInnerView().dispatchTouchEvent(e);

        // The offset is undone before the event goes back to the pool through recycle.
        e.offsetLocation(loc[0], loc[1]);
        e.recycle();
    }

    /**
     * 根据元素类型配置框，进行ui的显示外观配置
     */
    private void configureFrame(String type) {
        // Scaling and rotation are switched on again first, because the last branch turns them off
        // for types without handles.
        transformFrame.setScalable(true);
        transformFrame.setRotatable(true);
        // Text gets a horizontal-scale handle and a separate rotate handle; each bitmap is decoded
        // once and cached for later selections.
        if ("ptext".equals(type)) {
            if (horScaleIcon == null) {
                horScaleIcon = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.ic_poster_editor_el_hor_scale);
            }
            if (rotateIcon == null) {
                rotateIcon = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.ic_poster_editor_el_rotate);
            }
            transformFrame.setRightBottomImage(horScaleIcon);
            transformFrame.setLeftBottomImage(rotateIcon);
        } else if (ElementUtils.isPicType(type)
                || "pshape".equals(type)) {
            // Pictures and shapes share one combined scale-and-rotate handle at bottom right and
            // have no bottom-left handle.
            if (scaleRotateIcon == null) {
                scaleRotateIcon = BitmapFactory
                        .decodeResource(
                                context.getResources(),
                                R.drawable.ic_poster_editor_el_scale_rotate);
            }
            transformFrame.setRightBottomImage(scaleRotateIcon);
            transformFrame.setLeftBottomImage(null);
            if (ElementUtils.isPicType(type)) {
                transformFrame.setLeftBottomImage(null);
                transformFrame.setTipText(null);
            }
        } else {
            // Any other type gets no handles and cannot be scaled or rotated through the frame.
            transformFrame.setRightBottomImage(null);
            transformFrame.setLeftBottomImage(null);
            transformFrame.setScalable(false);
            transformFrame.setRotatable(false);
            transformFrame.setTipText(null);
        }
    }

    /**
     * Moves the selected element to a layer index and shifts the elements in between by one,
     * recording every affected element in one LayerOrderChange. Targets below 0 or above the
     * page's highest index are ignored.
     */
    private void moveElementTo(int position) {
        if (this.hasElement() && position >= 0
                && position <= this.pageData.getMaxIndex()) {
            Element el = this.selectedElement;
            SparseArray<Element> children = new SparseArray<>();
            // reindex fills children keyed by layer index, and the loop below uses those keys as
            // the old indices.
            this.pageData.reindex(children);
            int oldIndex = el.getAccessor().getIntValue("index");
            // Moving to the index the element already has records nothing.
            if (oldIndex != position) {
                List<Element> elements = new ArrayList<>();
                List<Integer> oldIndexes = new ArrayList<>();
                List<Integer> indexes = new ArrayList<>();
                // 计算所有相关的元素的顺序
                for (int i = 0; i < children.size(); i++) {
                    int key = children.keyAt(i);
                    Element child = children.valueAt(i);
                    // Moving up, for example from 1 to 3: the elements at 2 and 3 become 1 and 2.
                    // Moving down, for example from 3 to 0: the elements at 0, 1 and 2 become 1, 2
                    // and 3.
                    if (position > oldIndex && key > oldIndex // 降到后面
                            && key <= position
                            ) {
                        elements.add(child);
                        oldIndexes.add(key);
                        indexes.add(key - 1);
                        child.setIndex(key - 1);
                    } else if (position < oldIndex // 升到前面
                            && key < oldIndex
                            && key >= position
                            ) {
                        elements.add(child);
                        oldIndexes.add(key);
                        indexes.add(key + 1);
                        child.setIndex(key + 1);
                    }
                }
                // The moved element is added last, so the three lists stay aligned by position for
                // the change command.
                el.setIndex(position);
                elements.add(el);
                oldIndexes.add(oldIndex);
                indexes.add(position);
                this.applyChange(new LayerOrderChange(elements, oldIndexes,
                        indexes));
            }
        }
    }

    @Override
    public void bringElementUp() {
        // Must run on the main thread; anywhere else it throws AssertionError before any checks.
        this.saveDraftJsonDebugGuard("请在主线程调用:bringElementUp");
        // 上移
        if (this.hasElement()) {
            // One step up; at the top, the target exceeds the highest index and moveElementTo
            // ignores it.
            int targetIndex = this.selectedElement.getIndex() + 1;
            this.moveElementTo(targetIndex);
        }
    }

    @Override
    public void bringElementDown() {
        this.saveDraftJsonDebugGuard("请在主线程调用:bringElementDown");
        // 下移
        if (this.hasElement()) {
            int index = this.selectedElement.getIndex();
            // The bottom element stays put instead of asking for index -1.
            if (index != 0) {
                this.moveElementTo(--index);
            }
        }
    }

    @Override
    public void setPageListener(PosterEditor.EditorListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Writes the data JSON, then renders each page into an RGB_565 bitmap at its stored size
     * divided by the poster scale and saves it as JPEG (quality 95) and PNG. The first page's
     * files become the share image and the local cover. It stops and returns false at the first
     * failure, and files already written for earlier pages stay on disk.
     */
    @Override
    public boolean saveSnapshot(@Nullable List<String> outFiles) {
        // The JSON is written first, so no images are produced when the data cannot be saved.
        if (!this.saveDraft()) {
            Logger.error(TAG, "saveSnapshot:保存json失败",
                            new Throwable());
            return false;
        }
        android.graphics.Canvas canvas = new Canvas();
        List<PageRender> renders = this.projectRender.getPageRenders();
        int size = renders.size();
        for (int i = 0; i < size; i++) {
            // Page i is paired with render i, so the model and the render list must have their
            // pages in the same order.
            Page page = this.projectData.getPage(i);
            PropertyMap accessor = page.getAccessor();
            // Stored sizes are divided by the poster scale; for example, width 720 at scale 0.5
            // gives a 1440 px bitmap.
            int acw = (int) (accessor.getIntValue("size.width")
                    / this.projectData.getScale());
            int ach = (int) (accessor.getIntValue("size.height")
                    / this.projectData.getScale());
            Bitmap tmp = Bitmap.createBitmap(acw, ach,
                        Bitmap.Config.RGB_565);
            canvas.setBitmap(tmp);
            PageRender render = renders.get(i);
            float pageWidth = render.getPageWidth();
            float pageHeight = render.getPageHeight();
            // Scales the on-screen page onto the bitmap; a render 360 wide drawn into a 1440 px
            // bitmap gets scaleX 4.
            float scaleX = acw / pageWidth;
            float scaleY = ach / pageHeight;
            canvas.save();
            canvas.scale(scaleX, scaleY);
            render.drawSelf(canvas);
            canvas.restore();
            canvas.setBitmap(null); // release ref
            File out = posterResource.writeBitmap(
                    "page-" + i + ".jpg", tmp,
                    Bitmap.CompressFormat.JPEG, 95);
            File outPng = posterResource.saveImage("page-" + i
                    + ".png", tmp, Bitmap.CompressFormat.PNG);
            Logger.debug(TAG,"jpgFile=" + out);
            Logger.debug(TAG, "pngFile=" + outPng);
            tmp.recycle();
            // The bitmap is already recycled at this point; only the file results are checked.
            if (out == null || outPng == null) {
                Logger.error(TAG, "saveSnapshot:failed:page "
                        + i);
                return false;
            }
            if (outFiles != null) {
                outFiles.add(out.getAbsolutePath());
            }
            // Only page 0 sets the poster's share and cover images.
            if (i == 0) {
                poster.setShareImage(out.getAbsolutePath());
                poster.setLocalCoverImage(outPng.getAbsolutePath());
            }
        }
        return true;
    }

    /**
     * Runs an arbitrary callback on the session worker, after any tasks queued there before it.
     */
    public TaskRunnable createSaveTask(BackgroundTask callback) {
        return taskHelper.execute(callback);
    }

    @Override
    public BackgroundWorker getTaskHelper() {
        return this.taskHelper;
    }

    /**
     * Runs saveSnapshot on the worker and then the caller's doInBackground with the JPEG paths, in
     * that order. The caller's step is skipped when the snapshot fails. Results, cancels and
     * errors are forwarded to the callback, and only a true result clears modified.
     */
    @Override
    public TaskRunnable<Object, Boolean> saveAndPublish(final BackgroundTask<String, Boolean> callback) {
        return taskHelper.execute(new BackgroundTask() {
            @Override
            public Object doInBackground(Object[] args) throws Exception {
                return runInBackground(args);
            }

            @Override
            public void onResult(@Nullable Object result) {
                handleResult((Boolean)result);
            }

            // The callback's doInBackground runs on the same worker thread, right after the
            // snapshot and with its files.
            public Boolean runInBackground(Object[] args) throws Exception {
                final List<String> outFiles = new ArrayList<>();
                boolean saved = saveSnapshot(outFiles);
                if (saved && callback != null) {
                    String[] argv = outFiles.toArray(new String[outFiles.size()]);
                    saved = callback.doInBackground(argv);
                }
                return saved;
            }

            public void handleResult(@Nullable Boolean result) {
                if (callback != null) {
                    callback.onResult(result);
                }
                // A null or false result leaves the session marked as modified.
                if (result != null && result) {
                    EditorControllerImpl.this.modified = false;
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(Throwable tr) {
                if (callback != null) {
                    callback.onError(tr);
                }
            }
        });
    }

    @Override
    public PosterResources getResource() {
        return this.posterResource;
    }

    @Override
    public PosterModel getPoster() {
        return this.poster;
    }

    @Override
    public Poster getProjectData() {
        return this.projectData;
    }

    /**
     * Created on first request and then reused, so values put in it last for the rest of the
     * session.
     */
    @Override
    public Bundle getExtras() {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        return this.extras;
    }

    /**
     * Reflects edits, replayed history, open's initial state and explicit setModified calls.
     */
    @Override
    public boolean isModified() {
        return this.modified;
    }

    @Override
    public void addPageListener(EditorListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * 检查当前是否在主线程
     */
    private void saveDraftJsonDebugGuard(String s) {
        // 必须保证在主线程调用
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // The given message becomes the error text, which names the method that was called
            // from the wrong thread.
            throw new AssertionError(s);
        }
    }

}
