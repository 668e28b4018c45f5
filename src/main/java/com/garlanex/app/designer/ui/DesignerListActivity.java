/*
 * Lists designers for one subject in a pull-to-refresh RecyclerView, with paging and a like toggle
 * on each card. One DesignerCardAdapter holds the models and is shown through one of two wrappers.
 * The first is a load-more wrapper that calls onLoadMoreRequested; the second is a footer wrapper
 * shown once a page comes back empty. loadDesigners replaces the list and bumps loadGeneration,
 * loadMoreDesigners appends, and both sets of callbacks drop results whose generation is stale.
 * Like clicks send one request per designer id, tracked in favouriteRequests, and onDestroy
 * cancels every pending call.
 */
package com.garlanex.app.designer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.callback.LoadCallback;
import com.garlanex.app.api.DesignerHomepageApi;
import com.garlanex.app.designer.adapter.DesignerCardAdapter;
import com.garlanex.app.designer.adapter.DesignerListAdapter;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.base.adapter.ItemClickAdapter;
import com.garlanex.app.store.base.adapter.HeaderFooterAdapter;
import com.garlanex.app.store.base.adapter.LoadMoreWrapperAdapter;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.activity.BannerPageActivity;

import okhttp3.Call;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesignerListActivity extends BannerPageActivity implements DesignerListAdapter.OnLikeClickListener, LoadMoreWrapperAdapter.LoadMoreListener {

    public static final String SUBJECT_ID_EXTRA = "subject_id";
    public static final String SUBJECT_TITLE_EXTRA = "SUBJECT_TITLE";
    /**
     * Set when a like click sends the user to login; onResume then reloads once on return.
     */
    private boolean pendingReload;
    private RecyclerView recyclerView;
    /**
     * Pending like requests keyed by designer id; while an entry exists, further clicks on that
     * designer are ignored.
     */
    private Map<String, Call> favouriteRequests = new HashMap<>();
    /**
     * The single list request in flight, whether first page or next page. Null means none is
     * running, which loadMoreDesigners requires before it starts.
     */
    private Call loadRequest;
    /**
     * Incremented by each loadDesigners call; callbacks holding an older value ignore their
     * result.
     */
    private int loadGeneration;
    private DesignerHomepageApi designerApi = new DesignerHomepageApi();
    private String subjectId = "0";//默认id为0
    private SwipeRefreshLayout refreshLayout;
    private DesignerCardAdapter designerAdapter;
    private LoadMoreWrapperAdapter loadMoreAdapter;
    private HeaderFooterAdapter<Object> emptyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra(SUBJECT_TITLE_EXTRA);
        if (title == null) {
            title = getString(R.string.title_designer_list);
        }
        onCreate(savedInstanceState, R.layout.activity_designer_list, title, "");
        setTitle(title);
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView = (RecyclerView) findViewById(R.id.designer_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
        designerAdapter = new DesignerCardAdapter(this);
        recyclerView.setAdapter(designerAdapter);
        designerAdapter.setLikeListener(this);
        designerAdapter.setItemClickListener(new ItemClickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int pos) {
                // pos indexes the adapter's models list directly.
                DesignerInfoModel model = designerAdapter.getModels().get(pos);
                Log.d("DesignerListActivity", "pos=" + pos);
                DesignerHomeActivity.open(DesignerListActivity.this, model);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int pos) {
                return false;
            }
        });
        // Both wrappers wrap the same designerAdapter, so switching between them keeps the same
        // models.
        loadMoreAdapter = new LoadMoreWrapperAdapter<Object>(designerAdapter);
        loadMoreAdapter.setLoadMoreListener(this);
        loadMoreAdapter.setLoadMoreLayoutId(R.layout.bucket_progress_bar);

        emptyAdapter = new HeaderFooterAdapter<Object>(designerAdapter);
        // Inflated against recyclerView with attachToRoot false, so the footer gets RecyclerView
        // layout params while the footer adapter does the adding.
        emptyAdapter.addFooterView(getLayoutInflater().inflate(R.layout.view_no_more_data, recyclerView, false));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDesigners();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The default subject id is replaced by the extra.
        subjectId = getIntent().getStringExtra(SUBJECT_ID_EXTRA);
        loadDesigners();
    }

    public void loadDesigners() {
        // Checked first because a pull-to-refresh already shows the spinner.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        // Any running request, including a next-page load, is cancelled so that only the new first
        // page is applied.
        if (loadRequest != null && !loadRequest.isCanceled()) {
            loadRequest.cancel();
        }
        // Example: a load-more starts at generation 3, then the user refreshes and this sets 4.
        // The load-more result is then dropped because 3 != 4.
        final int generation = ++loadGeneration;
        loadRequest = designerApi.getSubList(subjectId, 0, new LoadCallback() {
            @Override
            public void onSuccess(int hidden, Object responseList) {
                handleResult(hidden, (List<DesignerInfoModel>) responseList);
            }

            public void handleResult(int offset, List<DesignerInfoModel> responseList) {

                // A newer refresh has started, and its own callback will handle the spinner and
                // the list.
                if (generation != loadGeneration) {
                    return;
                }

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                if (loadRequest != null && loadRequest.isCanceled()) {
                    return;
                }

                loadRequest = null;

                // Replaces the models in place, since the wrappers share this list.
                List models = designerAdapter.getModels();
                models.clear();
                models.addAll(responseList);

                // An empty first page attaches the no-more-data footer, which has no load-more
                // trigger; otherwise the load-more wrapper is attached.
                if (responseList.size() == 0) {
                    recyclerView.setAdapter(emptyAdapter);
                } else {
                    recyclerView.setAdapter(loadMoreAdapter);
                }

                notifyAdapterChanged();

            }

            @Override
            public void onError(String errorMessage, int offset) {
                if (generation != loadGeneration) {
                    return;
                }
                loadRequest = null;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadMoreDesigners() {
        // Does nothing while any list request is pending, so repeated load-more triggers start at
        // most one request.
        if (loadRequest == null) {
            // Reads the current generation without incrementing it, so a refresh started meanwhile
            // makes this result stale.
            final int generation = loadGeneration;
            loadRequest = designerApi.getSubList(subjectId, -1, new LoadCallback() {
                @Override
                public void onSuccess(int hidden, Object responseList) {
                    handleResult(hidden, (List<DesignerInfoModel>) responseList);
                }

                public void handleResult(int offset, List<DesignerInfoModel> responseList) {

                    if (generation != loadGeneration) {
                        return;
                    }

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    if (loadRequest != null && loadRequest.isCanceled()) {
                        return;
                    }

                    loadRequest = null;

                    // Appends to the existing list. An empty page swaps in the footer adapter,
                    // which stops further load-more triggers; the load-more adapter is set again
                    // only when it is not the one shown, which keeps the scroll position.
                    designerAdapter.getModels().addAll(responseList);

                    if (responseList.size() == 0) {
                        recyclerView.setAdapter(emptyAdapter);
                    } else if (recyclerView.getAdapter() != loadMoreAdapter) {
                        recyclerView.setAdapter(loadMoreAdapter);
                    }
                    notifyAdapterChanged();

                }

                @Override
                public void onError(String errorMessage, int offset) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    loadRequest = null;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    private void notifyAdapterChanged() {
        // Notifies whichever wrapper is attached, since the wrapper is the adapter the
        // RecyclerView observes.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @param context     启动DesignerListActivity的上下文
     * @param subjectId   显示数据列表的id
     * @param subTitle    显示界面根据subTitle不同显示不同的界面标题
     * @param fromBanner 是否从banner进入
     */
    public static void start(Context context, String subjectId, String subTitle, boolean fromBanner) {
        Intent intent = new Intent(context, DesignerListActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Without a title extra, onCreate falls back to the default title string.
        if (subTitle != null) {
            intent.putExtra(SUBJECT_TITLE_EXTRA, subTitle);
        }

        if (subjectId != null) {
            intent.putExtra(SUBJECT_ID_EXTRA, subjectId);
        }

        intent.putExtra("from_banner", fromBanner);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads once after returning from login, then clears the flag so later resumes don't
        // reload.
        if (pendingReload) {
            loadDesigners();
            pendingReload = false;
        }
    }

    @Override
    public void onLikeClick(final int pos, final DesignerInfoModel dataModel) {
        if (!UserSession.isLoggedIn()) {
            // redirect to login when user is not login
            pendingReload = true;
            LoginActivity.open(this);
            return;
        }

        final DesignerInfoModel model = designerAdapter.getModels().get(pos);
        // Ignores the click while a request for this designer is still pending.
        if (favouriteRequests.containsKey(model.getId())) {
            return;
        }
        final int favourite = model.getFavourite();

        // Marks the card as pending by lowering the value by 2, so 1 becomes -1 and 0 becomes -2,
        // until the result restores or flips it.
        model.setFavourite(favourite - 2);
        notifyAdapterChanged();
        // The boolean argument is true when the designer's favourite value was 1 before the click.
        Call request = DesignerHomepageApi.setHomepagePrivate(model.getId(), favourite == 1, new LoadCallback() {
            @Override
            public void onSuccess(int hidden, Object responseList) {
                onFavouriteResult(hidden, (Boolean) responseList);
            }

            public void onFavouriteResult(int hidden, Boolean success) {
                Call favouriteRequest = favouriteRequests.get(model.getId());
                // If the entry was removed or cancelled, for example by onDestroy, the old value
                // is put back and nothing else is done.
                if (favouriteRequest == null || favouriteRequest.isCanceled()) {
                    model.setFavourite(favourite);
                    return;
                }

                // A true result flips the value (0 becomes 1, 1 becomes 0); otherwise the old value is restored.
                model.setFavourite(Boolean.TRUE.equals(success) ? 1 - favourite : favourite);
                Log.d("MakaCommonActivity", "model.fav=" + model.getFavourite());
                favouriteRequests.remove(model.getId());
                notifyAdapterChanged();
            }

            @Override
            public void onError(String errorMessage, int hidden) {
                // Restores the original value and frees this designer for another click.
                favouriteRequests.remove(model.getId());
                model.setFavourite(favourite);
                notifyAdapterChanged();
            }
        });

        // Registered after the call returns; the callbacks look the request up by the same id.
        favouriteRequests.put(model.getId(), request);
    }

    @Override
    protected void onDestroy() {
        // Cancels the list request and every pending like request before the activity goes away,
        // then empties the map.
        if (loadRequest != null && !loadRequest.isCanceled()) {
            loadRequest.cancel();
        }

        for (Call req : favouriteRequests.values()) {
            if (!req.isCanceled()) {
                req.cancel();
            }
        }
        favouriteRequests.clear();
        super.onDestroy();
    }

    @Override
    public boolean onExceptions() {
        return true;
    }

    @Override
    public void onLoadMoreRequested() {
        // Called by the load-more wrapper; loadMoreDesigners ignores it while another list request
        // is running.
        loadMoreDesigners();
    }


}
