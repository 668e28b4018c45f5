/*
 * Extends MusicListCallback without adding any members of its own.
 */
package com.garlanex.app.presenter.createproject;

import com.garlanex.app.util.request.MusicListCallback;

public interface ProjectEditCallback extends MusicListCallback {
}
