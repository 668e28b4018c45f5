package com.garlanex.app.store.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garlanex.app.R;
import com.garlanex.app.store.model.RechargeModel;
import com.garlanex.app.util.system.ScreenUtils;

/**
 * A fixed-amount recharge option drawn as a centred TextView. Its text is the bean's name, and its
 * background switches between a selected and an unselected outline drawable. Like the
 * custom-amount option, it is an equal-weight 55dp cell and answers TabSelectionManager through
 * check, isChecked and reset.
 */
public class RechargePriceRadio extends TextView implements TabSelectionManager.SelectableView {

    private Context context;

    private Drawable unselectedBackground;
    private Drawable selectedBackground;

    private boolean checked = false;

    private RechargeModel.RechargeListBean model;

    public RechargePriceRadio(Context context) {
        super(context);
        init(context);
    }

    public RechargePriceRadio(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargePriceRadio(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RechargeModel.RechargeListBean getModel() {
        return model;
    }

    private void init(Context context) {
        ButterKnife.bind(this);
        this.context = context;
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ScreenUtils.dpToPx(55.0F), 1.0F);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(this.context, R.color.green_cutout_text_focus));

        // Both drawables are loaded once here, so toggling only swaps references and never reloads
        // resources.
        this.selectedBackground = ContextCompat.getDrawable(this.context, R.drawable.maka_corner3_hollow_white_green_);
        this.unselectedBackground = ContextCompat.getDrawable(this.context, R.drawable.maka_corner3_hollow_white_gray_);
        // Starts unselected, matching the initial false value of checked.
        setBackground(unselectedBackground);
    }

    public void setModel(RechargeModel.RechargeListBean model) {
        this.model = model;
        // The model must be non-null, because its name is read immediately to set the text.
        setText(model.getName());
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
        // Flips the state rather than forcing it off: checked becomes unchecked, and unchecked
        // becomes checked.
        setChecked(!checked);
    }

    private void setChecked(boolean checked) {
        this.checked = checked;
        setBackground(checked ? selectedBackground : unselectedBackground);
    }
}
