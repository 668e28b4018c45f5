/*
 * Shows a dialog anchored to the bottom of the screen that lists labels as tappable text rows in
 * two columns, with the currently selected label in a highlight colour. setListData splits the
 * list in half and builds the rows, tagging each with its LabelModel. A tap moves the highlight to
 * the tapped row, passes its LabelModel to the OnSelectLabel callback if one is set, and dismisses
 * the dialog.
 */
package com.garlanex.app.view.createproject.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.util.system.ScreenUtils;

import java.util.List;

public class LabelDialog extends Dialog implements android.view.View.OnClickListener {
    private List<LabelModel> mLabelList;
    private LinearLayout mList1, mList2;
    private Context mContext;
    private TextView mChoosedTextView;
    /**
     * Set once a row is highlighted during a build, so at most one row across both columns gets
     * the highlight; reset at the start of each setListData.
     */
    private boolean mClassifychoosed;
    private int mHeight;

    public LabelDialog(Context context, List<LabelModel> pList, String pCurrentSelected) {
        super(context, R.style.maka_share_dialog_style);
        this.mContext = context;
        initView(pList, pCurrentSelected);
    }

    private void initView(List<LabelModel> pList, String pCurrentSelected) {
        this.setContentView(R.layout.popwindow_classify_list);
        mList1 = (LinearLayout) findViewById(R.id.list_classify0);
        mList2 = (LinearLayout) findViewById(R.id.list_classify1);

        // Height is the screen height minus the status bar and a further 44dp; at 3x density on a
        // 1920 px screen with a 72 px status bar this is 1920 − 72 − 132 = 1716 px, and bottom
        // gravity leaves the gap at the top.
        mHeight = ScreenUtils.getScreenHeight()
                - ScreenUtils.getStatusBarHeight(mContext.getResources())
                - ScreenUtils.dpToPx(44.0F);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Full screen width; setAttributes below applies width and height together.
        params.width = ScreenUtils.getScreenWidth();
        /* 设置Dialog 弹出显示的位置 */
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.maka_select_classify_open);
        params.height = mHeight;
        dialogWindow.setAttributes(params);

        setListData(pList, pCurrentSelected);
    }

    /**
     * Can be called again to rebuild, since both columns are cleared first. The first size/2
     * labels, rounded down, go left and the rest go right, so 5 labels split 2 and 3 and a single
     * label lands only in the right column. A null or empty list leaves both columns empty.
     */
    public void setListData(List<LabelModel> pList, String pCurrentSelected) {
        mClassifychoosed = false;
        this.mLabelList = pList;
        mList1.removeAllViews();
        mList2.removeAllViews();
        if (mLabelList != null && mLabelList.size() > 0) {
            int length = mLabelList.size() / 2;
            addViewForClassifyList(mList1, mLabelList.subList(0, length), pCurrentSelected);
            addViewForClassifyList(mList2, mLabelList.subList(length,
                    mLabelList.size()), pCurrentSelected);
        }
    }

    private void addViewForClassifyList(LinearLayout listView, List<LabelModel> pList,
                                        String pCurrentSelected) {
        TextView textView;
        // One params object is shared by every row in this column, making all rows 46dp high and
        // full width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(46.0F));
        for (int i = 0; i < pList.size(); i++) {
            textView = new TextView(mContext);
            textView.setLayoutParams(params);
            textView.setText(pList.get(i).getName());
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            // Only the first item whose id equals pCurrentSelected is highlighted. Later equal items
            // stay grey.
            if (!mClassifychoosed && pCurrentSelected != null
                    && pCurrentSelected.equals(pList.get(i).getId())) {
                textView.setTextColor(Color.parseColor("#42C2B3"));
                mChoosedTextView = textView;
                mClassifychoosed = true;
            } else {
                textView.setTextColor(Color.parseColor("#9B9B9B"));
            }
            // onClick checks for this LabelModel tag and hands it to the callback.
            textView.setTag(pList.get(i));
            textView.setOnClickListener(this);
            listView.addView(textView);
        }
    }

    @Override
    public void onClick(View View) {
        // Only rows built by addViewForClassifyList carry a LabelModel tag; any other view is
        // ignored.
        if (View.getTag() != null && View.getTag() instanceof LabelModel) {
            if (mChoosedTextView != null) {
                mChoosedTextView.setTextColor(Color.parseColor("#9B9B9B"));
            }
            LabelModel bean = (LabelModel) View.getTag();
            // The callback runs before the highlight moves and before dismiss; with no callback
            // set, a tap still moves the highlight and closes the dialog.
            if (mSelectLabel != null) {
                mSelectLabel.selectLabel(bean);
            }
            this.mChoosedTextView = (TextView) View;
            mChoosedTextView.setTextColor(Color.parseColor("#42C2B3"));
            this.dismiss();
        }
    }

    /*************************
     * 选中标签后的回调, 由调用这个对话框的地方实现
     *************************************************************************
     */

    private OnSelectLabel mSelectLabel;

    public OnSelectLabel getmSelectLabel() {
        return mSelectLabel;
    }

    public void setmSelectLabel(OnSelectLabel pSelectLabel) {
        this.mSelectLabel = pSelectLabel;
    }

    public interface OnSelectLabel {
        void selectLabel(LabelModel mChoosedCalss);
    }
}
