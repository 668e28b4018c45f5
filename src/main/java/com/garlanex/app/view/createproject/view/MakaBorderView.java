/*
 * A view that draws a border described by a TouchState: setImageCanvasParams stores the state and
 * asks for a redraw, and onDraw passes the canvas and state to BitmapRecycler.drawBorder.
 */
package com.garlanex.app.view.createproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garlanex.app.util.io.BitmapRecycler;
import com.garlanex.app.util.io.TouchState;

public class MakaBorderView extends View {

    private TouchState mParams;

    public MakaBorderView(Context context) {
        super(context);
    }

    public MakaBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageCanvasParams(TouchState params) {
        mParams = params;
        invalidate();
    }

    public TouchState getImageCanvasParams() {
        if (mParams != null) {
            return mParams;
        } else {
            // With no params set, a fresh TouchState is returned but not stored.
            return new TouchState();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mParams != null) {
            // The state is pointed at this view before each draw.
            mParams.view = this;
            BitmapRecycler.drawBorder(canvas, mParams);
        }
    }
}
