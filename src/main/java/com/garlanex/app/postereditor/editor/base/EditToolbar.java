/*
 * Wires the undo, redo and four layer-order buttons inside an ExpandableViewGroup to the matching
 * PosterEditor calls, and lets the editor drive the toolbar back. toggleGroup shows or hides the
 * group's secondary buttons depending on whether an element is selected, and setUndoRedoEnabled
 * dims or enables the undo and redo buttons. The constructor looks up every button by id in the
 * given group, so the group must already contain all six.
 */
package com.garlanex.app.postereditor.editor.base;

import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.editor.PosterEditor;

import java.util.HashMap;
import java.util.Map;

public class EditToolbar implements View.OnClickListener {

    PosterEditor editor;

    private final View undoButton;
    private final View redoButton;
    private ExpandableViewGroup group;

    /**
     * Maps element type keys to display words, for example "ptext" to "content" and "paster" to
     * "sticker". The map is static and mutable, so every instance shares it.
     */
    public static Map<String, String> typeNames = new HashMap<>();

    static {
        typeNames.put("card", "card");
        typeNames.put("ptext", "content");
        typeNames.put("pic", "image");
        typeNames.put("paster", "sticker");
    }

    public EditToolbar(PosterEditor editor, ExpandableViewGroup group) {
        this.editor = editor;
        redoButton = group.findViewById(R.id.btn_edit_redo);
        this.group = group;

        redoButton.setOnClickListener(this);
        undoButton = group.findViewById(R.id.btn_edit_undo);
        undoButton.setOnClickListener(this);

        group.findViewById(R.id.btn_edit_up).setOnClickListener(this);
        group.findViewById(R.id.btn_edit_down).setOnClickListener(this);
        group.findViewById(R.id.btn_edit_top).setOnClickListener(this);
        group.findViewById(R.id.btn_edit_bottom).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view whose id has no case here fall through without action.
        switch (view.getId()) {
            case R.id.btn_edit_up: {
                editor.bringElementUp();
                break;
            }
            case R.id.btn_edit_down: {
                editor.bringElementDown();
                break;
            }
            case R.id.btn_edit_top: {
                editor.bringElementToFront();
                break;
            }
            case R.id.btn_edit_bottom: {
                editor.sendElementToBack();
                break;
            }
            case R.id.btn_edit_undo: {
                editor.undo();
                break;
            }
            case R.id.btn_edit_redo: {
                editor.redo();
                break;
            }
        }
    }

    public void toggleGroup() {
        // With no selection the group hides its secondary views and returns. Otherwise it is asked
        // to show them, which it only animates if it is already expanded.
        if (editor.getSelectedElement() == null) {
            group.hideSecondaryViews();
            return;
        } else {
            group.showSecondaryViews();
        }
    }

    /**
     * The first argument controls redo and the second controls undo. A disabled button is drawn at
     * 0.6 alpha and an enabled one at full opacity.
     */
    public void setUndoRedoEnabled(boolean can, boolean canUndo) {
        redoButton.setEnabled(can);
        redoButton.setAlpha(can ? 1.0f : 0.6f);
        undoButton.setAlpha(canUndo ? 1.0f : 0.6f);
        undoButton.setEnabled(canUndo);
    }

}
