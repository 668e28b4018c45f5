/*
 * Lays out MemberRentModel items in a three-column grid with a multi-select mode. Outside select
 * mode, a tap opens the item's template preview. In select mode, a tap flips the item's radio
 * button and adds it to or removes it from selectedItems. Every accepted tap ends by reporting the
 * position and the current selection count to the listener. Switching modes clears the selection
 * and rebinds every row, which keeps the buttons in line with selectedItems.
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
import com.garlanex.app.store.model.MemberRentModel;
import com.garlanex.app.store.ui.activity.TemplatePreviewActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.color.ColorPicker;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorksAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<MemberRentModel> models;

    private int itemWidth;
    private int itemHeight;
    private boolean selectMode;
    private OnSelectionChangedListener listener;
    /**
     * Membership relies on MemberRentModel equality, since contains and remove use equals.
     */
    private List<MemberRentModel> selectedItems = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WorksViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public WorksAdapter(Context context, List<MemberRentModel> models) {
        this.context = context;
        this.models = models;

        // For example, a 1080x1920 screen gives 281x461, from ceil(280.8) and ceil(460.8).
        itemWidth = (int) Math.ceil(ScreenUtils.getScreenWidth() * 0.26);
        itemHeight = (int) Math.ceil(ScreenUtils.getScreenHeight() * 0.24);
    }

    public WorksViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_works, parent, false);
        return new WorksViewHolder(view);
    }

    public void bindItem(WorksViewHolder holder, int position) {
        MemberRentModel model = models.get(position);
        holder.image.getLayoutParams().width = itemWidth;
        holder.image.getLayoutParams().height = itemHeight;
        // The title is as wide as the image, so its text wraps within the column.
        holder.title.getLayoutParams().width = holder.image.getLayoutParams().width;

        holder.image.setBackgroundColor(ColorPicker.randomColor());

        // three columns: outer columns get wider side padding, the first row a larger top padding
        if(position%3 == 0){
            // Only positions 0 to 2 get the 8dp top padding. For example, position 4 gives 4%3 = 1
            // and is not 1, so it gets 3dp on all sides, while position 2 gets 8dp on top and 6dp
            // on the right. Padding is set on every bind because holders move between columns.
            if(position == 0){
                holder.container.setPadding(ScreenUtils.dpToPx(6), ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3));
            } else{
                holder.container.setPadding(ScreenUtils.dpToPx(6), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3));
            }
        } else if(position%3 == 1){
            if(position == 1){
                holder.container.setPadding(ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3));
            } else{
                holder.container.setPadding(ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3));
            }
        } else if(position%3 == 2){
            if(position == 2){
                holder.container.setPadding(ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(6), ScreenUtils.dpToPx(3));
            } else{
                holder.container.setPadding(ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(6), ScreenUtils.dpToPx(3));
            }
        }

        ImageLoaders.getActivityLoader(context).load(model.getAvatar(), holder.image, itemWidth, itemHeight);
        holder.title.setText(model.getTitle());
        // The badge is always shown for these items.
        holder.vipBadge.setVisibility(View.VISIBLE);

        // The box mirrors selectedItems on every bind. setSelectMode empties selectedItems in the same call
        // that triggers the rebind.
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectedItems.contains(model));
        // The holder is the tag so the shared onClick can reach the radio button and the adapter
        // position.
        holder.container.setTag(holder);
        holder.container.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public void onClick(View v) {
        WorksViewHolder tag = (WorksViewHolder) v.getTag();
        // Rows that are being removed or awaiting layout report NO_POSITION and are ignored.
        int position = tag.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        MemberRentModel template = models.get(position);

        if (selectMode) {
            // The button is flipped first, and the list then follows its new state. A tap that
            // checks adds the model, and a tap that unchecks removes it.
            tag.checkBox.setChecked(!tag.checkBox.isChecked());
            if(models != null){
                if(tag.checkBox.isChecked()){
                    selectedItems.add(template);
                } else{
                    selectedItems.remove(template);
                }
            }
        } else {
            if(models != null && models.size() > 0){
                // The preview opens by template id and title, and only then is the open recorded.
                TemplatePreviewActivity.start((Activity)context, template.getTemplate_id(), template.getTitle());
                trackTemplateOpen();
            }
        }
        // Runs after both branches, so preview taps are reported too. The count equals the size of
        // selectedItems, which is 0 when it is empty.
        listener.onSelectionChanged(position, (selectedItems != null && selectedItems.size() > 0) ? selectedItems.size() : 0);
    }

    private void trackTemplateOpen() {
        Map<String, String> map = new HashMap<>();
        // The category and source values are fixed for this screen.
        map.put("类别", "海报");
        map.put("来源", "会员专享");
        StatUtil.recordClickWithParams("NEW_STORE_TEMPLATE_DETAIL_ACTIVE", map);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // The selection is emptied on every mode change, in either direction.
        if(selectedItems != null && selectedItems.size() > 0){
            selectedItems.clear();
        }
        // The rebind shows or hides the buttons and unchecks them to match the emptied list.
        notifyDataSetChanged();
    }

    public List<MemberRentModel> getSelectedItems(){
        // Returns the adapter's own list, so a caller's changes show up in later binds.
        return  selectedItems;
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int position, int count);
    }

    /**
     * The selection control is a RadioButton whose checked state onClick flips directly.
     */
    class WorksViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView image;
        ImageView vipBadge;
        TextView title;
        RadioButton checkBox;
        public WorksViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.ll_works_item);
            image = (ImageView) itemView.findViewById(R.id.iv_works_image);
            vipBadge = (ImageView) itemView.findViewById(R.id.iv_vip);
            title = (TextView) itemView.findViewById(R.id.tv_works_text);
            checkBox = (RadioButton) itemView.findViewById(R.id.rb_item_select);
        }
    }
}
