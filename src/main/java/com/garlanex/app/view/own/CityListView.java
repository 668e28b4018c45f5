/*
 * Lists city names under a header of hot-city buttons. The constructor adds the header, wires
 * every button and takes the hosting context as the HotCityListener. A button tap reports that
 * button's visible text. List rows show each city string cut at its first underscore.
 */
package com.garlanex.app.view.own;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.view.MakaListView;

public class CityListView extends MakaListView implements View.OnClickListener {
    private HotCityListener hotCityListener;

    @Override
    public View createView(int key, Object value) {
        return createItemView(key,(String)value);
    }

    @Override
    public void setViewData(View view, int key, Object value) {
        setViewData(view, key, (String) value);
    }

    public CityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs during construction, so the header always precedes any rows.
        initHotCities();
    }

    private void initHotCities(){
        View headerView = getInflaterView(R.layout.view_city_choose_head);
        addHeaderView(headerView);
        LinearLayout hotCity = (LinearLayout) headerView.findViewById(R.id.hotCity);
        // Each child of hotCity must be a LinearLayout with at least three children.
        for(int i = 0;i<hotCity.getChildCount();i++){
            LinearLayout llline = (LinearLayout) hotCity.getChildAt(i);
            llline.getChildAt(0).setOnClickListener(this);
            // Tags number the buttons row by row: row i, column c gets i*3+c, so the third button
            // of the second row gets 5. onClick reads the text, not this tag.
            llline.getChildAt(0).setTag(i*3);
            llline.getChildAt(1).setOnClickListener(this);
            llline.getChildAt(1).setTag(i*3+1);
            llline.getChildAt(2).setOnClickListener(this);
            llline.getChildAt(2).setTag(i*3+2);
        }
        // The hosting context must implement HotCityListener, or this cast throws
        // ClassCastException.
        hotCityListener = (HotCityListener) getContext();
    }

    public View createItemView(int key, String bean) {
        return LayoutInflater.from(getContext()).inflate(R.layout.item_city,null);
    }

    public void setViewData(View view,int key,String city){
        TextView textView = (TextView) view.findViewById(R.id.textView);
        // Keeps only the text before the first underscore, so "Shanghai_x" shows "Shanghai". A
        // name without an underscore is shown unchanged.
        int index = city.indexOf("_");
        if(index>=0)
            city = city.substring(0, index);
        textView.setText(city);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    protected boolean isLoadMore() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if(hotCityListener!=null){
            // Only the header buttons use this listener, and each is assumed to be a TextView.
            TextView textView = (TextView) v;
            hotCityListener.onHotClick(textView.getText().toString());
        }
    }
    public interface HotCityListener{
        public void onHotClick(String city);
    }
}
