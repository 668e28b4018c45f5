/*
 * A TextView that shows a letter and hides itself one second after the most recent
 * setText(String). Each call cancels the previous HideLetterTask by clearing its flag. That stale
 * task still runs but does nothing, so only the newest task can hide the view.
 */
package com.garlanex.app.view.own;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ClickShowLetterView extends TextView{

    private HideLetterTask hideTask;
    private Handler handler;
    boolean visible = true;
    
    public ClickShowLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Overloads setText(CharSequence) rather than overriding it. Only calls with a static String
     * argument get the show-then-hide behaviour.
     */
    public void setText(String text){
        if(hideTask!=null){
            hideTask.cancel();
        }
        setVisibility(View.VISIBLE);
        super.setText(text);
        handler = new Handler(Looper.getMainLooper());
        hideTask = new HideLetterTask();
        handler.postDelayed(hideTask,1000);
    }

    @Override
    public synchronized void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    class HideLetterTask implements Runnable{
        public boolean active = true;
        @Override
        public void run() {
            if(active)
                setVisibility(View.GONE);
        }
        /**
         * Leaves the runnable queued on the handler and only makes its run a no-op.
         */
        public void cancel(){
            active =false;
        }
    }
}
