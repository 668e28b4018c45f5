/*
 * Hosts the subject (专题) list fragment under a titled navigation bar and records a "Page_Subject"
 * click stat on creation. Double-tapping the bar scrolls the fragment to its top. open and finish
 * pair a slide-in from the right with a slide-out to the right.
 */
package com.garlanex.app.ui.homepage.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.view.NavigationBarView;

/**
 * 专题
 */
public class SubjectActivity extends MakaCommonActivity implements NavigationBarView.OnDblClickListener {

    private SubjectFragment mSubjectFragment;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_subject, "专题", "");
        StatUtil.recordClick("Page_Subject");
    }

    @Override
    protected void initView() {
        super.initView();
        // The navigation bar may be null, in which case double taps have no handler.
        if (mBarView != null) {
            mBarView.setOnDblClickListener(this);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is looked up by its id in the layout, so onDblClick can reach it.
        mSubjectFragment = (SubjectFragment) fragmentManager.findFragmentById(R.id.subjectFragment);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SubjectActivity.class);
        context.startActivity(intent);
        // A slide-in animation is set only when the caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.maka_activity_right_in, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public boolean onDblClick(View view) {
        if (mSubjectFragment == null) {
            return false;
        }
        mSubjectFragment.scrollToTop();
        return true;
    }

    @Override
    protected String getPageStatKey() {
        return "Page_Subject";
    }
}
