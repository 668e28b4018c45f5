package com.garlanex.app.postereditor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.postereditor.utils.PhotoReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a list widget with image folders, one row per folder showing its name, its image count and
 * a cover loaded from its dirPath as a file URL. Rows reuse views through a holder stored in the
 * view's tag. setPhotos replaces the list and refreshes the widget. clear and addPhoto change the
 * list without notifying, so callers must call notifyDataSetChanged afterwards.
 */
public class PhotoBookAdapter extends BaseAdapter {

    private List<PhotoReader.ImageFolder> photos;

    private Context context;

    public PhotoBookAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    public PhotoReader.ImageFolder getPhoto(int position) {
        // Returns null when no list has been set; otherwise the usual list index bounds apply.
        return photos == null ? null : photos.get(position);
    }

    /**
     * Use the list index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoBookViewHolder holder;

        // The first use of a row inflates it and stores the holder in its tag; recycled rows take
        // the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_photo_book_item, parent, false);
            holder = new PhotoBookViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoBookViewHolder) convertView.getTag();
        }

        PhotoReader.ImageFolder photo = getPhoto(position);
        holder.title.setText(photo.name);
        // Concatenating with an empty string turns the count into text before it is passed to
        // setText.
        holder.countView.setText("" + photo.imageCount);
        ImageLoaders.getActivityLoader(context).displayImage("file://" + photo.dirPath, holder.cover);
        return convertView;
    }


    public void clear() {
        if (photos != null) {
            photos.clear();
        }
    }

    public void addPhoto(PhotoReader.ImageFolder photo) {
        if (photos == null) {
            // The list is created on the first add, so addPhoto works before any call to
            // setPhotos.
            photos = new ArrayList<>();
        }
        photos.add(photo);
    }

    public void setPhotos(List<PhotoReader.ImageFolder> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public static class PhotoBookViewHolder {
        ImageView cover;
        TextView title, countView;
        View itemView;

        public PhotoBookViewHolder(View itemView) {
            this.itemView = itemView;
            cover = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            countView = (TextView) itemView.findViewById(R.id.tv_photo_num);
        }
    }
}
