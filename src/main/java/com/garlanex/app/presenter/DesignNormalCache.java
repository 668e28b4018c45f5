/*
 * Contract for parsing server JSON into design models and caching those lists under caller-chosen
 * keys.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.model.homepage.DesignNormalModel;

import java.util.List;

public interface DesignNormalCache {
    List<DesignNormalModel> parseDesignNormals(String s);

    public void saveDesignList(List<DesignNormalModel> list, String key);

    public List<DesignNormalModel> getDesignList(String key);
}
