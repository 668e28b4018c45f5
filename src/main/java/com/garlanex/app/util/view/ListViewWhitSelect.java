/*
 * List of selectable music rows, each backed by a map whose keys hold the title ("1"), a type
 * label ("2"), an indicator drawable id ("3"), a text colour id ("4") and a URL ("5"). Tapping a
 * row marks it as the single selection by rewriting its map and the previous one, then refreshes
 * the list. It also reports the row's URL and title to an optional OnItemMusicListener on a new
 * thread.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.system.KeyboardUtil;

import java.util.List;
import java.util.Map;

public class ListViewWhitSelect extends MakaListView<Map<String, Object>> {
    List<Map<String, Object>> mData;

    /**
     * The currently selected row map; identity, not equality, decides whether a tap changes the
     * selection.
     */
    Map<String, Object> mMap = null;
    private OnItemMusicListener mOnItemMusic = null;

    public int SELECT_IS = R.drawable.maka_music_play;
    public int SELECT_NOT = R.drawable.maka_bg_alpha_rect;


    public ListViewWhitSelect(Context context) {
        super(context);
    }

    public ListViewWhitSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setSelectMap(Map<String, Object> map) {
        this.mMap = map;
    }

    public Map<String, Object> getSelectMap() {
        return mMap;
    }

    public void setOnItemMusicListener(OnItemMusicListener musicListener) {
        this.mOnItemMusic = musicListener;

    }

    @Override
    public View createView(int position, Map<String, Object> map) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_music_select, null);
        // Each row is 44 dp tall.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,KeyboardUtil.dpToPx(44.0f)));
        return view;
    }

    @Override
    public void setViewData(View convertView, int position, Map<String, Object> data) {
        // A missing key or a value of the wrong type throws and is printed, leaving the row partly
        // filled.
        try {
            ((TextView) convertView.findViewById(R.id.textView)).setText(data.get("1").toString());
            ((TextView) convertView.findViewById(R.id.type)).setText(data.get("2").toString());
            ((ImageView) convertView.findViewById(R.id.selectimageView)).setImageResource((int) data.get("3"));
            ((TextView) convertView.findViewById(R.id.textView)).setTextColor(getResources().getColor((int)data.get("4")));
            // The map is stored as the tag so the shared click listener can find the row's data.
            convertView.setTag(data);
            convertView.setOnClickListener(mClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnClickListener mClickListener = new OnClickListener() {
        private Map<String, Object> maps;

        @Override
        public void onClick(View v) {
            maps = (Map<String, Object>) v.getTag();
            if (maps != null) {
                // Tapping the row that is already selected does nothing, not even a new callback.
                if (maps != mMap) {
                    if (mMap != null) {
                        mMap.put("3", SELECT_NOT);
                        mMap.put("4", R.color.maka_font_color_white);
                    }
                    maps.put("3", SELECT_IS);
                    maps.put("4", R.color.maka_color_green);
                    mMap = maps;
                    // Only the maps change; the refresh makes setViewData redraw both rows with
                    // the new icon and colour.
                    notifyDataSetChanged();

                    if (mOnItemMusic != null) {
                        // The callback runs on a fresh Player thread, so listener code runs off
                        // the main thread.
                        Player p = new Player();
                        p.url = (String) mMap.get("5");
                        p.name = (String) mMap.get("1");
                        p.start();
                    }

                }
            }
        }
    };

    class Player extends Thread {
        public String url = "";
        public String name = "";
        @Override
        public void run() {
            super.run();
            mOnItemMusic.onMusicListener(url,name);
        }
    }


    @Override
    public int getItemCount() {
        return 0;
    }

    public interface OnItemMusicListener {
        void onMusicListener(String url,String name);

    }
}
