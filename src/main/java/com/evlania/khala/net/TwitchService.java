/*
 * Fetches pages of featured streams, top games, top live streams and streams of one game from the
 * Twitch API and stores them in the local SQLite database, run as queued background work. Callers
 * pass an Intent through enqueueWork, and onHandleWork picks the fetch by the Intent's action and
 * reads its limit, offset and, for game streams, game extras. Each fetch builds a URL from
 * BuildConfig.api_twitch plus a query path, makes a blocking OkHttp call, parses the JSON and
 * saves models through the ORM classes on a new writable connection. A matching UPDATE_ local
 * broadcast goes out only when a fetch returns true.
 */
package com.evlania.khala.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import com.evlania.khala.BuildConfig;
import com.evlania.khala.data.KhalaDB;
import com.evlania.net.HttpClient;
import com.evlania.twitch.data.model.ChannelModel;
import com.evlania.twitch.data.model.FeaturedStreamModel;
import com.evlania.twitch.data.model.GameModel;
import com.evlania.twitch.data.model.StreamModel;
import com.evlania.twitch.data.orm.ChannelORM;
import com.evlania.twitch.data.orm.FeaturedStreamORM;
import com.evlania.twitch.data.orm.GameModelORM;
import com.evlania.twitch.data.orm.StreamORM;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Makes calls to the Twitch API using OkHttp.
 *
 */

public class TwitchService extends JobIntentService {
    private static final String TAG = "TwitchService";
    /**
     * Picked once when the class loads, so every enqueue within one process passes the same job
     * id.
     */
    private static final int JOB_ID = (new Random()).nextInt();

    /**
     * Intent actions accepted by onHandleWork, one per fetch method.
     */
    public static final String ACTION_GET_FEATURED_STREAMS = "action_get_featured_streams";

    public static final String ACTION_GET_TOP_GAMES = "action_get_top_games";

    public static final String ACTION_GET_TOP_LIVE_CHANNELS = "action_get_top_live_channels";

    public static final String ACTION_GET_GAME_STREAMS = "action_get_game_streams";

    /**
     * Local broadcast actions sent after the matching fetch has saved its page, so listeners know
     * to reload from the database.
     */
    public static final String UPDATE_FEATURED_STREAMS = "update_featured_streams";
    public static final String UPDATE_TOP_GAMES = "update_top_games";
    public static final String UPDATE_TOP_LIVE_CHANNELS = "update_top_live_channels";
    public static final String UPDATE_GAME_STREAMS = "update_game_streams";

    /**
     * Defaults for the "limit" extra when the caller does not set one.
     */
    public static final int PAGE_SIZE_FEATURED_STREAMS = 12;
    public static final int PAGE_SIZE_GAME_STREAMS = 12;
    public static final int PAGE_SIZE_TOP_GAMES = 18;
    public static final int PAGE_SIZE_TOP_LIVE_CHANNELS = 12;

