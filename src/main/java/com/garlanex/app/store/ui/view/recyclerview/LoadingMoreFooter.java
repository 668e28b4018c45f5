/*
 * Footer row for a paged list that shows one of three inflated panels, for loading, no more data
 * or a failed load, or none of them. Every state change goes through setState, which hides all
 * panels first and then shows at most one. LoadRecyclerView drives it through setLoadingView and
 * showNoData, and setRetryListener switches to the failed-load panel and makes it tappable.
 */
package com.garlanex.app.store.ui.view.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanex.app.R;

public class LoadingMoreFooter extends LinearLayout {

    private TextView tipsView; //底部Tips
    private TextView secondaryTipsView;
    private TextView tertiaryTipsView;
    private ProgressBar progressBar;//进度条

    private View loadingView; //加载中的布局
    private View noDataView; //没有更多数据布局
    private View loadWrongView; //加载失败，点击重试

    /**
     * State codes understood by setState; any other value leaves every panel hidden.
     */
    private final int STATE_LOADING = 0;
    private final int STATE_NORMAL = 1;
    private final int STATE_NO_DATA = 2;
    private final int STATE_ERROR = 3;

    public LoadingMoreFooter(Context context) {
        super(context);
        initView(context);
    }

    public LoadingMoreFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingMoreFooter(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        // The layout is inflated into this view itself, so its panels become children that can be
        // found by id.
        LayoutInflater.from(context).inflate(R.layout.bucket_progress_bar, this);

        loadingView = findViewById(R.id.loadingview);
        noDataView = findViewById(R.id.no_data_view);
        loadWrongView = findViewById(R.id.load_wrong_view);

        tipsView = (TextView) findViewById(R.id.more_tips);
        progressBar = (ProgressBar) findViewById(R.id.bucket_progressBar);
        // Full width and content height, so the footer spans the list's row.
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置加载状态
     * @param state
     */
    private void setState(int state) {
        // Panels are hidden with INVISIBLE rather than GONE, so they keep their space in the
        // layout.
        hideAllStates();
        switch (state) {
            case STATE_LOADING:
                loadingView.setVisibility(VISIBLE);
                break;
            // The normal state shows no panel, the same result as hideAllStates.
            case STATE_NORMAL:
                loadingView.setVisibility(INVISIBLE);
                break;
            case STATE_NO_DATA:
                noDataView.setVisibility(VISIBLE);
                break;
            case STATE_ERROR:
                loadWrongView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setLoadingView(boolean isLoading) {
        setState(isLoading ? STATE_LOADING : STATE_NORMAL);
    }

    public void showNoData() {
        setState(STATE_NO_DATA);
    }

    public void showError() {
        setState(STATE_ERROR);
    }

    public void setRetryListener(final OnRetryListener retryListener) {
        // The failed-load panel is shown even for a null listener, and a null listener leaves any
        // earlier click handler in place.
        setState(STATE_ERROR);
        if (retryListener != null) {
            loadWrongView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryListener.onRetry();
                }
            });
        }
    }

    public void hideAllStates() {
        loadingView.setVisibility(INVISIBLE);
        noDataView.setVisibility(INVISIBLE);
        loadWrongView.setVisibility(INVISIBLE);
    }

    public interface OnRetryListener {
        /**
         * 重试
         */
        void onRetry();
    }

}
