/*
 * Receives the stages of one image search: the start, then results, no results or an error.
 */
package com.garlanex.app.bing;

import com.garlanex.app.model.createproject.PictureModel;

import java.util.List;

public interface BingSearchCallback {
    void onSearchStart();

    void onResults(List<PictureModel> results);

    void onError();

    void onNoResults();
}
