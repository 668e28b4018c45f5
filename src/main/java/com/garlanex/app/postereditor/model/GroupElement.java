package com.garlanex.app.postereditor.model;

import com.garlanex.app.util.json.JsonArray;
import com.garlanex.app.util.json.JsonException;
import com.garlanex.app.util.json.JsonObject;
import com.garlanex.app.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Children sit in a list whose order can differ from their index values; appendChild and
 * prependChild change only index.
 */
public class GroupElement extends Element2{

    public static final String CONTENT_KEY = "content";

    public interface ChildListener {
        void onChildMoved(Element2 child, int to);
        void onChildAdded(Element2 child);
        void onChildRemoved(Element2 child);
    }


    private List<Element2> children = new ArrayList<>();
    private List<ChildListener> childListeners = new ArrayList<>();

    public GroupElement(JsonObject json) {
        super(json);
    }

    protected String getContentKey() {
        return CONTENT_KEY;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        JsonObject json = getData();
        // Non-objects and types ElementFactory cannot build are skipped. The stable sort orders by
        // ascending index, keeping array order on ties.
        JsonArray children = json.optJsonArray(getContentKey());
        if(children != null) {
            List<Element2> list = new ArrayList<>();
            for(int i = 0; i < children.length(); i++) {
                JsonObject child = children.optJsonObject(i);
                if(child != null) {
                    Element2 element = ElementFactory.createElement(child);
                    if(element != null) {
                        element.setPage(getPage());
                        list.add(element);
                    }
                }
            }
            Collections.sort(list, new Comparator<Element2>() {
                @Override
                public int compare(Element2 o1, Element2 o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });

            for(Element2 child:list) {
                addLoadedChild(child);
            }
        }
        // content is dropped from the stored data after load; onExport rebuilds it from the
        // children list at the export scale.
        json.remove(getContentKey());
    }

    @Override
    protected void onExport(JsonObject json, float scale) {
        super.onExport(json, scale);
        JsonArray array = new JsonArray();
        for(Element2 element2: children) {
            array.add(element2.exportAt(scale));
        }
        try {
            json.putOpt(getContentKey(), array);
        } catch (JsonException e) {
            //ignore
        }
    }

    protected void addLoadedChild(Element2 child) {
        addChild(child);
    }

    @Override
    protected void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        for(Element2 element2: children) {
            element2.setScale(scale);
        }
    }

    public boolean addChild(Element2 child) {
        // Null and already-present children (by equals) are rejected with false and no
        // notification.
        if(child != null && !children.contains(child)) {
            children.add(child);
            notifyAdded(child);
            return true;
        } else {
            return false;
        }
    }


    public boolean insertChild(int i, Element2 child) {
        if(child != null && !children.contains(child)) {
            // An index past the end is clamped to the end; a negative index is not clamped and
            // ArrayList.add throws.
            if( i > children.size() ) {
                Logger.log("GroupData", "addChild:index out bounds, i=" + i);
                i = children.size();
            }
            children.add(i, child);
            notifyAdded(child);
            return true;
        }else {
            return false;
        }
    }

    public boolean removeChild(Element2 child) {
        boolean del = children.remove(child);
        if(del) {
            notifyRemoved(child);
            return true;
        } else {
            return false;
        }
    }

    public List<Element2> getChildren() {
        // Returns the backing list itself; changes made through it fire no listener callbacks.
        return children;
    }

    public int indexOfChild(Element2 child) {
        return children.indexOf(child);
    }

    public boolean appendChild(Element2 child) {
        // Raises the child above all others by index only, without touching list position. With no
        // children getMaxIndex is 0, so the index becomes 1.
        int newIndex = getMaxIndex() + 1;
        child.index = newIndex;
        child.setAttribute("index", newIndex);
        notifyMoved(child, newIndex);
        return true;
    }

    public boolean prependChild(Element2 child) {
        // With no children getMinIndex is -1, so the index becomes -2.
        int newIndex = getMinIndex() - 1;
        child.index = newIndex;
        child.setAttribute("index", newIndex);
        notifyMoved(child, newIndex);
        return true;
    }

    @Deprecated
    public boolean moveChild(Element2 child, int index) {
        // Needs two or more children including this one; the target clamps to 0..size-1 and an
        // unchanged slot is a no-op. Listeners get the list position.
        if( children.size() >= 2 && children.indexOf(child) != -1) {
            if ( index > children.size() - 1)
                index = children.size() - 1;
            if( index < 0 )
                index = 0;
            if (children.get(index) != child) {
                children.remove(child);
                children.add(index, child);
                notifyMoved(child, index);
                return true;
            }
        }
        return false;
    }

    protected void notifyAdded(Element2 child) {
        for(ChildListener l: childListeners) {
            l.onChildAdded(child);
        }
    }

    private void notifyRemoved(Element2 child) {
        for(ChildListener l: childListeners) {
            l.onChildRemoved(child);
        }
    }

    protected void notifyMoved(Element2 child, int newIndex) {
        for(ChildListener l: childListeners) {
            l.onChildMoved(child, newIndex);
        }
    }

    public void addListener(ChildListener l, boolean notify) {
        if (l == null) {
            return;
        }
        childListeners.add(l);
        // With notify, the new listener is replayed onChildAdded for every current child in list
        // order.
        if(notify) {
            for (Element2 n : children) {
                l.onChildAdded(n);
            }
        }
    }

    public void removeListener(ChildListener l) {
        childListeners.remove(l);
    }

    public void clearChildListeners() {
        childListeners.clear();
    }


    public Element2 findByZIndex(int targetZIndex) {
        if ( children == null
                || children.size() == 0 ) {
            return null;
        }

        for (int i = 0; i < children.size(); i++) {
            Element2 dataElement = children.get(i);
            if( dataElement.getZIndex() == targetZIndex ) {
                return dataElement;
            }
        }
        return null;
    }


    public Element2 findTopChild() {
        Element2 topElement = null;
        int max = -1;
        List<Element2> list = getChildren();
        for (int i = 0; i < list.size(); i++) {
            Element2 dataElement = list.get(i);
            // The last of equal indexes wins. Only indexes of -1 or more qualify, so all lower
            // gives null.
            if ( dataElement.getIndex() >= max ) {
                max = dataElement.getIndex();
                topElement = dataElement;
            }
        }
        return topElement;
    }

    public Element2 findBottomChild() {
        Element2 bottomElement = null;
        int min = Integer.MAX_VALUE;
        List<Element2> list = getChildren();
        for (int i = 0; i < list.size(); i++) {
            Element2 dataElement = list.get(i);
            if ( dataElement.getIndex() < min ) {
                min = dataElement.getIndex();
                bottomElement = dataElement;
            }
        }
        return bottomElement;
    }

    public int getMaxIndex() {
        Element2 topDataElement = this.findTopChild();
        int maxIndex = topDataElement == null ? -1 : topDataElement.getIndex();
        // Never negative: no children or a top index below 0 gives 0.
        return maxIndex < 0 ? 0 : maxIndex;
    }

    public int getMinIndex() {
        Element2 bottomDataElement = this.findBottomChild();
        return bottomDataElement == null ? -1 : bottomDataElement.getIndex();
    }
}
