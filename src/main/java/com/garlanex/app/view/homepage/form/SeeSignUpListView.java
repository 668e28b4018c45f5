/*
 * MakaListView of forms whose rows are ItemSeeSignUpView instances. createView builds each row at
 * full width and wrapped height and gives it this list's click listener. setViewData passes the
 * model to the row. isLoadMore returns false.
 */
package com.garlanex.app.view.homepage.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garlanex.app.model.homepage.form.SeeSignUpModel;
import com.garlanex.app.ui.homepage.form.OnItemSeeSignUpClickListener;
import com.garlanex.app.util.view.MakaListView;

public class SeeSignUpListView extends MakaListView<SeeSignUpModel> {

    @Override
    public View createView(int position, SeeSignUpModel data) {
        return createItemView(position, data);
    }

    /**
     * Affects only rows created after this call, because createItemView copies the listener into
     * each new row.
     */
    public void setmItemSeeSignUpClickListener(OnItemSeeSignUpClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public SeeSignUpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnItemSeeSignUpClickListener clickListener;

    public View createItemView(int position, SeeSignUpModel data) {
        ItemSeeSignUpView item = new ItemSeeSignUpView(getContext());
        item.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // When no listener is set on the list, the row keeps the one it took from its context, if
        // any.
        if (clickListener != null) {
            item.setmOnItemSeeSignUpClickListener(clickListener);
        }
        return item;
    }

    @Override
    protected boolean isLoadMore() {
        return false;
    }


    @Override
    public void setViewData(View view, int position, SeeSignUpModel data) {
        // Views of any other type are left unchanged.
        if (view instanceof ItemSeeSignUpView) {
            ItemSeeSignUpView item = (ItemSeeSignUpView) view;
            item.setData(data);
        }
    }

}
