/*
 * Binds ORM to tcp_service. build copies a row into a TCPServiceModel, and TCPServiceLoader
 * queries through getCursorAll, ordered by name.
 */
package com.evlania.khala.data.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlania.data.ORM;
import com.evlania.khala.data.model.TCPServiceModel;

/**
 * The tcp_service table: one row per service name.
 */
public class TCPServiceORM extends ORM<TCPServiceModel> {

    public final static String TABLE = "tcp_service";

    public TCPServiceORM(SQLiteDatabase db) {
        super(db, TABLE);
    }

    @Override
    protected TCPServiceModel build(Cursor cursor) {
        return new TCPServiceModel(cursor);
    }
}
