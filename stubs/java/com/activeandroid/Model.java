package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for ActiveAndroid's Model (not served): a row of the class's @Table, keyed by the
 * column "Id", with one column per @Column field (text, integer or real).
 */
public abstract class Model {
    static final Set<Class<?>> created = new HashSet<>();
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            // Only public fields are stored here, while ActiveAndroid also stores annotated fields
            // that are not public.
            for (Field f : getClass().getFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                Object v = f.get(this);
                if (v instanceof Boolean) {
                    v = (Boolean) v ? 1 : 0;
                }
                // Each value goes in as text, unlike ActiveAndroid, which keeps its type; SQLite's
                // INTEGER and REAL columns turn numeric text back into numbers.
                values.put(column.name(), v == null ? null : v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = database(getClass());
        if (mId == null) {
            mId = db.insert(table(getClass()), null, values);
        } else {
            db.update(table(getClass()), values, "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        database(getClass()).delete(table(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
    }

    public static String table(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** The database, with the model's table made if it is not there yet. */
    public static SQLiteDatabase database(Class<?> type) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        synchronized (created) {
            // Tables are made on a model's first use here, while ActiveAndroid makes every model's
            // table when it creates the database.
            if (created.add(type)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                        .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : type.getFields()) {
                    Column column = f.getAnnotation(Column.class);
                    if (column != null) {
                        Class<?> t = f.getType();
                        String kind = t == String.class ? "TEXT" : t == float.class || t == double.class ? "REAL" : "INTEGER";
                        sql.append(", ").append(column.name()).append(' ').append(kind);
                    }
                }
                db.execSQL(sql.append(')').toString());
            }
        }
        return db;
    }

    public static <T extends Model> T load(Class<T> type, Cursor c) throws ReflectiveOperationException {
        T model = type.getDeclaredConstructor().newInstance();
        ((Model) model).mId = c.getLong(c.getColumnIndexOrThrow("Id"));
        for (Field f : type.getFields()) {
            Column column = f.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            int i = c.getColumnIndexOrThrow(column.name());
            Class<?> t = f.getType();
            if (c.isNull(i) && !t.isPrimitive()) {
                f.set(model, null);
            } else if (t == String.class) {
                f.set(model, c.getString(i));
            } else if (t == long.class || t == Long.class) {
                f.set(model, c.getLong(i));
            } else if (t == int.class || t == Integer.class) {
                f.set(model, c.getInt(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(model, c.getInt(i) != 0);
            } else if (t == float.class || t == Float.class) {
                f.set(model, c.getFloat(i));
            } else if (t == double.class || t == Double.class) {
                f.set(model, c.getDouble(i));
            }
        }
        return model;
    }
}
