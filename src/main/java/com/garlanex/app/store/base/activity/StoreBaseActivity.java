/*
 * Base screen that hands layout, toolbar, data loading, view setup and binding to subclass hooks,
 * and calls cancelMission when destroyed.
 */
package com.garlanex.app.store.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garlanex.app.util.activity.MakaCommonActivity;

public abstract class StoreBaseActivity extends MakaCommonActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout id goes to the parent's two-argument onCreate only when positive; zero or a
        // negative id skips that call.
        if (provideLayoutId() > 0) {
            super.onCreate(savedInstanceState,provideLayoutId());
        }
    }

    @Override
    protected void initView() {
        // The hooks run in a fixed order: toolbar first, then data, then views, then binding the
        // data to those views.
        initToolBar();
        startInitData();
        startInitView();
        startSetViewData();
    }

    protected abstract int provideLayoutId();

    protected abstract void initToolBar();

    protected abstract void startInitData();

    protected abstract void startInitView();

    protected abstract void startSetViewData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelMission();
    }

    protected abstract void cancelMission();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
