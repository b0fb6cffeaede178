/*
 * Stand-in for the com.activeandroid ORM, written for this project from the app's calls: reads
 * models of one class, e.g. new Select().from(Record.class).where("serverId = ?", id)
 * .orderBy("time DESC").limit(20).execute(). Values are bound as SQL parameters.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Select {

    private Class<? extends Model> mType;
    private String mWhere;
    private Object[] mArgs = new Object[0];
    private String mOrderBy;
    private Integer mLimit;
    private Integer mOffset;

    public Select from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    /** @param where a condition with a {@code ?} for each argument */
    public Select where(String where, Object... args) {
        mWhere = where;
        mArgs = args;
        return this;
    }

    /** @param orderBy the ORDER BY clause without its keywords, e.g. "time DESC" */
    public Select orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public Select limit(int limit) {
        mLimit = limit;
        return this;
    }

    /** Rows to skip; needs a limit. */
    public Select offset(int offset) {
        mOffset = offset;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(Model.tableName(mType));
        List<Object> args = new ArrayList<Object>(Arrays.asList(mArgs));
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ?");
            args.add(mLimit);
        }
        if (mOffset != null) {
            sql.append(" OFFSET ?");
            args.add(mOffset);
        }
        List<T> models = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.database(mType).rawQuery(sql.toString(), Model.toArgs(args.toArray()));
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new object, even a row loaded before. The real library hands
                // back the instance already in its cache for that id.
                models.add((T) Model.fromCursor(mType, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** @return the first row, or null */
    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
