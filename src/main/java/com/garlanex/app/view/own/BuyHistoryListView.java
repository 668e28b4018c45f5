/*
 * Renders purchase-history rows. createView inflates a row and binds nothing; setViewData casts
 * the item to BuyHistoryModel and fills the order id, type label and value, time and amount.
 */
package com.garlanex.app.view.own;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.own.BuyHistoryModel;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.util.view.MakaListView;

public class BuyHistoryListView extends MakaListView{
    @Override
    public View createView(int key, Object value) {
        return createItemView(key,(BuyHistoryModel)value);
    }

    @Override
    public void setViewData(View view, int key, Object value) {
        setViewData(view, key, (BuyHistoryModel) value);
    }

    public BuyHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public View createItemView(int key, BuyHistoryModel bean) {
        // With no parent, the inflated row has no layout params, so it is given full screen width
        // and content height explicitly.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_buy_history,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * The bean must not be null. Every getter result is written as text, so this method only
     * formats values.
     */
    public void setViewData(View view,int key,BuyHistoryModel bean){
        TextView buy_order_id = (TextView) view.findViewById(R.id.buy_order_id);
        TextView type_name = (TextView) view.findViewById(R.id.type_name);
        TextView type_data = (TextView) view.findViewById(R.id.type_data);
        TextView datetime = (TextView) view.findViewById(R.id.datetime);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        buy_order_id.setText(bean.getmId());
        // The type name is followed by a full-width colon, e.g. "Gift：".
        type_name.setText(bean.getmTypeName()+"：");
        type_data.setText(bean.getmTypeData());
        datetime.setText(bean.getmDateTime());
        // The amount gets a yuan-sign prefix, e.g. 12 becomes "¥ 12".
        amount.setText("¥ "+bean.getmAmount());
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
