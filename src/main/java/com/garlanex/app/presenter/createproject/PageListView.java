/*
 * Contract for a page list screen: it receives page models and exposes its adapter.
 */
package com.garlanex.app.presenter.createproject;

import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.model.createproject.AddPageModel;

import java.util.List;

public interface PageListView {
	void setData(List<AddPageModel> listData);
	MakaBaseAdapter getAdapter();
}
