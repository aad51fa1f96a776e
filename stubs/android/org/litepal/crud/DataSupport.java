// Stands in for LitePal 1.x's DataSupport: model rows stored in SQLite, one table per model class, one column per field.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    private long baseObjId;

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : LitePal.columns(getClass())) {
                Object v = f.get(this);
                String col = f.getName().toLowerCase();
                if (v == null) {
                    values.putNull(col);
                } else if (v instanceof Boolean) {
                    values.put(col, (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(col, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(col, ((Number) v).longValue());
                } else {
                    values.put(col, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = LitePal.getDatabase();
        String table = LitePal.tableName(getClass());
        if (baseObjId > 0) {
            return db.update(table, values, "id = ?", new String[]{baseObjId + ""}) > 0;
        }
        baseObjId = db.insert(table, null, values);
        setId(this, baseObjId);
        return baseObjId > 0;
    }

    /**
     * This stub takes no ids, unlike LitePal's findAll(Class, long...), which can limit the result
     * to the given ids.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return LitePal.getDatabase().update(LitePal.tableName(modelClass), values, clause(conditions), args(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(LitePal.tableName(modelClass), clause(conditions), args(conditions));
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args) {
        List<T> rows = new ArrayList<>();
        List<Field> fields = LitePal.columns(modelClass);
        try (Cursor c = LitePal.getDatabase().query(LitePal.tableName(modelClass), null, where, args, null, null, "id")) {
            while (c.moveToNext()) {
                // Here a model needs an accessible no-argument constructor. LitePal instead picks
                // the constructor with the fewest parameters and passes default values to it.
                T row = modelClass.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName().toLowerCase());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(row, read(c, i, f.getType()));
                    }
                }
                long id = c.getLong(c.getColumnIndex("id"));
                ((DataSupport) row).baseObjId = id;
                setId(row, id);
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getFloat(i);
    }

    private static void setId(Object row, long id) {
        for (Class<?> c = row.getClass(); c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        if (f.getType() == int.class || f.getType() == Integer.class) {
                            f.set(row, (int) id);
                        } else if (f.getType() == long.class || f.getType() == Long.class) {
                            f.set(row, id);
                        }
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }
}
