/*
 * Shows one designer's home page: a list header with avatar, name, ID, location, description,
 * template count and a follow button, above a pull-to-refresh list of that designer's templates.
 * The model arrives through the Intent extra written by open. If the model has no share URL its
 * detail is fetched from the network, and the template list is loaded in either case. Loading more
 * runs through DataAdapter's OnLoadMoreListener. The three network calls are held in fields so
 * their callbacks can tell whether they were cancelled, and onDestroy cancels them. The title bar
 * appears once the header has scrolled far enough out of view, and following requires login, with
 * the detail reloaded in onResume after returning from login.
 */
package com.garlanex.app.designer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.adapter.DataAdapter;
import com.garlanex.app.callback.LoadCallback;
import com.garlanex.app.api.DesignerHomepageApi;
import com.garlanex.app.common.image.ImageLoader;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.designer.adapter.TemplatePreviewAdapter;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.system.ViewInjector;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.view.ShareDialog;
import com.garlanex.app.util.view.ShareView;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class DesignerHomeActivity extends MakaCommonActivity implements DataAdapter.OnLoadMoreListener {
    public static final String TAG = "DesignerHomeActivity";

    /**
     * Extra key under which open stores the Parcelable DesignerInfoModel and initData reads it
     * back.
     */
    public static final String EXTRA_DESIGNER_DATA = "Designer_DATA";

    @ViewInjector.ViewId(id = R.id.avatar_view)
    private ImageView avatarView;

    @ViewInjector.ViewId(id = R.id.username)
    private TextView usernameView;

    @ViewInjector.ViewId(id = R.id.user_id)
    private TextView userIdView;

    @ViewInjector.ViewId(id = R.id.user_location)
    private TextView locationView;

    @ViewInjector.ViewId(id = R.id.follow_btn)
    private TextView followButton;

    @ViewInjector.ViewId(id = R.id.description)
    private TextView descriptionView;

    @ViewInjector.ViewId(id = R.id.template_num)
    private TextView templateNumView;

    private View titleBarLayout;
    private View noMoreDataView;

    private TemplatePreviewAdapter templateAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private DesignerInfoModel designerInfo;

    private ShareDialog shareDialog;

    private DesignerHomepageApi designerRequest;

    /**
     * Each field holds the call in flight; callbacks clear it, and the load-more path only starts
     * when templateRequest is null.
     */
    private Call detailRequest, followRequest;
    private Call templateRequest;

    /**
     * Set when the login screen is opened from toggleFollow, so onResume reloads the detail once
     * and then clears it.
     */
    private boolean needLoginRefresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_designer_home);
    }


    @Override
    protected void onDestroy() {
        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
        if (templateRequest != null) {
            templateRequest.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void initView() {
        super.initView();

        ListView listView = (ListView) findViewById(R.id.listView);

        // The header is inflated against the list but not attached (false) and is then added as a
        // list header, so it scrolls with the templates.
        View headerView = getLayoutInflater().inflate(R.layout.view_designer_home_header, listView, false);
        listView.addHeaderView(headerView);

        noMoreDataView = getLayoutInflater().inflate(R.layout.view_no_more_data, listView, false);
        listView.addFooterView(noMoreDataView);
        noMoreDataView.setVisibility(View.GONE);

        final View userInfoLayout = headerView.findViewById(R.id.user_info_layout);
        // header height : screen width = 360 : 750
        int expectH = (int) (ScreenUtils.getScreenWidth() * 360f / 750);
        // For example, a 1080 px wide screen gives (int)(1080 * 360 / 750) = 518 px for both the
        // header and the title background.
        userInfoLayout.getLayoutParams().height = expectH;

        View bgView = findViewById(R.id.title_bg);
        bgView.getLayoutParams().height = expectH;

        templateAdapter = new TemplatePreviewAdapter(this, new ArrayList<TemplateModel>());
        listView.setAdapter(templateAdapter);

        titleBarLayout = findViewById(R.id.mainTitleLayout);
        titleBarLayout.setVisibility(View.GONE);

        templateAdapter.setLoadMoreListener(this);
        // Load-more stays off until the first template page returns a non-empty result.
        templateAdapter.disableLoadMore();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            float scrollStartY = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View cellView = view.getChildAt(0);
                if (cellView!=null) {
                    if (firstVisibleItem > 0) {
                        titleBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Turns the header's scroll into a ratio against the header height minus
                        // the username height. With a 518 px header and a 40 px username, the bar
                        // appears at 478 px scrolled (d = 1) and hides again below that.
                        int y = -cellView.getTop();
                        scrollStartY = userInfoLayout.getHeight() - usernameView.getHeight();
                        float d = y / scrollStartY;
                        if (d >= 1 && titleBarLayout.getVisibility() == View.GONE) {
                            titleBarLayout.setVisibility(View.VISIBLE);
                        } else if (d < 1 && titleBarLayout.getVisibility() == View.VISIBLE) {
                            titleBarLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Injection runs against the header view, since the annotated fields live in the header
        // layout; followButton is only usable after this line.
        ViewInjector.inject(this, headerView);

        followButton.setOnClickListener(new View.OnClickListener() {
            long lastClickTime;

            @Override
            public void onClick(View v) {
                // Ignores a second tap within 2000 ms of the last one, so double taps do not send
                // two follow requests.
                if (System.currentTimeMillis() - lastClickTime < 2000) return;
                lastClickTime = System.currentTimeMillis();
                toggleFollow();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needLoginRefresh) {
            loadDesignerInfo();
            needLoginRefresh = false;
        }
    }

    /**
     * 切换关注状态
     */
    private void toggleFollow() {
        if (!UserSession.isLoggedIn()) {
            needLoginRefresh = true;
            LoginActivity.open(DesignerHomeActivity.this);
        } else {
            followButton.setEnabled(false);
            followButton.setAlpha(0.6f);
            // Sends the current selected state; the button is disabled and dimmed until the
            // callback re-enables it.
            followRequest = DesignerHomepageApi.setHomepagePrivate(designerInfo.getId(), followButton.isSelected(), new LoadCallback<Boolean>() {
                @Override
                public void onSuccess(int requestCode, Boolean obj) {
                    onFollowResult(requestCode,obj);
                }

                @Override
                public void onError(String failMsg, int statusCode) {
                    followRequest = null;

                    followButton.setEnabled(true);
                    followButton.setAlpha(1f);
                }

                public void onFollowResult(int requestCode, Boolean isOk) {
                    followRequest = null;

                    followButton.setEnabled(true);
                    followButton.setAlpha(1f);
                    // The selection, the model's favourite (1 or 0) and the label are flipped only
                    // when the server returns TRUE.
                    if (Boolean.TRUE.equals(isOk)) {
                        followButton.setSelected(!followButton.isSelected());
                        designerInfo.setFavourite(followButton.isSelected() ? 1 : 0);
                        followButton.setText(followButton.isSelected() ? R.string.text_followed : R.string.text_add_follow);
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        // A missing extra ends the activity at once, and nothing below runs without a model.
        designerInfo = intent.getParcelableExtra(EXTRA_DESIGNER_DATA);
        if (designerInfo == null) {
            Log.e(TAG, "没有model");
            finish();
        } else {
            //有share url就不用特地去拉取详情
            if (TextUtils.isEmpty(designerInfo.getShareUrl())) {
                loadDesignerInfo();
            } else {
                setupShare();
            }
            bindDesignerInfo();
            // Binds the data from the Intent right away; a detail fetch, if one was started,
            // rebinds when it returns.
            loadTemplates();
        }
    }

    private void loadDesignerInfo() {
        showProgressDialog();
        detailRequest = getDesignerRequest().getDesignerDetail(designerInfo.getId(), new LoadCallback<DesignerInfoModel>() {
            @Override
            public void onSuccess(int requestCode, DesignerInfoModel obj) {
                onDetailResult(requestCode,obj);
            }

            @Override
            public void onError(String failMsg, int statusCode) {
                // A cancelled or cleared call returns without closing the progress dialog.
                if (detailRequest == null || detailRequest.isCanceled()) return;
                closeProgressDialog();
            }

            public void onDetailResult(int requestCode, DesignerInfoModel designerInfo) {
                if (detailRequest == null || detailRequest.isCanceled()) return;
                detailRequest = null;
                closeProgressDialog();
                if (DesignerHomeActivity.this.designerInfo != null) {
                    // Keeps the favourite value already held locally, which may have been changed
                    // by the follow button, over the one in the fetched detail.
                    designerInfo.setFavourite(DesignerHomeActivity.this.designerInfo.getFavourite());
                }
                DesignerHomeActivity.this.designerInfo = designerInfo;
                setupShare();
                bindDesignerInfo();

            }
        });
    }

    private void bindDesignerInfo() {
        ImageLoader.DisplayOptions options = new ImageLoader.DisplayOptions();
        options.cornerRadius = -1;
        options.errorResId = R.drawable.maka_avatar_default;
        ImageLoaders.getActivityLoader(this).displayImageWithOptions(designerInfo.getThumb(), avatarView, options);

        userIdView.setText(String.format("ID: %s", designerInfo.getId()));

        usernameView.setText(designerInfo.getNickname());
        TextView titleView = (TextView) titleBarLayout.findViewById(R.id.title);
        titleView.setText(designerInfo.getNickname());

        descriptionView.setText(designerInfo.getDescription());

        String templateNum = designerInfo.getTemplateNum();
        // A null count is shown as "0" in the formatted template count string.
        if (templateNum == null) templateNum = "0";
        templateNumView.setText(String.format(getString(R.string.text_template_num), templateNum));

        //关注
        followButton.setSelected(designerInfo.getFavourite() == 1);
        followButton.setText(followButton.isSelected() ? R.string.text_followed : R.string.text_add_follow);

        // Location is shown as province and city joined by a middle dot, with no null checks, so a
        // missing part appears as "null".
        locationView.setText(designerInfo.getProvince() + "·" + designerInfo.getCity());
    }

    private void setupShare() {
        ShareView.Share share = new ShareView.Share();
        share.image = designerInfo.getThumb();
        share.title = designerInfo.getNickname() + " - Acme";
        share.content = designerInfo.getDescription();
        // An empty description is replaced by a fixed default text for the share content.
        if (TextUtils.isEmpty(share.content)) share.content = "Acme设计师主页";
        share.url = designerInfo.getShareUrl();
        share.qrCodeUrl = designerInfo.getQrCode();
        // The dialog is created once and only its share data is replaced afterwards, so
        // onShareClick does nothing until this has run.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this,false);
        }
        shareDialog.setShareData(share);
    }

    public void refresh() {
        // Pull-to-refresh reloads the first template page only, not the designer detail.
        loadTemplates();
    }

    private DesignerHomepageApi getDesignerRequest() {
        if (designerRequest == null) {
            designerRequest = new DesignerHomepageApi();
        }
        return designerRequest;
    }

    public void loadTemplates() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // The first-page request passes 0 for the list position, and loadMoreTemplates passes -1.
        // This call replaces templateRequest even if a load-more call is still in flight.
        templateRequest = getDesignerRequest().getTemplateList(designerInfo.getId(), 0, new LoadCallback<List<TemplateModel>>() {
            @Override
            public void onSuccess(int requestCode, List<TemplateModel> obj) {
                onTemplatesResult(requestCode,obj);
            }

            @Override
            public void onError(String failMsg, int statusCode) {
                if (templateRequest != null && templateRequest.isCanceled()) return;
                templateRequest = null;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                ToastUtil.showToastOnMainThread(failMsg == null?"加载模板列表失败":failMsg);
            }

            public void onTemplatesResult(int requestCode, List<TemplateModel> models) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Replaces the list unless this call was cancelled, and an empty first page shows
                // the no-more-data footer and turns load-more off.
                if (templateRequest == null || !templateRequest.isCanceled()) {
                    templateAdapter.clear();
                    templateAdapter.addAll(models);

                    if (models.size() == 0) {
                        templateAdapter.disableLoadMore();
                        noMoreDataView.setVisibility(View.VISIBLE);
                    } else {
                        noMoreDataView.setVisibility(View.GONE);
                        templateAdapter.enableLoadMore();
                    }
                }
                templateRequest = null;
            }
        });
    }

    /**
     * 加载更多
     */
    public void loadMoreTemplates() {
        // Skips the call while any template request is pending, so repeated load-more events do
        // not overlap.
        if (templateRequest == null) {
            templateRequest = getDesignerRequest().getTemplateList(designerInfo.getId(), -1, new LoadCallback<List<TemplateModel>>() {

                @Override
                public void onSuccess(int requestCode, List<TemplateModel> obj) {
                    onTemplatesResult(requestCode,obj);
                }

                @Override
                public void onError(String failMsg, int statusCode) {
                    if (templateRequest != null && templateRequest.isCanceled()) return;
                    templateRequest = null;
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    ToastUtil.showToastOnMainThread(failMsg == null?"加载模板列表失败":failMsg);
                }

                public void onTemplatesResult(int requestCode, List<TemplateModel> models) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Appends only when this call is still the current, uncancelled request; an
                    // empty page turns load-more off and shows the footer.
                    if (templateRequest != null && !templateRequest.isCanceled()) {
                        templateAdapter.addAll(models);
                        if (models.size() == 0) {
                            templateAdapter.disableLoadMore();
                            noMoreDataView.setVisibility(View.VISIBLE);
                        } else {
                            templateAdapter.enableLoadMore();
                        }
                    }
                    templateRequest = null;
                }
            });
        }
    }


    /**
     * Puts the model in the Intent as a Parcelable extra, which initData reads back under the same
     * key.
     */
    public static void open(Activity activity, DesignerInfoModel model) {
        Intent intent = new Intent(activity, DesignerHomeActivity.class);
        intent.putExtra(EXTRA_DESIGNER_DATA, model);
        activity.startActivity(intent);
    }

    public void onBackClick(View v) {
        onBackPressed();
    }


    public void onShareClick(View v) {
        if (shareDialog != null)
            shareDialog.show();
    }

    @Override
    public boolean onExceptions() {
        return true;
    }

    @Override
    public void onLoadMore() {
        loadMoreTemplates();
    }

}
