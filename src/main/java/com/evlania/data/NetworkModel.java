/*
 * Base for models sent as JSON; jsonPutOrNULL maps null to JSONObject.NULL so the key is still
 * written.
 */
package com.evlania.data;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkModel extends Model {
    public abstract JSONObject getJSONObject() throws JSONException;

    protected Object jsonPutOrNULL(Object o) {
        if (o == null)
            return JSONObject.NULL;
        return o;
    }
}
