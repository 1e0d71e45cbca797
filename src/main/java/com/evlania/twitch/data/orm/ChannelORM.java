/*
 * Maps the channel table onto ChannelModel objects by naming its columns and supplying the build
 * hook that the shared ORM base uses to turn a cursor row into a model. The constructor binds the
 * base class to the channel table on whatever database it is given. TABLE_CHANNEL_FEATURED names a
 * second table that this class does not query itself.
 */
package com.evlania.twitch.data.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evlania.data.ORM;
import com.evlania.twitch.data.model.ChannelModel;

public class ChannelORM extends ORM<ChannelModel> {

    public final static String TABLE = "twitch_channel";
    public final static String TABLE_CHANNEL_FEATURED = "twitch_channel_featured";

    /**
     * The id column uses Android's standard BaseColumns._ID name, as the other id-keyed tables
     * here do, rather than a custom name.
     */
    public final static String COL_ID = BaseColumns._ID;
    public final static String COL_NAME = "name";
    public final static String COL_CREATED_AT = "created_at";
    public final static String COL_UPDATED_AT = "updated_at";
    public final static String COL_URL = "url";
    public final static String COL_DISPLAY_NAME = "display_name";
    public final static String COL_LOGO = "logo";
    public final static String COL_BANNER = "banner";
    public final static String COL_VIDEO_BANNER = "video_banner";
    public final static String COL_BACKGROUND = "background";
    public final static String COL_PROFILE_BANNER = "profile_banner";
    public final static String COL_PROFILE_BANNER_BACKGROUND_COLOR = "profile_banner_background_color";
    public final static String COL_PARTNER = "partner";
    public final static String COL_MATURE = "mature";
    public final static String COL_STATUS = "status";
    public final static String COL_BROADCASTER_LANGUAGE = "broadcaster_language";
    public final static String COL_LANGUAGE = "language";
    public final static String COL_GAME = "game";
    public final static String COL_DELAY = "delay";
    public final static String COL_FOLLOWERS = "followers";
    public final static String COL_VIEWS = "views";

    public ChannelORM(SQLiteDatabase db) {
        super(db, TABLE);
    }

    @Override
    protected ChannelModel build(Cursor cursor) {
        // Each call makes one model from the row the cursor is on, reading the columns through
        // ChannelModel's constructor.
        return new ChannelModel(cursor);
    }
}
