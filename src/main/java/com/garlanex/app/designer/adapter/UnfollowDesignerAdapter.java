/*
 * Binds designers into the view_unfollow_designer_item layout through BaseListAdapter, showing the
 * nickname, description, follower count, template count and a round avatar that falls back to a
 * default drawable. The follow button's state comes from the favourite value. Its tag holds the
 * model's index in the backing list, which onClick checks against the item count before passing
 * the position and model to the shared like listener and refreshing that row.
 */
package com.garlanex.app.designer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoader;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.designer.DesignerInfoModel;
import com.garlanex.app.store.base.adapter.BaseListAdapter;
import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 未关注的设计师列表的适配器
 */
public class UnfollowDesignerAdapter extends BaseListAdapter<DesignerInfoModel> implements View.OnClickListener {

    private DesignerListAdapter.OnLikeClickListener likeListener;
    private Context context;

    public UnfollowDesignerAdapter(Context context) {
        super(context, R.layout.view_unfollow_designer_item, new ArrayList<DesignerInfoModel>());
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, DesignerInfoModel model, final int position) {
        holder.setText(R.id.title, model.getNickname());
        holder.setText(R.id.description, model.getDescription());
        holder.setText(R.id.follow_count, model.getFollowCount());

        ImageView avatarView = (ImageView) holder.getView(R.id.avatar_view);
        ImageLoader.DisplayOptions options = new ImageLoader.DisplayOptions();
        options.cornerRadius = -1;
        options.errorResId = R.drawable.maka_avatar_default;
        ImageLoaders.getActivityLoader(context).displayImageWithOptions(model.getThumb(), avatarView, options);

        holder.setText(R.id.template_num, model.getTemplateNum());

        View likeButton = holder.getView(R.id.btn_follow);
        int fav = model.getFavourite();
        // A favourite of 1 or -1 shows the button as selected, and only values of 0 or more enable
        // it. So a value of -1 appears selected but cannot be clicked.
        likeButton.setSelected(fav == 1 || fav == -1);
        likeButton.setEnabled(fav >= 0);
        // indexOf returns the first equal model's index, or -1 if the model is absent, and
        // onClick's range check skips -1.
        likeButton.setTag(models.indexOf(model));
        likeButton.setOnClickListener(this);

        Log.d("UnfollowDesignerAdapter", "convert:position=" + position);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_follow == v.getId() && likeListener != null) {
            int position = (Integer) v.getTag();

            if (position < getItemCount() && position >= 0) {
                List<DesignerInfoModel> models = getModels();
                DesignerInfoModel model = models.get(position);
                likeListener.onLikeClick(position, model);

                // Rebinds the row right after the listener runs, so any change the listener made
                // to the model's favourite value is shown.
                notifyItemChanged(position);
            }
        }
    }

    public void setLikeListener(DesignerListAdapter.OnLikeClickListener listener) {
        this.likeListener = listener;
    }
}
