/*
 * Holds one channel record and converts it among three forms: a network JSON object, a database
 * Cursor row, and the JSONObject and ContentValues it writes back out. Both constructors fill the
 * same public fields through the inherited typed getters. Both writers use the same key names, so
 * a row written by getContentValues can be read back by the Cursor constructor. Timestamps are
 * kept in memory as epoch milliseconds, and as text formatted by Config.newDateFormat in JSON and
 * in the database.
 */
package com.evlania.twitch.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlania.data.NetworkModel;
import com.evlania.twitch.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelModel extends NetworkModel {
	public static final String TAG = "ChannelModel";
	
	public boolean mature;
	public String status;
	public String broadcaster_language;
	public String display_name;
	public String game;
	public String _language;
	public long _id;
	public String _name;
	/**
	 * Milliseconds since the epoch, parsed from the formatted text; like updated_at it stays 0
	 * when the Cursor constructor cannot parse the stored date.
	 */
	public long created_at;
	public long updated_at;
	/**
	 * delay, views and followers treat -1 as absent: both writers turn a -1 into a null value
	 * instead of writing the number.
	 */
	public long delay;
	public String logo;
	public String banner;
	public String video_banner;
	public String background;
	public String profile_banner;
	/**
	 * Held as an int, and converted back to text by toColorHex in both the JSON and the database
	 * output.
	 */
	public int profile_banner_background_color;
	public boolean partner;
	public String url;
	public long views;
	public long followers;
	
	/**
	 * Builds the model from a channel JSON object. A failure to read _id or either timestamp
	 * surfaces as a JSONException, so callers handle one exception type.
	 */
	public ChannelModel(JSONObject channel) throws JSONException {
		this.mature = this.getBoolean(channel, "mature");
		this.status = this.getString(channel, "status");
		this.broadcaster_language = this.getString(channel, "broadcaster_language");
		this.display_name = this.getString(channel, "display_name");
		this.game = this.getString(channel, "game");
		this._language = this.getString(channel, "language");
		// _id is read with org.json getLong directly, so a missing or non-numeric id throws
		// JSONException here.
		this._id = channel.getLong("_id");
		this._name = this.getString(channel, "name");
		
		try {
			// Both timestamps use org.json getString rather than the inherited helper, so a
			// missing key throws JSONException at this point.
			String temp_created = channel.getString("created_at");
			String temp_updated = channel.getString("updated_at");
			// A new formatter per call because SimpleDateFormat keeps mutable state and must not
			// be shared across threads. The quoted 'Z' is matched as a literal letter, so the text
			// is read in UTC, which is what it marks.
			SimpleDateFormat sdf = Config.newDateFormat();
			this.created_at = sdf.parse(temp_created).getTime();
			this.updated_at = sdf.parse(temp_updated).getTime();
		} catch (ParseException e) {
			// The ParseException is rethrown as a JSONException, so a malformed date rejects the
			// whole channel rather than leaving a zero timestamp.
			throw new JSONException("Error parsing date");
		}
		
		this.delay = this.getLong(channel, "delay");
		this.logo = this.getString(channel, "logo");
		this.banner = this.getString(channel, "banner");
		this.video_banner = this.getString(channel, "video_banner");
		this.background = this.getString(channel, "background");
		this.profile_banner = this.getString(channel, "profile_banner");
		this.profile_banner_background_color = this.getColor(channel, "profile_banner_background_color");
		this.partner = this.getBoolean(channel, "partner");
		this.url = this.getString(channel, "url");
		this.views = this.getLong(channel, "views");
		this.followers = this.getLong(channel, "followers");
	}
	
	/**
	 * Rebuilds the model from the current row of a Cursor whose columns carry the names written by
	 * getContentValues; the cursor must already be positioned on a row.
	 */
	public ChannelModel(Cursor c) {
		this.mature = this.getBoolean(c, "mature");
		this.status = this.getString(c, "status");
		this.broadcaster_language = this.getString(c, "broadcaster_language");
		this.display_name = this.getString(c, "display_name");
		this.game = this.getString(c, "game");
		this._language = this.getString(c, "language");
		this._id = c.getLong(c.getColumnIndex("_id"));
		this._name = this.getString(c, "name");
		
		try {
			String temp_created = c.getString(c.getColumnIndex("created_at"));
			String temp_updated = c.getString(c.getColumnIndex("updated_at"));
			SimpleDateFormat sdf = Config.newDateFormat();
			this.created_at = sdf.parse(temp_created).getTime();
			this.updated_at = sdf.parse(temp_updated).getTime();
		} catch (ParseException e) {
			// A bad stored date is only logged. Fields not yet assigned stay 0, so if created_at
			// parses but updated_at fails, created_at is kept and updated_at is 0, which later
			// formats as the epoch instant.
			Log.e(TAG, "Error parsing date");
		}
		
		this.delay = this.getLong(c, "delay");
		this.logo = this.getString(c, "logo");
		this.banner = this.getString(c, "banner");
		this.video_banner = this.getString(c, "video_banner");
		this.background = this.getString(c, "background");
		this.profile_banner = this.getString(c, "profile_banner");
		this.profile_banner_background_color = this.getColor(c, "profile_banner_background_color");
		this.partner = this.getBoolean(c, "partner");
		this.url = this.getString(c, "url");
		this.views = this.getLong(c, "views");
		this.followers = this.getLong(c, "followers");
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("mature", this.mature);
		json.put("status", this.jsonPutOrNULL(this.status));
		json.put("broadcaster_language", this.jsonPutOrNULL(this.broadcaster_language));
		json.put("display_name", this.jsonPutOrNULL(this.display_name));
		json.put("game", this.jsonPutOrNULL(this.game));
		json.put("language", this.jsonPutOrNULL(this._language));
		json.put("_id", this._id);
		json.put("name", this.jsonPutOrNULL(this._name));
		
		// The millisecond fields are formatted back to text with a fresh formatter, mirroring how
		// the constructors parse them; a field left at 0 becomes the epoch instant.
		Date created = new Date(this.created_at);
		Date updated = new Date(this.updated_at);
		SimpleDateFormat sdf = Config.newDateFormat();
		json.put("created_at", sdf.format(created));
		json.put("updated_at", sdf.format(updated));
		
		// -1 becomes JSONObject.NULL so the key stays present with an explicit null; putting a
		// Java null instead would make org.json remove the key.
		json.put("delay", (this.delay != -1L) ? this.delay : JSONObject.NULL);
		json.put("logo", this.jsonPutOrNULL(this.logo));
		json.put("banner", this.jsonPutOrNULL(this.banner));
		json.put("video_banner", this.jsonPutOrNULL(this.video_banner));
		json.put("background", this.jsonPutOrNULL(this.background));
		json.put("profile_banner", this.jsonPutOrNULL(this.profile_banner));
		json.put("profile_banner_background_color", this.toColorHex(this.profile_banner_background_color));
		json.put("partner", this.partner);
		json.put("url", this.jsonPutOrNULL(this.url));
		json.put("views", (this.views != -1L) ? this.views : JSONObject.NULL);
		json.put("followers", (this.followers != -1L) ? this.followers : JSONObject.NULL);
		return json;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// SQLite has no boolean type, so flags are stored as 1 or 0.
		values.put("mature", this.mature ? 1 : 0);
		values.put("status", this.status);
		values.put("broadcaster_language", this.broadcaster_language);
		values.put("display_name", this.display_name);
		values.put("game", this.game);
		values.put("language", this._language);
		values.put("_id", this._id);
		values.put("name", this._name);
		
		Date created = new Date(this.created_at);
		Date updated = new Date(this.updated_at);
		SimpleDateFormat sdf = Config.newDateFormat();
		// Dates are stored as formatted text, not as the long millisecond value, so the Cursor
		// constructor has to parse them again.
		values.put("created_at", sdf.format(created));
		values.put("updated_at", sdf.format(updated));
		
		// Here -1 maps to a Java null, which ContentValues stores as SQL NULL; for example delay =
		// -1 writes NULL while delay = 30 writes 30.
		values.put("delay", (this.delay != -1L) ? this.delay : null);
		values.put("logo", this.logo);
		values.put("banner", this.banner);
		values.put("video_banner", this.video_banner);
		values.put("background", this.background);
		values.put("profile_banner", this.profile_banner);
		values.put("profile_banner_background_color", this.toColorHex(this.profile_banner_background_color));
		values.put("partner", this.partner ? 1 : 0);
		values.put("url", this.url);
		values.put("views", (this.views != -1L) ? this.views : null);
		values.put("followers", (this.followers != -1L) ? this.followers : null);
		return values;
	}
}
