/*
 * Maps the top-game table onto GameModel objects by naming its columns and supplying the build
 * hook that the shared ORM base calls for each cursor row. TABLE_GAME_STREAM names a link table
 * that StreamORM.getGameStreams joins against the stream table, so the two classes share this
 * name.
 */
package com.evlania.twitch.data.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evlania.data.ORM;
import com.evlania.twitch.data.model.GameModel;

public class GameModelORM extends ORM<GameModel> {

    public final static String TABLE = "twitch_top_game";
    public final static String TABLE_GAME_STREAM = "twitch_game_stream";

    public final static String COL_ID = BaseColumns._ID;
    public final static String COL_NAME = "name";
    /**
     * Box art and logo each come in large, medium and small forms plus a template column.
     */
    public final static String COL_BOX_LARGE = "box_large";
    public final static String COL_BOX_MEDIUM = "box_medium";
    public final static String COL_BOX_SMALL = "box_small";
    public final static String COL_BOX_TEMPLATE = "box_template";
    public final static String COL_LOGO_LARGE = "logo_large";
    public final static String COL_LOGO_MEDIUM = "logo_medium";
    public final static String COL_LOGO_SMALL = "logo_small";
    public final static String COL_LOGO_TEMPLATE = "logo_template";
    /**
     * Viewer and channel counts are stored per game alongside the image columns.
     */
    public final static String COL_VIEWERS = "viewers";
    public final static String COL_CHANNELS = "channels";

    public GameModelORM(SQLiteDatabase db) {
        super(db, TABLE);
    }

    @Override
    protected GameModel build(Cursor cursor) {
        // Builds one model from the cursor's current row.
        return new GameModel(cursor);
    }

}
