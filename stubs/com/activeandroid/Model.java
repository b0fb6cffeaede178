/*
 * Stand-in for the com.activeandroid ORM, written for this project from the app's calls: a row of
 * the table named by the class's @Table, with one column per @Column field and the row id in
 * column "Id". Column types: String, int, long, boolean, double, float (or their boxes) and Date
 * (stored as milliseconds).
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {

    private Long mId;

    /** The row id: null before the first save(), -1 when the insert was refused. */
    public final Long getId() {
        return mId;
    }

    /** Inserts the row (setting the id) or, once stored, updates it. */
    public void save() {
        // Unlike the real save(), which returns the row id, this one returns nothing; the id is
        // read back through getId().
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                put(values, field.getAnnotation(Column.class).name(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = tableName(getClass());
        if (mId == null || mId < 0) {
            mId = ActiveAndroid.database(getClass()).insert(table, null, values);
        } else {
            ActiveAndroid.database(getClass()).update(table, values, "Id = ?", new String[] { mId.toString() });
        }
    }

    public void delete() {
        ActiveAndroid.database(getClass()).delete(tableName(getClass()), "Id = ?",
                new String[] { String.valueOf(mId) });
    }

    /** @return the row with this id, or null */
    public static <T extends Model> T load(Class<T> type, long id) {
        // Always builds a fresh object from the database. The real library first returns an
        // instance it already holds in its entity cache.
        return new Select().from(type).where("Id = ?", id).executeSingle();
    }

    /** The table name, from the class's @Table. */
    public static String tableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** A model of {@code type} filled from the cursor's current row. */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndex("Id"));
            for (Field field : columns(type)) {
                int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                Class<?> t = field.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (t == String.class) {
                    field.set(model, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(model, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(i));
                } else if (t == Date.class) {
                    field.set(model, new Date(cursor.getLong(i)));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Query arguments as SQLite binds them: Date as milliseconds, boolean as 1 or 0. */
    public static String[] toArgs(Object[] args) {
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Date) {
                arg = ((Date) arg).getTime();
            } else if (arg instanceof Boolean) {
                arg = (Boolean) arg ? 1 : 0;
            }
            out[i] = String.valueOf(arg);
        }
        return out;
    }

    static String createTableSql(Class<? extends Model> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> t = field.getType();
            boolean real = t == double.class || t == Double.class || t == float.class || t == Float.class;
            sql.append(", ").append(column.name())
                    .append(t == String.class ? " TEXT" : real ? " REAL" : " INTEGER")
                    .append(column.unique() ? " UNIQUE" : "");
        }
        return sql.append(")").toString();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Any other value type, such as another model, an enum or a byte array, is skipped without
     * error and left out of the row. The real library stores a related model by its id and an enum
     * by its name.
     */
    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(name, ((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            values.put(name, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(name, ((Date) value).getTime());
        }
    }
}
