/*
 * One poster page: a GroupElement whose allowed attributes are widened by the EditorKeys values,
 * whose size and background-picture fields are multiplied when scaled, and whose index is stored
 * under pageIndex. Children are ordered by their index values, not by list position. reindex sorts
 * them and rewrites their indexes to 0..n-1, and findTopChild picks the child with the highest
 * index.
 */
package com.garlanex.app.postereditor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.garlanex.app.util.json.JsonObject;

/**
 * 该类主要对数据进行封装，针对可查询和改变的值进行定义
 * 单页编辑后，json 数据的定义，增加一些通用的字段：
 * <li/>size.width:海报宽度
 * <li/>size.height:海报高度
 * <li/>background.image:海报背景图
 */
public class Page extends GroupElement {

    private final int pageIndex;

    /**
     * 列出了允许的字段
     */
    private static Set<String> allowedKeys = new HashSet<>();
    public static final boolean ENABLED=true;

    /**
     * 按 index 升序排列元素
     */
    public static final Comparator<Element> indexComparator = new Comparator<Element>() {
        @Override
        public int compare(Element first, Element second) {
            // Compares directly instead of subtracting, so there is no overflow. Ties return 0, so
            // the stable Collections.sort keeps list order among equal indexes.
            int firstIndex = first.getIndex();
            int secondIndex = second.getIndex();
            return firstIndex == secondIndex ? 0 : firstIndex > secondIndex ? 1 : -1;
        }
    };

    static{
        // Every public static final String in EditorKeys is added, dotted and flat keys alike;
        // constants of any other type are ignored.
        for(Field field:EditorKeys.class.getFields()){
            int mod = field.getModifiers();
            if(Modifier.isFinal(mod)&&Modifier.isStatic(mod)&&Modifier.isPublic(mod)&&field.getType()==String.class) {
                try {
                    allowedKeys.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Page(JsonObject json,int pageIndex){
        super(json);
        this.pageIndex=pageIndex;
    }

    @Override
    protected boolean isAttributeAllowed(String key) {
        // A key is accepted if the parent class allows it or if it is one of the EditorKeys
        // values.
        return super.isAttributeAllowed(key)||allowedKeys.contains(key);
    }

    /**
     * 获取海报宽度
     */
    public float getWidth() {
        return getAccessor().getFloatValue(EditorKeys.WIDTH_KEY);
    }

    /**
     * 获取海报高度
     */
    public float getHeight() {
        return getAccessor().getFloatValue(EditorKeys.HEIGHT_KEY);
    }

    /**
     * 初始化数据，作为查询性能的优化，实现该方法来创建或查询的需要属性设置到 data 中
     */
    @Override
    protected void onLoad() {
        super.onLoad();
    }

    /**
     * scale 时，使用该方法做显示越小，数据也越小的处理
     */
    @Override
    protected void applyScale(float scale) {
        super.applyScale(scale);
        PropertyMap accessor = getAccessor();

        // Each field is read as a number or numeric string (default 0), multiplied, and written
        // back. For example, size.width 750 with scale 0.5 becomes 375.0. A missing
        // background-picture key is written as 0, because null and 0.0 differ.
        float width=accessor.getFloat(EditorKeys.WIDTH_KEY,0);
        float height=accessor.getFloatValue(EditorKeys.HEIGHT_KEY);
        accessor.getObject(EditorKeys.WIDTH_KEY,width*scale);
        accessor.getObject(EditorKeys.HEIGHT_KEY,height*scale);

        float bgpicleft = accessor.getFloat(EditorKeys.BG_PIC_LEFT_KEY,0)*scale;
        float bgpictop = accessor.getFloat(EditorKeys.BG_PIC_TOP_KEY,0)*scale;
        float bgpicwidth = accessor.getFloat(EditorKeys.BG_PIC_WIDTH_KEY,0)*scale;
        float bgpicheight = accessor.getFloat(EditorKeys.BG_PIC_HEIGHT_KEY,0)*scale;
        accessor.getObject(EditorKeys.BG_PIC_LEFT_KEY,bgpicleft);
        accessor.getObject(EditorKeys.BG_PIC_TOP_KEY,bgpictop);
        accessor.getObject(EditorKeys.BG_PIC_WIDTH_KEY,bgpicwidth);
        accessor.getObject(EditorKeys.BG_PIC_HEIGHT_KEY,bgpicheight);
    }

    @Override
    public boolean addChild(Element child) {
        // 忽略空元素
        return child!=null && super.addChild(child);
    }

    public int indexOf(Element child, boolean recursive) {
        return recursive?indexOfChild(child):super.indexOfChild(child);
    }

    @Override
    public Element findTopChild(){
        // Uses >= so that among children sharing the highest index the last one in list order
        // wins; returns null when there are no children.
        int topIndex=-1;
        Element topElement=null;
        List<Element> children=getChildren();
        for(int i=0;i<children.size();i++){
            Element child=children.get(i);
            if(child.getIndex()>=topIndex){
                topElement=child;
                topIndex=child.getIndex();
            }
        }
        return topElement;
    }

    public void resetIndexes() {
        reindex(null);
    }

    /**
     * 重新索引，会把所有 children 的 index 设为递增
     * @param recorder 可以纪录所有新 index 的元素
     */
    public void reindex(@Nullable SparseArray<Element> recorder) {
        // Sorts a copy, so the children list keeps its order and only the index values change.
        // Example: indexes [5, 2, 9] become [1, 0, 2], and recorder maps 0, 1 and 2 to those
        // elements.
        List<Element> children=getChildren();
        List<Element> childList=new ArrayList<>();
        childList.addAll(children);
        Collections.sort(childList, indexComparator);
        int i=0;
        for (Element child :childList){
            child.setIndex(i);
            if(recorder!=null)
                recorder.put(i,child);
            i++;
        }
    }

    public static final String brushes = "brushes";

    @NonNull
    @Override
    protected String getIndexKey() {
        // Pages store their index under the pageIndex attribute.
        return EditorKeys.PAGE_INDEX_KEY;
    }
}
