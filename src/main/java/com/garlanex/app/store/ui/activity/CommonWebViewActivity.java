/*
 * Opens a URL taken from the launching intent in a web view, with a toolbar whose look a loaded
 * page can change through setToolbar. start packs the URL and a fallback title into extras, and
 * initData reads them and opens the URL. The page-load callbacks show, advance and hide the
 * progress bar. The share button sends a share message to the page through jsInterface, and the
 * back button behaves like the system back key.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.garlanex.app.R;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;

/**
 * 通用的一个显示web的界面。支持传入url参数或title参数，url参数标示打开的web链接，title传入则默认作为toolBar的显示标题，
 * 而如果url同时返回了H5主题定制的title则默认展示url返回的标题
 */

public class CommonWebViewActivity extends AbsWebViewActivity{

    public static final String EXTRA_URL ="url";
    public static final String EXTRA_TITLE ="title";
    /**
     * Compared with showHomeBtn and showShareBtn; only this exact string hides an item, so null or
     * any other value shows it.
     */
    public static final String HIDE_FLAG="0";

    public static final String EXTRA_BALANCE="balance";


    @BindView(R.id.rl_common_title_background)
    RelativeLayout mToolBar;

    @BindView(R.id.tv_common_title)
    TextView mTitle;

    @BindView(R.id.iv_common_back)
    ImageView mBackImage;

    @BindView(R.id.fl_common_share)
    FrameLayout mShare;

    @BindView(R.id.pb_common_progress)
    ProgressBar mProgressBar;

    /**
     * 启动一个通用的显示h5页面的web界面
     * @param context 上下文
     * @param url 要显示的地址
     * @param toolBar  自定义的toolBar的标题
     */
    public static void start(Context context,String url,String toolBar){
        Intent intent=new Intent(context,CommonWebViewActivity.class);
        // Starting an activity from a non-activity context such as an Application needs a new
        // task, or Android refuses the launch.
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL,url);
        intent.putExtra(EXTRA_TITLE,toolBar);
        // Stores a resource id, not text, under the balance key.
        intent.putExtra(EXTRA_BALANCE,R.id.balance);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_common_web_view);
    }

    @Override
    protected int getWebViewId() {
        return R.id.webview;
    }

    @Override
    protected void initView() {
        super.initView();
        // The bar is visible from the start, before any onPageStarted arrives.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setToolbar(String showHomeBtn, String toolBarTitle, String backColor, String txtColor,String showShareBtn) {
        // Hiding the toolbar returns early, so the title, colours and share button keep their
        // previous state.
        if(HIDE_FLAG.equals(showHomeBtn)){
            mToolBar.setVisibility(View.GONE);
            return;
        }
        mToolBar.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(backColor)) {
            // Colours must be in a form Color.parseColor accepts, e.g. "#FF3300", or they are
            // ignored; an empty value keeps the current colour.
            try {
                mToolBar.setBackgroundColor(Color.parseColor(backColor));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // An empty page title falls back to the intent title, e.g. a page title of "" with an
        // intent title of "Help" shows "Help".
        mTitle.setText(TextUtils.isEmpty(toolBarTitle) ? getIntent().getStringExtra(EXTRA_TITLE) : toolBarTitle);
        // The text colour follows the same parse-or-ignore rule as the background.
        if(!TextUtils.isEmpty(txtColor)) {
            try {
                mTitle.setTextColor(Color.parseColor(txtColor));
            } catch (IllegalArgumentException ignored) {
            }
        }
        mShare.setVisibility(HIDE_FLAG.equals(showShareBtn)?View.GONE:View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        String url=getIntent().getStringExtra(EXTRA_URL);
        String title=getIntent().getStringExtra(EXTRA_TITLE);
        // The intent title only fills an empty title, so a title already set by setToolbar is
        // kept.
        if(!TextUtils.isEmpty(title)&&TextUtils.isEmpty(mTitle.getText().toString())){
            mTitle.setText(title);
        }
        openUrl(url);
    }

    @Override
    protected void onPageStarted(String s) {
        super.onPageStarted(s);
        // The null checks let load callbacks run even while the progress bar field is unset.
        if(mProgressBar!=null)
            mProgressBar.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onProgress(String url,int progress){
        super.onProgress(url,progress);
        if(mProgressBar!=null)
            mProgressBar.setProgress(progress);
    }

    @Override
    protected void onPageFinished(String s) {
        super.onPageFinished(s);
        if(mProgressBar!=null)
            mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadError(WebResourceRequest request) {
        super.onLoadError(request);
        if(mProgressBar!=null)
            mProgressBar.setVisibility(View.GONE);
    }

    @OnClick({R.id.fl_common_share, R.id.fl_common_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_common_share:
                // The page answers the share message asynchronously through this callback; its
                // value is cast to Boolean, so a value of any other type throws
                // ClassCastException.
                jsInterface.sendJsMessage("share", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        onShareResult((Boolean)value);
                    }

                    public void onShareResult(Boolean success){
                    }
                });
                break;
            case R.id.fl_common_back:
                // Routed through onBackPressed so the back button and the system back key share
                // one path.
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
