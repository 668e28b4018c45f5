package com.garlanex.app.postereditor.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.model.Element2;
import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.model.Poster;
import com.garlanex.app.postereditor.editor.base.ElementTransformFrame;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.render.ElementRender;
import com.garlanex.app.postereditor.resource.PosterResources;
import com.garlanex.app.postereditor.utils.BackgroundWorker;

import java.util.List;

/**
 * Central editor API for panels. They read the selection and current page here and write changes
 * back through the setAttribute methods.
 */
public interface PosterEditor {
    Element2 getSelectedElement();

    Page getCurrentPage();
    PosterModel getModel();
    int getPageCount();

    PosterResources getResources();
    Poster getPoster();
    EditorHost getHost();
    ElementTransformFrame getTransformFrame();
    ElementRender getRender();

    void setAttribute(String key, Object value);
    /**
     * keys and values are parallel arrays. values[i] is written to keys[i], so both need the same
     * length and order. Keys may be dotted paths such as "cropData.left".
     */
    void setAttributes(String[] keys, Object[] values);
    /**
     * oldValues follows the same index order as keys and values.
     */
    void setAttributesWithOld(String keys[], Object values[], Object oldValues[]);
    void setAttributesQuiet(String keys[], Object values[]);
    /**
     * Note the argument order: max comes before min.
     */
    void setAttributeRange(String key, Object max, Object min);
    void selectElement(Element2 element);
    void selectPage(Page page);

    void removeElement(Element2 element);
    void addElement(Element2 element);
    void removePage(Page page);
    void setCurrentPage(int copyAt);
    void setPage(Page page);
    void applyTemplate(Page page, TemplateModel item, int templateIndex);

    BackgroundWorker.TaskRunnable<Object, Boolean> executeBackground(BackgroundWorker.BackgroundTask<String, Boolean> task);
    boolean hasAll(@Nullable List<String> params);

    void setEditing(boolean value);
    void refresh();
    void relayout();

    void undo();
    boolean canUndo();

    void addListener(EditorListener listener);

    boolean isLoaded();
    boolean isReady();
    void loadModel(PosterModel model);

    void clearSelection();
    void clearCache();
    void save();

    Bundle getState();

    void removeListener(EditorListener listener);

    BackgroundWorker getWorker();

    /**
     * Callbacks the editor fires to registered listeners. Pair each addListener with
     * removeListener.
     */
    interface EditorListener {
        void onSelectionChanged(boolean fromPopState, boolean animate);
        void onReset();
        void onElementSelected(Element2 element);

        void onPageSelected(Page page);
    }

    int toIndex(int copyAt);
}
