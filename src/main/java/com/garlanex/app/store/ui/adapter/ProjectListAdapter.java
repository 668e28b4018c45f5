/*
 * Binds a list of MyProjectModel entries to grid cells built from the item_works layout, each
 * showing a thumbnail, a name and an optional VIP badge. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which hand off to createItemView and bindItem. bindItem stores the item
 * position on each cell's container and uses the adapter itself as the click handler. onClick
 * reads that position back and forwards it to the ProjectClickListener, if one has been set.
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
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.List;

public class ProjectListAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * Corner value that makes the VIP badge visible; any other corner, including null, hides it.
     */
    private static final String VIP_CORNER = "vip";

    /**
     * Backing list, used as passed in; a null list is shown as zero items by getItemCount.
     */
    private List<MyProjectModel> projects;
    private Context context;
    /**
     * Thumbnail edge in pixels, 30% of screen width rounded up, e.g. a 1080-pixel-wide screen
     * gives ceil(324.0) = 324.
     */
    private int thumbSize;
    private ProjectClickListener listener;

    /**
     * 点击回调
     */
    public interface ProjectClickListener {
        /**
         * Receives the position the cell was bound with, which was read from the container's tag.
         */
        void onProjectClick(int position);
    }

    public ProjectListAdapter(Context context, List<MyProjectModel> list) {
        this.context = context;
        projects = list;
        // Computed once here, so every thumbnail request in bindItem asks for the same size.
        thumbSize = (int) Math.ceil(ScreenUtils.getScreenWidth() * 0.3);
    }

    public ProjectViewHolder createItemView(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_works, parent, false);
        ProjectViewHolder holder = new ProjectViewHolder(itemView);
        // 设置图片的缩放方式
        holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return holder;
    }

    public void bindItem(ProjectViewHolder holder, int position) {

        // 根据image设置标题宽度
        holder.title.getLayoutParams().width = holder.image.getLayoutParams().width;
        // 设置背景颜色
        holder.image.setBackgroundColor(0xFFFAFAFA);

        final MyProjectModel project = projects.get(position);
        // Poster projects use their first image as the thumbnail, and all other types use the
        // thumb URL; a null type falls into the thumb branch.
        String url = "poster".equals(project.getType()) ? project.getFirstImage() : project.getThumb();
        // 加载缩略图
        ImageLoaders.getActivityLoader(context).load(ImageUrls.resizeImageUrl(url, thumbSize), holder.image, 0, thumbSize);
        
        //设置标题
        holder.title.setText(project.getName());
        final String corner = project.getCorner();
        // VIP角标
        holder.vipBadge.setVisibility(VIP_CORNER.equals(corner) ? View.VISIBLE : View.GONE);

        // The position is saved as the tag at bind time, and onClick depends on this tag being an
        // Integer.
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProjectViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return projects == null ? 0 : projects.size();
    }

    public void setOnProjectClickListener(ProjectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The unboxing cast needs the Integer tag set in bindItem.
        int position = (Integer) v.getTag();
        // 回调
        if (listener != null) {
            listener.onProjectClick(position);
        }
    }

    /**
     * Looks up each child view once per inflated cell, so rebinding does not repeat findViewById.
     */
    class ProjectViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView image;
        TextView title;
        ImageView vipBadge;

        public ProjectViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.ll_works_item);
            image = (ImageView) view.findViewById(R.id.iv_works_image);
            title = (TextView) view.findViewById(R.id.tv_works_text);
            vipBadge = (ImageView) view.findViewById(R.id.iv_vip);
        }
    }
}
