/*
 * Receives a payment outcome: success, or an error with its message.
 */
package com.garlanex.app.util.pay;

public interface PayCallback {
    public void onPaySuccess();

    public void onPayError(String errorMessage);
}
