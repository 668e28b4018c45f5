/*
 * Bill history screen with two tabs: the purchase history and recharge history fragments are put
 * in a fixed array and served by a PurchaseRechargePagerAdapter to the ViewPager. A
 * TabPageIndicator is bound to that pager and reports page changes. open sends a logged-out user
 * to the login screen instead of this one. Selecting a page records a click statistic named for
 * its tab, and the back frame closes the activity.
 */
package com.garlanex.app.ui.own;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.adapter.PurchaseRechargePagerAdapter;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.ui.view.indicator.TabPageIndicator;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.homepage.TemplateOptionView;

public class HistoryListActivity extends MakaCommonActivity {

    private ViewPager mViewPager;

    private TemplateOptionView mOptionView;

    private PurchaseRechargePagerAdapter mHomePageAdapter;

    /**
     * Index 0 holds the purchase fragment and index 1 the recharge fragment; the tab margins and
     * statistic keys below follow this order.
     */
    public Fragment[] mFragments = new Fragment[2];

    private TabPageIndicator mIndicator;

    /** ---------------------------------------- LifeCycle ---------------------------------------- **/

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_history);
    }



    /** ---------------------------------------- Parameter ---------------------------------------- **/

    public static void open(Context act) {
        // A logged-out caller gets the login screen, and this activity is not started.
        if (!UserSession.isLoggedIn()) {
            LoginActivity.open(act);
            return;
        }
        act.startActivity(new Intent(act, HistoryListActivity.class));
    }

    /** ---------------------------------------- UI ---------------------------------------- **/

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.fl_history_back).setOnClickListener(this);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator_history);
        mViewPager = (ViewPager) findViewById(R.id.viewpager1);
    }

    @Override
    protected void setViewData() {
        BuyHistoryFragment buyListFragment = BuyHistoryFragment.newInstance();
        RechargeHistoryFragment rechargeHistoryFragment = RechargeHistoryFragment.newInstance();
        mFragments[0] = buyListFragment;
        mFragments[1] = rechargeHistoryFragment;
        // Both fragments go to a single adapter that uses the activity's support fragment manager.
        mHomePageAdapter = new PurchaseRechargePagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mHomePageAdapter);
        // This listener is registered before setViewPager is called. The first tab gets a 56dp
        // left margin and every other tab 45dp, converted to pixels.
        mIndicator.setOnAddTabListener(new TabPageIndicator.OnAddTabListener() {
            @Override
            public void addTab(int total, int index, LinearLayout.LayoutParams layoutParams) {
                if (index == 0) { //购买历史
                    layoutParams.leftMargin = ScreenUtils.dpToPx(56.0F);
                } else {
                    layoutParams.leftMargin = ScreenUtils.dpToPx(45.0F);
                }
            }
        });
        mIndicator.setViewPager(mViewPager);
        // Page changes are observed through the indicator, and only onPageSelected does any work.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 logs the buy history key, and any other page logs the recharge key.
                if (i == 0) {
                    StatUtil.recordClick("Profile_Bill_BuyHistory_ClickKey");
                } else {
                    StatUtil.recordClick("Profile_Bill_RechargeHistory_ClickKey");

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /** ---------------------------------------- logic ---------------------------------------- **/

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fl_history_back:
                finish();
                break;
            default:
                break;
        }
    }

    /** ---------------------------------------- Listener ---------------------------------------- **/

    @Override
    public void closeLoadDataNullView() {
    }

    /**
     * Both empty-state hooks from the base class are overridden with empty bodies, so this screen
     * shows no null-data view of its own.
     */
    @Override
    public void showLoadDataNullView() {
    }
}
