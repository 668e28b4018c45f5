package com.garlanex.app.postereditor.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * One panel of the editor. The panels shown start activities through the Activity given to attach,
 * so attach must come before enter or reset.
 */
public interface EditorPanel {
    void attach(Activity host);
    void release();

    void saveState(Bundle outState);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @return true to indicate immediate show the editor panel
     */
    boolean enter(boolean resetState);
    void exit();

    /**
     * an element is selected(or updated) and the panel
     * should provide a way to editing it
     */
    void setEditing(boolean resetState);

    void onResume();
    void onPause();

    void reset();

    int getHeight();
}
