/*
 * Extends the TV's schema with the phone's own tables. onCreate lets KhalaiDB create its tables
 * first and then adds six more. onUpgrade drops those six before handing over to
 * KhalaiDB.onUpgrade. TABLES and the CREATE statements must name the same tables, or an upgrade
 * leaves an old table in place.
 */
package com.evlania.khala.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evlania.khalai.data.KhalaiDB;

/**
 * The phone's database: the TV's twitch_channel and status tables, the Twitch lists and the TVs
 * found on the network.
 */
public class KhalaDB extends KhalaiDB {

    private static final String NAME = "com.evlania.khala";

    private static final String[] TABLES = {"twitch_stream", "twitch_top_game",
            "twitch_featured_stream", "twitch_top_live_stream", "twitch_game_stream", "tcp_service"};

    public KhalaDB(Context context) {
        super(context, NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        // _id INTEGER PRIMARY KEY is SQLite's rowid, so ORM.save with CONFLICT_REPLACE overwrites
        // the stream already stored under that id.
        db.execSQL("CREATE TABLE twitch_stream("
                   + "_id INTEGER PRIMARY KEY,"
                   + "id_channel INTEGER,"
                   + "game TEXT,"
                   + "viewers INTEGER,"
                   + "average_fps REAL,"
                   + "delay INTEGER,"
                   + "video_height INTEGER,"
                   + "is_playlist TINYINT(1) NOT NULL,"
                   + "created_at DATETIME NOT NULL,"
                   + "preview_small TEXT,"
                   + "preview_medium TEXT,"
                   + "preview_large TEXT,"
                   + "preview_template TEXT);");
        db.execSQL("CREATE TABLE twitch_top_game("
                   + "_id INTEGER PRIMARY KEY,"
                   + "name TEXT,"
                   + "viewers INTEGER,"
                   + "channels INTEGER,"
                   + "box_large TEXT,"
                   + "box_medium TEXT,"
                   + "box_small TEXT,"
                   + "box_template TEXT,"
                   + "logo_large TEXT,"
                   + "logo_medium TEXT,"
                   + "logo_small TEXT,"
                   + "logo_template TEXT);");
        // Only this table has its own AUTOINCREMENT id. Because id_stream is not unique, one
        // stream can appear in several rows.
        db.execSQL("CREATE TABLE twitch_featured_stream("
                   + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                   + "id_stream INTEGER,"
                   + "image TEXT,"
                   + "text TEXT,"
                   + "title TEXT,"
                   + "sponsored TINYINT(1) NOT NULL,"
                   + "scheduled TINYINT(1) NOT NULL);");
        // These two lists hold nothing but a stream id per row, and each id at most once.
        db.execSQL("CREATE TABLE twitch_top_live_stream(id_stream INTEGER PRIMARY KEY);");
        db.execSQL("CREATE TABLE twitch_game_stream(id_stream INTEGER PRIMARY KEY);");
        // Keyed by service name, so saving a TV that is found again with a new host or port
        // replaces its old row.
        db.execSQL("CREATE TABLE tcp_service("
                   + "name TEXT PRIMARY KEY,"
                   + "host TEXT NOT NULL,"
                   + "port INTEGER NOT NULL,"
                   + "id_status TEXT,"
                   + "allow_mature TINYINT(1) NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only this class's tables are dropped here; the tables made by super.onCreate are left to
        // super.onUpgrade.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
