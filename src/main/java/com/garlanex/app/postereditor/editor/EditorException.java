/*
 * Unchecked exception for editor failures. Each constructor passes its message, cause and
 * suppression or stack-trace flags straight to RuntimeException, so callers need not declare or
 * catch it.
 */
package com.garlanex.app.postereditor.editor;

public class EditorException extends RuntimeException {

    public EditorException() {
    }

    public EditorException(String detailMessage) {
        super(detailMessage);
    }

    public EditorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public EditorException(Throwable throwable) {
        super(throwable);
    }

    public EditorException(String detailMessage, Throwable throwable, boolean enableSuppression, boolean writableStackTrace) {
        super(detailMessage, throwable, enableSuppression, writableStackTrace);
    }
}
