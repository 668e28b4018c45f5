/*
 * A recharge option for a custom amount. Unchecked, it shows a title; checked, it swaps the title
 * for an edit field, focuses it and simulates a tap on it. It sizes itself as an equal-weight 55dp
 * cell and carries a recharge bean set by the caller, and TabSelectionManager toggles it through
 * the SelectableView methods.
 */
package com.garlanex.app.store.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.utils.ViewUtil;
import com.garlanex.app.store.model.RechargeModel;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.view.MakaEditText;

public class RechargeAnyPriceRadio extends RelativeLayout implements TabSelectionManager.SelectableView {

    private Context context;
    private RelativeLayout rootView;
    private TextView titleView;
    private RelativeLayout editLayout;
    private MakaEditText priceEt;

    private boolean checked = false;

    private RechargeModel.RechargeListBean model;

    public RechargeAnyPriceRadio(Context context) {
        super(context);
        init(context);
    }

    public RechargeAnyPriceRadio(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeAnyPriceRadio(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MakaEditText getPriceEt() {
        return priceEt;
    }

    public RechargeModel.RechargeListBean getModel() {
        return model;
    }

    private void init(Context context) {
        this.context = context;
        rootView = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.view_recharge_any_price, this);
        titleView = (TextView) rootView.findViewById(R.id.text);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.edit);
        priceEt = (MakaEditText) rootView.findViewById(R.id.price_et);

        // Width 0 with weight 1 shares a horizontal LinearLayout row equally with the sibling
        // options, and the height is 55dp converted to pixels for the current screen.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ScreenUtils.dpToPx(55.0F), 1.0F);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
    }

    public void setModel(RechargeModel.RechargeListBean model) {
        this.model = model;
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
        // Flips the state like the other selectable views; from checked, this hides the field and
        // shows the title again.
        setChecked(!checked);
    }

    private void setChecked(boolean checked) {
        this.checked = checked;
        titleView.setVisibility(checked ? GONE : VISIBLE);
        editLayout.setVisibility(checked ? VISIBLE : GONE);

        // Focus and the simulated tap happen only when the option is checked, so the field becomes
        // active as soon as the option is chosen.
        if (checked) {
            priceEt.requestFocus();
            ViewUtil.simulateTap(priceEt);
        }
    }

    public void setTextListener(TextWatcher textWatcher) {
        // Each call adds another watcher and keeps any earlier ones.
        priceEt.addTextChangedListener(textWatcher);
        // setFilters replaces any existing filters and caps entry at four characters: "9999" is
        // accepted, and a fifth character is rejected.
        priceEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

}
