package com.garlanex.app.presenter2;

/**
 * The feedback form, cleared by FeedbackPresenter once the message is sent.
 */
public interface FeedbackView {
    void clearMessage();
}
