/*
 * Each subclass binds one table name and a build method that turns the current cursor row into its
 * model. save writes a model's getContentValues, and the query methods splice the where text
 * straight into the SQL.
 */
package com.evlania.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes one table's models. Where clauses are raw SQL and may carry ORDER BY and
 * LIMIT after the condition.
 */
public abstract class ORM<T extends Model> {

    protected final SQLiteDatabase DB;
    private final String mTable;

    public ORM(SQLiteDatabase db, String table) {
        DB = db;
        mTable = table;
    }

    protected abstract T build(Cursor cursor);

    /**
     * Inserts the model, replacing a row with the same key. True when the row was written.
     */
    public boolean save(T model) {
        // insertWithOnConflict returns the new row id, or -1 when nothing was written.
        return DB.insertWithOnConflict(mTable, null, model.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Deletes the matching rows, every row for null, and returns how many went.
     */
    public int deleteWhere(String where) {
        // With "1" as the condition, SQLite still counts the rows it removes.
        return DB.delete(mTable, (where == null) ? "1" : where, null);
    }

    /**
     * The first matching row's model, or null when none matches.
     */
    public T findWhere(String where) {
        Cursor cursor = getCursorAll(where);
        try {
            // build runs before close, so it must copy every column it needs out of the cursor.
            return cursor.moveToFirst() ? build(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public Cursor getCursorAll(String where) {
        // The caller owns the cursor and must close it. A null where becomes "WHERE null", which
        // matches no row.
        return DB.rawQuery(String.format("SELECT * FROM %s WHERE %s", mTable, where), null);
    }
}
