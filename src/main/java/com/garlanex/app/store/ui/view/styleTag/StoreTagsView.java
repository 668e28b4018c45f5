/*
 * Section that shows a title and a flow of selectable tags for one TagStyleModel, drawn either as
 * color swatches or as fixed-width text tags. setModel picks the item type from the first tag's
 * name and installs a TagAdapter over the model's total list. It also adds a click listener that
 * keeps at most one tag selected by editing the TagModel objects, then asks the adapter to rebuild
 * the items. Selections are stored in those shared models, so getModel hands them back to the
 * caller.
 */
package com.garlanex.app.store.ui.view.styleTag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.store.model.TagStyleModel;
import com.garlanex.app.util.system.ScreenUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class StoreTagsView extends RelativeLayout {
    private Context context;
    private RelativeLayout rootView;
    private TagStyleModel model;
    private LayoutInflater inflater;
    private List<TagStyleModel.TagModel> tagList;
    private TagAdapter<TagStyleModel.TagModel> adapter;
    private int tagWidth;

    public StoreTagsView(Context context) {
        super(context);
        init(context);
    }

    public StoreTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoreTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        rootView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.view_store_tags, this);
        // Four text tags fit one row. For example, with a 1080-pixel screen and dpToPx(12)
        // returning 36, each tag is 1080 / 4 - 36 = 234 pixels wide.
        tagWidth = ScreenUtils.getScreenWidth() / 4 - ScreenUtils.dpToPx(12.0F);
    }

    public void setModel(TagStyleModel m) {
        // The inflater is used later by both adapters' getView to build each tag item.
        inflater = LayoutInflater.from(context);
        model = m;
        if (model.getName() != null) {
            TextView typeTitleTV = (TextView) rootView.findViewById(R.id.type_title);
            typeTitleTV.setText(model.getName());
        }
        tagList = model.getTotalList();
        // An absent or empty list leaves the title set but installs no adapter and no click
        // listener.
        if (tagList == null || tagList.isEmpty()) return;
        TagFlowLayout tagFlowLayout = (TagFlowLayout) rootView.findViewById(R.id.tags_flow_layout);
        if (isColorType()) {
            setColorAdapter(tagFlowLayout);
        } else {
            setNormalAdapter(tagFlowLayout);
        }
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                TagStyleModel.TagModel tagModel = tagList.get(position);
                boolean isSelected = tagModel.isSelected();
                clearSelection();
                tagModel.setSelected(!isSelected);
                adapter.notifyDataChanged();
                return true;
            }
        });
    }

    private void clearSelection() {
        for (TagStyleModel.TagModel tagModel : tagList) {
            if (tagModel.isSelected()) tagModel.setSelected(false);
        }
    }

    private void setNormalAdapter(TagFlowLayout tagFlowLayout) {
        adapter = new TagAdapter<TagStyleModel.TagModel>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, TagStyleModel.TagModel stringModel) {
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_store_normal_tag, parent, false);
                StoreStyleCheckBox styleCheckBox = (StoreStyleCheckBox) layout.findViewById(R.id.style_name);
                styleCheckBox.getLayoutParams().width = tagWidth;
                styleCheckBox.setModel(stringModel);
                return layout;
            }
        };
        tagFlowLayout.setAdapter(adapter);
    }

    private void setColorAdapter(TagFlowLayout tagFlowLayout) {
        adapter = new TagAdapter<TagStyleModel.TagModel>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, TagStyleModel.TagModel stringModel) {
                RelativeLayout layout =
                        (RelativeLayout) inflater.inflate(R.layout.item_store_color_tag, parent, false);
                StoreStyleColorCheckBox styleColorCheckBox = (StoreStyleColorCheckBox) layout.findViewById(R.id.color_style_checkbox);
                styleColorCheckBox.setModel(stringModel);
                return layout;
            }
        };
        tagFlowLayout.setAdapter(adapter);
    }

    public TagStyleModel getModel() {
        return model;
    }

    public boolean isColorType() {
        // A first tag name that starts with # selects the color adapter. That name must have at
        // least one character for substring(0, 1) to succeed.
        return tagList.get(0).getName().substring(0, 1).equals("#");
    }
}
