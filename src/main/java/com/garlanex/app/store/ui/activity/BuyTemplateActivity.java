/*
 * Shows a paid template's title, designer, price and preview, and lets a logged-in user buy it
 * with account balance, WeChat, Ali or, when the template allows lease, membership. startInitData
 * reads the cached balance, shows a loading dialog and asks TemplatePurchasePresenter to load. The
 * presenter answers through onTemplateLoaded, onUserLoaded, onAuthLoaded and the failure
 * callbacks, which fill the views and pick a default payment option. Tapping a payment row sets
 * payType, payMethod and the commit button's label, and a commit tap acts on that label: recharge,
 * pay, open the template or buy membership. A successful payment posts a NamedFlag and returns the
 * template id as the result.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.garlanex.app.R;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.holder.ActiveHolder;
import com.garlanex.app.store.holder.NamedFlag;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.store.pay.PayType;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.store.presenter.TemplatePurchasePresenter;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.own.RechargeActivity;
import com.garlanex.app.util.ShareConfig;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.pay.PayCallback;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 付费模板购买: 用于模板购买
 */
public class BuyTemplateActivity extends StoreBaseActivity implements TemplatePurchasePresenter.TemplatePurchaseCallback {

    /**
     * Intent extra keys. EXTRA_VIP_FREE carries a string that counts as true only when it equals
     * VALUE_ENABLED. EXTRA_FROM_EDITOR carries a boolean.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_VIP_FREE = "vipFree"; // vip 免费
    public static final String EXTRA_FROM_EDITOR = "fromEditor";

    /**
     * Indexes of the four payment options. payType holds one of them, and selectPayType checks the
     * matching radio button. This is separate from payMethod, which is what presenter.pay receives
     * and which the member option leaves unchanged.
     */
    private static final int PAY_BALANCE = 0;
    private static final int PAY_WECHAT = 1;
    private static final int PAY_ALI = 2;
    private static final int PAY_MEMBER = 3;
    private static final String VALUE_ENABLED = "1";

    @BindView(R.id.rb_pay_balance)
    RadioButton mBalanceButton;
    @BindView(R.id.rb_pay_we_chat)
    RadioButton mWeChatButton;
    @BindView(R.id.rb_pay_ali)
    RadioButton mAliButton;
    @BindView(R.id.rb_pay_member)
    RadioButton mMemberButton;

    @BindView(R.id.ll_pay_member)
    LinearLayout mMemberLayout;
    @BindView(R.id.v_pay_member_line)
    View mMemberLine;
    @BindView(R.id.tv_total)
    TextView mTotal;

    @BindView(R.id.image_view)
    ImageView previewIv; // 预览图
    @BindView(R.id.contract_checkbox)
    ImageView contract_checkbox;
    @BindView(R.id.template_name)
    TextView templateName; // 标题
    @BindView(R.id.tv_pay_balance_text)
    TextView BalanceText; //余额
    @BindView(R.id.template_style)
    TextView templateStyle; //风格
    @BindView(R.id.price)
    TextView price; // 模板价格
    @BindView(R.id.commit_price)
    TextView total_price; // 总价
    @BindView(R.id.commit)
    Button commitBtn; // 提交

    private String templateId;
    private String templateType;
    private boolean vipFree;
    private boolean fromEditor;
    /**
     * Starts true, so the checkbox shows as selected until the user taps it.
     */
    private boolean agreeContract = true;
    private TemplatePurchasePresenter presenter;
    private TemplateModel templateModel;
    private double templatePrice;// 项目价格
    private double balance;// 用户余额
    private PayType payMethod = PayType.Balance;
    /**
     * Starts at 0, which equals PAY_BALANCE.
     */
    private int payType;
    private LoadingDialog loadingDialog;
    private Subscription busSubscription;
    /**
     * Stays false until onAuthLoaded sets it, so until then the member option labels the button as
     * joining membership.
     */
    private boolean authEnabled;

    /**
     * A user who is not logged in is sent to the login screen and this screen does not open.
     * EXTRA_FROM_EDITOR is always false from here, so the return-to-editor path in onClick runs
     * only when the launching Intent sets it to true.
     */
    public static void start(Activity context, String id, String type, String vipFree) {
        if (!UserSession.isLoggedIn()) {
            LoginActivity.open(context);
        } else {
            Intent intent = new Intent(context, BuyTemplateActivity.class);
            intent.putExtra(EXTRA_ID, id);
            intent.putExtra(EXTRA_TYPE, type);
            intent.putExtra(EXTRA_VIP_FREE, vipFree);
            intent.putExtra(EXTRA_FROM_EDITOR, false);
            context.startActivity(intent);
        }
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_buy_template;
    }

