package com.garlanex.app.store.view;

/**
 * The works menu sheet: it shares through SharePresenter and runs the work actions of
 * WorksDialogPresenter. A finished share closes the sheet; a failed one only ends the wait.
 */
public interface ShareDialogView extends ShareView {
    void closeDialog();

    void onCancelled();

    void onError();

    void dismiss();

    @Override
    default void onShareSuccess() {
        closeDialog();
    }

    @Override
    default void onShareFail() {
        onError();
    }
}
