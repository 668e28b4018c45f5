/*
 * Opens a screen with the form's title in the bar and puts a FormDetailFragment for the given form
 * id into its container. open passes the title and form id as extras; onCreate reads the title and
 * initView reads the form id.
 */
package com.garlanex.app.ui.homepage.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.MakaCommonActivity;

/**
 * Holds FormDetailFragment: the sign-up entries of one form, under the form's title.
 */
public class FormDetailedListActivity extends MakaCommonActivity {
    private static final String KEY_TITLE = "title";
    private static final String KEY_FORM_ID = "form_id";
    private static final String KEY_RED = "has_red";

    private FormDetailFragment mFormDetailFragment;

    public static void open(Activity activity, String title, String formId, String red) {
        Intent intent = new Intent(activity, FormDetailedListActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_FORM_ID, formId);
        intent.putExtra(KEY_RED, red);
        activity.startActivity(intent);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the base class overload, which calls super.onCreate itself, so the lint warning is
        // suppressed. An empty right string leaves the bar's right text unset.
        super.onCreate(savedInstanceState, R.layout.activity_form_detailed, getIntent().getStringExtra(KEY_TITLE), "");
    }

    @Override
    protected void initView() {
        super.initView();
        // initView runs inside the base onCreate after the layout is set, so the container is
        // already there.
        mFormDetailFragment = FormDetailFragment.newInstance(getIntent().getStringExtra(KEY_FORM_ID));
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_form_detailed, mFormDetailFragment).commit();
    }

    /**
     * SignUpListPresenter calls this by name on its activity when the list is pulled to refresh.
     */
    public void onRefresh() {
        // The fragment is set in initView during onCreate, so it exists once the screen has been
        // created.
        mFormDetailFragment.onRefresh();
    }
}
