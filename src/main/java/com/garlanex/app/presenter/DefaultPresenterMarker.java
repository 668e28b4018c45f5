/*
 * Empty implementation of PresenterMarker that adds no members of its own.
 */
package com.garlanex.app.presenter;

public class DefaultPresenterMarker implements PresenterMarker {
}
