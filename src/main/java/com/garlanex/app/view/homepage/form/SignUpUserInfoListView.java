/*
 * MakaListView of plain strings, one per user-info field, each shown as a title and a value. Each
 * string holds the title and value around the marker "@nabs". setViewData shows the trimmed text
 * before the marker as the title and the trimmed text after it as the value. isLoadMore returns
 * false.
 */
package com.garlanex.app.view.homepage.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.view.MakaListView;

public class SignUpUserInfoListView extends MakaListView<String> {

    @Override
    public View createView(int position, String data) {
        return createItemView(position, data);
    }

	public SignUpUserInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public View createItemView(int position, String data) {
		// Inflated without a parent, so the layout root's own layout params are not applied.
		return LayoutInflater.from(getContext()).inflate(
				R.layout.item_sign_up_user_info, null);
	}

	@Override
	public void setViewData(View view, int position, String data) {
		TextView title = (TextView) view.findViewById(R.id.user_info_title);
		TextView value = (TextView) view.findViewById(R.id.user_info_value);
		// Null, empty or marker-free strings leave the row's texts as they were. index + 5 skips
		// the five marker characters, e.g. "Phone @nabs 123" gives title "Phone" and value "123".
		if (data != null && data.length() != 0) {
			int index = data.indexOf("@nabs");
			if (index != -1) {
				title.setText(data.subSequence(0, index).toString().trim());
				value.setText(data.substring(index + 5).trim());
			}
		}
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	protected boolean isLoadMore() {
		return false;
	}

}
