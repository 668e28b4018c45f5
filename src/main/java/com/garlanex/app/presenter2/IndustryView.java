package com.garlanex.app.presenter2;

/**
 * Told by ModifyUserPresenter when a profile change has been answered: the server code on
 * success, -1 on failure.
 */
public interface IndustryView {
    void refresh(int status);
}
