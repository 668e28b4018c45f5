/*
 * Shows the user's followed designers or, when none are followed, a list of designers to follow,
 * switching between two fragments whenever the follow count changes. The count comes from the
 * launching intent; when it is 0 the activity asks the server first, behind a progress dialog. A
 * count request in flight is cancelled in onStop and sent again on the next onStart. Both
 * fragments report count changes back through SelectedCountListener.
 */
package com.garlanex.app.designer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.garlanex.app.R;
import com.garlanex.app.api.DesignerHomepageApi;
import com.garlanex.app.callback.LoadCallback;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.activity.MakaCommonActivity;

import okhttp3.Call;

public class MyFavDesignersActivity extends MakaCommonActivity implements UnFollowDesignerListFragment.SelectedCountListener {
    public static final String EXTRA_FOLLOW_COUNT = "Follow_count";
    private UnFollowDesignerListFragment unFollowFragment;
    private FollowedDesignerListFragment followedFragment;
    private int followCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_collected_designers, R.string.title_my_followed_desinger);
        // 0 is both the default for a missing extra and a real zero, so in either case the server
        // is asked.
        followCount = getIntent().getIntExtra(EXTRA_FOLLOW_COUNT, 0);
        // On recreation the fragment manager restores the shown fragment, so nothing is added
        // again.
        if (savedInstanceState == null) {
            if (followCount == 0) {
                loadFollowCount();
            } else {
                showFragment();
            }
        }
    }

    private Call pendingRequest;
    private boolean reloadOnStart;

    private void loadFollowCount() {
        // When no user is logged in nothing is requested and no fragment is shown.
        if (UserSession.isLoggedIn()) {
            showProgressDialog();
            pendingRequest = DesignerHomepageApi.getFavouriteCount(new LoadCallback() {
                @Override
                public void onSuccess(int pageStart, Object data) {
                    applyResult(pageStart, (Integer) data);
                }

                public void applyResult(int pageStart, Integer result) {
                    // A response for a call cancelled in onStop is ignored; onStart sends a new
                    // request instead.
                    if (pendingRequest != null && !pendingRequest.isCanceled()) {
                        closeProgressDialog();
                        pendingRequest = null;
                        applyFollowCount(result);
                    }
                }

                @Override
                public void onError(String message, int pageStart) {
                    // On error followCount keeps its value, so with 0 the list of designers to
                    // follow is shown.
                    if (pendingRequest != null && !pendingRequest.isCanceled()) {
                        pendingRequest = null;
                        closeProgressDialog();
                        showFragment();
                    }
                }
            });
        }
    }

    private void applyFollowCount(Integer integer) {
        followCount = integer;
        showFragment();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void showFragment() {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        // Each fragment is created once and reused on later switches.
        if (followCount == 0) {
            if (unFollowFragment == null) {
                unFollowFragment = new UnFollowDesignerListFragment();
            }
            fragment = unFollowFragment;
        } else {
            if (followedFragment == null) {
                followedFragment = new FollowedDesignerListFragment();
            }
            // Count and reload are pushed before the replace; loadFollowed does nothing until the
            // fragment's onCreate has built its adapter.
            followedFragment.setFollowCount(followCount);
            followedFragment.loadFollowed();
            fragment = followedFragment;

        }
        tx.replace(R.id.activity_my_collected_designers, fragment);
        tx.commit();
    }

    @Override
    protected void onStop() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
            closeProgressDialog();
            // The dialog is closed with the cancelled call, and onStart asks for the count again.
            reloadOnStart = true;
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (reloadOnStart) {
            reloadOnStart = false;
            loadFollowCount();
        }
    }


    public static void start(Activity activity, int count) {
        Intent intent = new Intent(activity, MyFavDesignersActivity.class);
        intent.putExtra(EXTRA_FOLLOW_COUNT, count);
        activity.startActivity(intent);
    }

    @Override
    public void onSelectedCountChanged(int newFollowCount) {
        // A negative count makes the activity ask the server; otherwise it is used as-is, so 0
        // shows the list to follow and a positive count shows the followed list.
        if (newFollowCount < 0) {
            loadFollowCount();
        } else {
            applyFollowCount(newFollowCount);
        }
    }
}
