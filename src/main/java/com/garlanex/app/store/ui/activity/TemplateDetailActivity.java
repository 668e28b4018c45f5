/*
 * Shows a template's detail page in a web view and lets the user preview, edit, buy or lease it
 * through a TemplateActionPresenter. `initData` reads the template id and type, sets up the
 * toolbar and subscribes to buy and lease events. It then calls `presenter.purchase`, whose
 * `onPurchased` callback loads the detail URL, reveals the preview button and exposes a
 * TemplateDetailInterface to page scripts. A buy event for this template id, or any active lease
 * event, clears the presenter's template and calls `purchase` again, so the page is rebuilt with
 * the new state. Later presenter callbacks open the preview screen or the H5 or poster editor.
 * `onDestroy` drops both subscriptions and releases the presenter.
 */
package com.garlanex.app.store.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.store.holder.NamedFlag;
import com.garlanex.app.store.holder.ActiveHolder;
import com.garlanex.app.store.presenter.TemplateActionPresenter;
import com.garlanex.app.store.jsinterface.TemplateDetailInterface;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.toast.ToastUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscription;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 模板详情
 */

public class TemplateDetailActivity extends AbsWebViewActivity implements TemplateActionPresenter.TemplateActionListener {

    public static final String TYPE_KEY = "type";
    public static final String ID_KEY = "id";
    public static final String SOURCE_KEY = "source";

    private static final String LOG_TAG = "TemplateDetailActivity";

    private TemplateActionPresenter presenter;

    private String templateId;
    private String type;
    private ProgressBar progressBar;
    private TextView previewButton;
    private TemplateModel model;
    private Subscription buySubscription;
    private Subscription leaseSubscription;
    private String source;

    public static void start(Activity activity, String templateId, String type, String source) {
        Intent intent = new Intent(activity, TemplateDetailActivity.class);
        intent.putExtra(TemplateDetailActivity.ID_KEY, templateId);
        intent.putExtra(TemplateDetailActivity.TYPE_KEY, type);
        intent.putExtra(TemplateDetailActivity.SOURCE_KEY, source);
        activity.startActivity(intent);
    }

    /**
     * The type is normalised so that anything other than "poster" becomes "maka". The id falls
     * back to `getTemplateId()` when `getId()` is empty. Only these extras are sent, not the model
     * itself.
     */
    public static void start(Activity activity, TemplateModel model, String from) {
        Intent intent = new Intent(activity, TemplateDetailActivity.class);
        intent.putExtra(SOURCE_KEY, from);
        intent.putExtra(TYPE_KEY, "poster".equals(model.getType()) ? "poster": "maka");
        intent.putExtra(ID_KEY, TextUtils.isEmpty(model.getId()) ? model.getTemplateId(): model.getId());
        activity.startActivity(intent);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_template_detail2);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        source = intent.getStringExtra(SOURCE_KEY);
        // A "model" parcelable extra, when present, takes precedence over the id and type extras.
        // In that case the type is taken from the model unmodified.
        model = intent.getParcelableExtra("model");

        if (model == null) {

            templateId = intent.getStringExtra(ID_KEY);
            type = intent.getStringExtra(TYPE_KEY);
        } else {
            templateId = TextUtils.isEmpty(model.getId()) ? model.getTemplateId(): model.getId();
            type =  model.getType();
        }

