/*
 * Frame layout that can place a guide overlay on top of its other children.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garlanex.app.R;

public class MakaFrameWork extends FrameLayout{


    public MakaFrameWork(Context context) {
        super(context);
    }

    public MakaFrameWork(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public NewGuideView setNewGuideView(){
        // Each call inflates and adds a new guide view, laid over the existing children since it
        // is added last, and returns it.
        NewGuideView newGuideView = (NewGuideView) LayoutInflater.from(getContext()).inflate(R.layout.view_new_guide,null);
        addView(newGuideView);
        return newGuideView;
    }
}
