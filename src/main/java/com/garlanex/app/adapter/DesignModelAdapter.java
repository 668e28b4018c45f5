/*
 * Builds the square cells of a two-column grid of design templates through MakaBaseAdapter's
 * newView and bindView hooks, and opens the chosen template's topic screen on click. newView
 * inflates a cell and sizes its image. bindView then sets a random placeholder color, loads the
 * network image and sets the title.
 */
package com.garlanex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.DesignModel;
import com.garlanex.app.ui.homepage.DesignTopicActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.imagecache.NetworkImageLoader;
import com.garlanex.app.util.system.ScreenUtils;

@Deprecated
public class DesignModelAdapter extends MakaBaseAdapter<DesignModel> implements AdapterView.OnItemClickListener {
    private static final int[] CREATION_ICONS = {R.drawable.maka_creation_recruitment2x,
            R.drawable.maka_creation_holiday2x, R.drawable.maka_creation_meeting2x,
            R.drawable.maka_creation_wedding2x};
    private static final String LOG_TAG = "TAG";
    /**
     * May be null at construction. In that case newView borrows the loader from the hosting
     * HomeActivity, so the context must then be a HomeActivity.
     */
    private NetworkImageLoader imageLoader;
    /**
     * Side of each square image in px. newView sets it and bindView reads it, and it stays 0 until
     * newView has run once.
     */
    private int itemSize;

    public DesignModelAdapter(Context context, NetworkImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
    }

    @Override
    protected View newView(final int position, DesignModel item, ViewGroup parent) {
        Log.i("DesignModelAdapter", "new view pisiton" + position);
        if (imageLoader == null) {
            imageLoader = ((HomeActivity) (context)).getmImageLoader();
        }
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_classfy_design_model, null);
        DesignModelViewHolder holder = new DesignModelViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.image);
        holder.titleView = (TextView) convertView.findViewById(R.id.name);
        // Two cells share the width left after 18 dp. On a 1080 px screen where 18 dp is 54 px,
        // each side is (1080 - 54) / 2 = 513 px.
        itemSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(18.0F)) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
        holder.imageView.setLayoutParams(params);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(View view, int position, DesignModel model) {
        DesignModelViewHolder holder = (DesignModelViewHolder) view.getTag();
        Log.i("DesignModelAdapter", "bind view pisiton" + position);
        // A color picked at random from the first 16 entries of MakaBaseAdapter.COLORS shows until
        // the image arrives.
        holder.imageView.setBackgroundColor(Color.parseColor(COLORS[RANDOM.nextInt(16)]));
        imageLoader.loadImageIntoView(model.getPic(), itemSize, itemSize, holder.imageView);
        holder.titleView.setText(model.getTitle());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击打开设计专题
        Log.i("TAG", "on item click");
        ((MakaCommonActivity)context).addUmengClickStatistics("ProjectProject_Template_ClickKey");
        // The line above casts the context to MakaCommonActivity to count the click, so the
        // context must be of that type. The template at the clicked position is then opened.
        DesignTopicActivity.open(context, items.get(position));

    }

    class DesignModelViewHolder {
        private ImageView imageView;
        private TextView titleView;
    }
}
