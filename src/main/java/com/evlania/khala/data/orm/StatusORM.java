/*
 * Binds ORM to the status table, which KhalaiDB creates. build copies a row into a StatusModel so
 * that findWhere can close the cursor afterwards.
 */
package com.evlania.khala.data.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlania.data.ORM;
import com.evlania.khala.data.model.StatusModel;

/**
 * The status table, on the phone and on the TV alike.
 */
public class StatusORM extends ORM<StatusModel> {

    public final static String TABLE = "status";

    public StatusORM(SQLiteDatabase db) {
        super(db, TABLE);
    }

    @Override
    protected StatusModel build(Cursor cursor) {
        return new StatusModel(cursor);
    }
}
