/*
 * Auto-advances a paged view on a timer. start() sets running and posts switchRunnable after
 * switchInterval ms. Each run snaps to the page after the current one and posts itself again,
 * until stop() removes the pending callback and clears running. dispatchTouchEvent pauses the
 * cycle on press and restarts it on release or cancel, but only if it was playing when the press
 * began.
 */
package im.maka.uilib.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import im.maka.uilib.view.pagedview.PagedView;

public class BannerView extends PagedView {

    /**
     * Created with no looper argument, so it is bound to the thread that builds the view, and
     * switches run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * 自动播放间隔时间
     **/
    private int switchInterval = 4000;

    private boolean running;

    /**
     * Records whether auto-play was on when the current touch began.
     */
    private boolean resumeAfterTouch;

    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            int nextPage = getCurrentPage() + 1;
            snapToPage(nextPage);
            scheduleNext();
        }
    };

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取自动播放间隔时间
     */
    public int getSwitchInterval() {
        return switchInterval;
    }

    /**
     * 设置自动播放间隔时间
     *
     * @param switchInterval 间隔时间毫秒
     */
    public void setSwitchInterval(int switchInterval) {
        // Takes effect from the next scheduled switch; a switch already posted keeps its old
        // delay.
        this.switchInterval = switchInterval;
    }

    @Override
    protected void init() {
        super.init();
        setAllowCirculate(true);
    }

    public void start() {
        // A second start() while running posts nothing extra.
        if (!running) {
            running = true;
            scheduleNext();
        }
    }

    public void stop() {
        handler.removeCallbacks(switchRunnable);
        running = false;
    }

    private void scheduleNext() {
        if (running) {
            // Removing before posting keeps at most one switch pending.
            handler.removeCallbacks(switchRunnable);
            handler.postDelayed(switchRunnable, switchInterval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Must be read before stop() clears running.
                resumeAfterTouch = running;
                stop();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (resumeAfterTouch) {
                    start();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
