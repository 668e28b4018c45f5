/*
 * Wraps a JsonObject as a weakly typed attribute store, read and written through
 * AttributeAccessor, whose keys may be dot-separated paths into nested objects or, by numeric
 * segments, into arrays. setAttribute writes through the accessor and then tells every registered
 * ChangeListener the key, the new value and the value it replaced. addListener first replays the
 * current data to the new listener. Subclasses hook in by overriding onLoad (run by refresh),
 * applyScale, onScaleChanged, onExport and isAttributeAllowed. exportAt makes a deep copy, points
 * the accessor at it while applyScale runs, restores the accessor, and then passes the copy to
 * onExport.
 */
package com.garlanex.app.postereditor.model;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garlanex.app.postereditor.utils.ColorParser;
import com.garlanex.app.postereditor.utils.CommonUtil;
import com.garlanex.app.util.json.JsonArray;
import com.garlanex.app.util.json.JsonException;
import com.garlanex.app.util.json.JsonObject;
import com.garlanex.app.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据的封装，目前和结构对应，因为用 json 表示，所以类型都是弱类型
 *
 */
public class DataNode {
    /**
     * Key sent by notifyDataChanged, which passes the changed key as both the value and the
     * default value.
     */
    public static final String DATA_KEY="@editor-data";
    /**
     * 变化监听接口，通过 accessor 可以获取 parent 的数据
     */
    public interface ChangeListener{
        /**
         * Receives the node's accessor, the key (possibly dotted), the new value and the value
         * before the change; replays from notifyListener pass the sub-value twice for nested keys
         * and null as the last argument for top-level keys.
         */
        void onAttributeChanged(PropertyMap accessor, String key, Object value, Object defaultValue);
    }

    /**
     * Final, so the accessor can be pointed at a copy for a while, but the node's own data object
     * is never replaced.
     */
    private final JsonObject data;// 节点数据
    private AttributeAccessor accessor;

    /**
     * Keys that contain a dot are split into segments and walked; numeric segments index into
     * arrays.
     */
    public static class AttributeAccessor implements PropertyMap {
        /**
         * Only getFloatOrDefault multiplies by this; it starts at 1 and is changed only through
         * scale(float).
         */
        private float scale = 1;// 大小系数
        /**
         * Public and non-final so that DataNode.scaledCopy can swap in a copy and then restore the
         * original.
         */
        public JsonObject data;
        /**
         * Cache for getChild, keyed by top-level key; an entry is reused only while it still wraps
         * the same JsonObject instance.
         */
        final Map<String, AttributeAccessor> childAccessors;

        public AttributeAccessor(JsonObject data) {
            this.data = data;
            childAccessors = new HashMap<>();
        }

        /**
         * Numbers are truncated by intValue; strings are parsed as double and then cast, so "12.9"
         * gives 12. Null, unparsable strings and other types return the default.
         */
        public static int toIntOrDefault(Object value, int defaultValue) {
            if (value != null) {
                if (value instanceof Number)
                    defaultValue = ((Number) value).intValue();
                else if (value instanceof String) {
                    try {
                        defaultValue = (int) Double.parseDouble((String) value);
                    } catch (NumberFormatException e) {
                    }
                }
            }
            return defaultValue;
        }
        /**
         * Same rules as toIntOrDefault without truncation: "12.9" gives 12.9, and anything else
         * that is not a Number or a numeric String gives the default.
         */
        public static double toDoubleOrDefault(Object value, double defaultValue) {
            if (value != null) {
                if (value instanceof Number)
                    defaultValue = ((Number) value).doubleValue();
                else if (value instanceof String) {
                    try {
                        defaultValue = Double.parseDouble((String) value);
                    } catch (NumberFormatException e) {
                    }
                }
            }
            return defaultValue;
        }

