/*
 * Lists designers the user can follow; each row's like button follows or unfollows a designer, and
 * the complete button reports how many listed designers are now followed to the host activity. The
 * adapter is wrapped in a header adapter and then a load-more adapter, with the same reload,
 * paging and end-of-list handling as the followed list. selectedCount tracks follows made here and
 * decides whether the complete button is enabled; the button recounts from the list before
 * reporting.
 */
package com.garlanex.app.designer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.api.DesignerHomepageApi;
import com.garlanex.app.api.DesignerPublicListApi;
import com.garlanex.app.callback.LoadCallback;
import com.garlanex.app.designer.adapter.DesignerListAdapter;
import com.garlanex.app.designer.adapter.UnfollowDesignerAdapter;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.store.base.adapter.ItemClickAdapter;
import com.garlanex.app.store.base.adapter.HeaderFooterAdapter;
import com.garlanex.app.store.base.adapter.LoadMoreWrapperAdapter;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.List;

/**
 * 我的关注->还未关注设计师
 */
public class UnFollowDesignerListFragment extends Fragment implements View.OnClickListener, DesignerListAdapter.OnLikeClickListener, ItemClickAdapter.ItemClickListener, LoadMoreWrapperAdapter.LoadMoreListener {
    /**
     * Enabled after each successful toggle only while selectedCount is above zero; its state
     * before that comes from the layout.
     */
    private View completeButton;
    private RecyclerView recyclerView;
    private LoadMoreWrapperAdapter loadMoreAdapter;
    private HeaderFooterAdapter headerAdapter;
    private UnfollowDesignerAdapter unFollowAdapter;
    private SwipeRefreshLayout refreshLayout;
    private DesignerPublicListApi designerLoader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_unfollowed_disigner_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unFollowAdapter = new UnfollowDesignerAdapter(getContext());
        unFollowAdapter.setItemClickListener(this);
        unFollowAdapter.setLikeListener(this);
        headerAdapter = new HeaderFooterAdapter<>(unFollowAdapter);
        loadMoreAdapter = new LoadMoreWrapperAdapter<>(headerAdapter);
        loadMoreAdapter.setLoadMoreLayoutId(R.layout.bucket_progress_bar);
        loadMoreAdapter.setLoadMoreListener(this);
    }


    /**
     * Implemented by the host activity; a negative count makes MyFavDesignersActivity fetch the
     * count itself, zero or more is used directly.
     */
    interface SelectedCountListener {
        void onSelectedCountChanged(int selectedCount);
    }

    /**
     * Set in onAttach only when the host implements the interface, and null again after onDetach.
     */
    private SelectedCountListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SelectedCountListener) {
            listener = (SelectedCountListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = findView(R.id.refresh_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUnFollowed();
            }
        });
        completeButton = findView(R.id.btn_complete);
        completeButton.setOnClickListener(this);
        recyclerView = findView(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
        // Each item gets a 1px top offset, and a 1px light grey line is drawn across the full
        // width at the bottom of each visible child, on top of the items.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final Paint paint = new Paint();

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 1;
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(0xFFE8E8E8);
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    c.drawLine(0, child.getBottom(), parent.getWidth(), child.getBottom(), paint);
                }
            }
        });

        // The header lives in headerAdapter, so it stays when paging ends and the list switches to
        // headerAdapter.
        TextView header = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_no_followed_disigner, recyclerView, false);
        headerAdapter.addHeaderView(header);
        loadUnFollowed();
    }

    private <T> T findView(int id) {
        return (T) getView().findViewById(id);
    }

    private void loadUnFollowed() {
        if (unFollowAdapter != null) {
            getLoader().fetchPage(0, new LoadCallback() {
                @Override
                public void onSuccess(int pageStart, Object data) {
                    List<DesignerInfoModel> dataList = (List<DesignerInfoModel>) data;
                    applyList(pageStart, dataList);
                }

                // Stops the spinner, replaces the items in place and attaches loadMoreAdapter
                // again, which restores the footer after paging had ended.
                public void applyList(int pageStart, List<DesignerInfoModel> dataList) {
                    refreshLayout.setRefreshing(false);
                    List<DesignerInfoModel> items = unFollowAdapter.getItems();
                    items.clear();
                    items.addAll(dataList);

                    // After a reload the list shows with the load-more footer.
                    recyclerView.setAdapter(loadMoreAdapter);
                }

                @Override
                public void onError(String message, int pageStart) {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private DesignerPublicListApi getLoader() {
        if (designerLoader == null) {
            designerLoader = new DesignerPublicListApi();
        }
        return designerLoader;
    }

    private void loadMore() {
        // Passes -1 where a reload passes 0; which page comes back is decided inside the loader.
        getLoader().fetchPage(-1, new LoadCallback() {
            @Override
            public void onSuccess(int pageStart, Object data) {
                List<DesignerInfoModel> dataList = (List<DesignerInfoModel>) data;
                applyMore(pageStart, dataList);
            }

            public void applyMore(int pageStart, List<DesignerInfoModel> dataList) {
                // A null or empty page ends paging by dropping the load-more footer until the next
                // reload.
                if (dataList == null || dataList.size() == 0) {
                    recyclerView.setAdapter(headerAdapter);
                } else {
                    unFollowAdapter.getItems().addAll(dataList);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String message, int pageStart) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showToastOnMainThread(message);
                }
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }


    @Override
    public void onLikeClick(int position, final DesignerInfoModel model) {
        // The service is created on the first tap and reused afterwards.
        if (favouriteService == null) {
            favouriteService = new DesignerHomepageApi();
        }
        final int oldStatus = model.getFavourite();
        final boolean isFollowed = oldStatus == 1;
        // While the request runs the status leaves the 0/1 range: 1 becomes -1 and 0 becomes -2.
        model.setFavourite(oldStatus - 2);
        // isFollowed gives the server the state before the tap, true when the designer was
        // followed.
        favouriteService.setHomepagePrivate(model.getId(), isFollowed, new LoadCallback() {

            @Override
            public void onSuccess(int pageStart, Object data) {
                applyResult(pageStart, (Boolean) data);
            }

            @Override
            public void onError(String message, int pageStart) {
                model.setFavourite(oldStatus);
            }

            public void applyResult(int pageStart, Boolean result) {
                // Anything but TRUE, including null, puts back the old status.
                if (!Boolean.TRUE.equals(result)) {
                    model.setFavourite(oldStatus);
                } else {
                    // 1 - oldStatus flips 0 to 1 or 1 to 0; following two designers and
                    // unfollowing one leaves selectedCount at 1, so the button stays enabled.
                    model.setFavourite(1 - oldStatus);
                    if (model.getFavourite() == 1) {
                        selectedCount = selectedCount + 1;
                    } else {
                        selectedCount = selectedCount - 1;
                    }
                    completeButton.setEnabled(selectedCount > 0);
                    // The adapter is null until the first page has loaded and attached one.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    private DesignerHomepageApi favouriteService;

    /**
     * Subtracts the header rows from the position before reading the backing list, then opens that
     * designer's page.
     */
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
        // 显示关注界面
        DesignerInfoModel model = unFollowAdapter.getItems().get(position - headerAdapter.getHeadersCount());
        DesignerHomeActivity.open(getActivity(), model);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
        return false;
    }


    /**
     * Changed by each successful toggle and set again from the list when the complete button is
     * pressed.
     */
    private int selectedCount;

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The recount replaces the running total; with three rows at 1 the activity receives 3
            // and shows the followed list, while 0 keeps this list.
            int index = 0;
            // 更新已经关注的数量，填入到Activity里面
            for (DesignerInfoModel model : unFollowAdapter.getItems()) {
                if (model.getFavourite() == 1) {
                    index = index + 1;
                }
            }
            selectedCount = index;
            listener.onSelectedCountChanged(selectedCount);
        }

    }
}
