/*
 * Empty interface with no members; DefaultPresenterMarker implements it.
 */
package com.garlanex.app.presenter;

public interface PresenterMarker {
}
