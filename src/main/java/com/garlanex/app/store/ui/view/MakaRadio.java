/*
 * A radio-style view that holds an unselected frame and a selected frame and shows the selected
 * frame only while checked. Both backgrounds and the initial checked state are read from the
 * MakaRadio styleable attributes when the view is inflated. TabSelectionManager drives it through
 * check, isChecked and reset.
 */
package com.garlanex.app.store.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garlanex.app.R;

public class MakaRadio extends RelativeLayout implements TabSelectionManager.SelectableView {

    private Context context;
    private RelativeLayout rootView;
    private FrameLayout unselectedView;
    private FrameLayout selectedView;

    /**
     * Written only through setChecked, which also updates the selected frame's visibility, so the
     * flag and the display stay in step.
     */
    private boolean checked = false;

    public MakaRadio(Context context) {
        super(context);
    }

    public MakaRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MakaRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        rootView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.view_maka_radio, this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MakaRadio);
        unselectedView = (FrameLayout)rootView.findViewById(R.id.unselected_view);
        selectedView = (FrameLayout)rootView.findViewById(R.id.selected_view);

        Drawable selectedBackground = ContextCompat.getDrawable(MakaRadio.this.context, R.drawable.icon_selected2);
        Drawable unselectedBackground = ContextCompat.getDrawable(MakaRadio.this.context, R.drawable.icon_unselected);
        if (array != null) {
            // styleable indices: 0 selected background, 1 checked, 2 unselected background
            selectedBackground = array.getDrawable(0);
            unselectedBackground = array.getDrawable(2);
            // When the attribute is absent the radio starts unchecked.
            checked = array.getBoolean(1, false);
            array.recycle();
        }
        // Called before the backgrounds are applied, which is fine because it only changes
        // visibility.
        setChecked(checked);

        unselectedView.setBackground(unselectedBackground);
        selectedView.setBackground(selectedBackground);
    }

    @Override
    public void check(boolean selected) {
        setChecked(selected);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void reset() {
        // Flips the current state rather than forcing it off: a checked radio becomes unchecked,
        // and an unchecked one becomes checked.
        setChecked(!checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Only the selected frame's visibility changes; the unselected frame keeps whatever
        // visibility the layout gave it.
        selectedView.setVisibility(checked ? VISIBLE : GONE);
    }

}
