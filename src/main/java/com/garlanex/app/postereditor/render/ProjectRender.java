/*
 * Shows a Poster as page views held in a PagesLayout, keeping one PageRender per page as the
 * poster reports pages added or removed. Each page is linked to its render by storing the render's
 * view id in the page's zIndex, which lookups and removal then use. pause and resume are forwarded
 * to every page render, and a dispatch listener can claim touch events before the children see
 * them.
 */
package com.garlanex.app.postereditor.render;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.view.MotionEvent;
import android.view.View;

import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.model.Poster;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.render.view.PagesLayout;

import java.util.List;

public class ProjectRender extends DataRender<Poster> implements NestedScrollingChild, NestedScrollingParent, Poster.PosterListener {
    private static final String TAG = "ProjectRender";

    private PagesLayout pagesLayout;
    private View.OnTouchListener dispatchTouchListener;

    public ProjectRender(Context context) {
        super(context);
    }

    @Override
    protected View createInnerView(Context context) {
        pagesLayout = new PagesLayout(context);
        return pagesLayout;
    }

    @Override
    protected void setupAttribute(String key, PropertyMap value) {
        //ignore poster data
    }

    @Override
    public void setData(Poster data) {
        super.setData(data);
        // The cast selects the PosterListener registration for this object.
        if (getData() != null) {
            getData().addListener((Poster.PosterListener) this);
        }
    }

    @Override
    public void onPageAdded(final Page page, int to) {
        // The page render type follows the poster's type through RenderFactory.
        PageRender render = RenderFactory.createPageRender(getContext(), getData().getType());
        // A render without an id gets a fresh one, which is written to the page so findViewById
        // can later find the render.
        if (render.getId() == -1) {
            render.setId(RenderFactory.nextId());
        }
        page.setZIndex(render.getId());
        render.setProjectFiles(getProjectFiles());
        render.setData(page);
        pagesLayout.addView(render);
    }

    @Override
    public void onPageRemoved(Page page) {
        View toRemove = pagesLayout.findViewById(page.getZIndex());
        pagesLayout.removeView(toRemove);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A consumed event also stops the parent from intercepting the rest of the gesture.
        if (dispatchTouchListener != null && dispatchTouchListener.onTouch(this, ev)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setOnDispatchTouchListener(View.OnTouchListener onDispachTouchListener) {
        dispatchTouchListener = onDispachTouchListener;
    }

    public PageRender findPageRender(Page page) {
        PageRender pageRender = null;
        // A zIndex of 0 means the page was never linked, so the children are scanned for the
        // render that holds this exact page.
        if (page.getZIndex() == 0) {
            for (int i = 0; i < pagesLayout.getChildCount(); i++) {
                pageRender = (PageRender) pagesLayout.getChildAt(i);
                if (pageRender.getData() == page) {
                    return pageRender;
                }
            }
            return null;
        } else {
            pageRender = (PageRender) pagesLayout.findViewById(page.getZIndex());
        }
        return pageRender;
    }

    public PageRender disableOtherPages(Page page) {
        // Only the render whose data is this exact page stays enabled; that render is returned, or
        // null if none matches.
        PageRender toEdit = null;
        for (int i = 0; i < pagesLayout.getChildCount(); i++) {
            PageRender render = ((PageRender) pagesLayout.getChildAt(i));
            if (render.getData() == page) {
                render.setEnabled(true);
                toEdit = render;
            } else {
                render.setEnabled(false);
            }
        }
        return toEdit;
    }

    public List<PageRender> getPageRenders() {
        return pagesLayout.getPageRenders();
    }

    @Override
    public void pause() {
        super.pause();
        for (PageRender render : getPageRenders()) {
            render.pause();
        }
    }

    @Override
    public void resume() {
        // Pages resume before this view, the reverse of the order used in pause.
        for (PageRender render : getPageRenders()) {
            render.resume();
        }
        super.resume();
    }
}
