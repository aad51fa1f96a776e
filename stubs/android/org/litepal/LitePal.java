// Stands in for LitePal 1.x's LitePal: takes the application context and opens the database that assets/litepal.xml describes.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static Context context;
    private static SQLiteDatabase database;

    public static synchronized void initialize(Context c) {
        context = c.getApplicationContext();
        database = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database != null) {
            return database;
        }
        String dbname = "litepal";
        int version = 1;
        final List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    dbname = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if ("mapping".equals(parser.getName())) {
                    mappings.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("litepal.xml", e);
        }
        if (!dbname.endsWith(".db")) {
            dbname += ".db";
        }
        database = new SQLiteOpenHelper(context, dbname, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // A change of version does nothing in this stub, and tables are only created if
            // missing when the database opens. LitePal 1.x's upgrade instead adds and drops
            // columns to match the mapped classes.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                for (String mapping : mappings) {
                    try {
                        createTable(db, Class.forName(mapping));
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }.getWritableDatabase();
        return database;
    }

    private static void createTable(SQLiteDatabase db, Class<?> model) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName(model))
                .append(" (id integer primary key autoincrement");
        for (Field field : columns(model)) {
            Class<?> t = field.getType();
            String type = t == String.class ? "text"
                    : t == double.class || t == Double.class || t == float.class || t == Float.class ? "real" : "integer";
            sql.append(", ").append(field.getName().toLowerCase()).append(' ').append(type);
        }
        db.execSQL(sql.append(')').toString());
    }

    public static String tableName(Class<?> model) {
        return model.getSimpleName().toLowerCase();
    }

    /** The model's stored fields: declared, non-static, of a column type, except id. */
    public static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = model; c != null && !c.getName().startsWith("org.litepal."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                // This stub stores no char, Character or java.util.Date fields, while LitePal 1.x
                // maps those to columns too.
                boolean supported = t.isPrimitive() && t != char.class && t != byte.class || t == String.class
                        || t == Integer.class || t == Long.class || t == Short.class || t == Boolean.class
                        || t == Double.class || t == Float.class;
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && supported
                        && !f.getName().equalsIgnoreCase("id")) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
