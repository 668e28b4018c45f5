/*
 * Shows a recharge screen: the presenter loads price options, which showRechagePrices lays out as
 * selectable radios in rows of three, and tapping one writes its amount into mPriceTv as a number
 * followed by one unit character. Tapping commit reads the selected payment radio to choose WeChat
 * or Alipay, turns mPriceTv's text into a whole number of cents, and hands it with the channel to
 * the presenter, with this activity as the PayCallback. mPriceTv is the only link between price
 * selection and payment, so everything that writes it must keep that number-plus-unit form.
 * Payment results come back through onPaySuccess and onPayError.
 */
package com.garlanex.app.ui.own;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.garlanex.app.R;
import com.garlanex.app.store.base.activity.StoreBaseActivity;
import com.garlanex.app.store.pay.PayType;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.store.model.RechargeModel;
import com.garlanex.app.store.presenter.RechargePresenter;
import com.garlanex.app.store.ui.view.MakaRadio;
import com.garlanex.app.store.ui.view.RechargeAnyPriceRadio;
import com.garlanex.app.store.ui.view.RechargePriceRadio;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.garlanex.app.store.ui.view.TabSelectionManager;
import com.garlanex.app.util.ShareConfig;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.pay.PayCallback;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.store.holder.VisibleHolder;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.text.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Desc:充值
 */
public class RechargeActivity extends StoreBaseActivity implements RechargePresenter.RechargeView, PayCallback {
    String TAG = "rechage";
    @BindView(R.id.ll_recharge_we_chat)
    LinearLayout mRechargeWeChat;
    @BindView(R.id.ll_recharge_ali)
    LinearLayout mRechargeAli;
    @BindView(R.id.store_toolbar)
    StoreToolBar mStoreToolBar;

    /**
     * Index 0 is the Alipay radio and index 1 the WeChat radio, following the id order here;
     * startInitData and onClick pick radios by these indexes.
     */
    @BindViews({R.id.alipay_checkbox, R.id.weichat_checkbox})
    List<MakaRadio> mMakaRadioList;


    private RechargePresenter mPresenter;
    private TabSelectionManager mRadioManager;
    private TabSelectionManager mPayRadioManager;
    /**
     * Only a default; recharge() resets it from the selected payment radio before each payment.
     */
    private PayType mPayType = PayType.Wechat;
    /**
     * Overwritten in initInentData from the launching intent's extra.
     */
    private StoreSectionType mPayChannel = StoreSectionType.RECHARGE;
    @BindView(R.id.price_group)
    LinearLayout price_group;

    private RechargeAnyPriceRadio mRechargeAnyPriceRadio;
    @BindView(R.id.commit_price)
    TextView mPriceTv;


    @OnClick(R.id.commit)
    public void recharge() {
        // The payment radio the manager reports as selected decides the pay type; an id matching
        // neither case leaves mPayType as it was.
        View view = (View) mPayRadioManager.getSelectedView();

        switch (view.getId()) {
            case R.id.weichat_checkbox:
                mPayType = PayType.Wechat;

                break;
            case R.id.alipay_checkbox:
                mPayType = PayType.Ali;

                break;
        }

        // Drop the trailing unit character, then convert the price to cents
        String ss = mPriceTv.getText().toString();
        if (ss.length() > 0) {
            ss = ss.substring(0, ss.length() - 1);
        }

        // Example: a price text of "30元" becomes "30", parses to 30.0 and is scaled to 3000.0
        // below.
        Float fprice = Float.valueOf(ss);

        fprice = fprice * 100;

        // Anything under one cent, such as the "0.00元" shown for an empty custom amount, gets a
        // toast and no payment starts.
        if (fprice < 1) {
            ToastUtil.showToastOnMainThread("充值数额不合理");
        } else {
            // Math.round rounds to the nearest cent, so 0.019 yuan becomes 1.9 and then 2.
            ss = String.valueOf(Math.round(fprice));
            // The presenter gets the amount as a cent string, the channel from the intent, the pay
            // type resolved above, and this activity for the onPaySuccess/onPayError callbacks.
            mPresenter.startPayment(ss, mPayChannel, mPayType, this);
        }
    }

