/*
 * Maps plain objects to database tables by reflection: a class's simple name, or a given name,
 * becomes the table, and its field names become text columns. Writes and queries first go through
 * ensureTableNamed, which opens the shared DbManager and creates a missing table from the object's
 * fields. prepareColumns then turns the object's non-empty String fields into the
 * columnNames/columnValues pair that the next DbManager call consumes. Query results come back
 * through toObjects, which feeds cursor rows into ObjectFieldMapper to build one new instance per
 * row.
 */
package com.garlanex.app.util.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 数据库访问对象
 */
public class EntityDao {

    private Context context;
    private String logTag = "you";
    private int version = 1;
    private List<String> createSqls; // 创建表的脚本
    private List<String> upgradeSqls; // 升级数据库的脚本

    /**
     * Created lazily by openDbManager and then reused by every method; insertRowInto and
     * queryTable use it directly, so something must have opened it first.
     */
    public DbManager dbManager;

    /**
     * columnNames and columnValues are scratch output of prepareColumns. Each call overwrites
     * them, and the very next DbManager call reads them, so the two steps must stay adjacent.
     */
    private String[] columnNames; // 存储的列名
    private String[] columnValues; // 存储的列值

    public EntityDao(Context context) {
        this.context = context;
    }

    /**
     * 插入批量数据,使用类名作为表名
     */
    public void insertAll(List<Object> data) throws InstantiationException, IllegalAccessException {
        // The table name is the class name without its package, e.g. "com.garlanex.Foo" becomes "Foo".
        // An empty list throws here, before insertAllInto's empty check runs.
        String tableName = simpleName(data.get(0).getClass().getName());
        insertAllInto(data, tableName);
    }

    /**
     * 插入批量数据，指定表名
     */
    public void insertAllInto(List<Object> data, String tableName) throws IllegalAccessException, InstantiationException {

        if (data == null || data.size() == 0) {
            return;
        }

        // The table is built from the first element's fields only; later elements of other classes
        // still go into this table.
        ensureTableNamed(data.get(0), tableName);

        for(Object o:data){
            insertRowInto(o, tableName);
        }
    }

    /**
     * 插入单个数据
     */
    public void insert(Object data) throws InstantiationException, IllegalAccessException {
        ensureTable(data);
        insertRow(data);
    }

    /**
     * 插入单行数据
     */
    public void insertInto(Object data, String tableName) throws InstantiationException, IllegalAccessException {
        ensureTableNamed(data, tableName);
        insertRowInto(data, tableName);
    }

    /**
     * 根据对象,默认查询表
     */
    public List<Object> query(Object obj) throws IllegalAccessException, InstantiationException {
        String tableName = simpleName(obj.getClass().getName());
        return queryAll(obj, tableName);
    }

    public List<Object> queryAll(Object obj, String tableName) throws InstantiationException, IllegalAccessException {

        List<Object> list = new ArrayList<Object>();
        // ensureTableNamed returns false after creating a missing table, so querying a new table
        // returns an empty list and leaves the table created.
        if(!ensureTableNamed(obj, tableName)){
            Log.i(logTag, tableName+"表不存在");
        }
        else {
            Log.i(logTag, tableName + "表存在");
            // 将对象转成列名与值
            dbManager = openDbManager();
            // The object's filled-in String fields become the column/value pairs for the
            // condition; an object whose String fields are all empty or null passes empty arrays.
            prepareColumns(obj);
            // 条件查询
            Cursor cursor = dbManager.query(tableName, null, columnNames, columnValues);
            // Builds one new instance of obj's class per cursor row.
            list = toObjects(obj.getClass(), cursor);
        }
        return list;
    }

    public List<Object> queryTable(String tableName, Class<?> type) throws InstantiationException, IllegalAccessException {
        Cursor cursor = dbManager.queryAll(tableName);
        dbManager.close();
        return toObjects(type, cursor);
    }

    public void queryByColumn(String tableName, String columnName, String columnValue, String[] column, String[] columnName2) {
        // Wraps the single column and value into one-element arrays; the last two arrays pass
        // through unchanged.
        queryWhere(tableName, new String[]{columnName}, new String[]{columnValue}, column, columnName2);
    }

    public void queryWhere(String tableName, String[] columns, String[] values, String[] columns2, String[] values2) {
        dbManager = openDbManager();
        dbManager.queryWhere(tableName, columns, values, columns2, values2);
    }

    /**
     * 将游标转换为对象
     */
    private List<Object> toObjects(Class<?> c, final Cursor cursor) throws InstantiationException, IllegalAccessException {
        ObjectFieldMapper mapper = new ObjectFieldMapper(c, new ObjectFieldMapper.ValueSource() {
            @Override
            public Object provide(String columnName, boolean needCursor) {
                return readValue(columnName,needCursor);
            }

            public String readValue(String columnName, boolean needCursor) {
                String value;
                // needCursor is true only for the first field of each object, so this advances one
                // row per object. Past the last row it closes the cursor and returns null, which
                // ends readAll. Example: a two-row cursor yields two objects, and the third
                // attempt stops.
                if(needCursor && !cursor.moveToNext()){
                    cursor.close();
                    value = null;
                } else{
                    int i = cursor.getColumnIndex(columnName);
                    value = cursor.getString(i);
                    // A SQL NULL becomes "", which ObjectFieldMapper does not assign, so the field
                    // keeps its default value.
                    value = value == null ? "" : value;
                }
                return value ;
            }
        });
        return  mapper.readAll();
    }

