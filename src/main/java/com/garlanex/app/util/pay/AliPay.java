/*
 * Runs an Alipay payment for server-built order text and reports the result through a PayCallback
 * and toasts. pay takes the "order" string from the map and starts an AlipayTask. The task calls
 * the SDK's PayTask.pay in doInBackground. onPostExecute then reads the returned status on the
 * main thread. The class keeps one lazily created instance.
 */
package com.garlanex.app.util.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.garlanex.app.R;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.toast.ToastUtil;
import com.umeng.socialize.utils.Log;

import java.util.Map;

public class AliPay {
    /**
     * When the returned string equals this value, only a "no client" toast is shown and the
     * callback is not called.
     */
    private static final String NO_EXIST = "no_exist";
    private static AliPay instance;
    private PayCallback callback;

    private AliPay() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AliPay getInstance() {
        if (instance == null) {
            instance = new AliPay();
        }
        return instance;
    }

    public void pay(Activity activity, Map<String, Object> data, PayCallback callback) {
        // The "order" entry must be a String, since any other type fails the cast; a missing key
        // passes null to the SDK.
        String orderInfo = (String) data.get("order");
        AlipayTask queryTask = new AlipayTask(activity, orderInfo, callback);
        // execute returns at once, and the callback fires later from onPostExecute.
        queryTask.execute();
    }

    /**
     * 在后台调用支付宝SDK并处理返回的支付结果
     */
    private class AlipayTask extends AsyncTask<Void, Void, String> {
        private Activity activity;
        private String order;
        private PayCallback callback;

        public AlipayTask(Activity activity, String order, PayCallback callback) {
            this.activity = activity;
            this.order = order;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return queryOrder(params);
        }

        protected String queryOrder(Void... params) {
            // Called only from doInBackground, so the blocking SDK call stays off the main thread.
            PayTask aliPay = new PayTask(activity);
            return aliPay.pay(order);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        /**
         * A null result and any status other than "9000" or "8000" call onPayError, while "9000"
         * calls onPaySuccess.
         */
        protected void showResult(String strRet) {
            if (strRet != null) {
                if (strRet.equals(NO_EXIST)) {
                    ToastUtil.showToast(R.string.maka_no_ali_client);
                } else {
                    PayResult payResult = new PayResult(strRet);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        callback.onPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.makeToast(R.string.maka_pay_ensure);
                    } else {
                        Log.i("PAY", "--error code->" + resultStatus);
                        ToastUtil.makeToast(R.string.maka_pay_fail);
                        callback.onPayError(AppContext.getContext().getString(R.string.maka_pay_fail));
                    }
                }
            } else {
                callback.onPayError(AppContext.getContext().getString(R.string.maka_pay_fail));
                ToastUtil.makeToast(R.string.maka_pay_fail);
            }
        }
    }
}
