/*
 * Square-cell grid of pictures to choose from; each cell is a third of the screen wide and shows a
 * thumbnail with an optional caption. MakaBaseAdapter calls newView to inflate a cell and store
 * its holder as the tag, then bindView to fill it. bindView picks the image source: a local
 * thumbnail path first, else a thumbnail URL built from the ID, else the thumb value loaded as a
 * URL or as a local file. addItems appends pages and turns hasMore off when a page is empty or not
 * a multiple of three.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.myproject.ImageViewNetwork;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.text.StringUtil;

import java.util.List;

public class SelectPictureAdapter extends MakaBaseAdapter<PictureModel> {
    private FrameLayout.LayoutParams nameLayoutParams;
    private NetworkImageLoader imageLoader;
    private int itemSize = ScreenUtils.getScreenWidth() / 3;
    private AbsListView.LayoutParams gridParams;

    public SelectPictureAdapter(Context context, NetworkImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
        gridParams = new AbsListView.LayoutParams(itemSize, itemSize);
    }

    @Override
    protected void bindView(View v, int position, PictureModel model) {
        PictureViewHolder holder = (PictureViewHolder) v.getTag();
        // A named item shows its caption, and the item with ID "cloud" also gets a cloud icon
        // above the text.
        if (model.getmName() != null) {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(model.getmName());
            if ("cloud".equals(model.getmId())) {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.maka_picture_cloud, 0, 0);
            } else {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            v.setPadding(0, 0, 0, 0);
            holder.name.setVisibility(View.GONE);
        }
        // A fresh random colour is set and the old bitmap cleared, so a recycled cell shows no
        // stale image while the new one loads.
        holder.thumb.setBackgroundColor(Color.parseColor(COLORS[RANDOM.nextInt(16)]));
        holder.thumb.setImageBitmap(null);
        //有本地的缩略图，则直接加载
        if (model.getmThumbNail() != null && !"".equals(model.getmThumbNail())) {
            imageLoader.loadImageIntoView(model.getmThumbNail(), itemSize, itemSize, holder.thumb);
        } else if (model.getmThumb() == null || "".equals(model.getmThumb()) || holder.thumb == null) {
            if (StringUtil.isHttpUrl(model.getmId())) {
                imageLoader.loadImageIntoView(OkHttpUtil.buildThumbnailUrl(model.getmId(), itemSize, itemSize), itemSize, itemSize, holder.thumb);
            } else {
                imageLoader.loadImageIntoView(OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHost + model.getmId(), itemSize, itemSize), itemSize, itemSize, holder.thumb);
            }
        } else {
            // An http thumb is fetched as a server thumbnail; any other value is loaded as a local
            // file path.
            if (StringUtil.isHttpUrl(model.getmThumb())) {
                imageLoader.loadImageIntoView(OkHttpUtil.buildThumbnailUrl(model.getmThumb(), itemSize, itemSize), itemSize, itemSize, holder.thumb);
            } else {
                imageLoader.loadLocalImage(model.getmThumb(), itemSize, itemSize, holder.thumb);
            }
        }
    }

    @Override
    protected View newView(int position, PictureModel model, ViewGroup parent) {
        // Falls back to the activity's loader, or to a new one when the context is not
        // SelectPictureActivity.
        if (imageLoader == null) {
            if (context instanceof SelectPictureActivity)
                imageLoader = ((SelectPictureActivity) context).getmImageLoader();
            else
                imageLoader = new NetworkImageLoader();
        }
        View rowView = View.inflate(context, R.layout.item_picture, null);
        PictureViewHolder holder = new PictureViewHolder();
        holder.thumb = (ImageViewNetwork) rowView.findViewById(R.id.image);
        holder.name = (TextView) rowView.findViewById(R.id.name);
        // Computed once from the first inflated cell and then shared by all cells. Example:
        // itemSize 360 and dpToPx(16) of 48 give (int)(137.52 - 48) = 89 px bottom margin.
        if (nameLayoutParams == null) {
            //设置文字显示的位置
            nameLayoutParams = (FrameLayout.LayoutParams) holder.name.getLayoutParams();
            //设置文字显示的位置
            int margin = (int) (0.382f * itemSize - ScreenUtils.dpToPx(16));
            nameLayoutParams.bottomMargin = margin;
        }
        holder.name.setLayoutParams(nameLayoutParams);
        // Forces every cell to itemSize square in the grid.
        rowView.setLayoutParams(gridParams);
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public void addItems(List<PictureModel> addItems) {
        // Example: a page of 30 keeps hasMore; a page of 31 or 0 turns it off for good.
        if (addItems.size() % 3 != 0 || addItems.size() == 0) {
            hasMore = false;
        }
        // With no list yet, the given list becomes the held one, so later pages are added into it.
        if (items == null) {
            items = addItems;
        } else {
            items.addAll(addItems);
        }
        notifyDataSetChanged();
    }

    class PictureViewHolder {
        private ImageViewNetwork thumb;
        private TextView name;
    }
}
