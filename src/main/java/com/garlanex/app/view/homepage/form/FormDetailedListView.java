/*
 * Lists the sign-up entries of a form on top of MakaListView. createView inflates a row 45dp tall
 * and sizes its columns through SignUpMoveLinearLayout.setViewLayoutParams. setViewData fills two
 * user-info fields, a formatted time and a star tag, and forwards tag clicks to the
 * FormItemClickListener with the row position. setHighlightView links an outside view: a touch
 * move on the list's parent clears its background, and after a bind on a non-empty list it is set
 * back to white 400ms later. While that restore is pending, pendingReset stops another one from
 * being scheduled.
 */
package com.garlanex.app.view.homepage.form;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.form.FormItemSignUpListModel;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.text.StringUtil;
import com.garlanex.app.util.view.MakaListView;

public class FormDetailedListView extends MakaListView<FormItemSignUpListModel> {

    public interface FormItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public View createView(int position, FormItemSignUpListModel data) {
        return inflateItem(position, data);
    }

    private View highlightView;
    /**
     * True while no restore is pending; cleared when the white restore is scheduled and set again
     * when it runs.
     */
    private boolean pendingReset = true;

    public FormDetailedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Must be called after this list has a parent, since the listener is set on getParent(). The
     * listener returns false, so the parent's own touch handling still runs.
     */
    public void setHighlightView(final View highlightView) {
        this.highlightView = highlightView;
        ((View) getParent()).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Fully transparent.
                    highlightView.setBackgroundColor(0x00000000);
                }
                return false;
            }
        });
    }

    public View inflateItem(int position, FormItemSignUpListModel data) {
        // Inflated without a parent, so the AbsListView params set below decide the row size. The
        // layout needs the tag, item1, item2 and time ids that setViewLayoutParams resizes.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_sign_up_list_user_info, null);
        SignUpMoveLinearLayout.setViewLayoutParams(view);
        view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                KeyboardUtil.dpToPx(45)));
        return view;
    }

    @Override
    public void setViewData(View view, final int position, FormItemSignUpListModel data) {
        ImageView tag = (ImageView) view.findViewById(R.id.tag);
        TextView item1 = (TextView) view.findViewById(R.id.item1_1);
        TextView item2 = (TextView) view.findViewById(R.id.item2_1);
        TextView time = (TextView) view.findViewById(R.id.time_1);
        View line = view.findViewById(R.id.line);
        // A null entry blanks the texts and makes the time, line and tag INVISIBLE rather than
        // GONE, so the row keeps its space.
        if (data == null) {
            item1.setText("");
            item2.setText("");
            time.setText("");
            time.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
            tag.setVisibility(View.INVISIBLE);
        } else {
            time.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            tag.setVisibility(View.VISIBLE);
            // getUserInfo must hold at least two entries; the first two fill the two text columns.
            item1.setText(data.getUserInfo().get(0));
            item2.setText(data.getUserInfo().get(1));
            time.setText(StringUtil.formatTime(data.getTime()));
            if (data.isTag()) {
                tag.setImageResource(R.drawable.maka_form_star_2);
            } else {
                tag.setImageResource(R.drawable.maka_form_star_1);
            }
            tag.setOnClickListener(new OnClickListener() {
                // The position is captured at bind time and a new listener is set on each bind, so
                // a recycled row reports its latest position.
                final int clickedPosition = position;

                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onItemClick(clickedPosition);
                    }
                }
            });
        }
        // With a non-empty list and no restore pending, this calls closeRefresh and, if a
        // highlight view is set, posts the white background restore on the current thread's looper
        // after 400ms.
        if (getSize() != 0 && pendingReset) {
            pendingReset = false;
            closeRefresh();
            if (highlightView != null) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        highlightView.setBackgroundColor(0xffffffff);
                        pendingReset = true;
                    }
                }, 400);
            }
        }
    }

    private FormItemClickListener itemListener;

    public void setOnItemListener(FormItemClickListener listener) {
        itemListener = listener;
    }

}
