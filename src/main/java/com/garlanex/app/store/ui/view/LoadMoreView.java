/*
 * A footer for pull-up loading that inflates its layout into itself and exposes two independent
 * switches, one for the loading indicator and one for the no-more-data text. Because the switches
 * are independent, callers decide whether both may show at once.
 */
package com.garlanex.app.store.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;

/**
 * 上拉加载更多的布局view
 */
public class LoadMoreView extends RelativeLayout {

    private RelativeLayout contentView;
    private LinearLayout loadingView;
    private TextView noDataView;

    private Context context;

    public LoadMoreView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Every constructor calls this. Inflating with this view as root attaches the layout's
     * children directly to it, so the findViewById calls below search that inflated tree.
     */
    private void init(Context context) {
        this.context = context;
        contentView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.view_load_more_view, this);
        loadingView = (LinearLayout)findViewById(R.id.loading_view);
        noDataView = (TextView) findViewById(R.id.no_more_data_view);
    }

    public void setVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden part takes no space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLoadingMore(boolean loadingMore) { setVisible(loadingView, loadingMore); }
    public void setNoData(boolean noData) { setVisible(noDataView, noData); }
}
