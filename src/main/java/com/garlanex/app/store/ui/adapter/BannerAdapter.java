/*
 * Binds a list of BannerModel entries to grid item views, loading each thumbnail into the image
 * and setting the title. Every item view shares this adapter as its click listener. The click
 * handler recovers the holder from the view's tag, resolves its current adapter position and
 * forwards the model and position to an optional OnBannerClickListener.
 */
package com.garlanex.app.store.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.store.model.BannerModel;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private Context context;
    private List<BannerModel> banners;
    private OnBannerClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casting is valid because onCreateViewHolder only produces BannerViewHolder instances.
        bindItem((BannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BannerAdapter(Context context, List<BannerModel> banners) {
        this.context = context;
        this.banners = banners;

    }

    public BannerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the adapter's context, so images are also loaded through that
        // context's activity loader.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_store_grid, parent, false);
        return new BannerViewHolder(view);
    }

    public void bindItem(BannerViewHolder holder, int position) {
        BannerModel model = banners.get(position);
        ImageLoaders.getActivityLoader(context).load(model.getThumb(), holder.image);
        holder.title.setText(model.getTitle());
        // The holder is stored as the tag so the single shared onClick can find which row was
        // tapped.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored.
        BannerViewHolder tag = (BannerViewHolder) v.getTag();
        if (listener != null) {
            // Taken at click time rather than bind time, so it reflects inserts and removals since
            // binding. It is NO_POSITION while the row is being removed or awaiting layout, and
            // such clicks are dropped.
            int position = tag.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onBannerClick(banners.get(position), position);
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick(BannerModel model, int position);
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the image and title views looked up once per inflated item.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public BannerViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv_store_grid_image);
            title = (TextView) itemView.findViewById(R.id.tv_store_grid_title);
        }
    }
}
