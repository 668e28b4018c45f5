/*
 * Binds designers into a list view through MakaBaseAdapter: newView inflates and measures a row
 * and attaches a DesignerViewHolder, and bindView fills that holder from the model. The like
 * button of every row reports to this adapter's onClick, which resolves the item by position and
 * forwards both the position and the model to an OnLikeClickListener. Other adapters in this
 * package reuse the listener interface.
 */
package com.garlanex.app.designer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.R;
import com.garlanex.app.adapter.MakaBaseAdapter;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.designer.DesignerInfoModel;

import java.util.List;

public class DesignerListAdapter extends MakaBaseAdapter<DesignerInfoModel> implements View.OnClickListener {

    private LayoutInflater inflater;
    private List<DesignerInfoModel> models;

    public DesignerListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void bindView(View v, int position, DesignerInfoModel obj) {
        DesignerViewHolder holder = (DesignerViewHolder) v.getTag();

        // A null item hides the row but leaves the like button wired, so that every recycled row
        // still gets its current position as a tag.
        if (obj == null) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            holder.bindData(obj, ImageLoaders.getActivityLoader(v.getContext()));
        }

        holder.likeButton.setTag(position);
        holder.likeButton.setOnClickListener(this);
    }

    @Override
    protected View newView(int position, DesignerInfoModel obj, ViewGroup parent) {
        View view = inflater.inflate(R.layout.designer_list_item, parent, false);
        DesignerViewHolder holder = new DesignerViewHolder(view);
        // Measures the new row at exactly the parent's width, so the preview images already have a
        // measured width when bindData computes their heights.
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
        view.setTag(holder);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_like) {
            // The tag may be null if the view was never bound, and that case is checked before
            // unboxing.
            Integer position = (Integer) v.getTag();
            if (position != null && likeListener != null) {
                DesignerInfoModel model = getItem(position);
                likeListener.onLikeClick(position,model);
            }
        }
    }

    /**
     * Receives the clicked position and, depending on the caller, either the designer model or
     * null.
     */
    public interface OnLikeClickListener {
        public void onLikeClick(int position,DesignerInfoModel model);
    }

    private OnLikeClickListener likeListener;

    public void setLikeListener(OnLikeClickListener listener) {
        this.likeListener = listener;
    }
}
