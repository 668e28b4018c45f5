/*
 * Serves as a base for grid screens: a swipe-to-refresh container around a MakaGridView that
 * carries a hidden progress footer. onCreateView inflates the layout once and calls init. Later
 * calls return the same view after detaching it from its previous parent. Subclasses can override
 * init to add their own setup.
 */
package com.garlanex.app.ui.homepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.view.MakaGridView;

public class MakaGridFragment extends BaseFragment{
    public static final int INIT = 100;
    public static final int REFRESH = 101;
    public static final int LOAD_MORE = 102;
    protected SwipeRefreshLayout mRefreshContainer;
    protected MakaGridView mMakaGridView;
    protected View mLoadMoreView;
    protected View mView;
    private static final String TAG = "MakaGridFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeping mView means init runs only on the first view creation, and the grid and footer
        // are not rebuilt on return.
        if (null == mView) {
            mView = View.inflate(getActivity(), R.layout.fragment_grid_view, null);
            init();
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null){
                parent.removeView(mView);
            }
        }
        return mView;
    }

    protected void init() {
        mRefreshContainer = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_container);
        mRefreshContainer.setColorSchemeResources(R.color.maka_bg_color_depth_gray);

        mMakaGridView = (MakaGridView) mView.findViewById(R.id.gridview);

        // The footer view is created only once, even if init runs again.
        if (null == mLoadMoreView) {
            mLoadMoreView = View.inflate(getActivity(), R.layout.bucket_progress_bar, null);
        }

        // The footer starts hidden, so the grid shows no progress bar until something makes it
        // visible.
        mLoadMoreView.setVisibility(View.GONE);
        mMakaGridView.addFooterView(mLoadMoreView);
    }
}
