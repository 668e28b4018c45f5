/*
 * A text item holding one TextView child, created on the first setData. It applies text, colour,
 * size, side padding, line spacing, bold and gravity from the presenter's text model. After
 * content changes it sizes the selection frame through MakaView's border methods, either at once
 * or after the TextView's first layout. Setters call the MakaView version first and then copy the
 * value onto the TextView. On each size change it stores the ratio of unwrapped text width to view
 * width in the item's original JSON.
 */
package com.garlanex.app.view.createproject.makaview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;
import com.garlanex.app.model.createproject.pdata.FormModel;
import com.garlanex.app.model.createproject.pdata.FormViewDataModel;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.view.createproject.util.MakaCreateView;
import com.garlanex.app.view.createproject.util.MakaUtil;

import org.json.JSONObject;

public class MakaTextView extends MakaView {
    public static String TAG = "MakaTextView";

    public static final String TEXT_ALIGN_LEFT = "left";
    public static final String TEXT_ALIGN_CENTER = "center";
    public static final String TEXT_ALIGN_RIGHT = "right";

    public final static String TEXT_VALIGN_TOP = "top";
    public final static String TEXT_VALIGN_MIDDLE = "middle";
    public final static String TEXT_VALIGN_BOTTOM = "bottom";

    /**
     * Public form links set from outside; setTexts copies the text into both when isHtml is
     * "form".
     */
    public FormViewDataModel mFormViewDataModel;
    public FormModel mFormModel;
    public MakaGalleryImageView mGalleryImageView;

    public void setmGalleryImageView(MakaGalleryImageView makaGalleryImageView) {
        this.mGalleryImageView = makaGalleryImageView;
    }

    public MakaGalleryImageView getGalleryImageView() {
        return mGalleryImageView;
    }
    /**
     * Holds CENTER_HORIZONTAL until setData reads the model's gravity.
     */
    protected int mGravity = Gravity.CENTER_HORIZONTAL;

    /**
     * Text size in model units; setTextSizes converts it to pixels with getWebToNativeSize.
     */
    protected int mTextSize = 40;

    /**
     * Size read from the model in setData, -1 before that; setTextSize leaves it unchanged.
     */
    protected int mOriginalTextSize = -1;

    protected TextView mTextView;

    public MakaTextView(Context context) {
        super(context);
    }

    public MakaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Layout height used when the TextView is created; only a setViewHeight call before the first
     * setData changes it from WRAP_CONTENT.
     */
    protected int mTextViewHeight = FrameLayout.LayoutParams.WRAP_CONTENT;

    @Override
    protected void initView() {
        super.initView();

    }

    /**
     * initTextView must run first, since every later step dereferences mTextView. setLineHeight
     * follows setTextSizes and the side padding because it measures the TextView's current text
     * size and overwrites top and bottom padding.
     */
    @Override
    public void setData(BaseDataModel itemModel) {
        super.setData(itemModel);

        mPresenterMakaView.getTextDataModel().setVersion("21");
        initTextView();
        setHtmlText(mPresenterMakaView.getTextContent());
        setTextColors(mPresenterMakaView.getTextColor());
        mOriginalTextSize = mPresenterMakaView.getTextSize();
        setTextSizes(mOriginalTextSize);
        setPaddingLeftRigth(mPresenterMakaView.getParagraphBeforeSpacing(), mPresenterMakaView.getParagraphAfterSpacing());
        setLineHeight();
        setFontStyle();
        setStarViewGravity();

        // Before the first layout the TextView has no size. From Jelly Bean on, the border is set
        // once after the next global layout and the listener removes itself, because
        // removeOnGlobalLayoutListener needs API 16. Older versions size the border from the
        // model's w and h.
        if (mTextView.getWidth() == 0 || mTextView.getHeight() == 0) {
            if (KeyboardUtil.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                mTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        MakaTextView.super.setBorderSize(mTextView);
                        mTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                BaseItemDataModel baseItemDataModel = mPresenterMakaView.getItemDataModel();
                setBorderViewSize(MakaCreateView.getRounded(MakaUtil.getWebToNativeSize(baseItemDataModel.getW())), MakaCreateView.getRounded(MakaUtil.getWebToNativeSize(baseItemDataModel.getH())));
            }

        } else {
            super.setBorderSize(mTextView);
        }

    }




