/*
 * Shows one type of the user's templates in a three-column grid, loads them page by page through
 * MemberRentMission, and lets the user select templates and delete them on the server. The type
 * argument, read in onCreate, picks the presenter's data, filters EditState events and chooses the
 * empty-state texts. onCreateView binds the views with ButterKnife, and setupViews wires
 * pull-to-refresh and scroll paging before the first request. The presenter reports the first page
 * to onLoaded and later pages to onMoreLoaded, and both fill the rentModels list that the adapter
 * also holds. Edit mode is switched by EditState events on the EventBus, and its outcome is
 * reported back as CheckExpandState events.
 */
package com.garlanex.app.store.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.store.data.MemberRentMission;
import com.garlanex.app.store.holder.CheckExpandState;
import com.garlanex.app.store.holder.CountHolder;
import com.garlanex.app.store.holder.EditState;
import com.garlanex.app.store.model.MemberRentModel;
import com.garlanex.app.store.ui.adapter.WorksAdapter;
import com.garlanex.app.store.ui.view.NestedScrollLoadMoreListener;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * template list fragment
 * */

public class MemberListFragment extends BaseFragment implements MemberRentMission.MemberRentCallback, WorksAdapter.OnSelectionChangedListener {

    private final static String TAG = "MemberListFragment";

    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    public static final String ARG_TYPE = "type";

    /**
     * Footer states passed to showLoadState; only the fact that the four values differ matters.
     */
    private static final int STATE_LOADING          = 3;

    private static final int STATE_LOAD_COMPLETE    = 4;

    private static final int STATE_NO_MORE          = 5;

    private static final int STATE_EMPTY            = 6;

    /**
     * Request parameter that carries the comma-joined template ids in deleteSelected.
     */
    public static final String TEMPLATE_IDS_KEY     = "template_ids";

    /**
     * Returned by ButterKnife.bind on every onCreateView and released in onDestroyView, which sets
     * all bound view fields back to null.
     */
    Unbinder unbinder;

    /**
     * Kept across view recreation so the same inflated hierarchy, adapter and scroll state are
     * reused instead of being inflated again.
     */
    private View rootView;

    /**
     * EditState subscription, created once by loadData and released only in onDestroy, so it
     * outlives each view.
     */
    private Subscription      subscription;

    /**
     * Pending delete request; cancelled in onDestroyView so its result handler does not run
     * against unbound views.
     */
    private Subscription      deleteSubscription;
    @BindView(R.id.rv_templates_recycler_view)
    RecyclerView              mRecyclerView;
    @BindView(R.id.cv_templates_card)
    CardView                  mCardView;
    @BindView(R.id.bucket_progressBar)
    ProgressBar               mLoadMoreProgressBar;
    @BindView(R.id.more_tips)
    TextView                  mLoadingTextView;
    @BindView(R.id.loading_layout)
    LinearLayout              mLoadingLayout;
    @BindView(R.id.tv_template_no_text)
    TextView                  mTipsText;
    @BindView(R.id.tv_template_jump)
    TextView                  mNoDataButton;
    @BindView(R.id.ll_template_no_data)
    LinearLayout              mNoDataLayout;
    @BindView(R.id.sv_templates_scroll_view)
    NestedScrollView          mScrollView;
    @BindView(R.id.templates_refresh)
    SwipeRefreshLayout        mRefreshLayout;

    @BindView(R.id.rl_template_delete_layout)
    RelativeLayout            mDeleteLayout;

    @BindView(R.id.tv_template_delete)
    TextView                  mDelete;

    @BindView(R.id.tv_template_choose_num)
    TextView mChooseNum;

    /**
     * Compared with EditState titles and with "poster" to pick texts and the CountHolder index.
     */
    private String                              type;

    /**
     * Created lazily by requestData and kept for the fragment's whole life, so paging state
     * survives refreshes.
     */
    private MemberRentMission               presenter;

    private WorksAdapter adapter;

    /**
     * The same list instance is handed to WorksAdapter, so it is only ever changed in place with
     * clear and addAll; replacing it would leave the adapter showing the old list.
     */
    private List<MemberRentModel>         rentModels;

    private NestedScrollLoadMoreListener scrollListener;

