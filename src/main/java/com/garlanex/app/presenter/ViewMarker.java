/*
 * Empty interface declaring no members.
 */
package com.garlanex.app.presenter;

public interface ViewMarker {
}
