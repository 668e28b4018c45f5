/*
 * Renders one Page as a view: a BackgroundDrawable painted under an ElementLayout that holds one
 * ElementRender per page element, with each render's view id taken from its element's zIndex.
 * setData fills the layout in index order and registers this object as the page's child listener,
 * so later adds, removes and moves arrive through onChildAdded, onChildRemoved and onChildMoved.
 * Page attributes come in through setupAttribute and drive the page size, the animated height, and
 * the background color, image, mode and placement. pause and resume toggle a snapshot flag that
 * suppresses on-screen drawing, while drawSelf paints the background and elements to any canvas
 * without checking that flag.
 */
package com.garlanex.app.postereditor.render;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.postereditor.core.PosterStorage;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.GroupElement;
import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.render.element.BackgroundDrawable;
import com.garlanex.app.postereditor.render.view.ElementLayout;
import com.garlanex.app.postereditor.resource.callback.LoadCallback;
import com.garlanex.app.util.AppConfig;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.toast.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PageRender extends DataRender<Page> implements GroupElement.ChildListener {
    public static final String TAG = "PageRender";
    public static final boolean DEBUG = false;

    /**
     * Set by createInnerView while the super constructor runs, which is why the constructor body
     * can resize it; it must keep no field initializer, since initializers run after the super
     * constructor and would overwrite the assigned view.
     */
    private ElementLayout elementLayout;

    private int pageWidth, pageHeight;
    private String imageId;
    /**
     * Opacity given to every element render, kept so renders added later through onChildAdded get
     * the same value.
     */
    private int elementAlpha = 255;
    private int pageAlpha = 255;
    protected BackgroundDrawable background;
    private boolean elementClickable;
    private boolean elementLongClickable;
    private ValueAnimator heightAnimator;

    /**
     * Target height last requested through setHeight; onAttachedToWindow applies it directly once
     * layout params exist.
     */
    private int height;
    private View.OnTouchListener interceptTouchListener;
    private View.OnTouchListener dispatchTouchListener;
    private View.OnClickListener elementClickListener;
    private Rect hitRect = new Rect();
    /**
     * Area last passed to setVisibleRect; it stays empty until then, which makes onChildAdded
     * treat new elements as on screen.
     */
    private Rect visibleRect = new Rect();

    /**
     * Set by pause and cleared by resume; while true, dispatchDraw skips drawing on the init
     * thread.
     */
    private boolean snapshotRunning;
    private Subscription backgroundSubscription;
    private AsyncTask backgroundLoadTask;
    /**
     * Becomes true once setData receives a non-null page, and from then on onChildAdded marks new
     * renders as on screen without a visibility check.
     */
    private boolean hasData;
    private int index;

    public PageRender(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        elementLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        elementLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        background = new BackgroundDrawable();
        resetBackground();

        // The callback lets the drawable ask this view to redraw, and verifyDrawable must also
        // accept it for those requests to take effect.
        background.setCallback(this);

        // Children are not clipped to their bounds, so elements that extend past the page edge
        // stay visible.
        setClipChildren(false);
    }

    private void resetBackground() {
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check, invalidation requests from the background drawable would be ignored,
        // because it is not the view's standard background.
        return super.verifyDrawable(who) || who == background;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds come from getBGWidth and getBGHeight so subclasses can shrink the painted area
        // below the view's own size.
        background.setBounds(0, 0, getBGWidth(), getBGHeight());
    }

    protected int getBGWidth() {
        return getWidth();
    }

    protected int getBGHeight() {
        return getHeight();
    }

    @Override
    protected int getInitInnerViewHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getInitInnerViewWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected View createInnerView(Context context) {
        elementLayout = new ElementLayout(context);
        return elementLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The dispatch listener sees every event before the children do; if it consumes one, the
        // parent is told not to intercept, so it cannot take over the rest of the gesture.
        if (dispatchTouchListener != null && dispatchTouchListener.onTouch(this, ev)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When an intercept listener is set, it decides both interception and this view's own
        // touch handling, so it receives events in either role.
        return getOnInterceptTouchListener() != null ? getOnInterceptTouchListener().onTouch(this, ev) : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getOnInterceptTouchListener() != null ? getOnInterceptTouchListener().onTouch(this, event) : super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // During a snapshot, draws on the thread that AppConfig reports as its init thread are
        // skipped, and the page stays undrawn there until resume invalidates it.
        if (snapshotRunning && Thread.currentThread() == AppConfig.getInstance().getInitThread()) {
            Logger.warn(TAG, "dispatchDraw:skip ui thread draw when snapshot running");
        } else {
            // Bounds are reset on each draw because getBGHeight can differ from the view height in
            // subclasses; the background is drawn first so the elements lie on top of it.
            background.setBounds(0, 0, getBGWidth(), getBGHeight());
            background.draw(canvas);
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void drawSelf(Canvas canvas) {
        // Unlike dispatchDraw, this ignores snapshotRunning, so the page can be painted to another
        // canvas while on-screen drawing is paused.
        background.setBounds(0, 0, getBGWidth(), getBGHeight());
        background.draw(canvas);
        elementLayout.draw(canvas);
    }

    @Override
    public void setData(Page data) {
        super.setData(data);
        if (data != null) {
            data.addListener(this, false);
            addElements(data);
        }
        // Keeps the element layout above any other child of this view, such as views a subclass
        // adds in its constructor.
        elementLayout.bringToFront();
        hasData = data != null;
    }

    private void addElements(Page data) {
        List<Element> children = data.getChildren();
        List<Element> list = new ArrayList<>();
        // Sorting a copy leaves the page's own child list in model order.
        list.addAll(children);
        //按照z-index从小到大排序
        Collections.sort(list, new Comparator<Element>() {
            @Override
            public int compare(Element o1, Element o2) {
                return compareZOrder(o1, o2);
            }

            public int compareZOrder(Element o1, Element o2) {
                // Ascending index puts higher indexes later in the layout, so they draw on top;
                // indexes 3, 1, 2 are added as 1, 2, 3.
                return o1.getIndex() - o2.getIndex();
            }
        });

        for (Element element : list) {
            ElementRender<Element> render = createElementRender(element);
            if (render != null) {
                // Elements added during setData always start as on screen, whatever the visible
                // rect.
                render.setOutScreen(false);
                elementLayout.addView(render);
            }
        }
    }

    @Override
    protected void setupAttribute(String key, PropertyMap value) {
        switch (key) {
            case "size.width":
                // There is no break, so control falls into the height case: a width update also
                // re-reads size.height and restarts the height animation.
                pageWidth = (int) value.getFloatAt(key);
                elementLayout.getLayoutParams().width = pageWidth;
                elementLayout.requestLayout();
            case "size.height":
                // A missing height gives 0, which setHeight then animates toward.
                pageHeight = (int) value.getFloatOrDefault("size.height", 0);
                setHeight(pageHeight);
                break;
            case "pageIndex":
                setIndex(value.getIntValue(key));
                break;
            case "bgpic":
                setBackgroundImageId(value.getString(key));
                break;
            case "bgcolor":
                background.setColor(value.getIntAt(key));
                break;
            case "opacity": {
                // Opacity is a 0..1 fraction scaled to a 0..255 alpha for the background only; 0.5
                // gives 127 after the int cast, and a missing value gives 255.
                background.setAlpha((int) (value.getFloat(key, 1f) * 255));
                break;
            }
            case "bgpicleft":
            case "bgpictop":
            case "bgpicwidth":
            case "bgpicheight":
                // Any of the four placement keys rebuilds the whole rectangle from the current
                // attributes, so the order in which they arrive does not matter.
                background.setDestRect(getBgSrcRect());
                invalidate();
                break;
            case "bgpictype": {
                String type = (value.getString(key));
                if ("picture".equals(type)) {
                    background.setMode(1);
                } else if ("texture".equals(type)) {
                    background.setMode(3);
                } else {
                    // Unknown or missing types fall back to mode 0.
                    background.setMode(0);
                }
                break;
            }
            case "bgpicsize": {
                // The percentage becomes a scale factor: 50, which is also the default, gives 0.5.
                float pageSize = value.getFloat(key, 50) / 100;
                background.setTileScale(pageSize);
            }
            break;
        }
    }

    @Override
    public void onChildAdded(Element child) {
        ElementRender<Element> render = createElementRender(child);
        if (render != null) {
            elementLayout.addView(render);
            render.setClickable(elementClickable);
            render.setOpacity(elementAlpha);
            // Visibility is only tested when a visible rect has been set and no page data has
            // arrived; a render is off screen when it lies wholly above or below that rect.
            if (visibleRect.isEmpty() || hasData) {
                render.setOutScreen(false);
            } else {
                hitRect = render.getHitRect();
                render.setOutScreen(hitRect.top > visibleRect.bottom || hitRect.bottom < visibleRect.top);
            }
        }
    }

    @Nullable
    private ElementRender<Element> createElementRender(Element child) {
        ElementRender<Element> render = null;

        String type = child.getType();
        int zIndex = child.getZIndex();
        // Each render uses its element's zIndex as its view id, so an existing view with that id
        // means the element is already shown and no second render is made.
        if (elementLayout.findViewById(zIndex) != null) {
            Logger.warn(TAG, zIndex + " already rendered");
            return null;
        }

        Logger.debug(TAG, "onChildAdded:" + child);
        // Elements without a type, or ones the factory makes no render for, get null and are
        // skipped by callers.
        if (type != null) {
            render = RenderFactory.createElement(getContext(), child);
            if (render != null) {
                render.setProjectFiles(getProjectFiles());
                render.setData(child);
                render.setOnClickListener(elementClickListener);
            }
        }
        return render;
    }

    @Override
    public void onChildRemoved(Element child) {
        int zIndex = child.getZIndex();
        View toRemove;
        toRemove = elementLayout.findViewById(zIndex);
        // Lookup is by view id first; if no view has that id, the layout is scanned for the render
        // whose data is this exact element object.
        if (toRemove == null) {
            toRemove = findElementRender(child);
        }
        Logger.debug(TAG, "onChildRemoved:" + zIndex + "=" + toRemove);
        if (toRemove != null) {
            elementLayout.removeView(toRemove);
        } else {
            Logger.error(TAG, "onChildRemoved not found view :" + zIndex);
        }
    }

    @Override
    public void onChildMoved(Element child, int to) {
        // Only the drawing order is refreshed; no render is added or removed.
        elementLayout.invalidateOrder();
    }

    public void setElementClickable(boolean clickable, boolean longClickable) {
        elementClickable = clickable;
        elementLongClickable = longClickable;
        if (elementLayout != null) {
            for (int i = 0; i < elementLayout.getChildCount(); i++) {
                View child = elementLayout.getChildAt(i);
                // Turning clicks off also removes the listener, so the stored listener is
                // reattached only when clickable becomes true again.
                child.setOnClickListener(clickable ? elementClickListener : null);
                child.setClickable(clickable);
            }
        }
    }

    public View.OnTouchListener getOnInterceptTouchListener() {
        return interceptTouchListener;
    }

    public void setOnInterceptTouchListener(View.OnTouchListener onInterceptTouchListener) {
        this.interceptTouchListener = onInterceptTouchListener;
    }

    public void setHeight(int height) {
        Logger.debug(TAG, "setHeight:" + height);
        this.height = height;
        // Before the view has layout params, the height is only stored, and onAttachedToWindow
        // applies it.
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // A running animation is cancelled first so it cannot keep writing its old target
            // after the new one starts.
            if (heightAnimator != null && heightAnimator.isRunning()) {
                heightAnimator.cancel();
            }
            final int startHeight = params.height;
            // With a single value, the animator runs from 0 to the height difference, which is
            // added to the starting height: going from 800 to 1000, it steps from 0 to 200 and
            // ends at 1000.
            heightAnimator = ValueAnimator.ofInt(height - startHeight);
            heightAnimator.setDuration(200);
            heightAnimator.setInterpolator(new DecelerateInterpolator());
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    getLayoutParams().height = startHeight + (int) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            heightAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the stored height at once, without animation, so a page attached after setHeight
        // gets its size.
        getLayoutParams().height = height;
        requestLayout();
    }

    @Override
    protected boolean consumesBackKey() {
        return super.consumesBackKey();
    }

    public void setOnElementClickListener(OnClickListener onElementClickListener) {
        elementClickListener = onElementClickListener;
        // Setting a listener also makes all current element renders clickable with it.
        setElementClickable(true, false);
    }

    public ElementRender findElementRender(Element element) {
        ElementRender render;
        // A zIndex of 0 or less cannot match a view id, so the children are scanned for the render
        // that holds this exact element; every child is cast to ElementRender.
        if (element.getZIndex() <= 0) {
            render = null;
            for (int i = 0; i < elementLayout.getChildCount(); i++) {
                render = (ElementRender) elementLayout.getChildAt(i);
                if (render.getData() == element) {
                    return render;
                }
            }
            return null;
        } else {
            render = (ElementRender) elementLayout.findViewById(element.getZIndex());
        }
        return render;
    }

    private Rect getBgSrcRect() {
        // Requires page data to be set. Missing placement values default to 0, so left 10, top 20,
        // width 100 and height 50 give Rect(10, 20, 110, 70).
        PropertyMap attributes = getData().getAccessor();
        float left = attributes.getFloatOrDefault("bgpicleft", 0);
        float top = attributes.getFloatOrDefault("bgpictop", 0);
        float width = attributes.getFloatOrDefault("bgpicwidth", 0);
        float height = attributes.getFloatOrDefault("bgpicheight", 0);
        return new Rect((int) left, (int) top, (int) (left + width), (int) (height + top));
    }

    public void setBackgroundImageId(String value) {
        // Any earlier load is cancelled first so a slow, older result cannot replace the image
        // requested now.
        if (backgroundLoadTask != null) {
            backgroundLoadTask.cancel(true);
            backgroundLoadTask = null;
        }

        if (backgroundSubscription != null) {
            backgroundSubscription.unsubscribe();
            backgroundSubscription = null;
        }

        // A null or empty id clears the bitmap instead of loading one.
        if (TextUtils.isEmpty(value)) {
            background.setBitmap(null);
            resetBackground();
            invalidate();
        } else {
            // The current view width is passed to the loader along with the id; both callbacks
            // clear the task field when they run.
            backgroundLoadTask = getProjectFiles().loadBitmap(value, getWidth(), null, new LoadCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap object) {
                    backgroundLoadTask = null;
                    if (object != null) {
                        Logger.debug(TAG, "loadResImage result:w=" + object.getWidth() + ",h=" + object.getHeight());
                        // When PosterConfig.scale is below 1, the bitmap is shrunk by that factor
                        // and the original is recycled, so at 0.5 a 1080x1920 image becomes
                        // 540x960; if scaling throws, the error is reported and the unscaled
                        // bitmap is used.
                        if (PosterConfig.scale < 1f) {
                            try {
                                Bitmap temp = Bitmap.createScaledBitmap(object, (int) (object.getWidth() * PosterConfig.scale), (int) (object.getHeight() * PosterConfig.scale), false);
                                try {
                                    object.recycle();
                                } finally {
                                    // the scaled copy is used even if recycling the original fails
                                    object = temp;
                                }
                            } catch (Throwable e) {
                                MobclickAgent.reportError(PosterStorage.getInstance().getContext(), e);
                            }
                        }
                        background.setBitmap(object);
                        invalidate();
                    } else {
                        onBackgroundLoadFailed();
                        Logger.error(TAG, "loadResImage error:unknown error");
                    }
                }

                @Override
                public void onError(String message, int errorCode) {
                    backgroundLoadTask = null;
                    Logger.error(TAG, "loadResImage error:" + message);
                    onBackgroundLoadFailed();
                }
            });
        }
    }

    private void onBackgroundLoadFailed() {
        // A failed load keeps any bitmap already shown; the background is only reset when none is
        // set.
        if (background.getBitmap() == null) {
            resetBackground();
        }
        ToastUtil.showToastOnMainThread("");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (backgroundLoadTask != null) {
            backgroundLoadTask.cancel(true);
        }
    }

    /**
     * Stores the rect for onChildAdded and re-tests only shadowable renders. A render is off
     * screen when its hit rect lies wholly below b or above t, so with t 0 and b 1000, a render
     * spanning 1200 to 1400 is off screen; horizontal position is not tested.
     */
    public void setVisibleRect(int l, int t, int r, int b) {
        visibleRect.set(l, t, r, b);
        if (elementLayout != null) {
            for (int i = 0; i < elementLayout.getChildCount(); i++) {
                View child = elementLayout.getChildAt(i);
                if (child instanceof ElementRender) {
                    ElementRender render = (ElementRender) child;
                    if (render.isShadowable()) {
                        Rect hitRect = render.getHitRect();
                        render.setOutScreen(hitRect.top > b || hitRect.bottom < t);
                    }
                }
            }
        }
    }

    public void setElementsOutScreen(boolean outScreen) {
        if (elementLayout != null) {
            for (int i = 0; i < elementLayout.getChildCount(); i++) {
                View child = elementLayout.getChildAt(i);
                if (child instanceof ElementRender) {
                    ((ElementRender) child).setOutScreen(outScreen);
                }
            }
        }
    }

    @Override
    public void pause() {
        // While set, dispatchDraw skips drawing on the init thread; resume clears it.
        snapshotRunning = true;
        if (elementLayout != null) {
        }
    }

    public ElementLayout getElementLayout() {
        return elementLayout;
    }

    public void setElementAlpha(int elementAlpha, int pageAlpha) {
        this.elementAlpha = elementAlpha;
        this.pageAlpha = pageAlpha;
        // The stored value also reaches renders added later; every child is cast to ElementRender.
        if (elementLayout != null) {
            for (int i = 0; i < elementLayout.getChildCount(); i++) {
                ElementRender render = (ElementRender) elementLayout.getChildAt(i);
                render.setOpacity(elementAlpha);
            }
        }
    }

    @Override
    public void resume() {
        snapshotRunning = false;
        // Redraws so that frames skipped while the snapshot ran are replaced.
        invalidate();
    }

    public boolean isSnapshotRunning() {
        return snapshotRunning;
    }

    public void setOnDispachTouchListener(View.OnTouchListener onDispachTouchListener) {
        this.dispatchTouchListener = onDispachTouchListener;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        // The parent lays out again so it can account for the new index.
        if (getParent() != null) {
            getParent().requestLayout();
        }
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }
}
