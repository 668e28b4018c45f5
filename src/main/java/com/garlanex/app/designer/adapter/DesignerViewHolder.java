/*
 * Holds direct references to one designer row's views, looked up once in the constructor, and
 * fills them from a DesignerInfoModel in bindData using the ImageLoader that the caller passes in.
 * The favourite value sets the like button: it is selected when the value is positive and enabled
 * when it is not negative. Preview images take the template thumbs and are resized to a 60:97
 * ratio whenever a measured width is available.
 */
package com.garlanex.app.designer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoader;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.model.homepage.store.TemplateModel;

import java.util.List;

class DesignerViewHolder extends RecyclerView.ViewHolder {

    ImageView avatarView;
    TextView titleView;
    TextView descriptionView;
    TextView templateNumView;
    View likeButton, detailButton;

    ViewGroup previewImagesGroup;

    public DesignerViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar_view);
        titleView = (TextView) itemView.findViewById(R.id.title);
        descriptionView = (TextView) itemView.findViewById(R.id.description);
        templateNumView = (TextView) itemView.findViewById(R.id.template_num);
        likeButton = itemView.findViewById(R.id.btn_like);
        detailButton = itemView.findViewById(R.id.btn_detail);
        previewImagesGroup = (ViewGroup) itemView.findViewById(R.id.template_preview_imgs);
    }

    public void bindData(DesignerInfoModel model, ImageLoader loader) {
        titleView.setText(model.getNickname());
        descriptionView.setText(model.getDescription());
        // Unlike the card adapters, the avatar is loaded here without display options.
        loader.displayImage(model.getThumb(), avatarView);
        templateNumView.setText(model.getTemplateNum());

        likeButton.setSelected(model.getFavourite() > 0);
        likeButton.setEnabled(model.getFavourite() >= 0);

        List<TemplateModel> templates = model.getTemplates();
        // When templates is null the preview images keep whatever they showed from their last
        // binding.
        if (templates != null) {
            int num = previewImagesGroup.getChildCount();
            //width : height = 60 : 97
            for (int i = 0; i < num; i++) {
                ImageView view = (ImageView) previewImagesGroup.getChildAt(i);
                int width = view.getMeasuredWidth();
                if (width > 0) {
                    // For example, a 120 px wide preview becomes 120 / 60 * 97 = 194 px high. With
                    // a width of 0 the height is left unchanged.
                    view.getLayoutParams().height = (int) (width / 60f * 97);
                }

                if (i >= templates.size()) {
                    // Slots past the template count are made INVISIBLE, so the row layout does not
                    // shift.
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    loader.displayImage(templates.get(i).getThumb(), view);
                }
            }
        }

    }
}
