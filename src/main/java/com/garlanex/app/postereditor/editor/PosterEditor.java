/*
 * Declares the editor contract that panels program against: it opens a PosterModel, tracks one
 * selected element and one page, edits their properties, reorders elements, manages pages, keeps
 * an undo/redo stack and saves snapshots. The panels shown read the selection and page from it and
 * write properties through setAttribute, setAttributes or setPageAttributes. They add new pictures
 * with addElement and reach the host screen and the resource loader through getView and
 * getResource. Listeners registered here hear about stack changes and element and page selection.
 */
package com.garlanex.app.postereditor.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.model.Poster;
import com.garlanex.app.postereditor.editor.base.ElementTransformFrame;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.render.ElementRender;
import com.garlanex.app.postereditor.resource.PosterResources;
import com.garlanex.app.postereditor.utils.BackgroundWorker;

import java.util.List;

public interface PosterEditor {
    void open(PosterModel poster);
    void close();

    Element getSelectedElement();

    Page getPage();
    PosterResources getResource();
    PosterModel getPoster();
    Poster getProjectData();
    EditorHost getView();
    ElementTransformFrame getTransformFrame();
    ElementRender getSelectedRender();
    Bundle getExtras();

    void setAttribute(String key, Object value);
    void updateAttribute(String key, Object value, Object oldValue);
    /**
     * Keys and values are index-matched arrays: the panels build them in the same order, so
     * keys[0] "w" pairs with values[0].
     */
    void setAttributes(String[] keys, Object[] values);
    void updateAttributes(String keys[], Object values[], Object oldValues[]);
    /**
     * Page-level counterpart of setAttributes; the background panel writes its picture placement
     * keys through it.
     */
    void setPageAttributes(String keys[], Object values[]);
    void selectElement(Element element);
    void selectPage(Page page);

    void removeElement(Element element);
    void addElement(Element element);
    void addPage(Page page);
    void removePage(Page page);
    void changeTemplate(Page page, TemplateModel item, int templateIndex);

    void bringElementUp();
    void bringElementDown();
    void bringElementToFront();
    void sendElementToBack();

    void scrollToSelected(int yOffset);
    int toPageY(int y);
    int getScreenWidth();

    /**
     * The list may be null; the parameter is annotated as such.
     */
    boolean saveSnapshot(@Nullable List<String> outFiles);
    /**
     * The callback receives a String and a Boolean result, and the returned TaskRunnable is the
     * handle for the started work.
     */
    BackgroundWorker.TaskRunnable<Object, Boolean> saveAndPublish(BackgroundWorker.BackgroundTask<String, Boolean> callback);

    void undo();
    void redo();
    boolean canUndo();
    boolean canRedo();

    void setPageListener(EditorListener listener);
    void addPageListener(EditorListener listener);

    boolean isModified();
    void setModified(boolean modified);

    void clearSelection();

    BackgroundWorker getTaskHelper();

    /**
     * Callbacks the editor fires to registered listeners.
     */
    interface EditorListener {
        /**
         * Parameter order is redo availability first and undo second, the reverse of the
         * canUndo/canRedo pair above.
         */
        void onStackChanged(boolean canRedo, boolean canUndo);
        void onElementSelected(Element element);

        void onPageSelected(Page page);
    }
}
