/*
 * Abstract base for fragments that show a ListView inside a swipe-refresh container. The view is
 * inflated only on the first onCreateView. After that, initView, setViewData, setHeadView and
 * setAdapter run in that order, and later calls reuse the cached view. Subclasses must implement
 * setAdapter, and mContainer and mListView are already set when it runs.
 */
package com.garlanex.app.ui.homepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.view.homepage.MakaSwipeRefreshLayout;

@Deprecated
public abstract class GridViewFragment extends BaseFragment {
    protected MakaSwipeRefreshLayout mContainer;

    protected ListView mListView;

    protected View mView;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    protected void init() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            // attachToRoot is false, so the fragment manager adds the returned view to the
            // container itself.
            mView = inflater.inflate(R.layout.grid_refresh_view, container, false);

            initView();

            setViewData();

            setHeadView();

            setAdapter();
        } else {
            //防止多次inflate
            ViewGroup parent = (ViewGroup) mView.getParent();
            // The cached view is detached from its previous parent so it can be attached again.
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    protected void setHeadView(){

    }

    protected abstract void setAdapter();


    protected void setViewData() {
        // Overrides should call super so the container starts with refreshing off and
        // pull-to-refresh enabled.
        mContainer.setRefreshing(false);
        mContainer.setEnabled(true);
    }


    private void initView() {
        mContainer = (MakaSwipeRefreshLayout) mView.findViewById(R.id.refresh_container);
        mListView = (ListView) mView.findViewById(R.id.list);
    }


}
