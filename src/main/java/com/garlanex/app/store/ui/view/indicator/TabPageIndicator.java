/*
 * Horizontally scrolling strip of text tabs, one per page of a bound ViewPager, that keeps the
 * pager and the highlighted tab in step. Binding a pager through setViewPager makes the strip the
 * pager's page-change listener and builds one TabView per page in populateTabs. Page selections
 * from the pager and tab taps both end in setCurrentItem, which recolours every tab, marks the
 * chosen one selected so it draws an underline, and posts a scroll that centres it. Page events
 * are passed on to one optional extra listener, and tapping the tab that is already current
 * notifies a reselect listener.
 */
package com.garlanex.app.store.ui.view.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.page.PageIconProvider;

/**
 * Title :TabPageIndicator
 *
 *
 * Description : Tab 指示器
 */

public class TabPageIndicator extends HorizontalScrollView implements
        PageIndicator {

    /**
     * Read from the styled attributes in the constructor, with a default of 16 pixels.
     */
    private int textSize;
    /**
     * When true, the tab at position 0 keeps the normal selected and unselected colours while
     * every later tab uses the alternate pair, and TabView enlarges its text.
     */
    private boolean altColorsEnabled;
    private int altSelectedColor;
    private int altUnselectedColor;

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }//OnTabReselectedListener


    /**
     * Pending centring scroll, kept so a newer request can cancel it and so it can be posted again
     * when the view is reattached.
     */
    private Runnable scrollRunnable;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Holds one TabView per adapter page in page order, so a child's index equals its page
     * position.
     */
    private final IcsLinearLayout tabContainer;
    private ViewPager viewPager;
    /**
     * Width cap read by TabView.onMeasure; -1, or any value not above zero, means no cap.
     */
    private int maxTabWidth;
    /**
     * Last position given to setCurrentItem, reused to recentre after a width change and clamped
     * when the tabs are rebuilt.
     */
    private int selectedIndex;
    private int selectedTextColor;
    private int unselectedTextColor;
    private OnTabReselectedListener tabReselectedListener;
    private OnAddTabListener addTabListener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        tabContainer = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);

        // Colours and text size are read by styleable index, each falling back to an app resource,
        // and the array is recycled once all are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);
        selectedTextColor = typedArray.getColor(7, getResources().getColor(R.color.maka_edit_page_normal));
        unselectedTextColor = typedArray.getColor(8, getResources().getColor(R.color.color_gray));
        textSize = typedArray.getDimensionPixelSize(9, 16);
        altColorsEnabled = typedArray.getBoolean(10, false);
        altSelectedColor = typedArray.getColor(11, getResources().getColor(R.color.maka_color_orange));
        altUnselectedColor = typedArray.getColor(12, getResources().getColor(R.color.color_gray));
        typedArray.recycle();

        // A wrap-content width lets the tab row grow wider than the strip so it can scroll.
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
    }//TabPageIndicator


    public TabPageIndicator(Context context) {
        this(context, null);
    }//TabPageIndicator

    /**
     * Text colour of the unselected tabs, applied from the next selection.
     */
    public void setNormalTextColor(int color) {
        this.unselectedTextColor = color;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener tabReselectedListener) {
        this.tabReselectedListener = tabReselectedListener;
    }//setOnTabReselectedListener

    /**
     ***
     * 根据宽度模式计算标签的最大宽度
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Fill-viewport is turned on only for an exact width spec, stretching the tab row to at
        // least the strip's width.
        boolean isWrapContent = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(isWrapContent);

        int childCount = tabContainer.getChildCount();
        // Tabs are capped only when there are at least two and the width is bounded: 3 or more
        // tabs get 40% each, exactly 2 get half, so a 1000 px spec gives 400 px or 500 px;
        // otherwise there is no cap.
        if ((childCount > 1) && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        // Comparing the measured width before and after super.onMeasure detects a size change; for
        // an exact width the selected tab is then selected again so its centring scroll uses the
        // new width.
        int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();

        if (isWrapContent && oldWidth != newWidth) {
            // Recenter scroll view
            setCurrentItem(selectedIndex);
        }
    }//onMeasure

    /***
     *设置滚动到指定固定项
     *@param position
     */
    private void scrollToTab(int position) {
        final View tabView = tabContainer.getChildAt(position);

        // Only the latest request survives; an older scroll still waiting is cancelled.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }

        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Centres the tab in the strip: tab left 600, tab width 200 and strip width 1000
                // give 600 - (1000 - 200) / 2 = 200.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }//run
        };

        // Posting runs the scroll later on the UI thread, and the tab's position is read only
        // then.
        post(scrollRunnable);
    }//scrollToTab

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll still pending when the view was detached is posted again on reattach.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }//onAttachedToWindow

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }//onDetachedFromWindow

    /***
     * 添加一个标签
     *
     * @param index
     * @param text
     *            标签文字
     */
    private void addTab(int index, CharSequence text, int iconResId) {
        TabView tabView = new TabView(getContext());
        tabView.tabIndex = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);

        tabView.setText(text);

        // A resource id of 0 means no icon; otherwise the icon is placed left of the text.
        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }

        int count = viewPager.getAdapter().getCount();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        // The listener gets the page count, this tab's position and the layout params before the
        // tab is added, so any change it makes to the params applies to this tab.
        if (addTabListener != null) {
            addTabListener.addTab(count, index, params);
        }

        tabContainer.addView(tabView, params);
    }


    /**
     * Scroll-state and scrolled callbacks are only relayed to the extra listener.
     */
    public void onPageScrollStateChanged(int arg0) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(arg0);
        }
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(arg0, arg1, arg2);
        }
    }


    public void onPageSelected(int arg0) {
        // The strip updates its own tabs before relaying the selection.
        setCurrentItem(arg0);

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(arg0);
        }

    }


    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns at once, so the tabs are not rebuilt.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        PagerAdapter adapter = view.getAdapter();
        // A pager without an adapter is rejected because populateTabs reads the page count and
        // titles from it.
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        // The pager keeps one listener set this way, so other code that wants page events
        // registers through setOnPageChangeListener instead.
        view.setOnPageChangeListener(this);
        populateTabs();
    }

    public void populateTabs() {
        // Rebuilds from scratch, so it can be called again after the adapter's pages change; it
        // needs a bound pager.
        tabContainer.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        PageIconProvider iconAdapter = null;

        // Icons come only from adapters that also implement PageIconProvider.
        if (adapter instanceof PageIconProvider) {
            iconAdapter = (PageIconProvider) adapter;
        }

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence text = adapter.getPageTitle(i);

            if (text == null) {
                text = emptyTitle;
            }

            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }

            addTab(i, text, iconResId);
        }
        // Keeps the selection inside the new page range: selectedIndex 5 with 3 pages becomes 2;
        // with 0 pages it is left as is.
        if (count > 0 && selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        // Reapplies colours to the new tabs, and the layout request recomputes the width cap for
        // the new tab count.
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    public void setViewPager(ViewPager paramViewPager, int initialPosition) {
        setViewPager(paramViewPager);
        // The given position replaces the index carried over from the earlier binding.
        setCurrentItem(initialPosition);
    }


    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        // Moving the pager here lets the same method serve direct calls, tab taps and
        // onPageSelected.
        viewPager.setCurrentItem(item);

        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            // Without alternate colours every tab uses the normal pair; with them only position 0
            // does and the others use the alternate pair.
            if (!altColorsEnabled) {
                ((TabView) child).setTextColor(isSelected ? selectedTextColor : unselectedTextColor);
            } else {
                if (i == 0) {
                    ((TabView) child).setTextColor(isSelected ? selectedTextColor : unselectedTextColor);
                } else {
                    ((TabView) child).setTextColor(isSelected ? altSelectedColor : altUnselectedColor);
                }
            }
            // Only the selected tab is scrolled to the centre.
            if (isSelected) {
                scrollToTab(item);
            }
        }

    }

    /**
     * Only one extra listener is kept; a new call replaces the previous one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }


    /**
     * Must be set before the tabs are built, because params are only adjusted in addTab.
     */
    public void setOnAddTabListener(OnAddTabListener l) {
        addTabListener = l;
    }


    public static interface OnAddTabListener {
        void addTab(int count, int position, LinearLayout.LayoutParams params);
    }


    private final OnClickListener tabClickListener = new OnClickListener() {
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // Reselect is detected by comparing the pager's item before the switch with the tapped
            // tab's index; the tabs themselves are updated through onPageSelected.
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = tabView.getTabIndex();
            viewPager.setCurrentItem(newSelected);

            if (oldSelected == newSelected && tabReselectedListener != null) {
                tabReselectedListener.onTabReselected(newSelected);
            }
        }
    };

    /**
     * Text tab that caps its width at maxTabWidth and underlines its text while selected.
     */
    private class TabView extends AppCompatTextView {
        private Rect clipRect = new Rect();
        private Paint paint;
        private int tabIndex;

        public TabView(Context context) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
            setGravity(Gravity.CENTER_VERTICAL);

            // Separate paint for the underline, 4 dp thick; onDraw sets its colour again on each
            // draw.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (!altColorsEnabled) {
                paint.setColor(selectedTextColor);
            } else {
                // Alternate mode enlarges the text to 18 sp and, from Lollipop on, adds letter
                // spacing.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setLetterSpacing(0.2f);
                }
                if (tabIndex == 0) {
                    paint.setColor(selectedTextColor);
                } else {
                    paint.setColor(altSelectedColor);
                }
            }
            paint.setStrokeWidth(ScreenUtils.dpToPx(4.0F));
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Measured once normally and, if wider than the cap, again at exactly the cap: a
            // natural 520 px with a 400 px cap becomes 400 px.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isSelected()) {
                // The underline spans the text's width, not the tab's, from the left clip edge
                // along the bottom, in the same selected colour that setCurrentItem gives this
                // tab's text.
                int textWidth = (int) getPaint().measureText(getText().toString());
                canvas.getClipBounds(clipRect);
                if (!altColorsEnabled) {
                    paint.setColor(selectedTextColor);
                    canvas.drawLine(clipRect.left, clipRect.bottom, clipRect.left + textWidth, clipRect.bottom, paint);
                } else {
                    if (tabIndex == 0) {
                        paint.setColor(selectedTextColor);
                    } else {
                        paint.setColor(altSelectedColor);
                    }
                    canvas.drawLine(clipRect.left, clipRect.bottom, clipRect.left + textWidth, clipRect.bottom, paint);
                }
            }
        }

        public int getTabIndex() {
            return tabIndex;
        }

    }

    /**
     * Title used for pages whose adapter returns null.
     */
    private static final CharSequence emptyTitle = "";
}
