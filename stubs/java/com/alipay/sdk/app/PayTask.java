// Stand-in for Alipay's payment call: nothing is ever paid; every payment answers "cancelled" (6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the real call and answers that the user cancelled: no payment is made.
     */
    public String pay(String orderInfo) {
        return RESULT_CANCELLED;
    }
}
