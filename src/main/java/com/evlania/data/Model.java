/*
 * Turns JSON objects and database cursors into model fields, and models back into table rows. Each
 * source has one reader per type, and every reader tolerates a missing value. Subclasses call the
 * readers from their constructors and implement getContentValues for writing. toColorHex and
 * getColor form a pair that lets a color int survive a trip through text.
 */
package com.evlania.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;

import org.json.JSONObject;

/**
 * Base of every model: the row it is written as, and the readers the models build themselves
 * with. A missing or null value reads as null, -1 or false.
 */
public abstract class Model {

    public abstract ContentValues getContentValues();

    protected String getString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    protected long getLong(JSONObject json, String key) {
        return json.isNull(key) ? -1L : json.optLong(key, -1L);
    }

    protected boolean getBoolean(JSONObject json, String key) {
        return json.optBoolean(key, false);
    }

    /**
     * A "#rrggbb" text, as toColorHex writes it, read as a color int.
     */
    protected int getColor(JSONObject json, String key) {
        return parseColor(getString(json, key));
    }

    protected String getString(Cursor c, String column) {
        // getColumnIndex gives -1 for a column the query did not select, so a narrower query
        // leaves the field at its missing value instead of failing.
        int index = c.getColumnIndex(column);
        return (index < 0 || c.isNull(index)) ? null : c.getString(index);
    }

    protected long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return (index < 0 || c.isNull(index)) ? -1L : c.getLong(index);
    }

    protected boolean getBoolean(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index >= 0 && !c.isNull(index) && c.getInt(index) != 0;
    }

    protected int getColor(Cursor c, String column) {
        return parseColor(getString(c, column));
    }

    protected String toColorHex(int color) {
        // The alpha byte is dropped: 0x80FF8800 becomes "#FF8800", and getColor reads that back as
        // 0xFFFF8800, fully opaque.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    private int parseColor(String hex) {
        // -1 is also the int of opaque white, so an absent color and white read alike. Any other
        // text that Color.parseColor cannot read throws IllegalArgumentException.
        return (hex == null || hex.isEmpty()) ? -1 : Color.parseColor(hex);
    }
}
