package com.garlanex.app.postereditor.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.garlanex.app.postereditor.model.Element2;
import com.garlanex.app.store.model.Font;

import java.util.List;

/**
 * Services the hosting screen gives the editor and its panels: dialog, title, tabs, messages,
 * sizes and the render view.
 */
public interface EditorHost {
    /**
     * Panels set this after starting a download, so cancelling the host's dialog cancels the
     * pending task.
     */
    void setCancelListener(DialogInterface.OnCancelListener listener);
    void showLoading();

    ///////////////////////////////////////////////////////////////////////////
    // dialog
    ///////////////////////////////////////////////////////////////////////////

    void dismissDialog();

    void finishEditing();

    ///////////////////////////////////////////////////////////////////////////
    // Title
    ///////////////////////////////////////////////////////////////////////////

    void setTitle(CharSequence title);

    void showBackButton();

    void hideBackButton();

    ///////////////////////////////////////////////////////////////////////////
    // tab
    ///////////////////////////////////////////////////////////////////////////

    /**set tab's visible**/
    void setTabVisible(int tab,boolean visible);

    void showMessage(String message, boolean longTime);

    ///////////////////////////////////////////////////////////////////////////
    // size
    ///////////////////////////////////////////////////////////////////////////

    void setBottomInset(int height);

    int getScreenHeight();
    int getScreenWidth();
    int getWidth();

    int getHeight();
    Activity getActivity();

    /**
     * attach the editor's render
     * @param render the render need attach, the host must add it to view hierarchy.
     */
    void attachRender(View render);

    /**
     * set fonts tab's content
     * @param fonts  fonts
     */
    void loadFonts(List<Font> fonts);

    void showElementMenu(Element2 element);
}
