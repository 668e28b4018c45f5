/*
 * Models one row of tag filters: a root id, a title and its tags, plus flags for whether the row
 * shows colors or prices. Each TagModel carries its own selection state and may be a special total
 * entry built by the three-argument constructor. getTotalList copies list into a separate
 * totalList the first time it is called, then keeps returning that same copy.
 */
package com.garlanex.app.store.model;

import java.util.ArrayList;
import java.util.List;

public class TagStyleModel {
    private int root_id;//id
    private String name;//左侧标题
    private List<TagModel> list;//样式
    private List<TagModel> totalList;
    private boolean isColor;//是否带颜色
    private boolean isPrice;//是否带价格

    public void setColor(boolean color) {
        isColor = color;
    }

    public boolean isColor() {
        return isColor;
    }

    public boolean isPrice() {
        return isPrice;
    }

    public void setPrice(boolean price) {
        isPrice = price;
    }

    /**
     * With this constructor, isColor and isPrice stay false unless they are set later.
     */
    public TagStyleModel(int root_id, String name, List<TagModel> list) {
        this.root_id = root_id;
        this.name = name;
        this.list = list;
    }
    public TagStyleModel(int root_id, String name, List<TagModel> list,boolean isColor,boolean isPrice) {
        this.root_id = root_id;
        this.name = name;
        this.list = list;
        this.isColor = isColor;
        this.isPrice = isPrice;
    }

    public int getRoot_id() {
        return root_id;
    }

    public void setRoot_id(int root_id) {
        this.root_id = root_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TagModel> getTotalList() {
        // Only the first call makes the copy; if list was null at that point, the result stays an
        // empty list. The list is a copy, so adding or removing entries does not change list, but
        // the TagModel objects themselves are shared.
        if (null==totalList){
            totalList = new ArrayList<>();
            if (null!=list)totalList.addAll(list);
        }
        return totalList;
    }

    public void setList(List<TagModel> list) {
        // This replaces list only: a totalList that was already built keeps the old entries.
        this.list = list;
    }

    //标签信息
    public static class TagModel{
        private int id;//标签id
        private int parent_id;//父id
        private String name;//中文名称
        private String alias;//标签别名

        private List<String> tags;//颜色id集合
        private boolean isSelected;//标签是否被 选中
        private boolean isTotal;//是否是“全部” 此类标签可以直接使用，不作为标签属性
       /**
        * All fields keep their defaults, so the tag is unselected and is not a total entry.
        */
       public TagModel(){}

        public TagModel(int id, int parent_id, String name, String alias, List<String> tags) {
            this.id = id;
            this.parent_id = parent_id;
            this.name = name;
            this.alias = alias;
            this.tags = tags;
            // The tag starts unselected, and isTotal stays false.
            this.isSelected=false;
        }
        //全部标签
        public TagModel(String name, boolean isSelected,boolean isTotal) {
            // Only name and the two flags are set here: id and parent_id stay 0, and alias and
            // tags stay null.
            this.name = name;
            this.isSelected = isSelected;
            this.isTotal = isTotal;
        }

        public TagModel(int id, int parent_id, String name, String alias, List<String> tags, boolean isSelected) {
            this.id = id;
            this.parent_id = parent_id;
            this.name = name;
            this.alias = alias;
            this.tags = tags;
            this.isSelected = isSelected;
        }

        public boolean isTotal() {
            return isTotal;
        }

        public void setTotal(boolean total) {
            isTotal = total;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getParent_id() {
            return parent_id;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }
    }
}
