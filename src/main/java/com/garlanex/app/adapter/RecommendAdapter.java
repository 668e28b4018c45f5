/*
 * Feeds a sticky-header list of recommended templates laid out in rows of up to three. Each row is
 * an array of RecommendTemplateModel; rows whose first entry has the same recommend ID share one
 * header, chosen by getHeaderId. getHeaderView shows the group title and a "more" button that
 * passes the group's RecommendModel to OnMoreClickListener. getView builds three equal-width
 * TemplateItemView cells, binds whichever entries exist and tags each cell with its model. onClick
 * sends tagged templates to OnCellClickListener and records a statistic for clicks in the first
 * row. setRows replaces the list contents in place.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.store.RecommendModel;
import com.garlanex.app.model.homepage.store.RecommendTemplateModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.view.homepage.TemplateItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 此类用于 推荐模版顶部适配器
 */
public class RecommendAdapter extends BaseAdapter implements View.OnClickListener, StickyListHeadersAdapter {

    private List<RecommendTemplateModel[]> templateRows;//模版行列表

    private OnMoreClickListener moreClickListener;//“更多”按钮点击事件
    private OnCellClickListener cellClickListener;//模版点击事件
    private Context context;
    public static final String TAG = "RecommendAdapter";

    /**
     * @param templateRows 二维的推荐模版框
     */
    public RecommendAdapter(Context context, ArrayList<RecommendTemplateModel[]> templateRows) {

        this.context = context;
        // Kept by reference; setRows later clears and refills this same list, so the caller's list
        // changes too.
        this.templateRows = templateRows;

    }

    public OnCellClickListener getCellClickListener() {
        return cellClickListener;
    }

