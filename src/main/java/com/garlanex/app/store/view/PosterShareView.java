/*
 * Adds the poster screen's states to ShareView: editable or read-only, fields filled with the old
 * title and description for editing or sharing, title-only variants, the poster image, and the
 * results of a save.
 */
package com.garlanex.app.store.view;

import com.garlanex.app.model.homepage.MyProjectModel;

/**
 * The poster share and settings screen, driven by PosterSharePresenter.
 */
public interface PosterShareView extends ShareView {
    void showEditableState();

    void showReadOnlyState();

    void showEditFields(String oldTitle, String oldDescription);

    void showShareFields(String oldTitle, String oldDescription);

    void showTitleOnlyEdit(String title);

    void showTitleOnlyShare(String title);

    void loadPosterImage(String imageUrl);

    void onProjectSaved(MyProjectModel project);

    void returnHomeAfterSave();
}
