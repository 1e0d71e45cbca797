/*
 * Holds one featured-stream entry that can be built from a feed JSON object or from a database
 * row, and written back as ContentValues. The JSON form carries only the display fields, so _id
 * and id_stream stay 0 unless assigned afterwards.
 */
package com.evlania.twitch.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlania.data.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedStreamModel extends Model {
	@SuppressWarnings("unused")
	private static final String TAG = "FeaturedStream";

	public long _id;
	public long id_stream;
	public String image;
	public String _text;
	public String title;
	public boolean sponsored;
	public boolean scheduled;
	
	/**
	 * Reads the database form, where the row id sits in a column named "id", not "_id".
	 */
	public FeaturedStreamModel(Cursor c) {
		_id = this.getLong(c, "id");
		id_stream = this.getLong(c, "id_stream");
		image = this.getString(c, "image");
		_text = this.getString(c, "text");
		title = this.getString(c, "title");
		sponsored = this.getBoolean(c, "sponsored");
		scheduled = this.getBoolean(c, "scheduled");
	}
	
	/**
	 * Reads only the image, text, title and the two flags; _id and id_stream are left at 0.
	 */
	public FeaturedStreamModel(JSONObject feed) throws JSONException {
		image = this.getString(feed, "image");
		_text = this.getString(feed, "text");
		title = this.getString(feed, "title");
		sponsored = this.getBoolean(feed, "sponsored");
		scheduled = this.getBoolean(feed, "scheduled");
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// An _id of 0 or less is left out, so a model built from JSON supplies no id on insert;
		// for example _id = 0 omits "id", while _id = 12 writes 12.
		if ( _id > 0 ) values.put("id", _id);
		values.put("id_stream", id_stream);
		values.put("image", image);
		values.put("text", _text);
		values.put("title", title);
		values.put("sponsored", sponsored ? 1 : 0);
		values.put("scheduled", scheduled ? 1 : 0);
		return values;
	}
}
