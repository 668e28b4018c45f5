/*
 * A FrameLayout that works as a floating action menu. After inflation, the child tagged "btn"
 * becomes the toggle; all other children are stacked at bottom-center and hidden, and those tagged
 * "btn4" are also tracked as secondary views. Clicking the toggle fans the hidden children upward
 * with staggered animations or slides them back down. expandRequested records whether secondary
 * views should be included on the next expand, so hideSecondaryViews and showSecondaryViews shape
 * later expands as well as the current one.
 */
package com.garlanex.app.postereditor.editor.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garlanex.app.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandableViewGroup extends FrameLayout implements View.OnClickListener {

    /**
     * Becomes true after setExpanded and false after collapse; it gates the secondary show/hide
     * methods.
     */
    private boolean expanded;

    private boolean expandRequested;

    private View closeView;

    private List<View> hiddenViews = new ArrayList<>();
    private List<View> secondaryViews = new ArrayList<>();

    /**
     * Vertical gap in pixels between stacked children. It defaults to 15dp and can be overridden
     * by the styleable's first attribute.
     */
    private int spacing;

    public ExpandableViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public ExpandableViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandableViewGroup, defStyleAttr, 0);
        spacing = (int) (getResources().getDisplayMetrics().density * 15f);
        // Index 0 is the first attribute declared in the ExpandableViewGroup styleable.
        spacing = ta.getDimensionPixelOffset(0, spacing);
        ta.recycle();
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child is forced to bottom-center gravity, so before any animation all children
        // overlap the toggle's position. Children without a tag count as hidden views. If several
        // children are tagged "btn", the last one becomes the toggle.
        for (int i = 0, ct = getChildCount(); i < ct; i++) {
            View child = getChildAt(i);
            ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            String tag = ((String) child.getTag());
            if (!TextUtils.equals(tag, "btn")) {
                hiddenViews.add(child);
                child.setVisibility(INVISIBLE);
                if (TextUtils.equals(tag, "btn4")) {
                    secondaryViews.add(child);
                }
            } else {
                closeView = child;
                closeView.setOnClickListener(this);
            }
        }
    }

    /**
     * Re-expands using the last requested secondary-view state.
     */
    public void reapplyState() {
        setExpanded(expandRequested);
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            // A click on the toggle while collapsed expands with the stored request; while
            // expanded it collapses.
            if (!expanded) {
                reapplyState();
            } else
                collapse();
        }
    }

    /**
     * Walks the hidden views from last to first and stacks each non-GONE one higher. Its
     * translation is the running sum of heights plus spacing, adjusted by the toggle-minus-child
     * height difference. When expand is false, "btn4" views are set invisible and add no height,
     * but they still advance the duration stagger. With 4 views, the first one processed gets
     * (4+1)/4*200+100 = 350 ms, falling to 200 ms for the fourth. expanded is set true either way.
     */
    public void setExpanded(boolean expand) {
        expandRequested = expand;
        rotateToggleOpen();
        if (hiddenViews != null && hiddenViews.size() > 0) {
            int ct = hiddenViews.size();
            int accumulatedHeight = 0;
            int offseted = 0;
            for (int i = ct - 1; i >= 0; i--) {
                View v = hiddenViews.get(i);
                if (v.getVisibility() != GONE) {
                    int count = ct - offseted;
                    if (!expand && TextUtils.equals((String) v.getTag(), "btn4")) {
                        v.setVisibility(INVISIBLE);
                    } else {
                        float delta = closeView.getHeight() - v.getHeight();
                        accumulatedHeight += v.getHeight() + spacing;
                        v.setVisibility(VISIBLE);
                        v.animate()
                                .translationY(-accumulatedHeight - delta)
                                .setDuration((long) ((float) (count + 1) / ct * 200f + 100f)).start();
                    }
                    offseted++;
                }
            }
        }
        expanded = true;
    }

    /**
     * A 225-degree spin marks the open state; rotateToggleClosed returns the toggle to 0.
     */
    protected void rotateToggleOpen() {
        if (closeView != null)
            closeView.animate().rotation(45f + 180f).setDuration(300).start();
    }

    /**
     * In EXACTLY mode the parent-given height is kept. Otherwise the height is the sum of all
     * children's measured heights plus spacing for each gap, which is room for the fully expanded
     * stack.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int ct = getChildCount();
        int height = (ct - 1) * spacing;
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = getMeasuredHeight();
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                for (int i = 0; i < ct; i++) {
                    View v = getChildAt(i);
                    height += v.getMeasuredHeight();
                }
                break;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * Slides every non-GONE hidden view back to translation 0, with durations shrinking from first
     * to last. Each view becomes invisible only when its own animation ends.
     */
    public void collapse() {
        rotateToggleClosed();
        if (hiddenViews != null && hiddenViews.size() > 0) {
            final int ct = hiddenViews.size();
            int offseted = 0;
            for (int i = 0; i < ct; i++) {
                final View v = hiddenViews.get(i);
                if (v.getVisibility() != GONE) {
                    v.animate()
                            .translationY(0)
                            .setDuration((long) ((float) (ct - offseted + 1) / ct * 200f + 100f))
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    v.setVisibility(INVISIBLE);
                                }
                            }).start();
                    offseted++;
                }
            }
        }
        expanded = false;
    }

    protected void rotateToggleClosed() {
        if (closeView != null)
            closeView.animate().rotation(0f).setDuration(300).start();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Clears the request even when collapsed, so the next expand omits secondary views. When
     * already expanded, it also slides those views down and hides them.
     */
    public void hideSecondaryViews() {
        this.expandRequested = false;
        if (!expanded)
            return;
        if (secondaryViews != null && secondaryViews.size() > 0) {
            int ct = secondaryViews.size();
            for (int i = 0; i < ct; i++) {
                final View v = secondaryViews.get(i);
                v.animate()
                        .translationY(0)
                        .setDuration((long) ((float) (ct - i + 1) / ct * 200f + 100f))
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                v.setVisibility(INVISIBLE);
                            }
                        }).start();
            }
        }
    }

    /**
     * Sets the request, and if currently expanded reruns setExpanded(true) to bring the secondary
     * views back out.
     */
    public void showSecondaryViews() {
        this.expandRequested = true;
        if (!expanded)
            return;
        if (secondaryViews != null && secondaryViews.size() > 0) {
            setExpanded(true);
        }
    }

    public View getCloseView() {
        return closeView;
    }
}
