/*
 * Binds designer cards into a list through BaseListAdapter, using the designer_list_item layout
 * and an initially empty model list. Each card shows the nickname, description, template count, a
 * round avatar, a like button and a row of template preview images. Preview images are resized to
 * a 640:1008 width-to-height ratio in two places: in a runnable posted when the holder is created,
 * and again during binding once the images have a measured width. Like clicks go to a
 * DesignerListAdapter.OnLikeClickListener supplied through setLikeListener.
 */
package com.garlanex.app.designer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoader;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.adapter.BaseListAdapter;
import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;
import com.garlanex.app.util.color.ColorPicker;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.homepage.TemplateItemView;

import java.util.ArrayList;
import java.util.List;

public class DesignerCardAdapter extends BaseListAdapter<DesignerInfoModel> implements View.OnClickListener {

    /**
     * Stays null until setLikeListener is called, and while it is null like clicks are dropped.
     */
    private DesignerListAdapter.OnLikeClickListener likeListener;
    private Context context;

    public DesignerCardAdapter(Context context) {
        super(context, R.layout.designer_list_item, new ArrayList<DesignerInfoModel>());
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The tag is the bind position stored in convert, and the listener gets a null model, so
        // it has to look the designer up by position.
        int position = (Integer) v.getTag();
        if (v.getId() == R.id.btn_like && likeListener != null) likeListener.onLikeClick(position, null);
    }

    @Override
    public void onViewHolderCreated(BaseViewHolder holder, View itemView) {
        super.onViewHolderCreated(holder, itemView);
        ViewGroup previewImgsGroup = (ViewGroup) holder.getView(R.id.template_preview_imgs);
        int num = previewImgsGroup.getChildCount();
        for (int i = 0; i < num; i++) {
            final ImageView img = (ImageView) previewImgsGroup.getChildAt(i);
            // A random background colour stands in for each preview until its image loads.
            img.setBackgroundColor(ColorPicker.randomColor());
            // At creation the image has not been laid out, so its width is read in a posted
            // runnable that runs after layout.
            img.post(new Runnable() {
                @Override
                public void run() {
                    int width = img.getMeasuredWidth();
                    if (width > 0) {
                        //design design size
                        int designW = 640;
                        // Keeps the 640:1008 design ratio; for example, a 320 px wide image gets
                        // (320 / 640) * 1008 = 504 px of height.
                        img.getLayoutParams().height = (int) (width / ((float) designW) * 1008);
                    }
                }
            });
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, DesignerInfoModel model, int position) {
        ImageLoader loader = ImageLoaders.getActivityLoader(context);

        holder.setText(R.id.title, model.getNickname());
        holder.setText(R.id.description, model.getDescription());
        holder.setText(R.id.template_num, model.getTemplateNum());

        final View likeButton = holder.getView(R.id.btn_like);
        likeButton.setOnClickListener(this);
        likeButton.setTag(position);
        // A negative favourite value disables the button. Otherwise the button is enabled and
        // shown selected only when the value is exactly 1.
        if (model.getFavourite() < 0) {
            likeButton.setEnabled(false);
        } else {
            likeButton.setEnabled(true);
            likeButton.setSelected(model.getFavourite() == 1?true:false);
        }
        
        ImageView avatarView = (ImageView) holder.getView(R.id.avatar_view);
        ImageLoader.DisplayOptions options = new ImageLoader.DisplayOptions();
        options.cornerRadius = -1;
        loader.displayImageWithOptions(model.getThumb(), avatarView,options);

        List<TemplateModel> templates = model.getTemplates();
        ViewGroup previewImgsGroup = (ViewGroup) holder.getView(R.id.template_preview_imgs);
        if (templates != null) {
            int num = previewImgsGroup.getChildCount();
            for (int i = 0; i < num; i++) {
                ImageView view = (ImageView) previewImgsGroup.getChildAt(i);
                int width = view.getMeasuredWidth();
                // A holder being rebound usually already has a measured width, so its height is
                // fixed here without waiting for the posted runnable.
                if (width > 0) {
                    //design design size
                    int designW = 640;
                    view.getLayoutParams().height = (int) (width / ((float) designW) * 1008);
                }

                // Slots past the number of templates are made INVISIBLE rather than GONE, so the
                // remaining previews keep their positions in the row.
                if (i >= templates.size()) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    String url = templates.get(i).getFirstImg();
                    // Uses the template's first image and falls back to its thumb when that is
                    // empty.
                    if (TextUtils.isEmpty(url)) url = templates.get(i).getThumb();
                    // Before measurement the requested width falls back to a fifth of the screen;
                    // for example, a 1080 px screen asks for 216 px.
                    int expectW = width > 0 ? width : (ScreenUtils.getScreenWidth() / 5);
                    url = TemplateItemView.resizeImageUrl(url, expectW);
                    loader.displayImage(url, view);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns like clicks off.
     */
    public void setLikeListener(DesignerListAdapter.OnLikeClickListener listener) {
        this.likeListener = listener;
    }

}
