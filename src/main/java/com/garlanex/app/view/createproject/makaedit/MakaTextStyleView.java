/*
 * Provides a style panel for a selected element with a colour list, a gravity picker, a text-size
 * seek bar and a jump label. setData loads the model's gravity, colour, current size and original
 * size into those widgets, and user changes are reported through onTextStyleListener. The seek bar
 * covers an eleven-entry window of the mSize table placed around the original size. mTextSizeIndex
 * holds the window start, and each step of 10 in progress moves one entry. A colour pick goes to
 * background, border or text colour depending on the model type.
 */
package com.garlanex.app.view.createproject.makaedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.MakaViewModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.view.createproject.animation.MakaAnimation;
import com.garlanex.app.view.createproject.view.ColorChooseListView;
import com.garlanex.app.view.createproject.view.MoveGravityView;

public class MakaTextStyleView extends MakaAnimation implements ColorChooseListView.OnColorCLickListener,
        MoveGravityView.OnGravityClickListener {
    private SeekBar mSeekBar = null;
    protected onTextStyleListener mOnStyleListener = null;
    protected ColorChooseListView mColorChooseListView = null;
    private MoveGravityView mMoveClickView = null;
    protected TextView mTextValuesView = null;
    /**
     * Start of the seek bar window in mSize, recomputed by dealSeekBarProgress.
     */
    private int mTextSizeIndex = 9;
    /**
     * Position of the current size within the window; the seek bar shows this value times 10.
     */
    private int mProgress = 5;
    /**
     * Twenty ascending sizes; the seek bar maps onto an eleven-entry slice of this table.
     */
    private int[] mSize = {18, 20, 22, 24, 26, 28, 30, 32, 36, 40, 48, 56, 60, 72, 96, 112, 128, 144, 288, 576};

    public MakaTextStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MakaTextStyleView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void setData(MakaViewModel model) {
        super.setData(model);
        if (model != null) {
            setData(model.getGrivity(), model.getTextcolor(), model.getTextSize(), model.getOriginTextSize());
        }
    }

    public void setOnstyleListener(onTextStyleListener l) {
        mOnStyleListener = l;
    }

    /**
     * Widgets that were not found are skipped, so only the parts that exist are updated.
     */
    private void setData(final int grivity, final int color, final int textSize, int originSize) {
        setChooseColor(color);
        if (mMoveClickView != null) {
            mMoveClickView.setGrivity(grivity);
        }
        if (mSeekBar != null) {
            dealSeekBarProgress(textSize, originSize);
        }

    }

    /**
     * 处理seekbar 的progress 的变化
     * 
     * @param defultSize
     * @param originSize
     */
    private void dealSeekBarProgress(int defultSize, int originSize) {
        // If originSize is not in the table, index 9 (size 40) is used.
        mTextSizeIndex = 9;
        for (int i = 0; i < mSize.length; ++i) {
            if (originSize == mSize[i]) {
                mTextSizeIndex = i;
                break;
            }
        }
        // Places the window in one of three ways. Below index 5 it starts at 0. At index 15 or
        // more, mProgress becomes index - 9 and the start becomes 9, giving the last eleven
        // entries. Otherwise the start is index - 5, so the original size sits at position 5.
        // Example: originSize 40 is index 9, so the start is 4 and the window runs 26..96.
        if (mTextSizeIndex - 5 < 0)
            mTextSizeIndex = 0;
        else if (mTextSizeIndex + 5 >= mSize.length) {
            mProgress = mTextSizeIndex + 10 - mSize.length + 1;
            mTextSizeIndex = mTextSizeIndex - mProgress;

        } else {
            mTextSizeIndex = mTextSizeIndex - 5;

        }
        // The window end is capped at the table length.
        int end = mTextSizeIndex + 11 >= mSize.length ? mSize.length : mTextSizeIndex + 11;
        end = end >= 0 ? end : 0;
        // If defultSize is inside the window, its position becomes mProgress; otherwise mProgress
        // keeps its earlier value. Example: with start 4, size 48 at index 10 gives mProgress 6
        // and a seek bar progress of 60.
        for (int i = mTextSizeIndex; i < end; ++i) {
            if (mSize[i] == defultSize) {
                mProgress = i - mTextSizeIndex;
                break;
            }
        }
        mSeekBar.setProgress(mProgress * 10);
    }

    protected void setChooseColor(int color) {
        if (mColorChooseListView != null) {
            mColorChooseListView.setColor(color, this);
        }
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_text_style_item, this);
        mSeekBar = (SeekBar) findViewById(R.id.textViewsize);
        // The colour list is looked up only outside the layout editor preview, which is why
        // setChooseColor checks it for null.
        if (!isInEditMode()) {
            mColorChooseListView = (ColorChooseListView) findViewById(R.id.colorchooseListView);
            mColorChooseListView.setScrollView((HorizontalScrollView) findViewById(R.id.scrollView));
        }
        mMoveClickView = (MoveGravityView) findViewById(R.id.textgravity);
        mTextValuesView = (TextView) findViewById(R.id.textTextJump);
        mTextValuesView.setOnClickListener(this);
        mMoveClickView.setOnGravityClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user report a size; the setProgress call in
                // dealSeekBarProgress is ignored here.
                if (fromUser) {
                    // Dividing by 10 gives a window position, so progress 60 gives 6, and the size
                    // at mTextSizeIndex + 6 is reported. The bounds check keeps that index inside
                    // mSize.
                    int dParam = progress / 10;
                    if (mOnStyleListener != null && dParam < mSize.length
                            && mTextSizeIndex + dParam < mSize.length) {
                        mOnStyleListener.onTextSize(mSize[dParam + mTextSizeIndex]);
                    }
                }
            }
        });
    }

    @Override
    public void onColorListener(int color) {
        // On an EditProjectActivity host, a new step is started before the colour is applied.
        if (mActivity instanceof EditProjectActivity)
            ((EditProjectActivity) mActivity).newStep();
        if (mOnStyleListener != null) {
            // Model types 1 and 16 take the colour as background colour, 9 as border colour, and
            // every other type as text colour.
            switch (mModels.getType()) {
                case 1:
                case 16:
                    mOnStyleListener.onBackGroundColor(color);
                    break;
                case 9:
                    mOnStyleListener.onBorderColor(color);
                    break;
                default:
                    mOnStyleListener.onTextColor(color);
                    break;

            }

        }
    }

    @Override
    public void onMoveBackgroundColor() {
    }

    @Override
    public void onGriviryClick(int mGravity) {
        mOnStyleListener.onGravity(mGravity);
    }

    @Override
    public void onClick(View v) {
        if (mOnStyleListener != null) {
            if (v == mTextValuesView) {
                // The label's current text decides the action: it is compared with two string
                // resources, and any other label does nothing.
                if (mTextValuesView.getText().equals(getResources().getText(R.string.maka_text_valus))) {
                    mOnStyleListener.onJumpToTextValues();
                } else if (mTextValuesView.getText().equals(getResources().getText(R.string.maka_pull_edit_values))) {
                    mOnStyleListener.onJumpToPushBackValues();
                }
            }
        }
    }

    public interface onTextStyleListener {
        void onTextColor(final int color);

        void onBackGroundColor(final int color);

        void onBorderColor(final int color);

        void onTextSize(int size);

        void onGravity(int gravityType);

        void OnJumpToLink();

        void onJumpToTextValues();

        void onJumpToPushBackValues();

    }

}
