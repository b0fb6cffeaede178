/*
 * Stand-in for the com.activeandroid ORM, written for this project from the app's calls: deletes
 * rows of one model class, e.g. new Delete().from(Record.class).where("serverId = ?", id)
 * .execute(); without where() every row goes. Values are bound as SQL parameters.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class Delete {

    private Class<? extends Model> mType;
    private String mWhere;
    private Object[] mArgs = new Object[0];

    public Delete from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    /** @param where a condition with a {@code ?} for each argument */
    public Delete where(String where, Object... args) {
        mWhere = where;
        mArgs = args;
        return this;
    }

    /** @return the number of rows deleted */
    public int execute() {
        return ActiveAndroid.database(mType).delete(Model.tableName(mType), mWhere, Model.toArgs(mArgs));
    }
}
