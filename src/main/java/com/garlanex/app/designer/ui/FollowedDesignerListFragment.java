/*
 * Shows the designers the user follows, with a header holding the follow count, pull-to-refresh,
 * paged loading and a follow toggle on each row. The card adapter is wrapped first in a header
 * adapter and then in a load-more adapter, so click positions include the header rows and are
 * shifted back before the item list is read. A reload replaces the items and reattaches the outer
 * adapter; load-more appends pages until an empty one drops the footer. Follow toggles in flight
 * are kept by designer id so onDetach can cancel them, and a follow count of zero after a toggle
 * is reported to the host activity.
 */
package com.garlanex.app.designer.ui;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.callback.LoadCallback;
import com.garlanex.app.api.DesignerHomepageApi;
import com.garlanex.app.api.DesignerPrivateListApi;
import com.garlanex.app.designer.adapter.DesignerCardAdapter;
import com.garlanex.app.designer.adapter.DesignerListAdapter;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.store.base.adapter.ItemClickAdapter;
import com.garlanex.app.store.base.adapter.HeaderFooterAdapter;
import com.garlanex.app.store.base.adapter.LoadMoreWrapperAdapter;
import com.garlanex.app.util.toast.ToastUtil;

import okhttp3.Call;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowedDesignerListFragment extends Fragment implements DesignerListAdapter.OnLikeClickListener, LoadMoreWrapperAdapter.LoadMoreListener {

    private RecyclerView recyclerView;
    private LoadMoreWrapperAdapter loadMoreAdapter;
    private HeaderFooterAdapter headerAdapter;
    private DesignerCardAdapter designerAdapter;
    private SwipeRefreshLayout refreshLayout;
    private DesignerPrivateListApi designerLoader;
    /**
     * Set only when the host context implements the interface and cleared in onDetach, so each use
     * checks it for null.
     */
    private UnFollowDesignerListFragment.SelectedCountListener selectedCountListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UnFollowDesignerListFragment.SelectedCountListener) {
            selectedCountListener = (UnFollowDesignerListFragment.SelectedCountListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectedCountListener = null;
        // Cancelled calls stay in the map; if one still reports back, its callback finds
        // isCanceled() true and leaves the model and views alone.
        for (Call subscription : pendingRequests.values()) {
            if (subscription != null) {
                subscription.cancel();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_recycler_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter chain is built once per fragment instance and outlives the view;
        // loadFollowed checks designerAdapter so calls made before this point do nothing.
        designerAdapter = new DesignerCardAdapter(getContext());
        designerAdapter.setLikeListener(this);
        designerAdapter.setItemClickListener(new ItemClickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
                // Click positions count the header rows, so with one header a click on position 1
                // reads item 0.
                DesignerInfoModel model = designerAdapter.getItems().get(position - headerAdapter.getHeadersCount());
                DesignerHomeActivity.open(getActivity(), model);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
                return false;
            }
        });
        // The wrapping order matters: cards inside the header adapter, and that inside the
        // load-more adapter whose footer calls onLoadMoreRequested.
        headerAdapter = new HeaderFooterAdapter<>(designerAdapter);
        loadMoreAdapter = new LoadMoreWrapperAdapter<>(headerAdapter);
        loadMoreAdapter.setLoadMoreLayoutId(R.layout.bucket_progress_bar);
        loadMoreAdapter.setLoadMoreListener(this);
    }

    /**
     * Holds a count given before the view exists, so onViewCreated can show it once the header is
     * inflated.
     */
    private int followCount;

    public void setFollowCount(int followCount) {
        // countText is null until onViewCreated builds the header; the value is still stored below
        // for that moment.
        if (countText != null) {
            countText.setText(followCount + "");
        }
        this.followCount = followCount;
    }

    private TextView countText;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // findView relies on getView(), so it can only be used from this callback on.
        refreshLayout = findView(R.id.refresh_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFollowed();
            }
        });
        recyclerView = findView(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
        recyclerView.setPadding(0, 0, 0, 0);

        // The header belongs to headerAdapter, so it stays visible when the list is switched to
        // headerAdapter after the last page.
        LinearLayout header = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_followed_disigner, recyclerView, false);
        countText = (TextView) header.findViewById(R.id.text);
        countText.setText(String.valueOf(followCount));
        headerAdapter.addHeaderView(header);

        // The first page loads as soon as the view exists; the activity's showFragment also calls
        // loadFollowed when it reuses this fragment.
        loadFollowed();

    }

    /**
     * Unchecked cast: T is taken from the caller's variable, so a view of another type fails with
     * ClassCastException at the assignment, and a null view from getView() throws here.
     */
    private <T> T findView(int id) {
        return (T) getView().findViewById(id);
    }

    /**
     * One entry per designer id; a second toggle on the same designer before the first answers
     * replaces the stored call.
     */
    private Map<String, Call> pendingRequests = new HashMap<String, Call>();

    /**
     * Page start 0 restarts the list from its first page, used for the first load, pull-to-refresh
     * and the activity's reload.
     */
    public void loadFollowed() {
        if (designerAdapter != null) {
            getLoader().fetchPage(0, new LoadCallback() {
                @Override
                public void onSuccess(int pageStart, Object data) {
                    List<DesignerInfoModel> dataList = (List<DesignerInfoModel>) data;
                    applyList(pageStart, dataList);
                }

                // Stops the refresh spinner, replaces the items in place and attaches
                // loadMoreAdapter again, which also restores the footer after paging had ended.
                public void applyList(int pageStart, List<DesignerInfoModel> dataList) {
                    refreshLayout.setRefreshing(false);
                    List<DesignerInfoModel> items = designerAdapter.getItems();
                    items.clear();
                    items.addAll(dataList);
                    // Setting the adapter rebinds the whole list, so no separate notify is needed.
                    // The list shows with the load-more footer.
                    recyclerView.setAdapter(loadMoreAdapter);
                    if (items.size() == 0) {
                    }
                }

                @Override
                public void onError(String message, int pageStart) {
                    // On failure only the spinner stops; the items already shown are kept.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Created on first use and then reused, so reloads and load-more go through the same loader
     * instance.
     */
    private DesignerPrivateListApi getLoader() {
        if (designerLoader == null) {
            designerLoader = new DesignerPrivateListApi();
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
                // A null or empty page ends paging: switching to headerAdapter removes the
                // load-more footer so no further requests fire until a reload.
                if (dataList == null || dataList.size() == 0) {
                    recyclerView.setAdapter(headerAdapter);
                } else {
                    // Appends to the backing list and notifies the outer adapter, which is the one
                    // attached to the view.
                    designerAdapter.getItems().addAll(dataList);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String message, int pageStart) {
                // Errors without a message fail silently.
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
    public void onLikeClick(int index, final DesignerInfoModel designer) {
        // Shifts the adapter position past the header rows to find the model in the backing list.
        final DesignerInfoModel model = designerAdapter.getItems().get(index - headerAdapter.getHeadersCount());
        final int oldStatus = model.getFavourite();
        final boolean isFollowed = oldStatus == 1;
        // While the request runs the status leaves the 0/1 range: 1 becomes -1 and 0 becomes -2,
        // so the model holds neither settled value until the server answers.
        model.setFavourite(oldStatus - 2);
        // isFollowed gives the server the state before the tap, true when the designer was
        // followed.
        Call subscription = DesignerHomepageApi.setHomepagePrivate(model.getId(), isFollowed, new LoadCallback() {
            @Override
            public void onSuccess(int pageStart, Object data) {
                applyFavourite(pageStart, (Boolean) data);
            }

            public void applyFavourite(int pageStart, Boolean result) {
                // A removed call that is cancelled was stopped by onDetach, so the model and views
                // are not touched.
                Call oldSubscription = pendingRequests.remove(model.getId());
                if (oldSubscription == null || !oldSubscription.isCanceled()) {
                    if (Boolean.TRUE.equals(result)) {
                        // 1 - oldStatus flips the settled state (1 to 0, 0 to 1); the total is
                        // then fetched again so the header and host stay in step.
                        model.setFavourite(1 - oldStatus);
                        refreshCount();
                    } else {
                        model.setFavourite(oldStatus);
                    }
                    // Notifies whichever adapter is attached now, loadMoreAdapter or
                    // headerAdapter.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String message, int pageStart) {


                Call oldSubscription = pendingRequests.remove(model.getId());
                if (oldSubscription == null || !oldSubscription.isCanceled()) {
                    // Any error puts back the status from before the tap.
                    model.setFavourite(oldStatus);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

        // Stored once the call exists, so onDetach can cancel it and the callback can remove it.
        pendingRequests.put(model.getId(), subscription);

    }

    /**
     * Asks the server for the total rather than counting the list, which holds only the pages
     * loaded so far.
     */
    private void refreshCount() {
        DesignerHomepageApi.getFavouriteCount(new LoadCallback() {
            @Override
            public void onSuccess(int pageStart, Object data) {
                applyCount(pageStart, (Integer) data);
            }

            public void applyCount(int pageStart, Integer result) {
                setFollowCount(result);
                // Only zero is reported, which makes the activity switch to the list of designers
                // not yet followed; other counts just update the header.
                if (result == 0 && selectedCountListener != null) {
                    selectedCountListener.onSelectedCountChanged(result);
                }
            }

            @Override
            public void onError(String message, int pageStart) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
