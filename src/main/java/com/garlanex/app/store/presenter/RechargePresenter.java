/*
 * Loads the recharge price list into a RechargeView and starts payments. startPayment first
 * creates an order on the server, and only when that succeeds does it build a PayProcessor for the
 * returned order id and pay. Each request object is kept in a field so that cancelRequests can
 * stop whichever ones have started.
 */
package com.garlanex.app.store.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.CreateOrderMission;
import com.garlanex.app.store.data.recharge.RechargeMission;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.model.RechargeModel;
import com.garlanex.app.store.pay.PayType;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.util.pay.PayCallback;

import java.util.List;

public class RechargePresenter {

    /**
     * 充值相关的界面显示
     */
    public interface RechargeView {

        //显示充值价格
        void showRechagePrices(List<RechargeModel.RechargeListBean> priceList);

        //显示充值价格失败
        void loadRechagePricesFailed(String message);
    }

    private final Activity activity;
    private RechargeView rechargeView;
    private RechargeMission rechargeDataFetcher;
    private PayProcessor payPresenter;
    private CreateOrderMission orderDataFetcher;

    public RechargePresenter(Activity activity, @NonNull RechargeView view) {
        this.rechargeView = view;
        this.activity = activity;
    }

    public void startPayment(String price, StoreSectionType type, final PayType payType,
                             final PayCallback callback) {
        // Each call replaces orderDataFetcher and payPresenter, so only the latest order and
        // payment can be cancelled.
        orderDataFetcher = new CreateOrderMission(price, type, new BaseDataMission.DataCallback<OrderModel>() {
            @Override
            public void onDataLoaded(OrderModel data) {
                payPresenter = new PayProcessor(activity, data.getOrder_id());
                payPresenter.pay(payType, callback);
            }

            @Override
            public void onLoadFailed(String message) {
                // The failure reaches the caller as a payment error, with the server message after
                // a fixed prefix.
                callback.onPayError("获取订单失败:" + message);
            }
        });
        orderDataFetcher.postData();
    }

    public void loadRechargePrices() {
        rechargeDataFetcher = new RechargeMission(new BaseDataMission.DataCallback<RechargeModel>() {
            // The server's list is changed in place, so the custom-amount entry always comes last.
            // getRechargeList must not return null here.
            @Override
            public void onDataLoaded(RechargeModel data) {
                //添加一项：其他金额
                data.getRechargeList().add(new RechargeModel.RechargeListBean("其他金额", null, 0, false));
                rechargeView.showRechagePrices(data.getRechargeList());
            }

            @Override
            public void onLoadFailed(String message) {
                rechargeView.loadRechagePricesFailed(message);
            }
        });
        rechargeDataFetcher.getData();
    }

    /**
     * Each field stays null until its request starts, so only requests that have started are
     * cancelled.
     */
    public void cancelRequests() {
        if (rechargeDataFetcher!=null) {
            rechargeDataFetcher.cancel();
        }
        if (orderDataFetcher!=null) {
            orderDataFetcher.cancel();
        }
        if (payPresenter!=null) {
            payPresenter.cancelPayments();
        }
    }
}
