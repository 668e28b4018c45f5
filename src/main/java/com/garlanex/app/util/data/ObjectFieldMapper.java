/*
 * Copies values between objects and flat name/value data by reflection over every declared field,
 * from the object's class up to but excluding Object. Built with a ValueSource, readObject fills a
 * target from it, and readAll repeats this into fresh instances until the source returns null.
 * Built with a FieldVisitor, readObject instead reports each field's name and String value. Both
 * modes share readObject, and which of source and sink is set decides the behaviour.
 */
package com.garlanex.app.util.data;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 负责将类型实例相互映射
 */
public class ObjectFieldMapper {

    private Class<?> type;
    private ValueSource source;
    private FieldVisitor sink;
    /**
     * Reused across readObject calls; readAll replaces it before each call so that every result is
     * a separate instance.
     */
    private Object target;

    private ObjectFieldMapper(Class<?> type) {
        this.type = type;
    }

    public ObjectFieldMapper(Object target, FieldVisitor ps) {
        this.target = target;
        this.sink = ps;
    }

    public ObjectFieldMapper(Class<?> type, ValueSource source) {
        this(type);
        this.source = source;
    }

    /**
     * 读取所有符合条件的数据
     */
    public List<Object> readAll() throws InstantiationException, IllegalAccessException {
        List<Object> result = new ArrayList<Object>();
        while (true) {
            // The instance created for the final, failed read is discarded.
            target = type.newInstance();
            Object tMap = readObject();
            if (tMap == null) {
                break;
            }
            Log.i("you", "添加了一个对象"+tMap.toString());
            result.add(tMap);
            Log.i("you", "添加对象成功个数"+result.size());

        }
        return result;
    }

    /**
     * @return 如果可以提供下一个对象的值， 把结果填充到target并返回target，否则返回空；
     */
    public Object readObject() throws InstantiationException, IllegalAccessException {

        // A single read in source mode starts from a new instance of type.
        if (target == null) {
            target = type.newInstance();
        }

        // True only for the first field visited per call, telling the source to move to its next
        // record.
        boolean needCursor = true;
        Class thisClass = target.getClass();
        while (thisClass != Object.class) {
            Field[] fields = thisClass.getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                String value = "";
                // Lets private fields be read and written.
                field.setAccessible(true);
                if (source != null) {
                    Object provided = source.provide(name, needCursor);
                    if (provided == null) {
                        // Returning here abandons a partly filled target.
                        return null;
                    }
                    // 空字符串不赋值
                    if (provided instanceof String) {
                        String tvalue= provided.toString();
                        if (tvalue.length() != 0) {
                            field.set(target, tvalue);
                        }
                        needCursor = false;
                        continue;
                    }
                    field.set(target, provided);
                    needCursor = false;
                } else if (field.get(target) instanceof String) {
                    value = (String) field.get(target);
                }
                if (sink != null) {
                    sink.accept(name, value);
                }

            }
            thisClass = thisClass.getSuperclass();
        }

        return target;
    }

    /**
     * 收集字段名和字段值
     */
    public static void collectFields(Object obj, final List<String> names, final List<String> values) throws InstantiationException, IllegalAccessException {
        ObjectFieldMapper mapper = new ObjectFieldMapper(obj, new FieldVisitor() {

            @Override
            public void accept(String fieldName, String fieldValue) {
                // Either list may be null to skip it; when both are given they stay index-aligned.
                if (names != null) {
                    names.add(fieldName);
                }
                if (values != null) {
                    values.add(fieldValue);
                }
            }

        });
        mapper.readObject();


    }

    /**
     * 提供值的接口，返回空值表示无可用值
     */
    public interface ValueSource {
        Object provide(String columnName, boolean needCursor);
    }

    public interface FieldVisitor {
        void accept(String fieldName, String fieldValue);
    }
}
