/*
 * Receives a result or an error with code; both return a Cancellable.
 */
package com.garlanex.app.postereditor.core;

public interface ResultCallback<Result> {

    Cancellable onResult(final Result result);

    Cancellable onError(final String message, final int code);

}
