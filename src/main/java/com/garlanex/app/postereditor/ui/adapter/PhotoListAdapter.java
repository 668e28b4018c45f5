package com.garlanex.app.postereditor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;

import java.util.List;

/**
 * A grid adapter for photo items of any type, where each item's toString() is a file path or the
 * camera tag. getView sizes the cell and marks the selected item. It then either loads the photo
 * from that path or shows the camera placeholder. Subclasses change the behavior through the
 * protected hooks: initialize runs at the end of each constructor, and createItemView,
 * getImageView, getCheckView, loadImage, isOverlayVisible and getExtraPadding control how a row is
 * built and filled.
 */
public class PhotoListAdapter<T> extends BaseAdapter {

    /**
     * An item whose toString() equals this shows the camera view instead of a photo.
     */
    public static final String CAMERA_TAG = "camera";
    protected int itemWidth;
    protected int itemHeight;

    Context context;
    List<T> items;
    private T selected;

    public int getExtraPadding() {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    public PhotoListAdapter(Context context, int width, int height) {
        this.context = context;
        this.itemWidth = width;
        this.itemHeight = height;
        initialize();
    }

    public PhotoListAdapter(Context context) {
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is one third of the display width in pixels, for example 360 on a 1080-pixel
        // screen.
        this.itemWidth = dm.widthPixels / 3;
        initialize();
    }

    /**
     * 正方形 接口
     */
    public PhotoListAdapter(Context context, int size) {
        this.context = context;
        this.itemWidth = size;
        this.itemHeight = size;
        initialize();
    }

    /**
     * 初始化，供子类扩展
     */
    protected void initialize() {
        // do nothing
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions out of range return null instead of throwing.
        return position >= 0 && position <= getCount() - 1 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = createItemView(parent);
            // Padding is added on both sides: with size 200 and extra padding 10, the cell is 220
            // by 220.
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth + getExtraPadding() * 2, itemHeight + getExtraPadding() * 2));
        } else {
            view = convertView;
        }
        ViewGroup root = (ViewGroup) view;
        T item = getItem(position);
        // A subclass can return early here and skip the check mark, sizing and loading.
        if (isOverlayVisible(root, item)) {
            return view;
        }
        ImageView imageView = getImageView(root);
        View check = getCheckView(root);
        if (check != null) {
            check.setVisibility(isSelectedItem(item) ? View.VISIBLE : View.GONE);
        }

        imageView.getLayoutParams().height = itemHeight;
        imageView.getLayoutParams().width = itemWidth;

        // item must not be null here, because toString() is called on it.
        if (!CAMERA_TAG.equals(item.toString())) {
            root.findViewById(R.id.camera_view).setVisibility(View.GONE);
            loadImage(imageView, item);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
            root.findViewById(R.id.camera_view).setVisibility(View.VISIBLE);
        }

        return view;
    }

    protected boolean isSelectedItem(T item) {
        return item.equals(getSelected());
    }

    protected View getCheckView(ViewGroup root) {
        // In the default layout the image is child 0 and the check mark is child 1.
        return root.getChildAt(1);
    }

    @NonNull
    protected ImageView getImageView(ViewGroup root) {
        return (ImageView) root.getChildAt(0);
    }

    protected View createItemView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.view_photo_list_item, parent, false);
    }

    protected void loadImage(ImageView imageView, T item) {
        // The item's string form is read as a local file path.
        String imageMaskPath = item.toString();
        ImageLoaders.getActivityLoader(context).displayImageResized("file://" + imageMaskPath, imageView, itemWidth, itemHeight);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackground(null);
    }

    protected boolean isOverlayVisible(View root, T item) {
        return false;
    }

    public void setItems(List<T> data) {
        items = data;
        notifyDataSetChanged();
    }

    public void appendItems(List<T> list) {
        if (items == null) {
            // The first append adopts the caller's list itself, and later appends add into it; no
            // refresh is triggered.
            items = list;
        } else {
            items.addAll(list);
        }
    }

    public T getSelected() {
        return selected;
    }

    public void setSelected(T selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

}