    /**
     * 更新
     */
    public void update(Object values) throws IllegalAccessException, InstantiationException {
        updateInto(values, simpleName(values.getClass().getName()));
    }

    public void updateInto(Object values, String tableName) throws InstantiationException, IllegalAccessException {
        // When the table is missing it is created and no update runs; otherwise only the object's
        // non-empty String fields are passed on.
        if (ensureTableNamed(values, tableName)) {
            prepareColumns(values);
            dbManager = openDbManager();
            dbManager.update(tableName,this.columnNames, this.columnValues);
        }
    }

    /**
     * 清除表
     */
    public void clearTableOf(Object data) {
        clearTable(simpleName(data.getClass().getName()));
    }

    public void clearTable(String tableName) {
        dbManager = openDbManager();
        dbManager.delete(tableName, "", null);
    }

    /**
     * 插入单行数据,使用类型生成表名
     */
    private void insertRow(Object data) throws InstantiationException, IllegalAccessException {
        insertRowInto(data, simpleName(data.getClass().getName()));
    }


    private void insertRowInto(Object data, String tableName) throws IllegalAccessException, InstantiationException {
        prepareColumns(data);
        // Uses dbManager without opening it, so callers run ensureTableNamed first.
        dbManager.insert(tableName, columnNames, columnValues);
    }

    /**
     * 读取对象为准备列名与值
     */
    private void prepareColumns(Object row) throws InstantiationException, IllegalAccessException {
        final List<String> names = new ArrayList<String>();
        final List<String> values = new ArrayList<String>();
        // Walks every declared field, including superclass and static ones; fields that are not
        // Strings, or are null, arrive with an empty value.
        ObjectFieldMapper.collectFields(row, names, values);

        List<String> columnNameList = new ArrayList<String>();
        List<String> columnValueList = new ArrayList<String>();
        for (int i = 0; i < values.size(); i++) {
            // Empty values are dropped, so only non-empty String fields become columns. Example:
            // name="Tom", city="", age=3 gives names [name] and values [Tom].
            if (values.get(i).length() == 0) {
                continue;
            }
            columnNameList.add(names.get(i));
            columnValueList.add(values.get(i));
        }
        String[] columnNames = new String[columnNameList.size()];
        String[] columnValues = new String[columnValueList.size()];
        columnNameList.toArray(columnNames);
        columnValueList.toArray(columnValues);
        this.columnNames = columnNames;
        this.columnValues = columnValues;
    }

    /**
     * 实例的类名对应的表不存在时创建
     * @param data 要对应的实例
     * @return 不存在返回false,存在返回true
     */
    private boolean ensureTable(Object data) {
        String tableName = simpleName(data.getClass().getName());
        return ensureTableNamed(data, tableName);
    }

    /**
     * 当指定表不存在时创建
     * @param data 提供表字段结构的实例
     * @return 当存在时返回true，不存在并创建后返回false
     */
    private boolean ensureTableNamed(Object data, String tableName) {
        // Also opens or reuses dbManager, which the callers' later steps depend on.
        dbManager = openDbManager();

        if (dbManager.tableExists(tableName)) {
            return true;
        } else {
            // 数据表不存在
            String sql = buildCreateSql(data,tableName);
            dbManager.execSQL(sql);
        }
        return false;
    }

    /**
     * 构造创建表的sql
     */
    private String buildCreateSqlFor(Object type) {
        return buildCreateSql(type, simpleName(type.getClass().getName()));
    }

    private String buildCreateSql(Object type, String tableName) {
        List<String> columnList = new ArrayList<String>();
        try {
            // 收集属性
            ObjectFieldMapper.collectFields(type, columnList, null);
        } catch (InstantiationException e) {
            e.printStackTrace();
            return "";
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return "";
        }

        if (columnList == null || columnList.size() == 0) {
            return "";
        }
        StringBuffer sql = new StringBuffer("create table ");
        sql.append(tableName).append(" ( ");

        // 添加属性
        for (int i = 0; i < columnList.size() - 1; i++) {
            sql.append(columnDef(columnList.get(i))).append(" ,");
        }
        sql.append(columnList.get(columnList.size() - 1)).append(" text )");

        return sql.toString();
    }

    private String simpleName(String name) {
        if (name == null || name.length() == 0) {
            // Gives a timestamp-based name when no class name is available.
            return "" + Calendar.getInstance().getTimeInMillis();
        }
        // Only the text after the last '.' is kept, so a nested class gives "Outer$Inner".
        int index = name.lastIndexOf('.');
        if (index != -1) {
            name = name.substring(index + 1, name.length());
        }
        return name;
    }

    private String columnDef(String column) {
        return new StringBuffer(column).append(" text ").toString();
    }

    private DbManager openDbManager() {
        // Returns the cached manager if there is one; each caller stores the result in dbManager,
        // so later calls reuse it.
        return dbManager == null ? new DbManager(context, logTag, version, createSqls, upgradeSqls) : dbManager;
    }

    public void close() {
        if (dbManager != null) {
            dbManager.close();
        }
    }
}
