/*
 * Drives a font purchase: it loads the user's account, loads membership rights, creates an order,
 * and hands that order to PayProcessor for payment. Results go to the PurchaseCallback given at
 * construction, and payment results go to the PayCallback passed to pay. Each load method builds a
 * fresh mission and stores it in a field, so cancel stops only the latest mission of each kind.
 */
package com.garlanex.app.store.presenter;

import android.app.Activity;

import com.garlanex.app.net.UserSession;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.MemberAuthMission;
import com.garlanex.app.store.data.PayOrderMission;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.model.GetUserInfoMission;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.pay.PayType;
import com.garlanex.app.store.pay.UserPurpose;
import com.garlanex.app.util.pay.PayCallback;

/**
 * 字体购买逻辑处理
 */
public class FontPurchasePresenter {
    private Activity activity;
    private PurchaseCallback callback;
    private final Font font;
    private GetUserInfoMission userInfoMission;
    private PayOrderMission payMission;
    private PayProcessor payProcessor;
    private MemberAuthMission authMission;

    /**
     * Receives load results; failures to load rights are not reported through it.
     */
    public interface PurchaseCallback {
        void showUserModel(UserModel user);
        void loadUserModelFailed(String msg);
        void loadOrderIdFailed(String msg);
        void showAuth(AuthModel auth);
    }

    public FontPurchasePresenter(Activity activity, Font font, PurchaseCallback callback) {
        this.font = font;
        this.callback = callback;
        this.activity = activity;
    }

    public void loadUserInfo() {
        userInfoMission = new GetUserInfoMission(new BaseDataMission.DataCallback<UserModel>() {
            @Override
            public void onDataLoaded(final UserModel model) {
                // The balance is cached in UserSession before the callback is notified.
                UserSession.getInstance().setAccountBalanceLocal(model.getmAcountBalance());
                if (callback != null) {
                    callback.showUserModel(model);
                }
            }

            @Override
            public void onLoadFailed(String msg) {
                if (callback != null) {
                    callback.loadUserModelFailed(msg);
                }
            }
        });
        userInfoMission.getData();
    }

    public void loadAuth() {
        authMission = new MemberAuthMission(new MemberAuthMission.AuthCallback() {
            @Override
            public void loadAuthSuccess(AuthModel authModel) {
                callback.showAuth(authModel);
            }

            @Override
            public void loadAuthFailed() {

            }
        });
        authMission.loadAuth();
    }


    /**
     * 购买
     */
    public void pay(final PayType payType, final UserPurpose userPurpose, final PayCallback payCallback) {
        // The order is created for this presenter's font id and the given purpose; a later pay
        // call replaces payMission and, on success, payProcessor.
        payMission = new PayOrderMission(font.getFontIdNo(), userPurpose);
        payMission.load(new DataLoader.LoadCallback() {
            @Override
            public void onLoadSuccess(Object data) {
                onOrderCreated((OrderModel) data);
            }

            public void onOrderCreated(OrderModel orderModel) {
                // The order id returned for the new order is what PayProcessor pays for; payType
                // chooses balance, Alipay or WeChat.
                payProcessor = new PayProcessor(activity, orderModel.getOrder_id());
                payProcessor.pay(payType, payCallback);
            }

            @Override
            public void onLoadError(int code, String msg) {
                // Code 113 is reported as a successful payment without starting any payment; any
                // other code, such as 500, goes to loadOrderIdFailed with its message.
                if(code==113){
                    payCallback.onPaySuccess();
                }else callback.loadOrderIdFailed(msg);
            }
        });
    }

    /**
     * Stops each mission that exists; the fields are not cleared, so a second call cancels the
     * same objects again.
     */
    public void cancel() {
        if (userInfoMission != null) {
            userInfoMission.cancel();
        }
        if (payMission != null) {
            payMission.cancel();
        }
        if (payProcessor != null) {
            payProcessor.cancelPayments();
        }
        if (authMission != null) {
            authMission.cancel();
        }
    }
}
