/*
 * Shows one template's details and lets the user buy it with Alipay, WeChat Pay or account
 * balance, then sends the user to the screen that matches the "from" extra. onCreate builds its
 * four loaders, with this activity as their callback, before the base onCreate call, and at once
 * starts BuyTemplateActivity for a result; onActivityResult runs the success flow on RESULT_OK and
 * finishes otherwise. initData asks for the detail, and onGetTemplateDetailSuccess stores it and
 * fills the views through setTemplateData, which also picks a default pay type from the price and
 * the user's balance. The pay button dispatches on mPayType: Alipay first creates an order and
 * pays in onOrderTemplateSuccess, balance goes through BuyTemplateRepository, and WeChat pays
 * directly; each success path ends in showBuySuccess.
 */
package com.garlanex.app.ui.homepage.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.callback.LoadCallback;
import com.garlanex.app.account.TemplateOrderLoader;
import com.garlanex.app.api.DesignerHomepageApi;
import com.garlanex.app.homepage.BuyTemplateRepository;
import com.garlanex.app.homepage.TemplateDetailLoader;
import com.garlanex.app.homepage.TemplateDetailRequest;
import com.garlanex.app.designer.ui.DesignerHomeActivity;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.utils.CommonUtil;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.pay.AliPay;
import com.garlanex.app.util.pay.PayCallback;
import com.garlanex.app.util.pay.WeChatPay;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.RemindDialog;
import com.garlanex.app.util.toast.ToastUtil;
import com.rey.material.widget.CompoundButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 模板详情
 */
public class StoreDetailActivity extends MakaCommonActivity implements BuyTemplateRepository.BuyCallback,TemplateDetailLoader.TemplateDataCallback, TemplateDetailRequest.TemplateDetailCallback, TemplateOrderLoader.TemplateOrderListener {
    /**
     * Request code for the BuyTemplateActivity launched in onCreate; onActivityResult acts only on
     * results that carry it.
     */
    public static final int REQUEST_CODE_NEW_BUY = 1;
    /**
     * Intent extra keys that open() writes and onCreate reads back.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_FROM = "from";
    /**
     * Accepted values of the "from" extra; showBuySuccess switches on them to decide where to go
     * after a purchase.
     */
    public static final String FROM_PREVIEW = "preview";
    public static final String FROM_EDITOR = "editor";
    public static final String FROM_PROJECT_PREVIEW = "project_preview";
    /**
     * Values of mPayType that onClick dispatches on; PAY_TYPE_BLA is the balance payment.
     */
    private static final int PAY_TYPE_ALI = 0;
    private static final int PAY_TYPE_BLA = 1;
    private static final int PAY_TYPE_WX = 2;


    private ImageView mThumb;
    private ImageView mOpen;
    private ImageView mAuthorThumb;
    private TextView mTitle;
    private TextView mIndustry;
    private TextView mFunction;
    private TextView mAuthorName;
    private TextView mPrice;
    private TextView mBalance;
    private TextView mBottomPrice;
    private TextView mPay;
    private TextView mContent;
    private View mSelectType;
    private View mBtnFollow;

    private CompoundButton mSwitchAli;
    private CompoundButton mSwitchBal;
    private CompoundButton mSwitchWX;

    private NetworkImageLoader mImageLoader;