    /**
     * Stores the type in the arguments bundle, where the framework keeps it if it recreates the
     * fragment.
     */
    public static MemberListFragment newInstance(String type) {
        MemberListFragment fragment = new MemberListFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            type = args.getString(ARG_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The first call inflates the layout; later calls detach the kept root from its old parent
        // so it can be attached again.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_my_template_list, null);
        } else {
            removeParent(rootView);
        }

        // Binding runs on every call because onDestroyView unbinds, which leaves the view fields
        // null in between.
        unbinder = ButterKnife.bind(this, rootView);

        setupViews();

        return rootView;
    }

    /**
     * Nested scrolling is turned off on the grid so the surrounding NestedScrollView does the
     * scrolling, and its scroll listener decides when to load the next page.
     */
    private void setupViews() {
        GridLayoutManager linManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A short page turns paging off, so a manual refresh turns it back on before
                // reloading from the first page.
                scrollListener.setEnabled(true);
                requestData();
            }
        });

        // scroll listener
        scrollListener = new NestedScrollLoadMoreListener(linManager) {
            @Override
            public void onLoadMore(int page) {
                // 防止下拉既加载更多
                if (!mRefreshLayout.isRefreshing()) {
                    loadMore();
                }
            }
        };
        mScrollView.setOnScrollChangeListener(scrollListener);
        // Called on every view creation, so each new view starts with a fresh first-page request.
        loadData();
    }

    /**
     * The list, adapter and event subscription are created only on the first call; every call then
     * resets the footer and requests the first page.
     */
    private void loadData() {
        if (rentModels == null) {
            rentModels = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new WorksAdapter(getActivity(), rentModels);
            mRecyclerView.setAdapter(adapter);
            adapter.setListener(this);
        }
        if (subscription == null) {
            subscribeEvents();
        }

        resetView();
        requestData();
    }

    /**
     * Only events whose title equals this fragment's type are handled, so several fragments of
     * different types can share the bus.
     */
    private void subscribeEvents() {
        subscription = EventBus
                .getInstance()
                .subscribe(EditState.class, new Action1() {
                    @Override
                    public void call(Object o) {
                        this.handleEditState((EditState) o);
                    }

                    public void handleEditState(EditState editState) {
                        if(type.equals(editState.getTitle())) {
                            // Entering edit mode reports back whether there is anything to select,
                            // for example false when the list is empty, and only shows the delete
                            // bar, with a grey button and a "none chosen" label, when there is.
                            if (editState.getStarred()) {
                                boolean checked = rentModels.size() > 0;
                                CheckExpandState checkBox = new CheckExpandState();
                                checkBox.setChecked(checked);
                                EventBus.getInstance().post(checkBox);
                                if (checked) {
                                    selectAll(true);
                                    mDeleteLayout.setVisibility(View.VISIBLE);
                                    mDelete.setBackgroundResource(R.drawable.bg_gray_light_corner_3);
                                    mChooseNum.setText(getResources().getString(R.string.text_no_choose));
                                }
                            } else if(editState.getHidden()) {
                                mDeleteLayout.setVisibility(View.GONE);
                                selectAll(false);
                            }
                        }
                    }
                }, AndroidSchedulers.mainThread());
    }

    /**
     * The refresh layout is null-checked because onDeleteResult can call this after the views are
     * unbound.
     */
    private void requestData() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
        if (presenter == null) {
            // The fragment is the presenter's callback target, so every page comes back through
            // onLoaded, onMoreLoaded or onEmpty.
            presenter = new MemberRentMission(this, this.type);
        }
        presenter.loadFirstPage();
    }

    /**
     * The footer shows "loading" before the request; with no presenter yet nothing is requested.
     */
    private void loadMore() {
        showLoadState(STATE_LOADING);
        if (presenter != null) {
            presenter.loadNextPage();
        }
    }

    @Override
    public void onLoaded(List<MemberRentModel> list) {
        // Results can arrive after onDestroyView has nulled the views, so a null refresh layout
        // means there is no view left to update.
        if (mRefreshLayout == null) return;
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
            mRefreshLayout.setRefreshing(false);
        if (list != null && list.size() > 0) {
            rentModels.clear();
            rentModels.addAll(list);
            adapter.notifyDataSetChanged();
            mCardView.setVisibility(View.VISIBLE);
            // A full page of 20 means more may follow: 20 items keeps paging on, while 7 items
            // turns it off and shows the "no more" footer.
            if (list.size() >= 20) {
                scrollListener.setEnabled(true);
                showLoadState(STATE_LOAD_COMPLETE);
            } else {
                //关闭loadMore功能
                scrollListener.setEnabled(false);
                showLoadState(STATE_NO_MORE);
            }
        } else {
            // An empty first page clears items left over from an earlier load and shows the
            // empty-state layout.
            rentModels.clear();
            adapter.notifyDataSetChanged();
            showLoadState(STATE_EMPTY);
        }
    }

    /**
     * Appends a later page to the existing items and uses the same 20-item rule to decide whether
     * paging continues.
     */
    @Override
    public void onMoreLoaded(List<MemberRentModel> list) {
        if (mRefreshLayout == null) return;
        showLoadState(STATE_LOAD_COMPLETE);
        // An empty page only resets the footer; the scroll listener's loading flag and enabled
        // state stay as they are.
        if (list.size() <= 0) {
            return;
        }
        rentModels.addAll(list);
        adapter.notifyDataSetChanged();
        // Clears the listener's in-flight flag so scrolling can ask for the next page again.
        scrollListener.setLoading(false);
        if (list.size() >= 20) {
            scrollListener.setEnabled(true);
            showLoadState(STATE_LOAD_COMPLETE);
        } else {
            //关闭loadMore功能
            scrollListener.setEnabled(false);
            showLoadState(STATE_NO_MORE);
        }
    }

    /**
     * Only stops the refresh spinner; the list and footer are left as they are.
     */
    @Override
    public void onEmpty() {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Three selected items give a label with the count 3 and the red delete background; zero gives
     * the "none chosen" text and the grey background.
     */
    @Override
    public void onSelectionChanged(int position, int totalSelection) {
        boolean state = totalSelection > 0 ? true : false;
        mChooseNum.setText(state ? "已选择" + totalSelection + "项" : getResources().getString(R.string.text_no_choose));
        mDelete.setBackgroundResource(state ? R.drawable.maka_bg_radius_3_red : R.drawable.bg_gray_light_corner_3);
    }

    /**
     * Only switches the adapter's selection mode on or off; which items end up selected is decided
     * inside WorksAdapter.
     */
    private void selectAll(boolean isChecked) {
        adapter.setSelectMode(isChecked);
    }

    /**
     * True only when the adapter reports at least one selected item.
     */
    private boolean hasItems() {
        List<MemberRentModel> selectedTemplates = adapter.getSelectedItems();
        if (selectedTemplates != null && selectedTemplates.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Joins the selected ids, sends one DELETE request off the main thread, then handles the
     * result on the main thread. In RxJava only the first subscribeOn takes effect, so both map
     * steps run on the io scheduler.
     */
    public void deleteSelected() {
        final List<MemberRentModel> selectedTemplates = adapter.getSelectedItems();
        if (selectedTemplates != null && selectedTemplates.size() > 0) {
            deleteSubscription = Observable
                    .just(selectedTemplates)
                    .map(new Func1<List<MemberRentModel>, String>() {
                        @Override
                        public String call(List<MemberRentModel> t) {
                            StringBuilder builder = new StringBuilder();
                            // end is the last index, so a comma goes between ids but not after the
                            // last one: ids 5, 8 and 13 give "5,8,13".
                            int size = selectedTemplates.size(), end = size - 1;

                            for (int i = 0; i < size; i++) {
                                builder.append(selectedTemplates.get(i).getTemplate_id());
                                if (i != end)
                                    builder.append(",");
                            }
                            return builder.toString();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<String, BaseDataModel<List<MemberRentModel>>>() {
                        @Override
                        public BaseDataModel<List<MemberRentModel>> call(String templateIds) {
                            // Stays null when the request throws IOException, which onDeleteResult
                            // treats as a failed delete.
                            BaseDataModel<List<MemberRentModel>> result = null;
                            try {
                                String url = ApiUrls.formatWithUid(ApiUrls.userLeaseTemplatesUrlAlt);
                                Map<String, String> params = new HashMap<>();
                                params.put(TEMPLATE_IDS_KEY, templateIds);

                                // execute blocks until the response arrives, which is acceptable
                                // here because this step runs on the io scheduler.
                                String json = OkHttpUtil.getInstance()
                                        .requestWithMethodSigned(url, "DELETE", params).execute().body().string();
                                Type type = new TypeToken<BaseDataModel<List<MemberRentModel>>>() {
                                }.getType();
                                result = GsonUtils.getGson().fromJson(json, type);
                            } catch (JsonSyntaxException | IOException e) {
                                e.printStackTrace();
                                CrashReport.postCatchedException(e);
                                // A response that cannot be parsed still produces an empty model,
                                // so onDeleteResult treats it as a successful delete.
                                if (e instanceof JsonSyntaxException) {
                                    result = new BaseDataModel<>();
                                }
                            }
                            return result;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onDeleteResult((BaseDataModel<List<MemberRentModel>>) o);
                        }

                        public void onDeleteResult(BaseDataModel<List<MemberRentModel>> result) {
                            // On success the list is reloaded from the first page, edit mode is
                            // left and the delete bar hidden; CheckExpandState carries true or
                            // false to report the outcome.
                            if (result != null) {
                                requestData();
                                selectAll(false);
                                mDeleteLayout.setVisibility(View.GONE);
                                EventBus.getInstance().post(new CheckExpandState(true));
                                ToastUtil.makeToast(getResources().getString(R.string.text_delete_success));
                            } else {
                                EventBus.getInstance().post(new CheckExpandState(false));
                                ToastUtil.makeToast(getResources().getString(R.string.maka_delete_fail));
                            }
                        }
                    });
        }
    }

    /**
     * Delete runs only when something is selected; the jump button opens the home screen and posts
     * index 1 for "poster", otherwise 0.
     */
    @OnClick({R.id.tv_template_delete, R.id.tv_template_jump})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_template_delete:
                if (hasItems()) {
                    deleteSelected();
                }
                break;
            case R.id.tv_template_jump:
                HomeActivity.open(getContext(), 0);
                EventBus.getInstance().post(new CountHolder("poster".equals(type) ? 1 : 0));
                break;
            default:break;
        }
    }

    /**
     * Hides the grid card and the empty layout until the first page arrives.
     */
    private void resetView() {
        mCardView.setVisibility(View.GONE);
        showLoadState(STATE_LOAD_COMPLETE);
    }

    /**
     * INVISIBLE keeps the footer's space in the layout, while GONE removes it. STATE_LOAD_COMPLETE
     * also sets the "no more" text ahead of time, so only visibility changes when STATE_NO_MORE
     * follows.
     */
    private void showLoadState(int state) {
        switch (state) {
            case STATE_LOADING:
                mLoadMoreProgressBar.setVisibility(View.VISIBLE);
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText(getResources().getString(R.string.text_loading));
                break;
            case STATE_LOAD_COMPLETE:
                mLoadMoreProgressBar.setVisibility(View.INVISIBLE);
                mLoadingTextView.setVisibility(View.INVISIBLE);
                mNoDataLayout.setVisibility(View.GONE);
                mLoadingTextView.setText(getResources().getString(R.string.text_no_more));
                break;
            case STATE_NO_MORE:
                mNoDataLayout.setVisibility(View.GONE);
                mLoadMoreProgressBar.setVisibility(View.GONE);
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText(getResources().getString(R.string.text_no_more));
                break;
            case STATE_EMPTY:
                // The texts depend on type: "poster" gets the poster wording, and any other value
                // gets the other wording.
                mTipsText.setText("poster".equals(type) ? getResources().getString(R.string.text_have_no_rent_poster_template) : getResources().getString(R.string.text_have_no_rent_maka_template));
                mNoDataButton.setText("poster".equals(type) ? getString(R.string.text_go_poster_store) : getString(R.string.text_go_maka_store));
                mNoDataLayout.setVisibility(View.VISIBLE);
                mLoadMoreProgressBar.setVisibility(View.INVISIBLE);
                mLoadingTextView.setVisibility(View.INVISIBLE);
                mCardView.setVisibility(View.GONE);
                break;
            default: break;
        }
    }

    /**
     * Cancels the pending delete before unbinding; the EditState subscription is kept until
     * onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscriptionUtil.unsubscribe(deleteSubscription);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionUtil.unsubscribe(subscription);
    }
}
