/*
 * Ends any number of Rx subscriptions in one call, for example when a screen is torn down; a null
 * array is ignored.
 */
package com.garlanex.app.util.rx;

import rx.Subscription;

public class SubscriptionUtil {

    /**
     * Null entries and subscriptions already ended are skipped.
     */
    public static void unsubscribe(Subscription... subscriptions) {
        if (subscriptions == null) {
            return;
        }
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }
}
