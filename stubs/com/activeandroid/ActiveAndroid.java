/*
 * Stand-in for the com.activeandroid ORM, written for this project from the app's calls: one
 * SQLite database for all models, and the transactions the app opens around one model class.
 * A model's table is created on first use from its annotations.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static final String DATABASE_NAME = "models.db";

    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    /** Opens the database; each call opens it again and forgets which tables were made. */
    public static synchronized void initialize(Context context) {
        sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        sTables.clear();
    }

    /** One database serves every class, so the class only names the caller's table. */
    public static void beginTransaction(Class<? extends Model> type) {
        database(type).beginTransaction();
    }

    public static void setTransactionSuccessful(Class<? extends Model> type) {
        database(type).setTransactionSuccessful();
    }

    public static void endTransaction(Class<? extends Model> type) {
        database(type).endTransaction();
    }

    /** Nothing is cached: every load reads the database, so there is nothing to drop. */
    public static void clearCache(Class<? extends Model> type) {
    }

    /** The database, with the table of {@code type} created if it is not there yet. */
    public static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        // Tables are made lazily, on the first database() call for each class after initialize().
        // The real library creates every model's table when it sets up the database.
        if (sTables.add(type)) {
            sDatabase.execSQL(Model.createTableSql(type));
        }
        return sDatabase;
    }
}
