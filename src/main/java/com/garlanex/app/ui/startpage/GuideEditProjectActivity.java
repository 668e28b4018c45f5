/*
 * Shows a paged guide of fragments from EditProjectPagerAdapter and keeps a row of dot images in
 * step with the selected page. The close button, or any other click that reaches onClick, finishes
 * the activity. initView must run before initData, because initData attaches the listener and
 * adapter to the pager that initView looked up.
 */
package com.garlanex.app.ui.startpage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.adapter.starthome.EditProjectPagerAdapter;
import com.garlanex.app.util.activity.ActivityLauncher;
import com.garlanex.app.util.activity.MakaCommonActivity;

public class GuideEditProjectActivity extends MakaCommonActivity implements ViewPager.OnPageChangeListener{
    private ViewPager mViewPager = null;
    private LinearLayout mLayout = null;
    /**
     * Index of the dot currently drawn solid; it starts at 0 to match the first page.
     */
    private int mPoint = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_guide_edit_project);

	}

    @Override
    protected void initView() {
        super.initView();
        mViewPager = (ViewPager) findViewById(R.id.myEditProject);
        mLayout = (LinearLayout) findViewById(R.id.point);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new EditProjectPagerAdapter(getSupportFragmentManager()));
    }

    public static void open(Activity context){
        ActivityLauncher.launch(context,GuideEditProjectActivity.class);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the two affected dots change. Moving from page 0 to page 2 makes dot 2 solid, dims
        // dot 0 to the alpha drawable and sets mPoint to 2. The point layout must hold an
        // ImageView child for every page index, or the cast or lookup fails.
        if (position != mPoint){
            ((ImageView)mLayout.getChildAt(position)).setImageResource(R.drawable.maka_bg_green_circle);
            ((ImageView)mLayout.getChildAt(mPoint)).setImageResource(R.drawable.maka_bg_green_circle_alpha_70);
            mPoint = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Ignores the view and simply closes the guide.
     */
    public void onStartCreateProject(View v){
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onStartCreateProject(v);
    }
}
