/*
 * Shows a user's templates in a grid of item_works cells and opens TemplatePreviewActivity for the
 * tapped one. Each bind sizes the image by template type from four sizes fixed in the constructor
 * from the screen dimensions. Poster cells also get per-column padding for a three-column layout.
 * The container's tag holds the view holder, so onClick can use the holder's current adapter
 * position rather than the position from bind time. The selection radio button is shown only while
 * selectable is true.
 */
package com.garlanex.app.store.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.store.model.UserTemplatesModel;
import com.garlanex.app.store.ui.activity.TemplatePreviewActivity;
import com.garlanex.app.util.color.ColorPicker;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.List;

public class UserTemplatesAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private static final String TAG = "UserTemplatesAdapter";

    private List<UserTemplatesModel.DataBean> templates;
    private Context context;

    /**
     * Non-poster image size, e.g. a 1080×1920 screen gives ceil(302.4) = 303 by ceil(474.24) = 475
     * pixels.
     */
    private int normalWidth;
    private int normalHeight;
    /**
     * Poster image size, e.g. a 1080×1920 screen gives ceil(280.8) = 281 by ceil(460.8) = 461
     * pixels.
     */
    private int posterWidth;
    private int posterHeight;
    private boolean selectable = false;

    public UserTemplatesAdapter(Context context, List<UserTemplatesModel.DataBean> list) {
        this.context = context;
        templates = list;
        normalWidth = (int) Math.ceil(ScreenUtils.getScreenWidth() * 0.28);
        normalHeight = (int) Math.ceil(ScreenUtils.getScreenHeight() * 0.247);
        posterWidth = (int) Math.ceil(ScreenUtils.getScreenWidth() * 0.26);
        posterHeight = (int) Math.ceil(ScreenUtils.getScreenHeight() * 0.24);
    }

    public UserTemplateHolder createItemView(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_works, parent, false);
        return new UserTemplateHolder(itemView);
    }

    public void bindItem(UserTemplateHolder holder, int position) {
        int width = 0, height = 0;

        String type = templates.get(position).getType();
        boolean isPoster = "poster".equals(type);
        // A null type counts as non-poster, because the comparison is made on the constant.
        width = isPoster ? posterWidth : normalWidth;
        height = isPoster ? posterHeight : normalHeight;
        // 图片大小需要每次都重新设置
        holder.image.getLayoutParams().width = width;
        // Holders are reused across poster and non-poster rows, so leaving these out would keep
        // the previous row's size.
        holder.image.getLayoutParams().height = height;
        // 根据image设置标题宽度
        holder.title.getLayoutParams().width = holder.image.getLayoutParams().width;

        // 设置背景颜色
        holder.image.setBackgroundColor(ColorPicker.randomColor());

        // 海报按每行三个设置间距
        if ("poster".equals(type)) {
            // The column is position % 3: the left column gets 6dp outer left padding, the right
            // column gets 6dp outer right padding, and all inner sides get 3dp; only the first
            // row, positions 0 to 2, gets 8dp on top. For example, position 4 gives 4 % 3 = 1, a
            // middle cell outside the first row, so it gets 3dp on every side.
            if (position % 3 == 0) {   // 左侧
                if (position == 0) {
                    holder.container.setPadding(ScreenUtils.dpToPx(6.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(3.0F));
                } else {
                    holder.container.setPadding(ScreenUtils.dpToPx(6.0F), ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(3.0F));
                }

            } else if(position % 3 == 1) {  // 中间
                if (position == 1) {
                    holder.container.setPadding(ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(3.0F));
                } else {
                    holder.container.setPadding(ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(3.0F));
                }
            } else if(position % 3 == 2) {  // 右侧
                if (position == 2) {
                    holder.container.setPadding(ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(6.0F), ScreenUtils.dpToPx(3.0F));
                } else {
                    holder.container.setPadding(ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(3.0F), ScreenUtils.dpToPx(6.0F), ScreenUtils.dpToPx(3.0F));
                }
            }
        }

        if (templates != null && templates.size() > 0) {
            // 加载缩略图
            ImageLoaders.getActivityLoader(context).load(templates.get(position).getAvatar(), holder.image, width, height);
            
            //设置标题
            holder.title.setText(templates.get(position).getTitle());
        }

        // 选择模式
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The check is cleared on every bind so a recycled row does not show an earlier row's
        // selection.
        holder.checkBox.setChecked(false);

        // The holder is stored instead of the position so the click can read getAdapterPosition,
        // which stays correct after items move.
        holder.container.setTag(holder);
        holder.container.setOnClickListener(this);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((UserTemplateHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    @Override
    public void onClick(View v) {
        UserTemplateHolder holder = (UserTemplateHolder) v.getTag();
        UserTemplatesModel.DataBean templateItem = templates.get(holder.getAdapterPosition());

        if (templates != null && templates.size() > 0) {
            // Opens the preview by template id and title, and the context must be an Activity for
            // this cast.
            TemplatePreviewActivity.start((Activity) context, templateItem.getTemplate_id(), templateItem.getTitle());
        }
    }

    class UserTemplateHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView image;
        TextView title;
        RadioButton checkBox;

        public UserTemplateHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.ll_works_item);
            image = (ImageView) view.findViewById(R.id.iv_works_image);
            title = (TextView) view.findViewById(R.id.tv_works_text);
            checkBox = (RadioButton) view.findViewById(R.id.rb_item_select);
        }
    }
}
