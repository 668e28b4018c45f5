/*
 * Declares an empty class with no fields or methods.
 */
package com.garlanex.app.presenter.createproject;

public class PresenterPlaceholder {
}