    /**
     * Sets top and bottom padding back to 0, so setLineHeight must run afterwards to add its
     * compensation.
     */
    protected void setPaddingLeftRigth(float pl, float pr) {
        mTextView.setPadding((int) pl, 0, (int) pr, 0);
    }


    public BaseItemDataModel getBaseItemModel() {
        return mPresenterMakaView.getItemDataModel();
    }

    /**
     * An empty isHtml skips the form branch in setTexts.
     */
    private void setHtmlText(String text) {
        setTexts(MakaUtil.getHtml(text), "");
    }

    private void setStarViewGravity() {
        mGravity=mPresenterMakaView.getTextGravity();
        mTextView.setGravity(mGravity);
    }

    /**
     * Takes the larger of the laid-out height and the height of the text's lines plus padding, so
     * text overflowing the view still counts. Before layout the measured part is 0.
     */
    @Override
    public int getViewHeight() {
        int h = getTextViewHeight(mTextView);
        if (h > mTextView.getHeight()) {
            return h;
        }
        return mTextView.getHeight();
    }

    /**
     * Creates the TextView only once; later setData calls reuse the same child.
     */
    private void initTextView() {
        if (mTextView == null) {
            mTextView = new TextView(getContext());
            FrameLayout.LayoutParams mChildLayoutParams = getChildLayoutParams();
            mChildLayoutParams.height = mTextViewHeight;
            addView(mTextView, mChildLayoutParams);
        }
    }

    @Override
    public void setReViewSize(int widthChange, int heightChange, int scaleWithChange, int move) {
        super.setReViewSize(widthChange, heightChange, scaleWithChange, move);
        // The TextView takes the scaled width, keeps WRAP_CONTENT height (-2), and sits at 0,0.
        setViewLayoutParams(0, 0, scaleWithChange, -2, mTextView);
    }



    @Override
    protected void setMakaBorderView(int left, int top) {
        // Passes the text's height in place of top; the delayed call in setTexts passes the view's
        // width as left.
        super.setMakaBorderView(left, getViewHeight());
    }