        // The detail-active statistic is recorded only when a non-empty source was supplied.
        if (!TextUtils.isEmpty(source)) {
            reportDetailActive();
        }
    }

    private void reportDetailActive() {
        Map<String, String> map = new HashMap<>();
        map.put("类别", type);
        map.put("来源", source);

        StatUtil.recordClickWithParams("NEW_STORE_TEMPLATE_DETAIL_ACTIVE", map);
    }

    private void setupToolBar() {
        progressBar = (ProgressBar) findViewById(R.id.pb_template_detail_progress);
        StoreToolBar storeToolBar = (StoreToolBar) findViewById(R.id.tool_bar_id);
        storeToolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView titleTextView, ImageView leftImage, TextView rightText) {
                titleTextView.setText(R.string.template_detail);

                // The toolbar's right-hand text doubles as the preview button. It stays hidden
                // until `onPurchased` confirms the template data.
                previewButton = rightText;
                previewButton.setVisibility(View.GONE);
                previewButton.setText(R.string.maka_yulan);
                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reportPreviewClick();
                        // The progress dialog is shown first. `presenter.preview` then runs on a
                        // later pass of the main thread through `webView.post`. The dialog is
                        // closed by `onPreviewed` or by one of the error callbacks.
                        showProgressDialog();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                presenter.preview();
                            }
                        });
                    }
                });
            }

            @Override
            public View.OnClickListener initRightOnClick() {

                return null;
            }
        });
    }

    private void reportPreviewClick() {
        Map<String, String> map = new HashMap<>();
        // Unlike the detail-active statistic, this one maps the type to a display label: "poster"
        // becomes the poster label and anything else becomes the H5 label.
        map.put("类别", "poster".equals(type) ? "海报": "H5");
        map.put("来源", source);

        StatUtil.recordClickWithParams("NEW_STORE_TEMPLATE_DETAIL_PREVIEW_CLICK", map);
    }

    @Override
    protected void initData() {
        // `templateId` must be read before the presenter is built and before the buy subscription
        // compares against it. Both subscriptions are in place before the first `purchase` call.
        super.initData();

        readIntentExtras();
        setupToolBar();

        subscribeBuyEvent();
        subscribeLeaseEvent();

        presenter = new TemplateActionPresenter(templateId, this, this);
        if (model != null) {
            presenter.setTemplate(model);
        }
        progressBar.setVisibility(View.VISIBLE);
        presenter.purchase();
    }

    private void subscribeBuyEvent() {
        buySubscription = EventBus.getInstance().subscribe(NamedFlag.class, new Action1<NamedFlag>() {
            @Override
            public void call(NamedFlag flag) {
                // Only a buy event whose name equals this template's id and whose flag is true
                // triggers a refresh. `templateId` must be non-null here.
                if (templateId.equals(flag.getName())) {
                    if (flag.getFlag()) {
                        Logger.log(LOG_TAG, "receive event from buy");
                        presenter.clearTemplate();
                        presenter.purchase();
                    }
                }
            }
        }, AndroidSchedulers.mainThread());
    }

    private void subscribeLeaseEvent() {

        leaseSubscription = EventBus.getInstance().subscribe(ActiveHolder.class, new Action1<ActiveHolder>() {
            @Override
            public void call(ActiveHolder holder) {
                    // Lease events carry no template id, so any active lease event refreshes this
                    // screen.
                    if (holder.getActive()) {
                        presenter.clearTemplate();
                        presenter.purchase();
                    }
            }
        }, AndroidSchedulers.mainThread());
    }

    @Override
    protected int getWebViewId() {
        return R.id.template_web_view;
    }

    @Override
    protected void onPageStarted(String url) {
        // These web view hooks only drive the page-load progress bar. An error or a finished load
        // both hide it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgress(String url, int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    protected void onLoadError(WebResourceRequest request) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPageFinished(String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPurchased(TemplateModel model) {
        // The bridge object receives the lease, buy, id and type state from the purchased model.
        // It is registered under the name "androidBridge" for the page's scripts.
        openUrl(model.getDetailPageUrl());
        previewButton.setVisibility(View.VISIBLE);

        TemplateDetailInterface tdi = new TemplateDetailInterface(this, presenter, source);
        tdi.setEnableLease(model.getEnableLease());
        tdi.setTemplateId(templateId);
        tdi.setType(type);
        tdi.setIsBuy(model.isBuy());
        webView.addJavascriptInterface(tdi, "androidBridge");
    }

    @Override
    public void onPurchaseError(String errorMsg) {
        closeProgressDialog();
        ToastUtil.showToastOnMainThread(errorMsg);
    }

    @Override
    public void onLoadError(int code, String errorMsg) {
        closeProgressDialog();
        ToastUtil.showToast(R.string.fail_to_get_data);
    }

    @Override
    public void onCollected(TemplateModel model) {
        closeProgressDialog();
        // Empty `pdata` means no editable content, so an error toast is shown. Otherwise type
        // "maka" or an empty type opens the H5 editor, "poster" opens the poster editor, and any
        // other type only closes the dialog.
        if (TextUtils.isEmpty(model.getPdata())) {
            ToastUtil.showToast(R.string.maka_get_template_detail_error);

        } else {
            if ("maka".equals(model.getType()) || TextUtils.isEmpty(model.getType())) {
                EditProjectActivity.open(this, model);
            } else if ("poster".equals(model.getType())){

                PosterEditorActivity.startFromTemplate(this, model);
            }
        }
    }

    @Override
    public void onPreviewed(TemplateModel model) {
        closeProgressDialog();
        TemplatePreviewActivity.start(this, model);
    }

    @Override
    public void onEdited(TemplateModel model) {
        // An edit result follows the same editor-opening path as a collect result.
        onCollected(model);
    }

    @Override
    protected void onDestroy() {

        // Both event subscriptions are dropped before the presenter is released, so late events
        // cannot call `purchase` on a released presenter.
        SubscriptionUtil.unsubscribe(leaseSubscription);
        SubscriptionUtil.unsubscribe(buySubscription);
        presenter.release();
        super.onDestroy();
    }
}
