// Stand-in for LiteOrm's WHERE clause builder.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private final Class<?> mTableClass;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();

    public WhereBuilder(Class<?> tableClass) {
        mTableClass = tableClass;
    }

    /**
     * Appends a clause with its "?" arguments.
     */
    public WhereBuilder where(String where, Object... args) {
        mWhere.append(where);
        if (args != null) {
            mArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    public Class<?> getTableClass() {
        return mTableClass;
    }

    /**
     * The clause, or null when there is none.
     */
    public String createWhereString() {
        return mWhere.length() == 0 ? null : mWhere.toString();
    }

    public Object[] getWhereArgs() {
        return mArgs.toArray();
    }
}
