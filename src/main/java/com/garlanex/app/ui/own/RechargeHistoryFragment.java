/*
 * Shows the recharge history list: the layout is inflated once and kept in mView, and on that
 * first inflation a RechargeHistoryPresenter is built around the list view and the root view and
 * told to start loading.
 */
package com.garlanex.app.ui.own;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.presenter2.RechargeHistoryPresenter;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.view.own.RechargeHistoryListView;

public class RechargeHistoryFragment extends BaseFragment {
    private RechargeHistoryListView mRechargeListView;
    private RechargeHistoryPresenter mRechargeHistoryPresenter;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so the presenter is built and loading starts only
        // once per fragment instance.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.fragment_recharge_history, null);
            initView();
        }
        return mView;
    }

    public static RechargeHistoryFragment newInstance() {
        return new RechargeHistoryFragment();
    }

    private void initView() {
        mRechargeListView = (RechargeHistoryListView) mView.findViewById(R.id.recharge_history_listview);
        // The host activity is cast to MakaCommonActivity, so this fragment must be placed in one.
        mRechargeHistoryPresenter = new RechargeHistoryPresenter((MakaCommonActivity) getActivity(), mRechargeListView, mView);
        mRechargeHistoryPresenter.onLoading();
    }
}
