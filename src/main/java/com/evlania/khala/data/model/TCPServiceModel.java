/*
 * Maps one tcp_service row. The cursor constructor reads every column, and getContentValues writes
 * them back under the same names. The empty constructor leaves the fields null, 0 and false for
 * the caller to fill before saving.
 */
package com.evlania.khala.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlania.data.Model;

/**
 * A TV found on the network: its service name, where it listens, the uuid of its status and
 * whether it shows mature channels.
 */
public class TCPServiceModel extends Model {

    public String name;
    public String host;
    public int port;
    public String id_status;
    public boolean allow_mature;

    public TCPServiceModel() {
    }

    public TCPServiceModel(Cursor c) {
        this.name = this.getString(c, "name");
        this.host = this.getString(c, "host");
        // A missing port column reads as -1.
        this.port = (int) this.getLong(c, "port");
        this.id_status = this.getString(c, "id_status");
        this.allow_mature = this.getBoolean(c, "allow_mature");
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", this.name);
        values.put("host", this.host);
        values.put("port", this.port);
        values.put("id_status", this.id_status);
        // Stored as 1 or 0 because allow_mature is NOT NULL; getBoolean reads any nonzero value
        // back as true.
        values.put("allow_mature", this.allow_mature ? 1 : 0);
        return values;
    }
}
