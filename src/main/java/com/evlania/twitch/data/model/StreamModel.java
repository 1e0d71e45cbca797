/*
 * Holds one live stream's figures and preview image links. It is built from a stream JSON object
 * or from a database row, and written back as ContentValues. The JSON constructor fills every
 * field except id_channel, which stays 0 until set, while the row form reads it from its own
 * column. created_at is kept as epoch milliseconds and stored as text formatted by
 * Config.newDateFormat, which the Cursor constructor parses back.
 */
package com.evlania.twitch.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlania.data.Model;
import com.evlania.twitch.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamModel extends Model {
	public long _id;
	public long id_channel;
	public String game;
	public long viewers;
	public double average_fps;
	public long delay;
	public int video_height;
	public boolean is_playlist;
	public long created_at;
	public String preview_small;
	public String preview_medium;
	public String preview_large;
	public String preview_template;
	
	public StreamModel(JSONObject stream) throws JSONException {
		this._id = this.getLong(stream, "_id");
		this.game = this.getString(stream, "game");
		this.viewers = this.getLong(stream, "viewers");
		// average_fps and video_height use org.json getDouble and getInt directly, so a missing or
		// non-numeric value throws JSONException.
		this.average_fps = stream.getDouble("average_fps");
		this.delay = this.getLong(stream, "delay");
		this.video_height = stream.getInt("video_height");
		this.is_playlist = this.getBoolean(stream, "is_playlist");

		// A malformed created_at rejects the whole stream, because the ParseException is turned
		// into a JSONException.
		try {
			String temp_created = this.getString(stream, "created_at");
			SimpleDateFormat sdf = Config.newDateFormat();
			this.created_at = sdf.parse(temp_created).getTime();
		} catch (ParseException e) {
			throw new JSONException("Error parsing date");
		}
		
		// Preview links are optional, and without a preview object the four fields stay null; the
		// nested object is flattened into preview_* fields to match the table columns.
		if ( stream.has("preview") ) {
			JSONObject preview = stream.getJSONObject("preview");
			if ( preview != null ) {
				preview_small = this.getString(preview, "small");
				preview_medium = this.getString(preview, "medium");
				preview_large = this.getString(preview, "large");
				preview_template = this.getString(preview, "template");
			}
		}
	}
	
	/**
	 * Rebuilds the model from the current row written by getContentValues, including id_channel,
	 * which only the row form carries.
	 */
	public StreamModel(Cursor c) {
		this._id = this.getLong(c, "_id");
		this.id_channel = this.getLong(c, "id_channel");
		this.game = this.getString(c, "game");
		this.viewers = this.getLong(c, "viewers");
		this.average_fps = c.getDouble(c.getColumnIndex("average_fps"));
		this.delay = this.getLong(c, "delay");
		this.video_height = c.getInt(c.getColumnIndex("video_height"));
		this.is_playlist = this.getBoolean(c, "is_playlist");

		try {
			String temp_created = this.getString(c, "created_at");
			SimpleDateFormat sdf = Config.newDateFormat();
			this.created_at = sdf.parse(temp_created).getTime();
		} catch (ParseException e) {
			// Here a bad date is only logged and created_at stays 0, so getContentValues would
			// later write the epoch instant.
			Log.e("StreamModel", "Error parsing date");
		}
		
		this.preview_small = this.getString(c, "preview_small");
		this.preview_medium = this.getString(c, "preview_medium");
		this.preview_large = this.getString(c, "preview_large");
		this.preview_template = this.getString(c, "preview_template");
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", this._id);
		values.put("id_channel", this.id_channel);
		values.put("game", this.game);
		values.put("viewers", this.viewers);
		values.put("average_fps", this.average_fps);
		// delay is written as it is, with no mapping of -1 to NULL.
		values.put("delay", this.delay);
		values.put("video_height", this.video_height);
		// SQLite has no boolean type, so the flag is stored as 1 or 0.
		values.put("is_playlist", this.is_playlist ? 1 : 0);
		
		Date created = new Date(this.created_at);
		SimpleDateFormat sdf = Config.newDateFormat();
		// Stored as formatted text rather than milliseconds, so the Cursor constructor must parse
		// it again.
		values.put("created_at", sdf.format(created));
		
		values.put("preview_small", this.preview_small);
		values.put("preview_medium", this.preview_medium);
		values.put("preview_large", this.preview_large);
		values.put("preview_template", this.preview_template);
		return values;
	}
}
