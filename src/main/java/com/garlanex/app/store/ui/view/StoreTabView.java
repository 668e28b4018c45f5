/*
 * Builds a tab from an inflated layout holding an icon and a text, and swaps both between a normal
 * and a selected look. setIcon and setTextColor store both looks and show one of them straight
 * away. setSelected later switches between the stored pairs, so call those setters first, since
 * the stored values start at zero.
 */
package com.garlanex.app.store.ui.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.system.ScreenUtils;

/**
 * A tab of the store home: an icon beside a text, both swapped between a normal and a selected
 * look by setSelected.
 */
public class StoreTabView extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    private int normalIcon;
    private int selectedIcon;
    private int normalColor;
    private int selectedColor;

    public StoreTabView(Context context) {
        super(context);
        init(context);
    }

    public StoreTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Attaching to this view makes the inflated icon and text its children, so findViewById
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_store_tab, this, true);
        iconView = (ImageView) findViewById(R.id.iv_store_tab_icon);
        textView = (TextView) findViewById(R.id.tv_store_tab_text);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIcon(@DrawableRes int normal, @DrawableRes int selected, boolean isSelected) {
        this.normalIcon = normal;
        this.selectedIcon = selected;
        iconView.setImageResource(isSelected ? selected : normal);
    }

    /**
     * Width and height in dp.
     */
    public void setIconSize(int width, int height) {
        // Converts the dp sizes to pixels before writing them into the layout params.
        // requestLayout is needed, or the new size would not apply until something else forces a
        // layout.
        iconView.getLayoutParams().width = ScreenUtils.dpToPx(width);
        iconView.getLayoutParams().height = ScreenUtils.dpToPx(height);
        iconView.requestLayout();
    }

    public void setTextColor(int normal, int selected, boolean isSelected) {
        this.normalColor = normal;
        this.selectedColor = selected;
        textView.setTextColor(isSelected ? selected : normal);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Returns early while the views have not been found yet, for example before init has run.
        if (iconView == null) {
            return;
        }
        // A zero normalIcon means setIcon was never called, so the icon is left alone. The text
        // colour is always set, and it becomes 0 (transparent) if setTextColor was never called.
        if (normalIcon != 0) {
            iconView.setImageResource(selected ? selectedIcon : normalIcon);
        }
        textView.setTextColor(selected ? selectedColor : normalColor);
    }
}
