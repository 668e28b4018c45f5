// Stand-in for LiteOrm's database operations (the ones this app calls).
package com.litesuits.orm.db;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;

public interface DataBase {

    /**
     * Inserts the object, or replaces the row with its primary key. Returns the row id, -1 on failure.
     */
    long save(Object entity);

    /**
     * Sets the given columns in the rows that match. Returns the rows changed.
     */
    int update(WhereBuilder where, ColumnsValue values, ConflictAlgorithm conflictAlgorithm);

    /**
     * Deletes the rows that match. Returns the rows deleted.
     */
    int delete(WhereBuilder where);

    <T> T queryById(String id, Class<T> claxx);

    <T> ArrayList<T> query(QueryBuilder<T> query);
}
