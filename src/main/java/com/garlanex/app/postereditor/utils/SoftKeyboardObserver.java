package com.garlanex.app.postereditor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches an activity's window for the soft keyboard opening and closing, from the part of the
 * window left visible above it.
 */
public class SoftKeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardChanged(int keyboardHeight, boolean show);
    }

    private static SoftKeyboardObserver instance;

    private final View rootView;
    private final List<KeyboardListener> listeners = new ArrayList<>();
    private final Rect visibleFrame = new Rect();
    private int keyboardHeight;
    private boolean shown;

    /**
     * The observer of this activity's window; another activity gets a new one.
     */
    public static SoftKeyboardObserver getInstance(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (instance == null || instance.rootView != root) {
            if (instance != null) {
                instance.release();
            }
            instance = new SoftKeyboardObserver(root);
        }
        return instance;
    }

    private SoftKeyboardObserver(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        listeners.clear();
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = rootView.getRootView().getHeight();
        int height = screenHeight - visibleFrame.bottom;
        // Less than a sixth of the screen is taken for the navigation bar, not a keyboard.
        boolean show = height > screenHeight / 6;
        if (show != shown || (show && height != keyboardHeight)) {
            shown = show;
            keyboardHeight = show ? height : 0;
            for (KeyboardListener listener : new ArrayList<>(listeners)) {
                listener.onKeyboardChanged(keyboardHeight, show);
            }
        }
    }
}
