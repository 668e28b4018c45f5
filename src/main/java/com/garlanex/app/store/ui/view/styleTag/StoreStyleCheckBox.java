/*
 * Text tag that shows one TagModel's name in one of two looks, selected or normal, based on the
 * model's selected flag. All three constructors load both colors and both background drawables
 * once in init. setModel then binds the model, and setCheck writes the flag back into the model
 * and reapplies the look. The model, not the view, holds the checked state.
 */
package com.garlanex.app.store.ui.view.styleTag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.garlanex.app.R;
import com.garlanex.app.store.model.TagStyleModel;

public class StoreStyleCheckBox extends AppCompatTextView {
    private Context context;
    private TagStyleModel.TagModel model;
    private Drawable selectedBackground;
    private Drawable normalBackground;
    private int textColorNormal;
    private int textColorSelected;
    public StoreStyleCheckBox(Context context) {
        super(context);
        init(context);
    }

    public StoreStyleCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoreStyleCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Before any model is bound, isModelSelected is false, so a freshly inflated view starts with
     * the normal background and text color.
     */
    private void init(Context context) {
        this.context = context;
        textColorNormal = ContextCompat.getColor(this.context, R.color.ali_feedback_black);
        textColorSelected = ContextCompat.getColor(this.context, R.color.maka_bg_color_white);
        selectedBackground = ContextCompat.getDrawable(this.context, R.drawable.store_style_checkbox_bg_select);
        normalBackground = ContextCompat.getDrawable(this.context, R.drawable.store_style_checkbox_bg_unselect);
        onInit();
        setBackground(isModelSelected()?selectedBackground:normalBackground);
        setTextColor(isModelSelected()?textColorSelected:textColorNormal);
    }

    private void onInit() {

    }

    /**
     * setModel must have run first, because the flag is written straight into the model. The look
     * is then read back from the model rather than from isCheck.
     */
    public void setCheck(boolean isCheck){
        model.setSelected(isCheck);
        setBackground(isModelSelected()?selectedBackground:normalBackground);
        setTextColor(isModelSelected()?textColorSelected:textColorNormal);
    }

    public boolean isModelSelected(){
        return model == null ? false : model.isSelected();
    }

    public boolean isTotal(){
        return model.isTotal();
    }

    /**
     * tagModel must be non-null. Passing the model's own flag to setCheck only refreshes the look
     * for the new model and leaves the flag unchanged.
     */
    public void setModel(TagStyleModel.TagModel tagModel){
        model = tagModel;
        setText(model.getName());
        setCheck(isModelSelected());
    }
}
