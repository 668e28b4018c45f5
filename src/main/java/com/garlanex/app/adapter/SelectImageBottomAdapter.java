/*
 * Grid adapter for the strip of chosen pictures in SelectPictureActivity, each cell showing a
 * thumbnail from the image host and a delete button. The activity is the delete button's click
 * listener, and the button's tag holds the cell position so the activity can tell which picture to
 * remove. The picture list is held by reference. imageLoader must be set through setImageLoader
 * before the first getView.
 */
package com.garlanex.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.PictureModel;
import com.garlanex.app.ui.createproject.SelectPictureActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.List;

public class SelectImageBottomAdapter extends BaseAdapter {
    private static final String TAG = "SelectImageBottomAdapter";
    private SelectPictureActivity activity;
    private List<PictureModel> pictures;
    /**
     * One third of the screen less 1 dp; used only as the thumbnail size asked of the server in
     * getView.
     */
    private int gridItemSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(1)) / 3;
    private int thumbSize;
    private ViewGroup.LayoutParams thumbParams;
    private NetworkImageLoader imageLoader;

    public SelectImageBottomAdapter(SelectPictureActivity activity, List<PictureModel> pictures) {
        this.activity = activity;
        this.pictures = pictures;
        // Example: a 1080 px screen where dpToPx(20) gives 60 px yields 255 px, and getView
        // decodes images at twice that, 510 px.
        this.thumbSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20)) / 4;
        thumbParams = new ViewGroup.LayoutParams(thumbSize, thumbSize);
    }

    public NetworkImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(NetworkImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return pictures != null ? pictures.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PictureModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectImageViewHolder selectImageViewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_select_picture_bottom, null);
            selectImageViewHolder = new SelectImageViewHolder();
            selectImageViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            selectImageViewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            // The listener is attached once per inflated view, while the position tag is refreshed
            // on every bind.
            selectImageViewHolder.deleteButton.setOnClickListener(activity);
            convertView.setTag(selectImageViewHolder);
        } else {
            selectImageViewHolder = (SelectImageViewHolder) convertView.getTag();
        }

        PictureModel m = pictures.get(position);
        //此处的大小应该是屏幕的1/3
        imageLoader.loadImageIntoView(OkHttpUtil.buildThumbnailUrl(ApiUrls.imageHost + m.getmId(), gridItemSize, gridItemSize), thumbSize * 2, thumbSize * 2, selectImageViewHolder.image);
        selectImageViewHolder.deleteButton.setTag(position);
        return convertView;
    }

    class SelectImageViewHolder {
        private ImageView image;
        private ImageView deleteButton;
    }
}
