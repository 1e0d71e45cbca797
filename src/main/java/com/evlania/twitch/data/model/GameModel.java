/*
 * Holds a game with its viewer and channel counts. It is built either from a JSON wrapper whose
 * game details sit in a nested "game" object, or from a flat database row. The nested box and logo
 * image sets become prefixed fields such as box_large and logo_small. This way getContentValues
 * and the Cursor constructor share one flat column layout.
 */
package com.evlania.twitch.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlania.data.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class GameModel extends Model {
	public long _id;
	public long viewers;
	public long channels;
	public String _name;
	public String box_large;
	public String box_medium;
	public String box_small;
	public String box_template;
	public String logo_large;
	public String logo_medium;
	public String logo_small;
	public String logo_template;
	
	/**
	 * Expects viewers and channels at the top level and the id, name and images under "game"; a
	 * missing "game" object throws JSONException.
	 */
	public GameModel(JSONObject json) throws JSONException {
		this.viewers = this.getLong(json, "viewers");
		this.channels = this.getLong(json, "channels");
		
		JSONObject game = json.getJSONObject("game");
		this._id = this.getLong(game, "_id");
		this._name = this.getString(game, "name");
		
		// box and logo are optional, and without the key their four fields stay null. When the key
		// is present, large, medium, small and template are each read with org.json getString, so
		// any one missing, or a box value that is not an object, throws and aborts the whole
		// model.
		if ( game.has("box") ) {
			JSONObject box = game.getJSONObject("box");
			if ( box != null ) {
				box_large = box.getString("large");
				box_medium = box.getString("medium");
				box_small = box.getString("small");
				box_template = box.getString("template");
			}
		}
		
		if ( game.has("logo") ) {
			JSONObject logo = game.getJSONObject("logo");
			if ( logo != null ) {
				logo_large = logo.getString("large");
				logo_medium = logo.getString("medium");
				logo_small = logo.getString("small");
				logo_template = logo.getString("template");
			}
		}
	}
	
	/**
	 * Reads the flat columns written by getContentValues; the cursor must already be positioned on
	 * a row.
	 */
	public GameModel(Cursor c) {
		this._id = this.getLong(c, "_id");
		this.viewers = this.getLong(c, "viewers");
		this.channels = this.getLong(c, "channels");
		this._name = this.getString(c, "name");
		this.box_large = this.getString(c, "box_large");
		this.box_medium = this.getString(c, "box_medium");
		this.box_small = this.getString(c, "box_small");
		this.box_template = this.getString(c, "box_template");
		this.logo_large = this.getString(c, "logo_large");
		this.logo_medium = this.getString(c, "logo_medium");
		this.logo_small = this.getString(c, "logo_small");
		this.logo_template = this.getString(c, "logo_template");
	}
	
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", this._id);
		values.put("viewers", this.viewers);
		values.put("channels", this.channels);
		values.put("name", this._name);
		values.put("box_large", this.box_large);
		values.put("box_medium", this.box_medium);
		values.put("box_small", this.box_small);
		values.put("box_template", this.box_template);
		values.put("logo_large", this.logo_large);
		values.put("logo_medium", this.logo_medium);
		values.put("logo_small", this.logo_small);
		values.put("logo_template", this.logo_template);
		return values;
	}
}
