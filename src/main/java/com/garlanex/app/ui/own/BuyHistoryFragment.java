/*
 * Shows purchase history: the fragment inflates its layout once, finds the list, and gives the
 * host activity, the list and the root view to a BuyHistoryPresenter, which is asked to load data
 * straight away.
 */
package com.garlanex.app.ui.own;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.presenter2.BuyHistoryPresenter;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.view.own.BuyHistoryListView;

public class BuyHistoryFragment extends BaseFragment {

    private View mView;

    private BuyHistoryListView mBuyListView;

    private BuyHistoryPresenter mBuyHistoryPresenter;

    /** ---------------------------------------- LifeCycle ---------------------------------------- **/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mView and returned on later calls, so initView and the load
        // request run only once per fragment instance.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.fragment_buy_history, null);
            initView();
        }

        return mView;
    }

    /** ---------------------------------------- Parameter ---------------------------------------- **/

    public static BuyHistoryFragment newInstance() {
        return new BuyHistoryFragment();
    }

    /** ---------------------------------------- UI ---------------------------------------- **/

    private void initView() {
        mBuyListView = (BuyHistoryListView) mView.findViewById(R.id.buy_history_listview);

        // The host activity must be a MakaCommonActivity, otherwise this cast throws
        // ClassCastException.
        mBuyHistoryPresenter = new BuyHistoryPresenter((MakaCommonActivity) getActivity(),
                mBuyListView, mView);
        mBuyHistoryPresenter.loadData();
    }

}
