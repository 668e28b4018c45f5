package com.garlanex.app.view.createproject.util;

import com.garlanex.app.view.createproject.makainterface.OnAllUpLoadImageListener;
import com.garlanex.app.view.createproject.makainterface.OnUpLoadImageListener;

/**
 * Counts the page screenshot uploads of one save. When every page has reported success the
 * all-upload listener hears success once; the first failure is reported once instead.
 */
public class UpLoadImageListener implements OnUpLoadImageListener {

    /**
     * Tells how many pages are being uploaded.
     */
    public interface OnUpLoadOperation {
        int getImageSize();
    }

    private OnUpLoadOperation mOnUpLoadOperation;
    private OnAllUpLoadImageListener mOnAllUpLoadImageListener;
    private int mSuccessCount = 0;
    private boolean mFinished = false;

    /**
     * Resets the counters before a new round of uploads.
     */
    public synchronized void init() {
        mSuccessCount = 0;
        mFinished = false;
    }

    public void setOnUpLoadOperation(OnUpLoadOperation onUpLoadOperation) {
        mOnUpLoadOperation = onUpLoadOperation;
    }

    public void setOnAllUpLoadImageListener(OnAllUpLoadImageListener onAllUpLoadImageListener) {
        mOnAllUpLoadImageListener = onAllUpLoadImageListener;
    }

    @Override
    public OnAllUpLoadImageListener getOnAllUpLoadImageListener() {
        return mOnAllUpLoadImageListener;
    }

    @Override
    public void onUpLoadImageSuccess(Object obj) {
        synchronized (this) {
            if (mFinished) {
                return;
            }
            mSuccessCount++;
            int size = mOnUpLoadOperation != null ? mOnUpLoadOperation.getImageSize() : 0;
            if (mSuccessCount < size) {
                return;
            }
            mFinished = true;
        }
        if (mOnAllUpLoadImageListener != null) {
            mOnAllUpLoadImageListener.onUpLoadImageSuccess();
        }
    }

    @Override
    public void onUpLoadImageFail(Object obj) {
        synchronized (this) {
            if (mFinished) {
                return;
            }
            mFinished = true;
        }
        if (mOnAllUpLoadImageListener != null) {
            mOnAllUpLoadImageListener.onUpLoadImageFail(obj);
        }
    }
}
