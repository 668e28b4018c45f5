/*
 * GroupElement is an Element that owns an ordered list of child elements and notifies registered
 * listeners when children are added, removed or moved. On load it builds children from the
 * "content" array through ElementFactory, sorts them by index and adds them through
 * addLoadedChild, then drops the array from its data. Export rebuilds the array from the list, and
 * scale changes pass to every child. List position and each child's index field are separate
 * orders: the add, insert, remove and move methods change the list, while appendChild and
 * prependChild only change the index. The top, bottom, max and min helpers read that index.
 */
package com.garlanex.app.postereditor.model;

import com.garlanex.app.util.json.JsonArray;
import com.garlanex.app.util.json.JsonException;
import com.garlanex.app.util.json.JsonObject;
import com.garlanex.app.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupElement extends Element{

    public static final String CONTENT_KEY = "content";

    public interface ChildListener {
        void onChildMoved(Element child, int to);
        void onChildAdded(Element child);
        void onChildRemoved(Element child);
    }


    private List<Element> children = new ArrayList<>();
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
        // Null array entries and entries that createElement rejects are skipped; children are
        // sorted by ascending index before being added, so the list starts in stacking order.
        JsonArray children = json.optJsonArray(getContentKey());
        if(children != null) {
            List<Element> list = new ArrayList<>();
            for(int i = 0; i < children.length(); i++) {
                JsonObject child = children.optJsonObject(i);
                if(child != null) {
                    Element element = ElementFactory.createElement(child);
                    if(element != null) {
                        element.setPage(getPage());
                        list.add(element);
                    }
                }
            }
            Collections.sort(list, new Comparator<Element>() {
                @Override
                public int compare(Element o1, Element o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });

            for(Element child:list) {
                addLoadedChild(child);
            }
        }
        // The raw array is removed so the child list is the only source of truth; onExport writes
        // it back.
        json.remove(getContentKey());
    }

    @Override
    protected void onExport(JsonObject json, float scale) {
        super.onExport(json, scale);
        JsonArray array = new JsonArray();
        for(Element element: children) {
            // Children are exported in list order at the same scale as the group.
            array.add(element.exportAt(scale));
        }
        try {
            json.putOpt(getContentKey(), array);
        } catch (JsonException e) {
            //ignore
        }
    }

    protected void addLoadedChild(Element child) {
        addChild(child);
    }

    @Override
    protected void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        for(Element element: children) {
            element.setScale(scale);
        }
    }

    public boolean addChild(Element child) {
        // Children already in the list (by equals) are rejected, and listeners are told only when
        // the list actually changed.
        if(child != null && !children.contains(child)) {
            children.add(child);
            notifyAdded(child);
            return true;
        } else {
            return false;
        }
    }


    public boolean insertChild(int i, Element child) {
        if(child != null && !children.contains(child)) {
            // A position past the end is clamped to the end and logged; a negative one is not
            // clamped and makes ArrayList.add throw IndexOutOfBoundsException.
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

    public boolean removeChild(Element child) {
        boolean del = children.remove(child);
        if(del) {
            notifyRemoved(child);
            return true;
        } else {
            return false;
        }
    }

    public List<Element> getChildren() {
        return children;
    }

    public int indexOfChild(Element child) {
        return children.indexOf(child);
    }

    public boolean appendChild(Element child) {
        // The child is not added to the list and need not be a member. For example, a max index of
        // 3 gives 4; with no children getMaxIndex returns 0, so the new index is 1. Listeners
        // receive the index value, not a list position.
        int newIndex = getMaxIndex() + 1;
        child.index = newIndex;
        child.setAttribute("index", newIndex);
        notifyMoved(child, newIndex);
        return true;
    }

    public boolean prependChild(Element child) {
        // With no children getMinIndex returns -1, giving -2; indexes can go negative. With a min
        // of 0, the new index is -1.
        int newIndex = getMinIndex() - 1;
        child.index = newIndex;
        child.setAttribute("index", newIndex);
        notifyMoved(child, newIndex);
        return true;
    }

    @Deprecated
    public boolean moveChild(Element child, int index) {
        // At least two children are needed and the child must be in the list. The target is
        // clamped to [0, size - 1], nothing happens if the child is already there, and listeners
        // receive the list position.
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

    protected void notifyAdded(Element child) {
        for(ChildListener l: childListeners) {
            l.onChildAdded(child);
        }
    }

    private void notifyRemoved(Element child) {
        for(ChildListener l: childListeners) {
            l.onChildRemoved(child);
        }
    }

    protected void notifyMoved(Element child, int newIndex) {
        for(ChildListener l: childListeners) {
            l.onChildMoved(child, newIndex);
        }
    }

    public void addListener(ChildListener l, boolean notify) {
        if (l == null) {
            return;
        }
        childListeners.add(l);
        // With notify, the new listener gets onChildAdded for every current child, so it can catch
        // up with the existing list.
        if(notify) {
            for (Element n : children) {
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


    public Element findByZIndex(int targetZIndex) {
        if ( children == null
                || children.size() == 0 ) {
            return null;
        }

        // Linear scan that returns the first child with a matching zIndex, or null.
        for (int i = 0; i < children.size(); i++) {
            Element dataElement = children.get(i);
            if( dataElement.getZIndex() == targetZIndex ) {
                return dataElement;
            }
        }
        return null;
    }


    public Element findTopChild() {
        Element topElement = null;
        // Starting at -1 lets a child with index -1 still be found. With >=, the last of several
        // tied children wins, and an empty list returns null.
        int max = -1;
        List<Element> list = getChildren();
        for (int i = 0; i < list.size(); i++) {
            Element dataElement = list.get(i);
            if ( dataElement.getIndex() >= max ) {
                max = dataElement.getIndex();
                topElement = dataElement;
            }
        }
        return topElement;
    }

    public Element findBottomChild() {
        Element bottomElement = null;
        int min = Integer.MAX_VALUE;
        List<Element> list = getChildren();
        for (int i = 0; i < list.size(); i++) {
            Element dataElement = list.get(i);
            // Strict < means the first of tied children wins; a child whose index is
            // Integer.MAX_VALUE is never chosen.
            if ( dataElement.getIndex() < min ) {
                min = dataElement.getIndex();
                bottomElement = dataElement;
            }
        }
        return bottomElement;
    }

    public int getMaxIndex() {
        Element topDataElement = this.findTopChild();
        int maxIndex = topDataElement == null ? -1 : topDataElement.getIndex();
        // Negative maxima and the empty case are both clamped to 0.
        return maxIndex < 0 ? 0 : maxIndex;
    }

    public int getMinIndex() {
        Element bottomDataElement = this.findBottomChild();
        // An empty group yields -1.
        return bottomDataElement == null ? -1 : bottomDataElement.getIndex();
    }
}
