/*
 * Header for a subject detail screen. It inflates the banner layout into itself, fixes the image
 * height at the 720:320 proportion of the screen width, and lets callers set the title,
 * description and image. Images load through the hosting activity's loader, so the view's context
 * must be a MakaCommonActivity.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.system.ScreenUtils;

/**
 * Description： subject 头部试图
 */
public class SubjectHeaderView extends FrameLayout {
    private TextView titleView;
    private TextView descriptionView;
    private ImageView subjectImage;

    private int screenWidth;
    private int imageHeight;

    public SubjectHeaderView(Context context) {
        super(context);
        initViews();
    }

    public SubjectHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SubjectHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.subject_detail_banner, this);
        descriptionView = (TextView) findViewById(R.id.subjectDescTextView);
        subjectImage = (ImageView) findViewById(R.id.subjectDetailImage);
        titleView = (TextView) findViewById(R.id.subjectTitleTextView);

        screenWidth = ScreenUtils.getScreenWidth();
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 1080 × 320 /
        // 720 = 480.
        imageHeight = screenWidth * 320 / 720;
        subjectImage.getLayoutParams().height = imageHeight;
        // FIT_XY stretches any picture to exactly the computed box, ignoring the picture's own
        // aspect ratio.
        subjectImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setImageThumb(String url) {
        // With no URL, only the fixed height is reapplied and a layout is requested; no image is
        // loaded.
        if (TextUtils.isEmpty(url)) {
            subjectImage.getLayoutParams().height = imageHeight;
            subjectImage.requestLayout();
        } else {
            ((MakaCommonActivity) getContext()).getImageLoaders().getLoader(screenWidth, imageHeight).loadImageIntoView(url, screenWidth, imageHeight, subjectImage);
        }
    }

}
