package com.garlanex.app.postereditor.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.store.model.Font;

import java.util.List;

/**
 * Services the hosting screen gives the editor and its panels: dialog, title, tabs, messages,
 * sizes and the render view.
 */
public interface EditorHost {
    /**
     * Panels pass a cancel listener after starting a download, so cancelling the host's dialog
     * cancels the pending task.
     */
    void showLoadingDialog(DialogInterface.OnCancelListener cancelListener);

    ///////////////////////////////////////////////////////////////////////////
    // dialog
    ///////////////////////////////////////////////////////////////////////////

    void hideLoadingDialog();

    void dismissEditPanel();

    ///////////////////////////////////////////////////////////////////////////
    // tab
    ///////////////////////////////////////////////////////////////////////////

    void selectTab(String key, boolean inTab);

    void hideEditPanel();

    void onEditorIdle();

    void nudgeScroll();

    ///////////////////////////////////////////////////////////////////////////
    // size
    ///////////////////////////////////////////////////////////////////////////

    void setBottomPadding(int px);

    int getVisibleHeight();
    int getTopInset();
    int getBottomInset();
    int getScrollOffset();
    void scrollTo(int offset, boolean smooth);

    Activity getHostActivity();

    /**
     * attach the editor's render
     * @param render the render need attach, the host must add it to view hierarchy.
     */
    void attachRender(View render);

    /**
     * show the download of the fonts that are missing
     * @param fonts  fonts
     */
    void showFontDownload(List<Font> fonts);

    void onElementSelected(Element element);
}
