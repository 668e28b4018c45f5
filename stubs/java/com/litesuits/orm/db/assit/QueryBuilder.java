// Stand-in for LiteOrm's query builder: the rows of a class that match a WHERE clause.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> mQueryClass;
    private final WhereBuilder mWhere;

    public QueryBuilder(Class<T> queryClass) {
        mQueryClass = queryClass;
        mWhere = new WhereBuilder(queryClass);
    }

    public QueryBuilder<T> where(String where, Object... args) {
        mWhere.where(where, args);
        return this;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        mWhere.where(column + "=?", value);
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        mWhere.where(" AND ");
        return this;
    }

    public Class<T> getQueryClass() {
        return mQueryClass;
    }

    public WhereBuilder getWhereBuilder() {
        return mWhere;
    }
}