    @Override
    protected void initToolBar() {
        // Fills templateId, templateType, vipFree and fromEditor, which startInitData, the
        // presenter callbacks and onClick read.
        readIntentExtras();
        StoreToolBar publicToolBar = (StoreToolBar) findViewById(R.id.toolbar_id);
        publicToolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView title, ImageView leftButton, TextView rightButton) {
                title.setText(getResources().getString(R.string.maka_buy));
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                return null;
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        templateId = intent.getStringExtra(EXTRA_ID);
        templateType = intent.getStringExtra(EXTRA_TYPE);
        // For example, "1" gives true, while "0", any other text or a missing extra gives false.
        // equals is called on the constant, so a null extra is accepted.
        vipFree = VALUE_ENABLED.equals(intent.getStringExtra(EXTRA_VIP_FREE));
        fromEditor = intent.getBooleanExtra(EXTRA_FROM_EDITOR, false);
    }

    @Override
    protected void startInitData() {
        // The member row is first shown or hidden from the extra. onTemplateLoaded recomputes
        // vipFree from the template's lease flag and calls this again.
        updateMemberViews(vipFree);
        // The cached balance is text that may contain thousands separators. For example,
        // "1,234.50" becomes "1234.50" and parses to 1234.5. onUserLoaded later replaces it with
        // the value the server reports.
        balance = Double.valueOf(UserSession.getInstance().getUserDetail().getmAcountBalance().replace(",", ""));
        presenter = new TemplatePurchasePresenter(this, templateId, this);
        // The dialog cannot be cancelled, so it stays up until onTemplateLoaded or
        // onError dismisses it.
        showLoadingDialog();
        presenter.loadAll();
        // The WeChat row is hidden when ShareConfig.enabled is set. autoSelectPayMethod picks Ali
        // in that same case, so the hidden row is never auto-selected.
        if (ShareConfig.enabled) { // 隐藏微信支付
            findViewById(R.id.ll_pay_we_chat).setVisibility(View.GONE);
        }

        // Subscribes only after presenter is created, because the handler calls
        // presenter.loadAuth.
        subscribeBalanceEvent();
    }

