/*
 * Two-option segmented switch. initView inflates a layout whose first child is a row of option
 * views, tags each with its index and makes this view their click handler. selectOption moves the
 * highlight from the previous index to the new one, choosing background drawables and colours by
 * type, then calls onSelectLeft for index 0 or onSelectRight for index 1. setmTYPE with TYPE_PAY
 * restyles the first two options with pay colours and labels; any other type keeps the styling
 * from the inflated layout.
 */
package com.garlanex.app.view.homepage;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;

public class TemplateOptionView extends FrameLayout implements View.OnClickListener {

    public static final int TYPE_TEMPLATE = 0;
    public static final int TYPE_PAY = 1;

    private int type;
    /**
     * This starts at 0, so the left option counts as selected from the start, and selecting it
     * again does nothing.
     */
    private int selectedIndex = 0;
    private LinearLayout optionsLayout;
    private SelectListener selectListener;

    public TemplateOptionView(Context context) {
        super(context);
        initView();
    }

    public TemplateOptionView(Context context, AttributeSet attS) {
        super(context, attS);
        initView();
    }

    public TemplateOptionView(Context context, AttributeSet attS, int style) {
        super(context, attS, style);
        initView();
    }

    @TargetApi(21)
    public TemplateOptionView(Context context, AttributeSet attS, int style, int style2) {
        super(context, attS, style, style2);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_template_option, this);
        optionsLayout = (LinearLayout) getChildAt(0);
        // The tags are the Integer indices that onClick unboxes and passes to selectOption.
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            optionsLayout.getChildAt(i).setOnClickListener(this);
            optionsLayout.getChildAt(i).setTag(i);
        }
    }


    public int getmTYPE() {
        return type;
    }

    public void setmTYPE(int mTYPE) {
        this.type = mTYPE;
        switch (mTYPE) {
            case TYPE_PAY:
                // The left option gets the selected style here, which matches the initial
                // selectedIndex of 0.
                TextView text1 = (TextView) optionsLayout.getChildAt(0);
                TextView text2 = (TextView) optionsLayout.getChildAt(1);
                text1.setTextColor(getResources().getColor(R.color.maka_font_color_depth_gray));
                text1.setBackgroundResource(R.drawable.maka_pay_option_selected_left);
                text2.setTextColor(getResources().getColor(R.color.maka_font_color_white));
                text1.setText("购买历史");
                text2.setText("充值历史");
                optionsLayout.setBackgroundResource(R.drawable.maka_bg_pay_option);
                break;
        }
    }

    public SelectListener getmSelectListener() {
        return selectListener;
    }

    public void setmSelectListener(SelectListener mSelectListener) {
        this.selectListener = mSelectListener;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        selectOption(position);
    }

    public void selectOption(int index) {
        // Re-selecting the current index returns early, so there is neither restyling nor a
        // listener callback.
        if (selectedIndex == index) return;
        TextView hisV = (TextView) optionsLayout.getChildAt(selectedIndex);
        // The old option loses its background and takes the unselected colour for its type: green
        // for templates, white for pay.
        hisV.setBackgroundColor(getResources().getColor(R.color.transparent));
        switch (type) {
            case TYPE_TEMPLATE:
                hisV.setTextColor(getResources().getColor(R.color.maka_color_green));
                break;
            case TYPE_PAY:
                hisV.setTextColor(getResources().getColor(R.color.maka_font_color_white));
                break;
        }
        selectedIndex = index;
        TextView curV = (TextView) optionsLayout.getChildAt(selectedIndex);
        switch (type) {
            case TYPE_TEMPLATE:
                // Index 0 takes the left selected drawable and every other index takes the right
                // one, for either type.
                if (selectedIndex == 0) {
                    curV.setBackgroundResource(R.drawable.maka_template_option_selected_left);
                } else curV.setBackgroundResource(R.drawable.maka_template_option_selected_right);
                break;
            case TYPE_PAY:
                if (selectedIndex == 0) {
                    curV.setBackgroundResource(R.drawable.maka_pay_option_selected_left);
                } else curV.setBackgroundResource(R.drawable.maka_pay_option_selected_right);
                break;
        }
        curV.setTextColor(getResources().getColor(R.color.maka_font_color_depth_gray));
        if (selectListener != null) {
            // Indices other than 0 and 1 are restyled but trigger no callback.
            switch (index) {
                case 0:
                    selectListener.onSelectLeft();
                    break;
                case 1:
                    selectListener.onSelectRight();
            }
        }
    }

    public interface SelectListener {
        public void onSelectLeft();
        public void onSelectRight();
    }


}
