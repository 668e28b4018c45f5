/*
 * Supplies rows for an AdapterView of share targets, pairing titles[i] with icons[i] as a text and
 * drawable resource. The item count follows titles only, so icons needs at least as many entries.
 * Views are recycled through a holder stored in each view's tag.
 */
package com.garlanex.app.store.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter{
    private Context context;
    private List<String> titles;
    private List<Integer> icons;
    public ShareAdapter(Context context, List<String> titles, List<Integer> icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object getItem(int position) {
        // The title string itself serves as the item.
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the stable id, so ids are only unique within one data set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder holder;
        // A new view is inflated and its children looked up only when no recycled view is offered.
        // The holder is then stored in the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_common_share, parent, false);
            holder = new ShareViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_common_share_item);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_common_share_image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_common_share_title);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder, so no further findViewById calls are
            // needed.
            holder = (ShareViewHolder) convertView.getTag();
        }

        holder.title.setText(titles.get(position));
        // Each entry in icons must be a drawable resource id.
        holder.icon.setImageResource(icons.get(position));
        return convertView;
    }
    class ShareViewHolder{
        ImageView icon;
        TextView title;
        LinearLayout layout;
    }
}