        /**
         * Walks one segment at a time: objects are looked up by key and arrays by integer index,
         * and a non-numeric array segment throws UnsupportedOperationException. Reaching a
         * non-container before the path ends yields null. Example: "a.0.b" on {a:[{b:5}]} gives 5.
         */
        private Object resolvePath(String[] path, JsonObject parent) {
            Object current = parent;
            for (int i = 0; i < path.length; i++) {
                String key = path[i];
                if (current instanceof JsonObject) {
                    current = ((JsonObject) current).opt(key);
                } else if(current instanceof JsonArray){
                    JsonArray jsonArray=(JsonArray)current;
                    int index;
                    try{
                        index=Integer.parseInt(key);
                    }catch (NumberFormatException e){
                        throw new UnsupportedOperationException(key+" should be a number",e);
                    }
                    current=jsonArray.opt(index);
                } else
                    return null;
            }
            return current;
        }

        private Object resolve(String key, JsonObject data) {
            // Splits on literal dots; a key without a dot becomes a one-element path.
            String[] path = key.split("\\.");
            return resolvePath(path, data);
        }

        @Override
        public String getStringOrDefault(String key, String defaultValue) {
            // Dotted keys go through resolve, and any exception there is printed and treated as a
            // missing value; whatever is found is turned into a string with toString. Plain keys
            // use optString directly.
            if (key.contains(".")) {
                Object value = null;
                try {
                    value = resolve(key, data);
                } catch (Exception e) {
                    // TODO 暂时消化掉
                    e.printStackTrace();
                }
                if (value != null)
                    defaultValue = value.toString();
            } else
                defaultValue = data.optString(key, defaultValue);
            return defaultValue;
        }

        @Override
        public String getString(String key) {
            return getStringOrDefault(key, null);
        }

        @Override
        public int getInt(String key, int defaultValue) {
            // Same split as getStringOrDefault: a dotted key's value is converted by
            // toIntOrDefault, so a string "3.5" found at a path gives 3.
            if (key.contains(".")) {
                Object value = null;
                try {
                    value = resolve(key, data);
                } catch (Exception e) {
                    // TODO 暂时消化掉
                    e.printStackTrace();
                }
                defaultValue = toIntOrDefault(value, defaultValue);
            } else
                defaultValue = data.optInt(key, defaultValue);
            return defaultValue;
        }

        @Override
        public int getIntValue(String key) {
            return getInt(key, 0);
        }

        @Override
        public float getFloat(String key, float defaultValue) {
            if (key.contains(".")) {
                Object value = null;
                try {
                    value = resolve(key, data);
                } catch (Exception e) {
                    // TODO 暂时消化掉
                    e.printStackTrace();
                }
                defaultValue = (float) toDoubleOrDefault(value, defaultValue);
            } else
                defaultValue = (float) data.optDouble(key, defaultValue);
            return defaultValue;
        }

        @Override
        public float getFloatValue(String key) {
            return getFloat(key, 0);
        }

        @Override
        public float getFloatOrDefault(String key, float defaultValue) {
            String sizeString = getString(key);
            if (sizeString != null) {
                if ("auto".equals(sizeString))
                    return -2.0F;// 自动大小
                else {
                    if (sizeString.endsWith("px")) {
                        try {
                            sizeString = sizeString.substring(0, sizeString.length() - 2);
                        } catch (NumberFormatException e) {
                            return defaultValue;
                        }
                    }
                    Double o = CommonUtil.toDouble(sizeString);
                    if (o != null) {
                        defaultValue = o.floatValue();
                    }
                    return defaultValue*scale;
                }
            }
            return defaultValue;
        }

        @Override
        public float getFloatAt(String key) {
            return getFloatOrDefault(key, 0);
        }

        @Override
        public Map<String, ?> getMap(String key) {
            // Unlike the getters above, this lets exceptions from resolve propagate. It returns
            // null unless the path ends at an object, which is converted with toMap.
            Object value = resolve(key, data);
            if (value instanceof JsonObject) {
                JsonObject subData = (JsonObject) value;
                return subData.toMap();
            }
            return null;
        }

        /**
         * Same contract as getMap, but for a path that ends at an array, converted with toList.
         */
        @Override
        public List<?> getList(String key) {
            Object value = resolve(key, data);
            if(value instanceof JsonArray){
                return ((JsonArray) value).toList();
            }
            return null;
        }

