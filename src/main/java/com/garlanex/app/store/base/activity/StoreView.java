/*
 * Display contract for switching a screen among loading, error, empty and content states, plus
 * retry.
 */
package com.garlanex.app.store.base.activity;

import android.view.View;

public interface StoreView {

    void showLoading();

    void hideLoading();

    void showNetworkError();

    void showError();

    void showEmpty();

    void showContent();

    void setRetryListener(View.OnClickListener listener);
}
