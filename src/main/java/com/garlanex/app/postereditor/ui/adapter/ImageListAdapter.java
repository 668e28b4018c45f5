package com.garlanex.app.postereditor.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.common.platform.images.UserImageManager;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.util.color.ColorPicker;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.List;

/**
 * Shows user images in a RecyclerView as square thumbnails and reports taps by position. Each cell
 * is one third of the screen width. Binding sizes the image and paints a random background color
 * while the resized URL loads. It also tags the row with its index, so the shared click handler
 * can pass that index to the listener registered through setOnItemClickListener.
 */
public class ImageListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private static final int VIEW_TYPE = 0x0a;

    private Context context;
    private List<UserImageManager.UserImage> images;
    private int imageSize;
    private OnItemClickListener listener;

    public ImageListAdapter(Context context, List<UserImageManager.UserImage> images) {
        this.context = context;
        this.images = images;
        // Three thumbnails fit across the screen: on a 1080-pixel screen each cell is 360 pixels,
        // and the same value is passed when resizing the URL.
        imageSize = ScreenUtils.getScreenWidth() / 3;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void bindViewHolder(ImageViewHolder holder, int position) {
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageView.getLayoutParams().height = imageSize;
        holder.imageView.getLayoutParams().width = imageSize;
        // The random color shows behind the image until it loads, and it changes on every rebind.
        holder.imageView.setBackgroundColor(ColorPicker.randomColor());
        ImageLoaders.getActivityLoader(context).displayImage(
                ImageUrls.resizeImageUrl(images.get(position).url, imageSize),
                holder.imageView);
        // The tag holds the position at bind time, and onClick reads it back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return images == null ? 0 : images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so every row returns the same constant.
        return VIEW_TYPE;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick((int) v.getTag());
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