        /**
         * Reads the value as a string and passes it, with the default, to ColorParser.parseColor,
         * so this getter is used for colour values.
         */
        @Override
        public int getIntOrDefault(String key, int defaultValue) {
            return ColorParser.parseColor(getString(key), defaultValue);
        }

        @Override
        public int getIntAt(String key) {
            return getIntOrDefault(key, 0);
        }

        /**
         * Reads the raw value (dotted paths allowed) and converts it with CommonUtil.toInteger;
         * the default is used when that returns null.
         */
        public Integer getIntegerOrDefault(String key, int defaultValue) {
            Integer value = CommonUtil.toInteger(getRaw(key));
            return value != null ? value : Integer.valueOf(defaultValue);
        }

        /**
         * 设置属性值，key 可以用`.`分隔，返回原来的值
         */
        @Override
        public Object getObject(String key, Object value) {
            // Writes only when the new value differs from the old one by equals, and for object
            // targets a null value removes the key. The old value is returned from every branch
            // that completes, which is how setAttribute reports it to listeners.
            Object oldValue;
            if (key.contains(".")) {
                String[] path = key.split("\\.");
                Object current = this.data;
                // Walks every segment except the last. A missing object key gets a new empty
                // JsonObject, so setting "size.width" on {} first creates size:{}. Arrays are not
                // extended, and a missing element or any non-container value throws
                // UnsupportedOperationException.
                for (int i = 0; i < path.length-1; i++) {
                    String subKey=path[i];
                    if(current instanceof JsonObject) {
                        JsonObject currentJsonObject=(JsonObject) current;
                        if (!currentJsonObject.has(subKey)) {
                            try {
                                currentJsonObject.set(subKey, new JsonObject());
                            } catch (JsonException e) {
                            }
                        }
                        current = currentJsonObject.opt(subKey);
                    }else if(current instanceof JsonArray){
                        JsonArray jsonArray=(JsonArray) current;
                        int index;
                        try{
                            index= Integer.parseInt(subKey);
                        }catch (NumberFormatException e)
                        {
                            throw new UnsupportedOperationException(subKey+" should be a number",e);
                        }
                        current=jsonArray.opt(index);
                    }
                    else
                        throw new UnsupportedOperationException(value+" is not a JSONObject or JSONArray:"+subKey);
                }
                String lastKey=path[path.length-1];
                // If set fails with JsonException, the key is removed rather than left holding its
                // previous value.
                if(current instanceof JsonObject){
                    JsonObject currentJsonObject=(JsonObject) current;
                    oldValue = currentJsonObject.opt(lastKey);
                    try {
                        if(!valuesEqual(oldValue,value)) {
                            if (value == null)
                                currentJsonObject.remove(lastKey);
                            else
                                currentJsonObject.set(lastKey, value);
                        }
                    } catch (JsonException e) {
                        currentJsonObject.remove(lastKey);
                    }
                }else if(current instanceof JsonArray){
                    // For an array target, the last segment must parse as an integer, or
                    // NumberFormatException is thrown. A JsonException from get or set is rethrown
                    // as RuntimeException. A null value is stored, not removed.
                    int index;
                    index = Integer.parseInt(lastKey);
                    JsonArray jsonArray=(JsonArray)current;
                    try {
                        oldValue= jsonArray.get(index);
                        if(!valuesEqual(oldValue,value)) {
                            jsonArray.set(index,value);
                        }
                    } catch (JsonException e) {
                        throw new RuntimeException("set("+lastKey+","+value+") failed");
                    }
                }
                else
                    throw new UnsupportedOperationException(value+" is not a JSONObject or JSONArray:"+lastKey);
            } else {
                // A plain key addresses the root object directly; here a JsonException is rethrown
                // as RuntimeException instead of removing the key.
                try {
                    oldValue = this.data.opt(key);
                    if(!valuesEqual(oldValue,value)) {
                        if (value == null)
                            this.data.remove(key);
                        else
                            this.data.set(key, value);
                    }
                } catch (JsonException e) {
                    throw new RuntimeException("set("+key+","+value+") failed");
                }
            }
            return oldValue;
        }