    /**
     * Entry point for callers; the Intent must carry one of the ACTION_ values, since onHandleWork
     * calls equals on the action and a null action would throw.
     */
    public static void enqueueWork(Context c, Intent intent) {
        enqueueWork(c, TwitchService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The checks below are separate ifs rather than else-ifs, but an action string can match
        // at most one constant, so at most one fetch runs per Intent.
        String action = intent.getAction();
        if(action.equals(ACTION_GET_FEATURED_STREAMS)) {
            int fs_limit = intent.getIntExtra("limit", PAGE_SIZE_FEATURED_STREAMS);
            int fs_offset = intent.getIntExtra("offset", 0);
            if(API_GET_FeaturedStreams(fs_limit, fs_offset)) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UPDATE_FEATURED_STREAMS));
            }
        }
        if(action.equals(ACTION_GET_TOP_GAMES)) {
            int tg_limit = intent.getIntExtra("limit", PAGE_SIZE_TOP_GAMES);
            int tg_offset = intent.getIntExtra("offset", 0);
            if(API_GET_TopGames(tg_limit, tg_offset)) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UPDATE_TOP_GAMES));
            }
        }
        if(action.equals(ACTION_GET_TOP_LIVE_CHANNELS)) {
            int tlc_limit = intent.getIntExtra("limit", PAGE_SIZE_TOP_LIVE_CHANNELS);
            int tlc_offset = intent.getIntExtra("offset", 0);
            if(API_GET_TopLiveChannels(tlc_limit, tlc_offset)) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UPDATE_TOP_LIVE_CHANNELS));
            }
        }
        if(action.equals(ACTION_GET_GAME_STREAMS)) {
            try {
                int tgs_limit = intent.getIntExtra("limit", PAGE_SIZE_GAME_STREAMS);
                int tgs_offset = intent.getIntExtra("offset", 0);
                // The "game" extra is required here; URLEncoder.encode in API_GET_GameStreams
                // would fail on a null value.
                String tgs_game = intent.getStringExtra("game");
                if(API_GET_GameStreams(tgs_limit, tgs_offset, tgs_game)) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UPDATE_GAME_STREAMS));
                }
            } catch(UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the response parsed as JSON and every item of the "featured" array
     * was saved; a failed call, a non-2xx status or bad JSON gives false.
     */
    private boolean API_GET_FeaturedStreams(int fs_limit, int fs_offset) {
        // For example, limit 12 and offset 24 give "/streams/featured?limit=12&offset=24".
        String path = String.format("/streams/featured?limit=%s&offset=%s", fs_limit, fs_offset);

        JSONObject root = null;

        OkHttpClient client = HttpClient.getTwitchClient();

        Request request = new Request.Builder()
                .url(String.format("%s%s", BuildConfig.api_twitch, path))
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory, so the successful response needs no
                // separate close.
                String body = response.body().string();
                root = new JSONObject(body);
            } else {
                // The failed response is closed before throwing, and the IOException is caught
                // just below, leaving root null so the method returns false.
                response.close();
                throw new IOException(String.format("Unexpected code: %s", response));
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        if(root != null) {
            SQLiteDatabase db = null;

            try {
                KhalaDB dbhelper = new KhalaDB(this);
                db = dbhelper.getWritableDatabase();
                StreamORM sorm = new StreamORM(db) ;
                ChannelORM corm = new ChannelORM(db);
                FeaturedStreamORM fsorm = new FeaturedStreamORM(db);

                JSONArray featuredArray = root.getJSONArray("featured");

                // Only the first page clears the table, and it must happen before the loop or the
                // rows just saved would be removed; later pages are saved on top of what the first
                // page left.
                if(fs_offset == 0) {
                    fsorm.deleteWhere(null);
                }

                for(int i=0; i<featuredArray.length(); i++) {
                    JSONObject fo = featuredArray.getJSONObject(i);

                    FeaturedStreamModel f = new FeaturedStreamModel(fo);

                    // A featured entry without a "stream" object is still saved, with id_stream
                    // left as the model set it.
                    if(fo.has("stream")) {
                        JSONObject so = fo.getJSONObject("stream");
                        StreamModel s = new StreamModel(so);

                        // The channel is saved first and its _id copied onto the stream before
                        // sorm.save(s), and the stream likewise before the featured row takes its
                        // _id, so the links are set before each parent row is written.
                        if(so.has("channel")) {
                            JSONObject co = so.getJSONObject("channel");
                            ChannelModel ch = new ChannelModel(co);

                            corm.save(ch);

                            s.id_channel = ch._id;
                        }

                        sorm.save(s);

                        f.id_stream = s._id;
                    }

                    fsorm.save(f);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }finally {
                if(db != null) {
                    db.close();
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Same request, parse and return rules as the featured fetch, for the "top" array of games.
     */
    private boolean API_GET_TopGames(int tg_limit, int tg_offset) {
        String path = String.format("/games/top?limit=%s&offset=%s", tg_limit, tg_offset);

        JSONObject root = null;

        OkHttpClient client = HttpClient.getTwitchClient();

        Request request = new Request.Builder()
                .url(String.format("%s%s", BuildConfig.api_twitch, path))
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String body = response.body().string();
                root = new JSONObject(body);
            } else {
                response.close();
                throw new IOException(String.format("Unexpected code: %s", response));
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        if(root != null) {
            SQLiteDatabase db = null;

            try {
                KhalaDB dbhelper = new KhalaDB(this);
                db = dbhelper.getWritableDatabase();
                JSONArray topArray = root.getJSONArray("top");
                GameModelORM gmorm = new GameModelORM(db);

                // As with featured streams, only the first page clears the saved games before
                // inserting.
                if(tg_offset == 0) {
                    gmorm.deleteWhere(null);
                }

                for(int i=0; i<topArray.length(); i++) {
                    JSONObject o = topArray.getJSONObject(i);
                    GameModel g = new GameModel(o);

                    gmorm.save(g);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }finally {
                if(db != null ) {
                    db.close();
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Fetches live streams in order and records their ids in twitch_top_live_stream so the list
     * can be rebuilt from stream rows.
     */
    private boolean API_GET_TopLiveChannels(int tlc_limit, int tlc_offset) {
        // For example, limit 12 and offset 0 give "/streams?limit=12&offset=0&stream_type=live".
        String path = String.format("/streams?limit=%s&offset=%s&stream_type=live", tlc_limit, tlc_offset);

        JSONObject root = null;

        OkHttpClient client = HttpClient.getTwitchClient();

        Request request = new Request.Builder()
                .url(String.format("%s%s", BuildConfig.api_twitch, path))
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String body = response.body().string();
                root = new JSONObject(body);
            } else {
                response.close();
                throw new IOException(String.format("Unexpected code: %s", response));
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        if(root != null) {
            SQLiteDatabase db = null;

            try {
                KhalaDB dbhelper = new KhalaDB(this);
                db = dbhelper.getWritableDatabase();
                StreamORM sorm = new StreamORM(db) ;
                ChannelORM corm = new ChannelORM(db);

                JSONArray streamsArray = root.getJSONArray("streams");

                if(tlc_offset == 0) {
                    // WHERE 1 = 1 matches every row, so the first page empties the id list before
                    // refilling it.
                    db.execSQL(String.format(Locale.US, "DELETE FROM %s WHERE 1 = 1", "twitch_top_live_stream"));
                }

                for(int i=0; i<streamsArray.length(); i++) {
                    JSONObject so = streamsArray.getJSONObject(i);
                    StreamModel s = new StreamModel(so);

                    if(so.has("channel")) {
                        JSONObject co = so.getJSONObject("channel");
                        ChannelModel ch = new ChannelModel(co);

                        corm.save(ch);

                        s.id_channel = ch._id;
                    }

                    sorm.save(s);

                    // The list row holds only the stream's _id, read after sorm.save(s).
                    ContentValues cv = new ContentValues();
                    cv.put("id_stream", s._id);

                    // With CONFLICT_REPLACE, if the table has a unique constraint on id_stream, a
                    // stream seen again replaces its row instead of aborting the insert.
                    db.insertWithOnConflict("twitch_top_live_stream", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }finally {
                if(db != null) {
                    db.close();
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Same flow as the top live fetch, filtered by game name and recorded in twitch_game_stream.
     */
    private boolean API_GET_GameStreams(int tgs_limit, int tgs_offset, String game) throws UnsupportedEncodingException {
        // The game name is URL-encoded so spaces and symbols survive the query; "Dota 2" becomes
        // "Dota+2".
        String path = String.format("/streams?limit=%s&offset=%s&game=%s", tgs_limit, tgs_offset, URLEncoder.encode(game, "UTF-8"));

        JSONObject root = null;

        OkHttpClient client = HttpClient.getTwitchClient();

        Request request = new Request.Builder()
                .url(String.format("%s%s", BuildConfig.api_twitch, path))
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String body = response.body().string();
                root = new JSONObject(body);
            } else {
                response.close();
                throw new IOException(String.format("Unexpected code: %s", response));
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        if(root != null) {
            SQLiteDatabase db = null;

            try {
                KhalaDB dbhelper = new KhalaDB(this);
                db = dbhelper.getWritableDatabase();
                StreamORM sorm = new StreamORM(db) ;
                ChannelORM corm = new ChannelORM(db);

                // Unlike the other fetches, nothing here deletes earlier rows at offset zero, so
                // each call only adds or replaces rows in twitch_game_stream.
                JSONArray streamsArray = root.getJSONArray("streams");

                for(int i=0; i<streamsArray.length(); i++) {
                    JSONObject so = streamsArray.getJSONObject(i);
                    StreamModel s = new StreamModel(so);

                    if(so.has("channel")) {
                        JSONObject co = so.getJSONObject("channel");
                        ChannelModel ch = new ChannelModel(co);

                        corm.save(ch);

                        s.id_channel = ch._id;
                    }

                    sorm.save(s);

                    ContentValues cv = new ContentValues();
                    cv.put("id_stream", s._id);

                    db.insertWithOnConflict("twitch_game_stream", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } finally{
                if(db != null) {
                    db.close();
                }
            }
        } else {
            return false;
        }

        return true;
    }
}
