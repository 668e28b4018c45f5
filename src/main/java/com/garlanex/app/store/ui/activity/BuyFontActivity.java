/*
 * Lets a logged-in user buy a personal or enterprise licence for a font, or use it through
 * membership, then returns the updated Font to the caller. launch turns away guests and fonts
 * owned in both licences. The activity reads the Font from the intent, shows its preview and
 * prices, and asks FontPurchasePresenter for the user's balance and font authorisation; the
 * callbacks showUserModel and showAuth pick a default payment method and the commit button's
 * label. The button's current label decides the action: recharge, pay through the presenter, use
 * via membership, or open the membership purchase page. A successful purchase or use ORs the new
 * right into the font's ownership bits and finishes with RESULT_OK.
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
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.data.MemberFontUploadMission;
import com.garlanex.app.store.presenter.FontPurchasePresenter;
import com.garlanex.app.store.pay.PayType;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.store.pay.UserPurpose;
import com.garlanex.app.store.holder.ActiveHolder;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.own.RechargeActivity;
import com.garlanex.app.util.ShareConfig;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.pay.PayCallback;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.toast.ToastUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BuyFontActivity extends StoreBaseActivity implements FontPurchasePresenter.PurchaseCallback {
    /**
     * The key for the Parcelable Font passed in and, after a purchase, passed back with updated
     * ownership.
     */
    public static final String EXTRA_FONT_MODEL = "fontModel";

    /**
     * These index selectedPayType, which is separate from the PayType held in selectedPayMethod.
     * PAY_MEMBER has no PayType because membership use never goes through presenter.pay.
     */
    private static final int PAY_BALANCE = 0;
    private static final int PAY_WECHAT = 1;
    private static final int PAY_ALI = 2;
    private static final int PAY_MEMBER = 3;

    /**
     * showAuth sets hasMembership only when the auth model's enableFont equals this string.
     */
    private static final String VALUE_ENABLED = "1";

    /**
     * A requestCode of 0 starts the screen without expecting a result; any other value uses
     * startActivityForResult. Guests are sent to login instead.
     */
    public static void launch(Activity activity, Font font, int requestCode) {
        if (!UserSession.isLoggedIn()) {
            LoginActivity.open(activity);
        } else if (font.ownEnterprise() && font.ownPersonal()) {
            ToastUtil.showToast("你已经购买过此字体的全部版权");
        }else {
            Intent intent = new Intent(activity, BuyFontActivity.class);
            intent.putExtra(EXTRA_FONT_MODEL, font);
            if (requestCode == 0) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    @BindView(R.id.image_view)
    ImageView previewIv;//预览图片
    @BindView(R.id.font_name)
    TextView fontName;//字体名
    @BindView(R.id.font_style)
    TextView fontStyle;//字体样式
    @BindView(R.id.price)
    TextView price;//价格
    @BindView(R.id.tv_total)
    TextView mTotal;
    @BindView(R.id.commit_price)
    TextView total_price;//合计价格
    @BindView(R.id.tv_pay_balance_text)
    TextView BalanceText;//余额
    @BindView(R.id.contract_checkbox)
    ImageView contract_checkbox;//合同同意勾选框
    @BindView(R.id.rb_pay_balance)
    RadioButton mBalanceButton;//余额支付
    @BindView(R.id.rb_pay_we_chat)
    RadioButton mWeChatButton;//微信支付
    @BindView(R.id.rb_pay_ali)
    RadioButton mAliButton;//支付宝支付
    @BindView(R.id.rb_pay_member)
    RadioButton mMemberButton;//会员使用
    @BindView(R.id.commit)
    Button commitBtn;
    @BindView(R.id.ll_pay_member)
    LinearLayout mMemberLayout;
    @BindView(R.id.v_pay_member_line)
    View mMemberLine;

    private FontPurchasePresenter presenter;
    private Subscription eventSubscription;
    private Font font;
    /**
     * True means the personal licence. It picks the price shown, the UserPurpose sent when paying,
     * and the ownership bit added on success.
     */
    private boolean personVersion = true;
    private boolean hasMembership;
    /**
     * Starts agreed. payNow refuses to pay while this is false.
     */
    private boolean contractAgreed = true;
    private int selectedPayType;
    private PayType selectedPayMethod = PayType.Balance;
    /**
     * balance is parsed from the user model and totalPrice comes from the selected licence. Both
     * are compared when choosing the default payment and when the balance row is tapped.
     */
    private Double balance = 0.0;
    private Double totalPrice = 0.0;
    private TextView personBtn;
    private TextView enterpriseBtn;
    private boolean leaseEnabled;

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_buy_font;
    }

    @Override
    protected void initToolBar() {
        // Reads the font here. startInitData and startSetViewData dereference font, so this must
        // run before them.
        loadFontFromIntent();
        StoreToolBar toolbar = (StoreToolBar) findViewById(R.id.toolbar_id);
        StoreToolBar.ToolBarCallback innerCallback = new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView titleView, ImageView icon, TextView rightBtn) {
                titleView.setText(R.string.maka_buy);
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                return null;
            }
        };
        toolbar.attach(this, innerCallback);
    }

    private void loadFontFromIntent() {
        font = getIntent().getParcelableExtra(EXTRA_FONT_MODEL);
        // Membership use is offered only when getEnableLease() is exactly 1.
        leaseEnabled = font.getEnableLease() == 1;
    }

    @Override
    protected void startInitData() {
        setMemberVisible(leaseEnabled);
        // The activity serves as both the context and the PurchaseCallback.
        presenter = new FontPurchasePresenter(this, font, this);
        subscribeAuthEvent();
    }

    @Override
    protected void startInitView() {
        personBtn = (TextView) findViewById(R.id.person_btn);
        enterpriseBtn = (TextView) findViewById(R.id.enterprise_btn);

        if (ShareConfig.enabled) {
            findViewById(R.id.ll_pay_we_chat).setVisibility(View.GONE);
        }
    }

    private void subscribeAuthEvent() {
        // Reloads authorisation whenever an active ActiveHolder event arrives, so membership
        // status can change while the screen is open. Events arrive on the main thread, so
        // showAuth can update views. onDestroy unsubscribes.
        eventSubscription = EventBus.getInstance().subscribe(ActiveHolder.class, new Action1<ActiveHolder>() {
            @Override
            public void call(ActiveHolder holder) {
                if (holder.getActive()) {
                    presenter.loadAuth();
                }
            }
        }, AndroidSchedulers.mainThread());
    }

    private void updateContractCheckbox() {
        if (contractAgreed) {
            contract_checkbox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_selected));
        } else {
            contract_checkbox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_unselected));
        }
    }

    private void setMemberVisible(boolean leaseEnabled) {
        mMemberLayout.setVisibility(leaseEnabled ? View.VISIBLE : View.GONE);
        mMemberLine.setVisibility(leaseEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Restyles both buttons, shows the chosen licence's price and updates totalPrice. Since
     * totalPrice changes, onClick calls selectDefaultPayment afterwards.
     */
    public void updateVersionSelection() {
        if (personVersion) {
            //选择个人版
            personBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_buy_font_selected));
            personBtn.setTextColor(Color.parseColor("#FFFFFF"));
            enterpriseBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_buy_font_unselected));
            enterpriseBtn.setTextColor(Color.parseColor("#494949"));
            price.setText(font.getPersonPrice() + "");
            total_price.setText("\uffe5" + font.getPersonPrice());
            totalPrice = font.getPersonPrice();
        } else {
            //企业版
            enterpriseBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_buy_font_selected));
            enterpriseBtn.setTextColor(Color.parseColor("#FFFFFF"));
            personBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_buy_font_unselected));
            personBtn.setTextColor(Color.parseColor("#494949"));
            total_price.setText("\uffe5" + font.getEnterprisePrice());
            price.setText(font.getEnterprisePrice() + "");
            totalPrice = font.getEnterprisePrice();
        }
    }

    @Override
    protected void startSetViewData() {
        contract_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contractAgreed = !contractAgreed;
                updateContractCheckbox();
            }
        });
        //初始化合同勾选状态
        updateContractCheckbox();

        fontName.setText(font.getName());
        fontStyle.setText(font.getStyle());

        String previewUrl = ImageUrls.resizeImageUrl("assets/fontPreviewImg/" + font.getFontIdNo() + "_demo.png", 0);
        ImageLoaders.getActivityLoader(this).load(previewUrl, previewIv);

        //非VIP字体：已拥有某一版权时，隐藏对应的按钮
        if (!font.isVip()) {
            // For non-VIP fonts, an own value of 1 hides the personal option and switches to
            // enterprise, and 2 hides the enterprise option. Other values, and all VIP fonts, keep
            // both options.
            switch (font.getOwn()) {
                case 1://拥有个人版权
                    personBtn.setVisibility(View.GONE);
                    personVersion = false;
                    break;
                case 2://拥有企业版权
                    enterpriseBtn.setVisibility(View.GONE);
                    break;
            }
        }

        // Prices are set at this point, but balance is still 0.0 until the user model loads, so
        // the default payment is chosen in showUserModel.
        updateVersionSelection();

        //展示进度条
        showProgressDialog();
        //加载用户信息
        presenter.loadUserInfo();
        // 加载字体权限
        presenter.loadAuth();
    }

    @Override
    protected void cancelMission() {
        presenter.cancel();
    }

    @Override
    public void showUserModel(UserModel user) {
        closeProgressDialog();
        // Commas are removed before parsing, so "1,280.50" becomes 1280.5. A null balance counts
        // as 0.0 and the label shows zero.
        UserSession.getInstance().setAccountBalanceLocal(user.getmAcountBalance());
        balance = user.getmAcountBalance() == null ? 0.0 : Double.valueOf(user.getmAcountBalance().replace(",", ""));
        if (user.getmAcountBalance() == null) {
            BalanceText.setText(getString(R.string.maka_banlance_pay) + "\uff08" + getString(R.string.balance_left) + "\uffe50\uff09");
        } else {
            BalanceText.setText(getString(R.string.maka_banlance_pay) + "\uff08" + getString(R.string.balance_left) + "\uffe5" + user.getmAcountBalance() + "\uff09");
        }
        selectDefaultPayment();
    }

    @Override
    public void showAuth(AuthModel model) {
        // The button label changes here only if membership is already selected. Otherwise it is
        // set when the membership row is tapped.
        hasMembership = VALUE_ENABLED.equals(model.getEnableFont());
        if (selectedPayType == PAY_MEMBER) {
            commitBtn.setText(hasMembership ? getResources().getString(R.string.text_use) : getResources().getString(R.string.text_join_membership));
        }
    }

    public void selectDefaultPayment() {
        // With balance 10.0 and price 25.0, Ali is chosen when ShareConfig.enabled, where the
        // WeChat row is hidden, and WeChat otherwise. When balance is equal or greater, balance is
        // chosen. The commit label is not changed here.
        if (balance < totalPrice) {
            if (ShareConfig.enabled) {
                //小于总价，默认不选中"余额支付"
                selectPayType(PAY_ALI);
                selectedPayMethod = PayType.Ali;
            } else {
                //小于总价，默认不选中"余额支付"
                selectPayType(PAY_WECHAT);
                selectedPayMethod = PayType.Wechat;
            }
        } else {
            selectPayType(PAY_BALANCE);
            selectedPayMethod = PayType.Balance;
        }
    }

    /**
     * Checks exactly one of the four radio buttons by hand. Totals are hidden for membership, and
     * the button colour changes. selectedPayMethod is left for callers to set.
     */
    private void selectPayType(int payType) {
        this.selectedPayType = payType;

        mBalanceButton.setChecked(payType == PAY_BALANCE);
        mWeChatButton.setChecked(payType == PAY_WECHAT);
        mAliButton.setChecked(payType == PAY_ALI);
        mMemberButton.setChecked(payType == PAY_MEMBER);

        mTotal.setVisibility(payType == PAY_MEMBER ? View.GONE : View.VISIBLE);
        total_price.setVisibility(payType == PAY_MEMBER ? View.GONE : View.VISIBLE);

        commitBtn.setBackgroundColor(payType == PAY_MEMBER ? Color.parseColor("#FFFF8459") : Color.parseColor("#FF17CCC0"));
    }

    @Override
    @OnClick({
            R.id.ll_pay_balance, R.id.ll_pay_we_chat, R.id.ll_pay_ali, R.id.ll_pay_member,
            R.id.contract, R.id.commit, R.id.person_btn, R.id.enterprise_btn,
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_btn:
                // Switching licence recomputes price and default payment and resets the label to
                // the pay text.
                personVersion = true;
                updateVersionSelection();
                selectDefaultPayment();
                commitBtn.setText(getResources().getString(R.string.maka_ensure_pay));
                break;
            case R.id.enterprise_btn:
                personVersion = false;
                updateVersionSelection();
                selectDefaultPayment();
                commitBtn.setText(getResources().getString(R.string.maka_ensure_pay));
                break;
            case R.id.contract:
                ClauseActivity.start(this);
                break;
            case R.id.commit:
                // The action depends on the label set by the last selection, compared with
                // resource strings, not on stored state. Each branch relies on the label text
                // staying in step.
                String commitBtnText = commitBtn.getText().toString();
                if (commitBtnText.equals(getResources().getString(R.string.text_recharge))) {
                    RechargeActivity.open(this, StoreSectionType.APP_MAKA);
                } else if (commitBtnText.equals(getResources().getString(R.string.maka_ensure_pay))) {
                    // 支付
                    payNow();
                } else if (commitBtnText.equals(getResources().getString(R.string.text_use))) {
                    // 会员下载字体
                    MemberFontUploadMission mission = new MemberFontUploadMission(this, new MemberFontUploadMission.UploadCallback() {
                        @Override
                        public void onSuccess() {
                            onFontPurchased();
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.makeToast("加载字体失败");
                        }
                    });
                    // Using the font by membership uploads it by font id. Success then follows the
                    // same path as a purchase.
                    mission.upload(font.getFontIdNo());
                } else if (commitBtnText.equals(getResources().getString(R.string.text_join_membership))) {
                    // 会员支付
                    CommonWebViewActivity.start(this,
                            ApiUrls.baseUrl + "appfs/member/buy?isandroid=true",
                            getString(R.string.text_buy_member));
                }
                break;
            case R.id.ll_pay_balance:
                selectPayType(PAY_BALANCE);
                selectedPayMethod = PayType.Balance;
                // With balance 10 and price 25 the label becomes recharge, so commit opens
                // RechargeActivity instead of paying.
                if (balance < totalPrice) {
                    commitBtn.setText(getResources().getString(R.string.text_recharge));
                } else {
                    commitBtn.setText(getResources().getString(R.string.maka_ensure_pay));
                }
                break;
            case R.id.ll_pay_we_chat:
                selectPayType(PAY_WECHAT);
                selectedPayMethod = PayType.Wechat;
                commitBtn.setText(getResources().getString(R.string.maka_ensure_pay));
                break;
            case R.id.ll_pay_ali:
                selectPayType(PAY_ALI);
                selectedPayMethod = PayType.Ali;
                commitBtn.setText(getResources().getString(R.string.maka_ensure_pay));
                break;
            case R.id.ll_pay_member:
                selectPayType(PAY_MEMBER);

                // selectedPayMethod stays at its last value. The label is use or join, so payNow
                // is not reached from this row.
                commitBtn.setText(hasMembership ? getResources().getString(R.string.text_use) : getResources().getString(R.string.text_join_membership));
                break;
        }
    }

    /**
     * Existing bits are kept. The updated font is written into the launch intent, which is
     * returned as the result.
     */
    private void onFontPurchased() {
        // Adds the bit of the right just obtained: rent through membership, or the bought licence.
        font.setOwn(font.getOwn() | (selectedPayType == PAY_MEMBER ? Font.OWN_RENT
                : personVersion ? Font.OWN_PERSONAL : Font.OWN_ENTERPRISE));
        getIntent().putExtra(EXTRA_FONT_MODEL, font);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void payNow() {
        // Agreement is checked before the progress dialog is shown. The licence choice becomes the
        // UserPurpose.
        if (!contractAgreed) {
            ToastUtil.showToast(R.string.please_agree_contract);
        } else {
            showProgressDialog();
            UserPurpose userPurpose = personVersion ? UserPurpose.PERSON : UserPurpose.ENTERPRISE;
            // On success, closes the dialog, shows a toast and finishes with the updated font. On
            // error, logs a non-empty message and shows the failure toast through the main-thread
            // helper.
            presenter.pay(selectedPayMethod, userPurpose, new PayCallback() {
                @Override
                public void onPaySuccess() {
                    closeProgressDialog();
                    ToastUtil.showToast(getResources().getString(R.string.maka_pay_success));
                    onFontPurchased();
                }

                @Override
                public void onPayError(String error) {
                    closeProgressDialog();
                    if (!TextUtils.isEmpty(error)) {
                        Logger.log("MakaCommonActivity", error);
                    }
                    ToastUtil.showToastOnMainThread(getResources().getString(R.string.maka_pay_fail));
                }
            });
        }
    }

    /**
     * Closes the dialog opened in startSetViewData and shows the balance-load failure.
     */
    @Override
    public void loadUserModelFailed(String error) {
        closeProgressDialog();
        ToastUtil.showToast(R.string.fail_to_get_balance);
    }

    /**
     * Closes the progress dialog and reports that the order could not be created.
     */
    @Override
    public void loadOrderIdFailed(String error) {
        closeProgressDialog();
        ToastUtil.showToast(R.string.fail_to_create_oreder);
    }

    @Override
    protected void onDestroy() {
        // Stops the ActiveHolder subscription so presenter.loadAuth isn't called after
        // destruction.
        SubscriptionUtil.unsubscribe(eventSubscription);
        super.onDestroy();
    }
}
