/*
 * RecyclerView holder for a template card. The constructor inflates the card against the parent
 * without attaching it, then fixes the card and image sizes for a three-column grid. bindData
 * shows a bundled drawable when the title equals the normal-template string; otherwise it loads
 * the first image resized to the computed image width. In both cases it then sets the title.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.system.ScreenUtils;

public class TemplateViewHolder extends RecyclerView.ViewHolder{
    private Context context;
    private View rootView;
    private ImageView image;
    private TextView title;
    private View updateBadge;

    private int imageWidth;
    private int imageHeight;

    public TemplateViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_mine_template, parent, false));
        this.context = context;

        bindViews();
    }

    public View getCardView() {
        return rootView;
    }

    private void bindViews() {
        rootView = itemView;
        image = (ImageView) rootView.findViewById(R.id.image);
        title = (TextView) rootView.findViewById(R.id.title);
        updateBadge = rootView.findViewById(R.id.update);

        setupImageSize();
    }

    private void setupImageSize() {
        // Three columns share the width left after four 16dp gaps. With a 1080 px screen and 16dp
        // as 48 px, (1080 − 192) / 3 = 296, and 296 × 1008 / 640 gives a height of 466.
        final int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(16f) * 4)/3;
        final int height = (int) (width * 1008f / 640f);
        final View parent = (View) this.image.getParent();
        parent.getLayoutParams().width = width;
        parent.getLayoutParams().height = height;
        // The image is inset 3dp on every side inside its centred frame, so it is 6dp smaller than
        // its parent in each dimension.
        imageWidth = width - ScreenUtils.dpToPx(3f * 2);
        imageHeight = height - ScreenUtils.dpToPx(3f * 2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        params.gravity = Gravity.CENTER;
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The random colour shows behind the image slot until a picture covers it.
        image.setBackgroundColor(MakaBaseAdapter.randomColor());
        image.setLayoutParams(params);
    }

    public void bindData(TemplateModel item) {
        //1.bind image
        if (context.getString(R.string.maka_normal_template).equals(item.getTitle())) {
            image.setImageResource( R.drawable.maka_template_normal);
        } else {
            ImageLoaders.getActivityLoader(context).displayImageResized(TemplateItemView.resizeImageUrl(item.getFirstImg(), imageWidth), image, imageWidth, imageHeight);
        }
        //2.bind title
        title.setText(item.getTitle());
    }

}
