/*
 * Card for one subject in a list. It inflates its layout with 10dp padding, sizes the image to the
 * padded screen width at a 71:32 proportion, and binds a SubjectModel's title, description and
 * thumbnail. The network loader is taken once from the hosting MakaCommonActivity during
 * construction. Each setData call reuses that loader after resizing the thumbnail URL to the image
 * width.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.store.SubjectModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.myproject.ImageViewNetwork;
import com.garlanex.app.util.system.ScreenUtils;

/**
 * Description： 专题的 itemView
 */
public class SubjectItemView extends FrameLayout {
    private TextView titleView;
    private TextView descriptionView;
    private ImageViewNetwork image;
    private NetworkImageLoader imageLoader;

    public SubjectItemView(Context context) {
        super(context);
        initViews();
    }

    public SubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SubjectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_subject_view, this);
        final int padding = ScreenUtils.dpToPx(10);
        setPadding(padding, padding, padding, padding);

        image = (ImageViewNetwork) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);

        ViewGroup.LayoutParams params = image.getLayoutParams();
        final FrameLayout.LayoutParams layoutParams = (LayoutParams) params;
        // Subtracting 20dp matches the 10dp padding on each side. With a 1000 px width, the height
        // is 1000 × 32 / 71 ≈ 450.7, which the cast truncates to 450.
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20);
        layoutParams.height = (int) (layoutParams.width * 32f / 71f);
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        imageLoader = ((MakaCommonActivity) getContext()).getImageLoaders().getLoader(layoutParams.height, layoutParams.width);
    }

    public void setData(SubjectModel model) {

        titleView.setText(model.getTitle());
        descriptionView.setText(model.getDescription());

        // Width and height come from the layout params fixed in initViews rather than from a
        // measured size, so loading can start before the first layout pass.
        if (!TextUtils.isEmpty(model.getThumb())) {
            String imageUrl = model.getThumb();
            int width = image.getLayoutParams().width;
            int height = image.getLayoutParams().height;
            imageUrl = TemplateItemView.resizeImageUrl(imageUrl, width);
            imageLoader.loadImageIntoView(imageUrl, width, height, image);
        } else {
            image.stopTask();
        }
    }
}
