/*
 * Saves an object's fields as String entries in a named SharedPreferences file and reads them
 * back, using each field name as the key. Both directions go through ObjectFieldMapper: write
 * feeds every field into one editor and commits it, and read fills a new instance of the given
 * class from the stored strings.
 */
package com.garlanex.app.util.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通过反射读写对象字段，SharedPreferences存储数据
 */
public class PreferenceStore {

    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * 读取
     * @param c  存储所有字段的类型
     */
    public Object read(Class<?> c, String prefName) throws InstantiationException, IllegalAccessException {
        return readMode(c, prefName, Context.MODE_PRIVATE);
    }

    public Object readMode(Class<?> c, String prefName, int mode) throws InstantiationException, IllegalAccessException {

        final SharedPreferences prefs = getPrefs(prefName, mode);
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            }
        });
        ObjectFieldMapper mapper = new ObjectFieldMapper(c, new ObjectFieldMapper.ValueSource() {
            @Override
            public Object provide(String columnName, boolean needCursor) {
                return readString(columnName,needCursor);
            }

            public String readString(String columnName, boolean needCursor) {
                // Never returns null, so the single readObject call always completes. A missing
                // key gives "" and leaves that field at its default, and so does a value that was
                // written as "". needCursor is not used.
                return prefs.getString(columnName, "");
            }
        });

        return mapper.readObject();
    }

    /**
     * 写值
     * @param data 存储所有字段的对象
     * @param mode 权限
     */
    public boolean write(Object data, String prefName, int mode) {

        SharedPreferences prefs = getPrefs(prefName, mode);
        final SharedPreferences.Editor editor = prefs.edit();
        ObjectFieldMapper mapper;
        try {
            mapper = new ObjectFieldMapper(data, new ObjectFieldMapper.FieldVisitor() {
                @Override
                public void accept(String fieldName, String fieldValue) {
                    // Every field is written, with non-String or null ones stored as ""; keys with
                    // other names in the file are left in place.
                    editor.putString(fieldName, fieldValue);
                }

            });
            mapper.readObject();
        } catch (InstantiationException e) {
            e.printStackTrace();
            // On a reflection failure nothing is committed.
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        // commit writes synchronously.
        editor.commit();
        return true;
    }

    public void clear(String name, int mode) {
        SharedPreferences prefs = getPrefs(name, mode);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    private SharedPreferences getPrefs(String prefName, int mode) {
        return context.getSharedPreferences(prefName, mode);
    }

}
