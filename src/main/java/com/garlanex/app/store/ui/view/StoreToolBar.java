package com.garlanex.app.store.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;

/**
 * The store screens' title bar: a back button, a centred title, and a right image and a right text
 * that stay hidden until the screen shows them.
 */
public class StoreToolBar extends RelativeLayout {

    private ImageView backView;
    private TextView titleView;
    private ImageView rightImage;
    private TextView rightText;

    public StoreToolBar(Context context) {
        super(context);
        init(context);
    }

    public StoreToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoreToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_store_toolbar, this, true);
        backView = (ImageView) findViewById(R.id.iv_store_toolbar_back);
        titleView = (TextView) findViewById(R.id.tv_store_toolbar_title);
        rightImage = (ImageView) findViewById(R.id.iv_store_toolbar_right);
        rightText = (TextView) findViewById(R.id.tv_store_toolbar_right);
    }

    /**
     * Back goes through the activity's onBackPressed. The screen sets up the views in initToolBar;
     * a non-null listener from initRightOnClick serves both right views.
     */
    public void attach(final Activity activity, ToolBarCallback callback) {
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        if (callback != null) {
            callback.initToolBar(titleView, rightImage, rightText);
            OnClickListener listener = callback.initRightOnClick();
            if (listener != null) {
                rightImage.setOnClickListener(listener);
                rightText.setOnClickListener(listener);
            }
        }
    }

    public interface ToolBarCallback {
        void initToolBar(TextView title, ImageView rightImage, TextView rightText);

        OnClickListener initRightOnClick();
    }
}
