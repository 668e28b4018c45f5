/*
 * Fills the strip of square thumbnails under the image-cropping screen and also acts as the
 * strip's click listener. getView draws each CutImageModel from its flags: a border drawable when
 * it is selected, the edit badge when it is in edit state, and the thumbnail through the
 * activity's loadThumbImage. A click moves the selection, swaps the flags of the old and new
 * items, calls CutImageActivity.selectItem and redraws the list.
 */
package com.garlanex.app.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.CutImageModel;
import com.garlanex.app.ui.createproject.CutImageActivity;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.List;

/**
 * 裁剪图片页面底部的缩略图列表
 */
public class CutImageBottomAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "CutImageBottomAdapter";

    private List<CutImageModel> models;
    private CutImageActivity activity;
    private ViewGroup.LayoutParams layoutParams;
    private int thumbSize;
    /**
     * Index of the selected model. It starts at 0, so item 0 counts as selected until the first
     * click.
     */
    private int selectedPosition;

    public CutImageBottomAdapter(CutImageActivity cutImageActivity, List<CutImageModel> models) {
        activity = cutImageActivity;
        this.models = models;
        // Four thumbnails share the screen width after 20 dp is set aside. On a 1080 px screen
        // where 20 dp is 60 px, each side is (1080 - 60) / 4 = 255 px.
        thumbSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20.0F)) / 4;
        layoutParams = new ViewGroup.LayoutParams(thumbSize, thumbSize);
    }

    @Override
    public int getCount() {
        return models != null ? models.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the CutImageModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CutImageViewHolder holder;
        // Views are inflated only once and then recycled. The holder stored in the tag saves
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_cut_image_bottom, null);
            convertView.setLayoutParams(layoutParams);
            holder = new CutImageViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.image);
            holder.stateView = (ImageView) convertView.findViewById(R.id.state_edit);
            convertView.setTag(holder);
        } else {
            holder = (CutImageViewHolder) convertView.getTag();
        }
        //如果图片被选中，描边
        if (models.get(position).ismSelectState()) {
            convertView.setBackgroundColor(Color.parseColor(MakaBaseAdapter.COLORS[MakaBaseAdapter.RANDOM.nextInt(16)]));
            convertView.setBackgroundResource(R.drawable.maka_select_border);
        } else {
            // The transparent color clears any border a recycled view still carries from a
            // selected item.
            convertView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        //显示编辑按钮
        if (models.get(position).ismEditState()) {
            holder.stateView.setVisibility(View.VISIBLE);
        } else {
            holder.stateView.setVisibility(View.GONE);
        }
        activity.loadThumbImage(holder.thumbView, models.get(position).getmUrl(), thumbSize);
        return convertView;
    }

    class CutImageViewHolder {
        private ImageView thumbView;
        private ImageView stateView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on the item already selected does nothing. Otherwise the old item loses its
        // selection and gets its edit badge back, while the new item becomes selected and hides
        // its badge. This needs models to hold index selectedPosition.
        if (selectedPosition != position) {
            models.get(selectedPosition).setmEditState(true);
            models.get(selectedPosition).setmSelectState(false);
            selectedPosition = position;
            models.get(selectedPosition).setmSelectState(true);
            models.get(selectedPosition).setmEditState(false);
            activity.selectItem(position);
            notifyDataSetChanged();
        }
    }
}
