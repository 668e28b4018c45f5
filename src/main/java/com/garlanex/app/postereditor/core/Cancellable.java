/*
 * Contract for a cancellable task that reports cancelled and finished state.
 */
package com.garlanex.app.postereditor.core;

public interface Cancellable {

    void cancel();

    boolean isCancelled();

    boolean isFinished();

}
