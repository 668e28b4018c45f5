/*
 * Contract for caching two label lists, the secondary labels and the main labels, each replaced as
 * a whole.
 */
package com.garlanex.app.presenter;

import com.garlanex.app.model.homepage.LabelModel;

import java.util.List;

public interface LabelCache {
    public List<LabelModel> getSecondaryLabels();
    public void setSecondaryLabels(List<LabelModel> secondaryLabels);
    public List<LabelModel> getLabels();
    public void setLabels(List<LabelModel> labels);
}
