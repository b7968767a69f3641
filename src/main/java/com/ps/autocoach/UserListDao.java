/*
 * Stores rows of a user_list table in SQLite and provides insert, update, delete by row id, and a
 * query of all rows newest date first. The columns and their SQL types live in one ordered map,
 * which both builds the CREATE TABLE statement and supplies the query's column list, so the two
 * stay in step. open must run before any other operation, because it creates the helper and the
 * writable database that the other methods use. close releases them.
 */
package com.ps.autocoach;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserListDao {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private final Context context;
    private static final String DATABASE_TABLE = "user_list";

    /**
     * LinkedHashMap keeps insertion order, so _id is the first column both in the table and in
     * every query; the map cannot be modified after creation.
     */
    public static final Map<String, Column> columns = createColumns();

    private static Map<String, Column> createColumns() {
        final Map<String, Column> result = new LinkedHashMap<String, Column>();
        result.put("_id", new Column("KEY_ROWID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        result.put("date", new Column("KEY_DATE", "date"));
        result.put("workout", new Column("KEY_WORKOUT_PATTERN", "text"));
        result.put("DONE", new Column("KEY_DONE", "integer default 0"));
        result.put("day_type", new Column("KEY_DAY_TYPE", "integer default 0"));
        result.put("workout_info", new Column("KEY_WORKOUT_INFO", "text"));
        result.put("deleayed_days", new Column("KEY_DELAYED_DAYS", "text"));
        return Collections.unmodifiableMap(result);
    }

    /**
     * Example with two columns, a of type INTEGER and b of type text: the loop yields a  INTEGER,
     * b  text, with no comma after the last entry, and then the parenthesis and semicolon are
     * appended.
     */
    private static String createTableSql() {
        String sql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( ";
        Iterator<String> iterator = columns.keySet().iterator();
        while (iterator.hasNext()) {
            String column = iterator.next();
            if (iterator.hasNext()) {
                sql += column + "  " + columns.get(column).getSqlType() + ", ";
            } else {
                sql += column + "  " + columns.get(column).getSqlType();
            }
        }
        sql += ");";
        return sql;
    }

    private static class Column {
        private final String constantName;
        private final String sqlType;

        public Column(final String constantName, final String sqlType) {
            this.constantName = constantName;
            this.sqlType = sqlType;
        }

        public final String getSqlType() {
            return sqlType;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The table name also serves as the database file name, at schema version 1.
            super(context, DATABASE_TABLE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and every row in it, then builds it again through
            // onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public UserListDao(Context c) {
        this.context = c;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure; it returns null
     * only when an exception escapes that call and is caught here.
     */
    public Long insert(ContentValues vals) {
        Long dbId = null;
        try {
            dbId = database.insert(DATABASE_TABLE, null, vals);
        } catch (Exception e) {
        }
        return dbId;
    }

    public String getDatabasePath() {
        return dbHelper.getReadableDatabase().getPath();
    }

    public boolean deleteById(long rowId) {
        // True when at least one row matched; the id is written directly into the where clause.
        return database.delete(DATABASE_TABLE, "_id=" + rowId, null) > 0;
    }

    public boolean updateById(long rowId, ContentValues vals) {
        boolean success = false;
        try {
            // Exceptions are caught, so both a failure and a missing row give false.
            int count = database.update(DATABASE_TABLE, vals, "_id=" + rowId, null);
            if (count > 0) {
                success = true;
            }
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Returns this so a caller can chain open onto the constructor.
     */
    public UserListDao open() {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public Cursor queryAll() {
        // Column names are copied in map order, so the cursor's columns follow the table
        // definition.
        String[] cols = new String[columns.size()];
        int index = 0;
        for (String k : columns.keySet()) {
            cols[index++] = k;
        }
        return database.query(DATABASE_TABLE, cols,
                null, null, null, null, "date DESC");
    }
}
