/*
 * Contract for a view that can display an error message string.
 */
package com.garlanex.app.presenter;

public interface ErrorView {
    public void showErrorMessage(String msg);
}