    private String mTemplateId;
    private String mFrom;
    private TemplateDetailRequest mATemplateDetail;
    private BuyTemplateRepository mABalancePay;
    private TemplateOrderLoader mABugTemplate;
    /**
     * Starts at 0, which is PAY_TYPE_ALI, until setTemplateData or a switch click changes it.
     */
    private int mPayType;
    private RemindDialog mSuccessRemindDialog;
    private TemplateDetailLoader mATemplateData;
    /**
     * Set in onGetTemplateDetailSuccess; pay clicks are ignored while it is null, and
     * setTemplateData reads the user's balance from it.
     */
    private TemplateDetailRequest.TemplateDetailResult mDetailResult;
    /**
     * Set on a pay click and cleared 500 ms later through mHandler, so a second tap inside that
     * window starts no second payment.
     */
    private boolean isPayClick;
    private Handler mHandler = new Handler();
    /**
     * Shared by the WeChat path and the Alipay path (after the order is created); both close the
     * progress dialog, and an error toast appears only for a non-empty message.
     */
    private final PayCallback mPayCallback = new PayCallback() {
        @Override
        public void onPaySuccess() {
            closeProgressDialog();
            showBuySuccess();
        }

        @Override
        public void onPayError(String msg) {
            closeProgressDialog();
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToastOnMainThread(msg);
            }
        }
    };
    /**
     * Built in setTemplateData only when the price is not zero; follow() and onDesignerClick do
     * nothing while it is null.
     */
    private DesignerInfoModel mDesignerInfoModel;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mImageLoader = getImageLoaders().getLoader(0, 0);
        mTemplateId = getIntent().getStringExtra(KEY_ID);
        mFrom = getIntent().getStringExtra(KEY_FROM);
        mATemplateDetail = new TemplateDetailRequest(StoreDetailActivity.this);
        mABalancePay = new BuyTemplateRepository(StoreDetailActivity.this);
        mABugTemplate = new TemplateOrderLoader(StoreDetailActivity.this);
        mATemplateData = new TemplateDetailLoader(StoreDetailActivity.this);
        // The loaders and intent extras are assigned above, before this base call.
        super.onCreate(savedInstanceState, R.layout.activity_template_detail, R.string.maka_buy_template);

        // The buy screen opens as soon as this activity is created, with the template id and the
        // type "maka"; its result is handled in onActivityResult.
        Intent intent = new Intent(this, BuyTemplateActivity.class);
        intent.putExtra("id", mTemplateId);     // 模板id
        intent.putExtra("type", "maka");        // 模板类型
        startActivityForResult(intent, this.REQUEST_CODE_NEW_BUY);
    }

    @Override
    protected void initView() {
        mThumb = (ImageView) findViewById(R.id.thumb);
        mOpen = (ImageView) findViewById(R.id.open);
        mAuthorThumb = (ImageView) findViewById(R.id.author_thumb);
        mTitle = (TextView) findViewById(R.id.template_title);
        mIndustry = (TextView) findViewById(R.id.industry);
        mFunction = (TextView) findViewById(R.id.function);
        mAuthorName = (TextView) findViewById(R.id.author_name);
        mPrice = (TextView) findViewById(R.id.price);
        mBalance = (TextView) findViewById(R.id.balance);
        mBottomPrice = (TextView) findViewById(R.id.bottom_price);
        mPay = (TextView) findViewById(R.id.pay);
        mContent = (TextView) findViewById(R.id.content);

        mSwitchAli = (CompoundButton) findViewById(R.id.switch_ali);
        mSwitchBal = (CompoundButton) findViewById(R.id.switch_bal);
        mSwitchWX = (CompoundButton) findViewById(R.id.switch_wx);

        mSelectType = findViewById(R.id.select_type);
        mBtnFollow = findViewById(R.id.follow_btn);
        mBtnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
    }

    /**
     * Sends the current favourite state (true when the flag is 1) to setHomepagePrivate. On a TRUE
     * reply the flag becomes 1 - favourite, so 1 turns into 0 and 0 into 1, and the button's
     * selected state follows it. The value is captured before the call, so the flip is based on
     * the state at tap time. Errors are ignored.
     */
    private void follow() {
        if (mDesignerInfoModel != null) {
            String designerId = mDesignerInfoModel.getId();
            final int favourite = mDesignerInfoModel.getFavourite();
            boolean b = favourite == 1;
            DesignerHomepageApi.setHomepagePrivate(designerId, b, new LoadCallback<Boolean>() {
                @Override
                public void onSuccess(int requestId, Boolean obj) {
                    if (Boolean.TRUE.equals(obj)) {
                        mDesignerInfoModel.setFavourite(1 - favourite);
                        mBtnFollow.setSelected(mDesignerInfoModel.getFavourite() == 1);
                    }
                }

                @Override
                public void onError(String message, int code) {
                }
            });
        }
    }

    @Override
    protected void setViewData() {
        mSwitchAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAliPay();
            }
        });
        mSwitchBal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBalPay();
            }
        });
        mSwitchWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWXPay();
            }
        });
        // The expand arrow and the pay button are both handled by this activity's onClick.
        mOpen.setOnClickListener(this);
        mPay.setOnClickListener(this);
    }

    /**
     * Each of the three setters checks one switch, clears the other two and keeps mPayType
     * matching the checked switch.
     */
    private void setWXPay() {
        mPayType = PAY_TYPE_WX;
        mSwitchWX.setChecked(true);
        mSwitchAli.setChecked(false);
        mSwitchBal.setChecked(false);
    }

    private void setBalPay() {
        mPayType = PAY_TYPE_BLA;
        mSwitchBal.setChecked(true);
        mSwitchAli.setChecked(false);
        mSwitchWX.setChecked(false);
    }

    private void setAliPay() {
        mPayType = PAY_TYPE_ALI;
        mSwitchAli.setChecked(true);
        mSwitchWX.setChecked(false);
        mSwitchBal.setChecked(false);
    }

    @Override
    protected void initData() {
        // The detail (template and balance) feeds setTemplateData and the pay button's own paths.
        mATemplateDetail.loadDetail(mTemplateId);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this switch then acts only on the pay button and
        // the expand arrow.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pay:
                if (mDetailResult != null && !isPayClick) {
                    isPayClick = true;
                    // Each branch shows the progress dialog and starts its payment; a success
                    // callback closes it again. An mPayType outside the three constants starts
                    // nothing.
                    switch (mPayType) {
                        case PAY_TYPE_ALI:
                            showProgressDialog();
                            mABugTemplate.createOrder(mTemplateId);
                            break;
                        case PAY_TYPE_BLA:
                            showProgressDialog();
                            mABalancePay.buyTemplate(mTemplateId);
                            break;
                        case PAY_TYPE_WX:
                            showProgressDialog();
                            WeChatPay.getInstance().pay(StoreDetailActivity.this, mTemplateId, mPayCallback);
                            break;
                    }
                    // Blocks repeated pay clicks for a short moment
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isPayClick = false;
                        }
                    }, 500);
                }
                break;
            case R.id.open:
                // Toggles the description between collapsed (2 lines) and expanded (up to 100
                // lines), rotating the arrow 180 degrees while expanded.
                if (mContent.getMaxLines() == 2) {
                    mContent.setMaxLines(100);
                    mOpen.setRotation(180);
                } else {
                    mContent.setMaxLines(2);
                    mOpen.setRotation(0);
                }
                break;
        }
    }

    private void setTemplateData(TemplateModel model) {
        // The progress dialog is closed even when the model is null.
        closeProgressDialog();
        if (model != null) {
            Log.d("MakaCommonActivity", "setTemplateData:title=" + model.getTitle());
            mImageLoader.loadImageIntoView(model.getThumb(), ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F), mThumb);
            mTitle.setText(model.getTitle());
            mIndustry.setText(model.getIndustryTag());
            mFunction.setText(model.getFunctionTag());
            mContent.setText(model.getContent());
            // getLayout() is null until the text has been laid out; in that case the line count is
            // unknown and the arrow's visibility stays as it was.
            if (mContent.getLayout() != null) {
                // More than 2 lines: the text is cut to 2 and the expand arrow is shown; otherwise
                // the arrow is hidden but keeps its space.
                if (mContent.getLayout().getLineCount() > 2) {
                    mContent.setMaxLines(2);
                    mOpen.setVisibility(View.VISIBLE);
                } else {
                    mOpen.setVisibility(View.INVISIBLE);
                }
            }
            mAuthorName.setText(model.getAuthor());
            mImageLoader.loadImageIntoView(model.getAuthorThumb(), ScreenUtils.dpToPx(36.0F), ScreenUtils.dpToPx(36.0F), mAuthorThumb);
            // The same price string fills both the top price label and the bottom bar.
            mPrice.setText(getPrice(model.getRealPrice()));
            mBottomPrice.setText(getPrice(model.getRealPrice()));

            // 设置关注信息
            mBtnFollow.setSelected(model.getFavourite() == 1);

            // A price that parses to 0 is bought with the balance path and the pay type selector
            // is hidden.
            if (CommonUtil.parseFloat(model.getRealPrice()) == 0) { // 0立钻购买
                mPayType = PAY_TYPE_BLA;
                mSelectType.setVisibility(View.GONE);
            } else {
                mSelectType.setVisibility(View.VISIBLE);
                // When the balance covers the price, balance becomes the default; otherwise WeChat
                // is chosen and the balance switch is hidden and disabled. Example: a balance of
                // 5.00 with a price of "3" picks balance, while a price of "8" picks WeChat.
                if (mDetailResult.getUser().getBalance() >= CommonUtil.parseFloat(model.getRealPrice())) {
                    setBalPay();
                    mBalance.setEnabled(true);
                } else {
                    setWXPay();
                    mSwitchBal.setVisibility(View.GONE);
                    mBalance.setEnabled(false);
                    ((View) mSwitchBal.getParent()).setEnabled(false);
                }
                // The balance is shown with two decimals, for example 12.5 becomes "12.50".
                mBalance.setText(getPrice(mDetailResult.getUser().getBalance()));

                // 设置设计者信息
                mDesignerInfoModel = new DesignerInfoModel();
                mDesignerInfoModel.setThumb(model.getAuthorThumb());
                mDesignerInfoModel.setNickname(model.getAuthor());
                mDesignerInfoModel.setId(model.getDesignerId());
                mDesignerInfoModel.setFavourite(model.getFavourite());
            }
        }
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale; for example
     * 3.456f becomes "3.46".
     */
    private String getPrice(float price) {
        return String.format(Locale.ENGLISH, "%.2f", price);
    }

    /**
     * The string overload shows the value unchanged.
     */
    private String getPrice(String price) {
        return String.format(Locale.ENGLISH, "%s", price);
    }

    public static void open(Context context, String id, String from) {
        Intent intent = new Intent(context, StoreDetailActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_FROM, from);
        context.startActivity(intent);
    }

    @Override
    public void onGetTemplateDetailSuccess(TemplateDetailRequest.TemplateDetailResult result) {
        mDetailResult = result;
        TemplateModel model = result.getTemplate();
        // A result without a template is handled like a failed request: the screen closes and an
        // error toast is shown.
        if (model == null) {
            onGetTemplateDetailError();
        } else {
            setTemplateData(model);
        }
    }

    @Override
    public void onGetTemplateDetailError() {
        finish();
        ToastUtil.showToast(R.string.maka_get_template_detail_error);
    }

    /**
     * Success callback of the balance purchase.
     */
    @Override
    public void onBuySuccess() {
        closeProgressDialog();
        showBuySuccess();
    }

    @Override
    public void onBuyError() {
        closeProgressDialog();
    }

    /**
     * The order string from TemplateOrderLoader is passed to AliPay under the key "order"; the
     * outcome arrives through mPayCallback.
     */
    @Override
    public void onOrderTemplateSuccess(String order) {
        closeProgressDialog();
        Map<String, Object> payArgs = new HashMap<>();
        payArgs.put("order", order);
        AliPay.getInstance().pay(this, payArgs, mPayCallback);
    }

    /**
     * The preview case builds the reminder dialog on first use and shows the same instance again
     * later. The editor case opens EditProjectActivity and the project preview case opens
     * WebViewMyProjectActivity, both with from = "buy_success".
     */
    private void showBuySuccess() {
        switch (mFrom){
            case FROM_PREVIEW:
                if(mRemindAlertDialog == null){
                    mRemindAlertDialog = new RemindDialog(this,
                            new int[]{R.string.maka_back_store, R.string.maka_use_rightnow},
                            R.string.maka_toast,
                            R.string.maka_buy_template_success,
                            new RemindDialog.OnRemindItemClickListener(){
                                @Override
                                public void onRemindItemClick(int alertId, int value) {
                                    // alertId 0 opens HomeActivity. alertId 2 shows progress, asks
                                    // TemplateDetailLoader for the template and finishes this
                                    // activity; that loader's success callback opens the editor.
                                    switch (alertId){
                                        case 0:
                                            HomeActivity.open(StoreDetailActivity.this,0);
                                            break;
                                        case 2:
                                            showProgressDialog();
                                            mATemplateData.loadDetail(mTemplateId);
                                            StoreDetailActivity.this.finish();
                                            break;
                                    }
                                }
                            });
                }
                mRemindAlertDialog.show();
                break;
            case FROM_EDITOR:
                Intent editProjectIntent = new Intent(StoreDetailActivity.this, EditProjectActivity.class);
                editProjectIntent.putExtra("from", "buy_success");
                startActivity(editProjectIntent);
                break;
            case FROM_PROJECT_PREVIEW:
                Intent intent = new Intent(this, WebViewMyProjectActivity.class);
                intent.putExtra("from", "buy_success");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onError() {
        closeProgressDialog();
    }

    @Override
    public void getTemplateDataSuccess(TemplateModel templateModel) {
        templateModel.setIsBuy(true);
        closeProgressDialog();
        EditProjectActivity.open(this, templateModel);
    }

    @Override
    public void getTemplateDataError() {
        closeProgressDialog();
        ToastUtil.showToast(R.string.maka_get_pdata_fail);
    }

    /**
     * These handlers take a View so they can act as click handlers; each calls the matching pay
     * type setter.
     */
    public void onAliPayClick(View view) {
        setAliPay();
    }

    public void onWxPayClick(View view) {
        setWXPay();
    }

    public void onBalPayClick(View view) {
        setBalPay();
    }

    /**
     * Opens the designer's home page only after setTemplateData has built the designer model.
     */
    public void onDesignerClick(View view) {
        if (mDesignerInfoModel != null) {
            DesignerHomeActivity.open(this, mDesignerInfoModel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NEW_BUY) {
            if (resultCode == RESULT_OK) {
                showBuySuccess();
            } else {
                finish();
            }
        }
    }
}
