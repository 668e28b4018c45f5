/*
 * Payment provider contract: start a payment for a pay code, reporting via PayCallback.
 */
package com.garlanex.app.util.pay;

import android.app.Activity;

public interface PayChannel {
    public void pay(Activity activity, String payCode, PayCallback callback);

    public void payDirect(Activity activity, String payCode, PayCallback callback);
}