    public void setCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }

    public OnMoreClickListener getMoreClickListener() {
        return moreClickListener;
    }

    public void setMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    @Override
    public int getCount() {
        return templateRows == null ? 0 : templateRows.size();
    }

    public RecommendTemplateModel[] getRow(int position) {
        // No bounds check; the header, header ID and cell paths all rely on the list's own
        // indexing.
        return templateRows.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 生成一个“推荐 ”头，在模版之上
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        RecommendHeaderHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_recommend_header, null);
            holder = new RecommendHeaderHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
            holder.moreButton = (TextView) convertView.findViewById(R.id.btnMore);
            convertView.setTag(holder);
        } else {
            holder = (RecommendHeaderHolder) convertView.getTag();
        }
        RecommendTemplateModel[] rows = getRow(position);
        // When the row is empty or its first entry is null, the header views keep whatever they
        // showed before.
        if (rows != null && rows.length > 0) {
            if (rows[0] != null) {
                holder.titleView.setText(rows[0].getRecommendTitle());
                // The button carries the group's RecommendModel so the click handler can report it
                // without knowing the row.
                holder.moreButton.setTag(rows[0].getRecommendModel());
                holder.moreButton.setContentDescription(rows[0].getRecommendTitle());
                // A new listener object is attached on each bind; it reads the tag at click time
                // and does nothing when no listener is set.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreClickListener != null) {
                            RecommendModel rm = (RecommendModel) v.getTag();
                            moreClickListener.onMoreClick(rm);
                        }
                    }
                });
            }

        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecommendCellHolder holder;
        if (convertView == null) {
            // Padding is given in raw pixels, not dp.
            convertView = new LinearLayout(context);
            ((LinearLayout) convertView).setPadding(12, 0, 12, 0);
            ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
            holder = new RecommendCellHolder();
            holder.cell0 = new TemplateItemView(context);
            holder.cell1 = new TemplateItemView(context);
            // Each cell gets width 0 and weight 1, so the row splits into three equal thirds
            // whatever their content.
            holder.cell2 = new TemplateItemView(context);
            ((LinearLayout) convertView).addView(holder.cell0.getItemView(), new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            ((LinearLayout) convertView).addView(holder.cell1.getItemView(), new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            ((LinearLayout) convertView).addView(holder.cell2.getItemView(), new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (RecommendCellHolder) convertView.getTag();
        }
        // Set again on every call so that recycled rows also route clicks here.
        convertView.setOnClickListener(this);
        // The holder is also the row's tag, so a click on the row background reaches onClick as a
        // RecommendCellHolder carrying this position.
        holder.position = position;
        holder.cell0.getItemView().setOnClickListener(this);
        holder.cell1.getItemView().setOnClickListener(this);
        holder.cell2.getItemView().setOnClickListener(this);

        Log.e(TAG, "position" + position);

        RecommendTemplateModel[] rowData = getRow(position);
        // A cell is bound only when the array is long enough and its entry is non-null. Otherwise
        // it turns INVISIBLE, keeping its third of the row, and its tag is cleared so onClick
        // ignores it.
        if (rowData.length > 0 && rowData[0] != null) {
            holder.cell0.bindData(rowData[0]);
            holder.cell0.getItemView().setTag(rowData[0]);
            holder.cell0.getItemView().setVisibility(View.VISIBLE);
        } else {
            holder.cell0.getItemView().setVisibility(View.INVISIBLE);
            holder.cell0.getItemView().setTag(null);
            Log.e(TAG, "item 1 is null!!");
        }
        if (rowData.length > 1 && rowData[1] != null) {
            holder.cell1.bindData(rowData[1]);
            holder.cell1.getItemView().setTag(rowData[1]);
            holder.cell1.getItemView().setVisibility(View.VISIBLE);
        } else {
            holder.cell1.getItemView().setVisibility(View.INVISIBLE);
            holder.cell1.getItemView().setTag(null);
            Log.e(TAG, "item 2 is null!!");
        }
        if (rowData.length > 2 && rowData[2] != null) {
            holder.cell2.bindData(rowData[2]);
            holder.cell2.getItemView().setTag(rowData[2]);
            holder.cell2.getItemView().setVisibility(View.VISIBLE);
        } else {
            holder.cell2.getItemView().setVisibility(View.INVISIBLE);
            holder.cell2.getItemView().setTag(null);
            Log.e(TAG, "item 3 is null!!");
        }

        return convertView;
    }


    @Override
    public long getHeaderId(int position) {
        // Rows with the same first-entry recommend ID share one header; for example rows 0 to 2
        // with ID 5 sit under a single header. A null first entry maps to -1.
        RecommendTemplateModel model = getRow(position)[0];
        return model == null ? -1 : model.getRecommendId();
    }

    /**
     * 设置模版行数据（二维数组）
     *
     * @param newRows
     */
    public void setRows(List<RecommendTemplateModel[]> newRows) {
        // Clears and refills the list given to the constructor rather than swapping the reference.
        templateRows.clear();
        templateRows.addAll(newRows);
        notifyDataSetChanged();
    }

    /**
     * 模版点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        // Cell views carry their template as tag; any TemplateModel tag is passed to the listener
        // with the view.
        if (tag instanceof TemplateModel) {
            TemplateModel template = (TemplateModel) tag;
            if (cellClickListener != null) {
                cellClickListener.onCellClick(v, template);
            }
            // The statistic is counted only when the template is in the first row, matched by
            // equals through Arrays.asList.
            if (!templateRows.isEmpty() && Arrays.asList(templateRows.get(0)).contains(template)) {
                StatUtil.recordClick("Recommend_Top_ClickKey");
            }
        } else if (tag instanceof RecommendCellHolder) {

            RecommendCellHolder holder = (RecommendCellHolder) tag;
            Log.d(TAG, "Recommend_Top_ClickKey");
            if (holder.position == 0) {
                StatUtil.recordClick("Recommend_Top_ClickKey");
            }
        }
    }

    /**
     * 模版头的点击事件回调，即，点击“更多”的回调，此回调是定义在本类中的一个接口
     */
    public interface OnMoreClickListener {
        void onMoreClick(RecommendModel recommendModel);
    }

    public interface OnCellClickListener {
        void onCellClick(View v, TemplateModel model);
    }

    static class RecommendCellHolder {
        int position;
        TemplateItemView cell0;
        TemplateItemView cell1;
        TemplateItemView cell2;
    }

    static class RecommendHeaderHolder {
        TextView titleView;
        TextView moreButton;
    }
}
