/*
 * Shows the store's terms page in a web view with a fixed toolbar title, and drives a progress bar
 * from the page-load callbacks of AbsWebViewActivity. onCreate sets up the layout and toolbar and
 * then opens the fixed address. The four load overrides show the bar when a page starts, advance
 * it with progress, and hide it on finish or error.
 */
package com.garlanex.app.store.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.garlanex.app.R;
import com.garlanex.app.store.ui.view.StoreToolBar;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class ClauseActivity extends AbsWebViewActivity{

    /**
     * Address loaded once in onCreate; no intent extra can replace it.
     */
    private final String clauseUrl="http://wapstore.example/clause";

    @BindView(R.id.pb_template_detail_progress)
    ProgressBar mProgressBar;

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity,ClauseActivity.class));
    }

    /**
     * The base class's two-argument onCreate is called in place of the platform one-argument
     * version, so the lint check for a missing super call is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_template_detail2);
        StoreToolBar toolBar=(StoreToolBar)this.findViewById(R.id.tool_bar_id);
        toolBar.attach(this, new StoreToolBar.ToolBarCallback() {
            @Override
            public void initToolBar(TextView mHeaderText, ImageView mHeaderIcon, TextView mSearchTitle) {
                mHeaderText.setText("服务条款");
            }

            @Override
            public View.OnClickListener initRightOnClick() {
                // No listener is supplied for the toolbar's right-hand control on this screen.
                return null;
            }
        });
        openUrl(clauseUrl);
    }

    @Override
    protected void onPageStarted(String url) {
        super.onPageStarted(url);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgress(String url, int newProgress) {
        super.onProgress(url, newProgress);
        mProgressBar.setProgress(newProgress);
    }

    @Override
    protected void onLoadError(WebResourceRequest request) {
        super.onLoadError(request);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPageFinished(String url) {
        super.onPageFinished(url);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getWebViewId() {
        return R.id.template_web_view;
    }
}
