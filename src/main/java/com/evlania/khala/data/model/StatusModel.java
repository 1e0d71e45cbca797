/*
 * Holds a TV's status and converts it between three forms that share the same four keys: a JSON
 * object sent over the network, a cursor row, and a ContentValues row. The JSON reader is strict
 * while the cursor reader is lenient. A message with a missing key therefore throws, but a missing
 * column just reads as null or -1.
 */
package com.evlania.khala.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlania.data.NetworkModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a TV shows: the TV's installation uuid and the channel it plays, as of created_on.
 * channel_type 0 is no channel, 1 a Twitch channel with the id channel_id.
 */
public class StatusModel extends NetworkModel {

    public String uuid;
    public int channel_type;
    public long channel_id;
    public long created_on;

    /**
     * A TV showing no channel, as of now.
     */
    public StatusModel(String uuid) {
        this.uuid = uuid;
        this.channel_type = 0;
        this.channel_id = 0;
        // Milliseconds since the epoch.
        this.created_on = System.currentTimeMillis();
    }

    public StatusModel(JSONObject json) throws JSONException {
        this.uuid = json.getString("uuid");
        // getString, getInt and getLong throw JSONException for an absent key, so a partial status
        // is rejected rather than half filled.
        this.channel_type = json.getInt("channel_type");
        this.channel_id = json.getLong("channel_id");
        this.created_on = json.getLong("created_on");
    }

    public StatusModel(Cursor c) {
        this.uuid = this.getString(c, "uuid");
        // A missing channel_type reads as -1, which matches neither 0 nor 1.
        this.channel_type = (int) this.getLong(c, "channel_type");
        this.channel_id = this.getLong(c, "channel_id");
        this.created_on = this.getLong(c, "created_on");
    }

    public String getUUID() {
        return uuid;
    }

    @Override
    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", this.uuid);
        json.put("channel_type", this.channel_type);
        json.put("channel_id", this.channel_id);
        json.put("created_on", this.created_on);
        return json;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("uuid", this.uuid);
        values.put("channel_type", this.channel_type);
        values.put("channel_id", this.channel_id);
        values.put("created_on", this.created_on);
        return values;
    }
}