    /**
     * Stores the section type under "payChannel", the key initInentData reads back.
     */
    public static void open(Activity base, StoreSectionType channel) {
        Intent intent = new Intent(base, RechargeActivity.class);
        intent.putExtra("payChannel", channel);
        base.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initToolBar() {
        // The channel is read during toolbar setup; launching without the "payChannel" extra
        // leaves mPayChannel null, because getSerializableExtra returns null for a missing key.
        initInentData();

        mStoreToolBar.attach(this, new StoreToolBar.ToolBarCallback() {

            @Override
            public void initToolBar(TextView mTitle, ImageView mRightImage, TextView mRightTv) {
                mTitle.setText("充值");
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                // No right-side toolbar action is wired.
                return null;
            }
        });
    }

    private void initInentData() {
        mPayChannel = (StoreSectionType) getIntent().getSerializableExtra("payChannel");
    }

    @Override
    protected void startInitData() {
        // Both selection managers are created here, and showRechagePrices and recharge() use them,
        // so this must run before prices arrive or commit is pressed.
        mPresenter = new RechargePresenter(this, this);
        mRadioManager = new TabSelectionManager();
        mPayRadioManager = new TabSelectionManager();

        for (MakaRadio radioButton : mMakaRadioList) {
            mPayRadioManager.register(radioButton);
        }

        // The radio passed to unregister is the Alipay one (index 0) when ShareConfig.enabled,
        // matching the WeChat row hidden in startInitView, and the WeChat one (index 1) otherwise;
        // onClick makes the same call on the radio it checks.
        mPayRadioManager.unregister(mMakaRadioList.get(ShareConfig.enabled ? 0 : 1));
    }

    @Override
    protected void startInitView() {
        // Both payment rows send their clicks to this activity's onClick.
        mRechargeWeChat.setOnClickListener(this);
        mRechargeAli.setOnClickListener(this);
        if (ShareConfig.enabled) {
            findViewById(R.id.ll_recharge_we_chat).setVisibility(View.GONE);
        }
    }

    @Override
    protected void startSetViewData() {
        // Results arrive in showRechagePrices or in loadRechagePricesFailed.
        mPresenter.loadRechargePrices();
    }

    @Override
    protected void cancelMission() {
        mPresenter.cancelRequests();
    }

    @Override
    public void showRechagePrices(List<RechargeModel.RechargeListBean> list) {

        List<RechargeModel.RechargeListBean> listbeans = new ArrayList<>();

        int size = list.size();
        // The queue holds a copy of list in order; each poll takes the next item, and poll returns
        // null once all are placed, which ends the loop.
        Queue<RechargeModel.RechargeListBean> taskQueue = new ArrayBlockingQueue<>(size);
        taskQueue.addAll(list);

        LinearLayout linearLayout = null;
        // i is the 1-based position of the item being placed, so i % 3 == 2 marks the middle
        // column of a row.
        int i = 1;

        List<LinearLayout> listlayout = new ArrayList<>();

        // Lay the price radios out in rows of three; the last row is padded with empty views
        while (true) {
            if (linearLayout == null) {
                linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                Log.d(TAG, "create linearLayout");
            } else {
                // A row is stored and replaced only once it already holds three children, and this
                // check runs before the next item is polled.
                if (linearLayout.getChildCount() >= 3) {
                    listlayout.add(linearLayout);
                    linearLayout = new LinearLayout(this);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    Log.d(TAG, "create linearLayout");
                }
            }

            RechargeModel.RechargeListBean item = taskQueue.poll();

            if (item == null) {
                // c is how many of the three slots the last row still lacks. With four items the
                // second row holds one radio, so c is 2 and one weight-2 spacer with the middle
                // cell's 12dp side margins fills it; with five items c is 1 and a weight-1 spacer
                // is added.
                int c = linearLayout.getChildCount();
                c = 3 - c;
                if (c == 1) {
                    TextView textView = new TextView(this);
                    LinearLayout.LayoutParams textparms = new LinearLayout.LayoutParams(0, ScreenUtils.dpToPx(55), 1);
                    textView.setLayoutParams(textparms);
                    linearLayout.addView(textView);
                }
                else if (c == 2) {
                    TextView textView = new TextView(this);
                    LinearLayout.LayoutParams textparms = new LinearLayout.LayoutParams(0, ScreenUtils.dpToPx(55), 2);
                    textparms.setMargins(ScreenUtils.dpToPx(12), 0, ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12));
                    textView.setLayoutParams(textparms);
                    linearLayout.addView(textView);
                }

                // The last row is stored whether or not it got a spacer.
                listlayout.add(linearLayout);
                Log.d(TAG, "break");
                break;
            }

            // The "其他金额" entry becomes the free-entry radio; every other entry becomes a
            // fixed-price radio.
            if (item.getName().equals("其他金额")) {
                RechargeAnyPriceRadio rechargePriceRadio = new RechargeAnyPriceRadio(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rechargePriceRadio.getLayoutParams();

                int v=ScreenUtils.dpToPx(12);
                // Every cell gets a 12dp bottom margin; only the middle cell of a row also gets
                // 12dp left and right margins.
                layoutParams.setMargins(0, 0, 0, v);

                // Example: items 2, 5 and 8 get the side margins.
                if (i % 3 == 2) {
                    layoutParams.setMargins(v, 0, v, v);
                }

                rechargePriceRadio.setTextListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String ccc = s.toString();
                        String values = "";
                        if (StringUtil.isEmpty(ccc)) {
                            values = "0.00";
                        } else {
                            // Typed text is read as a whole number and shown as a double, so "50"
                            // shows "50.0元", which recharge() turns into 5000 cents; empty input
                            // shows "0.00元".
                            int dd = Integer.valueOf(ccc);
                            DecimalFormat df = new DecimalFormat("######0.00");
                            df.format(dd);
                            values = String.valueOf((double) dd);
                        }

                        mPriceTv.setText(values+"元");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                rechargePriceRadio.setModel(item);
                linearLayout.addView(rechargePriceRadio);
                mRechargeAnyPriceRadio = rechargePriceRadio;
                mRadioManager.register(rechargePriceRadio);
            } else {
                RechargePriceRadio rechargePriceRadio = new RechargePriceRadio(this);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rechargePriceRadio.getLayoutParams();

                int v=ScreenUtils.dpToPx(12);
                layoutParams.setMargins(0, 0, 0, v);

                if (i % 3 == 2) {
                    layoutParams.setMargins(v, 0, v, v);
                }

                rechargePriceRadio.setModel(item);
                linearLayout.addView(rechargePriceRadio);
                mRadioManager.register(rechargePriceRadio);
                // An entry flagged as selected is passed to unregister right after it is
                // registered, the same call startInitData and onClick make on the payment radio
                // that is to appear chosen.
                if (item.isSelected()) {
                    mRadioManager.unregister(rechargePriceRadio);
                }
            }
            i++;
            Log.d(TAG, "add model");
        }

        // Rows are added to price_group only after all are built, in the order they were created.
        for (LinearLayout linearLayout2:listlayout){
            price_group.addView(linearLayout2);
            Log.d(TAG, "add linearLayout");
        }

        // Keeps mPriceTv in step with the tapped price radio; recharge() later parses that text.
        mRadioManager.setExternalListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v instanceof RechargePriceRadio) {
                    RechargePriceRadio priceRadio = (RechargePriceRadio) v;
                    System.out.println("####" + priceRadio.getModel().getName());

                    RechargeModel.RechargeListBean model = priceRadio.getModel();
                    // The model name is shown unchanged, so recharge() needs it to be a number
                    // followed by exactly one unit character, such as "30元".
                    mPriceTv.setText(model.getName());
                } else if (v instanceof RechargeAnyPriceRadio) {

                    String ccc = ((RechargeAnyPriceRadio) v).getPriceEt().getText().toString();
                    String values = "";
                    if (StringUtil.isEmpty(ccc)) {
                        values = "0.00";
                    } else {
                        // Unlike the text watcher, this shows the raw typed text, so "50" appears
                        // as "50元".
                        values=ccc;
                    }
                    mPriceTv.setText(values + "元");
                }
            }
        });

    }

    @Override
    public void loadRechagePricesFailed(String message) {
        ToastUtil.showToastOnMainThread(message);
    }

    @Override
    public void onPaySuccess() {
        ToastUtil.showToast("充值成功");
        // Posts VisibleHolder(true) on the app EventBus for its subscribers, then closes the
        // screen.
        EventBus.getInstance().post(new VisibleHolder(true));
        finish();
    }

    @Override
    public void onPayError(String message) {
        // The message is only logged; the user sees the same generic failure toast every time.
        if (!TextUtils.isEmpty(message)) {
            Logger.log(TAG, message);
        }
        ToastUtil.showToastOnMainThread("充值失败");
    }


    @Override
    public void onClick(View v) {
        // Base-class click handling runs before the row handling below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_recharge_we_chat:
                // Tapping a row sets the pay type, passes the matching radio (index 1 for WeChat,
                // 0 for Alipay) to unregister, and checks it while unchecking the other.
                mPayType = PayType.Wechat;
                mPayRadioManager.unregister(mMakaRadioList.get(1));
                mMakaRadioList.get(0).setChecked(false);
                mMakaRadioList.get(1).setChecked(true);
                break;
            case R.id.ll_recharge_ali:
                mPayType = PayType.Ali;
                mPayRadioManager.unregister(mMakaRadioList.get(0));
                mMakaRadioList.get(0).setChecked(true);
                mMakaRadioList.get(1).setChecked(false);
                break;
        }
    }
}
