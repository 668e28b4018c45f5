package com.garlanex.app.store.ui.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one of a group of views selected, like a radio group: a click checks the clicked view and
 * unchecks the others, then reaches the external listener.
 */
public class TabSelectionManager implements View.OnClickListener {

    private final List<SelectableView> views = new ArrayList<>();
    private View.OnClickListener externalListener;

    /**
     * The view must be a View, since its clicks are listened to.
     */
    public void register(SelectableView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
        ((View) view).setOnClickListener(this);
    }

    /**
     * Makes the view the group's selected one, as its callers use it: RechargeActivity picks the
     * default pay radio and the preselected price this way, and the pay rows their radio.
     */
    public void unregister(SelectableView view) {
        for (SelectableView each : views) {
            each.check(each == view);
        }
    }

    public void setExternalListener(View.OnClickListener listener) {
        this.externalListener = listener;
    }

    /**
     * The checked view, or null when none is.
     */
    public SelectableView getSelectedView() {
        for (SelectableView view : views) {
            if (view.isChecked()) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        for (SelectableView view : views) {
            view.check(view == v);
        }
        if (externalListener != null) {
            externalListener.onClick(v);
        }
    }

    public interface SelectableView {
        void check(boolean selected);

        boolean isChecked();

        void reset();
    }
}
