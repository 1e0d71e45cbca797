/*
 * A Handler that turns client messages into database writes. A message whose data bundle carries a
 * "json" string is parsed into a JSON object. A twitch_channel object in it is saved as a channel
 * row, and a status object is saved as a status row. A successful status save sends
 * ACTION_CHANGE_CHANNEL locally, so WiFiTVActivity reloads and applies the newest status. Both
 * keys may appear in one message, and the channel is stored first.
 */
package com.evlania.khalai.net;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evlania.data.Installation;
import com.evlania.khala.data.model.StatusModel;
import com.evlania.khala.data.orm.StatusORM;
import com.evlania.khalai.WiFiTVActivity;
import com.evlania.khalai.data.KhalaiDB;
import com.evlania.twitch.data.model.ChannelModel;
import com.evlania.twitch.data.orm.ChannelORM;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientMessageHandler extends Handler {

    /**
     * Held weakly so the handler does not keep the activity alive; once the activity is collected,
     * get() returns null.
     */
    private WeakReference<Context> mContext;

    public ClientMessageHandler(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // Messages without a "json" entry are ignored.
        if (data.containsKey("json")) {
            String str = data.getString("json");
            try {
                JSONObject json = new JSONObject(str);
                handleJSON(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleJSON(JSONObject json) throws JSONException {
        Context context = mContext.get();
        // The channel is handled before the status, so a status in the same message that points at
        // it can find the saved row.
        if (json.has("twitch_channel")) {
            SQLiteDatabase database = new KhalaiDB(context).getWritableDatabase();
            try {
                JSONObject channel = json.getJSONObject("twitch_channel");
                ChannelModel channelModel = new ChannelModel(channel);
                ChannelORM channelORM = new ChannelORM(database);
                channelORM.save(channelModel);
            } catch (JSONException je) {
                je.printStackTrace();
            } finally {
                // Closed in finally, so a parse failure inside the channel object still releases
                // the database.
                database.close();
            }
        }

        if (json.has("status")) {
            SQLiteDatabase database = null;
            try {
                database = new KhalaiDB(context).getWritableDatabase();
                JSONObject status = json.getJSONObject("status");
                StatusModel statusModel = new StatusModel(status);
                // Debug output only: the sender's UUID is compared in the log, and no message is
                // filtered on it.
                Log.d("compare", String.format("%s to %s", statusModel.getUUID(),
                            Installation.getUUID(context)));
                StatusORM statusORM = new StatusORM(database);
                // The broadcast is sent only when the save reports success, so a failed save never
                // triggers a reload.
                if (statusORM.save(statusModel)) {
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                    manager.sendBroadcast(new Intent(WiFiTVActivity.ACTION_CHANGE_CHANNEL));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } finally {
                // Guards against a database that failed to open or is already closed.
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        }
    }
}
