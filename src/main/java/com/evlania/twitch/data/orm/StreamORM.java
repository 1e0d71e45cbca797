/*
 * Maps the stream table onto StreamModel objects and adds two joined queries that return raw
 * cursors for list screens. Each query joins the stream table with a link table whose id_stream
 * column points at stream ids, so only streams listed in that link table come back. Both order the
 * rows by viewer count, highest first.
 */
package com.evlania.twitch.data.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evlania.data.ORM;
import com.evlania.twitch.data.model.StreamModel;

public class StreamORM extends ORM<StreamModel> {

    public final static String TABLE = "twitch_stream";
    public final static String TABLE_TOP_LIVE_STREAM = "twitch_top_live_stream";

    public final static String COL_ID = BaseColumns._ID;
    public final static String COL_ID_CHANNEL = "id_channel";
    public final static String COL_DELAY = "delay";
    public final static String COL_IS_PLAYLIST = "is_playlist";
    public final static String COL_CREATED_AT = "created_at";
    public final static String COL_AVERAGE_FPS = "average_fps";
    public final static String COL_GAME = "game";
    public final static String COL_VIDEO_HEIGHT = "video_height";
    public final static String COL_VIEWERS = "viewers";
    public final static String COL_PREVIEW_LARGE = "preview_large";
    public final static String COL_PREVIEW_MEDIUM = "preview_medium";
    public final static String COL_PREVIEW_SMALL = "preview_small";
    public final static String COL_PREVIEW_TEMPLATE = "preview_template";

    public StreamORM(SQLiteDatabase db) {
        super(db, TABLE);
    }

    @Override
    protected StreamModel build(Cursor cursor) {
        return new StreamModel(cursor);
    }

    /**
     * Builds "SELECT * FROM twitch_stream INNER JOIN twitch_top_live_stream ON twitch_stream._id =
     * twitch_top_live_stream.id_stream ORDER BY twitch_stream.viewers DESC"; SELECT * returns the
     * columns of both tables.
     */
    public Cursor getTopLiveStreams(){
        String SELECT = String.format("SELECT * FROM %s INNER JOIN %s ON %s.%s = %s.%s ORDER BY %s.%s DESC",
                TABLE, TABLE_TOP_LIVE_STREAM,
                TABLE, COL_ID,
                TABLE_TOP_LIVE_STREAM, "id_stream",
                TABLE, COL_VIEWERS);
        // No selection arguments are passed because the statement has no placeholders; the
        // returned cursor belongs to the caller.
        return DB.rawQuery(SELECT, null);
    }

    /**
     * Same join against the game-stream link table; nothing filters by game, so every stream
     * listed in that table is returned.
     */
    public Cursor getGameStreams(){
        String SELECT = String.format("SELECT * FROM %s INNER JOIN %s ON %s.%s = %s.%s ORDER BY %s.%s DESC",
                TABLE, GameModelORM.TABLE_GAME_STREAM,
                TABLE, COL_ID,
                GameModelORM.TABLE_GAME_STREAM, "id_stream",
                TABLE, COL_VIEWERS);
        return DB.rawQuery(SELECT, null);
    }
}
