/*
 * Renders notification rows for a list base class whose items arrive as JSON strings. createView
 * and setViewData cast the untyped item to String and pass it to the typed overloads.
 * createItemView inflates a row sized to the screen width. setViewData parses the string into a
 * NotifyModel with a shared Gson and fills in the title, description, tag marker and detail link.
 */
package com.garlanex.app.view.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garlanex.app.R;
import com.garlanex.app.model.homepage.NotifyModel;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.system.ScreenUtils;
import com.umeng.socialize.utils.Log;

public class MakaNotifyListView extends com.garlanex.app.util.view.MakaListView {
    private static final String TAG = "MakaNotifyListView";
    private static final Gson GSON = new Gson();

    @Override
    public View createView(int position, Object data) {
        return createItemView(position, (String) data);
    }

    @Override
    public void setViewData(View view, int position, Object data) {
        setViewData(view, position, (String) data);
    }

    @Override
    public int getItemCount() {
        return 0;
    }


    public MakaNotifyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View createItemView(int pos, String data) {
        // The row is inflated without a parent, so it gets explicit layout params: the full screen
        // width and a height that wraps its content.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_notify_list, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }


    public void setViewData(final View convertView, int pos, String data) {
        Log.i(TAG, "----item data=" + data);
        final NotifyModel itemRowData = GSON.fromJson(data, NotifyModel.class);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView view = (TextView) convertView.findViewById(R.id.to_detail);
        title.setText(itemRowData.getTitle());
        content.setText(itemRowData.getDescription());
        // An empty tag clears any marker left over on a reused row; otherwise the label drawable
        // is placed at the right end of the title.
        if (StringUtil.isEmpty(itemRowData.getTag())) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.maka_label, 0);
        }

        // Type "-1" marks a notice with no detail: the row stops taking clicks and the detail link
        // is removed from the layout.
        if ("-1".equals(itemRowData.getType())) {
            convertView.setClickable(false);
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
}
