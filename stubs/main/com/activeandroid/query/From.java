/*
 * Builds a SELECT on the model's table from the stored where clause, order and optional limit,
 * then makes one new model instance per result row through loadFromCursor.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's From, which no registry serves: a query on one model's table. The
 * where arguments are bound in order, numbers as numbers and the rest as text.
 */
public final class From {

    private final Class<? extends Model> mType;
    private String mWhere;
    private Object[] mArgs = new Object[0];
    private String mOrderBy;

    From(Class<? extends Model> type) {
        mType = type;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy.trim();
        return this;
    }

    @SuppressWarnings("rawtypes")
    public List execute() {
        return query(null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<Model> rows = query("1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    private List<Model> query(String limit) {
        String table = mType.getAnnotation(Table.class).name();
        String sql = "SELECT * FROM " + table + (mWhere == null ? "" : " WHERE " + mWhere)
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy) + (limit == null ? "" : " LIMIT " + limit);
        Cursor cursor = ActiveAndroid.getDatabase(mType).rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                // Unlike ActiveAndroid, which hands the arguments to SQLite as strings, this stub
                // binds numbers as REAL or INTEGER.
                for (int i = 0; i < mArgs.length; i++) {
                    Object arg = mArgs[i];
                    if (arg == null) {
                        query.bindNull(i + 1);
                    } else if (arg instanceof Float || arg instanceof Double) {
                        query.bindDouble(i + 1, ((Number) arg).doubleValue());
                    } else if (arg instanceof Number) {
                        query.bindLong(i + 1, ((Number) arg).longValue());
                    } else {
                        query.bindString(i + 1, arg.toString());
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, table);
        List<Model> rows = new ArrayList<Model>();
        try {
            while (cursor.moveToNext()) {
                Model row = mType.newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
