/*
 * Runs a vertical pager of guide fragments that ends by opening HomeActivity with 0 and finishing.
 * Three routes lead there: the skip text view, a click reported by a guide fragment through
 * OnGuidePageClickListener, and an upward swipe on the page at index 2. Touch events are copied to
 * a gesture detector only while that page is selected. They still pass on to the normal dispatch,
 * so the pager keeps scrolling. Back key releases are swallowed, so this screen can only be left
 * through one of those routes.
 */
package com.garlanex.app.ui.startpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.starthome.GuidePageFragment;
import com.garlanex.app.adapter.starthome.GuidePagerAdapter;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.activity.ActivityLauncher;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.view.VerticalViewPager;

public class GuidePageActivity extends MakaCommonActivity implements ViewPager.OnPageChangeListener,GuidePageFragment.OnGuidePageClickListener{
    private VerticalViewPager mViewPager = null;
    private TextView mTextView;
    /**
     * Set by the first swipe that opens home, so the repeated onScroll calls of a single gesture
     * open it at most once.
     */
    private boolean mIs = false;
    /**
     * True only while the page at index 2 is selected; gates dispatchTouchEvent.
     */
    private boolean mIsMove = false;
    private GestureDetectorCompat mGestureDetectorCompat;
    private MyGestureListener mMyGestureListener;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_guidepage);
    }


    @Override
    protected void initView() {
        super.initView();
        mViewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        mTextView = (TextView) findViewById(R.id.jumpTextView);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mViewPager.setOnPageChangeListener(this);
        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager());
        adapter.setGuideListener(this);
        mViewPager.setAdapter(adapter);
        mTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        mMyGestureListener = new MyGestureListener();
        mGestureDetectorCompat = new GestureDetectorCompat(this,mMyGestureListener);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only index 2 enables the swipe-to-leave gesture, and selecting any other page turns it
        // off again.
        mIsMove = (position == 2);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onGuiPageClick() {
        HomeActivity.open(this, 0);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes the event here; the return value always comes from the normal
        // dispatch.
        if (mIsMove){
            mGestureDetectorCompat.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }




    class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Screen y grows downward, so a negative difference means the finger moved up.
            // Starting at y 800 and now at 740 gives -60 and leaves the guide, while 760 gives -40
            // and does nothing.
            if (e2.getY() - e1.getY() < -50) {
                startActivity();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK){
            return true;
        }else {
            return super.onKeyUp(keyCode,event);
        }
    }

    public static void open(Activity context) {
        ActivityLauncher.launch(context, GuidePageActivity.class);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the skip text view leads home here; other clicks get just the base handling.
        if (v == mTextView) onGuiPageClick();
    }


    private void startActivity() {
        if (!mIs) {
            mIs = true;
            onGuiPageClick();
            // Applies the custom enter animation to the HomeActivity transition started just
            // before by onGuiPageClick.
            overridePendingTransition(R.anim.maka_activity_in, R.anim.maka_activity_no_doing);
        }
    }

}
