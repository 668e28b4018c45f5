/*
 * A button element built on the text element: it has no children, reports type code 16 and a
 * localized type name, and reads its link from the presenter's button data model. Its fill color
 * is stored in the border view's canvas parameters, and the text color is chosen to contrast with
 * it.
 */
package com.garlanex.app.view.createproject.makaview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.garlanex.app.R;
import com.garlanex.app.util.io.TouchState;

/**
 * ClassName:MakaButtonView <br/>
 * Description: 按钮
 */
public class MakaButtonView extends MakaTextView{

    public static final String TAG="MakaButton";
    
    public static final String BORDER_STYLE_DASHED="dashed";
    
    public static final String BORDER_STYLE_SOLID="solid";
        
    public MakaButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MakaButtonView(Context context) {
        super(context);
    }

    @Override
    public boolean isHaveChild() {
        return false;
    }

    @Override
    public int getType() {
        return 16;
    }

    @Override
    public String getTypeName() {
        return getResources().getText(R.string.maka_button).toString();
    }
    
    @Override
    public String getButtonUrl() {
    	return mPresenterMakaView.getButtonDataModel().getUrl();
    }
    
    @Override
    public void setButtonUrl(String url) {
    	super.setButtonUrl(url);
    }
    
   

	@Override
	public int getViewBackgroundColor() {
		// The fill color is read back from the mode field of the border view's canvas parameters,
		// where setViewBackgroundColor stores it.
		return mBorderView.getImageCanvasParams().mode;
	}
	@Override
	public void setViewBackgroundColor(int color) {
		super.setViewBackgroundColor(color);
	    TouchState imageCanvasParams = mBorderView.getImageCanvasParams();
	    imageCanvasParams.mode = color;
	    mBorderView.setImageCanvasParams(imageCanvasParams);
	    // Only exact Color.WHITE gives black text; any other value, even a light grey, gives white
	    // text.
	    if (color == Color.WHITE) {
			setTextColor(Color.BLACK);
		}
		else {
			setTextColor(Color.WHITE);
		}
	}
}
