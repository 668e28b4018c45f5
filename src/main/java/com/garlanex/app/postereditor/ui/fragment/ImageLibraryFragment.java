/*
 * Inflates the image library layout once, caching the root view for later calls. It sets up
 * refresh and load-more listeners on the swipe refresh layout and the LoadRecyclerView; neither
 * listener body takes any action.
 */
package com.garlanex.app.postereditor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.store.ui.view.recyclerview.LoadRecyclerView;
import com.garlanex.app.util.activity.BaseFragment;

public class ImageLibraryFragment extends BaseFragment {

    public static final String TAG = "ImageLibraryFragment";

    /** 根布局 */
    private View rootView;

    /** 刷新控件 */
    private SwipeRefreshLayout refreshLayout;

    /** 列表 */
    private LoadRecyclerView listView;

    public static ImageLibraryFragment newInstance() {
        // The arguments bundle is empty.
        ImageLibraryFragment fragment = new ImageLibraryFragment();
        Bundle   bundle   = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // When the view is reused it is detached from its previous parent before being returned,
        // because a view can have only one parent.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_image_library, null);
            initViews();
        } else {
            removeParent(rootView);
        }
        return rootView;
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.image_library_refresh);
        listView = (LoadRecyclerView) rootView.findViewById(R.id.rv_image_library_list);

        // 刷新控件的刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        // 加载更多监听
        listView.setmLoadingListener(new LoadRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
    }

}
