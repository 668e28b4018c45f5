/*
 * Builds a fixed menu of icon and title rows from two parallel arrays given to the constructor,
 * and reports the tapped row to a WorkSelectListener. The item count comes from titles alone.
 * bindItem indexes icons with the same positions, so icons needs at least as many entries as
 * titles. Each row's container holds its view holder as a tag, and onClick uses that holder's
 * current adapter position to choose the title it passes on.
 */
package com.garlanex.app.store.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;

public class WorkDialogAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private Context context;
    private String[] titles;
    private int[] icons;
    private WorkSelectListener listener;


    public interface WorkSelectListener {
        /**
         * Gets the tapped row's adapter position together with the title at that index.
         */
        void onWorkSelected(int position, String title);
    }

    public WorkDialogAdapter(Context context, String[] titles, int[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    public WorkDialogHolder createItemView(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_work_dialog, parent, false);
        return new WorkDialogHolder(itemView);
    }

    public void bindItem(WorkDialogHolder holder, int position) {

        holder.icon.setImageResource(icons[position]);
        holder.title.setText(titles[position]);


        holder.container.setTag(holder);
        holder.container.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WorkDialogHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The row count follows titles, so titles must not be null.
        return titles.length;
    }

    @Override
    public void onClick(View v) {
        WorkDialogHolder holder = (WorkDialogHolder) v.getTag();

        // Without a listener set through setOnWorkSelectListener, taps are ignored.
        if (listener != null) {
            // Both arguments use the holder's adapter position at click time, so the title always
            // matches the reported index.
            listener.onWorkSelected(holder.getAdapterPosition(), titles[holder.getAdapterPosition()]);
        }
    }

    public void setOnWorkSelectListener(WorkSelectListener listener) {
        this.listener = listener;
    }

    class WorkDialogHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView icon;
        TextView title;

        public WorkDialogHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.ll_works_dialog_item);
            icon = (ImageView) view.findViewById(R.id.iv_works_dialog_icon);
            title = (TextView) view.findViewById(R.id.tv_works_dialog_title);
        }
    }
}
