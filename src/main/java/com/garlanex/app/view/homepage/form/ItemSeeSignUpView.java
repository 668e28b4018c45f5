/*
 * Row view for one form in a list of forms. It inflates its layout into itself and shows the
 * title, time, today's and total sign-up counts and a red dot. Clicks go to an
 * OnItemSeeSignUpClickListener, taken from the context when the context implements it and
 * replaceable through the setter. A click on the delete view asks the listener to delete the
 * model, and a click on the row asks it to open the model. Both callbacks pass the model stored by
 * setData.
 */
package com.garlanex.app.view.homepage.form;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.form.SeeSignUpModel;
import com.garlanex.app.ui.homepage.form.OnItemSeeSignUpClickListener;

public class ItemSeeSignUpView extends FrameLayout implements View.OnClickListener {

    SeeSignUpModel model;
    TextView titleView;
    TextView timeView;
    TextView todayNumView;
    TextView totalNumView;

    View redDotView;

    View deleteView;
    OnItemSeeSignUpClickListener clickListener;

    public ItemSeeSignUpView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated with this view as root, so the layout's views become children of this
        // FrameLayout.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_see_sign_up, this);
        titleView = ((TextView) v.findViewById(R.id.formTitle));
        timeView = ((TextView) v.findViewById(R.id.formTime));
        todayNumView = ((TextView) v.findViewById(R.id.todayNum));
        totalNumView = ((TextView) v.findViewById(R.id.totalNum));
        deleteView = v.findViewById(R.id.deleteForm);
        redDotView = v.findViewById(R.id.readNewMessageToast);
        if (getContext() instanceof OnItemSeeSignUpClickListener) {
            clickListener = (OnItemSeeSignUpClickListener) getContext();
        }
        deleteView.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void setData(SeeSignUpModel data) {
        this.model = data;

        // The title may contain HTML; it is converted to plain text and cut to its first line so
        // the row shows one line.
        String t = Html.fromHtml(data.getTitle()).toString();
        t = stripAfterNewline(t);
        titleView.setText(t);
        timeView.setText(data.getDatetime());
        todayNumView.setText(data.getTodayNum());
        totalNumView.setText(data.getTotalNum());

        // Counts are compared as trimmed strings, so "0" and " 0 " both count as zero, and a null
        // count throws. Zero and non-zero counts get different colours.
        if (!data.getTodayNum().trim().equals("0")) {
            todayNumView.setTextColor(0xff42c2b3);
        } else {
            todayNumView.setTextColor(0xffdbdbdb);
        }
        // Delete is offered only when the total count is zero; any sign-up hides it.
        if (!data.getTotalNum().trim().equals("0")) {
            totalNumView.setTextColor(0xff039bed);
            deleteView.setVisibility(GONE);
        } else {
            totalNumView.setTextColor(0xffdbdbdb);
            deleteView.setVisibility(VISIBLE);
        }

        // The red dot shows only when getRed is exactly "1"; null or any other value hides it.
        if ("1".equals(data.getRed())) {
            redDotView.setVisibility(VISIBLE);
        } else {
            redDotView.setVisibility(GONE);
        }
    }

    public OnItemSeeSignUpClickListener getmOnItemSeeSignUpClickListener() {
        return clickListener;
    }

    public void setmOnItemSeeSignUpClickListener(OnItemSeeSignUpClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Cuts at the first newline; after the cut no newline remains, so the next pass returns.
     * Example: "A\nB\nC" gives "A", and text without a newline comes back unchanged.
     */
    private String stripAfterNewline(String in) {
        String result = in;
        while (true) {
            int i = result.indexOf("\n");
            if (i == -1) {
                return result;
            }
            result = result.substring(0, i);
        }
    }

    private void notifyDelete() {
        if (clickListener != null) {
            clickListener.deleteItem(model);
        }
    }


    @Override
    public void onClick(View view) {
        // Matches by identity: the delete view triggers delete, the row itself triggers item
        // click, and clicks from other views are ignored.
        if (deleteView == view) {
            notifyDelete();
        } else if (view == this) {
            if (clickListener != null) {
                clickListener.onItemClick(model);
            }
        }
    }
}
