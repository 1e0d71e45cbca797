/*
 * An SQLite helper for the app's local database. It creates the twitch_channel table for channels
 * received from clients and the status table recording which channel an installation should show.
 * Any version change drops both tables and recreates them empty.
 */
package com.evlania.khalai.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class KhalaiDB extends SQLiteOpenHelper {

    /**
     * Raising this triggers onUpgrade, which discards every stored channel and status row.
     */
    private static final int VERSION = 1;
    private static final String NAME = "com.evlania.khalai";

    public KhalaiDB(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Lets subclasses or same-package code open a differently named database file with the same
     * schema.
     */
    protected KhalaiDB(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(NAME, "onCreate()");
        // _id is the key that WiFiTVMobileActivity queries with status.channel_id.
        String temp = "CREATE TABLE twitch_channel("
                      + "_id INTEGER PRIMARY KEY,"
                      + "mature TINYINT(1) NOT NULL,"
                      + "status TEXT,"
                      + "broadcaster_language TEXT,"
                      + "display_name TEXT,"
                      + "game TEXT,"
                      + "language TEXT,"
                      + "name TEXT,"
                      + "created_at DATETIME NOT NULL,"
                      + "updated_at DATETIME NOT NULL,"
                      + "delay INTEGER,"
                      + "logo TEXT,"
                      + "banner TEXT,"
                      + "video_banner TEXT,"
                      + "background TEXT,"
                      + "profile_banner TEXT,"
                      + "profile_banner_background_color TEXT,"
                      + "partner TINYINT(1) NOT NULL,"
                      + "url TEXT,"
                      + "views INTEGER,"
                      + "followers INTEGER);";
        db.execSQL(temp);

        // status has no primary key, so readers find the current row by taking the newest
        // created_on for a uuid.
        temp = "CREATE TABLE status("
               + "uuid TEXT NOT NULL,"
               + "channel_type TINYINT(1) DEFAULT 0,"
               + "channel_id INTEGER,"
               + "created_on INTEGER NOT NULL);";
        db.execSQL(temp);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Both tables are dropped unconditionally, whatever the old and new versions are, and then
        // rebuilt through onCreate.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS status");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS twitch_channel");

        onCreate(sqLiteDatabase);
    }
}
