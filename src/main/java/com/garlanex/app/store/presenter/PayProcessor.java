/*
 * Pays one order by balance, Alipay or WeChat, each through its own mission and the same
 * PayCallback. checkBalance adds a guarded balance path: it loads the user's account through this
 * class's own DataCallback. It pays from the balance only when enough money is left; otherwise it
 * reports an error and opens the recharge screen. cancelPayments stops and forgets every mission
 * started so far.
 */
package com.garlanex.app.store.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.garlanex.app.R;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.AliPayMission;
import com.garlanex.app.store.data.PayResultMission;
import com.garlanex.app.store.data.WechatPayMission;
import com.garlanex.app.store.model.GetUserInfoMission;
import com.garlanex.app.store.pay.PayType;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.ui.own.RechargeActivity;
import com.garlanex.app.util.pay.PayCallback;

/**
 * 支付处理
 */
public class PayProcessor implements BaseDataMission.DataCallback<UserModel> {

    /**
     * Fixed at construction; every payment path pays this order.
     */
    private final String orderId;
    private Activity activity;
    private PayResultMission balancePay;
    private AliPayMission alipay;
    private WechatPayMission wechatPay;
    private PayCallback payCallback;
    private GetUserInfoMission userInfoMission;
    /**
     * Set by checkBalance and read in onDataLoaded.
     */
    private double requiredBalance;

    public PayProcessor(@NonNull final Activity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    /**
     * 支付操作
     * @param type 支付方式
     * @param callback 支付回调
     */
    public void pay(@NonNull final PayType type, @NonNull final PayCallback callback) {
        this.payCallback = callback;
        // Any PayType value without a case here starts nothing.
        switch (type) {
            case Balance:
                // This path queries the pay result directly and does not check the balance;
                // checkBalance is the checked path.
                balancePay = new PayResultMission(orderId, callback);
                balancePay.queryResult();
                break;
            case Ali:
                alipay = new AliPayMission(orderId, activity,callback);
                alipay.startPay();
                break;
            case Wechat:
                wechatPay = new WechatPayMission(orderId, callback);
                wechatPay.pay();
                break;
        }
    }

    public void checkBalance(double required, PayCallback callback) {
        this.payCallback = callback;
        requiredBalance = required;
        // The user mission is created once and reused until cancelPayments clears it.
        if(userInfoMission == null){
            userInfoMission = new GetUserInfoMission(this);
        }
        userInfoMission.getData();
    }

    @Override
    public void onDataLoaded(UserModel data) {
        // The balance string must parse as a double; otherwise parseDouble throws.
        double balance = Double.parseDouble(data.getmAcountBalance());
        // Both conditions must hold. A balance of 12.5 with 10 required pays; a balance of 0 with
        // 0 required fails, because the balance must be above zero.
        if(balance > 0 && balance >= requiredBalance){
            balancePay = new PayResultMission(orderId, payCallback);
            balancePay.queryResult();
        }else {
            payCallback.onPayError(activity.getString(R.string.text_balance_not_enough));
            // Opens the recharge screen after the error has been reported.
            RechargeActivity.open(activity, StoreSectionType.APP_MAKA);
        }

    }

    @Override
    public void onLoadFailed(String msg) {
        payCallback.onPayError(msg);
    }

    /**
     * 取消所有支付
     */
    public void cancelPayments() {
        // Each mission is released or cancelled and then nulled, so a repeat call does nothing and
        // later calls start new missions.
        if (balancePay != null) {
            balancePay.release();
            balancePay = null;
        }
        if (alipay != null) {
            alipay.cancel();
            alipay = null;
        }
        if (wechatPay != null) {
            wechatPay.cancel();
            wechatPay = null;
        }
        if (userInfoMission != null) {
            userInfoMission.cancel();
            userInfoMission = null;
        }
    }
}