        /**
         * Null-safe equals. Boxed numbers of different types, such as Integer 1 and Double 1.0,
         * compare unequal and so are rewritten.
         */
        private static boolean valuesEqual(Object oldValue, Object value) {
            return oldValue==null?value==null:oldValue.equals(value);
        }

        /**
         * Any present value other than a case-insensitive "true" gives false, not the default;
         * only a missing value returns the default.
         */
        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            String str=getString(key);
            if(str!=null)
                return Boolean.parseBoolean(str);
            return defaultValue;
        }

        @Override
        public void scale(float scale) {
            this.scale=scale;
        }

        public boolean getFlag(String key) {
            return getBoolean(key,false);
        }

        @Override
        public String toString() {
            return data.toString();
        }

        public JsonObject getJson(){
        return data;
    }

        @Override
        public Iterator<String> keys() {
            return data.keys();
        }

        @Override
        public Object getRaw(String key) {
            return resolve(key,data);
        }

        /**
         * Looks up top-level keys only (no path splitting). If the key now holds a different
         * JsonObject instance, a new accessor replaces the cached one, so the returned accessor
         * always wraps the current child.
         */
        @Override
        public PropertyMap getChild(String key) {
            JsonObject child = data.optObject(key);
            if(child==null)
                return null;
            AttributeAccessor accessor = childAccessors.get(key);
            if(accessor==null||accessor.data!=child) {
                accessor = new AttributeAccessor(child);
                childAccessors.put(key,accessor);
            }
            return accessor;
        }
    }

    /**
     * Notified in insertion order by setAttribute and notifyDataChanged.
     */
    private List<ChangeListener> listeners;
    /**
     * Created on first use by getExtras.
     */
    private Bundle extras;

    public DataNode(JsonObject jsonObject) {
        // A null argument becomes an empty object, so data is never null.
        this.data = jsonObject !=null? jsonObject :new JsonObject();
        accessor = new AttributeAccessor(this.data);
        listeners = new ArrayList<>();
    }

    public DataNode(){
        this(null);
    }

    @Override
    public final String toString() {
        return data.toString();
    }

    /**
     * Order matters: scaledCopy applies the scale to a copy, then onExport lets subclasses add to
     * that copy. The node's live data is not rescaled here.
     */
    public final JsonObject exportAt(float scale){
        JsonObject json=scaledCopy(scale);
        onExport(json,scale);
        return json;
    }

    /**
     * 通过缩放系数来设置
     */
    public final void setScale(float scale){
        // Unlike exportAt, this runs applyScale on the live data, so each call rescales the stored
        // values again; for a Page, calling it twice with 2 multiplies the width by 4.
        // onScaleChanged then lets subclasses pass the scale on.
        this.scale=scale;
        applyScale(scale);
        onScaleChanged(scale);
    }

    protected void onScaleChanged(float scale){}

    /**
     * scale 时，使用该方法做显示越小，数据也越小的处理
     * @return 返回数据的副本
     */
    final protected JsonObject scaledCopy(float scale){
        // Copies by serializing and reparsing, then points the shared accessor at the copy so that
        // applyScale overrides writing through it change only the copy; data is restored
        // afterwards. Returns null if reparsing fails.
        JsonObject copy = null;
        try {
            copy = new JsonObject(this.data.toString());
            accessor.data=copy;
            applyScale(scale);
            accessor.data=this.data;
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * 按缩放系数处理当前 accessor 的数据
     */
    protected void applyScale(float scale){}

    public float getScale(){
        return scale;
    }

    /**
     * Last value passed to setScale; separate from AttributeAccessor.scale.
     */
    private float scale=1;

    /**
     * 导出回调，通知外部可以做一些导出特定的数据处理
     */
    protected void onExport(JsonObject json,float scale){
    }

    /**
     * Re-runs onLoad; Poster.loadPages calls this on every page it creates.
     */
    public void refresh(){
        onLoad();
    }

    /**
     * 初始化数据，作为查询性能的优化，实现该方法来创建或查询的需要属性设置到 data 中
     */
    protected void onLoad(){

    }

    public JsonObject getData() {
        return data;
    }

    /**
     * setAttribute rejects any key for which this returns false; the base class allows every key.
     */
    protected boolean isAttributeAllowed(String key){
        return true;
    }

    /**
     * 通过该方法，可以监听对应的数据改变事件，如果改变的是子 node 那么通过 accessor 获取父类其他元素的数据
     * @param key 可以有`.`分隔，这样可以方便子节点监听父节点
     * @return 原来的对应的属性
     */
    public Object setAttribute(String key,Object value){
        // Write first, then notify. If the write throws, the error is logged, no listener is
        // called, and null is returned. Listeners get the key exactly as given, dotted or not.
        if (this.accessor == null) {
            throw new IllegalStateException("setAttribute: attributes not create");
        }
        if(!isAttributeAllowed(key))
            throw new IllegalArgumentException("未知的属性名:"+key);
        Object defaultValue = null;
        try {
            defaultValue = this.accessor.getObject(key, value);
        } catch(Exception e){
            // 设置失败时只记录日志，不通知监听者
            Logger.error("JSONData", "setAttribute:name=" + key + ",value=" + value, e);
            return defaultValue;
        }
        for(ChangeListener listener:listeners)
            listener.onAttributeChanged(getAccessor(), key, value, defaultValue);
        return defaultValue;
    }

    public PropertyMap getAccessor(){
        return accessor;
    }

    public void addListener(DataNode.ChangeListener listener){
        // Null and duplicate listeners are ignored; a new listener immediately gets a replay of
        // all current data, with no filter.
        if(listener!=null&&!listeners.contains(listener)) {
            this.listeners.add(listener);
            notifyListener(listener,null);
        }
    }

    /**
     * 针对指定的 listener，发出一个该节点的所有数据改变事件，可以针对指定的 key 过滤
     */
    public void notifyListener(@NonNull DataNode.ChangeListener listener, @Nullable String filter){
        // Top-level keys are copied into a set before any callback runs, so they come in no
        // guaranteed order. Nested objects are expanded one level into "key.subKey" events, and
        // the filter is matched against the sub-key, not the full path. Example: {size:{width:10}}
        // with filter "width" yields one event for "size.width".
        if(data!=null) {
            synchronized (data) {
                Iterator<String> keyIterator = data.keys();
                Set<String> keys = new HashSet<>();
                while (keyIterator.hasNext()) {
                    keys.add(keyIterator.next());
                }
                for (String key: keys) {
                    Object value = data.opt(key);
                    if(value instanceof JsonObject){
                        JsonObject valueJsonObject=(JsonObject) value;
                        Iterator<String> subKeys = valueJsonObject.keys();
                        while(subKeys.hasNext())
                        {
                            String subKey=subKeys.next();
                            if(filter==null||filter.equals(subKey)) {
                                Object subValue = valueJsonObject.opt(subKey);
                                listener.onAttributeChanged(getAccessor(), key + "." + subKey, subValue, subValue);
                            }
                        }
                    }
                    else {
                        if(filter==null||filter.equals(key))
                            listener.onAttributeChanged(getAccessor(), key, value, null);
                    }
                }
            }
        }
    }

    public void removeListener(DataNode.ChangeListener listener){
        if(listener!=null)
            this.listeners.remove(listener);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    public Bundle getExtras() {
        if(extras==null)
            extras=new Bundle();
        return extras;
    }

    /**
     * Makes sure extras exists, then sends DATA_KEY to every listener with the given key as both
     * value and default value.
     */
    public void notifyDataChanged(String key) {
        getExtras();
        for(ChangeListener listener:listeners) {
            listener.onAttributeChanged(getAccessor(), DATA_KEY, key, key);
        }
    }

}
