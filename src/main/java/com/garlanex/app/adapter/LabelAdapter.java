/*
 * Fills a grid of fixed-size label cells for one industry and highlights the selected label in
 * green. A label counts as selected if it equals selectedLabel or if its name matches
 * selectedName. setIndustry and setSelectedLabel redraw the grid. setSelectedName only stores the
 * name, so the change shows on the next redraw.
 */
package com.garlanex.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.List;

public class LabelAdapter extends BaseAdapter {
    private static final String TAG = "LabelAdapter";
    private Activity activity;
    private String industry;
    private List<LabelModel> labels;

    private String selectedName;
    private LabelModel selectedLabel;
    private AbsListView.LayoutParams labelParams;
    private FrameLayout.LayoutParams textParams;

    public LabelAdapter(Activity activity,String industry, List<LabelModel> labels) {
        this.activity = activity;
        this.industry=industry;
        this.labels = labels;
        // Four cells per row after 60 dp of spacing; for example, at density 3 with a 1080 px
        // screen, (1080 - 180) / 4 = 225 px per cell, each 30 dp tall.
        int labelWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60.0F)) / 4;
        labelParams = new AbsListView.LayoutParams(labelWidth, ScreenUtils.dpToPx(30.0F));
        textParams = new FrameLayout.LayoutParams(labelWidth, ScreenUtils.dpToPx(30.0F));
        textParams.gravity = Gravity.CENTER;
    }

    @Override
    public int getCount() {
        return labels==null?0: labels.size();
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    public LabelModel getLabel(int position) {
        return null== labels?null:labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored. Unselected cells
        // therefore keep the layout's default style without any reset.
        View view = View.inflate(activity, R.layout.item_industry_view, null);
        LabelModel label = getLabel(position);
        if (label != null) {
            view.setLayoutParams(labelParams);
            TextView textView = (TextView) view.findViewById(R.id.label);
            // Reads the same element as label from the list directly.
            textView.setText(labels.get(position).getName());
            textView.setLayoutParams(textParams);
            // Each text view carries its own position as its tag.
            textView.setTag(position);
            // Either test is enough, so a label whose name equals selectedName is highlighted even
            // when selectedLabel is a different label, and two cells can be green at once.
            if(label.equals(selectedLabel)|| TextUtils.equals(selectedName,label.getName())){
                textView.setTextColor(activity.getResources().getColor(R.color.maka_color_green));
                textView.setBackgroundResource(R.drawable.maka_rect_frame_green);
            }
        }

        return view;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
        notifyDataSetChanged();
    }

    public void setSelectedName(String selectedName){
        this.selectedName = selectedName;
    }

    public LabelModel getSelectedLabel() {
        return selectedLabel;
    }

    public void setSelectedLabel(LabelModel selectedLabel) {
        this.selectedLabel = selectedLabel;
        notifyDataSetChanged();
    }
}
