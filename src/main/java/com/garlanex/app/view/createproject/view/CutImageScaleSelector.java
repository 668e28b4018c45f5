/*
 * Shows a 70dp strip of five equally wide crop-ratio icons (free, 1:1, 2:3, 4:3, 16:9) and swaps
 * the tapped icon to its selected drawable. A tap on a new item sets onChanging and reports the
 * ratio through SelectItemListener. Further taps are ignored until the owner calls
 * setOnChanging(false). setSelectItem(width, height) works the other way: it matches a measured
 * width/height ratio to an item without calling the listener. mCurrentItem starts at 0 and holds
 * the index whose icon was last switched to the selected drawable.
 */
package com.garlanex.app.view.createproject.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.util.system.ScreenUtils;
import com.umeng.socialize.utils.Log;

/* 顶层的linearLayout写死了，父FrameLayout可改背景 */
public class CutImageScaleSelector extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "CutImageScaleSelector";
    private LinearLayout mLinearLayout;

    /**
     * Index i in NORMAL_ITEM and SELECT_ITEM is item i's icon and also its tag; the two arrays
     * need equal length.
     */
    private static final int[]NORMAL_ITEM=new int[]{R.drawable.maka_cut_normalwhite,R.drawable.maka_cut_1white,R.drawable.maka_cut_2white,R.drawable.maka_cut_3white,R.drawable.maka_cut_4white};
    private static final int[]SELECT_ITEM=new int[]{R.drawable.maka_cut_normalgreen,R.drawable.maka_cut_1green,R.drawable.maka_cut_2green,R.drawable.maka_cut_3green,R.drawable.maka_cut_4green};
    /**
     * Width/height ratios as four-character strings for items 1 to 4; index k belongs to item k +
     * 1, and setSelectItem(float, float) compares against these exact strings.
     */
    private final static String[]SCALE_VALUE=new String[]{"1.00","0.66","1.33","1.77"};
    private int mCurrentItem;
    //是否正在切换
    private boolean onChanging;
    public CutImageScaleSelector(Context context) {
        super(context);
        initView();
    }

    public CutImageScaleSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CutImageScaleSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CutImageScaleSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
    private void initView() {
        mLinearLayout = new LinearLayout(getContext());
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(70.0F));
        mLinearLayout.setBackgroundResource(R.color.maka_color_depth_gray);
        addView(mLinearLayout, mLayoutParams);
        ImageView mImageView=null;
        for (int i = 0; i <NORMAL_ITEM.length ; i++) {
            mImageView=new ImageView(getContext());
            mImageView.setImageResource(NORMAL_ITEM[i]);
            // Zero width with weight 1 gives each of the five icons an equal share of the strip's
            // width.
            LinearLayout.LayoutParams mItemLayoutParams=new LinearLayout.LayoutParams(ScreenUtils.dpToPx(0.0F),LinearLayout.LayoutParams.MATCH_PARENT);
            mItemLayoutParams.weight=1;
            mImageView.setLayoutParams(mItemLayoutParams);
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            mImageView.setTag(i);
            mImageView.setOnClickListener(this);
            mLinearLayout.addView(mImageView);
        }
    }
    public void setOnChanging(boolean onChanging) {
        this.onChanging = onChanging;
    }

    @Override
    public void onClick(View v) {
        int tag=(Integer)v.getTag();
        // The listener is called without a null check, so setmSelectItemListener must be called
        // before any tap reaches this point.
        if (tag!=mCurrentItem&&!onChanging) {
            onChanging=true;
            selectItem(tag);
            //0为自由,1为1:1,2为2:3,3为4:3,4为16:9
            switch (tag) {
                case 0:
                    // Free crop passes a null value and zero divisors.
                    mSelectItemListener.onSelectItem(null,0,0);
                    break;
                case 1:
                    mSelectItemListener.onSelectItem(SCALE_VALUE[0],1,1);
                    break;
                case 2:
                    mSelectItemListener.onSelectItem(SCALE_VALUE[1],2,3);
                    break;
                case 3:
                    mSelectItemListener.onSelectItem(SCALE_VALUE[2],4,3);
                    break;
                case 4:
                    mSelectItemListener.onSelectItem(SCALE_VALUE[3],16,9);
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Restores the previous item's normal icon before switching. No listener call or onChanging
     * check happens here, so setSelectItem selects silently; position must be 0 to 4.
     */
    private void selectItem(int tag) {
        ((ImageView)mLinearLayout.getChildAt(mCurrentItem)).setImageResource(NORMAL_ITEM[mCurrentItem]);
        mCurrentItem=tag;
        ((ImageView)mLinearLayout.getChildAt(tag)).setImageResource(SELECT_ITEM[tag]);
    }
    public void setSelectItem(int position) {
        selectItem(position);
    }
    /**
     * Formats width/height with Float's default string, pads short results with zeros, keeps the
     * first four characters and selects the matching item, or item 0. For example 1920/1080 =
     * 1.7777778 gives "1.77", item 4; 1/1 gives "1.0", padded to "1.00", item 1; 1080/1920 =
     * 0.5625 gives "0.56", no match, item 0. Ratios of 10 or more keep one decimal, as "12.5".
     * Returns the truncated string.
     */
    public String setSelectItem(float width,float height){
        float w_divide_h=width/height;
        Log.i(TAG, "w_divide_h="+w_divide_h);
       String str= w_divide_h+"";
       if (str.length()<4) {
        str=str+"0000";
            }
       str=str.substring(0, 4);
       Log.i(TAG, "string w_divide_h="+str);
       // Stays true only if no entry matches, so the free item is the fallback.
       boolean can=true;
       for (int i = 0; i <SCALE_VALUE.length; i++) {
           if (str.equals(SCALE_VALUE[i])) {
               setSelectItem(i+1);
               can=false;
           }
       }
       if (can) {
           setSelectItem(0);
            }
        return str;
   }

    //选择更改的回调
    private SelectItemListener mSelectItemListener;
    public SelectItemListener getmSelectItemListener() {
       return mSelectItemListener;
    }
    public void setmSelectItemListener(SelectItemListener selectItemListener) {
       this.mSelectItemListener=selectItemListener;
    }

    public static interface SelectItemListener{
        public void onSelectItem(String value,int width_divide,int height_divide);
    }

}
