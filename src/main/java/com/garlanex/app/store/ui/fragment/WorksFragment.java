/*
 * Hosts three work lists (all, H5, poster) in a pager that tab labels drive, and keeps the tab
 * highlight and the current page in step in both directions. The pager adapter records every list
 * fragment it creates or restores in the fragments array, so the event handlers can reach each
 * list by tab index. Two event-bus subscriptions are opened when the view is first built and
 * closed in onDestroy. One cancels loading on logout, and the other reloads the affected lists
 * when a project event arrives. The root view is kept across view recreation, so setup runs once
 * per fragment instance.
 */
package com.garlanex.app.store.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.store.holder.EmptyHolder;
import com.garlanex.app.store.holder.ProjectEntry;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.statusbar.StatusBarUtil;
import com.garlanex.app.view.createproject.view.MakaViewPager;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorksFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG = "WorkListFragment";

    /**
     * Tab indices are also pager positions and indices into fragments and typeList, so their order
     * must match the order in which initPager adds the type strings.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_H5 = 1;
    private static final int TAB_POSTER = 2;

    /**
     * Type tags passed to each WorkListFragment; a project event's tag is compared against these
     * to choose which lists to reload.
     */
    public static final String TYPE_ALL = "all";
    public static final String TYPE_MAKA = "maka";
    public static final String TYPE_POSTER = "poster";

    private TextView allTab;
    private TextView h5Tab;
    private TextView posterTab;
    private MakaViewPager viewPager;

    private List<String> typeList;

    private View rootView;

    /**
     * Filled by the adapter's getItem and instantiateItem; a slot stays null until the pager has
     * created that page.
     */
    private WorkListFragment[] fragments = new WorkListFragment[3];
    private Subscription logoutSubscription;
    private Subscription workSubscription;

    public static WorksFragment newInstance() {
        WorksFragment fragment = new WorksFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the transition to visible matters: the status bar call is skipped when no activity
        // is attached, but the statistic is still recorded.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                StatusBarUtil.setStatusBarMode(getActivity(), true);
            }

            StatUtil.recordClick("NEW_BAR_PROJECT_ACTIVE");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reusing the root view means initViews, and with it the subscriptions, runs only on the
        // first call; later calls detach the view from its old parent so the new container can add
        // it.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_works, null);
            initViews();
        } else {
            removeParent(rootView);
        }
        return rootView;
    }

    private void initViews() {
        allTab = rootView.findViewById(R.id.tv_works_all);
        h5Tab = rootView.findViewById(R.id.tv_works_h5);
        posterTab = rootView.findViewById(R.id.tv_works_poster);
        allTab.setOnClickListener(this);
        h5Tab.setOnClickListener(this);
        posterTab.setOnClickListener(this);
        viewPager = rootView.findViewById(R.id.vp_works_pager);
        viewPager.setNoScroll(true);
        initPager();
    }

    private void initPager() {
        // Opening the subscriptions here ties them to the retained root view, so each is opened
        // once and closed only in onDestroy.
        subscribeLogout();
        subscribeWork();
        typeList = new ArrayList<>();
        typeList.add(TYPE_ALL);
        typeList.add(TYPE_MAKA);
        typeList.add(TYPE_POSTER);

        WorksPagerAdapter adapter = new WorksPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps all three list fragments alive, so once
        // the pager lays out, every fragments slot holds a list the handlers can reach.
        viewPager.setOffscreenPageLimit(typeList.size());
        viewPager.setCurrentItem(0);
        // The page-change listener is not attached yet, so the initial tab highlight is set by
        // hand.
        selectTab(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlight matching the page, however the page change was triggered.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void subscribeLogout() {
        logoutSubscription = EventBus.getInstance().subscribe(EmptyHolder.class, new Action1<EmptyHolder>() {
            @Override
            public void call(EmptyHolder emptyHolder) {
                onLogout(emptyHolder);
            }

            // Cancels loading on every list already created; slots the pager has not filled are
            // skipped.
            private void onLogout(EmptyHolder emptyHolder) {
                Logger.d(LOG_TAG, "Works Fragment accept Logout Event from RxBus");
                for (int i = 0; i < 3; i++) {
                    if (fragments[i] != null) {
                        fragments[i].cancelLoad();
                    }
                }
            }
        }, AndroidSchedulers.mainThread());
    }


    private void subscribeWork() {
        workSubscription = EventBus.getInstance().subscribe(ProjectEntry.class, new Action1<ProjectEntry>() {
            @Override
            public void call(ProjectEntry projectEntry) {
                onWork(projectEntry);
            }

            // The all list always reloads. A tag of all reloads the other two as well, a tag of
            // maka reloads the H5 list, and any other tag, null included, reloads the poster list.
            // For example, "poster" reloads fragments[0] and fragments[2]. Events that arrive with
            // no context are dropped. An exception, such as one from a slot that is still null, is
            // printed and reported through Bugly instead of being thrown.
            private void onWork(ProjectEntry projectEntry) {
                Logger.d(LOG_TAG, "Works Fragment accept Work Event from RxBus");
                String type = projectEntry.getTag();
                if (getContext() == null) {
                    return;
                }
                try {
                    fragments[TAB_ALL].loadData(true);
                    if (TYPE_ALL.equals(type)) {
                        fragments[TAB_H5].loadData(true);
                        fragments[TAB_POSTER].loadData(true);
                    } else {
                        fragments[TYPE_MAKA.equals(type) ? TAB_H5 : TAB_POSTER].loadData(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }
        }, AndroidSchedulers.mainThread());
    }

    /**
     * 选中某个Tab
     */
    private void selectTab(int index) {
        // For indices 0 to 2 exactly one label is selected; any other index clears all three.
        allTab.setSelected(index == TAB_ALL);
        h5Tab.setSelected(index == TAB_H5);
        posterTab.setSelected(index == TAB_POSTER);
    }

    /**
     * Public so the host can ask each created list to reload, with each list deciding for itself
     * whether it needs to.
     */
    public void refreshFragments() {
        for (int i = 0; i < 3; i++) {
            if (fragments[i] != null) {
                fragments[i].reloadIfNeeded();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // An unknown id leaves the page unchanged. The statistic uses the pager's item after the
        // switch, so clicking the tab that is already active still records that tab.
        switch (view.getId()) {
            case R.id.tv_works_all:
                viewPager.setCurrentItem(TAB_ALL);
                break;
            case R.id.tv_works_h5:
                viewPager.setCurrentItem(TAB_H5);
                break;
            case R.id.tv_works_poster:
                viewPager.setCurrentItem(TAB_POSTER);
                break;
        }
        trackTabClick(viewPager.getCurrentItem());
    }

    private void trackTabClick(int index) {
        Map<String, String> map = new HashMap<String, String>();
        // Records the tab's category label; an index outside 0 to 2 sends the event with an empty
        // map.
        if (index == TAB_ALL) {
            map.put("类别", "全部");
        } else if (index == TAB_H5) {
            map.put("类别", "H5");
        } else if (index == TAB_POSTER) {
            map.put("类别", "海报");
        }
        StatUtil.recordClickWithParams("NEW_PROJECT_TAB_ACTIVE", map);
    }

    @Override
    public void onDestroy() {
        // Closing both subscriptions here stops the handlers from touching list fragments after
        // this fragment is destroyed.
        SubscriptionUtil.unsubscribe(logoutSubscription);
        SubscriptionUtil.unsubscribe(workSubscription);
        super.onDestroy();
    }

    private class WorksPagerAdapter extends FragmentStatePagerAdapter {

        public WorksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter calls getItem only when it has no existing or saved fragment for
            // the position. Storing the result here and in instantiateItem keeps the array
            // pointing at the instance the pager actually shows.
            fragments[position] = WorkListFragment.newInstance(typeList.get(position));
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the adapter restores list fragments from saved state without
            // calling getItem, so capturing the result here is what refills fragments in that
            // case.
            fragments[position] = (WorkListFragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            return typeList.size();
        }
    }
}
