package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for ActiveAndroid, which no registry serves: one SQLite database whose tables are made
 * from the models' @Table and @Column on first use, each with the row id column Id.
 */
public final class ActiveAndroid {

    static final String ID = "Id";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<String> sTables = new HashSet<String>();

    /**
     * Opens the database of the application; a new application (a new start of the app) opens
     * its own.
     */
    public static synchronized void initialize(Context context) {
        if (sContext != context.getApplicationContext()) {
            sContext = context.getApplicationContext();
            sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "ActiveAndroid.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sTables.clear();
        }
    }

    /**
     * The database, with the table of the given model made if it is not there yet.
     */
    public static synchronized SQLiteDatabase getDatabase(Class<?> type) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        String table = getTableName(type);
        if (sTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (" + ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : getColumns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(getSqlType(field));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    static String getTableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> getColumns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
        return columns;
    }

    private static String getSqlType(Field field) {
        Class<?> type = field.getType();
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        return type == String.class ? "TEXT" : "INTEGER";
    }
}