    @Override
    protected void startInitView() {
        // Each tap on the checkbox image flips agreeContract. commitPayment refuses to pay while
        // it is false.
        contract_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeContract = !agreeContract;
                refreshContractCheckbox();
            }
        });
        refreshContractCheckbox();
    }

    private void subscribeBalanceEvent() {
        // Each ActiveHolder event whose flag is true reloads auth on the main thread, so
        // onAuthLoaded can relabel the member button. onDestroy releases this subscription.
        busSubscription = EventBus.getInstance().subscribe(ActiveHolder.class, new Action1<ActiveHolder>() {
            @Override
            public void call(ActiveHolder active) {
                if (active.getActive()) {
                    presenter.loadAuth();
                }
            }
        }, AndroidSchedulers.mainThread());
    }

    private void refreshContractCheckbox() {
        if (agreeContract) {
            contract_checkbox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_selected));
        } else {
            contract_checkbox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_unselected));
        }
    }

    private void updateMemberViews(boolean memberVisible) {
        mMemberLayout.setVisibility(memberVisible ? View.VISIBLE : View.GONE);
        mMemberLine.setVisibility(memberVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void startSetViewData() {

    }

    @Override
    protected void cancelMission() {
        presenter.cancel();
    }

    @Override
    public void onTemplateLoaded(TemplateModel model) {
        dismissLoadingDialog();
        templateModel = model;
        // The template's lease flag overrides the vipFree extra, so the member row follows the
        // loaded value from here on.
        vipFree = VALUE_ENABLED.equals(templateModel.getEnableLease());
        updateMemberViews(vipFree);
        templateName.setText(model.getTitle());
        templateStyle.setText(getString(R.string.maka_designer) + "：" + model.getNickName());
        // The price appears in both the item field and the total field as plain text.
        // templatePrice keeps the number for the balance comparisons.
        price.setText("" + model.getPrice());
        total_price.setText("" + model.getPrice());
        templatePrice = model.getPrice();
        // 图片处理
        int widthAndHeight = ScreenUtils.dpToPx(75.0F);
        String imgUrl = ImageUrls.resizeImageUrl(model.getFirstImg(), widthAndHeight);
        ImageLoaders.getActivityLoader(this).load(imgUrl, previewIv, 0, widthAndHeight);
        // onUserLoaded also calls this, so whichever of the two callbacks arrives last decides
        // the selection.
        autoSelectPayMethod();
    }

    /**
     * Picks balance when the balance covers the price, otherwise the online option that is
     * visible. For example, balance 10 and price 12 gives WeChat, or Ali when ShareConfig.enabled
     * is set. Balance 12 and price 12 gives balance, because the test is strictly less than. The
     * commit button's label is not changed here.
     */
    public synchronized void autoSelectPayMethod() {
        if (balance < templatePrice) {
            if (ShareConfig.enabled) {
                selectPayType(PAY_ALI);
                payMethod = PayType.Ali;
            } else {
                selectPayType(PAY_WECHAT);
                payMethod = PayType.Wechat;
            }
        } else {
            selectPayType(PAY_BALANCE);
            payMethod = PayType.Balance;
        }
    }

    @Override
    public void onError(String code) {
        dismissLoadingDialog();
        ToastUtil.showToast(R.string.fail_to_get_data);
    }

    @Override
    public void onUserLoaded(UserModel userModel) {
        //加载账户余额成功
        UserSession.getInstance().setAccountBalanceLocal(userModel.getmAcountBalance());
        // A null balance counts as 0, both for the comparison and in the label. A non-null balance
        // is stripped of commas, as in startInitData. The raw value is first written back to
        // UserSession, so the cached balance matches the server.
        balance = userModel.getmAcountBalance() == null ? 0 : Double.valueOf(userModel.getmAcountBalance().replace(",", ""));
        autoSelectPayMethod();
        if (userModel.getmAcountBalance() == null) {
            BalanceText.setText(getString(R.string.maka_banlance_pay) + "（" + getString(R.string.balance_left) + "￥" + "0）");
        } else {
            // The label shows the balance text exactly as received, with any commas kept.
            BalanceText.setText(getString(R.string.maka_banlance_pay) + "（" + getString(R.string.balance_left) + "￥" + userModel.getmAcountBalance() + "）");
        }
    }

    @Override
    public void onLoadFailed(String code) {
        // Only shows a toast. The balance parsed in startInitData stays in use.
        ToastUtil.showToast(R.string.fail_to_get_balance);
    }

    @Override
    public void onPayFailed(String error) {
        dismissLoadingDialog();
        ToastUtil.showToast(R.string.fail_to_create_oreder);
    }

    @Override
    public void onAuthLoaded(AuthModel authModel) {
        // For example, templateType "poster" reads the poster flag, while any other value, null
        // included, reads the maka flag. Only a screen with the member option selected is
        // relabelled now. Other options pick up authEnabled when the member row is tapped.
        authEnabled = "poster".equals(templateType) ? VALUE_ENABLED.equals(authModel.getEnablePoster()) : VALUE_ENABLED.equals(authModel.getEnableMaka());
        if (payType == PAY_MEMBER) {
            commitBtn.setText(authEnabled ? getResources().getString(R.string.text_use) : getResources().getString(R.string.text_join_membership));
        }
    }

    /**
     * Checks exactly one of the four radio buttons and unchecks the rest. The member option also
     * hides the total label and amount, and gives the commit button a different background color
     * from the other three options. payMethod is left to the callers.
     */
    private void selectPayType(int payType) {
        this.payType = payType;
        mBalanceButton.setChecked(payType == PAY_BALANCE);
        mWeChatButton.setChecked(payType == PAY_WECHAT);
        mAliButton.setChecked(payType == PAY_ALI);
        mMemberButton.setChecked(payType == PAY_MEMBER);
        mTotal.setVisibility(payType == PAY_MEMBER ? View.GONE : View.VISIBLE);
        total_price.setVisibility(payType == PAY_MEMBER ? View.GONE : View.VISIBLE);
        commitBtn.setBackgroundColor(payType == PAY_MEMBER ? Color.parseColor("#FFFF8459") : Color.parseColor("#FF17CCC0"));
    }

    @Override
    @OnClick({R.id.ll_pay_balance, R.id.contract, R.id.ll_pay_we_chat, R.id.ll_pay_ali, R.id.ll_pay_member, R.id.commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contract:
                ClauseActivity.start(this);
                break;
            case R.id.ll_pay_balance:
                selectPayType(PAY_BALANCE);
                payMethod = PayType.Balance;
                // For example, balance 5 and price 8 labels the button for recharge, and a commit
                // tap then opens RechargeActivity instead of paying.
                commitBtn.setText(balance < templatePrice ? getResources().getString(R.string.text_recharge) : getResources().getString(R.string.maka_ensure_pay));
                break;
            case R.id.ll_pay_we_chat:
                selectPayType(PAY_WECHAT);
                payMethod = PayType.Wechat;
                commitBtn.setText(getResources().getString(R.string.maka_ensure_pay));
                break;
            case R.id.ll_pay_ali:
                selectPayType(PAY_ALI);
                payMethod = PayType.Ali;
                commitBtn.setText(getResources().getString(R.string.maka_ensure_pay));
                break;
            case R.id.ll_pay_member:
                // payMethod is left as it was, because the member path never reaches
                // presenter.pay.
                selectPayType(PAY_MEMBER);
                commitBtn.setText(authEnabled ? getResources().getString(R.string.text_use) : getResources().getString(R.string.text_join_membership));
                break;
            case R.id.commit:
                String commitStr = commitBtn.getText().toString();
                if (commitStr.equals(getString(R.string.text_recharge))) {
                    RechargeActivity.open(this, StoreSectionType.APP_MAKA);
                } else if (commitStr.equals(getString(R.string.maka_ensure_pay))) {
                    commitPayment();
                } else if (commitStr.equals(getString(R.string.text_use))) {
                    // Opening the template needs loaded details with non-empty pdata. Without
                    // them, only an error toast is shown.
                    if (templateModel != null && !TextUtils.isEmpty(templateModel.getPdata())) {
                        // When this screen was opened for the editor, the template id is handed
                        // back under "Template" instead of a new editor being opened.
                        if (fromEditor) {
                            Intent intent = new Intent();
                            intent.putExtra("Template", templateId);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            // A missing type is treated as maka. A type other than maka or poster
                            // opens nothing, but the screen still finishes.
                            if ("maka".equals(templateModel.getType()) || TextUtils.isEmpty(templateModel.getType())) {
                                EditProjectActivity.open(this, templateModel);
                            } else if ("poster".equals(templateModel.getType())) {
                                PosterEditorActivity.startFromTemplate(this, templateModel);
                            }
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(R.string.maka_get_template_detail_error);
                    }
                } else if (commitStr.equals(getString(R.string.text_join_membership))) {
                    CommonWebViewActivity.start(this, ApiUrls.baseUrl + "appfs/member/buy?isandroid=true", getString(R.string.text_buy_member));
                }
                break;
        }
    }

    /**
     * 提交支付宝/微信/余额
     */
    private void commitPayment() {
        // Nothing is sent unless the contract is agreed. Otherwise only a toast is shown.
        if (!agreeContract) {
            ToastUtil.showToastOnMainThread(getResources().getString(R.string.please_agree_contract));
            return;
        }
        showProgressDialog();
        presenter.pay(payMethod, new PayCallback() {
            @Override
            public void onPaySuccess() {
                closeProgressDialog();
                ToastUtil.showToast(getResources().getString(R.string.maka_pay_success));
                // Posts a NamedFlag carrying the template id and true, then returns the id under
                // "Template" with RESULT_OK, the same extra the editor path uses.
                EventBus.getInstance().post(new NamedFlag(templateId, true));

                Intent intent = new Intent();
                intent.putExtra("Template", templateId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onPayError(String errorCode) {
                closeProgressDialog();
                // A non-empty error code is logged. The user sees the same failure toast either
                // way.
                if (!TextUtils.isEmpty(errorCode))
                    Logger.log("MakaCommonActivity", errorCode);
                ToastUtil.showToastOnMainThread(getResources().getString(R.string.maka_pay_fail));
            }
        });
    }

    /**
     * Creates the dialog once and reuses it. Showing it while it is already visible does nothing.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so any failure or success
     * callback may call it.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the result as canceled, so a caller waiting for the template id gets none.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the event bus subscription so its handler no longer calls the presenter after
        // the activity is destroyed.
        SubscriptionUtil.unsubscribe(busSubscription);
        super.onDestroy();
    }

}
