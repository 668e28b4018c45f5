/*
 * Horizontal list that lets the user long-press an item and drag it to reorder a backing list of
 * T. The inner adapter builds rows through the subclass createView and setViewData. It tags each
 * draggable row with its position and records it in a position-to-view cache. The long-press
 * handler hands that cache to a DragManager, which calls back into onDragStart, onDragEnterView
 * and onDragEnd. During a drag, mDrag follows the item's current index and mView holds the hidden
 * row; each enter moves the data entry and refreshes, and the end callback restores the row and
 * clears the cache.
 */
package com.garlanex.app.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garlanex.app.util.anim.AnimationUtil;
import com.garlanex.app.util.data.KeyValueCache;
import com.garlanex.app.util.system.ViewBitmapUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MakaHorizontalListView<T> extends HorizontalListView implements DragManager.OnDragsListener, ListViewInterface<T> {
    private List<T> data = null;
    /**
     * Position-to-row cache filled by addMap from getView; it is passed to the drag manager when a
     * drag starts and cleared by notifyDataSetChanged.
     */
    KeyValueCache<Integer, View> map = new KeyValueCache<Integer, View>();
    DragManager manager = new DragManager();
    protected Adapter adapter = null;

    /**
     * Index of the item being dragged, -1 until a long press starts; onDragEnterView updates it as
     * the item moves through the list.
     */
    public int mDrag = -1;
    /**
     * Row standing in for the dragged item; getView keeps it invisible and does not rebind it
     * while it is set.
     */
    private View mView = null;

    public MakaHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        data = new ArrayList<T>();
        adapter = new Adapter();
        setAdapter(adapter);
        manager.setDragEventListener(this);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // After starting a drag this returns false, so the long click is reported as not
                // consumed; positions that may not be dragged return true.
                if (getIsDrag(position)) {
                    mDrag = position;
                    ViewBitmapUtil.getDragHolder(view).dragTarget.setOnDragListener(manager.getOnDragsListener());
                    Bitmap bitmap = getDragBitmap(position, view);
                    // The drag label is the start index as text, e.g. position 3 gives "3".
                    manager.startDrags(view, map, mDrag + "", bitmap);
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void setAdapter(List<T> data) {
        this.data = data;
        adapter.notifyDataSetChanged();
    }

    public interface OnDragListener {
        void onDragEnter(int pos, int newPos);

        void onDragEnd(int pos);
    }

    private OnDragListener mOnDragListener = null;

    public void setOnDragListener(OnDragListener dragListener) {
        mOnDragListener = dragListener;
    }

    /**
     * Shifts each cached row between the target pos and the dragged index by one move size, toward
     * the dragged slot. Example: mDrag 5 and pos 2 animates rows 2..4 by +getMoveSize(); mDrag 2
     * and pos 5 animates rows 3..5 by -getMoveSize().
     */
    public void startAnimation(int pos, final Animation.AnimationListener listener) {
        int start;
        int end;
        int flag;
        if (mDrag >= pos) {
            start = pos;
            end = mDrag - 1;
            flag = 1;
        } else {
            start = mDrag + 1;
            end = pos;
            flag = -1;
        }
        System.out.println("start = " + start + "  end = " + end);
        // 监听器只交给第一个成功创建的动画
        Animation.AnimationListener la = listener;
        for (int i = start; i <= end; i++) {
            View view = map.get(i);
            Animation ani = AnimationUtil.translate(view, 0, getMoveSize() * flag, 0, 0,
                    100, la);
            if (ani != null) {
                la = null;
            }
        }
    }

    //这个是由子类实现的， 就是根据position 得到 当前拖动view的bitmap
    public abstract Bitmap getDragBitmap(int pos, View v);

    // 这个是 子类 实现，计算 一个view移动动画的位移大小
    public abstract int getMoveSize();

    // 把getView 方法中的view 加入map缓存
    public void addMap(Integer pos, View v) {
        // A recycled row may still be cached under an older position, so its old entry is removed
        // first and each view stays under one key only.
        for (int i = 0; i < map.size(); i++) {
            if (map.valueAt(i) == v) {
                map.removeAt(i);
                break;
            }
        }
        map.put(pos, v);
    }

    @Override
    public void onDragStart(View v) {
        Object a = v.getTag();
        if (a instanceof Integer) {
            int pos = (Integer) a;
            // Views whose tag is not the dragged index are left visible.
            if (mDrag == pos) {
                //先让view不可见
                v.setVisibility(View.INVISIBLE);
                mView = v;
            }
        }
    }

    @Override
    public void onDragEnterView(View v) {
        if (v != null) {
            Object a = v.getTag();
            if (a != null) {
                //当前拖拽的放到此位置pos
                //数据集合中 移除mDrag 位置的数据，再 添加到 pos位置
                int pos = (Integer) a;
                // The item is taken from its current index and inserted at the hovered one, e.g.
                // [A,B,C,D] with mDrag 0 and pos 2 becomes [B,C,A,D]; mDrag then becomes 2, so the
                // next enter moves it from there.
                T o = data.remove(mDrag);
                data.add(pos, o);
                // The listener hears only real moves; entering the item's own row still refreshes
                // the list.
                if (mOnDragListener != null && mDrag != pos) {
                    mOnDragListener.onDragEnter(mDrag, pos);
                }
                mDrag = pos;
                mView = v;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDragInView(View v) {

    }

    @Override
    public void onDragExitView(View v, DragEvent event) {

    }

    @Override
    public void onDragOutView(View v, DragEvent event) {
        changeIndex(v, event);
    }

    @Override
    public void onDragEnd(View v, DragEvent event) {
        changeIndex(v, event);
    }

    /**
     * Shared by drag-out and drag-end: reports the final index, then shows the hidden row again,
     * rebinds it with the item now at mDrag and rebuilds the list. Because mView is cleared here,
     * a second call only repeats the listener report.
     */
    private void changeIndex(View v, DragEvent event) {

        if (mOnDragListener != null) {
            mOnDragListener.onDragEnd(mDrag);
        }
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
            setViewData(mView, mDrag, data.get(mDrag));
            mView = null;
            notifyDataSetChanged();
        }
    }

    /**
     * The cache is cleared before the refresh so getView refills it with views bound to the new
     * order.
     */
    public void notifyDataSetChanged() {
        map.clear();
        adapter.notifyDataSetChanged();

    }

    // 子类可重写，决定某个位置是否可以拖拽
    public boolean getIsDrag(int pos) {
        return true;
    }

    private View getCacheView(int pos) {
        return map.get(pos);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {

            return getItemCount();
        }

        @Override
        public T getItem(int i) {
            return i < data.size() ? data.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                //先从 缓存中读取
                view = getCacheView(i);
                if (view == null) {

                    view = createView(i, getItem(i));
                }
            }
            // Only draggable rows get a position tag and a cache entry; onDragStart and
            // onDragEnterView ignore untagged views.
            if (getIsDrag(i)) {
                view.setTag(i);
                addMap(i, view);
            }
            if (mView != null && mView == view) {
                view.setVisibility(View.INVISIBLE);

            } else {
                setViewData(view, i, getItem(i));
                view.setVisibility(View.VISIBLE);

            }
            return view;
        }
    }
}
