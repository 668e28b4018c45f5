/*
 * Shows the user's image library as a three-column staggered grid with pull-to-refresh and
 * load-more paging. The inflated view is kept and reused: initViews wires the swipe and load-more
 * gestures, then initAdapter builds the grid and starts the first refresh. Both gestures go
 * through the paged loader created in onCreate. The loader reports back to onPageLoaded or
 * onError, which reset or extend the shared images list and stop both loading indicators. Tapping
 * a cell hands a resized image URL to the host activity if it implements ImageUriListener.
 */
package com.garlanex.app.postereditor.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.common.loader.PagedDataLoader;
import com.garlanex.app.common.loader.UserImageListLoader;
import com.garlanex.app.common.platform.images.UserImageManager;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.mission.MyImageMission;
import com.garlanex.app.postereditor.ui.adapter.ImageListAdapter;
import com.garlanex.app.store.ui.view.recyclerview.LoadRecyclerView;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户图片库
 */

public class MyImageFragment extends BaseFragment implements PagedDataLoader.PageCallback<UserImageManager.UserImage>{
    private static final String TAG = "MyImageFragment";

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private LoadRecyclerView recyclerView;

    private ImageListAdapter adapter;

    /**
     * Backing list shared with the adapter; it is changed in place so the adapter sees new items
     * without being handed a new list.
     */
    private List<UserImageManager.UserImage> images;
    private MyImageMission myImageMission;
    /**
     * Created in onCreate and reset and nulled in onDestroy; refreshData and loadNextPage use it
     * without a null check, so they must only run between those two callbacks.
     */
    private UserImageListLoader imageLoader;

    public static MyImageFragment newInstance() {
        Bundle args = new Bundle();
        MyImageFragment fragment = new MyImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.reset();
        }
        imageLoader = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取刷新
        imageLoader = new UserImageListLoader(0L);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates and sets up the view; later calls reuse it without running
        // initViews again, detaching it from its old parent first because a view that still has a
        // parent cannot be added to a new container.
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
        recyclerView = (LoadRecyclerView) rootView.findViewById(R.id.rv_image_library_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        //刷新监听
        LoadRecyclerView.OnLoadMoreListener loadMoreListener;
        SwipeRefreshLayout.OnRefreshListener refreshListener;

        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        };
        loadMoreListener = new LoadRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };

        //设置监听呢
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.setmLoadingListener(loadMoreListener);

        //adapter设置
        initAdapter();

    }

    /**
     * 设置 adapter
     */
    private void initAdapter() {
        if (images == null) {
            images = new ArrayList<>();
        }

        if (adapter == null) {
            // Three columns scrolling vertically; with gap handling off, the layout does not move
            // items between columns on its own to fill gaps.
            final StaggeredGridLayoutManager mGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            mGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

            //adapter
            adapter = new ImageListAdapter(getContext(), images);
            recyclerView.setLayoutManager(mGridLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setLoadComplete();

            mGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            adapter.setOnItemClickListener(new ImageListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Logger.log(TAG, "my image item position : " + position);

//                文件Uri
                    if (getActivity() instanceof ImageUriListener) {
                        ImageUriListener uriListener = (ImageUriListener) getActivity();
                        // position indexes images directly, which lines up with the adapter
                        // because both hold the same list object.
                        String userImageUrl = ImageUrls.resizeImageUrl(images.get(position).url, 0);
                        uriListener.onImageSelected(Uri.parse(userImageUrl));

                    }

                }
            });


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Because gap handling is off, span assignments are recomputed on every scroll
                    // state change so the columns are laid out afresh.
                    mGridLayoutManager.invalidateSpanAssignments();
                }
            });
        }

        // Loads the first page as soon as the grid exists, with the refresh spinner showing.
        refreshData();
    }

    /**
     * 刷新
     */
    private void refreshData() {
        // A swipe has already turned the spinner on, so it is only switched on here for refreshes
        // started from code.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        // Results arrive on this fragment through onPageLoaded or onError.
        imageLoader.load(this);
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // During load-more only the list footer indicator should show, so the pull-to-refresh
        // spinner is turned off.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Asks for the page after the loader's current one, e.g. a current page of 2 requests page
        // 3.
        imageLoader.loadPage(imageLoader.getCurrentPage() + 1, this);
    }

    @Override
    public void onPageLoaded(List<UserImageManager.UserImage> models, int page, int totalPages) {
        refreshLayout.setRefreshing(false);

        // A null page only stops the indicators below; the list is left as it was.
        if (models != null) {
            // An empty page marks the end of the data and turns load-more off, while any non-empty
            // page turns it back on, so a later refresh can restore paging.
            if (models.size() == 0) {
                recyclerView.setNoMoreData();
            } else {
                recyclerView.enableLoadMore();
            }

            // Page 0 replaces the list contents and any other page is appended, e.g. 20 shown
            // items plus 20 from page 1 gives 40.
            if (page == 0) {
                images.clear();
            }
            images.addAll(models);

            recyclerView.refreshWrapAdapter();

        }

        // Ends the footer loading state whether or not any data came back.
        if (recyclerView.isLoading()) {
            recyclerView.setLoadComplete();
        }
    }

    @Override
    public void onError(String errMsg, int page) {
        // On failure the list is kept as it was; only the two indicators are stopped, so the user
        // can swipe or scroll again to retry.
        refreshLayout.setRefreshing(false);
        if (recyclerView.isLoading()) {
            recyclerView.setLoadComplete();
        }
    }

}
