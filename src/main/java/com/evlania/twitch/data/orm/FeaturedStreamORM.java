/*
 * Maps the featured stream table onto FeaturedStreamModel objects, giving its column names and the
 * build hook that turns a cursor row into a model.
 */
package com.evlania.twitch.data.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlania.data.ORM;
import com.evlania.twitch.data.model.FeaturedStreamModel;

public class FeaturedStreamORM extends ORM<FeaturedStreamModel> {

    public final static String TABLE = "twitch_featured_stream";

    /**
     * Unlike the channel, stream and game tables, the id column here is a plain "id" and not
     * BaseColumns._ID.
     */
    public final static String COL_ID = "id";
    public final static String COL_ID_STREAM = "id_stream";
    public final static String COL_IMAGE = "image";
    public final static String COL_SCHEDULED = "scheduled";
    public final static String COL_SPONSORED = "sponsored";
    public final static String COL_TEXT = "text";
    public final static String COL_TITLE = "title";
    public final static String COL_CHANNEL = "channel";
    public final static String COL_STREAM = "stream";

    public FeaturedStreamORM(SQLiteDatabase writableDatabase) {
        super(writableDatabase, TABLE);
    }

    @Override
    protected FeaturedStreamModel build(Cursor cursor) {
        // Builds one model from the cursor's current row.
        return new FeaturedStreamModel(cursor);
    }
}
