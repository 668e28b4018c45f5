/*
 * Hosts two tabs, purchased templates and member templates, in a pager that cannot be swiped and
 * is driven by a tab indicator, and restores the last chosen tab from preferences. The edit button
 * appears only on the member tab. Its first press subscribes to CheckExpandState events on the
 * event bus and posts an EditState to the member fragment, and the replies decide whether edit
 * mode starts. Whether a press means edit or cancel is read from the button text, which
 * setEditMode changes. The subscription is released in onDestroy.
 */
package com.garlanex.app.store.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.holder.CheckExpandState;
import com.garlanex.app.store.holder.EditState;
import com.garlanex.app.store.ui.fragment.MemberFragment;
import com.garlanex.app.store.ui.fragment.MyTemplatesFragment;
import com.garlanex.app.store.ui.view.indicator.TabPageIndicator;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.data.PrefsUtil;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.app.util.rx.SubscriptionUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.view.MakaViewPager;

import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

public class MyTemplatesActivity extends MakaCommonActivity {

    private static final String TAG = "MyTemplatesActivity";
    /**
     * These two keys are used to store currentPosition in preferences when the back button is
     * pressed and to read it again in initView, with the first tab as the default.
     */
    private static final String MY_TEMPLATES_POSITION_KEY = "myTemplatesPosition";
    private static final String KEY_POSITION = "keyPosition";
    private static final int TAB_MY_TEMPLATES = 0;
    private static final int TAB_MEMBER = 1;

    private MakaViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private TextView chooseProjectText;
    private FrameLayout editButton;
    private TextView editText;
    /**
     * Index of the tab on screen; it is restored at start, updated on every page change and saved
     * on back.
     */
    private int currentPosition;
    private String unusedName; //未用到的字段

    private MemberFragment memberFragment;
	//目前有两个页面
    private Fragment[] fragments = new Fragment[2];
    private String[] tabTitles = {"已购模板","会员专享"};
    /**
     * Created the first time edit is pressed and kept for the rest of the activity's life.
     */
    private Subscription editSubscription;

    public static void start(Activity activity){
        if(!UserSession.isLoggedIn()) {
            LoginActivity.open(activity);
        }
        Intent intent = new Intent(activity, MyTemplatesActivity.class);
        activity.startActivity(intent);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_templates);
    }

    @Override
    protected void initView() {
        findViewById(R.id.fl_my_templates_back).setOnClickListener(this);
        chooseProjectText = (TextView)findViewById(R.id.tv_choose_project);
        editButton = (FrameLayout)findViewById(R.id.fl_template_edit);
        editText = (TextView)findViewById(R.id.tv_template_edit);
        editButton.setOnClickListener(this);
        // The saved tab index decides which tab is opened first in initData.
        currentPosition = PrefsUtil.getInt(KEY_POSITION,TAB_MY_TEMPLATES,MY_TEMPLATES_POSITION_KEY);
        viewPager = (MakaViewPager) findViewById(R.id.vp_my_templates_pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_template);
        // Only when exactly two tabs are added, the first tab gets a left margin of 53 dp and the
        // second 44 dp; for any other count the indicator's parameters stay as they are.
        tabIndicator.setOnAddTabListener(new TabPageIndicator.OnAddTabListener() {
            @Override
            public void addTab(int itemCount, int position, LinearLayout.LayoutParams params) {
                if(itemCount == 2) {
                    if (position == 0){
                        params.leftMargin = ScreenUtils.dpToPx(53);
                    }else {
                        params.leftMargin = ScreenUtils.dpToPx(44);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        MyTemplatesFragment myTemplatesFragment = MyTemplatesFragment.newInstance();
        memberFragment = MemberFragment.newInstance();
        fragments[TAB_MY_TEMPLATES] = myTemplatesFragment;
        fragments[TAB_MEMBER] = memberFragment;
        TemplatesPagerAdapter adapter = new TemplatesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // An offscreen limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(fragments.length);
        // Swiping is turned off, so tabs change only through the indicator.
        viewPager.setNoScroll(true);
        tabIndicator.setViewPager(viewPager);
		
        // The edit button's starting state must match the restored tab, because onPageSelected
        // sets it only when a page changes.
        tabIndicator.setCurrentItem(currentPosition);
        editButton.setVisibility(currentPosition == 1 ? View.VISIBLE : View.GONE);
        editButton.setClickable(currentPosition == 1);
		
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (position == 0) {
                    editButton.setVisibility(View.GONE);
                    editButton.setClickable(false);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                    editButton.setClickable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * The subscription is made before the EditState is posted, so a CheckExpandState sent back in
     * reply to this post can be handled.
     */
    private void onEditClicked(){
        if (editSubscription == null) {
            subscribeEditEvents();
        }
        // Edit requests are sent only while the member tab is on screen, tagged with that
        // fragment's current inner tab.
        if (viewPager.getCurrentItem() == 1) {
            EventBus.getInstance().post(new EditState(memberFragment.getCurrentTab(), true));
        }
    }

    /**
     * Leaves edit mode on this screen first, then posts a hidden, non-editing state for the member
     * fragment's current tab.
     */
    private void cancelEdit(){
        EditState state = new EditState(memberFragment.getCurrentTab(),false);
        state.setHidden(true);
        setEditMode(false);
        EventBus.getInstance().post(state);
    }

    private void subscribeEditEvents(){

        editSubscription = EventBus.getInstance().subscribe(CheckExpandState.class, new Action1() {
            @Override
            public void call(Object object) {
                CheckExpandState state = (CheckExpandState)object;
                handleExpandState(state);
            }

            // A checked state starts edit mode and an expanded one leaves it; when neither is set,
            // the fragment is made interactive again and a toast says there is no template to
            // edit.
            public void handleExpandState(CheckExpandState state){
                if (state.getChecked()) {
                    setEditMode(true);
                } else if (state.getExpanded()){
                    setEditMode(false);
                } else {
                    memberFragment.setInteractive(true);
                    ToastUtil.makeToast(getString(R.string.text_no_template_to_edit));
                }
            }
        }, AndroidSchedulers.mainThread());

    }

    /**
     * Edit mode hides the tab indicator, shows the choose-project text, turns the button text into
     * cancel and stops the member fragment from taking input; false reverses each of these.
     */
    private void setEditMode(boolean isEdited){
        tabIndicator.setVisibility(isEdited ? View.GONE : View.VISIBLE);
        chooseProjectText.setVisibility(isEdited ? View.VISIBLE : View.GONE);
        editText.setText(isEdited ? getResources().getString(R.string.text_cancel) : getResources().getString(R.string.maka_edit));
        memberFragment.setInteractive(!isEdited);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fl_my_templates_back:
                //保存当前标签位置
                PrefsUtil.putInt(KEY_POSITION,currentPosition,MY_TEMPLATES_POSITION_KEY);
                finish();
                break;
            case R.id.fl_template_edit:
                // The button text is the only edit-mode flag: while it reads the edit string, a
                // press starts editing, and any other text cancels.
                if (editText.getText().toString().equals(getResources().getString(R.string.maka_edit))) {
                    onEditClicked();
                } else {
                    cancelEdit();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the event bus subscription before the activity is destroyed, so replies no
        // longer reach this screen.
        SubscriptionUtil.unsubscribe(editSubscription);
        memberFragment = null;
        super.onDestroy();
    }

    /**
     * Returns the two fragments created in initData instead of building new ones, with titles
     * taken from tabTitles by position.
     */
    private class TemplatesPagerAdapter extends FragmentStatePagerAdapter {

        public TemplatesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }
}