    @Override
    public void setSelect(final boolean select) {
        super.setSelect(select);
        // The Handler binds to the calling thread's looper, so the border resize for a selection
        // runs later from that queue rather than inline; deselecting adds nothing here.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (select) {
                    MakaTextView.super.getSelectBorderView().setBorderSize(MakaTextView.this);
                }
            }
        }.sendMessage(new Message());

    }

    @Override
    protected void setBorderHeightSize(int height) {
        super.setBorderHeightSize(height);

    }


    protected void setFontStyle() {
        if (mPresenterMakaView.isTextBold()) {
            mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    //按字体实际行高换算行间距倍数，并用上下内边距补偿
    protected void setLineHeight() {
        // Resets to multiplier 1 so getLineHeight below reports the font's natural line height.
        mTextView.setLineSpacing(0f, 1f);
        float lineHeight = mPresenterMakaView.getLineHeight();
        // Values within 0.09 of 1 count as single spacing and leave line spacing and padding as
        // they are.
        if(lineHeight - 1.0f > -0.09 && lineHeight - 1.0f < 0.09){
            //相等
            return;
        }
        // Share of the natural line height that is leading. With line height 60 and text size 50,
        // rate is 10/60 ≈ 0.167; a lineHeight of 1.5 gives exact 1.25 and add (0.25/2)·50 = 6.25,
        // so top padding becomes 6.
        float rateLineHeight = (mTextView.getLineHeight() - mTextView.getTextSize()) / mTextView.getLineHeight();
        float exact = lineHeight * (1 - rateLineHeight);

        float add = (float) ((exact - 1.0f) / 2.0 * mTextView.getTextSize());
        setPadding(add, add);
        mTextView.setLineSpacing(0f, exact);
    }

    private void setPadding(float add_top, float add_bottom) {
        // A lineHeight below 1 makes add negative, and padding is then left as it was.
        if (add_top <= 0) {
            return;
        }
        if (add_bottom <= 0) {
            add_bottom = 0;
        }
        // Below Lollipop the bottom padding is set negative; from Lollipop on it is set equal to
        // the top.
        if (KeyboardUtil.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            add_bottom = -add_bottom;
        } else {
            add_bottom = add_top;
        }
        mTextView.setPadding(mTextView.getPaddingLeft(), (int) add_top, mTextView.getPaddingRight(), (int) add_bottom);
    }


    @Override
    public void setTextSize(int textSize) {
        super.setTextSize(textSize);
        setTextSizes(textSize);
        // Line spacing depends on text size, so it is recomputed after every size change.
        setLineHeight();
    }

    @Override
    public int getOriginalTextSize() {
        return mOriginalTextSize;
    }

    private void setTextSizes(int textSize) {
        mTextSize = textSize;
        double textSizeNext = MakaUtil.getWebToNativeSize(mTextSize);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSizeNext);
    }

    @Override
    public double getTextSize() {
        return mTextSize;
    }


    @Override
    public void setText(String text, String isHtml) {
        super.setText(text, isHtml);
        setTexts(text, isHtml);
    }

    private void setTexts(String text, String isHtml) {
        // isHtml must not be null, because equals is called on it.
        if (isHtml.equals("form") ) {
            if (mFormModel != null)
                mFormModel.setName(text);
            if (mFormViewDataModel != null)
                mFormViewDataModel.setBtn_name(text);
        }

            mTextView.setText(text);

		// Runs 100 ms later on the main looper, after the TextView has had time to relayout, and
		// places the border from the new height.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				setMakaBorderView(getWidth(), 0);
			}
		}, 100l);

    }

    @Override
    public void setViewSizeData() {
        super.setViewSizeData();
        // Reports the TextView's current laid-out size to the presenter after the base class has
        // stored its own size data.
        mPresenterMakaView.resizeItem(mTextView.getWidth(), mTextView.getHeight());
    }

    private int getTextViewHeight(TextView textView) {
        int textHeight = 0;
        if (textView != null) {
            Layout layout = textView.getLayout();
            if (layout != null) {
                // getLineTop at the line count gives the bottom of the last line; the compound
                // paddings add the text's top and bottom insets.
                int desired = layout.getLineTop(textView.getLineCount());
                int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
                textHeight = desired + padding;
            }
        }
        return textHeight;

    }

    protected void setViewHeight(float height) {
        // Only affects a TextView created afterwards, since initTextView reads mTextViewHeight
        // once.
        mTextViewHeight = (int) (height * MakaUtil.SIZE);
    }

    @Override
    public String getText() {
        // Falls back to the base text before setData has created the TextView.
        return mTextView != null ? mTextView.getText().toString() : super.getText();
    }

    @Override
    public void setTextColor(int text_color) {
        super.setTextColor(text_color);
        setTextColors(text_color);
    }

    private void setTextColors(int text_color) {
        mTextView.setTextColor(text_color);
    }

    public TextView getTextView() {
        return mTextView;
    }

    @Override
    public int getTextColor() {
        // Reads from the TextView, so this needs setData to have run first.
        return mTextView.getCurrentTextColor();

    }

    @Override
    public void setViewGravity(int gravity) {
        super.setViewGravity(gravity);
        mGravity = gravity;
        mTextView.setGravity(mGravity);
    }

    @Override
    public int getViewGravity() {
        return mGravity;
    }

    @Override
    public int getType() {
        return 14;
    }

    @Override
    public boolean isHaveChild() {
        return false;
    }

    @Override
    public String getTypeName() {
        return getResources().getText(R.string.maka_text).toString();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any exception, from the presenter, the TextView or the JSON write, is caught and
        // printed, so a failed ratio never stops the resize.
        try {
            BaseItemDataModel itemDataModel = mPresenterMakaView.getItemDataModel();
            if (itemDataModel != null) {
                JSONObject jsonObject = itemDataModel.getOriginData();
                if (jsonObject != null) {
                    // Newlines are removed before measuring, so the ratio compares the text's
                    // single-line width with the view width; 300 px of text in a 150 px view gives
                    // 2.0.
                    jsonObject.putOpt("measureTextRatio", mTextView.getPaint().measureText(mTextView.getText().toString().replaceAll("\\n", "")) / getWidth());
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
