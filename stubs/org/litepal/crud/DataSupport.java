/*
 * Every model call goes through database(), which opens one shared database and creates a model's
 * table the first time that class is used on that connection; save then writes the new row id into
 * the model's id field, and where(...).find rebuilds models through their no-argument
 * constructors, in id order.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for LitePal's DataSupport (the LitePal ORM is not served here). Each model class gets
 * one SQLite table, named after the class and made from its fields; the field "id" is the row id.
 * update() writes the fields that hold non-default values plus those named in setToDefault.
 */
public class DataSupport {
    private static Context sDatabaseContext;
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sTables = new HashSet<>();

    private final Set<String> fieldsToSetToDefault = new HashSet<>();

    public boolean save() {
        ContentValues values = new ContentValues();
        for (Field field : columns(getClass())) {
            put(values, field, read(field, this));
        }
        long rowId = database(getClass()).insert(getClass().getSimpleName(), null, values);
        if (rowId == -1) {
            return false;
        }
        setId(this, rowId);
        return true;
    }

    public int update(long id) {
        ContentValues values = new ContentValues();
        for (Field field : columns(getClass())) {
            Object value = read(field, this);
            if (fieldsToSetToDefault.contains(field.getName())) {
                put(values, field, defaultValue(field.getType()));
            } else if (value != null && !value.equals(defaultValue(field.getType()))) {
                put(values, field, value);
            }
        }
        fieldsToSetToDefault.clear();
        if (values.size() == 0) {
            return 0;
        }
        return database(getClass()).update(getClass().getSimpleName(), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    /**
     * conditions[0] is the WHERE clause with ? placeholders; the rest are its arguments.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static class ClusterQuery {
        private final String[] conditions;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            String selection = conditions.length > 0 ? conditions[0] : null;
            String[] args = conditions.length > 1
                    ? Arrays.copyOfRange(conditions, 1, conditions.length) : new String[0];
            List<Field> fields = columns(modelClass);
            List<T> rows = new ArrayList<>();
            Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, selection,
                    args, null, null, "id");
            try {
                while (cursor.moveToNext()) {
                    T row = modelClass.getDeclaredConstructor().newInstance();
                    setId(row, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                    for (Field field : fields) {
                        field.set(row, get(cursor, cursor.getColumnIndexOrThrow(field.getName()),
                                field.getType()));
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                cursor.close();
            }
            return rows;
        }
    }

    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (sDatabase == null || sDatabaseContext != context || !sDatabase.isOpen()) {
            // The database name is fixed here, unlike LitePal, which takes its name and version
            // from litepal.xml; a new application context reopens it and forgets which tables were
            // made.
            sDatabase = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            sDatabaseContext = context;
            sTables.clear();
        }
        if (sTables.add(modelClass)) {
            // CREATE TABLE IF NOT EXISTS never changes a table that already exists, so a field
            // added to a model gets no column; LitePal instead upgrades tables when the version in
            // litepal.xml rises.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(modelClass.getSimpleName())
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
        return sDatabase;
    }

    /**
     * The instance fields of the model and its superclasses below DataSupport, without id.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || field.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class
                || type == Double.class) {
            return "REAL";
        }
        return type == String.class ? "TEXT" : "INTEGER";
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == short.class) return (short) 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }

    private static void put(ContentValues values, Field field, Object value) {
        if (value == null) {
            values.putNull(field.getName());
        } else if (value instanceof Boolean) {
            values.put(field.getName(), (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(field.getName(), ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(field.getName(), ((Number) value).longValue());
        } else {
            values.put(field.getName(), value.toString());
        }
    }

    private static Object get(Cursor cursor, int column, Class<?> type) {
        if (cursor.isNull(column)) {
            return defaultValue(type);
        }
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(column) != 0;
        if (type == int.class || type == Integer.class) return cursor.getInt(column);
        if (type == long.class || type == Long.class) return cursor.getLong(column);
        if (type == short.class || type == Short.class) return cursor.getShort(column);
        if (type == float.class || type == Float.class) return cursor.getFloat(column);
        if (type == double.class || type == Double.class) return cursor.getDouble(column);
        return cursor.getString(column);
    }

    private static Object read(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setId(Object model, long rowId) {
        for (Class<?> c = model.getClass(); c != null && c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field id = c.getDeclaredField("id");
                id.setAccessible(true);
                if (id.getType() == int.class) {
                    id.setInt(model, (int) rowId);
                } else {
                    id.setLong(model, rowId);
                }
                return;
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
