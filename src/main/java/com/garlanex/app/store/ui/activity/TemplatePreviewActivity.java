/*
 * Shows a store template in a web preview with buttons to use it, buy it or use it free through
 * membership. Intent extras give the template id and title. initData asks TemplateActionPresenter
 * for details, which come back through onPurchased and then drive the toolbar, the price views and
 * the web page. Event-bus subscriptions reload the details after a purchase or an authorization
 * change. The free-use path asks MemberAuthMission for the member's rights, with a cancellable
 * loading dialog shown until loadAuthSuccess or loadAuthFailed hides it.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.store.data.MemberAuthMission;
import com.garlanex.app.store.holder.ActiveHolder;
import com.garlanex.app.store.holder.NamedFlag;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.store.presenter.TemplateActionPresenter;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

public class TemplatePreviewActivity extends AbsWebViewActivity implements MemberAuthMission.AuthCallback, TemplateActionPresenter.TemplateActionListener {

    public static final String MODEL_EXTRA = "model";
    public static final String ID_EXTRA = "id";
    public static final String TITLE_EXTRA = "title";
    private static final String TAG = "TemplatePreviewActivity";
    public static final String ENABLED_FLAG = "1";

    private TextView rightText;
    private ProgressBar progressBar;
    private ConstraintLayout freeUseLayout;
    private TextView useButton;
    private TextView buyButton;

    private TemplateModel template;
    private String templateTitle;
    private String templateId;
    private MemberAuthMission authChecker;
    private LoadingDialog loadingDialog;

    private Subscription buyEventSubscription;
    private Subscription authEventSubscription;

    private TemplateActionPresenter detailLoader;

    /**
     * Passes the whole model, so readIntentExtras takes the id and title from it instead of from
     * the separate extras.
     */
    public static void start(Activity activity, TemplateModel template) {
        Intent intent = new Intent(activity, TemplatePreviewActivity.class);
        intent.putExtra(MODEL_EXTRA, template);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, String id, String title) {
        Intent intent = new Intent(activity, TemplatePreviewActivity.class);
        intent.putExtra(ID_EXTRA, id);
        intent.putExtra(TITLE_EXTRA, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so templateId and templateTitle are already set
        // for anything that call runs.
        readIntentExtras();
        super.onCreate(savedInstanceState, R.layout.activity_template_perview);
    }

    private void readIntentExtras() {
        // A parcelable model takes priority; the plain id and title extras are read only when no
        // model was passed.
        template = getIntent().getParcelableExtra(MODEL_EXTRA);

        if (template == null) {
            templateId = getIntent().getStringExtra(ID_EXTRA);
            templateTitle = getIntent().getStringExtra(TITLE_EXTRA);
        } else {
            templateId = template.getTemplateId();
            templateTitle = template.getTitle();
        }
    }

    @Override
    protected void initView() {
        initToolbar();
        initPreviewViews();
    }

    private void initToolbar() {
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        rightText = (TextView) findViewById(R.id.iv_toolbar_right_tv);

        title.setText(templateTitle);
        // The activity itself is the listener, so all toolbar and preview clicks go through
        // onClick's switch on view id.
        rightText.setOnClickListener(this);

        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
    }

    private void initPreviewViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_template_preview_progress);
        progressBar.setVisibility(View.VISIBLE);

        freeUseLayout = (ConstraintLayout) findViewById(R.id.cl_preview_free_use);
        useButton = (TextView) findViewById(R.id.tv_preview_use);
        buyButton = (TextView) findViewById(R.id.tv_preview_buy);

        freeUseLayout.setOnClickListener(this);
        useButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The template is only loaded through this presenter. Until onPurchased delivers it,
        // template stays null when the screen was opened by id and title.
        detailLoader = new TemplateActionPresenter(templateId, this, this);
        detailLoader.purchase();

        // Both subscriptions are dropped in onDestroy so bus events stop reaching this activity
        // once it is gone.
        subscribeBuyEvent();
        subscribeAuthEvent();
    }

    private void subscribeBuyEvent() {
        buyEventSubscription = EventBus.getInstance().subscribe(NamedFlag.class,
                new Action1() {
                    @Override
                    public void call(Object event) {
                        NamedFlag namedFlag = (NamedFlag) event;
                        // 购买成功后刷新数据
                        if (template != null && template.getId().equals(namedFlag.getName()) && namedFlag.getFlag()) {
                            Logger.log(TAG, "receive buy event");
                            // The presenter's cached template is cleared first so the following
                            // purchase call fetches fresh state, such as the new bought flag.
                            detailLoader.clearTemplate();
                            detailLoader.purchase();
                        }
                    }
                }, AndroidSchedulers.mainThread());
    }

    private void subscribeAuthEvent() {
        // 授权API更新成功后更新模板使用状态
        authEventSubscription = EventBus.getInstance().subscribe(ActiveHolder.class,
                new Action1() {
                    @Override
                    public void call(Object event) {
                        ActiveHolder holder = (ActiveHolder) event;
                        // Inactive holders are ignored; only an active authorization reloads the
                        // template so its use state can change.
                        if (holder.getActive()) {
                            detailLoader.clearTemplate();
                            detailLoader.purchase();
                        }
                    }
                }, AndroidSchedulers.mainThread());
    }

    private void updatePriceViews() {
        // Loads the viewer page into the web view; the progress bar follows it through the page
        // callbacks below.
        openUrl(template.getViewerUrl());

        boolean isBuy = template.ismIsBuy();

        // Example: price 9.9 and not bought gives maka_test_use; price 0, or already bought, gives
        // text_use.
        boolean priceMode = template.getPrice() != 0f && !isBuy;
        rightText.setText(priceMode ? getString(R.string.maka_test_use) : getString(R.string.text_use));
        rightText.setVisibility(View.VISIBLE);

        // A zero or negative price counts as free: only the use button shows. For example, price
        // 9.9, not bought and lease "1" shows free-use plus a buy button labelled with the price;
        // once bought, only the use button shows and the buy text is cleared.
        if (template.getPrice() <= 0) {
            freeUseLayout.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);
        } else {
            // "Free with membership" shows only for a lease-enabled template not yet bought.
            freeUseLayout.setVisibility(ENABLED_FLAG.equals(template.getEnableLease()) && !isBuy ? View.VISIBLE : View.GONE);
            buyButton.setText((isBuy ? "" : "\uffe5" + template.getPrice() + " " + getString(R.string.maka_buy))); // ¥
            useButton.setVisibility(isBuy ? View.VISIBLE : View.GONE);
            buyButton.setVisibility(isBuy ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected int getWebViewId() {
        return R.id.template_web_view;
    }

    @Override
    protected void onPageStarted(String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgress(String url, int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    protected void onPageFinished(String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadError(WebResourceRequest request) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Types "maka" and empty open the project editor. "poster" opens the poster editor only when
     * the user is logged in; otherwise ensureLoggedIn sends the user to login. Any other type does
     * nothing.
     */
    private void openTemplate() {
        String type = template.getType();
        if ("maka".equals(type) || TextUtils.isEmpty(type)) {
            EditProjectActivity.open(this, template);
        } else if ("poster".equals(type) && !ensureLoggedIn()) {
            PosterEditorActivity.startFromTemplate(this, template);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_toolbar_right_tv:
            case R.id.tv_preview_use:
                // Empty pdata means the detail load gave no usable content, so a toast is shown
                // instead of opening an editor.
                if (TextUtils.isEmpty(template.getPdata())) {
                    ToastUtil.showToast(R.string.maka_get_template_detail_error);
                    return;
                }
                openTemplate();
                break;

            case R.id.cl_preview_free_use:
                // Logged-out users are sent to login and no auth request is made.
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.open(this);
                    return;
                }
                showLoadingDialog();
                // One MemberAuthMission is created lazily and reused, so the dialog's cancel
                // listener can cancel the same instance.
                if (authChecker == null) {
                    authChecker = new MemberAuthMission(this);
                }
                authChecker.loadAuth();
                break;

            case R.id.tv_preview_buy:
                // Passes the lease flag along with the id and type, so the buy screen knows
                // whether membership use applies.
                BuyTemplateActivity.start(this, template.getId(), template.getType(), template.getEnableLease());
                break;

            case R.id.left_btn:
                finish();
                break;
        }
    }

    @Override
    public void loadAuthSuccess(AuthModel auth) {
        hideDialog();

        // Poster templates are checked against the poster right and all other types against the
        // maka right. Only the value "1" grants access; anything else opens the membership
        // purchase page.
        if ("poster".equals(template.getType())) {
            boolean auth2 = ENABLED_FLAG.equals(auth.getEnablePoster());
            if (auth2) {
                PosterEditorActivity.startFromTemplate(this, template);
            } else {
                CommonWebViewActivity.start(this,
                        ApiUrls.baseUrl + "appfs/member/buy?isandroid=true",
                        getString(R.string.text_buy_member));
            }
        } else {
            boolean auth1 = ENABLED_FLAG.equals(auth.getEnableMaka());
            if (auth1) {
                EditProjectActivity.open(this, template);
            } else {
                CommonWebViewActivity.start(this,
                        ApiUrls.baseUrl + "appfs/member/buy?isandroid=true",
                        getString(R.string.text_buy_member));
            }
        }

    }

    @Override
    public void loadAuthFailed() {
        hideDialog();
        ToastUtil.makeToast(getString(R.string.text_load_data_error));
    }

    /**
     * Returns true when the user is not logged in, after opening the login screen, and false when
     * logged in. Callers therefore proceed only on false.
     */
    private boolean ensureLoggedIn() {
        boolean auth;
        boolean loggedIn = UserSession.isLoggedIn();
        if (!loggedIn) {
            LoginActivity.open(this);
            auth = true;
        } else {
            auth = false;
        }
        return auth;
    }

    /**
     * Stores the loaded model, reapplies the toolbar and refreshes the price views and the web
     * page from it.
     */
    @Override public void onPurchased(TemplateModel template) {
        this.template = template;
        initToolbar();
        updatePriceViews();
    }
    @Override public void onLoadError(int errorCode, String templateId) { }
    @Override public void onCollected(TemplateModel template) { }
    @Override public void onPreviewed(TemplateModel template) { }
    @Override public void onEdited(TemplateModel template) { }
    @Override public void onPurchaseError(String templateId) { }


    /**
     * The dialog is built once and reused. Cancelling it cancels any pending auth request, so
     * neither auth callback should arrive after a user cancel.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (authChecker != null)
                        authChecker.cancel();
                }
            });
        }

        // The isShowing check stops repeated free-use taps from calling show on an already visible
        // dialog.
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    @Override
    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        SubscriptionUtil.unsubscribe(buyEventSubscription);
        SubscriptionUtil.unsubscribe(authEventSubscription);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of the base back handling.
        finish();
    }
}
