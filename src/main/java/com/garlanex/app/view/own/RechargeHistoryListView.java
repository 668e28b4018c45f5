/*
 * Renders recharge-history rows. createView inflates an item_recharge_history row at full screen
 * width; setViewData casts each item to RechargeHistoryModel and shows its order id, time and
 * amount.
 */
package com.garlanex.app.view.own;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.own.RechargeHistoryModel;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.view.MakaListView;

public class RechargeHistoryListView extends MakaListView{

    @Override
    public View createView(int key, Object value) {
        return createItemView(key,(RechargeHistoryModel)value);
    }

    @Override
    public void setViewData(View view, int key, Object value) {
        setViewData(view, key, (RechargeHistoryModel) value);
    }

    public RechargeHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public View createItemView(int key, RechargeHistoryModel bean) {
        // With no parent, the row gets its layout params here: full screen width and content
        // height.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_recharge_history,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }


    /**
     * The bean must not be null. Each field goes straight into its TextView.
     */
    public void setViewData(View view,int key,RechargeHistoryModel bean){
        TextView orderid = (TextView) view.findViewById(R.id.recharge_order_id);
        TextView datetime = (TextView) view.findViewById(R.id.recharge_datetime);
        TextView amount = (TextView) view.findViewById(R.id.amount_recharge);
        orderid.setText(bean.getmId());
        datetime.setText(bean.getmDateTime());
        // The amount gets a yuan suffix, e.g. 30 becomes "30元".
        amount.setText(bean.getmAmount()+"元");

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
