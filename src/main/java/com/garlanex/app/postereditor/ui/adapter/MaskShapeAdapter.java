package com.garlanex.app.postereditor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.resource.model.MaskData;
import com.garlanex.app.postereditor.ui.view.PathDrawable;
import com.garlanex.app.postereditor.utils.BitmapUtils;
import com.garlanex.app.util.system.AppContext;

import java.util.List;

/**
 * Lists mask shapes in a RecyclerView and draws each one from its Path through a PathDrawable that
 * uses a shared placeholder bitmap. The tapped MaskData goes to the listener. The placeholder is
 * loaded in the constructor and loaded again on attach if it is missing. It is recycled and
 * cleared on detach, so it lives only while the adapter is attached. Every cell gets the fixed
 * width and height given to the constructor.
 */
public class MaskShapeAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<MaskData> masks;
    private int width, height; // item宽高
    private Bitmap placeholder; // pathDrawable ，部分图形需要填充贴图
    private OnMaskClickListener listener;

    public interface OnMaskClickListener {
        void onMaskClick(MaskData mask);
    }

    public MaskShapeAdapter(Context context, List<MaskData> masks, int width, int height) {
        this.context = context;
        this.masks = masks;
        this.height = height;
        this.width = width;

        // Loads the placeholder at construction; onAttachedToRecyclerView loads it again if a
        // detach has cleared it.
        if (placeholder == null) {
            placeholder = BitmapUtils.loadResourceBitmap(AppContext.getContext(),
                    R.drawable.ic_image_preview);
        }
    }

    @Override
    public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_mask_shap_list, parent, false);
        return new MaskViewHolder(itemView);
    }

    public void bindViewHolder(MaskViewHolder holder, int position) {
        // Backgrounds and padding are reset on every bind, so a recycled view keeps no styling
        // from its previous row.
        holder.itemView.setBackground(null);
        holder.itemView.setPadding(0, 0, 0, 0);
        holder.setWidth(width);
        holder.setHeight(height);
        // -1 is MATCH_PARENT, so the image fills the cell that was sized just above.
        holder.imageView.getLayoutParams().width = -1;
        holder.imageView.getLayoutParams().height = -1;
        holder.imageView.setBackground(null);
        holder.pickView.setBackground(null);
        Drawable image = holder.imageView.getDrawable();
        // A recycled holder reuses its PathDrawable, swapping the path and the current placeholder.
        // The fill color is set once, when the drawable is created.
        if (image instanceof PathDrawable) {
            ((PathDrawable) image).setPath(masks.get(position).getPath());
            ((PathDrawable) image).setBitmap(placeholder);
        } else {
            // On the first bind of this holder, build the drawable, give it the selection color
            // and the placeholder, and install it so later binds take the reuse branch.
            PathDrawable pathDrawable = new PathDrawable(masks.get(position).getPath());
            pathDrawable.setFillColor(ResourcesCompat.getColor(holder.imageView.getResources(), R.color.res_selected_mask_color, null));

            pathDrawable.setBitmap(placeholder);

            holder.imageView.setImageDrawable(pathDrawable);
        }

        // The MaskData itself goes on the tag, so onClick needs no position lookup.
        holder.itemView.setTag(masks.get(position));
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return masks == null ? 0 : masks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MaskViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        // The tag set in bind holds the MaskData; with no listener the click is ignored.
        if (listener != null) {
            MaskData mask = (MaskData) v.getTag();
            listener.onMaskClick(mask);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Reloads the placeholder after a detach has recycled it, so a list that is attached again
        // still has a fill bitmap to hand out.
        if (placeholder == null) {
            placeholder = BitmapUtils.loadResourceBitmap(AppContext.getContext(),
                    R.drawable.ic_image_preview);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Recycles the bitmap and nulls the field, so the next attach loads a fresh one.
        if (placeholder != null) {
            placeholder.recycle();
            placeholder = null;
        }
    }

    class MaskViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, pickView;
        TextView titleView;

        public MaskViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_shape_image);
            pickView = (ImageView) itemView.findViewById(R.id.iv_shape_pick);
            titleView = (TextView) itemView.findViewById(R.id.tv_shape_title);
        }

        /**
         * Creates margin layout params when the item view has none yet, so the width and height
         * setters always have an object to write to.
         */
        public ViewGroup.MarginLayoutParams getMarginParams() {
            if (itemView.getLayoutParams() == null) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(0, 0);
                itemView.setLayoutParams(params);
            }
            return (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        }

        public void setHeight(int height) {
            getMarginParams().height = height;
        }

        public void setWidth(int width) {
            getMarginParams().width = width;
        }
    }

    public void setOnMaskClickListener(OnMaskClickListener listener) {
        this.listener = listener;
    }
}
