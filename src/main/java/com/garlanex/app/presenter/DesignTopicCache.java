/*
 * Contract for parsing topic responses into design models and caching both topic lists and
 * per-topic design data under caller keys. The parse methods take raw response strings.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.model.homepage.DesignNormalModel;
import com.garlanex.app.model.homepage.DesignTopicModel;

import java.util.List;

public interface DesignTopicCache {
    public List<DesignNormalModel> parseTopicPData(String result);

    public void saveTopicList(List<DesignTopicModel> list, String key);

    public List<DesignNormalModel> parseTopicDesigns(String result);

    public void saveTopicPData(List<DesignNormalModel> list, String key);

    public List<DesignTopicModel> getTopicList(String key);

    public List<DesignNormalModel> getTopicPData(String key);


}
